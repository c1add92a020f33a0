package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in server, live bets: the live-games API (config.api_inplay: /inplay/jogos/<pin> and
 * /inplay/jogos/<pin>/<id>) over the seed's "ao_vivo" games, whose time and score follow the
 * time since each game's start ("inicio") and its goal minutes; add_aposta_ao_vivo, which records
 * a live ticket waiting for acceptance (status 11), and valida_ao_vivo, which accepts it once
 * config.tempo_inplay ms have passed.
 */
class AoVivo {

    /** When each live ticket was made, in ms. */
    private static final Map<JSONObject, Long> feitas = new WeakHashMap<>();

    static void registra() {
        StubServer.paths.put("/inplay/jogos/", r -> {
            Banca b = StubServer.banca;
            String[] partes = r.path.substring("/inplay/jogos/".length()).split("/");
            if (!partes[0].equals(b.config.getString("pin"))) return null;
            JSONArray aoVivo = b.dados.getJSONArray("ao_vivo");
            if (partes.length > 1) {
                JSONObject jogo = Banca.busca(aoVivo, "id", partes[1]);
                return jogo == null ? null : jogo.getJSONArray("odds").toString();
            }
            JSONArray jogos = new JSONArray();
            for (int i = 0; i < aoVivo.length(); i++) {
                JSONObject j = aoVivo.getJSONObject(i);
                long segundos = (System.currentTimeMillis() - Banca.FORMATO.parse(j.getString("inicio")).getTime()) / 1000;
                JSONObject o = new JSONObject();
                for (String k : new String[]{"id", "id_competicao", "nome_competicao", "esporte", "nome", "casa", "empate", "fora"}) {
                    o.put(k, j.get(k));
                }
                o.put("placar_casa", gols(j.getJSONArray("gols_casa"), segundos / 60));
                o.put("placar_fora", gols(j.getJSONArray("gols_fora"), segundos / 60));
                o.put("size", j.getJSONArray("odds").length());
                o.put("temp", String.format("%d:%02d", segundos / 60, segundos % 60));
                jogos.put(o);
            }
            return new JSONObject().put("jogos", jogos).toString();
        });

        StubServer.calls.put("add_aposta_ao_vivo", r -> {
            Banca b = StubServer.banca;
            JSONObject user = b.usuario(r);
            if (user == null || !String.valueOf(user.get("id_user")).equals(r.field("id_user"))) return "Usuário não autorizado";
            double aposta;
            int n;
            try {
                String v = r.field("aposta");
                aposta = Double.parseDouble(v.contains(",") ? v.replace(".", "").replace(",", ".") : v);
                n = Integer.parseInt(r.field("apostas"));
            } catch (NumberFormatException e) {
                return "Valor inválido";
            }
            if (aposta < b.config.getDouble("aposta_min")) return "Valor mínimo é R$ " + b.config.get("aposta_min");
            if (aposta > b.config.getDouble("aposta_max_aovivo")) return "Valor máximo ao vivo é R$ " + b.config.get("aposta_max_aovivo");
            if (n < Math.max(1, b.config.optInt("jogos_min_aovivo"))) return "Escolha ao menos " + Math.max(1, b.config.optInt("jogos_min_aovivo")) + " jogo(s)";
            JSONArray apostas = new JSONArray();
            double cotacao = 1;
            for (int i = 0; i < n; i++) {
                JSONObject jogo = Banca.busca(b.dados.getJSONArray("ao_vivo"), "id", r.field("id_jogo" + i));
                if (jogo == null) return "Jogo não está ao vivo";
                int id_modalidade = Integer.parseInt(r.field("id_modalidade" + i));
                double odd = odd(jogo, id_modalidade);
                if (odd <= 1) return "Não é possível apostar nesta modalidade.";
                JSONObject m = Banca.busca(b.modalidades, "id_modalidade", id_modalidade);
                apostas.put(new JSONObject().put("id_jogo", jogo.get("id")).put("nome", jogo.get("nome"))
                        .put("id_modalidade", id_modalidade).put("modalidade", m == null ? "" : m.get("nome")).put("odd", odd));
                cotacao *= odd;
            }
            cotacao = Math.min(cotacao, b.config.getDouble("total_odd_max_aovivo"));
            JSONObject op = b.novaOperacao(user, 11, aposta);
            op.put("cotacao", cotacao);
            op.put("premio", Math.min(aposta * cotacao, b.config.getDouble("premio_max_aovivo")));
            op.put("qtd", n);
            op.put("nome_cliente", r.field("nome_cliente"));
            op.put("telefone", r.field("telefone"));
            op.put("ao_vivo", 1);
            op.put("apostas", apostas);
            feitas.put(op, System.currentTimeMillis());
            return "->" + op;
        });

        StubServer.calls.put("valida_ao_vivo", r -> {
            Banca b = StubServer.banca;
            JSONObject user = b.usuario(r);
            if (user == null || !String.valueOf(user.get("id_user")).equals(r.field("id_user"))) return "Usuário não autorizado";
            JSONObject op = Banca.busca(b.operacoes, "id_operacao", r.field("id_operacao"));
            if (op == null || op.getLong("id_user") != user.getLong("id_user") || op.optInt("ao_vivo") != 1) return "Bilhete não encontrado";
            if (op.getInt("status") == 11) {
                Long feita = feitas.get(op);
                if (feita != null && System.currentTimeMillis() - feita < b.config.getLong("tempo_inplay")) return "->{\"status\": \"0\"}";
                op.put("status", 0);
                // The balance moves as the app moves it on acceptance (CompraAoVivoActivity.valida).
                double valor = op.getDouble("valor");
                user.put("saldo", user.getDouble("saldo") - (user.getInt("tipo") != 1 ? valor * (1 - b.config.getDouble("comissao")) : valor));
                Banca.vendas(user, valor);
            }
            return "->{\"status\": \"1\"}";
        });
    }

    /** Goals scored up to that minute. */
    private static int gols(JSONArray minutos, long minuto) throws Exception {
        int n = 0;
        for (int i = 0; i < minutos.length(); i++) if (minutos.getLong(i) <= minuto) n++;
        return n;
    }

    /** The live odd of that modality: casa, empate, fora for 1, 2, 3, else the game's odds; 0 if unquoted. */
    private static double odd(JSONObject jogo, int id_modalidade) throws Exception {
        if (id_modalidade >= 1 && id_modalidade <= 3) return jogo.getDouble(new String[]{"casa", "empate", "fora"}[id_modalidade - 1]);
        JSONObject o = Banca.busca(jogo.getJSONArray("odds"), "id_modalidade", id_modalidade);
        return o == null ? 0 : o.getDouble("odd");
    }
}
