/*
 * Shows the live-bet slip held in AoVivoActivity.apostaAoVivo, lets the user remove picks and
 * enter a stake, and submits the ticket in two server steps. onCreate builds one row per pick and
 * wires the stake field so every edit calls update(), which recomputes the combined odd and the
 * capped payout. comprar() runs validate() before compra(), whose add_aposta_ao_vivo request
 * returns an operation. valida() then polls valida_ao_vivo with that operation id until the server
 * reports status 1, when the slip is cleared, the user's balance is reduced and BoaSorteActivity
 * opens. The shared static list and MainActivity.user and config are read and changed directly.
 */
package br.com.selvebex.saojorgebets.inplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.BoaSorteActivity;
import br.com.selvebex.saojorgebets.Classes.ApostaAoVivo;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Mask;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.ComprasActivity;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;
import br.com.selvebex.saojorgebets.MainActivity;
import br.com.selvebex.saojorgebets.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CompraAoVivoActivity extends AppCompatActivity {

    /**
     * form_view and load_view are swapped while a request is pending: the form is hidden and the
     * loading view shown, and the pair is restored when the server replies with an error.
     */
    private View form_view;
    private View load_view;
    private EditText valor, nome;
    private LinearLayout lista;

    /**
     * Last stake parsed by update(); compra() sends it and valida() deducts it from the balance,
     * so update() must run before the request is built.
     */
    private float valorAposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compra_ao_vivo);

        setTitle("Resumo");

        //Action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        form_view = findViewById(R.id.form);
        load_view = findViewById(R.id.load);
        valor = findViewById( R.id.valor );
        nome = findViewById( R.id.nome );
        lista =  findViewById( R.id.lista );

        // The warning (aviso) starts visible and is hidden only when there are picks; update()
        // shows it again once the list empties.
        if( !AoVivoActivity.apostaAoVivo.isEmpty() ) {
            findViewById( R.id.aviso ).setVisibility( View.GONE );
        }

        for (int i = 0; i < AoVivoActivity.apostaAoVivo.size(); i++) {

            // ap and v are final so the delete listener removes this exact pick from the shared
            // list and this exact row from the layout.
            final ApostaAoVivo ap = AoVivoActivity.apostaAoVivo.get(i);

            final View v = getLayoutInflater().inflate(R.layout.list_compras_ao_vivo, null);
            ((TextView) v.findViewById(R.id.nome)).setText(ap.nome);
            ((TextView) v.findViewById(R.id.modalidade)).setText(ap.modalidade + ": ");
            ((TextView) v.findViewById(R.id.odd)).setText(MainActivity.numberFormat.format(ap.odd));

            v.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AoVivoActivity.apostaAoVivo.remove(ap);
                    lista.removeView(v);
                    // Recomputes totals after the removal; with the last pick gone the product of
                    // odds falls back to 1.
                    update();
                }
            });

            lista.addView(v);

        }

        valor.addTextChangedListener( new TextWatcher() {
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
        } );

        update();
    }

    /**
     * Reads the stake, accepting a comma as decimal separator, multiplies all odds into the
     * combined rate, caps it at total_odd_max_aovivo, then caps the payout at premio_max_aovivo
     * and passes all three to ComprasActivity.showValues. Example: stake "10,00" becomes 10.0;
     * picks with odds 1.5 and 2.0 give a rate of 3.0 and a payout of 30.0 when neither cap is
     * lower.
     */
    private void update() {
        // Reset first so an unparsable or empty field leaves the stake at zero rather than at the
        // previous value.
        valorAposta = 0;
        try{
            valorAposta = Float.valueOf(valor.getText().toString().replace(",", "."));
        }catch (Exception e)
        {
            //Valor invalido mantem a aposta em zero
        }

        // Starts at 1 so an empty slip yields a rate of 1 and a payout equal to the stake.
        float taxa = 1 ;
        for (int i = 0; i < AoVivoActivity.apostaAoVivo.size(); i++) {
            ApostaAoVivo ap = AoVivoActivity.apostaAoVivo.get(i);
            taxa *= ap.odd;
        }
        if (taxa>MainActivity.config.total_odd_max_aovivo)
            taxa = MainActivity.config.total_odd_max_aovivo;

        float recompensa = valorAposta * taxa  ;
        if(recompensa>MainActivity.config.premio_max_aovivo )
            recompensa = MainActivity.config.premio_max_aovivo ;


        if(AoVivoActivity.apostaAoVivo.isEmpty())
            findViewById( R.id.aviso).setVisibility( View.VISIBLE );

        ComprasActivity.showValues(this, taxa, recompensa, valorAposta);

    }


    /**
     * Clears old errors, then checks in order that the stake parses, is at least aposta_min and at
     * most aposta_max_aovivo, and that a client name is present when required; the first failure
     * marks and focuses its field and returns false.
     */
    public boolean validate() {
        //REset errors
        nome.setError(null);
        valor.setError(null);

        float aposta;

        //Check value
        try{
            aposta = Float.valueOf(valor.getText().toString().replace(",", "."));
        }catch (Exception e)
        {
            valor.setError( "Valor inválido" );
            valor.requestFocus();
            return false;
        }


        if (aposta<MainActivity.config.aposta_min) {
            valor.setError("Valor mínimo é R$ " + MainActivity.config.aposta_min +",00");
            valor.requestFocus();
            return false;
        }

        if (aposta>MainActivity.config.aposta_max_aovivo) {
            valor.setError("Valor máximo é R$ " + MainActivity.config.aposta_max_aovivo + ",00");
            valor.requestFocus();
            return false;
        }

        // The name may be left blank only for a logged-in user (id_user not negative) when
        // config.opcoes is neither 1 nor 3.
        if (nome.getText().toString().isEmpty() && ( MainActivity.user.id_user<0 || MainActivity.config.opcoes == 1|| MainActivity.config.opcoes == 3 )) {
            nome.setError("Digite o nome do cliente");
            nome.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Fixed-stake handlers write the amount with a dot, which update() parses directly without the
     * comma replacement.
     */
    public void set5(View v)
    {
        this.valor.setText("5.00");
        update();
    }

    public void set10(View v)
    {
        this.valor.setText("10.00");
        update();
    }

    public void set15(View v)
    {
        this.valor.setText("15.00");
        update();
    }

    public void set20(View v)
    {
        this.valor.setText("20.00");
        update();
    }

    /**
     * Empties the shared slip and restarts this activity with the same intent so its row list is
     * rebuilt from the now-empty list.
     */
    public void limpar( View v )
    {
        AoVivoActivity.apostaAoVivo.clear();
        finish();
        startActivity(getIntent());
        update();
    }


    public void comprar( View v)
    {
        if( validate() ) {

            // Refreshes valorAposta from the field just validated, since compra() sends that field
            // rather than rereading the text.
            update();

            compra();

        }
    }


    /**
     * Sends the stake, client name, unmasked user phone, the apostas count and, for each pick,
     * numbered id_jogo and id_modalidade fields; two picks give apostas=2, id_jogo0,
     * id_modalidade0, id_jogo1, id_modalidade1. A reply starting with "->" carries the operation,
     * which is loaded and handed to valida(); any other reply restores the form and is shown as a
     * failure.
     */
    private void compra()
    {
        //Altera paineis
        form_view.setVisibility(View.GONE);
        load_view.setVisibility(View.VISIBLE);
        /**
         * Faz requisicao
         */
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/add_aposta_ao_vivo") {
            @Override
            public void onRequestOutput(String output) {

                Log.d("request 1", output);

                if (output.startsWith("->")) {
                    //Successfull

                    Operacao op = new Operacao();
                    // Only the text after the "->" marker is passed to Operacao.loadObject.
                    op.loadObject(output.substring("->".length()));

                    valida(op);


                } else {

                    //Error
                    form_view.setVisibility( View.VISIBLE );
                    load_view.setVisibility( View.GONE );
                    Helper.alert(CompraAoVivoActivity.this, "Bilhete", "Falha: " + output);
                }


            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user+"");
        request.addField("id_user_admin", MainActivity.config.admin);
        request.addField("token", MainActivity.user.token);

        //Parametros da aposta
        request.addField("aposta", MainActivity.numberFormat.format(valorAposta) );
        request.addField("nome_cliente", nome.getText().toString() );
        request.addField("telefone",  Mask.unmask(MainActivity.user.telefone) );


        request.addField("apostas", AoVivoActivity.apostaAoVivo.size()+"");
        for (int i = 0; i < AoVivoActivity.apostaAoVivo.size(); i++) {
            ApostaAoVivo ap = AoVivoActivity.apostaAoVivo.get(i);
            request.addField("id_jogo"+i, ap.id_jogo+"");
            request.addField("id_modalidade"+i, ap.id_modalidade+"");
        }

        request.send();


    }

    /**
     * Asks valida_ao_vivo whether operation id_operacao is confirmed. On status "1" the slip is
     * cleared, the balance reduced, and BoaSorteActivity started with the operation as JSON before
     * this screen finishes; any other status calls valida again, which sends a new request after
     * another delay of half of tempo_inplay.
     */
    private void valida(final Operacao op)
    {
        final HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/valida_ao_vivo") {
            @Override
            public void onRequestOutput(String output) {

                Log.d("request 2", output );

                if (output.startsWith("->")) {
                    try {

                        JSONObject json = new JSONObject(output.substring("->".length()));

                        if( "1".equals( json.getString("status") ) ) {

                            //Remove as apostas do carrinho
                            AoVivoActivity.apostaAoVivo.clear();

                            //Atualiza saldo do usuário
                            if( MainActivity.user.tipo != 1 ) {
                                // For users whose tipo is not 1 the commission share is kept back:
                                // a stake of 10 with comissao 0.1 removes 9.0, while tipo 1 users
                                // pay the full stake.
                                MainActivity.user.saldo -= valorAposta * (1 - MainActivity.config.comissao);
                            }else
                            {
                                MainActivity.user.saldo -= valorAposta ;
                            }

                            //Chama nova tela de bilhete
                            Intent i = new Intent(CompraAoVivoActivity.this, BoaSorteActivity.class);
                            i.putExtra("operacao", op.getJSON().toString());


                            startActivity(i);

                            finish();


                        }else
                        {
                            valida(op);
                        }


                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks status is only logged; the
                        // loading view stays shown and no further poll is scheduled.
                        e.printStackTrace();
                    }
                } else {

                    //Error
                    form_view.setVisibility(View.VISIBLE);
                    load_view.setVisibility(View.GONE);
                    Helper.alert(CompraAoVivoActivity.this, "Bilhete", "Falha: " + output);
                }


            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user+"");
        request.addField("id_user_admin", MainActivity.config.admin);
        request.addField("token", MainActivity.user.token);

        //Parametros da operacao
        request.addField("id_operacao", op.id_operacao+"" );

        // The wait is a delayed post, so the UI thread, which runs valida(), is not held.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                request.send();
            }
        }, MainActivity.config.tempo_inplay/2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow just closes this screen.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
