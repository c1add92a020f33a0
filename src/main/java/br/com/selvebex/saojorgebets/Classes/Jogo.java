/*
 * Represents one game with its odds, status and scores, loaded from server JSON by reflection.
 * After loading, loadObject shifts data_final by MainActivity.dif_fuso hours, parsing and
 * reformatting it with MainActivity.dateFormatServer, so the stored time is already adjusted.
 * getArray builds a list of games from a JSON array text.
 */
package br.com.selvebex.saojorgebets.Classes;

import br.com.selvebex.saojorgebets.MainActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jogo extends Json {

    public long id_jogo = -1;
    public long id_competicao = -1;
    public int id_esporte = 0;

    public String nome = "";

    public String data_final = "";
    public float casa = 0, empate = 0, fora = 0;

    public int tipo = 0;

    public int odds_size = 0;

    public int vencedor = -1;

    public int status = -1;

    public int placar_casa = -1;
    public int placar_fora = -1;

    public int placar_casa_1 = -1;
    public int placar_fora_1 = -1;

    /**
     * True only for status 3, 10 or 11; the default -1 gives false.
     */
    public boolean jogoCancelado(){
        return status == 3 || status == 10 || status == 11;
    }

    public static ArrayList<Jogo> getArray(String json) {
        ArrayList<Jogo> jogos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length(); i++) {
                Jogo j = new Jogo();
                j.loadObject(array.getJSONObject(i));
                jogos.add(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jogos;
    }

    @Override
    public JSONObject getJSON(){
        return super.getJSON(this);
    }

    @Override
    public void loadObject(JSONObject json) {
        super.loadObject(json, this);
        // Shifts whatever data_final now holds, so loading a JSON without data_final into an
        // already loaded game shifts it again.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(MainActivity.dateFormatServer.parse(this.data_final));

            // With dif_fuso of -3, a 15:00 time becomes 12:00, moving to the previous day when it
            // crosses midnight.
            c.add(Calendar.HOUR, MainActivity.dif_fuso);

            this.data_final = MainActivity.dateFormatServer.format(c.getTime());

        } catch (ParseException e) {
            // An unparsable or empty data_final is left as loaded.
            e.printStackTrace();
        }
    }

    @Override
    public void loadObject(String json){
        try {
            loadObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
