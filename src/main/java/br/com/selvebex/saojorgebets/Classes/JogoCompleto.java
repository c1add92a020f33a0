/*
 * Pairs a game with its competition name and a numeric day key, marking the matched competition as
 * used.
 */
package br.com.selvebex.saojorgebets.Classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JogoCompleto {
    public Jogo jogo;
    public long data;

    public String competicao = null;

    public JogoCompleto(Jogo jogo, List<Competicao> competicoes) {
        this.jogo = jogo;

        // Stops at the first competition with the same id; with no match, competicao stays null.
        for (int i = 0; i < competicoes.size() && this.competicao == null; i++)
            if (competicoes.get(i).id_competicao == jogo.id_competicao) {
                this.competicao = competicoes.get(i).nome;
                competicoes.get(i).setUsada(true);
            }

        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatOut = new SimpleDateFormat("yyyyMMdd");

        try {
            Date d = formatIn.parse(jogo.data_final);
            // Reformats to yyyyMMdd digits read as a long, so keys sort by day; a parse failure
            // leaves data at 0.
            this.data = Long.valueOf(formatOut.format(d));
        } catch (ParseException ignored) {}
    }
}
