/*
 * Lists the live games and keeps the list current by polling the inplay API while the screen is
 * visible. Each reply's "jogos" array becomes JogoAoVivo objects. The first reply builds the
 * adapter and hides the spinner; later replies swap the data in so scores update. Bets chosen in
 * AlertJogoAoVivo come back through addAposta into a static list that holds at most one bet per
 * game. The buy button is shown only when MainActivity.user.id_user is above 0, and comprar opens
 * CompraAoVivoActivity.
 */
package br.com.selvebex.saojorgebets.inplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.ApostaAoVivo;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.JogoAoVivo;
import br.com.selvebex.saojorgebets.HttpResquest.HttpGet;
import br.com.selvebex.saojorgebets.MainActivity;
import br.com.selvebex.saojorgebets.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AoVivoActivity extends AppCompatActivity {

    private ListView listViewJogos;
    private ListaJogosAoVivo listaJogosAoVivo;

    /**
     * Static, so the chosen bets outlive this activity instance. addAposta keeps one entry per
     * game.
     */
    public static final ArrayList<ApostaAoVivo> apostaAoVivo = new ArrayList<>();

    private FloatingActionButton floatingActionButton;

    /**
     * Created on the main thread during field setup, so the polling runnable runs on the main
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Polls every 10 s while the activity is visible; onPause removes the pending run and
     * onResume starts the loop again.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            update();
            if (visible)
                handler.postDelayed(this, 10000);
        }
    };

    private ProgressBar load;

    /**
     * Read by the runnable to decide whether to schedule the next poll. onResume sets it and
     * onPause clears it.
     */
    private boolean visible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ao_vivo);
        setTitle("Jogos Ao Vivo!");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());

        }

        load = findViewById(R.id.load);
        listViewJogos = findViewById(R.id.jogos);

        load.setVisibility(View.VISIBLE);

        floatingActionButton = findViewById(R.id.floatingActionButton);

        // The buy button appears only when the current user id is above 0.
        if (MainActivity.user.id_user > 0) {
            floatingActionButton.setVisibility(View.VISIBLE);
        }
        else {
            floatingActionButton.setVisibility(View.GONE);
        }

    }

    public void comprar(View v) {
        startActivity(new Intent(this, CompraAoVivoActivity.class));
    }

    /**
     * Each call fires a new request, and the reply is handled in onRequestOutput below.
     */
    private void update() {

        Log.d("request", MainActivity.config.api_inplay+"/jogos/"+MainActivity.config.pin);
        new HttpGet(MainActivity.config.api_inplay+"/jogos/"+MainActivity.config.pin){
            @Override
            public void onRequestOutput(String output) {
                try{


                    Log.d("request", output);

                    final JSONObject json = new JSONObject(output);
                    // The reply must be an object with a "jogos" array. Any other shape throws
                    // JSONException and the whole poll is dropped, leaving the current list on
                    // screen.
                    final JSONArray jogos = json.getJSONArray("jogos");

                    ArrayList<JogoAoVivo> lista = new ArrayList<>();

                    for (int i=0; i<jogos.length(); i++){
                        JSONObject j = jogos.getJSONObject(i);
                        JogoAoVivo jogo = new JogoAoVivo();
                        // Every key read here is required for each game; one missing key drops the
                        // whole reply, not just that game.
                        jogo.id = j.getInt("id");
                        jogo.id_competicao = j.getInt("id_competicao");
                        jogo.nome_competicao = j.getString("nome_competicao");
                        jogo.esporte = j.getInt("esporte");
                        jogo.nome = j.getString("nome");
                        jogo.placar_casa = j.getInt("placar_casa");
                        jogo.placar_fora = j.getInt("placar_fora");
                        jogo.size = j.getInt("size");
                        // The three decimal fields are narrowed from double to float.
                        jogo.casa = (float) j.getDouble("casa");
                        jogo.empate = (float) j.getDouble("empate");
                        jogo.fora = (float) j.getDouble("fora");
                        jogo.temp = j.getString("temp");
                        lista.add(jogo);
                    }

                    // Only the first successful reply hides the spinner; if every reply fails to
                    // parse, it stays visible.
                    if (listaJogosAoVivo == null) {
                        listaJogosAoVivo = new ListaJogosAoVivo(AoVivoActivity.this, lista);
                        listViewJogos.setAdapter(listaJogosAoVivo);
                        load.setVisibility(View.GONE);
                    }
                    else {
                        //Atualiza placar
                        listaJogosAoVivo.setJogos(lista);
                        listaJogosAoVivo.notifyDataSetChanged();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Keeps one bet per game. With {jogo 5, modalidade 2} in the list, adding {5, 2} removes it,
     * adding {5, 3} puts the new bet in its place, and adding {7, 1} appends it because no entry
     * matched.
     */
    public void addAposta(ApostaAoVivo ap) {
        boolean repetido = false;
        for (int i=0; i<apostaAoVivo.size(); i++) {
            ApostaAoVivo ap2 = apostaAoVivo.get(i);
            if (ap2.id_jogo  == ap.id_jogo) {
                repetido = true;
                if (ap2.id_modalidade == ap.id_modalidade) {
                    apostaAoVivo.remove(ap2);
                }
                else {
                    // The new bet replaces the old one whole: modalidade, its name and odd.
                    apostaAoVivo.set(i, ap);
                }

            }
        }

        if (!repetido) {
            apostaAoVivo.add(ap);
        }

        // Redraws the game list after the change; the adapter is created by the first successful
        // update.
        listaJogosAoVivo.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        visible = true;
        // Starts polling immediately on each resume; onPause removed the pending run, so only
        // one loop runs.
        handler.post(runnableCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        handler.removeCallbacks(runnableCode);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
