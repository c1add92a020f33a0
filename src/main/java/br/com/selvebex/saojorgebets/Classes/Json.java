/*
 * Base for the model classes, mapping public fields to and from org.json objects by reflection.
 * Subclasses implement the abstract methods by passing themselves to the protected loadObject and
 * getJSON helpers, so field names must match JSON keys exactly. Loading converts strings to the
 * field's primitive type and splits space-separated text into arrays. Writing joins arrays with
 * spaces, so the two formats round-trip.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Json {

    public abstract JSONObject getJSON();

    /**
     * For each JSON key, scans the object's public fields, including inherited ones, and sets the
     * one with the same name, converting by its type. Keys without a field are ignored, as are
     * fields of other types such as object references. JSONException and IllegalAccessException
     * are caught per key, so the remaining keys still load.
     */
    protected void loadObject(JSONObject json, Object objeto){
        Field[] fields = objeto.getClass().getFields();

        JSONArray nomes = json.names();

        for(int i=0; i<nomes.length(); i++){

            try {
                String nome = nomes.getString(i);
                // A JSON null (a value not known yet) leaves the field as it is.
                if (json.isNull(nome)) continue;

                for(int j=0; j<fields.length; j++){

                    if(nome.equals(fields[j].getName().toString())) {
                        String tipo = fields[j].getType().getSimpleName();

                        if(tipo.equals("String")){

                            // A String field takes only a JSON string; a number sent for it is
                            // skipped and the old value stays.
                            if(fields[j].getType() == json.get(nome).getClass()){
                                fields[j].set(objeto, json.get(nome));
                            }

                        } else if(tipo.equals("int")){
                            // Numeric strings are parsed, so "42" and 42 both load; other values
                            // go to Field.set, which unboxes them and accepts only types that
                            // widen to the field's type.
                            if(json.get(nome).getClass() == String.class){
                                fields[j].set(objeto, Integer.valueOf((String)json.get(nome)));
                            }else{
                                fields[j].set(objeto, json.get(nome));
                            }

                        } else if(tipo.equals("long")){
                            if(json.get(nome).getClass() == String.class){
                                fields[j].set(objeto, Long.valueOf((String)json.get(nome)));
                            }else{
                                fields[j].set(objeto, json.get(nome));
                            }

                        } else if(tipo.equals("boolean")){
                            if(json.get(nome).getClass() == String.class){
                                fields[j].set(objeto, Boolean.valueOf((String)json.get(nome)));
                            }else{
                                fields[j].set(objeto, json.get(nome));
                            }

                        } else if(tipo.equals("double")){
                            if(json.get(nome).getClass() == String.class){
                                fields[j].set(objeto, Double.valueOf((String)json.get(nome)));
                            }else{
                                fields[j].set(objeto, json.get(nome));
                            }

                        } else if(tipo.equals("int[]")){
                            // Expects one space between numbers: "1 2 3" becomes {1, 2, 3}.
                            String ss[] = ((String)json.get(nome)).split(" ");
                            int ii[] = new int[ss.length];
                            for(int z=0; z<ii.length; z++) ii[z] = Integer.valueOf(ss[z]);
                            fields[j].set(objeto, ii);

                        } else if(tipo.equals("float")){
                            // getDouble accepts numbers and numeric strings, then the value is
                            // narrowed to float.
                            fields[j].set(objeto, (float) json.getDouble(nome));

                        } else if(tipo.equals("String[]")){
                            String ss[] = ((String)json.get(nome)).split(" ");
                            fields[j].set(objeto, ss);

                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Emits every public non-final, non-private field whose value is not null, so a null reference
     * leaves its key out; primitives are boxed by the reflective get.
     */
    protected JSONObject getJSON(Object objeto){

        JSONObject obj = new JSONObject();

        Field[] fields = objeto.getClass().getFields();

        for (Field field: fields) {
            // Final and private are read from the field's modifiers, so static finals are never
            // emitted and a name such as data_final is.
            if( ! Modifier.isFinal(field.getModifiers()) && ! Modifier.isPrivate(field.getModifiers())){
                try {
                    if(field.get(objeto) != null){
                        String tipo = field.getType().getSimpleName();

                        // Joins with single spaces and no trailing one: {1, 2, 3} gives "1 2 3",
                        // the format loadObject splits; an empty array gives an empty string.
                        if(tipo.equals("int[]")){
                            String s = "";
                            int ii[] = (int[]) field.get(objeto);
                            for(int i = 0; i < ii.length; i++){
                                if(i < ii.length - 1){
                                    s += ii[i] + " ";
                                } else {
                                    s += ii[i];
                                }
                            }
                            obj.put(field.getName(), s);

                        } else if(tipo.equals("String[]")){
                            String s = "";
                            String ss[] = (String[]) field.get(objeto);
                            for(int i = 0; i < ss.length; i++){
                                if(i < ss.length - 1){
                                    s += ss[i] + " ";
                                } else {
                                    s += ss[i];
                                }
                            }
                            obj.put(field.getName(), s);

                        } else {
                            // Other types, including object references, are put as they are.
                            obj.put(field.getName(), field.get(objeto));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }

    public abstract void loadObject(JSONObject json);
    public abstract void loadObject(String json);

    /**
     * Calls getJSON on each element in order.
     */
    private static JSONArray getArray(ArrayList<Json> array){
        JSONArray jsonArray = new JSONArray();

        for(int i=0; i<array.size(); i++){
            jsonArray.put(array.get(i).getJSON());
        }

        return jsonArray;
    }

    /**
     * Casts each element to Json; an index whose read throws JSONException is skipped.
     */
    private static ArrayList<Json> getArray(JSONArray array){
        ArrayList<Json> jsonArray = new ArrayList<>();

        for(int i=0; i<array.length(); i++){
            try {
                jsonArray.add((Json) array.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

}
