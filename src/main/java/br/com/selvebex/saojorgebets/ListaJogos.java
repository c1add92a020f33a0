/*
 * Turns games and competitions into one list of Item rows, each tagged COMPETICAO or JOGO, built
 * in a constructor and not changed afterwards. getView inflates each row, fills a game's name,
 * date and three main odds, and colours the odds already in MainActivity.apostas. When showDialog
 * is on, it also wires odd taps to setOdd, which hands a new Aposta to
 * MainActivity.navigationAdapter, and the "+N" cells to AlertJogo. textoOdd and showEdit are
 * static and need no adapter instance.
 */
package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selvebex.saojorgebets.Classes.Aposta;
import br.com.selvebex.saojorgebets.Classes.Competicao;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.JogoCompleto;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Flattens games into one list: a header row per competition followed by its games. Tapping an
 * odd adds it to the bet slip; "+N" opens all the game's odds.
 */
public class ListaJogos extends BaseAdapter {

    private final Activity act;
    private final float raioBorda = 10;
    private final int padding = 5;
    /**
     * Rows in display order; a list position is an index into this list.
     */
    private final ArrayList<Item> itens = new ArrayList<>();
    /**
     * Off: the cells take no clicks, so the list's own row click handles the game.
     */
    private boolean showDialog = true;
    /**
     * When on, game dates include the year.
     */
    private boolean dataCompleta = false;

    /**
     * Groups the games under the competitions in the order of that list; games of a competition
     * not in it come last, with no header.
     */
    public ListaJogos(Activity act, ArrayList<JogoCompleto> jogos, List<Competicao> competicoes) {
        this.act = act;
        // Works on a copy, so the caller's list is left intact while matched games are removed.
        ArrayList<JogoCompleto> restantes = new ArrayList<>(jogos);
        for (int i = 0; i < competicoes.size(); i++) {
            ArrayList<Item> itensTmp = new ArrayList<>();
            // Walking backwards keeps remove(j) from shifting indices still to visit. Inserting
            // each match at index 0 restores the original order, so matches at j=5 then j=2 end up
            // as [2, 5].
            for (int j = restantes.size() - 1; j >= 0; j--) {
                if (restantes.get(j).jogo.id_competicao == competicoes.get(i).id_competicao) {
                    itensTmp.add(0, new Item(Item.JOGO, restantes.remove(j)));
                }
            }
            // A competition with no games gets no header.
            if (itensTmp.size() > 0) {
                itens.add(new Item(Item.COMPETICAO, competicoes.get(i)));
                itens.addAll(itensTmp);
            }
        }
        // Games whose competition is not listed keep their original order.
        for (int j = 0; j < restantes.size(); j++) itens.add(new Item(Item.JOGO, restantes.get(j)));
    }

    /**
     * Keeps the games in their order, with a header wherever the competition's name changes.
     */
    public ListaJogos(Activity act, ArrayList<JogoCompleto> jogos) {
        this.act = act;
        String anterior = null;
        for (int j = 0; j < jogos.size(); j++) {
            JogoCompleto jc = jogos.get(j);
            // Headers follow consecutive runs, so games of competitions A, B, A get three headers.
            // A game with a null competicao gets no header and sets anterior to null, so the next
            // named game starts a new one.
            if (jc.competicao != null && !jc.competicao.equals(anterior)) {
                Competicao c = new Competicao();
                // Only the id, cast to int, and the name are set on this header Competicao.
                c.id_competicao = (int) jc.jogo.id_competicao;
                c.nome = jc.competicao;
                itens.add(new Item(Item.COMPETICAO, c));
            }
            anterior = jc.competicao;
            itens.add(new Item(Item.JOGO, jc));
        }
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setDataCompleta(boolean dataCompleta) {
        this.dataCompleta = dataCompleta;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position).item;
    }

