/*
 * Adapts a list of live games into ListView rows grouped by competition: each competition, sorted
 * by name, gets a header row followed by its games, and one invisible padding row closes the list.
 * getView builds every row from scratch, showing score, time and the home, draw and away odds,
 * coloring odds already picked in AoVivoActivity.apostaAoVivo and styling bars with colors from
 * MainActivity.config. Tapping a valid odd turns it into an ApostaAoVivo passed to the activity's
 * addAposta, while the extra-markets count and label open an AlertJogoAoVivo dialog. setJogos can
 * be called again to replace the rows; it does not notify the list itself.
 */
package br.com.selvebex.saojorgebets.inplay;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selvebex.saojorgebets.Classes.ApostaAoVivo;
import br.com.selvebex.saojorgebets.Classes.Competicao;
import br.com.selvebex.saojorgebets.Classes.JogoAoVivo;
import br.com.selvebex.saojorgebets.MainActivity;
import br.com.selvebex.saojorgebets.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListaJogosAoVivo extends BaseAdapter {

    private final AoVivoActivity act;
    /**
     * Corner radius and padding in pixels, passed straight to GradientDrawable and setPadding and
     * shared by every bar drawn here.
     */
    private final float raioBorda = 10;
    private final int padding = 5;
    /**
     * One blinking animation shared by all game rows: the icon stays opaque for 1000 ms, fades to
     * transparent over 800 ms and restarts forever.
     */
    private final Animation anim;

    public ListaJogosAoVivo(AoVivoActivity act, List<JogoAoVivo> jogos) {
        this.act = act;

        anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(800);
        anim.setStartOffset(1000);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);

        setJogos(jogos);
    }

    /**
     * Rebuilds itens from scratch: for each competition it gathers the matching games in input
     * order and appends a header plus those games, then a final padding row. Example: games A and
     * C in "Liga B" and game B in "Copa A" give rows Copa A, B, Liga B, A, C, padding.
     */
    public void setJogos(List<JogoAoVivo> jogos) {


        this.itens.clear();

        ArrayList<Competicao> competicoes =  getCompeticaos(jogos);

        ArrayList<Item> itensTmp = new ArrayList<>();

        for (int i = 0; i < competicoes.size(); i++) {
            // itensTmp is reused per competition; addAll has already copied the previous batch
            // into itens, so clearing it here removes no rows.
            itensTmp.clear();

            for (int j = 0; j < jogos.size(); j++) {
                if( jogos.get(j).id_competicao == competicoes.get(i).id_competicao ){
                    itensTmp.add(new Item(Item.JOGO, jogos.get(j)));
                }
            }

            if (itensTmp.size() > 0) {
                this.itens.add(new Item(Item.COMPETICAO, competicoes.get(i)));
                this.itens.addAll(itensTmp);
            }
        }

        this.itens.add(new Item(Item.PADDING, null));
    }

    /**
     * Collects one Competicao per distinct id_competicao, named from the first game that carries
     * that id, then sorts by name with String.compareTo, which is case-sensitive.
     */
    private ArrayList<Competicao> getCompeticaos(List<JogoAoVivo> jogos) {

        ArrayList<Competicao> competicoes = new ArrayList<>();
        for (int j = 0; j < jogos.size(); j++) {
            JogoAoVivo jogo = jogos.get(j);
            boolean adicionado = false;
            for (int i = 0; i < competicoes.size(); i++) {
                Competicao c = competicoes.get(i);
                if( c.id_competicao == jogo.id_competicao ){
                    adicionado = true;
                }
            }
            if( !adicionado  ){
                Competicao c = new Competicao();
                c.id_competicao = (int) jogo.id_competicao;
                c.nome = jogo.nome_competicao;
                competicoes.add(c);
            }
        }

        Collections.sort( competicoes, new Comparator<Competicao>() {
            @Override
            public int compare(Competicao c1, Competicao c2) {
                return c1.nome.compareTo( c2.nome );
            }
        } );

        return competicoes;
    }

    /**
     * Flat row list backing the adapter; positions index into it directly, and after setJogos its
     * last entry is the padding row.
     */
    private final ArrayList<Item> itens = new ArrayList<>();

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the wrapped object: a JogoAoVivo, a Competicao, or null for the padding row.
        return itens.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // Game rows report the game id; headers and the padding row report -1.
        return itens.get(position).getID();
    }

    /**
     * A new row view is inflated on every call and convertView is not reused; game rows use
     * list_jogo, headers and padding use list_competicao. Listeners are attached before the data
     * is bound, and each reads its game back from the view tag set further down.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item linha = itens.get(position);

        TextView casa = null;
        TextView empate = null;
        TextView fora = null;
        TextView outros = null;
        View label = null;

        View view;

        if (linha.tipo == Item.JOGO) {

            view = act.getLayoutInflater().inflate(R.layout.list_jogo, parent, false);
            casa = view.findViewById(R.id.casa);
            empate = view.findViewById(R.id.empate);
            fora = view.findViewById(R.id.fora);
            outros = view.findViewById(R.id.outros);
            label = view.findViewById(R.id.label);

            casa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JogoAoVivo j = (JogoAoVivo) v.getTag();
                    // An odd of 1 or less counts as unavailable: it is displayed as "-" and
                    // tapping it only shows a toast. Modalidade ids 1, 2 and 3 stand for home,
                    // draw and away, matching the highlight switch below.
                    if( j.casa>1 )
                        setOdd(j, "Casa", 1, j.casa);
                    else
                        Toast.makeText(act, "Não é possível apostar nesta modalidade.", Toast.LENGTH_SHORT).show();
                }
            });

            empate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JogoAoVivo j = (JogoAoVivo) v.getTag();
                    if( j.empate>1 )
                        setOdd(j, "Empate", 2, j.empate);
                    else
                        Toast.makeText(act, "Não é possível apostar nesta modalidade." , Toast.LENGTH_SHORT).show();
                }
            });

            fora.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JogoAoVivo j = (JogoAoVivo) v.getTag();
                    if( j.fora>1 )
                        setOdd(j, "Fora", 3, j.fora);
                    else
                        Toast.makeText(act, "Não é possível apostar nesta modalidade." , Toast.LENGTH_SHORT).show();
                }
            });

            outros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra-markets count and the label both open the same dialog over all
                    // modalidades for this game.
                    new AlertJogoAoVivo(act, (JogoAoVivo) v.getTag(), MainActivity.tipo_modalidades, MainActivity.modalidades );
                }
            });

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertJogoAoVivo(act, (JogoAoVivo) v.getTag(), MainActivity.tipo_modalidades, MainActivity.modalidades );
                }
            });

        }else
            view = act.getLayoutInflater().inflate(R.layout.list_competicao, parent, false);


        if (linha.tipo == Item.JOGO) {


            final JogoAoVivo j =  (JogoAoVivo) linha.item;

            // The game name is split on " x " and rejoined with an uppercase " X ", so "Time A x
            // Time B" displays as "Time A X Time B".
            String[] times = j.nome.split(" x ");

            ((TextView) view.findViewById(R.id.nome)).setText( times[0]+" X "+times[1] );

            TextView data = view.findViewById(R.id.data);

            // Score then match time: placar_casa 2 and placar_fora 1 give "2x1 - " followed by
            // temp.
            data.setText( j.placar_casa + "x" + j.placar_fora +" - "+ j.temp );

            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.icon).startAnimation(anim);

            if (j.casa<=1)
                casa.setText("-");
            else
                casa.setText(MainActivity.numberFormat.format(j.casa));

            if (j.empate<=1)
                empate.setText("-");
            else
                empate.setText(MainActivity.numberFormat.format(j.empate));

            if (j.fora<=1)
                fora.setText("-");
            else
                fora.setText(MainActivity.numberFormat.format(j.fora));

            outros.setText("+"+j.size );

            // Every odd is set white first; only picks found in the loop below get the highlight
            // color.
            casa.setTextColor(Color.WHITE);
            empate.setTextColor(Color.WHITE);
            fora.setTextColor(Color.WHITE);
            outros.setTextColor(Color.WHITE);

            casa.setTag(j);
            empate.setTag(j);
            fora.setTag(j);
            outros.setTag(j);
            label.setTag(j);



            //Colorize as odds selecionadas
            for (int idx = 0; idx < AoVivoActivity.apostaAoVivo.size(); idx++) {
                ApostaAoVivo ap = AoVivoActivity.apostaAoVivo.get(idx);
                // Any pick on this game colors its odd with c_select_odd; ids other than 1 to 3
                // belong to extra markets and color the outros count instead.
                if (ap.id_jogo == j.id) {
                    switch (ap.id_modalidade) {
                        case 1:
                            casa.setTextColor(Color.parseColor(MainActivity.config.c_select_odd));
                            break;
                        case 2:
                            empate.setTextColor(Color.parseColor(MainActivity.config.c_select_odd));
                            break;
                        case 3:
                            fora.setTextColor(Color.parseColor(MainActivity.config.c_select_odd));
                            break;
                        default:
                            outros.setTextColor(Color.parseColor(MainActivity.config.c_select_odd));
                    }
                }
            }




            //Barra Jogo
            GradientDrawable gd = new GradientDrawable();
            gd.setColor( Color.parseColor(MainActivity.config.c_odds) );
            // Radii come as top-left, top-right, bottom-right, bottom-left pairs, so the odds bar
            // is rounded only on its left side and the outros bar below only on its right,
            // together forming one rounded strip.
            gd.setCornerRadii( new float[]{raioBorda,raioBorda,0,0,0,0,raioBorda,raioBorda} );
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.barra_odds).setBackground( gd );
            view.findViewById(R.id.barra_odds).setPadding( padding,  padding,  padding,  padding  );


            //Barra Label outros
            gd = new GradientDrawable();
            gd.setColor( Color.parseColor(MainActivity.config.c_odds_more) );
            gd.setCornerRadii( new float[]{0,0,raioBorda,raioBorda,raioBorda,raioBorda,0,0} );
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.barra_outros).setBackground( gd );
            view.findViewById(R.id.barra_outros).setPadding( padding,  padding,  padding,  padding  );

            //Cor do placar e tempo
            ((TextView) view.findViewById(R.id.data)).setTextColor(Color.parseColor(MainActivity.config.c_date));


        } else if (linha.tipo == Item.COMPETICAO) {
            Competicao c = (Competicao) linha.item;
            ((TextView) view.findViewById(R.id.nome_competicao)).setText( c.nome );


            //Barra do Nome da competicao
            GradientDrawable gd = new GradientDrawable();
            gd.setColor( Color.parseColor(MainActivity.config.c_modalide) );
            // Header bars are rounded on all corners, unlike the two halves of a game row.
            gd.setCornerRadius( raioBorda );
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.nome_competicao).setBackground( gd );
            view.findViewById(R.id.nome_competicao).setPadding( padding,  padding,  padding,  padding  );

            //Barra do Label
            GradientDrawable gdLabel = new GradientDrawable();
            gdLabel.setColor( Color.parseColor(MainActivity.config.c_jogo) );
            gdLabel.setCornerRadius( raioBorda );
            gdLabel.setStroke(2, Color.WHITE);
            view.findViewById(R.id.label_odds).setBackground( gdLabel );
            view.findViewById(R.id.label_odds).setPadding( padding,  padding,  padding,  padding  );


        }else
        {
            // The padding row keeps its space in the list but draws nothing, leaving room after
            // the last game.
            view.setVisibility( View.INVISIBLE );
        }

        return view;
    }

    /**
     * Builds a pick from the tapped odd with the game's id and name; handling of repeated picks is
     * left to AoVivoActivity.addAposta.
     */
    private void setOdd( JogoAoVivo j, String nome, int id_modalidade,  float odd){
        ApostaAoVivo aposta = new ApostaAoVivo();
        aposta.id_jogo = j.id;
        aposta.id_modalidade = id_modalidade;
        aposta.modalidade = nome;
        aposta.odd = odd;
        aposta.nome = j.nome;
        act.addAposta( aposta );
    }

    /**
     * Row wrapper pairing a tipo constant with its payload: COMPETICAO carries a Competicao, JOGO
     * a JogoAoVivo, PADDING null.
     */
    private class Item {

        static final int  COMPETICAO = 1;
        static final int  JOGO = 2;
        static final int  PADDING = 3;

        int tipo;
        Object item;

        public Item(int tipo, Object item) {
            this.tipo = tipo;
            this.item = item;
        }

        public long getID() {
            // The cast is valid only for JOGO rows, so every other type returns -1 before it.
            if (tipo != Item.JOGO) return -1;
            return ((JogoAoVivo) this.item).id;
        }

        public Object getItem() {
            return item;
        }

    }


}
