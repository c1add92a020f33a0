/*
 * Shows the summary for a Seninha (tipo 1) or Quininha (tipo 2) bet on numbers from the Intent. As
 * the stake is typed it recalculates and displays the possible payout. It then validates the stake
 * and client name and posts the bet to the server's loto endpoint. update keeps the valorAposta
 * field in line with the text box, and compra sends that field, so update must run before compra.
 * A successful reply sends the user on to a next screen and closes this one.
 */
package br.com.selvebex.saojorgebets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Mask;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

public class CompraLotoActivity extends AppCompatActivity {

    private int[] nuns;
    /**
     * cotacao is the payout multiplier from the Intent (default 1); valorAposta is the stake last
     * parsed by update.
     */
    private float cotacao, valorAposta;

    private View form_view, load_view;

    private EditText nome, valor;
    private String numeros;
    private TextView aviso;
    private int tipo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compra_loto);
        setTitle("Resumo");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        form_view = findViewById(R.id.form);
        load_view = findViewById(R.id.load);

        valor = (EditText) findViewById(R.id.valor);


        nome = (EditText) findViewById(R.id.nome);
        aviso = (TextView) findViewById(R.id.aviso);

        cotacao = getIntent().getFloatExtra("cotacao", 1);
        tipo = getIntent().getIntExtra("tipo", 1);
        nuns = getIntent().getIntArrayExtra("numeros");

        // Joins the numbers two ways: [3, 7, 12] gives numeros "3,7,12" for the request and the
        // label "Seninha: 3 - 7 - 12".
        numeros = "";
        String s;
        if (tipo == 1) {
            s = "Seninha: ";
        } else {
            s = "Quininha: ";
        }
        for (int i = 0; i < nuns.length; i++) {
            if (i < nuns.length - 1) {
                numeros += nuns[i] + ",";
                s += nuns[i] + " - ";
            } else {
                numeros += nuns[i];
                s += nuns[i];
            }
        }

        aviso.setText(s);

        valor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                update();
            }
        });

        update();
    }

    /**
     * Recomputes the payout as stake times cotacao, capped at the configured maximum for the
     * current tipo. Example: stake 10 with cotacao 50 gives 500, unless the cap is lower. Text
     * that doesn't parse falls back to a stake of 1, and a comma is read as a decimal point, so
     * "2,50" gives 2.5.
     */
    private void update() {
        valorAposta = 1;
        try {
            valorAposta = Float.valueOf(valor.getText().toString().replace(",","."));
        } catch (Exception e) {//se der algum erro
        }

        //calcula o valor a ser pago
        float recompensa = (valorAposta * cotacao);
        if (recompensa >= MainActivity.config.premio_max_quininha && tipo == 2)
            recompensa = MainActivity.config.premio_max_quininha;
        if (recompensa >= MainActivity.config.premio_max_seninha && tipo == 1)
            recompensa = MainActivity.config.premio_max_seninha;

        ComprasActivity.showValuesLoto(this, cotacao, recompensa, valorAposta);
    }

    /**
     * Checks, in order, that the stake parses, is within loto_min..loto_max, and that a client
     * name is present when one is required. It stops at the first failure with that field's error
     * and focus.
     */
    public boolean validate() {
        nome.setError(null);
        valor.setError(null);

        float aposta;
        try {
            aposta = Float.valueOf(valor.getText().toString().replace(",","."));
        } catch (Exception e) {
            valor.setError("Valor inválido");
            valor.requestFocus();
            return false;
        }

        if (aposta < MainActivity.config.loto_min) {
            valor.setError("Valor mínimo é R$ " + MainActivity.config.loto_min + ",00");
            valor.requestFocus();
            return false;
        }

        if (aposta > MainActivity.config.loto_max) {
            valor.setError("Valor máximo é R$ " + MainActivity.config.loto_max + ",00");
            valor.requestFocus();
            return false;
        }

        // A name is required for users whose id_user is negative, or when config.opcoes is 1 or 3.
        if (nome.getText().toString().isEmpty() && (MainActivity.user.id_user < 0 || MainActivity.config.opcoes == 1 || MainActivity.config.opcoes == 3)) {
            nome.setError("Digite o nome do cliente");
            nome.requestFocus();
            return false;
        }

        return true;
    }

    public void set5(View v) {
        valor.setText("5.00");
        update();
    }

    public void set10(View v) {
        valor.setText("10.00");
        update();
    }

    public void set15(View v) {
        valor.setText("15.00");
        update();
    }

    public void set20(View v) {
        valor.setText("20.00");
        update();
    }

    public void limpar(View v) {
        finish();
    }

    public void comprar(View v) {
        if (validate()) {
            // validate only parses into a local value, so update is called again so that
            // valorAposta matches the checked text before it is sent.
            update();
            compra();
        }
    }

    private void compra() {
        form_view.setVisibility(View.GONE);
        load_view.setVisibility(View.VISIBLE);
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/loto") {
            @Override
            public void onRequestOutput(String output) {
                Log.d("request 1", output);
                if (output.startsWith("->")) {
                    Operacao op = new Operacao();
                    op.loadObject(output.substring("->".length()));
                    Intent i = null;
                    // An id_user of -1 goes to PreBilheteActivity with the operation id cast to
                    // int; other users get BoaSorteActivity with the operation as JSON. Both paths
                    // close this screen.
                    if (MainActivity.user.id_user == -1) {
                        i = new Intent(CompraLotoActivity.this, PreBilheteActivity.class);
                        i.putExtra("codigo", (int) op.id_operacao);
                        startActivity(i);
                        finish();
                    } else {
                        i = new Intent(CompraLotoActivity.this, BoaSorteActivity.class);
                        i.putExtra("operacao", op.getJSON().toString());
                        startActivity(i);
                        finish();
                    }
                } else {
                    // On failure the form comes back and the raw server reply is shown in an
                    // alert.
                    form_view.setVisibility(View.VISIBLE);
                    load_view.setVisibility(View.GONE);
                    Helper.alert(CompraLotoActivity.this, "Bilhete", "Falha: " + output);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        if (MainActivity.user.id_user != -1)
            request.addField("id_user", "" + MainActivity.user.id_user);
        request.addField("id_admin", MainActivity.config.admin);
        request.addField("token", MainActivity.user.token);
        // The stake is formatted with MainActivity.numberFormat, then commas are swapped for dots
        // and the text trimmed before sending.
        request.addField("valor", MainActivity.numberFormat.format(valorAposta).replace(",", ".").trim());
        request.addField("numeros", numeros);
        request.addField("tipo", "" + tipo);
        request.addField("nome_cliente", nome.getText().toString());
        request.addField("telefone", Mask.unmask(MainActivity.user.telefone));
        request.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