    @Override
    public long getItemId(int position) {
        Item i = itens.get(position);
        // Header rows report -1 because they hold no game.
        if (i.tipo != Item.JOGO) return -1;
        return ((JogoCompleto) i.item).jogo.id_jogo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item linha = itens.get(position);
        View view;

        if (linha.tipo == Item.JOGO) {
            final JogoCompleto jc = (JogoCompleto) linha.item;
            // Inflated fresh on every call without reusing convertView, so listeners and colours
            // set here never carry over from another row.
            view = act.getLayoutInflater().inflate(R.layout.list_jogo, parent, false);
            TextView casa = view.findViewById(R.id.casa);
            TextView empate = view.findViewById(R.id.empate);
            TextView fora = view.findViewById(R.id.fora);
            TextView outros = view.findViewById(R.id.outros);
            View label = view.findViewById(R.id.label);

            ((TextView) view.findViewById(R.id.nome)).setText(jc.jogo.nome.replace(" x ", " X "));

            String data = "";
            try {
                // Parsed with the server's format; if parsing fails, the date field is left empty.
                Date d = MainActivity.dateFormatServer.parse(jc.jogo.data_final);
                data = new SimpleDateFormat(dataCompleta ? "dd/MM/yyyy HH:mm" : "dd/MM HH:mm").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ((TextView) view.findViewById(R.id.data)).setText(data);
            ((TextView) view.findViewById(R.id.data)).setTextColor(Color.parseColor(MainActivity.config.c_date));

            casa.setText(textoOdd(jc.jogo.casa));
            empate.setText(textoOdd(jc.jogo.empate));
            fora.setText(textoOdd(jc.jogo.fora));
            outros.setText("+" + jc.jogo.odds_size);

            // Reset to white first; the loop below recolours only the selected cells.
            casa.setTextColor(Color.WHITE);
            empate.setTextColor(Color.WHITE);
            fora.setTextColor(Color.WHITE);
            outros.setTextColor(Color.WHITE);

            //Colorize as odds selecionadas
            for (int idx = 0; idx < MainActivity.apostas.size(); idx++) {
                Aposta ap = MainActivity.apostas.get(idx);
                if (ap.id_jogo == jc.jogo.id_jogo) {
                    // Modalities 1 to 3 are home, draw and away. Any other modality of this game
                    // colours the "+N" cell instead.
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

            if (showDialog) {
                casa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOdd(jc, "Casa", 1, jc.jogo.casa);
                    }
                });
                empate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOdd(jc, "Empate", 2, jc.jogo.empate);
                    }
                });
                fora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOdd(jc, "Fora", 3, jc.jogo.fora);
                    }
                });
                View.OnClickListener abreOdds = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertJogo(act, jc, MainActivity.tipo_modalidades, MainActivity.modalidades);
                    }
                };
                outros.setOnClickListener(abreOdds);
                label.setOnClickListener(abreOdds);
            }

            //Barra Jogo
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_odds));
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. Only
            // the left corners are rounded here and only the right ones on the outros bar, so the
            // two bars read as one rounded shape.
            gd.setCornerRadii(new float[]{raioBorda, raioBorda, 0, 0, 0, 0, raioBorda, raioBorda});
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.barra_odds).setBackground(gd);
            view.findViewById(R.id.barra_odds).setPadding(padding, padding, padding, padding);

            //Barra Label outros
            gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_odds_more));
            gd.setCornerRadii(new float[]{0, 0, raioBorda, raioBorda, raioBorda, raioBorda, 0, 0});
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.barra_outros).setBackground(gd);
            view.findViewById(R.id.barra_outros).setPadding(padding, padding, padding, padding);
        } else {
            view = act.getLayoutInflater().inflate(R.layout.list_competicao, parent, false);
            Competicao c = (Competicao) linha.item;
            ((TextView) view.findViewById(R.id.nome_competicao)).setText(c.nome);

            //Barra do Nome da competicao
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(MainActivity.config.c_modalide));
            gd.setCornerRadius(raioBorda);
            gd.setStroke(2, Color.WHITE);
            view.findViewById(R.id.nome_competicao).setBackground(gd);
            view.findViewById(R.id.nome_competicao).setPadding(padding, padding, padding, padding);

            //Barra do Label
            GradientDrawable gdLabel = new GradientDrawable();
            gdLabel.setColor(Color.parseColor(MainActivity.config.c_jogo));
            gdLabel.setCornerRadius(raioBorda);
            gdLabel.setStroke(2, Color.WHITE);
            view.findViewById(R.id.label_odds).setBackground(gdLabel);
            view.findViewById(R.id.label_odds).setPadding(padding, padding, padding, padding);
        }
        return view;
    }

    /**
     * The odd as the bank pays it (config.getOdd), or "-" for a market that is not quoted; the
     * printed games list shows them the same way.
     */
    public static String textoOdd(float odd) {
        // The cutoff is tested on the raw odd, before config.getOdd converts it for display.
        return odd <= 1 ? "-" : MainActivity.numberFormat.format(MainActivity.config.getOdd(odd));
    }

    /**
     * Adds the game's 1 (Casa), 2 (Empate) or 3 (Fora) to the bet slip.
     */
    private void setOdd(JogoCompleto jc, String nome, int id_modalidade, float odd) {
        // Same cutoff as textoOdd, so tapping a cell that shows "-" gives a toast and adds
        // nothing.
        if (odd <= 1) {
            Toast.makeText(act, "Não é possível apostar nesta modalidade.", Toast.LENGTH_SHORT).show();
            return;
        }
        Aposta aposta = new Aposta();
        aposta.id_user = MainActivity.user.id_user;
        aposta.id_jogo = jc.jogo.id_jogo;
        aposta.id_modalidade = id_modalidade;
        aposta.modalidade = nome;
        // The raw odd is stored; ListaCompras applies config.getOdd only when showing it.
        aposta.odd = odd;
        aposta.jogo = jc.jogo;
        MainActivity.navigationAdapter.addAposta(aposta);
    }

    /**
     * Asks an admin for a game's new odd and sends it to the server.
     */
    public static void showEdit(final Activity act, String jogo, String odd, final int id_modalidade, final long id_jogo) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(act);
        mensagem.setTitle(jogo);
        mensagem.setMessage("Novo valor da odd: " + odd);
        // Inflated with a null parent because the dialog does not exist yet to provide one.
        View v = act.getLayoutInflater().inflate(R.layout.alert_valor, null);
        final EditText input = (EditText) v.findViewById(R.id.valor);
        mensagem.setView(v);
        mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/set_odd") {
                    @Override
                    public void onRequestOutput(String output) {
                        if (output.startsWith("->")) {
                            Toast.makeText(act, "Odd alterada", Toast.LENGTH_SHORT).show();
                            // The games list is refreshed only when MainActivity.main is set; the
                            // odd has already changed on the server either way.
                            if (MainActivity.main != null) MainActivity.main.updateJogos();
                        } else {
                            Helper.alert(act, "Odd", output);
                        }
                    }
                };
                request.addField("key_android", act.getResources().getString(R.string.key_android));
                request.addField("id_user", "" + MainActivity.user.id_user);
                request.addField("token", MainActivity.user.token);
                request.addField("id_jogo", "" + id_jogo);
                request.addField("id_modalidade", "" + id_modalidade);
                // The trimmed text is sent as typed. The server decides whether it is accepted,
                // and its message is shown when the reply lacks "->".
                request.addField("odd", input.getText().toString().trim());
                request.send();
            }
        });
        mensagem.show();
    }

    /**
     * Pairs a row kind with its payload, a Competicao for COMPETICAO or a JogoCompleto for JOGO,
     * which getView and getItemId cast back by that tag.
     */
    private class Item {
        static final int COMPETICAO = 1;
        static final int JOGO = 2;

        int tipo;
        Object item;

        Item(int tipo, Object item) {
            this.tipo = tipo;
            this.item = item;
        }
    }
}
