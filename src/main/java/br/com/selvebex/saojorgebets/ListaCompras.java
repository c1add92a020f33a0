package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.Aposta;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter for the bets of a ticket: one row per bet with its game, date, modality and odd.
 */
public class ListaCompras extends BaseAdapter {
    private final Activity act;
    private final ArrayList<Aposta> apostas;

    /**
     * Server dates come as "yyyy-MM-dd HH:mm:ss". If one cannot be parsed, the date field is left
     * blank.
     */
    private SimpleDateFormat fIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat fOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public ListaCompras(Activity act, ArrayList<Aposta> apostas) {
        this.act = act;
        this.apostas = apostas;
    }

    @Override
    public int getCount() {
        return apostas.size();
    }

    @Override
    public Aposta getItem(int position) {
        return apostas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the game's, so two bets on the same game share an id.
        return apostas.get(position).id_jogo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and every field is set below each time, so no text from the previous
        // bet remains.
        if (convertView == null) {
            convertView = act.getLayoutInflater().inflate(R.layout.list_compras, parent, false);
        }
        Aposta aposta = apostas.get(position);

        String data = "";
        try {
            data = fOut.format(fIn.parse(aposta.jogo.data_final));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((TextView) convertView.findViewById(R.id.jogo)).setText(aposta.jogo.nome);
        ((TextView) convertView.findViewById(R.id.data)).setText(data);
        ((TextView) convertView.findViewById(R.id.modalidade)).setText(aposta.modalidade);
        // A bet with no quoted odd (a pre-ticket's, -1) shows "-"; the others show the odd the
        // bank pays, as the bet slip does.
        ((TextView) convertView.findViewById(R.id.odd)).setText(aposta.odd <= 0 ? "-"
                : MainActivity.numberFormat.format(MainActivity.config.getOdd(aposta.odd)));
        return convertView;
    }
}
