package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.Usuario;

import java.util.ArrayList;

/**
 * A row per user: name, kind of account and balance (red when negative).
 */
public class ListaUsuarios extends BaseAdapter {
    private final ArrayList<Usuario> usuarios;
    private final Activity act;

    public ListaUsuarios(ArrayList<Usuario> usuarios, Activity act) {
        this.usuarios = usuarios;
        this.act = act;
    }

    @Override
    public int getCount() {
        return usuarios.size();
    }

    @Override
    public Object getItem(int position) {
        return usuarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return usuarios.get(position).id_user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : act.getLayoutInflater().inflate(R.layout.list_usuario, parent, false);
        Usuario u = usuarios.get(position);
        ((TextView) view.findViewById(R.id.nome)).setText(u.nome);
        ((TextView) view.findViewById(R.id.tipo)).setText(u.getTipo());
        TextView saldo = (TextView) view.findViewById(R.id.saldo);
        saldo.setText(MainActivity.numberFormat.format(u.saldo) + " R$");
        saldo.setTextColor(u.saldo < 0 ? Color.parseColor("#C62828") : Color.parseColor("#2E7D32"));
        return view;
    }
}
