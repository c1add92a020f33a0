package br.com.selvebex.saojorgebets;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Jogo;
import br.com.selvebex.saojorgebets.Classes.JogoCompleto;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Reads static state from MainActivity (config, competicoes, user) directly, so that state must be
 * set before this screen starts and before any request is built.
 */
public class ResultadosActivity extends AppCompatActivity {

    /**
     * Its adapter is replaced by every filter and by each successful load, and it is hidden while
     * a fetch is running.
     */
    ListView lista;
    /**
     * Shown by update() until the server reply has been handled, whether or not that reply
     * succeeded.
     */
    View load;
    /**
     * Every edit reruns pesquisar(), including the clear that a successful send performs.
     */
    EditText ed_pesquisar;

    /**
     * Master list, filled only by update(). The filters read it but never change it.
     */
    ArrayList<JogoCompleto> jogos = new ArrayList<>();
    /**
     * The click handlers call lj.getItem(position), so this must always be the adapter the list is
     * showing. Each rebuild therefore assigns the new adapter here as well as on lista.
     */
    ListaJogos lj;
    ArrayList<JogoCompleto> js;

    /**
     * Score fields of the dialog opened most recently. showAlert() reassigns them on every open,
     * and recalcula() and the send handler read them from here.
     */
    EditText casa_1;
    EditText fora_1;
    EditText casa_2;
    EditText fora_2;
    EditText casa_3;
    EditText fora_3;
    EditText casa;
    EditText fora;
    /**
     * Outcome picker of the open dialog. For played games, its position minus one is the vencedor
     * code that is sent: EMPATE gives 0, CASA gives 1 and FORA gives 2.
     */
    Spinner vencedor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados);
        setTitle("Inserir resultados");

        // The app bar and the search area are colored only when an action bar exists.
        // Color.parseColor throws on a malformed c_primary string.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());

            findViewById(R.id.pesquisar).setBackgroundColor(Color.parseColor(MainActivity.config.c_primary));
        }

        lista = (ListView) findViewById(R.id.lista);
        load = findViewById(R.id.load);
        ed_pesquisar = (EditText) findViewById(R.id.ed_pesquisar);

        // Starts with an adapter over the still-empty master list. It uses the three-argument
        // constructor with MainActivity.competicoes, which none of the later rebuilds use.
        lj = new ListaJogos(this,jogos,MainActivity.competicoes);
        lista.setAdapter(lj);
        // afterTextChanged runs once per change, so the list is refiltered on each typed or
        // deleted character.
        ed_pesquisar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pesquisar();
            }
        });
        // The fetch starts last, after the adapter and the watcher exist, because its reply
        // replaces both the data and the adapter.
        update();
    }

    /**
     * Filters jogos by the search text and shows the matches in a new adapter. The query is
     * trimmed, and both query and name lose their accents through Helper.removerAcentos and are
     * lowercased, so typing without accents still finds accented names. An empty query matches
     * every game, because every string contains the empty string.
     */
    public void pesquisar(){


        String pesquisa = ed_pesquisar.getText().toString().trim();
        pesquisa = Helper.removerAcentos(pesquisa).toLowerCase();

        js = new ArrayList<>();
        for (int i = 0; i < jogos.size(); i++) {

            // The name carries the T/st/V suffix that update() appended, so that suffix text is
            // searched as well.
            String nome = Helper.removerAcentos(jogos.get(i).jogo.nome).toLowerCase();

            // The name is tested first, so a game is added at most once even when its name and its
            // id both match. For id 1234, the query "23" matches through the id branch.
            if(nome.contains(pesquisa)){
                js.add(jogos.get(i));
            }else if((jogos.get(i).jogo.id_jogo+"").contains(pesquisa)){
                js.add(jogos.get(i));
            }
        }
        // A fresh adapter replaces lj instead of updating the old one. Both setters run before
        // setAdapter, as in every rebuild in this class.
        lj = new ListaJogos(this,js);
        lj.setShowDialog(false);
        lj.setDataCompleta(true);
        lista.setAdapter(lj);
    }

    /**
     * Shows the games whose vencedor is -2 and that jogoCancelado() does not report as cancelled.
     */
    public void jogosSemResultado(View v){

        js = new ArrayList<>();

        for (int i = 0; i < jogos.size(); i++) {
            if(jogos.get(i).jogo.vencedor == -2 && !jogos.get(i).jogo.jogoCancelado()){
                js.add(jogos.get(i));
            }
        }

        lj = new ListaJogos(this,js);
        lj.setShowDialog(false);
        lj.setDataCompleta(true);
        lista.setAdapter(lj);
    }

    /**
     * Shows games with a vencedor of 0 or more and a tipo of 2. Games of any other tipo are left
     * out even when they have a winner.
     */
    public void comResultado(View v){
        js = new ArrayList<>();

        for (int i = 0; i < jogos.size(); i++) {
            if(jogos.get(i).jogo.vencedor >= 0 && jogos.get(i).jogo.tipo == 2)
                js.add(jogos.get(i));
        }

        lj = new ListaJogos(this,js);
        lj.setShowDialog(false);
        lj.setDataCompleta(true);
        lista.setAdapter(lj);
    }

    /**
     * Restores the full list. The adapter receives jogos itself, while js gets a separate copy.
     */
    public void todosJogos(View v){

        js = new ArrayList<>(jogos);

        lj = new ListaJogos(this,jogos);
        lj.setShowDialog(false);
        lj.setDataCompleta(true);
        lista.setAdapter(lj);
    }

    /**
     * Fetches the games and rebuilds the list. The loading view replaces the list until the reply
     * arrives, and both are swapped back at the end of the callback on success and failure alike.
     * A reply that starts with "->" carries the data after that prefix. Any other reply is shown
     * as-is in an alert and leaves the current list untouched.
     */
    private void update(){

        load.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
        HttpPost request = new HttpPost("https://host06.example/api/index.php/android/get_jogos_resultado"){
            @Override
            public void onRequestOutput(String output) {
                // Success marker: the payload is everything after the two-character "->" prefix.
                if(output.startsWith("->")){
                    ArrayList<Jogo> array = Jogo.getArray(output.substring("->".length()));

                    // The parameters are named in reverse, so the comparison returns newest
                    // data_final first. data_final is text, and comparing the strings gives time
                    // order only while every value has the fixed-width yyyy-MM-dd HH:mm:ss form
                    // that showAlert() parses.
                    Collections.sort(array, new Comparator<Jogo>() {
                        @Override
                        public int compare(Jogo j2, Jogo j1) {
                            return j1.data_final.compareTo(j2.data_final);
                        }
                    });

                    // Cleared only after a successful reply has been parsed, so a failed fetch
                    // keeps the previous games.
                    jogos.clear();
                    // Shows how many games arrived, including zero.
                    Toast.makeText(ResultadosActivity.this,""+(array.size()),Toast.LENGTH_LONG).show();
                    for(int i=0;i<array.size();i++){
                        Jogo jogo = array.get(i);
                        // Appends tipo, status and vencedor to the name. A game with tipo 2,
                        // status 1 and vencedor -2 gets " (T=2 /st=1 /V=-2)". The text is written
                        // into the Jogo itself, so it also shows in the dialog title and takes
                        // part in searches.
                        jogo.nome = jogo.nome + " (T=" +array.get(i).tipo+" /st="+array.get(i).status+" /V="+array.get(i).vencedor+")";
                        // Each game is wrapped together with MainActivity.competicoes before it
                        // enters the master list.
                        jogos.add(new JogoCompleto(array.get(i), MainActivity.competicoes));
                    }

                    if(jogos.isEmpty()){
                        Toast.makeText(ResultadosActivity.this,"Nenhum jogo",Toast.LENGTH_LONG).show();
                    }


                    // The new data is shown unfiltered even if the search box still holds text.
                    // The next edit of the box filters it again.
                    js = new ArrayList<>(jogos);
                    lj = new ListaJogos(ResultadosActivity.this,js);
                    lj.setShowDialog(false);
                    lj.setDataCompleta(true);
                    lista.setAdapter(lj);
                    // Listeners are installed only after a successful load. They read the field lj
                    // when a click happens, so they follow whatever adapter a later filter
                    // installs.
                    lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Object o = lj.getItem(position);
                            // This is an exact class check: an item of any other class, a subclass
                            // included, opens no dialog.
                            if(o.getClass().equals(JogoCompleto.class)){
                                showAlert((JogoCompleto) o);
                            }
                        }
                    });
                    lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // A long press shows the stored first-half score, final score and
                            // vencedor in a toast. Returning true consumes the event, so no
                            // ordinary click follows.
                            Object o = lj.getItem(i);
                            JogoCompleto j = (JogoCompleto) o;
                            Jogo jogo = j.jogo;
                            Toast.makeText(ResultadosActivity.this,"1°T:"+jogo.placar_casa_1+"-"+jogo.placar_fora_1+" - Fim:"+jogo.placar_casa+"-"+jogo.placar_fora+" - Vencedor:"+jogo.vencedor,Toast.LENGTH_LONG).show();
                            return true;
                        }
                    });
                }else{
                    // On failure, the raw server text becomes the alert body.
                    Helper.alert(ResultadosActivity.this,"Load jogos",output);
                }

                load.setVisibility(View.GONE);
                lista.setVisibility(View.VISIBLE);
            }
        };
        // Credentials for the fetch: key_android comes from the string resources, and token and
        // id_user come from MainActivity.user.
        request.addField("key_android",getResources().getString(R.string.key_android));
        request.addField("token", MainActivity.user.token);
        request.addField("id_user", MainActivity.user.id_user+"");

        request.send();
    }

    /**
     * Opens the result dialog for one game. It fills in the title and date, binds the activity's
     * score fields to this dialog's views, attaches the watcher that recalculates and moves focus,
     * and wires both buttons. The send button is the only path to envia() and outro().
     */
    private void showAlert(final JogoCompleto jogo){

        View view = getLayoutInflater().inflate(R.layout.alert_resultado,null);

        TextView nome = (TextView) view.findViewById(R.id.nome);
        // The title shows the name, with its T/st/V suffix, followed by id_jogo in parentheses.
        nome.setText(jogo.jogo.nome+" ("+jogo.jogo.id_jogo +")");

        // data_final is parsed as yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy HH:mm, so the
        // seconds are dropped. If parsing fails, the date label stays empty.
        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        String data = "";
        try {
            Date d = formatIn.parse(jogo.jogo.data_final);
            data = formatOut.format(d);
        } catch (ParseException e) {
        }

        TextView data_v = (TextView) view.findViewById(R.id.data);
        data_v.setText(data);

        // These are assigned to fields rather than locals, so that recalcula() and the click
        // handler below read this dialog's views.
        casa_1 = (EditText) view.findViewById(R.id.casa_1);
        fora_1 = (EditText) view.findViewById(R.id.fora_1);
        casa_2 = (EditText) view.findViewById(R.id.casa_2);
        fora_2 = (EditText) view.findViewById(R.id.fora_2);
        casa_3 = (EditText) view.findViewById(R.id.casa_3);
        fora_3 = (EditText) view.findViewById(R.id.fora_3);
        casa = (EditText) view.findViewById(R.id.casa);
        fora = (EditText) view.findViewById(R.id.fora);
        vencedor = (Spinner) view.findViewById(R.id.vencedor);

        // This local hides the ListView field lista inside this method. The order of entries
        // matters: position 0 is the prompt, positions 1 to 3 minus one give the codes 0, 1 and 2,
        // and the send handler maps positions 4 and 5 to outro().
        List<String> lista = new ArrayList<>();
        lista.add("Vencedor ?");
        lista.add("EMPATE");
        lista.add("CASA");
        lista.add("FORA");
        lista.add("CANCELADO");
        lista.add("ADIADO");


        vencedor.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,lista));

        // A focus queue read from the end. After the first watched edit, focus moves to fora_1,
        // after the second to casa and after the third to fora, and later edits no longer move it.
        // Every character counts as an edit, so typing "10" in casa_1 moves focus after the "1"
        // and the "0" lands in fora_1.
        final ArrayList<EditText> campos = new ArrayList<>();
        campos.add(fora);
        campos.add(casa);
        campos.add(fora_1);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recalcula();
                if(!campos.isEmpty()){
                    campos.remove(campos.size() -1 ).requestFocus();
                }
            }
        };
        // casa_2 and fora_2 get no watcher. recalcula() writes them with setText, which would
        // otherwise call this watcher again from inside itself.
        casa_1.addTextChangedListener(textWatcher);
        fora_1.addTextChangedListener(textWatcher);
        casa.addTextChangedListener(textWatcher);
        fora.addTextChangedListener(textWatcher);
        casa_3.addTextChangedListener(textWatcher);
        fora_3.addTextChangedListener(textWatcher);

        Button enviar = (Button) view.findViewById(R.id.enviar);
        Button cancelar = (Button) view.findViewById(R.id.cancelar);

        // The buttons come from the inflated layout, not from the builder, so each handler has to
        // dismiss the dialog itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alerta = builder.create();

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CANCELADO and ADIADO are sent at once, with status 11 and 3 respectively,
                // without looking at any score field.
                if(vencedor.getSelectedItemPosition() == 4){
                    outro(jogo,11);
                    alerta.dismiss();
                }else if(vencedor.getSelectedItemPosition() == 5){
                    outro(jogo,3);
                    alerta.dismiss();
                }else if(casa_1.getText().toString().trim().isEmpty()){
                    Toast.makeText(ResultadosActivity.this, "Preencha todos os campos",Toast.LENGTH_LONG).show();
                }else if(fora_1.getText().toString().trim().isEmpty()){
                    Toast.makeText(ResultadosActivity.this, "Preencha todos os campos",Toast.LENGTH_LONG).show();
                }else if(casa_2.getText().toString().trim().isEmpty()){
                    Toast.makeText(ResultadosActivity.this, "Preencha todos os campos",Toast.LENGTH_LONG).show();
                }else if(fora_2.getText().toString().trim().isEmpty()){
                    Toast.makeText(ResultadosActivity.this, "Preencha todos os campos",Toast.LENGTH_LONG).show();
                }else if(vencedor.getSelectedItemPosition() == 0){
                    Toast.makeText(ResultadosActivity.this, "Informe o resultado final",Toast.LENGTH_LONG).show();
                }else{
                    // Recalculates from the current text. Text that is no whole number gives -1
                    // scores, which the check below refuses.
                    int[] res = recalcula();
                    // Worked case: CASA is position 2, so venc is 1. With a first half of 1-0 and
                    // a final of 2-1, every check below passes, since 2 > 1, 1 <= 2 and 0 <= 1.
                    int venc = vencedor.getSelectedItemPosition() -1;
                    // Scores must be non-negative, the final score must agree with the chosen
                    // outcome, and neither side's first-half score may exceed its final score. If
                    // any check fails, nothing is sent, no message appears and the dialog stays
                    // open.
                    if(res[0] >= 0 && res[1] >= 0 && res[2] >= 0 && res[3] >= 0 &&
                            (res[2] > res[3] && venc == 1 ||
                            res[2] < res[3] && venc == 2 ||
                            venc == 0 && res[2] == res[3])
                            && res[0] <= res[2] && res[1] <= res[3]){
                        // The third pair, res[4] and res[5], goes last. The second-half values are
                        // never sent, because they are derived from the others.
                        envia(res[0],res[1],res[2],res[3],venc,jogo,res[4],res[5]);
                        alerta.dismiss();
                    }


                }
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.dismiss();
            }
        });
        alerta.show();
    }

    /**
     * Posts a played-game result to twelve endpoints, each through its own HttpPost with the same
     * fields and status "1". Only the address and the success text differ between them. Each reply
     * is handled on its own, so one submit can raise up to twelve alerts. The int parameter
     * vencedor hides the Spinner field of the same name throughout this method.
     */
    private void envia(int placar_casa_1, int placar_fora_1, int placar_casa, int placar_fora, int vencedor, JogoCompleto jogo, final int placar_casa_3, final int placar_fora_3){

        // Logs, for example, "1-0 -> 2-1 -> 1" for a first half of 1-0, a final of 2-1 and
        // vencedor 1.
        Log.i("#DEBUG",""+placar_casa_1+"-"+placar_fora_1+" -> "+placar_casa +"-"+placar_fora+" -> "+vencedor);


        HttpPost request = new HttpPost("https://host01.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host01.example : OK!");
                    // Clearing the search box fires its watcher, so pesquisar() shows every game
                    // in jogos again. That list still holds the data from the last update(), not
                    // the result just sent.
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request.addField("key_android",getResources().getString(R.string.key_android));
        request.addField("token", MainActivity.user.token);
        request.addField("id_user", MainActivity.user.id_user+"");
        // Every played-game result is sent with status "1". outro() sends 11 or 3 instead.
        request.addField("status","1");
        request.addField("placar_casa_1",placar_casa_1+"");
        request.addField("placar_fora_1",placar_fora_1+"");
        request.addField("placar_casa",placar_casa+"");
        request.addField("placar_fora",placar_fora+"");
        request.addField("placar_casa_3",placar_casa_3+"");
        request.addField("placar_fora_3",placar_fora_3+"");
        request.addField("vencedor",vencedor+"");
        // Each int, the game id included, goes out as a plain decimal string.
        request.addField("id_jogo",jogo.jogo.id_jogo+"");

        // The sends are issued one after another in this method, whatever the earlier replies
        // contain.
        request.send();


        // Each HttpPost is a new object with its own fields, so nothing added to one request
        // carries over to another.
        HttpPost request2 = new HttpPost("https://host02.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host02.example:OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request2.addField("key_android",getResources().getString(R.string.key_android));
        request2.addField("token", MainActivity.user.token);
        request2.addField("id_user", MainActivity.user.id_user+"");
        request2.addField("status","1");
        request2.addField("placar_casa_1",placar_casa_1+"");
        request2.addField("placar_fora_1",placar_fora_1+"");
        request2.addField("placar_casa",placar_casa+"");
        request2.addField("placar_fora",placar_fora+"");
        request2.addField("placar_casa_3",placar_casa_3+"");
        request2.addField("placar_fora_3",placar_fora_3+"");
        request2.addField("vencedor",vencedor+"");
        request2.addField("id_jogo",jogo.jogo.id_jogo+"");

        request2.send();


        // Each success alert names the endpoint that answered, which is how the twelve alerts can
        // be told apart.
        HttpPost request3 = new HttpPost("https://host03.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host03.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request3.addField("key_android",getResources().getString(R.string.key_android));
        request3.addField("token", MainActivity.user.token);
        request3.addField("id_user", MainActivity.user.id_user+"");
        request3.addField("status","1");
        request3.addField("placar_casa_1",placar_casa_1+"");
        request3.addField("placar_fora_1",placar_fora_1+"");
        request3.addField("placar_casa",placar_casa+"");
        request3.addField("placar_fora",placar_fora+"");
        request3.addField("placar_casa_3",placar_casa_3+"");
        request3.addField("placar_fora_3",placar_fora_3+"");
        request3.addField("vencedor",vencedor+"");
        request3.addField("id_jogo",jogo.jogo.id_jogo+"");

        request3.send();

        HttpPost request4 = new HttpPost("https://host04.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host04.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request4.addField("key_android",getResources().getString(R.string.key_android));
        request4.addField("token", MainActivity.user.token);
        request4.addField("id_user", MainActivity.user.id_user+"");
        request4.addField("status","1");
        request4.addField("placar_casa_1",placar_casa_1+"");
        request4.addField("placar_fora_1",placar_fora_1+"");
        request4.addField("placar_casa",placar_casa+"");
        request4.addField("placar_fora",placar_fora+"");
        request4.addField("placar_casa_3",placar_casa_3+"");
        request4.addField("placar_fora_3",placar_fora_3+"");
        request4.addField("vencedor",vencedor+"");
        request4.addField("id_jogo",jogo.jogo.id_jogo+"");

        request4.send();

        // Same payload again. A reply without the "->" prefix shows that server's text, and the
        // remaining requests still go out.
        HttpPost request5 = new HttpPost("https://host05.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host05.example: OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request5.addField("key_android",getResources().getString(R.string.key_android));
        request5.addField("token", MainActivity.user.token);
        request5.addField("id_user", MainActivity.user.id_user+"");
        request5.addField("status","1");
        request5.addField("placar_casa_1",placar_casa_1+"");
        request5.addField("placar_fora_1",placar_fora_1+"");
        request5.addField("placar_casa",placar_casa+"");
        request5.addField("placar_fora",placar_fora+"");
        request5.addField("placar_casa_3",placar_casa_3+"");
        request5.addField("placar_fora_3",placar_fora_3+"");
        request5.addField("vencedor",vencedor+"");
        request5.addField("id_jogo",jogo.jogo.id_jogo+"");

        request5.send();

        // This endpoint shares its host with the list fetch in update().
        HttpPost request6 = new HttpPost("https://host06.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host06.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request6.addField("key_android",getResources().getString(R.string.key_android));
        request6.addField("token", MainActivity.user.token);
        request6.addField("id_user", MainActivity.user.id_user+"");
        request6.addField("status","1");
        request6.addField("placar_casa_1",placar_casa_1+"");
        request6.addField("placar_fora_1",placar_fora_1+"");
        request6.addField("placar_casa",placar_casa+"");
        request6.addField("placar_fora",placar_fora+"");
        request6.addField("placar_casa_3",placar_casa_3+"");
        request6.addField("placar_fora_3",placar_fora_3+"");
        request6.addField("vencedor",vencedor+"");
        request6.addField("id_jogo",jogo.jogo.id_jogo+"");

        request6.send();

        HttpPost request7 = new HttpPost("https://host07.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host07.example : OK!");
                    ed_pesquisar.setText("");
                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request7.addField("key_android",getResources().getString(R.string.key_android));
        request7.addField("token", MainActivity.user.token);
        request7.addField("id_user", MainActivity.user.id_user+"");
        request7.addField("status","1");
        request7.addField("placar_casa_1",placar_casa_1+"");
        request7.addField("placar_fora_1",placar_fora_1+"");
        request7.addField("placar_casa",placar_casa+"");
        request7.addField("placar_fora",placar_fora+"");
        request7.addField("placar_casa_3",placar_casa_3+"");
        request7.addField("placar_fora_3",placar_fora_3+"");
        request7.addField("vencedor",vencedor+"");
        request7.addField("id_jogo",jogo.jogo.id_jogo+"");

        request7.send();

        // The credentials are read again for every request, so all twelve carry the same
        // MainActivity.user values.
        HttpPost request8 = new HttpPost("https://host08.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host08.example  : OK!");
                    ed_pesquisar.setText("");
                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request8.addField("key_android",getResources().getString(R.string.key_android));
        request8.addField("token", MainActivity.user.token);
        request8.addField("id_user", MainActivity.user.id_user+"");
        request8.addField("status","1");
        request8.addField("placar_casa_1",placar_casa_1+"");
        request8.addField("placar_fora_1",placar_fora_1+"");
        request8.addField("placar_casa",placar_casa+"");
        request8.addField("placar_fora",placar_fora+"");
        request8.addField("placar_casa_3",placar_casa_3+"");
        request8.addField("placar_fora_3",placar_fora_3+"");
        request8.addField("vencedor",vencedor+"");
        request8.addField("id_jogo",jogo.jogo.id_jogo+"");

        request8.send();

        HttpPost request9 = new HttpPost("https://host09.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")) {
                    Helper.alert(ResultadosActivity.this, "Salsichão", "Host09.example : OK");
                    ed_pesquisar.setText("");

                }else{
                        Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };

        request9.addField("key_android",getResources().getString(R.string.key_android));
        request9.addField("token", MainActivity.user.token);
        request9.addField("id_user", MainActivity.user.id_user+"");
        request9.addField("status","1");
        request9.addField("placar_casa_1",placar_casa_1+"");
        request9.addField("placar_fora_1",placar_fora_1+"");
        request9.addField("placar_casa",placar_casa+"");
        request9.addField("placar_fora",placar_fora+"");
        request9.addField("placar_casa_3",placar_casa_3+"");
        request9.addField("placar_fora_3",placar_fora_3+"");
        request9.addField("vencedor",vencedor+"");
        request9.addField("id_jogo",jogo.jogo.id_jogo+"");

        request9.send();
            // Tenth endpoint, with the same twelve fields as the others.
            HttpPost request10 = new HttpPost("https://host10.example/api/index.php/android/inserir_resultado") {
                @Override
                public void onRequestOutput(String output) {
                    if (output.startsWith("->")) {
                        Helper.alert(ResultadosActivity.this, "Salsichão", "Host10.example : OK");
                        ed_pesquisar.setText("");
                    } else {
                        Helper.alert(ResultadosActivity.this, "Salsichão", output);
                    }
                }
            };
            request10.addField("key_android", getResources().getString(R.string.key_android));
            request10.addField("token", MainActivity.user.token);
            request10.addField("id_user", MainActivity.user.id_user + "");
            request10.addField("status", "1");
            request10.addField("placar_casa_1", placar_casa_1 + "");
            request10.addField("placar_fora_1", placar_fora_1 + "");
            request10.addField("placar_casa", placar_casa + "");
            request10.addField("placar_fora", placar_fora + "");
            request10.addField("placar_casa_3", placar_casa_3 + "");
            request10.addField("placar_fora_3", placar_fora_3 + "");
            request10.addField("vencedor", vencedor + "");
            request10.addField("id_jogo", jogo.jogo.id_jogo + "");

            request10.send();

        HttpPost request11 = new HttpPost("https://host11.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host11.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request11.addField("key_android",getResources().getString(R.string.key_android));
        request11.addField("token", MainActivity.user.token);
        request11.addField("id_user", MainActivity.user.id_user+"");
        request11.addField("status","1");
        request11.addField("placar_casa_1",placar_casa_1+"");
        request11.addField("placar_fora_1",placar_fora_1+"");
        request11.addField("placar_casa",placar_casa+"");
        request11.addField("placar_fora",placar_fora+"");
        request11.addField("placar_casa_3",placar_casa_3+"");
        request11.addField("placar_fora_3",placar_fora_3+"");
        request11.addField("vencedor",vencedor+"");
        request11.addField("id_jogo",jogo.jogo.id_jogo+"");

        request11.send();

        // Last of the twelve sends for a played game. The caller dismisses the dialog after this
        // method returns.
        HttpPost request12 = new HttpPost("https://host12.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host12.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request12.addField("key_android",getResources().getString(R.string.key_android));
        request12.addField("token", MainActivity.user.token);
        request12.addField("id_user", MainActivity.user.id_user+"");
        request12.addField("status","1");
        request12.addField("placar_casa_1",placar_casa_1+"");
        request12.addField("placar_fora_1",placar_fora_1+"");
        request12.addField("placar_casa",placar_casa+"");
        request12.addField("placar_fora",placar_fora+"");
        request12.addField("placar_casa_3",placar_casa_3+"");
        request12.addField("placar_fora_3",placar_fora_3+"");
        request12.addField("vencedor",vencedor+"");
        request12.addField("id_jogo",jogo.jogo.id_jogo+"");

        request12.send();

    }

    /**
     * Records a game that was not played, with the status passed in by showAlert(): 11 for
     * CANCELADO or 3 for ADIADO. It posts to the same twelve endpoints as envia(), reads no score
     * field of the dialog, and handles replies the same way.
     */
    private void outro(JogoCompleto jogo, final int status){
        // No winner for a cancelled or postponed game: every host gets vencedor -1 (without this
        // local, vencedor+"" below would send the text of the Spinner field).
        final int vencedor = -1;


        HttpPost request = new HttpPost("https://host01.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host01.example : OK!");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request.addField("key_android",getResources().getString(R.string.key_android));
        request.addField("token", MainActivity.user.token);
        request.addField("id_user", MainActivity.user.id_user+"");
        request.addField("status",status+"");
        // The first host receives -1 for the scores. The other hosts receive zeros.
        request.addField("placar_casa_1","-1");
        request.addField("placar_fora_1","-1");
        request.addField("placar_casa","-1");
        request.addField("placar_fora","-1");
        request.addField("placar_fora_3","0");
        request.addField("placar_casa_3","0");
        // The literal "-1" is the same value as the local vencedor that the other hosts receive.
        request.addField("vencedor","-1");
        request.addField("id_jogo",jogo.jogo.id_jogo+"");

        request.send();

        HttpPost request2 = new HttpPost("https://host02.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host02.example:OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request2.addField("key_android",getResources().getString(R.string.key_android));
        request2.addField("token", MainActivity.user.token);
        request2.addField("id_user", MainActivity.user.id_user+"");
        // From this request on, all six score fields are "0".
        request2.addField("status",status+"");
        request2.addField("placar_casa_1","0");
        request2.addField("placar_fora_1","0");
        request2.addField("placar_casa","0");
        request2.addField("placar_fora","0");
        request2.addField("placar_casa_3","0");
        request2.addField("placar_fora_3","0");
        // This is the local vencedor, -1, not the Spinner field.
        request2.addField("vencedor",vencedor+"");
        request2.addField("id_jogo",jogo.jogo.id_jogo+"");

        request2.send();


        // Payload of the remaining hosts: the caller's status, six zero scores, vencedor -1 and
        // the game id.
        HttpPost request3 = new HttpPost("https://host03.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host03.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request3.addField("key_android",getResources().getString(R.string.key_android));
        request3.addField("token", MainActivity.user.token);
        request3.addField("id_user", MainActivity.user.id_user+"");
        request3.addField("status",status+"");
        request3.addField("placar_casa_1","0");
        request3.addField("placar_fora_1","0");
        request3.addField("placar_casa","0");
        request3.addField("placar_fora","0");
        request3.addField("placar_casa_3","0");
        request3.addField("placar_fora_3","0");
        request3.addField("vencedor",vencedor+"");
        request3.addField("id_jogo",jogo.jogo.id_jogo+"");

        request3.send();

        HttpPost request4 = new HttpPost("https://host04.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host04.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request4.addField("key_android",getResources().getString(R.string.key_android));
        request4.addField("token", MainActivity.user.token);
        request4.addField("id_user", MainActivity.user.id_user+"");
        request4.addField("status",status+"");
        request4.addField("placar_casa_1","0");
        request4.addField("placar_fora_1","0");
        request4.addField("placar_casa","0");
        request4.addField("placar_fora","0");
        request4.addField("placar_casa_3","0");
        request4.addField("placar_fora_3","0");
        request4.addField("vencedor",vencedor+"");
        request4.addField("id_jogo",jogo.jogo.id_jogo+"");

        request4.send();

        HttpPost request5 = new HttpPost("https://host05.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host05.example: OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request5.addField("key_android",getResources().getString(R.string.key_android));
        request5.addField("token", MainActivity.user.token);
        request5.addField("id_user", MainActivity.user.id_user+"");
        request5.addField("status",status+"");
        request5.addField("placar_casa_1","0");
        request5.addField("placar_fora_1","0");
        request5.addField("placar_casa","0");
        request5.addField("placar_fora","0");
        request5.addField("placar_casa_3","0");
        request5.addField("placar_fora_3","0");
        request5.addField("vencedor",vencedor+"");
        request5.addField("id_jogo",jogo.jogo.id_jogo+"");

        request5.send();

        // This endpoint shares its host with the list fetch in update().
        HttpPost request6 = new HttpPost("https://host06.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host06.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request6.addField("key_android",getResources().getString(R.string.key_android));
        request6.addField("token", MainActivity.user.token);
        request6.addField("id_user", MainActivity.user.id_user+"");
        request6.addField("status",status+"");
        request6.addField("placar_casa_1","0");
        request6.addField("placar_fora_1","0");
        request6.addField("placar_casa","0");
        request6.addField("placar_fora","0");
        request6.addField("placar_casa_3","0");
        request6.addField("placar_fora_3","0");
        request6.addField("vencedor",vencedor+"");
        request6.addField("id_jogo",jogo.jogo.id_jogo+"");

        request6.send();


        HttpPost request7 = new HttpPost("https://host07.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host07.example : OK!");
                    ed_pesquisar.setText("");
                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request7.addField("key_android",getResources().getString(R.string.key_android));
        request7.addField("token", MainActivity.user.token);
        request7.addField("id_user", MainActivity.user.id_user+"");
        request7.addField("status",status+"");
        request7.addField("placar_casa_1","0");
        request7.addField("placar_fora_1","0");
        request7.addField("placar_casa","0");
        request7.addField("placar_fora","0");
        request7.addField("placar_casa_3","0");
        request7.addField("placar_fora_3","0");
        request7.addField("vencedor",vencedor+"");
        request7.addField("id_jogo",jogo.jogo.id_jogo+"");

        request7.send();

        HttpPost request8 = new HttpPost("https://host08.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host08.example : OK!");
                    ed_pesquisar.setText("");
                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request8.addField("key_android",getResources().getString(R.string.key_android));
        request8.addField("token", MainActivity.user.token);
        request8.addField("id_user", MainActivity.user.id_user+"");
        request8.addField("status",status+"");
        request8.addField("placar_casa_1","0");
        request8.addField("placar_fora_1","0");
        request8.addField("placar_casa","0");
        request8.addField("placar_fora","0");
        request8.addField("placar_casa_3","0");
        request8.addField("placar_fora_3","0");
        request8.addField("vencedor",vencedor+"");
        request8.addField("id_jogo",jogo.jogo.id_jogo+"");

        request8.send();

        HttpPost request9 = new HttpPost("https://host09.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")) {
                    Helper.alert(ResultadosActivity.this, "Salsichão", "Host09.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };

        request9.addField("key_android",getResources().getString(R.string.key_android));
        request9.addField("token", MainActivity.user.token);
        request9.addField("id_user", MainActivity.user.id_user+"");
        request9.addField("status",status+"");
        request9.addField("placar_casa_1","0");
        request9.addField("placar_fora_1","0");
        request9.addField("placar_casa","0");
        request9.addField("placar_fora","0");
        request9.addField("placar_casa_3","0");
        request9.addField("placar_fora_3","0");
        request9.addField("vencedor",vencedor+"");
        request9.addField("id_jogo",jogo.jogo.id_jogo+"");

        request9.send();


        // Tenth endpoint, with the same zero-score payload.
        HttpPost request10 = new HttpPost("https://host10.example/api/index.php/android/inserir_resultado") {
            @Override
            public void onRequestOutput(String output) {
                if (output.startsWith("->")) {
                    Helper.alert(ResultadosActivity.this, "Salsichão", "Host10.example : OK");
                    ed_pesquisar.setText("");
                } else {
                    Helper.alert(ResultadosActivity.this, "Salsichão", output);
                }
            }
        };
        request10.addField("key_android", getResources().getString(R.string.key_android));
        request10.addField("token", MainActivity.user.token);
        request10.addField("id_user", MainActivity.user.id_user + "");
        request10.addField("status", status + "");
        request10.addField("placar_casa_1", "0");
        request10.addField("placar_fora_1", "0");
        request10.addField("placar_casa", "0");
        request10.addField("placar_fora", "0");
        request10.addField("placar_casa_3", "0");
        request10.addField("placar_fora_3", "0");
        request10.addField("vencedor", vencedor + "");
        request10.addField("id_jogo", jogo.jogo.id_jogo + "");

        request10.send();


        HttpPost request11 = new HttpPost("https://host11.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host11.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request11.addField("key_android",getResources().getString(R.string.key_android));
        request11.addField("token", MainActivity.user.token);
        request11.addField("id_user", MainActivity.user.id_user+"");
        request11.addField("status",status+"");
        request11.addField("placar_casa_1","0");
        request11.addField("placar_fora_1","0");
        request11.addField("placar_casa","0");
        request11.addField("placar_fora","0");
        request11.addField("placar_casa_3","0");
        request11.addField("placar_fora_3","0");
        request11.addField("vencedor",vencedor+"");
        request11.addField("id_jogo",jogo.jogo.id_jogo+"");

        request11.send();

        // Last of the twelve. The caller dismisses the dialog once this method returns.
        HttpPost request12 = new HttpPost("https://host12.example/api/index.php/android/inserir_resultado"){
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Helper.alert(ResultadosActivity.this,"Salsichão","Host12.example : OK");
                    ed_pesquisar.setText("");

                }else{
                    Helper.alert(ResultadosActivity.this,"Salsichão",output);
                }
            }
        };
        request12.addField("key_android",getResources().getString(R.string.key_android));
        request12.addField("token", MainActivity.user.token);
        request12.addField("id_user", MainActivity.user.id_user+"");
        request12.addField("status",status+"");
        request12.addField("placar_casa_1","0");
        request12.addField("placar_fora_1","0");
        request12.addField("placar_casa","0");
        request12.addField("placar_fora","0");
        request12.addField("placar_casa_3","0");
        request12.addField("placar_fora_3","0");
        request12.addField("vencedor",vencedor+"");
        request12.addField("id_jogo",jogo.jogo.id_jogo+"");

        request12.send();
    }

    /**
     * Reads the six editable score fields, writes the derived second-half scores into casa_2 and
     * fora_2, and returns {c1, f1, c, f, c3, f3}, which the send handler reads as res[0] to
     * res[5]. Blank fields count as 0.
     */
    private int[] recalcula(){
        int c1 = 0;
        int f1 = 0;

        int c3 = 0;
        int f3 = 0;

        int c = 0;
        int f = 0;

        // Surrounding spaces are trimmed. Text that is no whole number (a lone sign, too many
        // digits) makes the first-half and final scores -1, which submit refuses.
        try {
            // Fields are parsed in this order. The catch resets only the four first-half and final
            // values, so if only fora_3 fails, c3 keeps its parsed value.
            if(!casa_1.getText().toString().trim().isEmpty()) c1 = Integer.valueOf(casa_1.getText().toString().trim());
            if(!fora_1.getText().toString().trim().isEmpty()) f1 = Integer.valueOf(fora_1.getText().toString().trim());
            if(!casa.getText().toString().trim().isEmpty()) c = Integer.valueOf(casa.getText().toString().trim());
            if(!fora.getText().toString().trim().isEmpty()) f = Integer.valueOf(fora.getText().toString().trim());
            if(!casa_3.getText().toString().trim().isEmpty()) c3 = Integer.valueOf(casa_3.getText().toString().trim());
            if(!fora_3.getText().toString().trim().isEmpty()) f3 = Integer.valueOf(fora_3.getText().toString().trim());
        } catch (NumberFormatException e) {
            c1 = f1 = c = f = -1;
        }


        // Second half score is derived from the final score minus the first half
        int c2 = c - c1;
        int f2 = f - f1;

        // The second-half fields are only for display and are clamped at zero. A final of 3 with a
        // first half of 1 shows 2, while a final of 1 with a first half of 2 gives -1 and shows 0.
        // After a parse failure, -1 minus -1 is 0, so 0 is shown.
        if(c2 > 0) casa_2.setText(""+c2);
        else casa_2.setText("0");
        if(f2 > 0) fora_2.setText(""+f2);
        else fora_2.setText("0");

        // A new array is built on every call. The watcher ignores it, and only the send handler
        // uses it.
        return new int[]{c1,f1,c,f,c3,f3};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_update) {
            // Fetches again from the server. The search text is kept, but the reloaded list is
            // shown unfiltered.
            update();
            return true;
        }else if(id == android.R.id.home){
            // The up arrow closes the screen, and the call then still passes to the superclass
            // handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
