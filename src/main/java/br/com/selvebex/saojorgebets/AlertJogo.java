/*
 * Shows a dialog for one game, then fetches that game's odds from the server and lists them in it.
 * The constructor fills the name and date, opens the dialog and calls getOdds, which keeps a
 * progress bar up until the response arrives. A successful response builds the list, where tapping
 * a bettable odd adds a bet to the shared navigation adapter and a long press opens the edit
 * dialog; both close this dialog. An error response is shown as a toast and also closes it.
 */
package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selvebex.saojorgebets.Classes.Aposta;
import br.com.selvebex.saojorgebets.Classes.JogoCompleto;
import br.com.selvebex.saojorgebets.Classes.Modalidade;
import br.com.selvebex.saojorgebets.Classes.Odd;
import br.com.selvebex.saojorgebets.Classes.TipoModalidade;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertJogo {
    public Activity act;
    public ListaModalidades lm;
    public List<Odd> odds = new ArrayList<>();
    public List<Odd> odds2 = new ArrayList<>();
    public List<TipoModalidade> tipoModalidades;
    public ArrayList<Modalidade> modalidades;
    public ProgressBar load;
    public ListView lista;
    public AlertDialog alerta;

    public AlertJogo(final Activity act, final JogoCompleto jogo, List<TipoModalidade> tipoModalidades, ArrayList<Modalidade> modalidades) {
        this.act = act;
        this.tipoModalidades = tipoModalidades;
        this.modalidades = modalidades;

        LayoutInflater inflaterAlterEdit = act.getLayoutInflater();
        View alertAviso = inflaterAlterEdit.inflate(R.layout.alert_jogo, null);

        TextView nome = (TextView) alertAviso.findViewById(R.id.nome);
        nome.setText(jogo.jogo.nome);
        Log.d("#DEBUG_JOGO", jogo.jogo.getJSON().toString());

        // The end date is read in the server's "yyyy-MM-dd HH:mm:ss" form and shown as
        // day/month/year with hours and minutes, dropping the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String data = "";
        // If the date cannot be parsed the label is left empty instead of stopping the dialog from
        // opening.
        try {
            Date d = sdf.parse(jogo.jogo.data_final);
            data = sdf2.format(d);
        } catch (ParseException ex) {
        }

        TextView data_txt = (TextView) alertAviso.findViewById(R.id.data);
        data_txt.setText(data);

        load = (ProgressBar) alertAviso.findViewById(R.id.load);
        lista = (ListView) alertAviso.findViewById(R.id.lista);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setView(alertAviso);
        alerta = builder.create();
        // The dialog is shown before the odds are requested, so the user sees the progress bar
        // while the request runs.
        alerta.show();

        getOdds(jogo);
    }

    public void getOdds(final JogoCompleto jogo) {
        // The list stays hidden and the progress bar visible until the response handler swaps
        // them.
        lista.setVisibility(View.GONE);
        load.setVisibility(View.VISIBLE);

        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/get_odd") {
            @Override
            public void onRequestOutput(String output) {
                // A successful response is prefixed with "->"; anything else is an error message
                if (output.startsWith("->")) {
                    lista.setVisibility(View.VISIBLE);
                    load.setVisibility(View.GONE);

                    // Only the leading "->" is the marker; the payload after it is kept whole.
                    odds = Odd.getArray(output.substring("->".length()));

                    // Fills in missing names: an odd with an empty name takes the name of the
                    // first modalidade with the same id. Once a name is set, the next inner pass
                    // sees it non-empty and breaks, so later matches never overwrite it; odds that
                    // already have a name break at once.
                    for (int i = 0; i < odds.size(); i++) {
                        for (int j = 0; j < modalidades.size(); j++) {
                            if (odds.get(i).nome.isEmpty()) {
                                if (modalidades.get(j).id_modalidade == odds.get(i).id_modalidade) {
                                    odds.get(i).nome = modalidades.get(j).nome;
                                }
                            } else break;
                        }
                    }

                    // The adapter is built only after the names are filled, so every row shows the
                    // resolved name.
                    lm = new ListaModalidades(act, jogo, odds, tipoModalidades);
                    lista.setAdapter(lm);

                    lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Rows whose adapter id is not positive are ignored; returning true
                            // consumes the long press so no regular click follows it.
                            if (lm.getItemId(i) > 0) {
                                Odd odd = (Odd) lm.getItem(i);
                                ListaJogos.showEdit(act, jogo.jogo.nome, odd.nome, odd.id_modalidade, odd.id_jogo);
                                alerta.dismiss();
                            }
                            return true;
                        }
                    });

                    lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (lm.getItemId(i) > 0) {
                                Odd odd = (Odd) lm.getItem(i);

                                // An odd of 1 or less cannot be bet on, so the user gets a toast
                                // and the dialog stays open.
                                if (odd.odd > 1) {
                                    Aposta aposta = new Aposta();
                                    // The bet combines the logged-in user, this game and the
                                    // chosen odd, and is handed to the shared navigation adapter
                                    // before the dialog closes.
                                    aposta.id_user = MainActivity.user.id_user;
                                    aposta.id_jogo = jogo.jogo.id_jogo;
                                    aposta.id_modalidade = odd.id_modalidade;
                                    aposta.modalidade = odd.nome;
                                    aposta.odd = odd.odd;
                                    aposta.jogo = jogo.jogo;
                                    MainActivity.navigationAdapter.addAposta(aposta);
                                    alerta.dismiss();
                                } else
                                    Toast.makeText(act, "Não é possível apostar nesta modalidade.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(act, output, Toast.LENGTH_LONG).show();
                    alerta.dismiss();
                }
            }
        };
        // All fields must be added before send; the game id is sent as text and the admin id comes
        // from the shared config.
        request.addField("key_android", act.getResources().getString(R.string.key_android));
        request.addField("id_jogo", jogo.jogo.id_jogo + "");
        request.addField("id_user_admin", MainActivity.config.admin);
        request.send();
    }
}
