/*
 * Runs the app's navigation drawer: it fills the drawer header with the user's profile, balance
 * and the current bet slip, shows or hides menu entries by account type and config flags, and
 * turns menu taps into activity launches, input dialogs or sport reloads. The slip lives in
 * mActivity.apostas; each selection is also shown as a header view tagged with its Aposta, and one
 * shared "total" view holding the stake field, combined odds and payout is kept as the last
 * header. Adding, removing or clearing selections edits both the list and the tagged headers, then
 * calls updateTotal to redraw the payout. Server calls use HttpPost, whose callbacks treat a reply
 * starting with "->" as success and read the rest into static state on MainActivity.
 */
package br.com.selvebex.saojorgebets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.selvebex.saojorgebets.Classes.Aposta;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpDownload;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;
import br.com.selvebex.saojorgebets.inplay.AoVivoActivity;

import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the NavigationView's item listener and keeps references to the header widgets, so every
 * method here updates the same drawer the constructor wired up.
 */
public class NavigationAdapter implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Owning activity; its apostas list is the slip, and this class both reads and edits it.
     */
    private MainActivity mActivity;
    private NavigationView navigationView;

    /**
     * Set by updateTotal when the product of the odds reached config.aposta_odd_max and was cut
     * down to it.
     */
    private boolean avisou_taxa = false;
    /**
     * Set by updateTotal when the stake times the odds exceeds the payout cap that applies to that
     * stake, and cleared when it does not.
     */
    private boolean avisou_valor = false;
    /**
     * Becomes true after a successful password check in verificarSenha, so later taps on the
     * purchases entry skip the prompt for as long as this adapter exists.
     */
    private boolean test_pass = false;

    /**
     * Profile widgets from the layout-defined header, looked up once in the constructor and
     * refreshed by update and getSaldo.
     */
    private ImageView img_perfil;
    private TextView nome;
    private TextView email;
    private TextView saldo;
    private TextView divida;
    private TextView saldo_simples;

    /**
     * Summary view inflated from menu_item_total; it is re-added after the slip views each time so
     * it stays as the last header.
     */
    private View total;
    private TextView taxa;
    private TextView quantidade;
    private TextView recompensa;
    private TextView recompensa2;
    private EditText valor;

    /**
     * fIn reads game times in the form stored in aposta.jogo.data_final; fOut writes them as
     * day/month/year hour:minute for the slip rows.
     */
    private SimpleDateFormat fIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat fOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * The order matters: widgets are found in header 0 before anything is added, the total view
     * gets its listeners before it is attached, and the closing updateAposta rebuilds the slip
     * rows and moves total back to the end.
     */
    public NavigationAdapter(NavigationView navigationView, final MainActivity act) {
        this.navigationView = navigationView;
        this.mActivity = act;

        navigationView.setNavigationItemSelectedListener(this);

        // At this point no extra headers exist yet, so index 0 is the header declared in the
        // layout that holds the profile widgets.
        img_perfil = navigationView.getHeaderView(0).findViewById(R.id.perfil);
        nome = navigationView.getHeaderView(0).findViewById(R.id.nome);
        email = navigationView.getHeaderView(0).findViewById(R.id.email);
        saldo = navigationView.getHeaderView(0).findViewById(R.id.saldo);
        divida = navigationView.getHeaderView(0).findViewById(R.id.divida);
        saldo_simples = navigationView.getHeaderView(0).findViewById(R.id.saldo_simples);

        total = mActivity.getLayoutInflater().inflate(R.layout.menu_item_total,null);
        taxa = total.findViewById(R.id.taxa);
        quantidade = total.findViewById(R.id.qtd_apostas);
        recompensa = total.findViewById(R.id.recompensa);
        recompensa2 = total.findViewById(R.id.recompensa2);
        valor = total.findViewById(R.id.valor);

        // Every edit of the stake field recomputes the odds and payout on the spot; only
        // onTextChanged does work.
        valor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Buy button: checks the account state, the number of selections, the stake limits and the
        // balance in turn, and opens the checkout screen only when every check passes.
        total.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type of -1 with a positive id is an account whose email is not yet confirmed;
                // it is blocked before any other check.
                if(MainActivity.user.tipo == -1 && MainActivity.user.id_user > 0){
                    Helper.alert(mActivity,"Login","Confirme seu email antes. Confira sua caixa de span.\nSe já confirmou, clique no botão de atualizar.");
                }else if(MainActivity.user.tipo == 2 || MainActivity.user.tipo == 3){
                    Helper.alert(mActivity,"Alerta","Sua conta de administrador não pode comprar bilhetes, por motivos de segurança.\n"
                            + "Se for necessário, crie uma conta de cambista.");
                }else if(mActivity.apostas.size() >= MainActivity.config.jogos_min) {
                    // Combined odds are the product of each selection's odd after config.getOdd,
                    // e.g. 1.5 and 2.0 give 3.0, then capped at aposta_odd_max.
                    float t = 1;
                    for (int i = 0; i < mActivity.apostas.size(); i++) {
                        t *= MainActivity.config.getOdd(mActivity.apostas.get(i).odd);
                    }
                    if (t > MainActivity.config.aposta_odd_max) t = (float) MainActivity.config.aposta_odd_max;

                    // The stake is read as a whole number; an empty field stays 0 and so fails the
                    // minimum check below.
                    int aposta = 0;
                    if(!valor.getText().toString().isEmpty()) aposta = Integer.valueOf(valor.getText().toString());

                    if(aposta < MainActivity.config.aposta_min){
                        Helper.alert(mActivity, "Aviso", "Aposte pelo menos " + MainActivity.config.aposta_min + " reais");
                    }else if(aposta > MainActivity.config.aposta_max){

                    }else{
                        // Payout is stake times the capped odds, e.g. 10 × 3.0 = 30.
                        Float rec = Float.valueOf(valor.getText().toString()) * t;

                        // The cap depends on the stake: at or above recompensa_limite it is
                        // recompensa_max, below it recompensa_max_10; e.g. with limite 10, a stake
                        // of 5 at odds 40 gives 200, which is cut to recompensa_max_10 if that is
                        // smaller.
                        if(aposta >= MainActivity.config.recompensa_limite){
                            if(rec > MainActivity.config.recompensa_max) rec = MainActivity.config.recompensa_max;
                        }else{
                            if(rec > MainActivity.config.recompensa_max_10) rec = MainActivity.config.recompensa_max_10;
                        }

                        // The extras go as an int stake, a float odds value and a Float payout, so
                        // the receiving screen must read them with those types.
                        Intent i = new Intent(mActivity, ComprasActivity.class);
                        i.putExtra("aposta", aposta);
                        i.putExtra("taxa", t);
                        i.putExtra("recompensa", rec);
                        // Type 0 accounts need a balance that covers the stake; other types may go
                        // negative down to -divida_max, e.g. balance 50, stake 120 and divida_max
                        // 100 gives -70, which is allowed.
                        if (MainActivity.user.tipo == 0 && MainActivity.user.saldo - aposta < 0) {
                            Helper.alert(mActivity, "Bilhete", "Saldo insuficiente");
                        } else if (MainActivity.user.tipo != 0 && MainActivity.user.saldo - aposta < -MainActivity.user.divida_max) {
                            Helper.alert(mActivity, "Bilhete", "Limite de venda atingido");
                        } else {
                            // Request code 2 marks this launch in the activity's result callback.
                            mActivity.startActivityForResult(i, 2);
                        }
                    }
                }else{
                        Helper.alert(mActivity,"Bilhete", "Escolha pelo menos " + MainActivity.config.jogos_min + " jogos.");
                }
            }
        });

        // Attached after the layout header; the constructor's updateAposta then puts the slip rows
        // ahead of it.
        navigationView.addHeaderView(total);

        // Draws the initial totals and slip rows from whatever apostas already holds.
        updateTotal();
        updateAposta();
    }

    /**
     * Cuts toward zero instead of rounding: positive values are floored and the rest are ceiled,
     * so 2.679 with 2 decimals gives 2.67 and -2.679 gives -2.67. Going through String.valueOf
     * keeps the short decimal form of the float and avoids its full binary expansion.
     */
    private static BigDecimal truncateDecimal(float x,int numberofDecimals)
    {
        if ( x > 0) {
            return new BigDecimal(String.valueOf(x)).setScale(numberofDecimals, BigDecimal.ROUND_FLOOR);

        } else {
            return new BigDecimal(String.valueOf(x)).setScale(numberofDecimals, BigDecimal.ROUND_CEILING);

        }
    }

    /**
     * Rounds to at most two decimals by formatting with "#.##" (DecimalFormat's default half-even
     * rounding) and parsing the text back, e.g. 3.14159 becomes 3.14.
     */
    float roundTwoDecimals(float d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Float.valueOf(twoDForm.format(d));
    }

    /**
     * Recomputes combined odds and the shown payout. One selection shows the raw product; several
     * show it multiplied by config.redutor_taxa. Four display modes come from
     * mostra_apenas_camb_pag and comissao_premio: recompensa holds the gross payout and
     * recompensa2 the payout after commission. With an empty stake none of the payout branches
     * runs and those fields keep their previous text.
     */
    private void updateTotal(){
        float t = 1;
        for (int i = 0; i < mActivity.apostas.size(); i++) {
            t *= MainActivity.config.getOdd(mActivity.apostas.get(i).odd);
        }
        // Same cap as the buy button, and it also records in avisou_taxa whether the cap was hit.
        if (t > MainActivity.config.aposta_odd_max) {
            t = (float) MainActivity.config.aposta_odd_max;
            avisou_taxa = true;
        }else{
            avisou_taxa = false;
        }

        // A single selection uses the odds as they are; the else branch applies redutor_taxa to
        // both the shown odds and the payout.
        if(mActivity.apostas.size() == 1){
            taxa.setText(MainActivity.numberFormat.format(t));
            quantidade.setText(""+mActivity.apostas.size());

            // Mode with flag 0 and no commission: the camb_paga part is hidden and only the gross
            // payout is filled.
            if(!valor.getText().toString().equals("") && MainActivity.config.mostra_apenas_camb_pag == 0 && MainActivity.config.comissao_premio == 0) {
                total.findViewById(R.id.camb_paga).setVisibility(View.GONE);
                // Below recompensa_limite the payout is capped at recompensa_max_10, at or above
                // it at recompensa_max; e.g. limite 10, stake 5 and odds 30 give 150, shown as
                // recompensa_max_10 if that is 100.
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t >MainActivity.config. recompensa_max_10) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t > MainActivity.config.recompensa_max) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                }else{
                    recompensa.setText(MainActivity.numberFormat.format(Float.valueOf(valor.getText().toString()) * t));
                }
            }else if(!valor.getText().toString().equals("") && MainActivity.config.mostra_apenas_camb_pag == 0 && MainActivity.config.comissao_premio != 0) {
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t > MainActivity.config.recompensa_max_10) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10));
                    recompensa2.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10 * (1- MainActivity.config.comissao_premio)));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t > MainActivity.config.recompensa_max) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                    recompensa2.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max * (1-MainActivity.config.comissao_premio)));
                }else{
                    recompensa.setText(MainActivity.numberFormat.format(Float.valueOf(valor.getText().toString()) * t));
                    // stake·t - comissao·t·stake equals stake·t·(1 - comissao), the same net
                    // formula as the capped cases.
                    recompensa2.setText(MainActivity.numberFormat.format((Float.valueOf(valor.getText().toString()) * t) - MainActivity.config.comissao_premio * t * Float.valueOf(valor.getText().toString())));
                }
            }else if(!valor.getText().toString().equals("") && MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.comissao_premio == 0f) {
                total.findViewById(R.id.camb_paga).setVisibility(View.GONE);
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config. recompensa_limite && Float.valueOf(valor.getText().toString()) * t > MainActivity.config.recompensa_max_10) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t >  MainActivity.config.recompensa_max) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                }else{
                    recompensa.setText(MainActivity.numberFormat.format(Float.valueOf(valor.getText().toString()) * t));
                }
            }else if(!valor.getText().toString().equals("")){
                total.findViewById(R.id.banca_paga).setVisibility(View.GONE);
                if(Float.valueOf(valor.getText().toString()) <= MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t > MainActivity.config.recompensa_max_10) {
                    recompensa2.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10 *  (1- MainActivity.config.comissao_premio)));
                }else if(Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_limite && Float.valueOf(valor.getText().toString()) * t > MainActivity.config.recompensa_max) {
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                    recompensa2.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max * (1-MainActivity.config.comissao_premio)));
                }else {
                    recompensa2.setText(MainActivity.numberFormat.format((Float.valueOf(valor.getText().toString()) * t) - (MainActivity.config.comissao_premio * t * Float.valueOf(valor.getText().toString()))));
                }
            }
        }else{
            // With several selections the shown odds are redutor_taxa × product, e.g. product 10
            // and redutor 0.9 give 9.
            taxa.setText(MainActivity.numberFormat.format(MainActivity.config.redutor_taxa * t));
            quantidade.setText(""+mActivity.apostas.size());

            // The same four modes as above, with every payout including redutor_taxa, e.g. stake
            // 10, product 10 and redutor 0.9 give 90 before capping.
            if(!valor.getText().toString().equals("") && MainActivity.config.mostra_apenas_camb_pag == 0  && MainActivity.config.comissao_premio == 0) {
                total.findViewById(R.id.camb_paga).setVisibility(View.GONE);
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max_10){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                }else{
                    recompensa.setText(MainActivity.numberFormat.format((MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()))));
                }
            }else if(!valor.getText().toString().equals("") && MainActivity.config.mostra_apenas_camb_pag == 0 && MainActivity.config.comissao_premio != 0) {
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max_10){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10));
                    recompensa2.setText(MainActivity.numberFormat.format((MainActivity.config.recompensa_max_10 *  (1- MainActivity.config.comissao_premio))));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                    recompensa2.setText(MainActivity.numberFormat.format((MainActivity.config.recompensa_max * (1-MainActivity.config.comissao_premio))));
                }else {
                    recompensa.setText(MainActivity.numberFormat.format((MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()))));
                    // Net amount is the reduced gross minus comissao_premio times that same gross.
                    recompensa2.setText(MainActivity.numberFormat.format((MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString())) - (MainActivity.config.comissao_premio * t * MainActivity.config.redutor_taxa * Float.valueOf(valor.getText().toString()))));
                }
            }else if(!valor.getText().toString().equals("") && MainActivity.config.mostra_apenas_camb_pag == 1 && MainActivity.config.comissao_premio == 0f) {
                total.findViewById(R.id.camb_paga).setVisibility(View.GONE);
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max_10){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max_10));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                }else {
                    recompensa.setText(MainActivity.numberFormat.format((MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()))));
                }
            }else if(!valor.getText().toString().equals("")){
                total.findViewById(R.id.banca_paga).setVisibility(View.GONE);
                if(Float.valueOf(valor.getText().toString()) < MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max_10){
                    recompensa2.setText(MainActivity.numberFormat.format((MainActivity.config.recompensa_max_10 * (1- MainActivity.config.comissao_premio))));
                }else if(Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite && MainActivity.config.redutor_taxa * t * Float.valueOf(valor.getText().toString()) > MainActivity.config.recompensa_max){
                    recompensa.setText(MainActivity.numberFormat.format(MainActivity.config.recompensa_max));
                    recompensa2.setText(MainActivity.numberFormat.format((MainActivity.config.recompensa_max * (1-MainActivity.config.comissao_premio))));
                }else{
                    recompensa2.setText(MainActivity.numberFormat.format((MainActivity.config. redutor_taxa * t * Float.valueOf(valor.getText().toString())) - (MainActivity.config.comissao_premio * t * MainActivity.config.redutor_taxa * Float.valueOf(valor.getText().toString()))));
                }
            }
        }

        // Separate pass that uses redutor_taxa whatever the slip size and only updates
        // avisou_valor, true when the payout had to be capped for the stake's bracket.
        if(!mActivity.apostas.isEmpty() && !valor.getText().toString().equals("")) {
            Float rec = Float.valueOf(valor.getText().toString()) * t * MainActivity.config.redutor_taxa;
            if (Float.valueOf(valor.getText().toString()) >= MainActivity.config.recompensa_limite) {
                if (rec > MainActivity.config.recompensa_max) {
                    rec = MainActivity.config.recompensa_max;
                    if (!avisou_valor) {
                        avisou_valor = true;
                    }
                }else{
                    avisou_valor = false;
                }
            }else{
                if (rec > MainActivity.config.recompensa_max_10) {
                    rec = MainActivity.config.recompensa_max_10;
                    if (!avisou_valor) {
                        avisou_valor = true;
                    }
                }else{
                    avisou_valor = false;
                }
            }
        }
    }

    /**
     * Refreshes the drawer for the current user: it hides the role-dependent menu entries first
     * and then turns them back on by account type, so switching accounts leaves no entry from the
     * earlier one visible.
     */
    public void update(){
        navigationView.getMenu().findItem(R.id.nav_statistics).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_manage).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_compras).setVisible(false);
        navigationView.getMenu().findItem(R.id.add_credito).setVisible(false);
        navigationView.getMenu().findItem(R.id.buy_credito).setVisible(false);
        // Lottery entries follow config.loto_enable and the live entry follows
        // config.habilita_inplay; both are set whether or not someone is logged in.
        navigationView.getMenu().findItem(R.id.seninha).setVisible(MainActivity.config.loto_enable == 1);
        navigationView.getMenu().findItem(R.id.quininha).setVisible(MainActivity.config.loto_enable == 1);
        navigationView.getMenu().findItem(R.id.action_validar_bilhete).setVisible(false);
        navigationView.getMenu().findItem(R.id.ao_vivo).setVisible(MainActivity.config.habilita_inplay == 1);
        Bitmap bm;
        // A positive id_user means someone is logged in; getSaldo then fetches fresh account data
        // and fills the balance labels when the reply arrives.
        if(MainActivity.user.id_user > 0){
            saldo.setVisibility(View.VISIBLE);
            nome.setText(MainActivity.user.getTipo() + ": " + MainActivity.user.nome);
            if(MainActivity.user.en_saldo_simples == 1)
                saldo_simples.setVisibility(View.VISIBLE);
            else
                saldo_simples.setVisibility(View.GONE);

            getSaldo();
            // Statistics are shown to type 2 only when the user is the admin account itself
            // (id_user equals id_user_admin), and to types -3, 3 and 4 always.
            if((MainActivity.user.tipo == 2 && MainActivity.user.id_user == MainActivity.user.id_user_admin) || MainActivity.user.tipo == -3 || MainActivity.user.tipo == 3 || MainActivity.user.tipo == 4){
                navigationView.getMenu().findItem(R.id.nav_statistics).setVisible(true);
            }

            // Management goes to types 2, -3, 3 and 4; purchases to types 1, 0 and -2; type 1 also
            // gets ticket validation, plus adding credit when config.opcoes is 2. buy_credito
            // stays hidden after this method.
            if(MainActivity.user.tipo == 2 || MainActivity.user.tipo == -3 || MainActivity.user.tipo == 3 || MainActivity.user.tipo == 4){
                navigationView.getMenu().findItem(R.id.nav_manage).setVisible(true);
            }else if(MainActivity.user.tipo == 1){
                navigationView.getMenu().findItem(R.id.nav_compras).setVisible(true);
                navigationView.getMenu().findItem(R.id.action_validar_bilhete).setVisible(true);
                if(MainActivity.config.opcoes == 2){
                    navigationView.getMenu().findItem(R.id.add_credito).setVisible(true);
                }
            }else if(MainActivity.user.tipo == 0){
                navigationView.getMenu().findItem(R.id.nav_compras).setVisible(true);
            }else if(MainActivity.user.tipo == -2){
                navigationView.getMenu().findItem(R.id.nav_compras).setVisible(true);
            }

            // With no cached picture, the default image is shown and saved under "perfil" so
            // img_perfil_local holds a name, and the remote picture is then downloaded into the
            // cache dir under that same name.
            if(MainActivity.user.img_perfil_local.isEmpty()){
                bm = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.user);
                img_perfil.setImageBitmap(bm);
                MainActivity.user.img_perfil_local = Helper.salvaImagem(mActivity, bm,"perfil");
                HttpDownload download = new HttpDownload() {
                    @Override
                    public void antes() {

                    }

                    @Override
                    public void update(int loaded) {

                    }

                    @Override
                    public void depois(boolean sucess) {
                        Bitmap bm = null;
                        // On success the downloaded file is loaded, cropped to a circle and the
                        // user state saved, so later updates take the cached branch.
                        if(sucess) {
                            bm = Helper.loadBitmap(mActivity, MainActivity.user.img_perfil_local);
                            if (bm != null) {
                                bm = Helper.getCropCircleBitmap(bm);
                                img_perfil.setImageBitmap(bm);
                                MainActivity.salva(mActivity);
                            }
                        }
                        // If the download failed or the file could not be decoded, the local name
                        // is cleared so the next update tries the download again.
                        if(bm == null){
                            MainActivity.user.img_perfil_local = "";
                        }
                    }
                };
                download.execute(MainActivity.urlAPI + "assets/uploads/" + MainActivity.user.img_perfil, mActivity.getCacheDir() + "/" + MainActivity.user.img_perfil_local);

            }else{
                // A cached picture is loaded from the stored name and cropped to a circle before
                // display.
                bm = Helper.loadBitmap(mActivity, MainActivity.user.img_perfil_local);
                bm = Helper.getCropCircleBitmap(bm);
                img_perfil.setImageBitmap(bm);
            }
        }else{
            // Logged out: the balance labels are hidden and the default picture is shown, cropped
            // like a real one.
            saldo.setVisibility(View.GONE);
            saldo_simples.setVisibility(View.GONE);
            nome.setText("Deslogado");
            bm = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.user);
            bm = Helper.getCropCircleBitmap(bm);
            img_perfil.setImageBitmap(bm);
        }
    }

    /**
     * Posts the user's name, token and admin id and, on a "->" reply, reloads MainActivity.user
     * from the rest of the reply, saves it, and redraws the balance labels by type. Any other
     * reply is ignored and the labels keep their previous text.
     */
    public void getSaldo(){
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/update_cambista") {
            @Override
            public void onRequestOutput(String output) {
                if (output.startsWith("->")) {
                    MainActivity.user.loadObject(output.substring("->".length()));
                    MainActivity.salva(mActivity.getApplicationContext());
                    if(MainActivity.user.tipo == 1) {
                        // Type 1 shows divida_max - saldo_vendas as the balance and the negated
                        // saldo as the debt, e.g. divida_max 500 and saldo_vendas 120 show 380,
                        // and saldo -120 shows a debt of 120.
                        saldo.setText("Saldo: " + MainActivity.numberFormat.format(MainActivity.user.divida_max - MainActivity.user.saldo_vendas) + " R$");
                        divida.setText("Dívida: " + MainActivity.numberFormat.format(-MainActivity.user.saldo) + " R$");
                        divida.setVisibility(View.VISIBLE);
                        if(MainActivity.user.en_saldo_simples == 1) {
                            saldo_simples.setText("Saldo Simples: " + MainActivity.numberFormat.format(MainActivity.user.saldo_aposta_simples) + " R$");
                            saldo_simples.setVisibility(View.VISIBLE);
                        }else{
                            saldo_simples.setVisibility(View.GONE);
                        }
                   }else if(MainActivity.user.tipo == 0) {
                        saldo.setText("Saldo: " + MainActivity.numberFormat.format(MainActivity.user.saldo) + " R$");
                        divida.setVisibility(View.GONE);
                        saldo_simples.setVisibility(View.GONE);
                    }else{
                        saldo.setVisibility(View.GONE);
                        divida.setVisibility(View.GONE);
                        saldo_simples.setVisibility(View.GONE);
                    }
                }
            }
        };
        request.addField("key_android", mActivity.getResources().getString(R.string.key_android));
        request.addField("usuario", MainActivity.user.nome);
        request.addField("token", MainActivity.user.token);
        request.addField("id_user_admin", MainActivity.config.admin);
        request.send();
    }

    /**
     * Asks for an amount and a target user and posts both to solicitar_credito. An empty amount
     * counts as 0 and only amounts above zero are sent; a "->" reply refreshes the balance, and
     * any other reply is shown as-is.
     */
    private void solicitaCredito(){
        AlertDialog.Builder mensagem = new AlertDialog.Builder(mActivity);
        mensagem.setTitle("Vender créditos");
        mensagem.setMessage("Digite o valor que deseja adicionar.\nInsira o usuário que será adicionado.");
        View v = mActivity.getLayoutInflater().inflate(R.layout.alert_add_credito, null);
        final EditText usuario = v.findViewById(R.id.user);
        final EditText input = v.findViewById(R.id.valor);
        mensagem.setView(v);
        mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                float valor = 0;
                if(!input.getText().toString().trim().isEmpty())
                    valor = Float.valueOf(input.getText().toString().trim());

                if(valor > 0) {
                    HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/solicitar_credito") {
                        @Override
                        public void onRequestOutput(String output) {
                            if (output.startsWith("->")) {
                                getSaldo();
                                Helper.alert(mActivity, "Comprar créditos", "Saldo comprado com sucesso");
                            } else {
                                Helper.alert(mActivity, "Comprar créditos", output);
                            }
                        }
                    };
                    request.addField("key_android", mActivity.getResources().getString(R.string.key_android));
                    request.addField("id_user", "" + MainActivity.user.id_user);
                    request.addField("token", MainActivity.user.token);
                    request.addField("user", usuario.getText().toString());
                    request.addField("valor", "" + valor);
                    request.send();
                }else{
                    Helper.alert(mActivity, "Comprar créditos", "O valor tem que ser maior que zero");
                }
            }
        });
        mensagem.show();
    }

    /**
     * Asks for a ticket number. With tipo 1 it looks the number up on the server and opens the
     * site's ticket page for the returned cupom in the browser; with any other tipo it opens
     * VisualizarPreBilheteActivity with the number directly.
     */
    private void verrificarBilhete(final int tipo, final String titulo){
        AlertDialog.Builder mensagem = new AlertDialog.Builder(mActivity);
        mensagem.setTitle(titulo);
        mensagem.setMessage("Digite o número do cupom");
        View v = mActivity.getLayoutInflater().inflate(R.layout.alert_valor, null);
        final EditText input = v.findViewById(R.id.valor);
        mensagem.setView(v);
        mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                long valor = 0;
                // Text with a "." is not parsed, so the value stays 0 and the "numbers only" alert
                // appears, e.g. "123" gives 123 but "12.5" gives 0.
                if(!input.getText().toString().trim().isEmpty() && !input.getText().toString().contains("."))
                    valor = Long.valueOf(input.getText().toString().trim());

                if(valor > 0) {
                    if(tipo == 1) {
                        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/get_operacao") {
                            @Override
                            public void onRequestOutput(String output) {
                                if (output.startsWith("->")) {
                                    Operacao op = new Operacao();
                                    op.loadObject(output.substring("->".length()));
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.config.site + "/bilhete.php?cupom=" + op.cupom));
                                    mActivity.startActivity(browserIntent);
                                } else {
                                    Helper.alert(mActivity, titulo, output);
                                }
                            }
                        };
                        request.addField("key_android", mActivity.getResources().getString(R.string.key_android));
                        request.addField("admin", MainActivity.config.admin);
                        request.addField("id_operacao", "" + valor);
                        request.send();
                    }else{
                        Intent i = new Intent(mActivity, VisualizarPreBilheteActivity.class);
                        // Put as a long extra, so the receiving activity must read it with
                        // getLongExtra.
                        i.putExtra("id_operacao", valor);
                        mActivity.startActivity(i);
                    }
                }else{
                    Helper.alert(mActivity, titulo, "Só pode conter números");
                }
            }
        });
        mensagem.show();
    }

    /**
     * Password prompt that cannot be cancelled. The layout's own ok button is wired after show,
     * and it swaps the field and button for a spinner while the login request runs.
     */
    private void verificarSenha(){
        AlertDialog.Builder mensagem = new AlertDialog.Builder(mActivity);
        mensagem.setTitle("Senha");
        mensagem.setMessage("Digite sua senha de login");
        mensagem.setCancelable(false);
        View v = mActivity.getLayoutInflater().inflate(R.layout.alert_senha, null);
        final EditText input = v.findViewById(R.id.valor);
        final ProgressBar loading = v.findViewById(R.id.load);
        loading.setVisibility(View.GONE);
        final Button okBtn = v.findViewById(R.id.ok);

        mensagem.setView(v);
        // The Dialog returned by show is kept so the request callback can close it.
        final Dialog dialog = mensagem.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                input.setVisibility(View.GONE);
                okBtn.setVisibility(View.GONE);
                String valor ="";
                if(!input.getText().toString().trim().isEmpty())
                    valor = input.getText().toString().trim();

                HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/login_cambista") {
                    @Override
                    public void onRequestOutput(String output) {
                        // Success sets test_pass so this prompt is not shown again, and opens the
                        // purchases screen; a wrong password shows an alert. The dialog is closed
                        // in both cases.
                        if (output.startsWith("->")) {
                            test_pass = true;
                            mActivity.startActivity(new Intent(mActivity, OperacoesActivity.class));
                        } else {
                            Helper.alert(mActivity, "Erro", "Senha errada");
                        }
                        dialog.dismiss();
                    }
                };
                request.addField("key_android", mActivity.getResources().getString(R.string.key_android));
                request.addField("senha", valor);
                request.addField("usuario", MainActivity.user.nome);
                request.addField("id_user_admin", MainActivity.config.admin);
                request.send();
            }
        });
    }

    /**
     * Routes each menu id to its action and then closes the drawer. Returning true marks the item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_compras) {
            if(MainActivity.user.id_user > 0) {
                // With config.pass_enable set, the purchases screen opens only after
                // verificarSenha succeeds once; test_pass remembers that.
                if(MainActivity.config.pass_enable == 1 && !test_pass){
                    verificarSenha();
                }else {
                    mActivity.startActivity(new Intent(mActivity, OperacoesActivity.class));
                }
            }else{
                Helper.alert(mActivity,"Apostas","Faça login antes");
            }
        } else if (id == R.id.nav_manage) {
            mActivity.startActivity(new Intent(mActivity, AreaAdmActivity.class));

        } else if (id == R.id.nav_statistics) {
            mActivity.startActivity(new Intent(mActivity, EstatisticasActivity.class));
        }else if(id == R.id.ao_vivo){
            // The live-betting slip held in AoVivoActivity.apostaAoVivo is emptied before that
            // screen opens.
            AoVivoActivity.apostaAoVivo.clear();
            mActivity.startActivity(new Intent(mActivity, AoVivoActivity.class));
        } else if (id == R.id.esporte1) {
            // Each sport entry stores its sport id in MainActivity.id_esporte and asks the main
            // screen to reload its games.
            MainActivity.id_esporte = 5;
            MainActivity.main.updateJogos();

        } else if (id == R.id.esporte2) {
            MainActivity.id_esporte = 1;
            MainActivity.main.updateJogos();
        } else if (id == R.id.esporte3) {
            MainActivity.id_esporte = 2;
            MainActivity.main.updateJogos();
        } else if (id == R.id.esporte4) {
            MainActivity.id_esporte = 4;
            MainActivity.main.updateJogos();
        } else if (id == R.id.esporte5) {
            MainActivity.id_esporte = 3;
            MainActivity.main.updateJogos();
        } else if (id == R.id.esporte6) {
            MainActivity.id_esporte = 6;
            MainActivity.main.updateJogos();
        } else if (id == R.id.seninha) {
            mActivity.startActivity(new Intent(mActivity, SeninhaActitivty.class));
        } else if (id == R.id.quininha) {
            mActivity.startActivity(new Intent(mActivity, QuininhaActitivty.class));
        } else if (id == R.id.add_credito) {
            solicitaCredito();
        } else if (id == R.id.action_validar_bilhete) {
            // Ticket validation uses the in-app pre-ticket screen (tipo 2), while ticket checking
            // (tipo 1) goes through the server and the browser.
            verrificarBilhete(2 ,"ATENÇÃO - VALIDAR BILHETE");
        } else if (id == R.id.buy_credito) {
            mActivity.startActivity(new Intent(mActivity, Pagamento.class));
        }else if (id == R.id.verif_bilhete) {
            verrificarBilhete(1,"Verificar bilhete");
        } else if (id == R.id.action_search) {
            mActivity.pesquisarToogle(null);
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getResources().getString(R.string.app_name)+"\ndownload app: " + MainActivity.config.site);
            sendIntent.setType("text/plain");
            mActivity.startActivity(sendIntent);
        } else if (id == R.id.nav_about) {
            mActivity.startActivity(new Intent(mActivity, SobreActivity.class));
        } else if (id == R.id.nav_send) {
            // Opens a WhatsApp send link for config.telefone with "55" put before the number.
            Intent suporte_whats = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=55"+MainActivity.config.telefone));
            mActivity.startActivity(suporte_whats);
        }

        // Runs for every item, even ids not handled above, so the drawer always closes after a
        // tap.
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Empties the slip, removes every header tagged with an Aposta (walking backwards so removals
     * do not shift indices still to be visited), then refreshes the totals, the balance and the
     * games list.
     */
    public void clearApostas(){
        mActivity.apostas.clear();
        for (int i = navigationView.getHeaderCount() - 1; i >= 0; i--) {
            View v = navigationView.getHeaderView(i);
            Object o = v.getTag();
            if (o != null && o.getClass().equals(Aposta.class)) {
                navigationView.removeHeaderView(v);
            }
        }
        updateTotal();
        getSaldo();
        mActivity.invalidateListaJogos();
    }

    /**
     * Matches by id_jogo, so every selection of that game is removed from both the headers and the
     * list, whatever its modalidade.
     */
    public void removerAposta(Aposta aposta){
        for(int i = navigationView.getHeaderCount() - 1; i >= 0; i--){
            View v = navigationView.getHeaderView(i);
            Object o = v.getTag();
            if(o != null && o.getClass().equals(Aposta.class) && ((Aposta)o).id_jogo == aposta.id_jogo) {
                navigationView.removeHeaderView(v);
            }
        }
        for(int i = mActivity.apostas.size() - 1; i >= 0; i--){
            if(mActivity.apostas.get(i).id_jogo == aposta.id_jogo){
                mActivity.apostas.remove(i);
            }
        }
        updateTotal();
        mActivity.invalidateListaJogos();
    }

    /**
     * Rebuilds the slip rows from apostas in list order, then removes and re-adds total so it
     * comes after them.
     */
    public void updateAposta(){
        for(int i = navigationView.getHeaderCount() - 1; i >= 0; i--){
            View v = navigationView.getHeaderView(i);
            Object o = v.getTag();
            if(o != null && o.getClass().equals(Aposta.class)) {
                navigationView.removeHeaderView(v);
            }
        }
        for (int i = 0; i < mActivity.apostas.size(); i++) {
            navigationView.addHeaderView(getViewAposta(mActivity.apostas.get(i)));
        }
        navigationView.removeHeaderView(total);
        navigationView.addHeaderView(total);
    }

    /**
     * Builds one slip row. Tagging the root view with the Aposta is what lets the header scans
     * find it, and the row's button removes that selection.
     */
    private View getViewAposta(final Aposta aposta){
        View view = mActivity.getLayoutInflater().inflate(R.layout.menu_item_aposta,null);
        view.setTag(aposta);
        view.findViewById(R.id.btn).setTag(aposta);
        ((TextView) view.findViewById(R.id.jogo)).setText(aposta.jogo.nome);
        String data = "";
        // If data_final cannot be parsed, the date line is left empty.
        try {
            Date d = fIn.parse(aposta.jogo.data_final);
            data = fOut.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.data)).setText(data);
        ((TextView) view.findViewById(R.id.palpite)).setText(aposta.modalidade);
        ((TextView) view.findViewById(R.id.taxa)).setText(MainActivity.numberFormat.format(MainActivity.config.getOdd(aposta.odd)));

        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removerAposta(aposta);
            }
        });
        return view;
    }

    /**
     * Shortcut that passes true for openDrawer.
     */
    public void addAposta(final Aposta aposta){
        addAposta(aposta, true);
    }

    /**
     * Adds a selection unless its game has already started. Picking the same game again replaces
     * the old pick, and picking the same game and modalidade again just removes it, e.g. game 7
     * with A in the slip: tapping A removes it, tapping B swaps A for B.
     */
    public void addAposta(final Aposta aposta, boolean openDrawer){
        Date hora_jogo;
        boolean permitido = true;
        // A date that cannot be parsed leaves permitido true, so the selection is allowed.
        try {
            hora_jogo = fIn.parse(aposta.jogo.data_final);
            Date agora = new Date();
            permitido = agora.getTime() < hora_jogo.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        boolean repetidoModalide = false;
        boolean repetido = false;
        // repetidoModalide reflects the last matching entry for this game; repetido is true if any
        // entry matches it.
        for (int i = 0; i < mActivity.apostas.size(); i++) {
            if (mActivity.apostas.get(i).id_jogo == aposta.id_jogo) {
                repetidoModalide = mActivity.apostas.get(i).id_modalidade == aposta.id_modalidade;
                repetido = true;
            }
        }

        // The old pick is removed before the start-time check, so for a game already under way it
        // is dropped as well as the alert being shown.
        if(repetido){
            removerAposta(aposta);
        }

        if(permitido) {
            if (!repetidoModalide) {
                mActivity.apostas.add(aposta);
                View view = getViewAposta(aposta);
                updateTotal();
                // The new row is appended, then total is moved after it to stay the last header.
                navigationView.addHeaderView(view);
                navigationView.removeHeaderView(total);
                navigationView.addHeaderView(total);

                mActivity.invalidateListaJogos();
            }
        }else{
            Helper.alert(mActivity, "Aviso","Partida já iniciou.");
        }
    }
}
