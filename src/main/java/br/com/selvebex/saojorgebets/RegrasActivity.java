/*
 * Lets the user edit the 25 rule texts kept in the shared MainActivity.config. onCreate fills one
 * EditText per rule from that config. salva copies the config, writes the edited texts into the
 * copy and posts it to the server. The shared config is replaced and saved only when the reply
 * starts with "->". cancela and the Up button close the screen without sending anything.
 */
package br.com.selvebex.saojorgebets;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Configuracoes;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

public class RegrasActivity extends AppCompatActivity {

    /**
     * The 25 rule fields are bound in onCreate in the same order as config.regra_1 to regra_25,
     * and salva reads them back one to one. Adding a rule therefore needs a field, a layout id, a
     * findViewById, a setText and an assignment in salva.
     */
    EditText regra_1;
    EditText regra_2;
    EditText regra_3;
    EditText regra_4;
    EditText regra_5;
    EditText regra_6;
    EditText regra_7;
    EditText regra_8;
    EditText regra_9;
    EditText regra_10;
    EditText regra_11;
    EditText regra_12;
    EditText regra_13;
    EditText regra_14;
    EditText regra_15;
    EditText regra_16;
    EditText regra_17;
    EditText regra_18;
    EditText regra_19;
    EditText regra_20;
    EditText regra_21;
    EditText regra_22;
    EditText regra_23;
    EditText regra_24;
    EditText regra_25;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regras);

        setTitle("Regulamento");

        {//START SUPPORT ACTION BAR
            // When the theme has no action bar, this block is skipped, so there is no Up arrow and
            // the bar is not coloured.
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                Helper.setAppBarColor(getSupportActionBar(), getWindow());
            }
        }

        regra_1 = (EditText) findViewById(R.id.regra_1);
        regra_2 = (EditText) findViewById(R.id.regra_2);
        regra_3 = (EditText) findViewById(R.id.regra_3);
        regra_4 = (EditText) findViewById(R.id.regra_4);
        regra_5 = (EditText) findViewById(R.id.regra_5);
        regra_6 = (EditText) findViewById(R.id.regra_6);
        regra_7 = (EditText) findViewById(R.id.regra_7);
        regra_8 = (EditText) findViewById(R.id.regra_8);
        regra_9 = (EditText) findViewById(R.id.regra_9);
        regra_10 = (EditText) findViewById(R.id.regra_10);
        regra_11 = (EditText) findViewById(R.id.regra_11);
        regra_12 = (EditText) findViewById(R.id.regra_12);
        regra_13 = (EditText) findViewById(R.id.regra_13);
        regra_14 = (EditText) findViewById(R.id.regra_14);
        regra_15 = (EditText) findViewById(R.id.regra_15);
        regra_16 = (EditText) findViewById(R.id.regra_16);
        regra_17 = (EditText) findViewById(R.id.regra_17);
        regra_18 = (EditText) findViewById(R.id.regra_18);
        regra_19 = (EditText) findViewById(R.id.regra_19);
        regra_20 = (EditText) findViewById(R.id.regra_20);
        regra_21 = (EditText) findViewById(R.id.regra_21);
        regra_22 = (EditText) findViewById(R.id.regra_22);
        regra_23 = (EditText) findViewById(R.id.regra_23);
        regra_24 = (EditText) findViewById(R.id.regra_24);
        regra_25 = (EditText) findViewById(R.id.regra_25);

        // Concatenating with "" turns each rule into a String before setText; a null rule is shown
        // as the text "null".
        regra_1.setText("" + MainActivity.config.regra_1);
        regra_2.setText("" + MainActivity.config.regra_2);
        regra_3.setText("" + MainActivity.config.regra_3);
        regra_4.setText("" + MainActivity.config.regra_4);
        regra_5.setText("" + MainActivity.config.regra_5);
        regra_6.setText("" + MainActivity.config.regra_6);
        regra_7.setText("" + MainActivity.config.regra_7);
        regra_8.setText("" + MainActivity.config.regra_8);
        regra_9.setText("" + MainActivity.config.regra_9);
        regra_10.setText("" + MainActivity.config.regra_10);
        regra_11.setText("" + MainActivity.config.regra_11);
        regra_12.setText("" + MainActivity.config.regra_12);
        regra_13.setText("" + MainActivity.config.regra_13);
        regra_14.setText("" + MainActivity.config.regra_14);
        regra_15.setText("" + MainActivity.config.regra_15);
        regra_16.setText("" + MainActivity.config.regra_16);
        regra_17.setText("" + MainActivity.config.regra_17);
        regra_18.setText("" + MainActivity.config.regra_18);
        regra_19.setText("" + MainActivity.config.regra_19);
        regra_20.setText("" + MainActivity.config.regra_20);
        regra_21.setText("" + MainActivity.config.regra_21);
        regra_22.setText("" + MainActivity.config.regra_22);
        regra_23.setText("" + MainActivity.config.regra_23);
        regra_24.setText("" + MainActivity.config.regra_24);
        regra_25.setText("" + MainActivity.config.regra_25);

    }

    /**
     * Click handler for the save button, tied to the layout by name. It works on a separate
     * Configuracoes, so the shared config keeps its old rules while the request is pending and
     * after a failed reply.
     */
    public void salva(View v){
        final Configuracoes conf = new Configuracoes();
        // conf is filled from the current config's JSON, so every setting other than the rules
        // travels with the request. The assignments below change conf only, never
        // MainActivity.config.
        conf.loadObject(MainActivity.config.getJSON());
        conf.regra_1 = regra_1.getText().toString();
        conf.regra_2 = regra_2.getText().toString();
        conf.regra_3 = regra_3.getText().toString();
        conf.regra_4 = regra_4.getText().toString();
        conf.regra_5 = regra_5.getText().toString();
        conf.regra_6 = regra_6.getText().toString();
        conf.regra_7 = regra_7.getText().toString();
        conf.regra_8 = regra_8.getText().toString();
        conf.regra_9 = regra_9.getText().toString();
        conf.regra_10 = regra_10.getText().toString();
        conf.regra_11 = regra_11.getText().toString();
        conf.regra_12 = regra_12.getText().toString();
        conf.regra_13 = regra_13.getText().toString();
        conf.regra_14 = regra_14.getText().toString();
        conf.regra_15 = regra_15.getText().toString();
        conf.regra_16 = regra_16.getText().toString();
        conf.regra_17 = regra_17.getText().toString();
        conf.regra_18 = regra_18.getText().toString();
        conf.regra_19 = regra_19.getText().toString();
        conf.regra_20 = regra_20.getText().toString();
        conf.regra_21 = regra_21.getText().toString();
        conf.regra_22 = regra_22.getText().toString();
        conf.regra_23 = regra_23.getText().toString();
        conf.regra_24 = regra_24.getText().toString();
        conf.regra_25 = regra_25.getText().toString();

        // The callback receives the server's reply text. A reply starting with "->" counts as
        // success; any other reply, including an empty one, is shown as is in the alert and leaves
        // the shared config untouched.
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/set_regras") {
            @Override
            public void onRequestOutput(String output) {
                if (output.startsWith("->"))
                {
                    // Only now does the edited copy replace the shared config, so other screens
                    // see the new rules only once the server has them; the cache that
                    // MainActivity.load reads back is saved too.
                    MainActivity.config = conf;
                    MainActivity.salva(getApplicationContext());
                    Helper.alert(RegrasActivity.this, "Alerta", "Editado com sucesso!");
                }
                else
                    Helper.alert(RegrasActivity.this, "Alerta", output);
            }
        };

        // The "id_user" field takes config.admin, not the logged-in user's id, while the token
        // comes from MainActivity.user. "regras" carries the whole edited config as JSON, not only
        // the 25 rules.
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.config.admin);
        request.addField("token", MainActivity.user.token);
        request.addField("regras", conf.getJSON().toString());

        // The activity stays open after sending, so the alert from the callback is shown over this
        // screen.
        request.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and any unsaved edits in the fields are lost.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the cancel button: it closes the screen like the Up arrow and sends
     * nothing.
     */
    public void cancela(View v){
        finish();
    }

}
