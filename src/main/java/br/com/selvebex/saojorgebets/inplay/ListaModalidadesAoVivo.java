/*
 * Builds the rows of an Android list of betting markets for one live game: each market type
 * (TipoModalidade) becomes a header row followed by its odds, and types with no odds get no row.
 * The constructor flattens the data once into itens and reads the static
 * AoVivoActivity.apostaAoVivo to find this game's selected odd. getView then styles each row with
 * colours from MainActivity.config and highlights that selected odd.
 */
package br.com.selvebex.saojorgebets.inplay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.JogoAoVivo;
import br.com.selvebex.saojorgebets.Classes.Odd;
import br.com.selvebex.saojorgebets.Classes.TipoModalidade;
import br.com.selvebex.saojorgebets.MainActivity;
import br.com.selvebex.saojorgebets.R;

import java.util.ArrayList;
import java.util.List;

public class ListaModalidadesAoVivo extends BaseAdapter {
    private final Activity act;
    private final ArrayList<Item> itens;
    private final float raioBorda = 10f;
    private final int padding = 5;
    /**
     * Id of the odd already bet on for this game, or -1 when there is none; getView compares each
     * odd's id_modalidade against it.
     */
    private int id_modalidade;

    public ListaModalidadesAoVivo(Activity act, JogoAoVivo jogo, List<Odd> odds, List<TipoModalidade> modalidades){
        this.act = act;
        this.itens = new ArrayList<>();

        ArrayList<Item> itensTmp = new ArrayList<>();

        // Headers keep the order of modalidades, and odds keep their order in odds; e.g. types A,B
        // with odds a1,b1,a2 give A,a1,a2,B,b1.
        for(int i =0; i<modalidades.size(); i++){
            // The buffer is reused, so it must be emptied per type or the previous type's odds
            // would be added again.
            itensTmp.clear();
            for(int j=0; j<odds.size(); j++){
                if(odds.get(j).id_tipo_modalidade == modalidades.get(i).id_tipo_modalidade){
                    itensTmp.add(new Item(Item.ODD, odds.get(j)));
                }
            }

            // A header is added only together with its odds, so no header is ever left empty.
            if(itensTmp.size() > 0){
                itens.add(new Item(Item.MODALIDADE, modalidades.get(i)));
                itens.addAll(itensTmp);
            }
        }

        // If several bets match this game, the last one in apostaAoVivo wins.
        id_modalidade = -1;
        for(int z = 0; z < AoVivoActivity.apostaAoVivo.size(); z++){
            if(AoVivoActivity.apostaAoVivo.get(z).id_jogo == jogo.id){
                id_modalidade = AoVivoActivity.apostaAoVivo.get(z).id_modalidade;
            }
        }
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns either an Odd or a TipoModalidade, so callers must check the row type before
        // casting.
        return itens.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // Header rows all report -1, and odd rows report their id_modalidade.
        return itens.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item i = itens.get(position);

        View view;
        // Rows are inflated fresh on every call, with one layout per row type.
        if(i.tipo == Item.ODD)
            view = act.getLayoutInflater().inflate(R.layout.list_odd, parent, false);
        else
            view = act.getLayoutInflater().inflate(R.layout.list_modalidade, parent, false);


        if(i.tipo == Item.ODD){
            Odd odd = ((Odd) i.item);
            ((TextView) view.findViewById(R.id.nome)).setText(odd.nome);
            TextView txt_odd = ((TextView) view.findViewById(R.id.odd));
            // Values of 1 or less show "-"; e.g. 1.0 shows "-" and 1.5 is formatted.
            if(odd.odd > 1)
                txt_odd.setText(MainActivity.numberFormat.format(odd.odd));
            else
                txt_odd.setText("-");

            if(id_modalidade == odd.id_modalidade)
                txt_odd.setTextColor(Color.parseColor(MainActivity.config.c_select_odd));
            else
                txt_odd.setTextColor(Color.WHITE);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_modalidade_odd)); // Changes this drawbale to use a single color instead of a gradient
            // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the left corners round here. The odd cell below rounds only its right corners, and
            // the two cells join into one rounded box.
            gd.setCornerRadii(new float[]{raioBorda, raioBorda, 0, 0, 0, 0, raioBorda, raioBorda});
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.nome).setBackground(gd);
            view.findViewById(R.id.nome).setPadding(padding, padding, padding, padding);

            GradientDrawable gd1 = new GradientDrawable();
            gd1.setColor(Color.parseColor(MainActivity.config.c_modalidade_odd_valor)); // Changes this drawbale to use a single color instead of a gradient
            gd1.setCornerRadii(new float[]{0, 0, raioBorda, raioBorda, raioBorda, raioBorda, 0, 0});
            gd1.setStroke(2, Color.WHITE);
            view.findViewById(R.id.odd).setBackground(gd1);
            view.findViewById(R.id.odd).setPadding(padding, padding, padding, padding);
        }else{
            TipoModalidade tm= (TipoModalidade)i.item;
            ((TextView) view.findViewById(R.id.nome)).setText(tm.nome);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_modalide)); // Changes this drawbale to use a single color instead of a gradient
            // Headers are rounded on all four corners, unlike the two halves of an odd row.
            gd.setCornerRadius(raioBorda);
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.nome).setBackground(gd);
            view.findViewById(R.id.nome).setPadding(padding, padding, padding, padding);
        }

        return view;
    }

    /**
     * Tags each flattened row with its kind, so getView knows whether item holds an Odd or a
     * TipoModalidade.
     */
    private class Item {
        static final int MODALIDADE = 1;
        static final int ODD = 2;

        int tipo;
        Object item;

        public Item(int tipo, Object item){
            this.tipo = tipo;
            this.item = item;
        }

        public int getID(){
            if(tipo == MODALIDADE){
                return -1;
            }else{
                return ((Odd)item).id_modalidade;
            }
        }

        public Object getItem(){
            return item;
        }
    }
}
