package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in server, the admin area: the bank's users, payments and cash complements, the
 * operations lists of the admin screen, and the settings and rules.
 */
class Admin {

    /** The caller when its token is that of an admin, developer or supervisor, else null. */
    private static JSONObject admin(Request r, boolean soAdmins) {
        JSONObject u = StubServer.banca.usuario(r);
        if (u == null) return null;
        int tipo = u.optInt("tipo");
        return tipo == 2 || tipo == 3 || (!soAdmins && (tipo == 4 || tipo == -3)) ? u : null;
    }

    /** The operations whose dia falls in [init, end). */
    private static JSONArray operacoes(Request r, Filtro f) throws Exception {
        Banca b = StubServer.banca;
        JSONArray lista = new JSONArray();
        for (int i = 0; i < b.operacoes.length(); i++) {
            JSONObject op = b.operacoes.getJSONObject(i);
            String dia = op.optString("dia");
            if (dia.compareTo(r.field("init")) >= 0 && dia.compareTo(r.field("end")) < 0 && f.aceita(op)) lista.put(op);
        }
        return lista;
    }

    interface Filtro {
        boolean aceita(JSONObject op) throws Exception;
    }

    private static void lista(String call, Filtro f) {
        StubServer.calls.put(call, r -> admin(r, false) == null ? "Acesso restrito aos administradores" : "->" + operacoes(r, f));
    }

    /** An open bet at or past one of the risk levels of the config (a level of 0 is off). */
    private static boolean risco(JSONObject op) {
        JSONObject c = StubServer.banca.config;
        return op.optInt("status") == 0 && ((c.optDouble("cotacao_risco") > 0 && op.optDouble("cotacao") >= c.optDouble("cotacao_risco"))
                || (c.optDouble("premio_risco") > 0 && op.optDouble("premio") >= c.optDouble("premio_risco"))
                || (c.optDouble("valor_risco") > 0 && op.optDouble("valor") >= c.optDouble("valor_risco")));
    }

    /** Moves the balance and records the operation that tells of it; "->" and the operation. */
    private static Object pagamento(Request r, String tipo) throws Exception {
        Banca b = StubServer.banca;
        JSONObject eu = admin(r, true);
        if (eu == null) return "Acesso restrito aos administradores";
        JSONObject u = Banca.busca(b.usuarios, "id_user", r.field("id_user_beneficiado"));
        if (u == null) return "Usuário não encontrado";
        double valor;
        try {
            valor = Double.parseDouble(r.field("valor"));
        } catch (NumberFormatException e) {
            valor = 0;
        }
        if (valor <= 0) return "O valor tem que ser maior que zero";
        double saldo = u.optDouble("saldo");
        int status;
        switch (tipo) {
            case "deposito":
            case "add créditos":
                status = 7;
                saldo += valor;
                break;
            case "transferencia":
                status = 1;
                saldo -= valor;
                break;
            case "saque":
            case "remover créditos":
                if (tipo.equals("remover créditos") && valor > saldo + 0.001) return "Saldo insuficiente";
                status = 5;
                saldo -= valor;
                break;
            case "comp. caixa":
                status = 12;
                break;
            default:
                return "Tipo de operação inválido";
        }
        u.put("saldo", r.field("zerar").equals("true") ? 0 : Math.round(saldo * 100) / 100.0);
        // Zeroing settles the seller: his sales start again from 0.
        if (r.field("zerar").equals("true")) u.put("saldo_vendas", 0);
        JSONObject op = b.novaOperacao(u, status, valor);
        // A comissao of 1 marks the credits of a user (OperacaoByDia tells them from the sellers').
        op.put("comissao", tipo.equals("add créditos") ? 1 : 0);
        // The day dialog shows who made it in the client's name.
        op.put("nome_cliente", eu.optString("nome"));
        return "->" + op;
    }

    static void registra() {
        StubServer.calls.put("get_users_admin", r -> {
            JSONObject eu = admin(r, false);
            if (eu == null) return "Acesso restrito aos administradores";
            JSONArray lista = new JSONArray();
            JSONArray usuarios = StubServer.banca.usuarios;
            for (int i = 0; i < usuarios.length(); i++) {
                JSONObject u = usuarios.getJSONObject(i);
                if (u.optLong("id_user_admin") == eu.optLong("id_user_admin")) {
                    JSONObject p = Banca.publico(u);
                    p.remove("token");
                    lista.put(p);
                }
            }
            return "->" + lista;
        });
        StubServer.calls.put("pagemento_admin", r -> pagamento(r, r.field("tipo")));
        StubServer.calls.put("comp_caixa", r -> pagamento(r, "comp. caixa"));

        lista("get_operacoes_admin_aberto", op -> op.optInt("status") == 0);
        lista("get_operacoes_admin_aovivo", op -> op.optInt("ao_vivo") == 1);
        lista("get_operacoes_admin_loto", op -> op.optInt("status") == 13);
        lista("get_operacoes_admin", op -> true);
        lista("get_operacoes_admin_premio", op -> op.optInt("status") == 2);
        lista("get_operacoes_admin_caixa", op -> "|1|5|7|9|12|".contains("|" + op.optInt("status") + "|"));
        lista("get_operacoes_admin_risco", Admin::risco);
        lista("get_quase_ganha", op -> op.optInt("status") == 0 && quaseGanha(op));

        StubServer.calls.put("set_configs", r -> {
            if (admin(r, true) == null) return "Acesso restrito aos administradores";
            JSONObject nova = new JSONObject(r.field("config"));
            Iterator<String> campos = nova.keys();
            while (campos.hasNext()) {
                String campo = campos.next();
                // Only the bank's own settings: not the phone's (img_logo_local), nor the server's
                // addresses and PIN.
                if (StubServer.banca.config.has(campo) && !campo.equals("site") && !campo.equals("api_inplay") && !campo.equals("pin"))
                    StubServer.banca.config.put(campo, nova.get(campo));
            }
            return "->" + StubServer.banca.config;
        });
        StubServer.calls.put("set_regras", r -> {
            if (admin(r, true) == null) return "Acesso restrito aos administradores";
            JSONObject regras = new JSONObject(r.field("regras"));
            for (int i = 1; i <= 25; i++) StubServer.banca.config.put("regra_" + i, regras.optString("regra_" + i));
            return "->" + StubServer.banca.config;
        });
    }

    /**
     * An open bet with at least one of its games decided (a winner, 0 draw, 1 home, 2 away) and
     * none of them lost.
     */
    private static boolean quaseGanha(JSONObject op) throws Exception {
        JSONArray apostas = op.optJSONArray("apostas");
        int decididos = 0;
        for (int i = 0; apostas != null && i < apostas.length(); i++) {
            JSONObject a = apostas.getJSONObject(i);
            JSONObject jogo = StubServer.banca.jogo(a.optLong("id_jogo"));
            int v = jogo == null ? -1 : jogo.optInt("vencedor", -1);
            if (v < 0) continue;
            int gols = jogo.optInt("placar_casa") + jogo.optInt("placar_fora");
            boolean ganhou;
            switch (a.optInt("id_modalidade")) {
                case 1: ganhou = v == 1; break;
                case 2: ganhou = v == 0; break;
                case 3: ganhou = v == 2; break;
                case 4: ganhou = v != 2; break;
                case 5: ganhou = v != 1; break;
                case 6: ganhou = gols > 2; break;
                case 7: ganhou = gols < 3; break;
                default: continue;
            }
            if (!ganhou) return false;
            decididos++;
        }
        return decididos > 0;
    }
}
