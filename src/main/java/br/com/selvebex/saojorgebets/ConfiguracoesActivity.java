/*
 * Lets an admin view and edit the betting settings held in the shared MainActivity.config, then
 * send them to the server. onCreate binds every field and fills it from that config, converting
 * stored units into display units: fractions to whole percents, seconds to minutes, and each odds
 * multiplier into a seek bar percent. salva reverses those conversions into a separate
 * Configuracoes object and posts it as JSON. Only when the server replies with the "->" prefix
 * does that object replace MainActivity.config and get saved locally. salva reads the views bound
 * in onCreate, so it depends on onCreate having run first.
 */
package br.com.selvebex.saojorgebets;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Configuracoes;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

public class ConfiguracoesActivity extends AppCompatActivity {
    EditText valor_risco,premio_risco,cotacao_risco,telefone,rodape,odd_max,recompensa_max_10,recompensa_max,comissao,comissao_premio,aposta_odd_max,jogos_min,jogos_max,aposta_min,aposta_max;
    Switch remove_jogos_iniciados,block_apostas,mostra_apenas_camb_pag,camb_cancel;
    TextView odd_sub_lb,odd_sub_lb_aovivo;
    SeekBar odd_sub,odd_sub_aovivo;
    Spinner spin;
    ArrayAdapter<String> adapter;
    /**
     * These are the only choices for data_max. Because the adapter holds strings, the stored value
     * is matched by its text when the screen opens and parsed back to an int on save. A stored
     * value outside 0 to 3 has no matching position.
     */
    String[] dias = {"0","1","2","3"};

    EditText premio_max_aovivo,aposta_max_aovivo,jogos_min_aovivo,odd_max_aovivo,total_odd_max_aovivo,hora_limite,temp_cancelar,odd_total_min;
    EditText comissao_10,comissao_9,comissao_8,comissao_7,comissao_6,comissao_5,comissao_4,comissao_3,comissao_2,comissao_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        setTitle("Configurações");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        // Each id must exist in activity_configuracoes. Otherwise findViewById returns null and
        // the first setText below throws a NullPointerException.
        recompensa_max_10 = (EditText) findViewById(R.id.recompensa_max_10);
        recompensa_max = (EditText) findViewById(R.id.recompensa_max);
        aposta_odd_max = (EditText) findViewById(R.id.aposta_odd_max);
        comissao = (EditText) findViewById(R.id.comissao);
        comissao_premio = (EditText) findViewById(R.id.comissao_premio);
        jogos_min = (EditText) findViewById(R.id.jogos_min);
        jogos_max = (EditText) findViewById(R.id.jogos_max);
        aposta_min = (EditText) findViewById(R.id.aposta_min);
        aposta_max = (EditText) findViewById(R.id.aposta_max);
        odd_max = (EditText) findViewById(R.id.odd_max);
        rodape = (EditText) findViewById(R.id.rodape);
        odd_sub = (SeekBar) findViewById(R.id.odd_sub);

        odd_sub_lb = (TextView) findViewById(R.id.odd_sub_lb);
        camb_cancel = (Switch) findViewById(R.id.camb_cancel);
        telefone = (EditText) findViewById(R.id.telefone);
        mostra_apenas_camb_pag = (Switch) findViewById(R.id.mostra_apenas_camb_pag);
        block_apostas = (Switch) findViewById(R.id.block_apostas);

        cotacao_risco = (EditText) findViewById(R.id.cotacao_risco);
        valor_risco = (EditText) findViewById(R.id.valor_risco);
        premio_risco = (EditText) findViewById(R.id.premio_risco);
        remove_jogos_iniciados = (Switch) findViewById(R.id.remove_jogos_iniciados);
        odd_total_min = (EditText) findViewById(R.id.odd_total_min);

