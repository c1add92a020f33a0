/*
 * Represents one account operation, whose kind is set by a numeric status code, and maps it to and
 * from JSON. Loading from JSON also shifts dia by MainActivity.dif_fuso hours. It then derives a
 * numeric time from dia, which OperacaoByDia compares against an inclusive range to pick a day's
 * operations.
 */
package br.com.selvebex.saojorgebets.Classes;

import br.com.selvebex.saojorgebets.MainActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Operacao extends Json {
    public long id_operacao = -1;
    public long id_user = -1;
    public int qtd = 0;
    public String telefone = "";
    public String nome_cliente = "";
    public int status = 0;
    public String dia = "";
    public String cupom = "";
    /**
     * Set only by loadObject(JSONObject) from dia. It stays 0 until then, or when dia is empty.
     */
    private long time = 0;

    public float valor = 0f;
    public float comissao = 0f;
    public float premio = 0f;
    public float cotacao = 0f;

    /**
     * Maps status codes 0 to 15 to labels. Any other code, including a negative one, gives "Erro".
     */
    public String getStatusString(){
        switch (status) {
            case 0:
                return "Aguardando";
            case 1:
                return "Transferiu";
            case 2:
                return "Ganhou";
            case 3:
                return "Perdeu";
            case 4:
                return "Cancelado";
            case 5:
                return "Saque";
            case 6:
                return "Pré bilhete";
            case 7:
                return "Depósito";
            case 8:
                return "Premio";
            case 9:
                return "Depósito online";
            case 10:
                return "Aposta Devolvida";
            case 11:
                return "Validando";
            case 12:
                return "Complemento Caixa";
            case 13:
                return "Loteria";
            case 14:
                return "Bolão";
            case 15:
                return "Rankeado";
            default:
                return "Erro";
        }
    }

    public String getIdOperacaoString(){
        // Zero-pads to at least six digits, so 42 becomes "000042". Longer ids print in full.
        return String.format("%06d", id_operacao);
    }

    public long getTime() {
        return time;
    }

    /**
     * Serializes each operation with getJSON, keeping list order.
     */
    public static JSONArray  toArrayJSON(ArrayList<Operacao> ops){
        JSONArray array = new JSONArray();
        for(int i=0;i<ops.size();i++){
            array.put(ops.get(i).getJSON());
        }
        return array;
    }

    public static ArrayList<Operacao> getArray(String str){
        ArrayList<Operacao> ops = new ArrayList<>();
        // A JSONException ends parsing early and returns the operations read so far.
        try {
            JSONArray array = new JSONArray(str);
            for(int i=0;i<array.length();i++) {
                Operacao op = new Operacao();
                op.loadObject(array.getJSONObject(i));
                ops.add(op);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ops;
    }


    @Override
    public JSONObject getJSON() {
        return getJSON(this);
    }

    @Override
    public void loadObject(JSONObject json) {
        loadObject(json, this);

        // Parses dia with MainActivity.dateFormatServer, adds dif_fuso hours (a negative value
        // moves it back), and formats it again with the same pattern. If parsing fails, the text
        // is kept as it was.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(MainActivity.dateFormatServer.parse(dia));
            c.add(Calendar.HOUR,MainActivity.dif_fuso);
            dia = MainActivity.dateFormatServer.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Drops '-', ' ' and ':' and reads the remaining digits as a long. When the pattern uses
        // only those separators, a later timestamp gives a larger number, so values can be
        // range-compared.
        if(!dia.isEmpty())
            time = Long.valueOf(dia.replace("-","").replace(" ","").replace(":",""));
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
