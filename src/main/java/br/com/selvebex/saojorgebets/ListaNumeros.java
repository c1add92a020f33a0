package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The numbers of a lottery game in rows of ten (tipo 1 Seninha: 1 to 60, tipo 2 Quininha: 1 to
 * 80). A tap marks or unmarks a number; marked numbers may be locked so random() keeps them.
 * update() runs after every change.
 */
public abstract class ListaNumeros extends BaseAdapter {

    /** How many numbers the chosen size plays; random() marks up to it. */
    public static int limit = 0;

    private static final int POR_LINHA = 10;

    private final Activity act;
    private final int total;
    private final boolean[] marcados;
    private final boolean[] travados;

    public ListaNumeros(Activity act, int tipo) {
        this.act = act;
        this.total = tipo == 2 ? 80 : 60;
        marcados = new boolean[total + 1];
        travados = new boolean[total + 1];
    }

    public abstract void update();

    /** How many numbers are marked. */
    public int getSize() {
        int n = 0;
        for (int i = 1; i <= total; i++) if (marcados[i]) n++;
        return n;
    }

    /** The marked numbers, ascending. */
    public int[] getArrayNuns() {
        int[] nuns = new int[getSize()];
        int j = 0;
        for (int i = 1; i <= total; i++) if (marcados[i]) nuns[j++] = i;
        return nuns;
    }

    /** Keeps the locked numbers and marks others at random until limit numbers are marked. */
    public void random() {
        ArrayList<Integer> livres = new ArrayList<>();
        for (int i = 1; i <= total; i++) {
            marcados[i] = travados[i];
            if (!travados[i]) livres.add(i);
        }
        Collections.shuffle(livres);
        for (int i = 0; i < livres.size() && getSize() < limit; i++) marcados[livres.get(i)] = true;
        mudou();
    }

    /** Locks the marked numbers. */
    public void travar() {
        for (int i = 1; i <= total; i++) travados[i] = marcados[i];
        mudou();
    }

    /** Clears every mark and lock. */
    public void limpar() {
        for (int i = 1; i <= total; i++) {
            marcados[i] = false;
            travados[i] = false;
        }
        mudou();
    }

    private void mudou() {
        notifyDataSetChanged();
        update();
    }

    @Override
    public int getCount() {
        return (total + POR_LINHA - 1) / POR_LINHA;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linha = (LinearLayout) convertView;
        if (linha == null) {
            linha = (LinearLayout) act.getLayoutInflater().inflate(R.layout.list_numeros, parent, false);
            for (int i = 0; i < POR_LINHA; i++) {
                linha.addView(act.getLayoutInflater().inflate(R.layout.item_numero, linha, false));
            }
        }
        for (int i = 0; i < POR_LINHA; i++) {
            TextView cel = (TextView) linha.getChildAt(i);
            final int n = position * POR_LINHA + i + 1;
            if (n > total) {
                cel.setVisibility(View.INVISIBLE);
                continue;
            }
            cel.setVisibility(View.VISIBLE);
            cel.setText(String.format("%02d", n));
            // Grey: free, green: marked, blue: marked and locked.
            if (travados[n]) {
                cel.setBackgroundColor(Color.parseColor("#1565C0"));
                cel.setTextColor(Color.WHITE);
            } else if (marcados[n]) {
                cel.setBackgroundColor(Color.parseColor("#2E7D32"));
                cel.setTextColor(Color.WHITE);
            } else {
                cel.setBackgroundColor(Color.parseColor("#E0E0E0"));
                cel.setTextColor(Color.BLACK);
            }
            cel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marcados[n] = !marcados[n];
                    travados[n] = false;
                    mudou();
                }
            });
        }
        return linha;
    }
}
