/*
 * Plain holder for a live game's teams, competition, odds, score and time text; fields are
 * assigned directly, not loaded through Json.
 */
package br.com.selvebex.saojorgebets.Classes;

public class JogoAoVivo {

    public long id = -1;
    public String nome = "";
    public int esporte = 0;

    public long id_competicao = -1;
    public String nome_competicao = "";

    public float casa = 0, empate = 0, fora = 0;

    public int size = 0;

    public int placar_casa = 0;
    public int placar_fora = 0;

    public String temp = "";

}
