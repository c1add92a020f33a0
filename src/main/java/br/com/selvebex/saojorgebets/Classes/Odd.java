/*
 * Holds one price for a game and category: the multiplier, the game id, the category and type ids,
 * and a display name. It converts to and from JSON through the inherited Json helpers, and
 * getArray reads a JSON array string into a list.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Odd extends Json{
    public float odd = 1.5f;
    /**
     * Defaults to -2, not the -1 used by the other ids. The full constructor takes an int game id
     * and widens it to long.
     */
    public long id_jogo = -2;
    public int id_modalidade = -1;
    public int id_tipo_modalidade = -1;
    public String nome = "";

    public Odd(){
        super();
    }

    public Odd(float odd, int id_jogo, int id_modalidade, int id_tipo_modalidade, String nome) {
        super();
        this.odd = odd;
        this.id_jogo = id_jogo;
        this.id_modalidade = id_modalidade;
        this.id_tipo_modalidade = id_tipo_modalidade;
        this.nome = nome;
    }

    public static ArrayList<Odd> getArray(String str){
        ArrayList<Odd> odds = new ArrayList<>();
        // Parsing stops at the first JSONException and returns whatever entries were read before
        // it.
        try {
            JSONArray array = new JSONArray(str);
            for(int i=0;i<array.length();i++) {
                Odd j = new Odd();
                j.loadObject(array.getJSONObject(i));
                odds.add(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return odds;
    }

    @Override
    public JSONObject getJSON() {
        return getJSON(this);
    }

    @Override
    public void loadObject(JSONObject json) {
        loadObject(json, this);
    }

    @Override
    public void loadObject(String json) {
        try {
            loadObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
