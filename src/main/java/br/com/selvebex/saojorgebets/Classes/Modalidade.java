/*
 * Holds one betting category record: its id, the id of its type and its display name. The record
 * is converted to and from JSON through the inherited Json helpers. getArray reads a JSON array
 * string into a list, and getNome looks up a name by id in such a list.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Modalidade extends Json {
    public int id_modalidade = -1;
    public int id_tipo_modalidade = -1;
    public String nome = "";

    public Modalidade() {
        super();
    }

    /**
     * Scans the list in order and returns the name of the first entry with a matching id. An empty
     * list or no match gives "Erro".
     */
    public static String getNome(int id_modalidade, List<Modalidade> modalidades){
        for(int i=0;i<modalidades.size();i++)
            if(modalidades.get(i).id_modalidade == id_modalidade)
                return modalidades.get(i).nome;
        return "Erro";
    }

    public static ArrayList<Modalidade> getArray(String str){
        ArrayList<Modalidade> modalidades = new ArrayList<>();
        // A JSONException stops the loop, so malformed text yields the entries parsed so far, or
        // an empty list.
        try {
            JSONArray array = new JSONArray(str);
            for(int i=0;i<array.length();i++) {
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
