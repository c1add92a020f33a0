/*
 * Displays a ticket's printed form as an image. The operation arrives serialized in the "operacao"
 * extra, and only its id is posted, with the user's id and token, to the server's imprimir
 * endpoint. A reply starting with "->" carries JSON whose "texto" is rendered into a receipt image
 * by ImpressaoActivity.printCupomIMG and placed in the cupom view through
 * BoaSorteActivity.getBitmap. Any other reply is shown to the user as an alert.
 */
package br.com.selvebex.saojorgebets;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;
import br.com.selvebex.saojorgebets.Impressora.ImpressaoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the ticket of the "operacao" extra as it is printed, drawn into an image.
 */
public class BilheteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilhete);
        setTitle("Bilhete");

        // getSupportActionBar returns null when the theme has no action bar, so the up button and
        // colours are only set when one exists.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        Operacao op = new Operacao();
        op.loadObject(getIntent().getStringExtra("operacao"));

        final View load = findViewById(R.id.load);
        final ImageView cupom = findViewById(R.id.cupom);

        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/imprimir") {
            @Override
            public void onRequestOutput(String output) {
                // Hidden before any branch, so the spinner goes away on success, on a server
                // message and on a malformed JSON reply alike.
                load.setVisibility(View.GONE);
                // The server marks success with a leading "->"; the JSON begins right after those
                // two characters.
                if (output.startsWith("->")) {
                    try {
                        JSONObject json = new JSONObject(output.substring("->".length()));
                        BoaSorteActivity.getBitmap(ImpressaoActivity.printCupomIMG(json.getString("texto")), cupom, BilheteActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Helper.alert(BilheteActivity.this, "Alerta", output);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", "" + MainActivity.user.id_user);
        request.addField("token", MainActivity.user.token);
        request.addField("id_operacao", "" + op.id_operacao);
        request.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app-bar up arrow closes this screen and returns to the screen below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