        spin = (Spinner) findViewById(R.id.data_max);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dias);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);

        premio_max_aovivo = (EditText) findViewById(R.id.premio_max_aovivo);
        aposta_max_aovivo = (EditText) findViewById(R.id.aposta_max_aovivo);
        jogos_min_aovivo = (EditText) findViewById(R.id.jogos_min_aovivo);
        odd_max_aovivo = (EditText) findViewById(R.id.odd_max_aovivo);
        total_odd_max_aovivo = (EditText) findViewById(R.id.total_odd_max_aovivo);
        odd_sub_aovivo = (SeekBar) findViewById(R.id.odd_sub_aovivo);
        odd_sub_lb_aovivo = (TextView) findViewById(R.id.odd_sub_lb_aovivo);
        hora_limite = (EditText) findViewById(R.id.hora_limite);
        temp_cancelar = (EditText) findViewById(R.id.temp_cancelar);

        comissao_1 = (EditText) findViewById(R.id.comissao_1);
        comissao_2 = (EditText) findViewById(R.id.comissao_2);
        comissao_3 = (EditText) findViewById(R.id.comissao_3);
        comissao_4 = (EditText) findViewById(R.id.comissao_4);
        comissao_5 = (EditText) findViewById(R.id.comissao_5);
        comissao_6 = (EditText) findViewById(R.id.comissao_6);
        comissao_7 = (EditText) findViewById(R.id.comissao_7);
        comissao_8 = (EditText) findViewById(R.id.comissao_8);
        comissao_9 = (EditText) findViewById(R.id.comissao_9);
        comissao_10 = (EditText) findViewById(R.id.comissao_10);

        ((TextView)findViewById(R.id.recompensa_max_10_lb)).setText("Premiação máxima aposta abaixo de "+MainActivity.config.recompensa_limite+" R$");
        ((TextView)findViewById(R.id.recompensa_max_lb)).setText("Premiação máxima aposta maior ou igual a "+MainActivity.config.recompensa_limite+" R$");

        // The int cast drops any fractional part, so the field shows and saves only the whole
        // amount.
        recompensa_max_10.setText(""+(int)MainActivity.config.recompensa_max_10);
        recompensa_max.setText(""+(int)MainActivity.config.recompensa_max);
        // Commission fractions are shown as whole percents, rounded, so float error cannot drop a
        // point (0.53 shows as 53). A fraction between whole percents is lost: 0.075 shows as 8
        // and is saved as 0.08.
        comissao.setText(""+Math.round(MainActivity.config.comissao*100));

        comissao_1.setText(""+Math.round(MainActivity.config.comissao_1*100));
        comissao_2.setText(""+Math.round(MainActivity.config.comissao_2*100));
        comissao_3.setText(""+Math.round(MainActivity.config.comissao_3*100));
        comissao_4.setText(""+Math.round(MainActivity.config.comissao_4*100));
        comissao_5.setText(""+Math.round(MainActivity.config.comissao_5*100));
        comissao_6.setText(""+Math.round(MainActivity.config.comissao_6*100));
        comissao_7.setText(""+Math.round(MainActivity.config.comissao_7*100));
        comissao_8.setText(""+Math.round(MainActivity.config.comissao_8*100));
        comissao_9.setText(""+Math.round(MainActivity.config.comissao_9*100));
        comissao_10.setText(""+Math.round(MainActivity.config.comissao_10*100));

        // Odds values are shown in their default string form, so 1.5 shows as "1.5". They are
        // parsed back with Float.valueOf on save.
        odd_total_min.setText(""+MainActivity.config.odd_total_min);
        comissao_premio.setText(""+Math.round(MainActivity.config.comissao_premio*100));
        aposta_odd_max.setText(""+MainActivity.config.aposta_odd_max);
        jogos_min.setText(""+MainActivity.config.jogos_min);
        jogos_max.setText(""+MainActivity.config.jogos_max);
        aposta_min.setText(""+MainActivity.config.aposta_min);
        aposta_max.setText(""+MainActivity.config.aposta_max);
        telefone.setText(""+MainActivity.config.telefone);

        odd_max.setText(""+MainActivity.config.odd_max);

        // Each switch mirrors an int flag: only a stored value of exactly 1 checks it, and any
        // other value leaves it off.
        if (MainActivity.config.cambista_pode_cancelar == 1){
            camb_cancel.setChecked(true);
        }else {
            camb_cancel.setChecked(false);
        }

        if (MainActivity.config.mostra_apenas_camb_pag == 1){
            mostra_apenas_camb_pag.setChecked(true);
        }else {
            mostra_apenas_camb_pag.setChecked(false);
        }

        if (MainActivity.config.block_apostas == 1){
            block_apostas.setChecked(true);
        }else {
            block_apostas.setChecked(false);
        }

        if (MainActivity.config.remove_jogos_iniciados== 1){
            remove_jogos_iniciados.setChecked(true);
        }else {
            remove_jogos_iniciados.setChecked(false);
        }

        // The lookup compares text, so a stored 2 finds "2" at position 2.
        int spinnerPosition = adapter.getPosition(""+MainActivity.config.data_max);
        spin.setSelection(spinnerPosition);

        rodape.setText(""+MainActivity.config.rodape);

        cotacao_risco.setText(""+MainActivity.config.cotacao_risco);
        premio_risco.setText(""+MainActivity.config.premio_risco);
        valor_risco.setText(""+MainActivity.config.valor_risco);


        premio_max_aovivo.setText(""+MainActivity.config.premio_max_aovivo);
        aposta_max_aovivo.setText(""+MainActivity.config.aposta_max_aovivo);
        jogos_min_aovivo.setText(""+MainActivity.config.jogos_min_aovivo);
        odd_max_aovivo.setText(""+MainActivity.config.odd_max_aovivo);
        total_odd_max_aovivo.setText(""+MainActivity.config.total_odd_max_aovivo);
        // temp_cancelar is stored in seconds and shown in minutes. For example, 1800 shows as 30,
        // and salva multiplies by 60 again when saving.
        temp_cancelar.setText(""+MainActivity.config.temp_cancelar/60);
        hora_limite.setText(""+MainActivity.config.hora_limite);

        // odd_sub is a multiplier, and the bar shows how much it takes off, as a percent. For
        // example, 0.9 gives round((1-0.9)*100) = 10, so the label reads 10%. The SeekBar clamps a
        // result outside its range, so a multiplier above 1 shows as 0.
        odd_sub.setProgress(Math.round((1f-MainActivity.config.odd_sub)*100));
        odd_sub_lb.setText("Porcentagem odds ("+(odd_sub.getProgress())+"%)");

        // Only the label is updated while dragging. The config does not change until salva reads
        // the bar's progress.
        odd_sub.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                odd_sub_lb.setText("Porcentagem odds ("+(odd_sub.getProgress())+"%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The live-betting multiplier uses the same conversion: 0.85 shows as 15%.
        odd_sub_aovivo.setProgress(Math.round((1f-MainActivity.config.sub_odd_aovivo)*100));
        odd_sub_lb_aovivo.setText("Porcentagem odds ("+(odd_sub_aovivo.getProgress())+"%)");

        odd_sub_aovivo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                odd_sub_lb_aovivo.setText("Porcentagem odds ("+(odd_sub_aovivo.getProgress())+"%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaving through Up discards unsaved edits, just like cancela.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void salva(View v){

        // conf is a separate object filled from the current config's JSON, and every edit below
        // goes into it. MainActivity.config itself stays untouched unless the server accepts the
        // change.
        final Configuracoes conf = new Configuracoes();
        conf.loadObject(MainActivity.config.getJSON());

        // Each valueOf call throws NumberFormatException on an empty or non-numeric field. The
        // error is shown and no request is sent when that happens.
        try {
        conf.odd_max = Float.valueOf(odd_max.getText().toString());
        // This reverses the conversion in onCreate: progress 10 gives (100-10)/100 = 0.9.
        conf.odd_sub = Float.valueOf((100-odd_sub.getProgress())/100f);
        conf.aposta_min = Integer.valueOf(aposta_min.getText().toString());
        conf.aposta_max = Integer.valueOf(aposta_max.getText().toString());
        conf.jogos_min = Integer.valueOf(jogos_min.getText().toString());
        conf.jogos_max = Integer.valueOf(jogos_max.getText().toString());
        conf.aposta_odd_max = Integer.valueOf(aposta_odd_max.getText().toString());

        conf.recompensa_max = Integer.valueOf(recompensa_max.getText().toString());
        conf.recompensa_max_10 = Integer.valueOf(recompensa_max_10.getText().toString());
        // A whole percent becomes a fraction again, so 53 is saved as 0.53. The same applies to
        // the ten numbered commissions and comissao_premio.
        conf.comissao = Float.valueOf(comissao.getText().toString())/100f;


        conf.comissao_1 = Float.valueOf(comissao_1.getText().toString())/100f;
        conf.comissao_2 = Float.valueOf(comissao_2.getText().toString())/100f;
        conf.comissao_3 = Float.valueOf(comissao_3.getText().toString())/100f;
        conf.comissao_4 = Float.valueOf(comissao_4.getText().toString())/100f;
        conf.comissao_5 = Float.valueOf(comissao_5.getText().toString())/100f;
        conf.comissao_6 = Float.valueOf(comissao_6.getText().toString())/100f;
        conf.comissao_7 = Float.valueOf(comissao_7.getText().toString())/100f;
        conf.comissao_8 = Float.valueOf(comissao_8.getText().toString())/100f;
        conf.comissao_9 = Float.valueOf(comissao_9.getText().toString())/100f;
        conf.comissao_10 = Float.valueOf(comissao_10.getText().toString())/100f;


        conf.odd_total_min = Float.valueOf(odd_total_min.getText().toString());
        conf.comissao_premio = Float.valueOf(comissao_premio.getText().toString())/100f;

        conf.rodape = rodape.getText().toString();

        if (camb_cancel.isChecked()) {
            // The saved flag is the switch's on or off text, parsed as an int. Those texts must be
            // numeric, or this line throws and the invalid-value alert appears. The same applies
            // to the other switches.
            conf.cambista_pode_cancelar = Integer.valueOf(camb_cancel.getTextOn().toString());
        }else {
            conf.cambista_pode_cancelar = Integer.valueOf(camb_cancel.getTextOff().toString());
        }

        conf.telefone = telefone.getText().toString();

        if (mostra_apenas_camb_pag.isChecked()) {
            conf.mostra_apenas_camb_pag = Integer.valueOf(mostra_apenas_camb_pag.getTextOn().toString());
        }else {
            conf.mostra_apenas_camb_pag = Integer.valueOf(mostra_apenas_camb_pag.getTextOff().toString());
        }


        if (block_apostas.isChecked()) {
            conf.block_apostas = Integer.valueOf(block_apostas.getTextOn().toString());
        }else {
            conf.block_apostas = Integer.valueOf(block_apostas.getTextOff().toString());
        }

        // These three risk limits are parsed as ints, so a value with a decimal point, such as
        // 1.5, is rejected as invalid.
        conf.cotacao_risco = Integer.valueOf(cotacao_risco.getText().toString());
        conf.premio_risco = Integer.valueOf(premio_risco.getText().toString());
        conf.valor_risco = Integer.valueOf(valor_risco.getText().toString());

        // The selected spinner text is turned back into the day count, so "3" becomes 3.
        conf.data_max = Integer.valueOf(""+spin.getSelectedItem().toString());

        if (remove_jogos_iniciados.isChecked()) {
            conf.remove_jogos_iniciados = Integer.valueOf(remove_jogos_iniciados.getTextOn().toString());
        }else {
            conf.remove_jogos_iniciados = Integer.valueOf(remove_jogos_iniciados.getTextOff().toString());
        }

        conf.premio_max_aovivo = Integer.valueOf(premio_max_aovivo.getText().toString());
        conf.aposta_max_aovivo = Integer.valueOf(aposta_max_aovivo.getText().toString());
        conf.jogos_min_aovivo = Integer.valueOf(jogos_min_aovivo.getText().toString());
        conf.odd_max_aovivo = Float.valueOf(odd_max_aovivo.getText().toString());
        conf.total_odd_max_aovivo = Float.valueOf(total_odd_max_aovivo.getText().toString());
        conf.sub_odd_aovivo = Float.valueOf((100-odd_sub_aovivo.getProgress())/100f);
        // Minutes typed by the user are stored as seconds: 30 becomes 1800.
        conf.temp_cancelar = Integer.valueOf(temp_cancelar.getText().toString())*60;
        conf.hora_limite = Integer.valueOf(hora_limite.getText().toString());
        } catch (NumberFormatException e) {
            Helper.alert(this,"Alerta","Valor inválido");
            return;
        }

        // The response is handled in onRequestOutput. A reply starting with "->" counts as
        // success, and any other text is shown to the user as the error message.
        HttpPost request = new HttpPost(MainActivity.urlAPI+"index.php/android/set_configs") {
            @Override
            public void onRequestOutput(String output) {

                // If the request fails, the global config keeps its old values. Reopening the
                // screen then shows those old values rather than the rejected edits.
                if (output.startsWith("->")){
                    // Makes the sent object the global config, and saves it to the cache that
                    // MainActivity.load reads back, so the next opening of this screen shows the
                    // saved values.
                    MainActivity.config = conf;
                    MainActivity.salva(getApplicationContext());
                    Helper.alert(ConfiguracoesActivity.this,"Alerta","Editado com sucesso!");
                }else {
                    Helper.alert(ConfiguracoesActivity.this,"Alerta",output);
                }

            }
        };

        // The request carries the app key from resources, the admin id and token of the current
        // session, and the whole edited config as one JSON string. The id comes from the existing
        // config, not from conf.
        request.addField("key_android",getResources().getString(R.string.key_android));
        request.addField("id_user",MainActivity.config.admin);
        request.addField("token",MainActivity.user.token);
        request.addField("config",conf.getJSON().toString());
        request.send();
    }

    /**
     * Closing without calling salva drops every edit, because only salva writes to
     * MainActivity.config.
     */
    public void cancela(View v){
        finish();
    }
}
