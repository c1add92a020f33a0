package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in server, selling: a seller's ticket (add_aposta), a pre-ticket made without logging in
 * (api_site/pre_bilhete), its view and validation by a seller, a ticket looked up by number
 * (get_operacao) and a ticket's text as the printer prints it (imprimir). An operation keeps its
 * bets in "apostas": [{"id_jogo", "id_modalidade", "odd" (the odd the bank pays)}].
 */
class Vendas {
    /** A line of the ticket: 30 columns fit the 58 mm printer and the ticket drawn on screen. */
    private static final String LINHA = "------------------------------";
    private static final Locale BR = new Locale("pt", "BR");

    static void registra() {
        StubServer.calls.put("add_aposta", Vendas::addAposta);
        StubServer.calls.put("api_site/pre_bilhete", Vendas::preBilhete);
        StubServer.calls.put("visualizar_prebilhete", Vendas::visualizarPreBilhete);
        StubServer.calls.put("validar_bilhete", Vendas::validarBilhete);
        StubServer.calls.put("get_operacao", Vendas::getOperacao);
        StubServer.calls.put("imprimir", Vendas::imprimir);
    }

    private static Object addAposta(Request r) throws Exception {
        Banca b = StubServer.banca;
        JSONObject user = autentica(r);
        if (user == null) return "Sessão expirada, faça login novamente";
        double aposta = numero(r.field("aposta"));
        JSONArray apostas = lerApostas(r);
        String erro = confere(aposta, apostas);
        if (erro == null) erro = cobra(user, aposta);
        if (erro != null) return erro;

        JSONObject op = b.novaOperacao(user, 0, aposta);
        op.put("nome_cliente", r.field("nome_cliente"));
        op.put("telefone", r.field("telefone"));
        calcula(op, aposta, apostas);
        return "->" + op;
    }

    /** Answers plain JSON {"ret": ...}: the pre-ticket's number, or the error. */
    private static Object preBilhete(Request r) throws Exception {
        Banca b = StubServer.banca;
        String erro = null;
        double aposta = numero(r.field("aposta"));
        JSONArray apostas = lerApostas(r);
        if (!r.field("key_api").equals("YOUR_API_KEY")) erro = "Chave de API inválida";
        else if (!r.field("id_user_admin").equals(String.valueOf(b.dados.get("id_user_admin")))) erro = "Banca não encontrada";
        else if (r.field("nome_cliente").trim().isEmpty()) erro = "Digite o nome do cliente";
        else erro = confere(aposta, apostas);
        if (erro != null) return new JSONObject().put("ret", erro).toString();

        JSONObject op = b.novaOperacao(null, 6, aposta);
        op.put("nome_cliente", r.field("nome_cliente").trim());
        calcula(op, aposta, apostas);
        return new JSONObject().put("ret", String.valueOf(op.getLong("id_operacao"))).toString();
    }

    private static Object visualizarPreBilhete(Request r) throws Exception {
        Banca b = StubServer.banca;
        if (autentica(r) == null) return "Sessão expirada, faça login novamente";
        JSONObject op = Banca.busca(b.operacoes, "id_operacao", r.field("id_operacao"));
        if (op == null || op.getInt("status") != 6) return "Pré bilhete não encontrado";

        JSONArray jogos = new JSONArray();
        JSONArray modalidades = new JSONArray();
        int iniciado = 0;
        // A lottery pre-ticket (Loto) has numbers and no games.
        JSONArray apostas = op.optJSONArray("apostas") == null ? new JSONArray() : op.getJSONArray("apostas");
        for (int i = 0; i < apostas.length(); i++) {
            JSONObject jogo = b.jogo(apostas.getJSONObject(i).getLong("id_jogo"));
            jogos.put(jogo);
            modalidades.put(apostas.getJSONObject(i).getInt("id_modalidade"));
            if (iniciou(jogo)) iniciado++;
        }
        JSONObject saida = new JSONObject();
        saida.put("operacao", op);
        saida.put("jogos", jogos);
        saida.put("modalidades", modalidades);
        saida.put("iniciado", iniciado);
        return "->" + saida;
    }

