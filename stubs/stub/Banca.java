package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's state: one betting house, seeded from banca.json. Dates in the seed may be
 * relative to the server's start ("+26h", "-2d", "+0h"), so games stay open whatever day it runs.
 */
public class Banca {
    public static final SimpleDateFormat FORMATO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The whole seed, for the parts no field below names. */
    public final JSONObject dados;
    public final int porta;
    public final String key_android;
    /** The API's address as the app knows it (urlAPI): ends with "/". */
    public final String site;
    public final JSONObject config;
    public final JSONArray usuarios, jogos, competicoes, modalidades, tipo_modalidades, odds, operacoes;
    /** Uploaded files by name (assets/uploads/...). */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

    public Banca(String arquivo) throws Exception {
        dados = new JSONObject(new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8));
        resolveDatas(dados);
        porta = dados.getInt("porta");
        key_android = dados.getString("key_android");
        site = "http://localhost:" + porta + "/";
        config = dados.getJSONObject("config");
        config.put("site", "http://localhost:" + porta);
        config.put("api_inplay", "http://localhost:" + porta + "/inplay");
        usuarios = dados.getJSONArray("usuarios");
        jogos = dados.getJSONArray("jogos");
        competicoes = dados.getJSONArray("competicoes");
        modalidades = dados.getJSONArray("modalidades");
        tipo_modalidades = dados.getJSONArray("tipo_modalidades");
        odds = dados.getJSONArray("odds");
        operacoes = dados.getJSONArray("operacoes");
    }

    public static String agora() {
        return FORMATO.format(new Date());
    }

    private static void resolveDatas(Object o) throws Exception {
        if (o instanceof JSONObject) {
            JSONObject obj = (JSONObject) o;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = obj.get(k);
                if (v instanceof String && ((String) v).matches("[+-]\\d+[hdm]")) {
                    obj.put(k, relativa((String) v));
                } else {
                    resolveDatas(v);
                }
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) resolveDatas(a.get(i));
        }
    }

    private static String relativa(String s) {
        long n = Long.parseLong(s.substring(1, s.length() - 1)) * (s.startsWith("-") ? -1 : 1);
        char u = s.charAt(s.length() - 1);
        long ms = u == 'd' ? 86400000L : u == 'h' ? 3600000L : 60000L;
        return FORMATO.format(new Date(System.currentTimeMillis() + n * ms));
    }

    public static JSONObject busca(JSONArray lista, String campo, Object valor) {
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.optJSONObject(i);
            if (o != null && String.valueOf(o.opt(campo)).equals(String.valueOf(valor))) return o;
        }
        return null;
    }

    /** The next id of a list: one above the largest. */
    public static long novoId(JSONArray lista, String campo) {
        long max = 0;
        for (int i = 0; i < lista.length(); i++) max = Math.max(max, lista.optJSONObject(i).optLong(campo));
        return max + 1;
    }

    /** The user whose token was sent, or null. */
    public JSONObject usuario(Request r) {
        String token = r.field("token");
        return token.isEmpty() ? null : busca(usuarios, "token", token);
    }

    public JSONObject usuarioPorId(long id) {
        return busca(usuarios, "id_user", id);
    }

    public JSONObject jogo(long id) {
        return busca(jogos, "id_jogo", id);
    }

    public String novoToken() {
        String letras = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 20; i++) t.append(letras.charAt(random.nextInt(letras.length())));
        return t.toString();
    }

    /** The odd of a game's modality: casa, empate, fora for 1, 2, 3, else the game's odds list; 0 if unquoted. */
    public double odd(long id_jogo, int id_modalidade) {
        JSONObject jogo = jogo(id_jogo);
        if (jogo == null) return 0;
        if (id_modalidade == 1) return jogo.optDouble("casa");
        if (id_modalidade == 2) return jogo.optDouble("empate");
        if (id_modalidade == 3) return jogo.optDouble("fora");
        for (int i = 0; i < odds.length(); i++) {
            JSONObject o = odds.optJSONObject(i);
            if (o.optLong("id_jogo") == id_jogo && o.optInt("id_modalidade") == id_modalidade) return o.optDouble("odd");
        }
        return 0;
    }

    /**
     * Records a new operation of that user (id, cupom, dia now, the user's or the config's
     * commission) and returns it.
     */
    public JSONObject novaOperacao(JSONObject user, int status, double valor) throws Exception {
        JSONObject op = new JSONObject();
        long id = novoId(operacoes, "id_operacao");
        op.put("id_operacao", id);
        op.put("id_user", user == null ? -1 : user.getLong("id_user"));
        op.put("status", status);
        op.put("dia", agora());
        op.put("cupom", String.format("%06d%04d", id, random.nextInt(10000)));
        op.put("valor", valor);
        double comissao = user == null ? -1 : user.optDouble("comissao", -1);
        op.put("comissao", comissao < 0 ? config.optDouble("comissao") : comissao);
        op.put("premio", 0);
        op.put("cotacao", 0);
        op.put("qtd", 0);
        op.put("nome_cliente", "");
        op.put("telefone", "");
        operacoes.put(op);
        return op;
    }

    /**
     * A seller's (tipo 1) sales since the last settlement, saldo_vendas (NavigationAdapter shows
     * divida_max less it), move by that stake.
     */
    public static void vendas(JSONObject user, double valor) throws Exception {
        if (user.getInt("tipo") == 1) user.put("saldo_vendas", Math.round((user.optDouble("saldo_vendas", 0) + valor) * 100) / 100.0);
    }

    /** The user as the app reads it: every field but the password. */
    public static JSONObject publico(JSONObject user) throws Exception {
        JSONObject u = new JSONObject(user.toString());
        u.remove("senha");
        return u;
    }
}
