/*
 * Builds the summary for one day. It keeps the operations whose numeric time falls inside an
 * inclusive range and, in one pass, adds up counts and money totals. Totals are split by status
 * code and by whether the operation belongs to MainActivity.user's admin id. Every total is fixed
 * at construction, and the getters only read them.
 */
package br.com.selvebex.saojorgebets.Classes;

import br.com.selvebex.saojorgebets.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OperacaoByDia {

    private ArrayList<Operacao> operacoes = new ArrayList<>();
    private String data;
    private int qtd = 0;
    private float liquido = 0 , total = 0 , premio = 0 ,outros_camb = 0, outros_users = 0 ,comis = 0, receb = 0, comp_caixa = 0;

    /**
     * dataIni and dataFin are compared with Operacao.getTime(), so they must use the same digit
     * encoding. MainActivity.user must be set before this runs.
     */
    public OperacaoByDia(ArrayList<Operacao> ops, String data, long dataIni, long dataFin) {
        this.data = data;
        operacoes = new ArrayList<>();

        for(int i=0;i<ops.size();i++){
            Operacao o = ops.get(i);
            if(o.getTime()>=dataIni && o.getTime()<=dataFin) {
                operacoes.add(o);

                if(o.id_user != MainActivity.user.id_user_admin) {
                    // Bet statuses (0, 2, 3, 13, 14, 15) raise qtd and split valor by the
                    // operation's own commission. For example, valor 10 with comissao 0.1 adds 9
                    // to receb and 1 to comis. A won bet (2) also adds its premio.
                    if (o.status == 0 || o.status == 3 || o.status == 2 || o.status == 13 || o.status == 14 || o.status == 15) {
                        qtd++;
                        total += o.valor;
                        receb += o.valor * (1 - o.comissao);
                        comis += o.valor * o.comissao;
                        if (o.status == 2)
                            premio += o.premio;
                    } else if (o.status == 1)
                        outros_camb -= o.valor;
                    else if (o.status != 4) {
                        if (o.status == 12)
                            comp_caixa += o.valor;
                        else if (o.status == 7) {
                            if(o.comissao != 1)
                                outros_camb += o.valor;
                            else
                                outros_users += o.valor;
                        }else if (o.status == 9) {
                            // Online deposits (9) add to total and receb like a bet, but they use
                            // the global config commission and do not raise qtd.
                            total += o.valor;
                            receb += o.valor * (1f - MainActivity.config.comissao);
                            comis += o.valor * MainActivity.config.comissao;
                        }else if (o.status == 5) {
                            outros_camb -= o.valor;
                        }
                    }
                }else if (o.status == 7) {
                    // The admin account's operations only count as deposits (7), which go to
                    // outros_users.
                    outros_users += o.valor;
                }
            }
        }
        // Net result is receivable minus prizes: receb 9 with premio 25 gives -16. The outros
        // values and comp_caixa are kept apart.
        liquido = receb - premio;
    }

    public ArrayList<Operacao> getOperacoes() {
        return operacoes;
    }

    public String getData() {
        return data;
    }

    public String getDataFormated() {
        // Reads data as dd/MM/yyyy and returns day/month plus the full weekday name in the default
        // locale. Unparseable text is returned unchanged.
        SimpleDateFormat formatIn = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formatOut = new SimpleDateFormat("dd/MM EEEE");
        try {
            Date d = formatIn.parse(data);
            return formatOut.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    public int getQtd() {
        return qtd;
    }

    public float getLiquido() {
        return liquido;
    }

    public float getTotal() {
        return total;
    }

    public float getPremio() {
        return premio;
    }

    public float getOutros() {
        return outros_camb;
    }

    public float getOutrosTotal() {
        return outros_users + outros_camb;
    }

    public float getReceb() {
        return receb;
    }

    public float getCompCaixa() {
        return comp_caixa;
    }

    public float getComis() {
        return comis;
    }
}