    /**
     * The pre-ticket becomes a ticket of the seller at today's odds. Games already started are
     * dropped when the config says so (remove_jogos_iniciados), else the ticket is refused.
     */
    private static Object validarBilhete(Request r) throws Exception {
        Banca b = StubServer.banca;
        JSONObject user = autentica(r);
        if (user == null) return "Sessão expirada, faça login novamente";
        JSONObject op = Banca.busca(b.operacoes, "id_operacao", r.field("id_operacao"));
        if (op == null) return "Bilhete não encontrado";
        if (op.getInt("status") != 6) return "Este bilhete já foi validado";
        if (op.has("numeros")) {
            // A lottery pre-ticket becomes the seller's lottery ticket (status 13), as Loto records one.
            String erro = cobra(user, op.getDouble("valor"));
            if (erro != null) return erro;
            op.put("id_user", user.getLong("id_user"));
            op.put("comissao", b.config.optDouble("loto_comissao"));
            op.put("status", 13);
            op.put("dia", Banca.agora());
            return "->" + op;
        }

        JSONArray apostas = new JSONArray();
        JSONArray antigas = op.getJSONArray("apostas");
        for (int i = 0; i < antigas.length(); i++) {
            JSONObject a = antigas.getJSONObject(i);
            JSONObject jogo = b.jogo(a.getLong("id_jogo"));
            if (iniciou(jogo)) {
                if (b.config.optInt("remove_jogos_iniciados") == 1) continue;
                return "Um ou mais jogos deste bilhete já iniciaram";
            }
            double odd = oddBanca(b.odd(a.getLong("id_jogo"), a.getInt("id_modalidade")));
            if (odd <= 1) return "Odd indisponível: " + jogo.getString("nome");
            apostas.put(new JSONObject().put("id_jogo", a.getLong("id_jogo"))
                    .put("id_modalidade", a.getInt("id_modalidade")).put("odd", odd));
        }
        if (apostas.length() == 0) return "Todos os jogos deste bilhete já iniciaram";
        if (apostas.length() < b.config.optInt("jogos_min")) return "Escolha pelo menos " + b.config.optInt("jogos_min") + " jogos.";
        double valor = op.getDouble("valor");
        String erro = cobra(user, valor);
        if (erro != null) return erro;

        double comissao = user.optDouble("comissao", -1);
        op.put("id_user", user.getLong("id_user"));
        op.put("comissao", comissao < 0 ? b.config.optDouble("comissao") : comissao);
        op.put("status", 0);
        op.put("dia", Banca.agora());
        calcula(op, valor, apostas);
        return "->" + op;
    }

    private static Object getOperacao(Request r) throws Exception {
        Banca b = StubServer.banca;
        if (!r.field("admin").equals(String.valueOf(b.dados.get("id_user_admin")))) return "Banca não encontrada";
        JSONObject op = Banca.busca(b.operacoes, "id_operacao", r.field("id_operacao"));
        if (op == null) return "Bilhete não encontrado";
        return "->" + op;
    }

    /** The ticket's text with the printer's tags; its owner, managers and admins may print it. */
    private static Object imprimir(Request r) throws Exception {
        Banca b = StubServer.banca;
        JSONObject user = autentica(r);
        if (user == null) return "Sessão expirada, faça login novamente";
        JSONObject op = Banca.busca(b.operacoes, "id_operacao", r.field("id_operacao"));
        int tipo = user.getInt("tipo");
        if (op == null || (op.getLong("id_user") != user.getLong("id_user") && tipo != 2 && tipo != 3 && tipo != 4)) {
            return "Operação não encontrada";
        }
        return "->" + new JSONObject().put("texto", texto(op));
    }

