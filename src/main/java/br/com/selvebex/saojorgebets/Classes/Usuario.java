/*
 * Holds one account's profile, balances, betting limits and commission settings. It converts to
 * and from JSON through the inherited Json helpers, and getArray reads a JSON array string into a
 * list. getTipo turns the numeric tipo into a label, where negative values mark unconfirmed,
 * blocked or deleted accounts.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Usuario  extends Json {
    public static int LEN_TOKEN = 20;

    public long id_user = -1;
    public long id_gerente = -1;
    /**
     * OperacaoByDia compares this with Operacao.id_user to pick out the admin account's
     * operations.
     */
    public long id_user_admin = -1;
    /**
     * Starts at -1, which getTipo reports as an unconfirmed email, until loaded data sets it.
     */
    public int tipo = -1;
    public String telefone = "";
    public String nome = "";
    public String nome_completo = "";
    public String endereco = "";
    public String cpf = "";
    public String email = "";
    public String token = "";
    public String img_perfil = "";
    public String img_perfil_local = "";
    public String img_doc = "";
    public int divida_max = 1000;
    public float saldo = 0f, saldo_vendas = 0f;
    public float comissao = -1f, comissao_premio = -1f;
    public float saldo_aposta_simples = -1f;
    public int en_saldo_simples = -1;
    public float odd_total_min = 0f;
    public int min_jogos = -1;
    public int max_aposta = -1;
    public float comissao_1 = -1f;
    public float comissao_2 = -1f;
    public float comissao_3 = -1f;
    public float comissao_4 = -1f;
    public float comissao_5 = -1f;
    public float comissao_6 = -1f;
    public float comissao_7 = -1f;
    public float comissao_8 = -1f;
    public float comissao_9 = -1f;
    public float comissao_10 = -1f;

    public Usuario() {
        super();
    }

    /**
     * Covers codes -4 to 4. Anything else returns "Indefinido" instead of the "Erro" used in the
     * other label methods.
     */
    public String getTipo(){
        switch (tipo){
            case 0:
                return "Usuário";
            case 1:
                return "Cambista";
            case 2:
                return "Administrador";
            case 3:
                return "Desenvolvedor";
            case 4:
                return "Supervisor";
            case -1:
                return "Email não confirmado";
            case -2:
                return "Bloqueado";
            case -3:
                return "Admin bloqueado";
            case -4:
                return "Excluido";
        }
        return "Indefinido";
    }

    public static ArrayList<Usuario> getArray(String str){
        ArrayList<Usuario> users = new ArrayList<>();
        // A JSONException ends the loop, so bad input returns the users parsed so far, or an empty
        // list.
        try {
            JSONArray array = new JSONArray(str);
            for(int i=0;i<array.length();i++) {
                Usuario u = new Usuario();
                u.loadObject(array.getJSONObject(i));
                users.add(u);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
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
        // If the text is not valid JSON, the error is printed and no field changes.
        try {
            loadObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
