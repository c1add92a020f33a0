/*
 * Runs the checkout screen for a bet slip. It lists the chosen bets from the shared
 * MainActivity.apostas, shows the stake, rate and prize passed in the Intent extras, and on
 * confirmation posts the slip to the server. When a user is logged in, the slip goes out as a
 * purchase; without one, it goes out as a pre-ticket. Both requests work on state shared through
 * MainActivity's static fields (user, config, apostas, operacoes, navigationAdapter). Both hide
 * the form behind a loading view until their callback restores it and then either opens a result
 * screen and finishes or shows an alert.
 */
package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Mask;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import org.json.JSONException;
import org.json.JSONObject;

public class ComprasActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous HttpPost callbacks, where this is the request, can
     * start activities, show alerts and call finish.
     */
    private ComprasActivity mComprasActivity;

    //TELA DE CARREGAMENTO PROGRESSIVO
    private View form_view;
    /**
     * While a request is pending, form_view is hidden and load_view shown; each onRequestOutput
     * swaps them back before handling the reply.
     */
    private View load_view;
    //FIM

    private float recompensa;
    private float recompensa_cambista;
    private float taxa;
    /**
     * The stake is kept as an int, so compra and pre_bilhete send it without decimals.
     */
    private int aposta;
    private EditText nome;
    private View contato;
    private String cancelamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras);

        setTitle("Finalizar Aposta");

        // The guard skips the Up button and bar colouring when the theme provides no support
        // action bar.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        mComprasActivity = this;

        //CAPTURANDO TELA DE CARREGAMENTO PROGRESSIVO
        form_view = findViewById(R.id.form);
        load_view = findViewById(R.id.load);
        //FIM

        ListaCompras lc = new ListaCompras(this, MainActivity.apostas);
        ListView lv = (ListView)findViewById(R.id.lista);
        lv.setAdapter(lc);

        //PREENCHENDO VALORES DINAMICOS
        Intent i = getIntent();
        // The defaults (stake 5, rate 1, prize 5) apply only when the caller omits the extras.
        aposta = i.getIntExtra("aposta", 5);
        taxa = i.getFloatExtra("taxa", 1);
        recompensa = i.getFloatExtra("recompensa", 5);

        ((TextView)findViewById(R.id.cancelamento)).setText("O bilhete poderá ser cancelado até "+(MainActivity.config.temp_cancelar/60)+ " minutos após a compra e antes do jogo começar.");

        // The int stake widens to float to match showValues' signature.
        showValues(this, taxa, recompensa, aposta);
        //FIM

        nome = (EditText)findViewById(R.id.nome);
        contato = findViewById(R.id.contato);

        // A logged-in customer (tipo 0) has compra send the account's own name, so the contact
        // block is hidden.
        if(MainActivity.user.tipo == 0 && MainActivity.user.id_user > 0){
            contato.setVisibility(View.GONE);
        }

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user the slip needs a valid name and becomes a pre-ticket. With a
                // user, validacao runs first and may mark the name field, but tipo 0 still buys
                // because of the ||.
                if(MainActivity.user.id_user <= 0){
                    if(validacao()) {
                        pre_bilhete();
                    }
                }else{
                    if(validacao() || MainActivity.user.tipo == 0) {
                        compra();
                    }
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Fills the summary views of any activity whose layout has these ids. With one bet the values
     * are used as given. With several bets the rate and the prizes are multiplied by redutor_taxa;
     * for example, rate 2.5 with reducer 0.9 shows 2.25. The cambista prize is (1 -
     * comissao_premio) * recompensa, so with commission 0.1 and prize 100 it shows 90, or 81 with
     * several bets.
     */
    public static void showValues(Activity act, float taxa, float recompensa, float aposta){
        ((TextView)act.findViewById(R.id.aposta)).setText(MainActivity.numberFormat.format(aposta)+" R$");
        if(MainActivity.apostas.size() == 1) {
            ((TextView) act.findViewById(R.id.taxa)).setText(MainActivity.numberFormat.format(taxa));
        }else{
            ((TextView) act.findViewById(R.id.taxa)).setText(MainActivity.numberFormat.format(taxa * MainActivity.config.redutor_taxa));
        }
        if(MainActivity.apostas.size() == 1) {
            // These branches write prize texts first. The visibility blocks below then write
            // recompensa and recompensa_cambista again for any shown row, so the later blocks
            // decide the final text.
            if(MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.comissao_premio == 0){
                ((TextView)act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio)) + " R$");
            }else if(MainActivity.config.mostra_apenas_camb_pag == 0 && MainActivity.config.comissao_premio != 0){
                ((TextView) act.findViewById(R.id.recompensa)).setText(MainActivity.numberFormat.format(recompensa) + " R$");
                ((TextView) act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa) + " R$");
            }else if(MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.comissao_premio != 0){
                ((TextView)act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa) + " R$");
            }


            // The house row is shown only when mostra_apenas_camb_pag is exactly 0; any other
            // value hides it.
            if(MainActivity.config.mostra_apenas_camb_pag == 0){
                act.findViewById(R.id.banca_paga).setVisibility(View.VISIBLE);
                ((TextView) act.findViewById(R.id.recompensa)).setText(MainActivity.numberFormat.format(recompensa) + " R$");
            }else{
                act.findViewById(R.id.banca_paga).setVisibility(View.GONE);
            }
            // The cambista row appears only for a nonzero prize commission.
            if(MainActivity.config.comissao_premio != 0){
                act.findViewById(R.id.cambista_paga).setVisibility(View.VISIBLE);
                ((TextView) act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa) + " R$");
            }else{
                act.findViewById(R.id.cambista_paga).setVisibility(View.GONE);
            }

        }else{
            // The same layout as the single-bet case, but every prize is scaled by redutor_taxa.
            if(MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.comissao_premio == 0){
                ((TextView)act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa * MainActivity.config.redutor_taxa) + " R$");
            }else if(MainActivity.config.mostra_apenas_camb_pag == 0 && MainActivity.config.comissao_premio != 0){
                ((TextView) act.findViewById(R.id.recompensa)).setText(MainActivity.numberFormat.format(recompensa) + " R$");
                ((TextView) act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa * MainActivity.config.redutor_taxa) + " R$");
            }else if(MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.comissao_premio != 0){
                ((TextView)act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa * MainActivity.config.redutor_taxa) + " R$");
            }


            // This block writes the house prize scaled by redutor_taxa, replacing the unscaled
            // value written in the middle branch above.
            if(MainActivity.config.mostra_apenas_camb_pag == 0){
                act.findViewById(R.id.banca_paga).setVisibility(View.VISIBLE);
                ((TextView) act.findViewById(R.id.recompensa)).setText(MainActivity.numberFormat.format(recompensa * MainActivity.config.redutor_taxa) + " R$");
            }else{
                act.findViewById(R.id.banca_paga).setVisibility(View.GONE);
            }
            if(MainActivity.config.comissao_premio != 0){
                act.findViewById(R.id.cambista_paga).setVisibility(View.VISIBLE);
                ((TextView) act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.comissao_premio) * recompensa * MainActivity.config.redutor_taxa) + " R$");
            }else{
                act.findViewById(R.id.cambista_paga).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns false only after putting an error on the name field; the error is cleared first so a
     * fixed entry loses its old message.
     */
    private boolean validacao(){
        boolean valid = true;
        nome.setError(null);
        if(nome.getText().toString().isEmpty()){
            // An empty name is an error only without a logged-in user (id_user <= 0, as for the
            // pre-ticket), or when config.opcoes is 1 or 3. Otherwise a blank name passes.
            if(MainActivity.user.id_user <= 0 || MainActivity.config.opcoes == 1 || MainActivity.config.opcoes == 3) {
                nome.setError("Digite o nome do cliente");
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Posts a purchase for the logged-in user. It sends the credentials and stake, the count of
     * bets, and one id_jogo/id_modalidade pair per bet indexed from 0; two bets give id_jogo0,
     * id_modalidade0, id_jogo1, id_modalidade1 and apostas=2.
     */
    private void compra(){
        form_view.setVisibility(View.GONE);
        load_view.setVisibility(View.VISIBLE);
        HttpPost request = new HttpPost(MainActivity.urlAPI+"index.php/android/add_aposta"){
            @Override
            public void onRequestOutput(String output) {
                form_view.setVisibility(View.VISIBLE);
                load_view.setVisibility(View.GONE);

                //SUCESSO
                if(output.startsWith("->")){
                    // The slip is emptied before the balance and history are updated, so the next
                    // screen starts with no pending bets.
                    MainActivity.navigationAdapter.clearApostas();
                    // Tipo 1 pays the full stake. Other users pay the stake less their commission:
                    // stake 10 with comissao 0.1 deducts 9.
                    if(MainActivity.user.tipo == 1) {
                        MainActivity.user.saldo-= aposta;
                    }else{
                        MainActivity.user.saldo-= aposta * (1 - MainActivity.config.comissao);
                    }

                    Operacao op = new Operacao();
                    // The text after the two-character marker is the operation record, parsed and
                    // appended to the shared history.
                    op.loadObject(output.substring("->".length()));
                    MainActivity.operacoes.add(op);

                    Intent i = new Intent(mComprasActivity, BoaSorteActivity.class);
                    i.putExtra("operacao", op.getJSON().toString());
                    startActivity(i);

                    // Finishing here keeps Back from returning to a slip that was already bought.
                    mComprasActivity.finish();
                }else { //se deu erro
                    Helper.alert(mComprasActivity, "Bilhete","Falha: "+output);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user+"");
        request.addField("id_user_admin", MainActivity.config.admin);
        request.addField("token", MainActivity.user.token);
        request.addField("aposta", aposta+"");

        // Tipo 0 sends the account holder's name and others send the typed client name; both send
        // the account phone with its mask removed.
        if(MainActivity.user.tipo == 0){
            request.addField("nome_cliente", MainActivity.user.nome);
            request.addField("telefone", Mask.unmask(MainActivity.user.telefone));
        }else{
            request.addField("nome_cliente", nome.getText().toString());
            request.addField("telefone", Mask.unmask(MainActivity.user.telefone));
        }

        request.addField("apostas", MainActivity.apostas.size()+"");
        for(int i = 0; i < MainActivity.apostas.size(); i++){
            request.addField("id_jogo"+i, MainActivity.apostas.get(i).id_jogo+"");
            request.addField("id_modalidade"+i, MainActivity.apostas.get(i).id_modalidade+"");
        }
        request.send();
    }

    /**
     * Posts a pre-ticket when no user is logged in, with the typed name instead of credentials,
     * plus the same stake and indexed bet fields as compra.
     */
    private void pre_bilhete(){
        form_view.setVisibility(View.GONE);
        load_view.setVisibility(View.VISIBLE);
        HttpPost request = new HttpPost(MainActivity.urlAPI+"index.php/api_site/pre_bilhete"){
            @Override
            public void onRequestOutput(String output) {
                form_view.setVisibility(View.VISIBLE);
                load_view.setVisibility(View.GONE);

               try {
                   JSONObject json = new JSONObject(output);
                   output = json.getString("ret");
                   //SUCESSO: o servidor devolve o codigo numerico do pre-bilhete
                   if(TextUtils.isDigitsOnly(output) && !output.isEmpty()) {
                       Intent i = new Intent(mComprasActivity, PreBilheteActivity.class);
                       int cod  = Integer.valueOf(output);
                       // As in compra, the slip is cleared only once the server has returned a
                       // code.
                       MainActivity.navigationAdapter.clearApostas();
                       i.putExtra("codigo", cod);
                       startActivity(i);

                       mComprasActivity.finish();
                   }else { //se deu erro
                       Helper.alert(mComprasActivity, "Bilhete","Falha: "+output);
                   }
               }catch (JSONException e){
                   e.printStackTrace();
                    Helper.alert(mComprasActivity, "Bilhete","Falha: "+output+"\n"+e.toString());
               }
            }
        };
        // Unlike compra, this request sends key_api rather than key_android, id_user and token.
        request.addField("key_api", "YOUR_API_KEY");
        request.addField("nome_cliente", nome.getText().toString());
        request.addField("id_user_admin", MainActivity.config.admin);
        request.addField("aposta", aposta+"");
        request.addField("apostas", MainActivity.apostas.size()+"");
        for(int i = 0; i < MainActivity.apostas.size(); i++){
            request.addField("id_jogo"+i, MainActivity.apostas.get(i).id_jogo+"");
            request.addField("id_modalidade"+i, MainActivity.apostas.get(i).id_modalidade+"");
        }
        request.send();
    }

    /**
     * The Up arrow closes this screen like Cancel; the call still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here: the Home/Up button closes this screen.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors the single-bet path of showValues for lottery slips. The commission comes from
     * loto_comissao, and neither the rate nor the prizes are multiplied by redutor_taxa, whatever
     * the number of bets.
     */
    public static void showValuesLoto(Activity act, float taxa, float recompensa, float aposta){
        ((TextView)act.findViewById(R.id.aposta)).setText(MainActivity.numberFormat.format(aposta)+" R$");
        ((TextView)act.findViewById(R.id.taxa)).setText(MainActivity.numberFormat.format(taxa));

        if(MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.loto_comissao == 0){
            ((TextView)act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.loto_comissao)) + " R$");
        }else if(MainActivity.config.mostra_apenas_camb_pag == 0 && MainActivity.config.loto_comissao != 0){
            ((TextView) act.findViewById(R.id.recompensa)).setText(MainActivity.numberFormat.format(recompensa) + " R$");
            ((TextView) act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.loto_comissao) * recompensa) + " R$");
        }else if(MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.loto_comissao != 0){
            ((TextView)act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.loto_comissao) * recompensa) + " R$");
        }


        // As in showValues, this block and the one below set each row's visibility and write its
        // text again, overriding the branches above; 0.25 commission on a prize of 40 shows 30 for
        // the cambista.
        if(MainActivity.config.mostra_apenas_camb_pag == 0){
            act.findViewById(R.id.banca_paga).setVisibility(View.VISIBLE);
            ((TextView) act.findViewById(R.id.recompensa)).setText(MainActivity.numberFormat.format(recompensa) + " R$");
        }else{
            act.findViewById(R.id.banca_paga).setVisibility(View.GONE);
        }
        if(MainActivity.config.loto_comissao != 0){
            act.findViewById(R.id.cambista_paga).setVisibility(View.VISIBLE);
            ((TextView) act.findViewById(R.id.recompensa_cambista)).setText(MainActivity.numberFormat.format((1 - MainActivity.config.loto_comissao) * recompensa) + " R$");
        }else{
            act.findViewById(R.id.cambista_paga).setVisibility(View.GONE);
        }
    }
}