    private static String texto(JSONObject op) throws Exception {
        Banca b = StubServer.banca;
        SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        StringBuilder t = new StringBuilder("<logo><center><size2>");
        t.append(b.config.optString("nome_app")).append("</br><size0>");
        t.append("Bilhete: ").append(String.format("%06d", op.getLong("id_operacao"))).append("</br>");
        t.append("Cupom: ").append(op.optString("cupom")).append("</br>");
        t.append(data.format(Banca.FORMATO.parse(op.getString("dia")))).append("</br>");
        JSONObject vendedor = b.usuarioPorId(op.optLong("id_user"));
        if (vendedor != null) t.append("Cambista: ").append(vendedor.optString("nome")).append("</br>");
        if (!op.optString("nome_cliente").isEmpty()) t.append("Cliente: ").append(op.optString("nome_cliente")).append("</br>");
        t.append(LINHA).append("</br><left>");

        JSONArray apostas = op.optJSONArray("apostas");
        for (int i = 0; apostas != null && i < apostas.length(); i++) {
            JSONObject a = apostas.getJSONObject(i);
            JSONObject jogo = b.jogo(a.optLong("id_jogo"));
            JSONObject modalidade = Banca.busca(b.modalidades, "id_modalidade", a.optInt("id_modalidade"));
            t.append(jogo != null ? jogo.optString("nome") : a.optString("nome")).append("</br>");
            if (jogo != null) t.append(data.format(Banca.FORMATO.parse(jogo.getString("data_final")))).append("</br>");
            t.append(linha(modalidade != null ? modalidade.optString("nome") : a.optString("modalidade"),
                    String.format(BR, "%.2f", a.optDouble("odd")))).append("</br>");
        }
        if (op.has("numeros")) {
            t.append(quebra("Números: " + String.valueOf(op.get("numeros")).replaceAll("[\\[\\]\" ]", "").replace(",", " ")));
        }
        t.append("<center>").append(LINHA).append("</br><left>");
        if (apostas != null) t.append(linha("Jogos:", "" + op.optInt("qtd"))).append("</br>");
        t.append(linha("Cotação:", String.format(BR, "%.2f", op.optDouble("cotacao")))).append("</br>");
        t.append(linha("Valor:", String.format(BR, "R$ %.2f", op.optDouble("valor")))).append("</br>");
        t.append(linha("Prêmio:", String.format(BR, "R$ %.2f", op.optDouble("premio")))).append("</br>");
        if (op.getInt("status") == 4) t.append("<center><size1>CANCELADO</br><size0>");
        t.append("<center>").append(LINHA).append("</br>").append(quebra(b.config.optString("rodape")));
        return t.toString();
    }

    /** The text in lines of the ticket, broken between words. */
    private static String quebra(String texto) {
        StringBuilder t = new StringBuilder();
        StringBuilder linha = new StringBuilder();
        for (String palavra : texto.trim().split(" +")) {
            if (linha.length() > 0 && linha.length() + 1 + palavra.length() > LINHA.length()) {
                t.append(linha).append("</br>");
                linha = new StringBuilder();
            }
            linha.append(linha.length() > 0 ? " " : "").append(palavra);
        }
        return t.append(linha).append("</br>").toString();
    }

    /** Two texts at the ends of a line of the ticket. */
    private static String linha(String esquerda, String direita) {
        StringBuilder s = new StringBuilder(esquerda);
        while (s.length() + direita.length() < LINHA.length()) s.append(' ');
        return s.append(direita).toString();
    }

    /** The user whose token and id_user were sent, or null. */
    private static JSONObject autentica(Request r) {
        JSONObject u = StubServer.banca.usuario(r);
        if (u == null || !String.valueOf(u.opt("id_user")).equals(r.field("id_user"))) return null;
        return u;
    }

