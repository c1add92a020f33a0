package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.OperacaoByDia;
import br.com.selvebex.saojorgebets.Classes.Usuario;

import java.util.ArrayList;

/**
 * One row per day with its figures. A tipo 0 user sees no commission or net, as in AlertaOperacao.
 */
public class ListaOperacoes extends BaseAdapter {
    private Activity act;
    private ArrayList<OperacaoByDia> dias;
    private Usuario user;

    public ListaOperacoes(Activity act, ArrayList<OperacaoByDia> dias, Usuario user) {
        this.act = act;
        this.dias = dias;
        this.user = user;
    }

    @Override
    public int getCount() {
        return dias.size();
    }

    @Override
    public OperacaoByDia getItem(int position) {
        return dias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True when no day of the range holds an operation, so the screens show their message instead
     * of a list of empty days.
     */
    @Override
    public boolean isEmpty() {
        for (int i = 0; i < dias.size(); i++) {
            if (!dias.get(i).getOperacoes().isEmpty()) return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = act.getLayoutInflater().inflate(R.layout.list_operacao_dia, parent, false);

        OperacaoByDia dia = dias.get(position);

        ((TextView) view.findViewById(R.id.data)).setText(dia.getDataFormated());
        ((TextView) view.findViewById(R.id.qtd)).setText("" + dia.getQtd());
        ((TextView) view.findViewById(R.id.total)).setText(MainActivity.numberFormat.format(dia.getTotal()) + " R$");
        ((TextView) view.findViewById(R.id.premio)).setText(MainActivity.numberFormat.format(dia.getPremio()) + " R$");
        ((TextView) view.findViewById(R.id.comissao)).setText(MainActivity.numberFormat.format(dia.getComis()) + " R$");
        // Net as the day dialog computes it: total plus cash complements minus commission and prizes.
        ((TextView) view.findViewById(R.id.liquido)).setText(MainActivity.numberFormat.format(dia.getTotal() + dia.getCompCaixa() - dia.getComis() - dia.getPremio()) + " R$");

        int visivel = user.tipo == 0 ? View.GONE : View.VISIBLE;
        view.findViewById(R.id.lb_comissao).setVisibility(visivel);
        view.findViewById(R.id.comissao).setVisibility(visivel);
        view.findViewById(R.id.lb_liquido).setVisibility(visivel);
        view.findViewById(R.id.liquido).setVisibility(visivel);
        ((TextView) view.findViewById(R.id.lb_total)).setText(user.tipo == 0 ? "Apostou: " : "Vendido: ");

        return view;
    }
}
