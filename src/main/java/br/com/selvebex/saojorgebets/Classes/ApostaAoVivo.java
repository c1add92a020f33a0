/*
 * Plain data holder for a live bet; fields are set directly.
 */
package br.com.selvebex.saojorgebets.Classes;

public class ApostaAoVivo {
    public long id_jogo = -1;
    public String nome;
    public int id_modalidade = -1;
    public String modalidade = "";
    public float odd = 1;

}
