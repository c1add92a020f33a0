package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server, a user's own operations: get_operacoes (one user's history in a date range),
 * cancelar and restaurar (an open ticket to cancelled and back, within the bank's config:
 * cambista_pode_cancelar and temp_cancelar seconds) and solicitar_credito (a seller sells credit
 * to a user by name).
 */
class Operacoes {
    static void registra() {
        StubServer.calls.put("get_operacoes", r -> {
            Banca b = StubServer.banca;
            JSONObject u = b.usuario(r);
            if (u == null) return "Usuário não autenticado";
            long consulta = r.field("id_user_consulta").isEmpty() ? u.getLong("id_user") : Long.parseLong(r.field("id_user_consulta"));
            if (consulta != u.getLong("id_user") && !admin(u)) return "Sem permissão para ver operações de outro usuário";
            // "yyyy-MM-dd HH:mm:ss" texts sort as dates; the end day is not included.
            String init = r.field("init") + " 00:00:00", end = r.field("end") + " 00:00:00";
            List<JSONObject> lista = new ArrayList<>();
            for (int i = 0; i < b.operacoes.length(); i++) {
                JSONObject op = b.operacoes.getJSONObject(i);
                String dia = op.getString("dia");
                if (op.getLong("id_user") == consulta && dia.compareTo(init) >= 0 && dia.compareTo(end) < 0) lista.add(op);
            }
            lista.sort((a, c) -> c.optString("dia").compareTo(a.optString("dia")));
            return "->" + new JSONArray(lista);
        });
        StubServer.calls.put("cancelar", r -> muda(r, 0, 4, "Só é possível cancelar bilhetes em aberto"));
        StubServer.calls.put("restaurar", r -> muda(r, 4, 0, "Só é possível restaurar bilhetes cancelados"));
        StubServer.calls.put("solicitar_credito", r -> {
            Banca b = StubServer.banca;
            JSONObject u = b.usuario(r);
            if (u == null) return "Usuário não autenticado";
            if (u.getInt("tipo") != 1) return "Somente cambistas podem vender créditos";
            double valor;
            try {
                valor = Double.parseDouble(r.field("valor"));
            } catch (NumberFormatException e) {
                valor = 0;
            }
            if (valor <= 0) return "O valor tem que ser maior que zero";
            JSONObject destino = null;
            for (int i = 0; i < b.usuarios.length(); i++) {
                JSONObject o = b.usuarios.getJSONObject(i);
                if (o.getInt("tipo") == 0 && o.getString("nome").equalsIgnoreCase(r.field("user").trim())) destino = o;
            }
            if (destino == null) return "Usuário não encontrado";
            if (u.getDouble("saldo") - valor < -u.optInt("divida_max", 1000)) return "Limite de venda atingido";
            // The seller takes the user's money, so his balance falls (his debt to the bank grows).
            u.put("saldo", Math.round((u.getDouble("saldo") - valor) * 100) / 100.0);
            destino.put("saldo", Math.round((destino.getDouble("saldo") + valor) * 100) / 100.0);
            JSONObject op = b.novaOperacao(u, 1, valor);
            op.put("nome_cliente", destino.getString("nome"));
            // Commission 1 marks a user's deposit (OperacaoByDia).
            JSONObject deposito = b.novaOperacao(destino, 7, valor);
            deposito.put("comissao", 1);
            deposito.put("nome_cliente", u.getString("nome"));
            return "->" + op;
        });
    }

    /** Admins and developers see and change every operation of the bank; managers see them. */
    private static boolean admin(JSONObject u) throws Exception {
        int tipo = u.getInt("tipo");
        return tipo == 2 || tipo == 3 || tipo == 4;
    }

    /**
     * Moves one of the user's operations from status "de" to "para" and gives the stake back to
     * its owner (or takes it again). Others than admins: only their own, while the bank lets
     * sellers cancel and within temp_cancelar seconds of the sale.
     */
    private static String muda(Request r, int de, int para, String erroStatus) throws Exception {
        Banca b = StubServer.banca;
        JSONObject u = b.usuario(r);
        if (u == null) return "Usuário não autenticado";
        JSONObject op = Banca.busca(b.operacoes, "id_operacao", r.field("id_operacao"));
        if (op == null) return "Operação não encontrada";
        if (op.getInt("status") != de) return erroStatus;
        int tipo = u.getInt("tipo");
        if (tipo != 2 && tipo != 3) {
            if (op.getLong("id_user") != u.getLong("id_user")) return "Essa operação não é sua";
            if (b.config.optInt("cambista_pode_cancelar") != 1) return "Cancelamento não permitido, fale com o administrador";
            long segundos = (System.currentTimeMillis() - Banca.FORMATO.parse(op.getString("dia")).getTime()) / 1000;
            if (segundos > b.config.optInt("temp_cancelar")) return "Tempo para cancelar esgotado (" + b.config.optInt("temp_cancelar") / 60 + " minutos)";
        }
        // What the sale took from its owner's balance (Vendas.cobra): a seller the whole stake,
        // others the stake less the bank's commission.
        JSONObject dono = b.usuarioPorId(op.getLong("id_user"));
        if (dono != null) {
            double custo = dono.getInt("tipo") == 1 ? op.getDouble("valor") : op.getDouble("valor") * (1 - b.config.optDouble("comissao"));
            dono.put("saldo", Math.round((dono.getDouble("saldo") + (para == 4 ? custo : -custo)) * 100) / 100.0);
            Banca.vendas(dono, para == 4 ? -op.getDouble("valor") : op.getDouble("valor"));
        }
        op.put("status", para);
        return "->" + op;
    }
}
