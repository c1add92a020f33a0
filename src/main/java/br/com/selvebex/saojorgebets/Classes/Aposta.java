/*
 * Models one bet line: a game, a chosen modality and its odd, filled from server JSON through the
 * reflective loader inherited from Json and written back with getJSON. The static helper turns a
 * JSON array text into Modalidade objects.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aposta extends Json {

    /**
     * The -1 ids and the default odd stay in place when the JSON lacks the key or holds null for
     * it.
     */
    public long id_aposta = -1;
    public long id_user = -1;

    public long id_jogo = -1;
    public int id_modalidade = -1;

    public String modalidade = "";
    public float odd = 1;

    /**
     * Never set by loadObject, whose type switch skips object fields; callers assign it.
     */
    public Jogo jogo;

    public static ArrayList<Modalidade> getArray(String json) {
        ArrayList<Modalidade> modalidades = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length(); i++) {
                Modalidade m = new Modalidade();
                m.loadObject(array.getJSONObject(i));
                modalidades.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modalidades;
    }

    @Override
    public JSONObject getJSON(){
        return super.getJSON(this);
    }

    @Override
    public void loadObject(JSONObject json){
        super.loadObject(json, this);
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
