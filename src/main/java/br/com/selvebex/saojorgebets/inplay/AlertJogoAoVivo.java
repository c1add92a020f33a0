/*
 * Shows a dialog for one live game, fetches its odds and lets the user pick one for the bet slip.
 * The constructor builds and shows the dialog first, then getOdds requests the game's odds from
 * the inplay API by pin and game id. Each odd in the reply is matched to a Modalidade by id to get
 * its type and name. The odds then go to a ListaModalidadesAoVivo adapter along with the type
 * list. Tapping a row whose odd is above 1.0 builds an ApostaAoVivo, passes it to the activity's
 * addAposta and closes the dialog.
 */
package br.com.selvebex.saojorgebets.inplay;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selvebex.saojorgebets.Classes.ApostaAoVivo;
import br.com.selvebex.saojorgebets.Classes.JogoAoVivo;
import br.com.selvebex.saojorgebets.Classes.Modalidade;
import br.com.selvebex.saojorgebets.Classes.Odd;
import br.com.selvebex.saojorgebets.Classes.TipoModalidade;
import br.com.selvebex.saojorgebets.HttpResquest.HttpGet;
import br.com.selvebex.saojorgebets.MainActivity;
import br.com.selvebex.saojorgebets.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertJogoAoVivo {

    public ProgressBar load;
    public ListView lista;
    public ListaModalidadesAoVivo lm;
    public AoVivoActivity act;
    public AlertDialog alerta;

    public List<Odd> odds = new ArrayList<>();
    public List<Odd> odds2 = new ArrayList<>();


    /**
     * Passed unchanged to the odds adapter.
     */
    public List<TipoModalidade> tipoModalidades;

    /**
     * Lookup table that gives each odd its type and display name, matched on id_modalidade.
     */
    public ArrayList<Modalidade> modalidades;

    public AlertJogoAoVivo(AoVivoActivity act, JogoAoVivo jogo, List<TipoModalidade> tipoModalidades, ArrayList<Modalidade> modalidades){
        this.act = act;
        this.tipoModalidades = tipoModalidades;
        this.modalidades = modalidades;
        //Configura alert dialog
        View view = act.getLayoutInflater().inflate(R.layout.alert_jogo, null);

        ((TextView) view.findViewById(R.id.nome)).setText(jogo.nome);
        ((TextView) view.findViewById(R.id.data)).setText("");

        load = view.findViewById(R.id.load);
        lista = view.findViewById(R.id.lista);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setView(view);
        alerta = builder.create();
        // The dialog is already on screen while the odds load, so the user sees the spinner.
        alerta.show();

        //Carrega Odds

        getOdds(jogo);

    }

    public void getOdds(JogoAoVivo jogo){
        // The list stays hidden and the spinner shown until the odds response arrives. If the JSON
        // parse fails, the reply is shown and the dialog closes.
        lista.setVisibility(View.GONE);
        load.setVisibility(View.VISIBLE);

        Log.d("request", MainActivity.config.api_inplay+"/jogos/"+MainActivity.config.pin + "/"+jogo.id);
        // The URL is the inplay API base, then /jogos/, the configured pin and the game id. The
        // reply is parsed as a JSON array of odds.
        new HttpGet(MainActivity.config.api_inplay+"/jogos/"+MainActivity.config.pin+ "/"+jogo.id){
            @Override
            public void onRequestOutput(String output) {
                try{
                    Log.d("request", output);
                    final JSONArray json = new JSONArray(output);
                    lista.setVisibility(View.VISIBLE);
                    load.setVisibility(View.GONE);

                    //Pega todas as odds do jogo

                    final ArrayList<Odd> odds = new ArrayList<>();
                    // The local list built here, not the field of the same name, is what the
                    // adapter receives.
                    for (int i=0; i<json.length(); i++){

                        // Each element needs id_modalidade and odd; a missing key throws
                        // JSONException and sends control to the catch below.
                        JSONObject jsonOdd = json.getJSONObject(i);

                        Odd odd = new Odd();
                        odd.id_jogo = jogo.id;
                        odd.id_modalidade = jsonOdd.getInt("id_modalidade");

                        odd.odd = (float) jsonOdd.getDouble("odd");
                        odds.add(odd);
                    }

                    for (int i=0; i<odds.size(); i++){
                        Odd odd = odds.get(i);
                        // Scans modalidades until a matching id gives a non-empty name. An odd
                        // with no match keeps its original type and name.
                        for (int j=0; j<modalidades.size() && odd.nome.isEmpty(); j++){
                            Modalidade m = modalidades.get(j);
                            if (m.id_modalidade == odd.id_modalidade){
                                odd.id_tipo_modalidade = m.id_tipo_modalidade;
                                odd.nome = m.nome;
                            }
                        }
                    }

                    // A new adapter is built on each reply and replaces the one in the list.
                    lm = new ListaModalidadesAoVivo(act, jogo, odds, tipoModalidades);
                    lista.setAdapter(lm);

                    // The listener reads the lm field when tapped, so it uses the adapter from the
                    // latest reply.
                    lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Taps on rows whose adapter id is 0 or below do nothing.
                            if (lm.getItemId(position) > 0) {
                                Odd odd = (Odd) lm.getItem(position);
                                // An odd of 1.0 or less cannot be added; the toast says so and the
                                // dialog stays open.
                                if (odd.odd > 1.0f) {
                                    //Adiciona ao bilhete
                                    ApostaAoVivo aposta = new ApostaAoVivo();
                                    aposta.id_jogo = jogo.id;
                                    aposta.nome = jogo.nome;
                                    aposta.id_modalidade = odd.id_modalidade;
                                    aposta.modalidade = odd.nome;
                                    aposta.odd = odd.odd;
                                    // addAposta handles repeats: picking the same modalidade again
                                    // removes the bet, and another modalidade on this game
                                    // replaces it.
                                    act.addAposta(aposta);
                                    alerta.dismiss();
                                }
                                else
                                    Toast.makeText(act, "Não é possível apostar nesta modalidade.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }catch (JSONException e){
                    e.printStackTrace();
                    // The raw reply text is shown, so a server message reaches the user before the
                    // dialog closes.
                    Toast.makeText(act, output, Toast.LENGTH_LONG).show();
                    alerta.dismiss();
                }
            }
        };
    }

}
