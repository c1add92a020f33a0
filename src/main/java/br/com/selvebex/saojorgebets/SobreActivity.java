/*
 * About screen: it shows the app name from MainActivity.config and all 25 rules joined into one
 * numbered text. It colours the status bar, app bar and collapsing toolbar from the config's
 * colour strings. Its floating button opens an e-mail chooser addressed to the config's e-mail and
 * the system address from resources.
 */
package br.com.selvebex.saojorgebets;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class SobreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        // The title and the large name label both come from config.nome_app.
        setTitle(MainActivity.config.nome_app);

        TextView texto = (TextView)findViewById(R.id.texto);
        texto.setText(getTexto());

        TextView nome_app = (TextView)findViewById(R.id.nome_app);
        nome_app.setText(MainActivity.config.nome_app);

        Window window = getWindow();
        AppBarLayout bar = (AppBarLayout)findViewById(R.id.app_bar);
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        // Colours are applied only on API 19 and up, and only when the window and both bar views
        // exist. c_primary and c_primary_dark must be strings that Color.parseColor accepts, such
        // as "#3F51B5", or it throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= 19 && window != null && bar != null && toolbarLayout != null){
            // Clearing the translucent flag lets the status bar take the colour set below.
            // setStatusBarColor needs API 21, and it takes effect only together with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21){
                window.setStatusBarColor(Color.parseColor(MainActivity.config.c_primary_dark));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            bar.setBackgroundColor(Color.parseColor(MainActivity.config.c_primary));
            toolbarLayout.setContentScrimColor(Color.parseColor(MainActivity.config.c_primary));
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mail goes to two recipients. The subject carries the app name and the
                // logged-in user's id, e.g. "Contato - App(42)".
                final String adm = MainActivity.config.email;
                final String desenvolvedor = getResources().getString(R.string.email_sistema);
                final String subject = "Contato - " + MainActivity.config.nome_app + "(" + MainActivity.user.id_user + ")";
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {adm, desenvolvedor});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The message/rfc822 type narrows the chooser to apps that handle e-mail, and
                // createChooser shows the list even when a default app is set.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, "E-mail"));

            }
        });
    }

    /**
     * Builds the numbered rules text from the shared config in rule order. Each rule is prefixed
     * with its 1-based number and " - ", and rules are separated by a blank line. For example,
     * rules "A" and "B" give "1 - A\n\n2 - B". An empty rule still gets its number, e.g. "3 - ",
     * and a null rule appears as "null".
     */
    public String getTexto(){
        ArrayList<String> regras = new ArrayList<>();
        regras.add(MainActivity.config.regra_1);
        regras.add(MainActivity.config.regra_2);
        regras.add(MainActivity.config.regra_3);
        regras.add(MainActivity.config.regra_4);
        regras.add(MainActivity.config.regra_5);
        regras.add(MainActivity.config.regra_6);
        regras.add(MainActivity.config.regra_7);
        regras.add(MainActivity.config.regra_8);
        regras.add(MainActivity.config.regra_9);
        regras.add(MainActivity.config.regra_10);
        regras.add(MainActivity.config.regra_11);
        regras.add(MainActivity.config.regra_12);
        regras.add(MainActivity.config.regra_13);
        regras.add(MainActivity.config.regra_14);
        regras.add(MainActivity.config.regra_15);
        regras.add(MainActivity.config.regra_16);
        regras.add(MainActivity.config.regra_17);
        regras.add(MainActivity.config.regra_18);
        regras.add(MainActivity.config.regra_19);
        regras.add(MainActivity.config.regra_20);
        regras.add(MainActivity.config.regra_21);
        regras.add(MainActivity.config.regra_22);
        regras.add(MainActivity.config.regra_23);
        regras.add(MainActivity.config.regra_24);
        regras.add(MainActivity.config.regra_25);

        String s = "";

        for (int i = 0; i < regras.size(); i++){
            s += (i+1) + " - " + regras.get(i);
            // The separator is skipped after the last rule, so the text never ends with blank
            // lines.
            if (i != regras.size()-1) {
                s += "\n\n";
            }
        }

        return s;
    }
}
