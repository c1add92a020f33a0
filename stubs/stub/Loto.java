package stub;

import org.json.JSONObject;

import java.util.TreeSet;

/**
 * Stand-in server, the lottery (Seninha tipo 1: numbers 1 to 60, Quininha tipo 2: 1 to 80): loto
 * checks the stake against loto_min/loto_max and the numbers against the sizes that have an odd
 * (loto_s<size>, loto_q<size>), pays valor times that odd up to premio_max_seninha or
 * premio_max_quininha, and records the ticket: an Operacao of status 13 charged to the buyer's
 * balance, or, with nobody logged in, a pre-ticket (status 6) for a seller to validate.
 */
class Loto {
    static void registra() {
        StubServer.calls.put("loto", r -> {
            Banca b = StubServer.banca;
            JSONObject user = null;
            if (r.has("id_user")) {
                user = b.usuario(r);
                if (user == null || !String.valueOf(user.get("id_user")).equals(r.field("id_user"))) return "Usuário não autorizado";
            }
            if (!r.field("id_admin").equals(b.dados.get("id_user_admin").toString())) return "Banca não encontrada";
            int tipo;
            double valor;
            TreeSet<Integer> numeros = new TreeSet<>();
            try {
                tipo = Integer.parseInt(r.field("tipo"));
                valor = Double.parseDouble(r.field("valor").replace(",", "."));
                for (String n : r.field("numeros").split(",")) {
                    if (!numeros.add(Integer.parseInt(n.trim()))) return "Número repetido: " + n.trim();
                }
            } catch (NumberFormatException e) {
                return "Dados inválidos";
            }
            if (tipo != 1 && tipo != 2) return "Loteria não encontrada";
            int maior = tipo == 1 ? 60 : 80;
            if (numeros.first() < 1 || numeros.last() > maior) return "Números de 1 a " + maior;
            double odd = b.config.optDouble((tipo == 1 ? "loto_s" : "loto_q") + numeros.size(), 0);
            if (odd <= 0) return "Quantidade de números não permitida: " + numeros.size();
            if (valor < b.config.getDouble("loto_min")) return "Valor mínimo é R$ " + b.config.get("loto_min");
            if (valor > b.config.getDouble("loto_max")) return "Valor máximo é R$ " + b.config.get("loto_max");

            if (user != null) {
                // Charged as Vendas charges a ticket.
                String erro = Vendas.cobra(user, valor);
                if (erro != null) return erro;
            }
            JSONObject op = b.novaOperacao(user, user == null ? 6 : 13, valor);
            op.put("cotacao", odd);
            op.put("premio", Math.min(valor * odd, b.config.getDouble(tipo == 1 ? "premio_max_seninha" : "premio_max_quininha")));
            op.put("comissao", b.config.getDouble("loto_comissao"));
            op.put("qtd", numeros.size());
            op.put("tipo", tipo);
            op.put("numeros", numeros.toString().replaceAll("[\\[\\] ]", ""));
            op.put("nome_cliente", r.field("nome_cliente"));
            op.put("telefone", r.field("telefone"));
            return "->" + op;
        });
    }
}
