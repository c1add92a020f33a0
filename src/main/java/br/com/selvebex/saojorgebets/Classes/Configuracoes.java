/*
 * Carries the server-sent betting settings: limits, commissions, rules text, colours and lottery
 * values. When loadObject runs, each public field is overwritten by the JSON key of the same name.
 * Fields keep their defaults when a key is missing or null. getOdd applies the reduction and
 * bounds to a raw odd.
 */
package br.com.selvebex.saojorgebets.Classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuracoes extends Json {
    /**
     * Int fields accept either a JSON number or a numeric string, since the loader parses strings
     * with Integer.valueOf.
     */
    public int opcoes = 0;
    public int delay = 0;

    /**
     * Float fields are read through getDouble and narrowed, so numbers and numeric strings both
     * load.
     */
    public float comissao_premio = 0.1f;
    public float comissao = 0.1f;

    public float odd_min = 1f;
    public float odd_max = 20f;

    /**
     * Fraction subtracted from each raw odd in getOdd: 0.3 keeps 70% of the odd.
     */
    public float odd_sub = 0.3f;

    public int aposta_min = 5;
    public int aposta_max = 200;

    public int jogos_min = 2;
    public int jogos_max = 20;

    public int mostra_apenas_camb_pag = 0;

    public int aposta_odd_max = 200;
    public float recompensa_max = 6000;
    public float recompensa_max_10 = 2500;
    public float redutor_taxa = 1;

    public int recompensa_limite = 10;

    public int temp_cancelar = 0;
    public String rodape = "";

    public int cotacao_risco = 0;
    public int premio_risco = 0;
    public int valor_risco = 0;

    public int data_max = 0;
    public int hora_limite = 0;

    public int cambista_pode_cancelar = 0;

    public int block_apostas = 0;
    public int remove_jogos_iniciados = 0;

    public int cod_casa_apostas = 0;

    public int pass_enable = 0;

    public float odd_total_min = 1;

    public String cod_pix = "";

//------------------------------------------------------------------------------------
//    MODO AO VIVO
//------------------------------------------------------------------------------------

    public int habilita_inplay = 0;

    /**
     * Live-mode settings below load the same way; their defaults stand when the server omits them.
     */
    public int tempo_inplay = 0;
    public int premio_max_aovivo = 0;
    public int aposta_max_aovivo = 0;
    public int jogos_min_aovivo = 0;

    public float sub_odd_aovivo = 0.3f;

    public float odd_max_aovivo = 20f;

    public float total_odd_max_aovivo = 20f;

    public String api_inplay = "";

//------------------------------------------------------------------------------------

    public String pin = "";

    public String nome_app = "MINHA BANCA";

    /**
     * String fields are only replaced by JSON strings: a numeric value sent for admin leaves it at
     * "-1".
     */
    public String admin = "-1";

    public String email = "contato@minhabanca.example";
    public String telefone = "(00)0 0000-0000";
    public String site = "http://minhabanca.example";

    public String cupom_divisor = "              ****";

    public String regra_1 = "";
    public String regra_2 = "";
    public String regra_3 = "";
    public String regra_4 = "";
    public String regra_5 = "";
    public String regra_6 = "";
    public String regra_7 = "";
    public String regra_8 = "";
    public String regra_9 = "";
    public String regra_10 = "";
    public String regra_11 = "";
    public String regra_12 = "";
    public String regra_13 = "";
    public String regra_14 = "";
    public String regra_15 = "";
    public String regra_16 = "";
    public String regra_17 = "";
    public String regra_18 = "";
    public String regra_19 = "";
    public String regra_20 = "";
    public String regra_21 = "";
    public String regra_22 = "";
    public String regra_23 = "";
    public String regra_24 = "";
    public String regra_25 = "";

    /**
     * The -1 defaults survive unless the server sends these commissions.
     */
    public float comissao_1 = -1;
    public float comissao_2 = -1;
    public float comissao_3 = -1;
    public float comissao_4 = -1;
    public float comissao_5 = -1;
    public float comissao_6 = -1;
    public float comissao_7 = -1;
    public float comissao_8 = -1;
    public float comissao_9 = -1;
    public float comissao_10 = -1;

    /**
     * Colours are kept as hex strings in #RRGGBB form.
     */
    public String c_primary = "#4CAF50";
    public String c_primary_dark = "#388E3C";
    public String c_primary_light = "#C8E6C9";

    public String c_modalide = "#388E3C";
    public String c_jogo = "#4CAF50";
    public String c_odds = "#4CAF50";
    public String c_odds_more = "#FFC107";
    public String c_modalidade_odd = "#4CAF50";

    public String c_modalidade_odd_valor = "#FFC107";

    public String c_select_odd = "#af0300";
    public String c_date = "#388E3C";

    public int loto_enable = 0;
    public float loto_min = 0;
    public float loto_comissao = 0;
    public float loto_max = 0;

    public float loto_s14 = 0;
    public float loto_s15 = 0;
    public float loto_s16 = 0;
    public float loto_s17 = 0;
    public float loto_s18 = 0;
    public float loto_s19 = 0;
    public float loto_s20 = 0;
    public float loto_s25 = 0;
    public float loto_s30 = 0;

    public float loto_q14 = 0;
    public float loto_q15 = 0;
    public float loto_q16 = 0;
    public float loto_q17 = 0;
    public float loto_q18 = 0;
    public float loto_q19 = 0;
    public float loto_q20 = 0;
    public float loto_q25 = 0;
    public float loto_q30 = 0;
    public float loto_q45 = 0;

    public int concurso_seninha = 0;
    public int concurso_quininha = 0;
    public int premio_max_seninha = 0;
    public int premio_max_quininha = 0;

    public String img_logo_local = "";
    public String img_logo_local_print = "";

    /**
     * Reduces, clamps, then rounds to two decimals. With the defaults, 2.5 becomes 2.5 × 0.7 =
     * 1.75; 40 becomes 28 and is capped to 20; 1.2 becomes 0.84 and is raised to 1.
     */
    public float getOdd(float odd){
        float odd_retorno = odd * (1 - odd_sub);

        if( odd_retorno > odd_max ){
            odd_retorno = odd_max;
        } else if(odd_retorno < odd_min){
            odd_retorno = odd_min;
        }

        // Rounding runs after clamping, to the nearest hundredth: 1.756 gives 175.6, rounded to
        // 176, then 1.76.
        odd_retorno = Math.round(odd_retorno * 100) /100f;

        return odd_retorno;
    }

    @Override
    public JSONObject getJSON(){
        return super.getJSON(this);
    }

    @Override
    public void loadObject(JSONObject json){
        // Only the reflective copy is needed here; no fields are derived afterwards.
        super.loadObject(json, this);

    }

    @Override
    public void loadObject(String json){
        try {
            loadObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
