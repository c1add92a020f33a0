package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server, main screen: the games still open of a sport, a game's odds and an admin's
 * change of one, log in, the logged user's data, registration with its two photos, and the
 * uploaded photos (assets/uploads/...).
 */
class Jogos {
    static void registra() {
        StubServer.calls.put("get_jogos", Jogos::getJogos);
        StubServer.calls.put("get_odd", Jogos::getOdd);
        StubServer.calls.put("set_odd", Jogos::setOdd);
        StubServer.calls.put("login_cambista", Jogos::login);
        StubServer.calls.put("update_cambista", r -> {
            JSONObject u = StubServer.banca.usuario(r);
            if (u == null) return "Sessão expirada. Faça login novamente.";
            return "->" + Banca.publico(u);
        });
        StubServer.calls.put("add_cambista", Jogos::addCambista);
        StubServer.paths.put("/assets/uploads/", r -> StubServer.banca.uploads.get(r.path.substring("/assets/uploads/".length())));
    }

    private static boolean admin(JSONObject u) {
        return u != null && (u.optInt("tipo") == 2 || u.optInt("tipo") == 3);
    }

    /** The sport's games not started yet, soonest first, with what the app names them by. */
    private static Object getJogos(Request r) throws Exception {
        Banca b = StubServer.banca;
        if (!r.field("id_user_admin").equals(b.dados.getString("id_user_admin"))) return "Banca não encontrada";
        String agora = Banca.agora();
        List<JSONObject> lista = new ArrayList<>();
        for (int i = 0; i < b.jogos.length(); i++) {
            JSONObject j = b.jogos.getJSONObject(i);
            if (String.valueOf(j.optInt("id_esporte")).equals(r.field("id_esporte"))
                    && j.getString("data_final").compareTo(agora) > 0) lista.add(j);
        }
        lista.sort((j1, j2) -> j1.optString("data_final").compareTo(j2.optString("data_final")));
        JSONObject res = new JSONObject();
        res.put("jogos", new JSONArray(lista));
        res.put("competicoes", b.competicoes);
        res.put("modalidades", b.modalidades);
        res.put("tipo_modalidades", b.tipo_modalidades);
        return "->" + res;
    }

    /** Every quoted modality of the game (1, 2, 3 from the game itself); the app names them. */
    private static Object getOdd(Request r) throws Exception {
        Banca b = StubServer.banca;
        long id_jogo = Long.parseLong(r.field("id_jogo"));
        if (b.jogo(id_jogo) == null) return "Jogo não encontrado";
        JSONArray odds = new JSONArray();
        for (int i = 0; i < b.modalidades.length(); i++) {
            JSONObject m = b.modalidades.getJSONObject(i);
            double odd = b.odd(id_jogo, m.getInt("id_modalidade"));
            if (odd > 0) {
                JSONObject o = new JSONObject();
                o.put("id_jogo", id_jogo);
                o.put("id_modalidade", m.getInt("id_modalidade"));
                o.put("id_tipo_modalidade", m.getInt("id_tipo_modalidade"));
                o.put("odd", odd);
                odds.put(o);
            }
        }
        return "->" + odds;
    }

    private static Object setOdd(Request r) throws Exception {
        Banca b = StubServer.banca;
        JSONObject u = b.usuario(r);
        if (u == null || !r.field("id_user").equals(u.optString("id_user"))) return "Sessão expirada. Faça login novamente.";
        if (!admin(u)) return "Apenas administradores podem alterar odds.";
        JSONObject jogo = b.jogo(Long.parseLong(r.field("id_jogo")));
        int id_modalidade = Integer.parseInt(r.field("id_modalidade"));
        JSONObject m = Banca.busca(b.modalidades, "id_modalidade", id_modalidade);
        if (jogo == null || m == null) return "Jogo ou modalidade não encontrados";
        double odd;
        try {
            odd = Double.parseDouble(r.field("odd").replace(',', '.'));
        } catch (NumberFormatException e) {
            return "Valor inválido";
        }
        if (odd < 0) return "Valor inválido";
        if (id_modalidade <= 3) {
            jogo.put(new String[]{"casa", "empate", "fora"}[id_modalidade - 1], odd);
        } else {
            JSONObject o = null;
            for (int i = 0; i < b.odds.length() && o == null; i++) {
                JSONObject x = b.odds.getJSONObject(i);
                if (x.optLong("id_jogo") == jogo.getLong("id_jogo") && x.optInt("id_modalidade") == id_modalidade) o = x;
            }
            if (o == null) {
                o = new JSONObject();
                o.put("id_jogo", jogo.getLong("id_jogo"));
                o.put("id_modalidade", id_modalidade);
                o.put("id_tipo_modalidade", m.getInt("id_tipo_modalidade"));
                b.odds.put(o);
                jogo.put("odds_size", jogo.optInt("odds_size") + 1);
            }
            o.put("odd", odd);
        }
        JSONObject res = new JSONObject();
        res.put("id_jogo", jogo.getLong("id_jogo"));
        res.put("id_modalidade", id_modalidade);
        res.put("odd", odd);
        return "->" + res;
    }

    /** The token stays the user's own: the app keeps the one it got and checks passwords here too. */
    private static Object login(Request r) throws Exception {
        Banca b = StubServer.banca;
        JSONObject u = Banca.busca(b.usuarios, "nome", r.field("usuario"));
        if (u == null || !u.optString("senha").equals(r.field("senha"))) return "Usuário ou senha incorretos";
        if (u.optInt("tipo") == -4) return "Usuário excluído";
        if (u.optString("token").isEmpty()) u.put("token", b.novoToken());
        return "->" + Banca.publico(u);
    }

    /**
     * A new account: anyone may register a user (tipo 0); other types need an admin, developer or
     * manager logged in (a manager's sellers are his). The photos are kept under new names.
     */
    private static Object addCambista(Request r) throws Exception {
        Banca b = StubServer.banca;
        JSONObject quem = b.usuario(r);
        int tipo = Integer.parseInt(r.field("tipo"));
        if (tipo != 0 && (quem == null || !(admin(quem) || quem.optInt("tipo") == 4))) return "Sem permissão para cadastrar";
        if (Banca.busca(b.usuarios, "nome", r.field("nome")) != null) return "Usuário já cadastrado";
        if (r.file("img_perfil") == null || r.file("img_doc") == null) return "Envie as duas fotos";
        long id = Banca.novoId(b.usuarios, "id_user");
        JSONObject u = new JSONObject();
        u.put("id_user", id);
        u.put("id_gerente", quem != null && quem.optInt("tipo") == 4 ? quem.getLong("id_user") : -1);
        u.put("id_user_admin", b.dados.getLong("id_user_admin"));
        u.put("tipo", tipo);
        for (String campo : new String[]{"nome", "senha", "nome_completo", "email", "cpf", "endereco", "telefone"}) {
            u.put(campo, r.field(campo));
        }
        u.put("token", b.novoToken());
        u.put("saldo", 0);
        u.put("comissao", tipo == 1 ? b.config.optDouble("comissao") : 0);
        for (String foto : new String[]{"img_perfil", "img_doc"}) {
            String nome = id + "_" + foto + "_" + b.novoToken().substring(0, 8) + extensao(r.fileName(foto));
            b.uploads.put(nome, r.file(foto));
            u.put(foto, nome);
        }
        b.usuarios.put(u);
        return "->" + Banca.publico(u);
    }

    private static String extensao(String arquivo) {
        int i = arquivo == null ? -1 : arquivo.lastIndexOf('.');
        return i < 0 ? ".png" : arquivo.substring(i);
    }
}
