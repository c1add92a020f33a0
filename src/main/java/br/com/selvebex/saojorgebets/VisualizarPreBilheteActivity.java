/*
 * Shows a pending bet slip fetched by id_operacao and lets the user validate it. onCreate posts
 * the id with the user's credentials. It turns the reply into one Aposta row per game for the
 * list, shows the client and amount, and warns when games have started. valida posts the same
 * fields to the validation endpoint; on success it opens BoaSorteActivity with the returned
 * operation and closes this screen. Both handlers treat a reply starting with "->" as data and any
 * other reply as a message for the user.
 */
package br.com.selvebex.saojorgebets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Aposta;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Jogo;
import br.com.selvebex.saojorgebets.Classes.Modalidade;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisualizarPreBilheteActivity extends AppCompatActivity {
    TextView valor;
    ProgressBar load;
    ListView lista;
    /**
     * Read once from the intent in onCreate and reused by valida, so valida relies on onCreate
     * having run.
     */
    long id_operacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizar_pre_bilhete);

        setTitle("Valida pré bilhete");

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        load = findViewById(R.id.load);
        // Hidden at start and again after a successful reply.
        load.setVisibility(View.GONE);

        valor = findViewById(R.id.textView12);

        lista = findViewById(R.id.lista);

        // A missing extra gives 0, which is still sent to the server.
        id_operacao = getIntent().getLongExtra("id_operacao", 0);
        Log.d("#DEBUG", id_operacao + "");
        final HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/visualizar_prebilhete") {
            @Override
            public void onRequestOutput(String output) {
                // A reply starting with "->" carries the JSON payload; any other reply is shown to
                // the user as a plain message while the screen is open.
                if(output.startsWith("->")){
                    try {
                        // The payload holds operacao, jogos and modalidades as text, each parsed
                        // again, plus an int iniciado. Any missing or malformed key ends the
                        // handler at the catch, leaving the list empty.
                        JSONObject json = new JSONObject(output.substring("->".length()));
                        Operacao op = new Operacao();
                        op.loadObject(json.getString("operacao"));
                        ArrayList<Jogo> jogos = Jogo.getArray(json.getString("jogos"));
                        JSONArray modalidades = new JSONArray(json.getString("modalidades"));
                        Integer iniciado = json.getInt("iniciado");

                        ArrayList<Aposta> apostas = new ArrayList<>();
                        // Games and modalities are paired by position: the i-th modality id
                        // belongs to the i-th game. A shorter modalidades array makes getInt
                        // throw, and no row is shown.
                        for(int i=0; i<jogos.size(); i++){
                            Aposta ap = new Aposta();
                            ap.id_jogo = jogos.get(i).id_jogo;
                            // Every row takes the user id of the loaded operation.
                            ap.id_user = op.id_user;
                            ap.jogo = jogos.get(i);

                            ap.id_modalidade = modalidades.getInt(i);
                            ap.modalidade = Modalidade.getNome(ap.id_modalidade, MainActivity.modalidades);

                            ap.odd = -1;
                            apostas.add(ap);
                        }

                        ListaCompras lc = new ListaCompras(VisualizarPreBilheteActivity.this, apostas);
                        ListView lv = findViewById(R.id.lista);
                        lv.setAdapter(lc);

                        load.setVisibility(View.GONE);
                        lista.setAdapter(lc);
                        // Shows the operation's client name with the amount formatted by
                        // MainActivity.numberFormat and an R$ suffix.
                        valor.setText(op.nome_cliente + " (" + MainActivity.numberFormat.format(op.valor) + " R$)");

                        // "iniciado" counts games already started; any positive value shows a
                        // warning that those games are removed on validation, unless the screen
                        // was left before the reply.
                        if(iniciado > 0 && !isFinishing()) {
                            AlertDialog.Builder builder;
                            // Uses the material alert theme on API 21 and above, the default
                            // dialog theme below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(VisualizarPreBilheteActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(VisualizarPreBilheteActivity.this);
                            }
                            builder.setTitle("ATENÇÃO!")
                                    .setMessage("Um ou mais jogos deste bilhete ja iniciaram, ao validar os jogos iniciados serão removidos automaticamente. Este não é um aviso de validação")
                                    .setPositiveButton("Estou Ciente", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (!isFinishing()) {
                    Helper.alert(VisualizarPreBilheteActivity.this, "Alerta", output);
                }
            }
        };

        // Credentials and the operation id identify the slip; valida sends the same five fields.
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("id_user_admin", MainActivity.user.id_user_admin + "");
        request.addField("token", MainActivity.user.token);
        request.addField("id_operacao", id_operacao + "");
        request.send();

    }

    /**
     * The clicked view only supplies the context for the error alert.
     */
    public void valida(final View v){

        final HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/validar_bilhete") {
            @Override
            public void onRequestOutput(String output) {
                if(output.startsWith("->")){
                    Operacao op = new Operacao();
                    // Strips only the "->" prefix before parsing the operation.
                    op.loadObject(output.substring("->".length()));

                    // The operation travels as its JSON text in the operacao extra; finish removes
                    // this screen so going back skips the validated slip.
                    Intent i = new Intent(VisualizarPreBilheteActivity.this, BoaSorteActivity.class);
                    i.putExtra("operacao", op.getJSON().toString());
                    startActivity(i);

                    finish();
                } else {
                    // Any reply without the prefix is shown as is, and the screen stays open for
                    // another try.
                    Helper.alert(v.getContext(), "Alerta", output);
                }
            }
        };

        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("id_user_admin", MainActivity.user.id_user_admin + "");
        request.addField("token", MainActivity.user.token);
        request.addField("id_operacao", id_operacao + "");
        request.send();

    }

    /**
     * Closes the screen without sending anything to the server.
     */
    public void voltar(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
