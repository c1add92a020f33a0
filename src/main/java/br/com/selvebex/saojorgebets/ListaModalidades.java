package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.JogoCompleto;
import br.com.selvebex.saojorgebets.Classes.Odd;
import br.com.selvebex.saojorgebets.Classes.TipoModalidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a flat list that shows each modality header followed by its odds, for one game.
 */
public class ListaModalidades extends BaseAdapter {
    private final Activity act;
    private final ArrayList<Item> itens;
    private final float raioBorda = 10f;
    private final int padding = 5;
    private int id_modalidade;

    public ListaModalidades(Activity act, JogoCompleto jogo, List<Odd> odds, List<TipoModalidade> modalidades) {
        this.act = act;
        this.itens = new ArrayList<>();

        ArrayList<Item> itensTmp = new ArrayList<>();

        for (int i = 0; i < modalidades.size(); i++) {
            itensTmp.clear();
            for (int j = 0; j < odds.size(); j++) {
                if (odds.get(j).id_tipo_modalidade == modalidades.get(i).id_tipo_modalidade) {
                    itensTmp.add(new Item(Item.ODD, odds.get(j)));
                }
            }

            if (itensTmp.size() > 0) {
                itens.add(new Item(Item.MODALIDADE, modalidades.get(i)));
                itens.addAll(itensTmp);
            }
        }

        // -1 means no bet slip entry for this game.
        id_modalidade = -1;
        for (int z = 0; z < MainActivity.apostas.size(); z++) {
            if (MainActivity.apostas.get(z).id_jogo == jogo.jogo.id_jogo) {
                id_modalidade = MainActivity.apostas.get(z).id_modalidade;
            }
        }
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position).item;
    }

    /**
     * The odd's modality id; -1 for headers.
     */
    @Override
    public long getItemId(int position) {
        Item i = itens.get(position);
        if (i.tipo == Item.MODALIDADE) return -1;
        return ((Odd) i.item).id_modalidade;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item i = itens.get(position);

        View view;
        if (i.tipo == Item.ODD) {
            view = act.getLayoutInflater().inflate(R.layout.list_odd, parent, false);
            Odd odd = (Odd) i.item;
            ((TextView) view.findViewById(R.id.nome)).setText(odd.nome);
            TextView txt_odd = (TextView) view.findViewById(R.id.odd);
            // Shown as the bank pays it, as in the games list and the bet slip.
            txt_odd.setText(ListaJogos.textoOdd(odd.odd));

            if (id_modalidade == odd.id_modalidade)
                txt_odd.setTextColor(Color.parseColor(MainActivity.config.c_select_odd));
            else
                txt_odd.setTextColor(Color.WHITE);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_modalidade_odd));
            gd.setCornerRadii(new float[]{raioBorda, raioBorda, 0, 0, 0, 0, raioBorda, raioBorda});
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.nome).setBackground(gd);
            view.findViewById(R.id.nome).setPadding(padding, padding, padding, padding);

            GradientDrawable gd1 = new GradientDrawable();
            gd1.setColor(Color.parseColor(MainActivity.config.c_modalidade_odd_valor));
            gd1.setCornerRadii(new float[]{0, 0, raioBorda, raioBorda, raioBorda, raioBorda, 0, 0});
            gd1.setStroke(2, Color.WHITE);
            view.findViewById(R.id.odd).setBackground(gd1);
            view.findViewById(R.id.odd).setPadding(padding, padding, padding, padding);
        } else {
            view = act.getLayoutInflater().inflate(R.layout.list_modalidade, parent, false);
            TipoModalidade tm = (TipoModalidade) i.item;
            ((TextView) view.findViewById(R.id.nome)).setText(tm.nome);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_modalide));
            gd.setCornerRadius(raioBorda);
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.nome).setBackground(gd);
            view.findViewById(R.id.nome).setPadding(padding, padding, padding, padding);
        }

        return view;
    }

    private class Item {
        static final int MODALIDADE = 1;
        static final int ODD = 2;

        int tipo;
        Object item;

        Item(int tipo, Object item) {
            this.tipo = tipo;
            this.item = item;
        }
    }
}
