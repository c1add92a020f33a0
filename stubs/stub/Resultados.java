package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server, the twelve result hosts (https host01.example ... host12.example, the names
 * ResultadosActivity calls): get_jogos_resultado lists every game of the bank with its tipo,
 * status, winner and scores; inserir_resultado stores a result on a game. Each host keeps the
 * results sent to it (by the request's host name) over the bank's games, and answers for itself.
 * Developers only (tipo 3), by token.
 */
class Resultados {

    private static final String[] CAMPOS = {"status", "vencedor", "placar_casa_1", "placar_fora_1",
            "placar_casa", "placar_fora", "placar_casa_3", "placar_fora_3"};

    static void registra() {
        StubServer.calls.put("get_jogos_resultado", r -> {
            String erro = acesso(r);
            if (erro != null) return erro;
            JSONArray jogos = new JSONArray();
            JSONObject host = resultados(r);
            for (int i = 0; i < StubServer.banca.jogos.length(); i++) {
                JSONObject jogo = new JSONObject(StubServer.banca.jogos.getJSONObject(i).toString());
                JSONObject res = host.optJSONObject(jogo.get("id_jogo").toString());
                if (res != null) {
                    for (String k : CAMPOS) jogo.put(k, res.get(k));
                }
                jogos.put(jogo);
            }
            return "->" + jogos;
        });

        StubServer.calls.put("inserir_resultado", r -> {
            String erro = acesso(r);
            if (erro != null) return erro;
            long id;
            JSONObject res = new JSONObject();
            try {
                id = Long.parseLong(r.field("id_jogo"));
                for (String k : CAMPOS) res.put(k, Integer.parseInt(r.field(k)));
            } catch (NumberFormatException e) {
                return r.host + ": dados inválidos";
            }
            if (StubServer.banca.jogo(id) == null) return r.host + ": jogo não encontrado";
            resultados(r).put(String.valueOf(id), res);
            return "->" + new JSONObject(res.toString()).put("id_jogo", id).put("host", r.host);
        });
    }

    /** null when the token is a developer's, else the error to show. */
    private static String acesso(Request r) {
        JSONObject user = StubServer.banca.usuario(r);
        if (user == null || !String.valueOf(user.opt("id_user")).equals(r.field("id_user"))) return r.host + ": usuário não autorizado";
        if (user.optInt("tipo") != 3) return r.host + ": apenas desenvolvedores";
        return null;
    }

    /** The results this host holds, by id_jogo (kept in the bank's state, so each start begins empty). */
    private static JSONObject resultados(Request r) throws Exception {
        JSONObject todos = StubServer.banca.dados.optJSONObject("resultados_hosts");
        if (todos == null) {
            todos = new JSONObject();
            StubServer.banca.dados.put("resultados_hosts", todos);
        }
        JSONObject host = todos.optJSONObject(r.host);
        if (host == null) {
            host = new JSONObject();
            todos.put(r.host, host);
        }
        return host;
    }
}
