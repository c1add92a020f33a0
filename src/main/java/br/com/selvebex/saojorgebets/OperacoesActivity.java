/*
 * Lists a user's operations grouped by calendar day over a date range held in two dd/MM/yyyy text
 * fields, with totals for the range below the list. onCreate chooses whose operations to show,
 * fills the fields with the current week and calls getOperacoes. The week buttons, the date
 * pickers and the day dialog's reload call getOperacoes again. getOperacoes posts the range to the
 * server; a reply starting with "->" is parsed into ops and handed to filtrar, which splits it
 * into days and fills the list and totals. The single Calendar c is shared and overwritten by the
 * date picker, getOperacoes and filtrar, so none of them may rely on a value another left in it.
 */
package br.com.selvebex.saojorgebets;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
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

/**
 * The operations of one user per day over a date range (this week at first): the logged user's
 * own, or those of the user given in the "user" extra (a Usuario JSON, from the admin area).
 * A day opens the day dialog.
 */
public class OperacoesActivity extends AppCompatActivity {

    /**
     * The user whose operations are listed; the logged user (MainActivity.user) still signs every
     * request and decides which totals are visible.
     */
    private Usuario usuario;
    /**
     * The operations of the last successful reply; getOperacoes replaces the list on each such
     * reply and filtrar reads it.
     */
    private ArrayList<Operacao> ops = new ArrayList<>();
    private EditText ed_dataIni, ed_dataFin;
    private ListView lista;
    private ListaOperacoes lo;
    private ProgressBar load;
    private View msg;
    private TextView qtd, vendido, comissao, premio, liquido;
    /**
     * format_date is the text form used in both fields; format_long turns a date into a number
     * such as yyyyMMdd000000 for a midnight, so day limits in filtrar compare as plain longs.
     */
    private SimpleDateFormat format_date = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat format_long = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Scratch calendar shared by the picker, getOperacoes and filtrar; each sets it before use.
     */
    private Calendar c = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operacoes);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        MainActivity.load(this);

        usuario = MainActivity.user;
        // Without the extra, the screen is the logged user's own bet history; with it, the user
        // decoded from the JSON is shown and named in the title.
        if (getIntent().hasExtra("user")) {
            usuario = new Usuario();
            usuario.loadObject(getIntent().getStringExtra("user"));
            setTitle("Histórico: " + usuario.nome);
        } else {
            setTitle("Apostas");
        }

        ed_dataIni = (EditText) findViewById(R.id.inicio);
        ed_dataFin = (EditText) findViewById(R.id.fim);
        lista = (ListView) findViewById(R.id.lista);
        load = (ProgressBar) findViewById(R.id.load);
        msg = findViewById(R.id.msg);
        qtd = (TextView) findViewById(R.id.qtd);
        vendido = (TextView) findViewById(R.id.vendido);
        comissao = (TextView) findViewById(R.id.comissao);
        premio = (TextView) findViewById(R.id.premio);
        liquido = (TextView) findViewById(R.id.liquido);

        // A tipo 0 user sees no commission or net, and the total is what he bet.
        if (MainActivity.user.tipo == 0) {
            findViewById(R.id.lb_comissao).setVisibility(View.GONE);
            comissao.setVisibility(View.GONE);
            findViewById(R.id.lb_liquido).setVisibility(View.GONE);
            liquido.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.lb_vendido)).setText("Apostou:");
        }

        // Either date field opens a date picker; a chosen date reloads the operations.
        View.OnClickListener calendario = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The field's text, split on '/', gives the day, month and year the picker opens
                // on, so the field must already hold a full dd/MM/yyyy date.
                String[] s = ((EditText) v).getText().toString().split("/");
                // DatePicker months start at 0, so the field's month is lowered by one going in,
                // and the chosen zero-based month goes into c unchanged.
                DatePickerDialog mDatePicker = new DatePickerDialog(OperacoesActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Only the date fields of c are set; whatever time of day it held stays,
                        // but format_date prints just the date.
                        c.set(selectedyear, selectedmonth, selectedday);
                        ((EditText) v).setText(format_date.format(c.getTime()));
                        // Any change to either field reloads the whole range from the server.
                        getOperacoes();
                    }
                }, Integer.valueOf(s[2]), Integer.valueOf(s[1]) - 1, Integer.valueOf(s[0]));
                mDatePicker.setTitle("Selecione a data");
                mDatePicker.show();
            }
        };
        ed_dataIni.setOnClickListener(calendario);
        ed_dataFin.setOnClickListener(calendario);

        // The fields must be filled before getOperacoes, which parses them to build the request.
        AreaAdmActivity.semanaAtual(ed_dataIni, ed_dataFin);

        getOperacoes();
    }

    /**
     * Handler taking a View: AreaAdmActivity shifts both fields one week back, then the range is
     * reloaded.
     */
    public void semanaAnterior(View v) {
        AreaAdmActivity.semanaAnterior(ed_dataIni, ed_dataFin);
        getOperacoes();
    }

    /**
     * Same as semanaAnterior, one week forward.
     */
    public void semanaPosterior(View v) {
        AreaAdmActivity.semanaPosterior(ed_dataIni, ed_dataFin);
        getOperacoes();
    }

    /**
     * Hides the list and the message behind the progress bar until the reply. In onRequestOutput,
     * text starting with "->" is the operation list; any other text is shown as an alert, with the
     * empty-message view in place of the list.
     */
    private void getOperacoes() {
        load.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
        msg.setVisibility(View.GONE);

        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/get_operacoes") {
            @Override
            public void onRequestOutput(String output) {
                load.setVisibility(View.GONE);
                if (output.startsWith("->")) {
                    ops = Operacao.getArray(output.substring("->".length()));
                    filtrar();
                } else {
                    msg.setVisibility(View.VISIBLE);
                    Helper.alert(OperacoesActivity.this, "Alerta", output);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        // id_user and token identify the logged user; id_user_consulta names whose operations are
        // wanted, the same id when the screen shows the user's own.
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("token", MainActivity.user.token);
        request.addField("id_user_consulta", usuario.id_user + "");
        try {
            // The server's end is exclusive: the day after the end field.
            SimpleDateFormat format_server = new SimpleDateFormat("yyyy-MM-dd");
            // Example: fields from day D to day D+6 send init D and end D+7 in yyyy-MM-dd, so the
            // whole last day falls inside the range.
            request.addField("init", format_server.format(format_date.parse(ed_dataIni.getText().toString())));
            c.setTime(format_date.parse(ed_dataFin.getText().toString()));
            c.add(Calendar.DATE, 1);
            request.addField("end", format_server.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        request.send();
    }

    /**
     * One OperacaoByDia per calendar day of the range (midnight to the next midnight, as
     * yyyyMMddHHmmss numbers), with the range's totals below the list.
     */
    private void filtrar() {
        // Walks the range day by day: dataIni is the first day's midnight and dataFin the midnight
        // after the end field, both as yyyyMMddHHmmss longs. Each step moves c one day on, gives
        // OperacaoByDia the day's label and its bounds from i up to the next midnight, then i
        // takes that next midnight. A range from D to D+6 yields seven days; an end before the
        // start runs the loop zero times.
        int qtd = 0;
        float total = 0, comis = 0, premio = 0, liquido = 0;
        ArrayList<OperacaoByDia> dias = new ArrayList<>();
        try {
            long dataIni = Long.valueOf(format_long.format(format_date.parse(ed_dataIni.getText().toString())));
            c.setTime(format_date.parse(ed_dataFin.getText().toString()));
            c.add(Calendar.DAY_OF_MONTH, 1);
            long dataFin = Long.valueOf(format_long.format(c.getTime()));
            // c restarts at the first midnight because the line above left it on dataFin.
            c.setTime(format_long.parse("" + dataIni));
            for (long i = dataIni; i < dataFin; i = Long.valueOf(format_long.format(c.getTime()))) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                OperacaoByDia o = new OperacaoByDia(ops, format_date.format(format_long.parse("" + i)), i, Long.valueOf(format_long.format(c.getTime())));
                qtd += o.getQtd();
                total += o.getTotal();
                comis += o.getComis();
                premio += o.getPremio();
                // The net adds the day's cash complement to sales and takes off commission and
                // prizes: 100 sold, 15 complement, 10 commission and 40 in prizes give 65.
                liquido += o.getTotal() + o.getCompCaixa() - o.getComis() - o.getPremio();
                dias.add(o);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.qtd.setText("" + qtd);
        vendido.setText(MainActivity.numberFormat.format(total) + " R$");
        comissao.setText(MainActivity.numberFormat.format(comis) + " R$");
        this.premio.setText(MainActivity.numberFormat.format(premio) + " R$");
        this.liquido.setText(MainActivity.numberFormat.format(liquido) + " R$");

        // A new adapter is built on each load, and the click listener reads lo at click time, so
        // it reaches the current days.
        lo = new ListaOperacoes(this, dias, MainActivity.user);
        lista.setAdapter(lo);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The day dialog receives whether the logged user's tipo is non-zero, plus hooks
                // to show the progress bar, reload the range after a change and find an
                // operation's owner.
                new AlertaOperacao(OperacoesActivity.this, lo.getItem(position), MainActivity.user.tipo != 0) {
                    @Override
                    public void goneViews() {
                        load.setVisibility(View.VISIBLE);
                        lista.setVisibility(View.GONE);
                        msg.setVisibility(View.GONE);
                    }

                    @Override
                    public void reload() {
                        getOperacoes();
                    }

                    @Override
                    public Usuario getUserByOperacao(Operacao op) {
                        // Only operations of the user on screen resolve to a Usuario; any other
                        // owner gives null.
                        return op.id_user == usuario.id_user ? usuario : null;
                    }
                };
            }
        });

        // The adapter has a row for each day even without operations, so it is empty only when the
        // range contains no day.
        if (lo.isEmpty()) {
            lista.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        } else {
            lista.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app bar's up arrow closes the screen and consumes the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