    private static double numero(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The bets sent as apostas (count), id_jogoN, id_modalidadeN. */
    private static JSONArray lerApostas(Request r) throws Exception {
        JSONArray apostas = new JSONArray();
        int n = (int) numero(r.field("apostas"));
        for (int i = 0; i < n; i++) {
            apostas.put(new JSONObject().put("id_jogo", (long) numero(r.field("id_jogo" + i)))
                    .put("id_modalidade", (int) numero(r.field("id_modalidade" + i))));
        }
        return apostas;
    }

    /**
     * The config's limits on the number of games and the stake, and each game still open with
     * that modality quoted; fills in each bet's odd. Null when all is right, else the message.
     */
    private static String confere(double aposta, JSONArray apostas) throws Exception {
        Banca b = StubServer.banca;
        JSONObject c = b.config;
        if (apostas.length() < c.optInt("jogos_min")) return "Escolha pelo menos " + c.optInt("jogos_min") + " jogos.";
        if (apostas.length() > c.optInt("jogos_max")) return "Escolha no máximo " + c.optInt("jogos_max") + " jogos.";
        if (aposta < c.optDouble("aposta_min")) return "Aposte pelo menos " + c.optInt("aposta_min") + " reais";
        if (aposta > c.optDouble("aposta_max")) return "Aposte no máximo " + c.optInt("aposta_max") + " reais";
        for (int i = 0; i < apostas.length(); i++) {
            JSONObject a = apostas.getJSONObject(i);
            JSONObject jogo = b.jogo(a.getLong("id_jogo"));
            if (jogo == null) return "Jogo não encontrado";
            if (iniciou(jogo)) return "Partida já iniciou: " + jogo.getString("nome");
            double odd = oddBanca(b.odd(a.getLong("id_jogo"), a.getInt("id_modalidade")));
            if (odd <= 1) return "Odd indisponível: " + jogo.getString("nome");
            a.put("odd", odd);
        }
        return null;
    }

    /**
     * Takes the stake from the buyer's balance as the app does: a seller (tipo 1) pays it all,
     * others the stake less the bank's commission; a user (tipo 0) may not go below zero, the
     * others not below -divida_max.
     */
    static String cobra(JSONObject user, double aposta) throws Exception {
        double saldo = user.optDouble("saldo", 0);
        int tipo = user.getInt("tipo");
        if (tipo == 0 && saldo - aposta < 0) return "Saldo insuficiente";
        if (tipo != 0 && saldo - aposta < -user.optInt("divida_max", 1000)) return "Limite de venda atingido";
        double custo = tipo == 1 ? aposta : aposta * (1 - StubServer.banca.config.optDouble("comissao"));
        user.put("saldo", Math.round((saldo - custo) * 100) / 100.0);
        Banca.vendas(user, aposta);
        return null;
    }

    /** The odd the bank pays for a quoted odd (Configuracoes.getOdd). */
    private static double oddBanca(double odd) {
        JSONObject c = StubServer.banca.config;
        if (odd <= 1) return 0;
        double o = odd * (1 - c.optDouble("odd_sub"));
        o = Math.max(c.optDouble("odd_min"), Math.min(c.optDouble("odd_max"), o));
        return Math.round(o * 100) / 100.0;
    }

    /**
     * The ticket's figures as ComprasActivity shows them: the product of the odds up to
     * aposta_odd_max, the prize capped by recompensa_max (stakes from recompensa_limite up) or
     * recompensa_max_10, both reduced by redutor_taxa when there is more than one game.
     */
    private static void calcula(JSONObject op, double aposta, JSONArray apostas) throws Exception {
        JSONObject c = StubServer.banca.config;
        double cotacao = 1;
        for (int i = 0; i < apostas.length(); i++) cotacao *= apostas.getJSONObject(i).getDouble("odd");
        cotacao = Math.min(cotacao, c.optDouble("aposta_odd_max"));
        double premio = Math.min(aposta * cotacao,
                aposta >= c.optDouble("recompensa_limite") ? c.optDouble("recompensa_max") : c.optDouble("recompensa_max_10"));
        if (apostas.length() > 1) {
            cotacao *= c.optDouble("redutor_taxa", 1);
            premio *= c.optDouble("redutor_taxa", 1);
        }
        op.put("cotacao", Math.round(cotacao * 100) / 100.0);
        op.put("premio", Math.round(premio * 100) / 100.0);
        op.put("qtd", apostas.length());
        op.put("apostas", apostas);
    }

    private static boolean iniciou(JSONObject jogo) throws Exception {
        return !Banca.FORMATO.parse(jogo.getString("data_final")).after(new Date());
    }
}
