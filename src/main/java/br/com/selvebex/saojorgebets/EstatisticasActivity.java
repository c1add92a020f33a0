/*
 * Shows per-seller statistics for a range picked in two dd/MM/yyyy fields, which start on the
 * current week. Every change of range (picker, previous or next week, first start) calls
 * getUsuarios. It keeps users of tipo 1 or -2 in vendedores and only then calls getOperacoes.
 * getOperacoes fetches the range's operations and builds a Total row plus one row per seller,
 * filtering the operations by id_user. The Calendar c and format_date are shared by the picker and
 * the end-date computation.
 */
package br.com.selvebex.saojorgebets;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.Classes.OperacaoByDia;
import br.com.selvebex.saojorgebets.Classes.Usuario;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each seller's figures for a period (bets, sold, commission, prizes, net), from the bank's users
 * and the operations of the period, with the period's total first.
 */
public class EstatisticasActivity extends AppCompatActivity {

    private EditText ed_dataIni;
    private EditText ed_dataFin;
    private LinearLayout lista;
    private ProgressBar load;
    private TextView msg;
    /**
     * Refilled on each successful users reply and read by the operations reply, which always comes
     * after it.
     */
    private ArrayList<Usuario> vendedores = new ArrayList<>();
    private SimpleDateFormat format_date = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * A shared working calendar. Both the picker and getOperacoes overwrite its time, so it keeps
     * no lasting value between calls.
     */
    private Calendar c = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estatisticas);
        setTitle("Estatísticas");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        ed_dataIni = (EditText) findViewById(R.id.inicio);
        ed_dataFin = (EditText) findViewById(R.id.fim);
        lista = (LinearLayout) findViewById(R.id.lista);
        load = (ProgressBar) findViewById(R.id.load);
        msg = (TextView) findViewById(R.id.msg);

        // The period starts on the Monday of the current week and ends today, as in the admin area.
        AreaAdmActivity.semanaAtual(ed_dataIni, ed_dataFin);

        View.OnClickListener calendario = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Opens the picker on the date already in the clicked field; if that text does
                    // not parse, it opens on today.
                    c.setTime(format_date.parse(((EditText) v).getText().toString()));
                } catch (ParseException e) {
                    c.setTime(new Date());
                }
                DatePickerDialog mDatePicker = new DatePickerDialog(EstatisticasActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int ano, int mes, int dia) {
                        // mes is zero-based, which is what Calendar.set expects, so no adjustment
                        // is needed.
                        c.set(ano, mes, dia);
                        ((EditText) v).setText(format_date.format(c.getTime()));
                        // Reloads everything, users included, as soon as either date changes.
                        getUsuarios();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Selecione a data");
                mDatePicker.show();
            }
        };
        ed_dataIni.setOnClickListener(calendario);
        ed_dataFin.setOnClickListener(calendario);

        getUsuarios();
    }

    public void semanaAnterior(View v) {
        AreaAdmActivity.semanaAnterior(ed_dataIni, ed_dataFin);
        getUsuarios();
    }

    public void semanaPosterior(View v) {
        AreaAdmActivity.semanaPosterior(ed_dataIni, ed_dataFin);
        getUsuarios();
    }

    /** The sellers first (tipo 1, or -2 when blocked), then their operations. */
    private void getUsuarios() {
        // The list and empty message stay hidden while loading. The spinner stays on until the
        // operations reply, an error reply or an invalid date hides it.
        load.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
        msg.setVisibility(View.GONE);
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/get_users_admin") {
            @Override
            public void onRequestOutput(String output) {
                if (output.startsWith("->")) {
                    // Cleared only on success, so after a failed reply the previous sellers
                    // remain.
                    vendedores.clear();
                    for (Usuario u : Usuario.getArray(output.substring("->".length()))) {
                        if (u.tipo == 1 || u.tipo == -2)
                            vendedores.add(u);
                    }
                    // Chained here, not started in parallel, so the per-seller split always sees
                    // the freshly loaded vendedores.
                    getOperacoes();
                } else {
                    load.setVisibility(View.GONE);
                    Helper.alert(EstatisticasActivity.this, "Alerta", output);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("token", MainActivity.user.token);
        request.send();
    }

    private void getOperacoes() {
        final SimpleDateFormat format_server = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat format_long = new SimpleDateFormat("yyyyMMddHHmmss");
        final Date ini, fim;
        try {
            ini = format_date.parse(ed_dataIni.getText().toString());
            c.setTime(format_date.parse(ed_dataFin.getText().toString()));
            // Moves the end forward one day, to the next day's midnight, so the chosen last day is
            // included in full.
            c.add(Calendar.DATE, 1);
            fim = c.getTime();
        } catch (ParseException e) {
            load.setVisibility(View.GONE);
            Helper.alert(this, "Alerta", "Data inválida");
            return;
        }
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/get_operacoes_admin") {
            @Override
            public void onRequestOutput(String output) {
                load.setVisibility(View.GONE);
                if (!output.startsWith("->")) {
                    Helper.alert(EstatisticasActivity.this, "Alerta", output);
                    return;
                }
                ArrayList<Operacao> ops = Operacao.getArray(output.substring("->".length()));
                long dataIni = Long.valueOf(format_long.format(ini));
                // Since fim is a midnight, its time digits are 000000. Subtracting 1 gives a
                // number ending in 999999, above every yyyyMMddHHmmss value of the chosen end day
                // and below the next day's first one.
                long dataFin = Long.valueOf(format_long.format(fim)) - 1;
                lista.removeAllViews();
                // The Total row comes first and covers every operation returned, including those
                // of users not in vendedores.
                linha("Total", new OperacaoByDia(ops, ed_dataIni.getText().toString(), dataIni, dataFin));
                for (Usuario u : vendedores) {
                    ArrayList<Operacao> dele = new ArrayList<>();
                    for (Operacao o : ops) {
                        // Operations go to sellers by id_user. A seller with none still gets a row
                        // built from an empty list.
                        if (o.id_user == u.id_user)
                            dele.add(o);
                    }
                    linha(u.nome, new OperacaoByDia(dele, ed_dataIni.getText().toString(), dataIni, dataFin));
                }
                lista.setVisibility(View.VISIBLE);
                // The empty message appears when no user qualified as a seller; the Total row is
                // listed either way.
                msg.setVisibility(vendedores.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("token", MainActivity.user.token);
        request.addField("init", format_server.format(ini));
        // The server receives the day after the chosen end as "end", in yyyy-MM-dd.
        request.addField("end", format_server.format(fim));
        request.send();
    }

    private void linha(String nome, OperacaoByDia o) {
        // Inflated with lista as the parent for layout params but not attached, so addView below
        // attaches it exactly once.
        View v = getLayoutInflater().inflate(R.layout.list_estatistica, lista, false);
        ((TextView) v.findViewById(R.id.nome)).setText(nome);
        ((TextView) v.findViewById(R.id.qtd)).setText(o.getQtd() + " apostas");
        ((TextView) v.findViewById(R.id.total)).setText(MainActivity.numberFormat.format(o.getTotal()));
        ((TextView) v.findViewById(R.id.comissao)).setText(MainActivity.numberFormat.format(o.getComis()));
        ((TextView) v.findViewById(R.id.premio)).setText(MainActivity.numberFormat.format(o.getPremio()));
        ((TextView) v.findViewById(R.id.liquido)).setText(MainActivity.numberFormat.format(o.getLiquido()));
        lista.addView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
