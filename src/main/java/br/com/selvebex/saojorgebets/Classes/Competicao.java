/*
 * Holds one competition's id and name, loaded by reflection from server JSON, plus a usada flag
 * that JogoCompleto sets when a game refers to this competition.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Competicao extends Json {

    public int id_competicao = -1;
    public String nome = "";

    /**
     * Private, so Json's reflection over public fields neither loads nor writes it; it starts
     * false on every freshly loaded object.
     */
    private boolean usada = false;

    public boolean isUsada() {
        return usada;
    }

    public void setUsada(boolean usada) {
        this.usada = usada;
    }

    /**
     * A text that is not a JSON array yields an empty list; a bad element stops the loop,
     * returning the entries parsed before it.
     */
    public static ArrayList<Competicao> getArray(String json) {
        ArrayList<Competicao> competicoes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length(); i++) {
                Competicao c = new Competicao();
                c.loadObject(array.getJSONObject(i));
                competicoes.add(c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return competicoes;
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
