/*
 * Holds a category type, an id and a name. It converts to and from JSON through the inherited Json
 * helpers and reads lists of types from JSON array strings.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipoModalidade extends Json {
    public int id_tipo_modalidade = -1;
    public String nome = "";

    public TipoModalidade() {
        super();
    }

    public static ArrayList<TipoModalidade> getArray(String str){
        ArrayList<TipoModalidade> tipo_modalidades = new ArrayList<>();
        // On a JSONException the list holds only the entries parsed before it.
        try {
            JSONArray array = new JSONArray(str);
            for(int i=0;i<array.length();i++) {
                TipoModalidade tm = new TipoModalidade();
                tm.loadObject(array.getJSONObject(i));
                tipo_modalidades.add(tm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tipo_modalidades;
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
            // Invalid JSON text is printed as a stack trace, and no field changes.
            loadObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
