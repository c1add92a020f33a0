/*
 * Administrative screen that either lists accounts by category or shows betting operations for a
 * date range, both in one ListView whose adapter is swapped. onCreate fills the report spinner
 * from MainActivity.user and MainActivity.config, sets the current week and loads the list of
 * cambistas. User lists flow from getUsuarios to filtraUsuarios to a ListaUsuarios adapter, and a
 * tap leads through showDialog and showDialogValor to pagamento or comp_caixa, which POST and then
 * reload the list. Reports flow from getOperacoes, which picks an endpoint by the spinner text, to
 * filtrar, which groups the result per day into OperacaoByDia rows and fills the totals bar. The
 * tipo field, the shared Calendar c and the load/lista/msg visibility trio are state shared by all
 * of these paths.
 */
package br.com.selvebex.saojorgebets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AreaAdmActivity extends AppCompatActivity {

    /**
     * Category codes for getUsuarios and filtraUsuarios; they select which Usuario.tipo values are
     * listed, and EXCLUIDOS happens to equal the tipo it lists.
     */
    private final int CAMBISTAS = 1;
    private final int USUARIOS = 2;
    private final int GERENTES = 3;
    private final int ADMINISTRADORES = 4;
    private final int EXCLUIDOS = -4;
    /**
     * Operations from the last report response, sorted with the largest getTime() first; filtrar
     * reads them.
     */
    private ArrayList<Operacao> ops = new ArrayList<>();
    private ArrayList<Usuario> usuarios = new ArrayList<>();
    /**
     * One list object for the whole activity: filtraUsuarios clears and refills it, so closures
     * that hold it see later contents.
     */
    private ArrayList<Usuario> usuariosFiltrados = new ArrayList<>();
    private TextView titulo;
    private EditText ed_dataIni;
    private EditText ed_dataFin;
    private EditText txt_pesquisa;
    private ListView lista;
    private ListaUsuarios lu;
    private ListaOperacoes lo;
    private AreaAdmActivity mActivity;
    private View msg;
    private View menu_inf;
    private View menu_sup;
    private View search_sup_bar;
    private View type_sup_bar;
    private Spinner hist_type;
    /**
     * format_date is the text form in the date fields; format_long turns a date into a sortable
     * long such as a midnight start ending in 000000, used for dataIni and dataFin.
     */
    private SimpleDateFormat format_date = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat format_long = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Bounds of the report range as yyyyMMddHHmmss longs, with dataFin at midnight of the day
     * after the end field.
     */
    private long dataIni;
    private long dataFin;
    /**
     * Shared by getOperacoes and filtrar, which both reset it with setTime before use.
     */
    private Calendar c = Calendar.getInstance();
    private ProgressBar load;
    private TextView qtd;
    private TextView vendido;
    private TextView recebidos;
    private TextView premio;
    private TextView outros;
    private TextView liquido;
    private TextView modalidade;
    /**
     * Category of the list on screen; later reloads, text-filter refreshes and onActivityResult
     * reuse it.
     */
    private int tipo = CAMBISTAS;

    /**
     * Held true only while getOperacoes runs on this thread, so a nested updateHist call made
     * during that run does nothing.
     */
    private boolean isWorkingGetOperacoes = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_adm);
        setTitle("Área administrativa");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        titulo = (TextView) findViewById(R.id.titulo);
        lista = (ListView) findViewById(R.id.lista);
        load = (ProgressBar) findViewById(R.id.load);
        msg = findViewById(R.id.msg);
        menu_inf = findViewById(R.id.menu_inf);
        menu_sup = findViewById(R.id.menu_sup);
        qtd = (TextView) findViewById(R.id.qtd);
        ed_dataIni = (EditText) findViewById(R.id.inicio);
        ed_dataFin = (EditText) findViewById(R.id.fim);
        txt_pesquisa = (EditText) findViewById(R.id.txt_pesquisa);
        vendido = (TextView) findViewById(R.id.vendido);
        recebidos = (TextView) findViewById(R.id.recebidos);
        premio = (TextView) findViewById(R.id.premio);
        liquido = (TextView) findViewById(R.id.liquido);
        outros = (TextView) findViewById(R.id.outros);
        modalidade = (TextView) findViewById(R.id.modalidade);
        search_sup_bar = findViewById(R.id.search_sup_bar);
        type_sup_bar = findViewById(R.id.type_sup_bar);
        hist_type = (Spinner) findViewById(R.id.hist_type);

        mActivity = this;

        // Labels must match the cases in getOperacoes exactly, since any other label makes it
        // throw an Error.
        ArrayList<String> histTypes = new ArrayList<>();

        // A tipo 2 user whose id_user equals id_gerente starts with "Geral"; everyone else starts
        // with "Em Aberto". If that user is also their own id_user_admin, "Geral" is added again
        // below.
        if (MainActivity.user.tipo == 2 && MainActivity.user.id_user == MainActivity.user.id_gerente) {
            histTypes.add("Geral");
        } else {
            histTypes.add("Em Aberto");
        }
        // Live and lottery reports each need their config flag plus the same rank test as the full
        // set below: tipo 3 or 4, or tipo 2 acting as its own admin.
        if (MainActivity.config.habilita_inplay == 1 && (MainActivity.user.tipo == 3 || MainActivity.user.tipo == 4 || (MainActivity.user.tipo == 2 && MainActivity.user.id_user == MainActivity.user.id_user_admin))) {
            histTypes.add("Ao vivo");
        }
        if (MainActivity.config.loto_enable == 1 && (MainActivity.user.tipo == 3 || MainActivity.user.tipo == 4 || (MainActivity.user.tipo == 2 && MainActivity.user.id_user == MainActivity.user.id_user_admin))) {
            histTypes.add("Loteria");
        }
        if (MainActivity.user.tipo == 3 || MainActivity.user.tipo == 4 || (MainActivity.user.tipo == 2 && MainActivity.user.id_user == MainActivity.user.id_user_admin)) {
            histTypes.add("Geral");
            histTypes.add("Premios");
            histTypes.add("Operações");
            histTypes.add("Risco");
            histTypes.add("Próximos de premiar");
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, histTypes);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        hist_type.setAdapter(dataAdapter);

        // Shared by both date fields: it opens a picker on the field's current dd/MM/yyyy text and
        // writes the choice back in that format.
        View.OnClickListener calendario = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EditText e = (EditText) v;
                String[] s = e.getText().toString().split("/");
                // The split relies on the field holding day/month/year; a field in another shape
                // would fail here with an index or number error.
                int mYear = Integer.valueOf(s[2]);
                // DatePickerDialog takes months from 0, so one is subtracted here and added back
                // in onDateSet.
                int mMonth = Integer.valueOf(s[1]) - 1;
                int mDay = Integer.valueOf(s[0]);
                DatePickerDialog mDatePicker = new DatePickerDialog(AreaAdmActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        EditText e = (EditText) v;
                        String s;
                        if (selectedday < 10)
                            s = "0" + selectedday;
                        else
                            s = selectedday + "";
                        // Zero padding keeps the text parseable by format_date; picking day 5 of
                        // month index 2 gives "05/03/" followed by the year.
                        selectedmonth += 1;
                        if (selectedmonth < 10)
                            s += "/0" + selectedmonth + "/" + selectedyear;
                        else
                            s += "/" + selectedmonth + "/" + selectedyear;
                        e.setText(s);

                        // Any date change reloads the report, even when the screen is showing a
                        // user list.
                        getOperacoes();
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Selecione a data");
                mDatePicker.show();
            }
        };

        ed_dataIni.setOnClickListener(calendario);
        ed_dataFin.setOnClickListener(calendario);

        // Fills the fields before the spinner listener or any report reads them, so getOperacoes
        // always finds parseable dates.
        semanaAtual(ed_dataIni, ed_dataFin);

        txt_pesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit against the already loaded usuarios, with no new
                // request.
                filtraUsuarios(tipo);
            }
        });

        hist_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android also reports the first selection once the adapter is set, so a report
                // request normally follows screen creation.
                updateHist();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        MainActivity.load(this);

        // A blocked (tipo -3) user is only warned; the screen still loads.
        if (MainActivity.user.tipo == -3)
            Helper.alert(mActivity, "Atenção", "Seu cadastro foi bloqueado. Nenhuma aposta poderá ser feita e algumas funções fora desabilitadas até que o problema seja resolvido.\nEntre em contato com o administrador do sistema.");

        // Starts on the cambistas list; the report bars stay hidden until the operations menu item
        // is chosen.
        getUsuarios(CAMBISTAS);
    }

    /**
     * Button handler: shifts both fields a week back and reloads the report.
     */
    public void semanaAnterior(View v) {
        semanaAnterior(ed_dataIni, ed_dataFin);
        getOperacoes();
    }

    /**
     * Button handler: shifts both fields forward, capped at today by the static overload, and
     * reloads.
     */
    public void semanaPosterior(View v) {
        semanaPosterior(ed_dataIni, ed_dataFin);
        getOperacoes();
    }

    /**
     * Sets end to today and start to the Monday of this week; on a Monday both fields show the
     * same day.
     */
    static void semanaAtual(EditText ed_dataIni, EditText ed_dataFin) {
        SimpleDateFormat format_date = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        c.setTime(d);
        ed_dataFin.setText(format_date.format(d));
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DATE, -1);
        }
        ed_dataIni.setText(format_date.format(c.getTime()));
    }

    /**
     * Moves a dd/MM/yyyy range to the week before its start; OperacoesActivity and
     * EstatisticasActivity move theirs with it too.
     */
    static void semanaAnterior(EditText ed_dataIni, EditText ed_dataFin) {
        SimpleDateFormat format_date = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        try {
            Date d = format_date.parse(ed_dataIni.getText().toString());
            c.setTime(d);
            // The do-while moves at least one day, so a start that is already a Monday jumps to
            // the previous Monday instead of staying put.
            do {
                c.add(Calendar.DATE, -1);
            } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
            ed_dataIni.setText(format_date.format(c.getTime()));
            // End is start plus six days, the Sunday of that week.
            c.add(Calendar.DATE, 6);
            ed_dataFin.setText(format_date.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    static void semanaPosterior(EditText ed_dataIni, EditText ed_dataFin) {
        SimpleDateFormat format_date = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        try {
            Date d = format_date.parse(ed_dataFin.getText().toString());
            c.setTime(d);
            // The do-while steps to the next Sunday after the current end, but never past today.
            // Then it steps back to the Monday of that end's week, which is the end itself when
            // the end is a Monday.
            do {
                c.add(Calendar.DATE, 1);
            } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
            // Capping at today keeps the end from reaching a future day, so the last week can be
            // partial.
            Date hoje = new Date();
            if (hoje.getTime() < c.getTime().getTime())
                c.setTime(hoje);
            ed_dataFin.setText(format_date.format(c.getTime()));
            while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                c.add(Calendar.DATE, -1);
            }
            ed_dataIni.setText(format_date.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void updateHist() {
        if (!isWorkingGetOperacoes) {
            isWorkingGetOperacoes = true;
            getOperacoes();
            isWorkingGetOperacoes = false;
        }
    }

    public void pesquisaUsuario(View view) {
        filtraUsuarios(tipo);
    }

    private void getOperacoes() {
        String endpoint;
        String item = (String) hist_type.getSelectedItem();
        // Each spinner label picks its own server endpoint; all endpoints get the same key, user,
        // token and date fields.
        switch (item) {
            case "Em Aberto":
                endpoint = "get_operacoes_admin_aberto";
                break;
            case "Ao vivo":
                endpoint = "get_operacoes_admin_aovivo";
                break;
            case "Loteria":
                endpoint = "get_operacoes_admin_loto";
                break;
            case "Geral":
                endpoint = "get_operacoes_admin";
                break;
            case "Premios":
                endpoint = "get_operacoes_admin_premio";
                break;
            case "Operações":
                endpoint = "get_operacoes_admin_caixa";
                break;
            case "Risco":
                endpoint = "get_operacoes_admin_risco";
                break;
            case "Próximos de premiar":
                endpoint = "get_quase_ganha";
                break;
            default:
                // Reached only if a spinner label has no case here.
                throw new Error("Filtro de histórico " + item + " não encontrado");
        }

        load.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
        msg.setVisibility(View.GONE);

        // The balance refresh runs with every report load and overwrites the title with the user's
        // balance.
        getSaldo();

        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/" + endpoint) {
            @Override
            public void onRequestOutput(String output) {
                // Replies starting with "->" carry data after the marker; any other reply is shown
                // as an alert text.
                if (output.startsWith("->")) {
                    ops = Operacao.getArray(output.substring("->".length()));
                    // The comparator takes its arguments in reverse, giving descending time; the
                    // difference is cast to int.
                    Collections.sort(ops, new Comparator<Operacao>() {
                        public int compare(Operacao op2, Operacao op1) {
                            return (int) (op1.getTime() - op2.getTime());
                        }
                    });
                    filtrar();
                } else
                    Helper.alert(mActivity, "Alerta", output);
                load.setVisibility(View.GONE);
                // lo is still null if no report was ever built, and then the empty message shows.
                if (lo == null || lo.isEmpty()) {
                    lista.setVisibility(View.GONE);
                    msg.setVisibility(View.VISIBLE);
                } else {
                    lista.setVisibility(View.VISIBLE);
                    msg.setVisibility(View.GONE);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("token", MainActivity.user.token);

        try {
            SimpleDateFormat format_server = new SimpleDateFormat("yyyy-MM-dd");
            // Server dates use yyyy-MM-dd. If the start text does not parse, neither init nor end
            // is added, yet the request is still sent.
            request.addField("init", format_server.format(format_date.parse(ed_dataIni.getText().toString())));
            Date d = format_date.parse(ed_dataFin.getText().toString());
            // End is pushed one day later so the whole last day is inside the range: an end field
            // on a Sunday is sent as the following Monday.
            c.setTime(d);
            c.add(Calendar.DATE, 1);
            request.addField("end", format_server.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        request.send();
    }

    private void getUsuarios(final int tipo) {
        // Stored before the request so the text watcher and later reloads filter by the same
        // category.
        this.tipo = tipo;

        load.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
        msg.setVisibility(View.GONE);
        menu_sup.setVisibility(View.GONE);
        menu_inf.setVisibility(View.GONE);
        type_sup_bar.setVisibility(View.GONE);

        // Any code other than the four named ones, USUARIOS included, shows "Outros usuários".
        if (tipo == CAMBISTAS)
            titulo.setText("Cambistas");
        else if (tipo == GERENTES)
            titulo.setText("Gerentes");
        else if (tipo == ADMINISTRADORES)
            titulo.setText("Administradores");
        else if (tipo == EXCLUIDOS)
            titulo.setText("Excluidos");
        else
            titulo.setText("Outros usuários");

        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/get_users_admin") {
            @Override
            public void onRequestOutput(String output) {
                if (output.startsWith("->")) {
                    // The full list replaces usuarios; the category filter and the search text are
                    // then applied locally.
                    usuarios = Usuario.getArray(output.substring("->".length()));
                    filtraUsuarios(tipo);
                } else {
                    Helper.alert(mActivity, "Alerta", output);
                }
                load.setVisibility(View.GONE);
                // Decided on the filtered list, so an error reply leaves whatever was filtered
                // before.
                if (usuariosFiltrados.isEmpty()) {
                    lista.setVisibility(View.GONE);
                    msg.setVisibility(View.VISIBLE);
                } else {
                    lista.setVisibility(View.VISIBLE);
                    msg.setVisibility(View.GONE);
                }
            }
        };
        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user", MainActivity.user.id_user + "");
        request.addField("token", MainActivity.user.token);
        request.send();
    }

    /**
     * The query is trimmed and lowercased, and both sides pass through Helper.removerAcentos; an
     * empty query matches every name. A query of " Ana " becomes "ana" and matches "Mariana".
     */
    private boolean possuiNoNome(String nome) {
        String find = Helper.removerAcentos(txt_pesquisa.getText().toString().toLowerCase().trim());
        return find.isEmpty() || Helper.removerAcentos(nome.toLowerCase()).contains(find);
    }

    private void filtraUsuarios(int tipo) {
        // Rebuilt on every call from the full usuarios list.
        usuariosFiltrados.clear();
        for (int i = 0; i < usuarios.size(); i++) {
            Usuario usuario = usuarios.get(i);
            // Cambistas are users of tipo 1 or -2.
            if (tipo == CAMBISTAS && (usuario.tipo == 1 || usuario.tipo == -2)) {
                // A manager prefix is looked up only for cambistas whose id_gerente is positive
                // and not the viewing user's own id.
                for (int j = 0; j < usuarios.size() && usuario.id_gerente > 0 && usuario.id_gerente != MainActivity.user.id_user; j++) {
                    Usuario gerente = usuarios.get(j);
                    // The prefix edits the shared Usuario object, so the "(" check stops a second
                    // prefix on the next keystroke. Because the prefix is part of nome, searching
                    // by the manager's name also finds the cambista.
                    if (usuario.id_gerente == gerente.id_gerente && gerente.tipo == 2 && !usuario.nome.startsWith("("))
                        usuario.nome = "(" + gerente.nome + ") " + usuario.nome;
                }
                if (possuiNoNome(usuario.nome))
                    usuariosFiltrados.add(usuario);
            } else if (tipo == USUARIOS) {
                if (usuario.tipo == 0 && possuiNoNome(usuario.nome))
                    usuariosFiltrados.add(usuario);
            } else if (tipo == ADMINISTRADORES) {
                // The administrators list holds tipo 2 and -3 users and is filled only when the
                // viewer is tipo 3.
                if (MainActivity.user.tipo == 3 && (usuario.tipo == 2 || usuario.tipo == -3) && possuiNoNome(usuario.nome))
                    usuariosFiltrados.add(usuario);
            } else if (tipo == GERENTES) {
                // Managers exclude the viewer's own id_user_admin, as the excluded list does
                // below.
                if (usuario.tipo == 2 && usuario.id_user != MainActivity.user.id_user_admin && possuiNoNome(usuario.nome))
                    usuariosFiltrados.add(usuario);
            } else if (tipo == EXCLUIDOS) {
                if (usuario.tipo == -4 && usuario.id_user != MainActivity.user.id_user_admin && possuiNoNome(usuario.nome))
                    usuariosFiltrados.add(usuario);
            }
        }
        // A fresh adapter and click listener each time; a tap opens the action menu for that row's
        // user.
        lu = new ListaUsuarios(usuariosFiltrados, this);
        lista.setAdapter(lu);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                showDialog((Usuario) lu.getItem(position));
            }
        });
    }

    private void pagamento(final Usuario user, final String tipo, final float valor, final boolean zerar) {
        // Only tipo 2 and tipo 3 viewers may move money; others get a toast and nothing is sent.
        if (MainActivity.user.tipo == 2 || MainActivity.user.tipo == 3) {
            load.setVisibility(View.VISIBLE);
            lista.setVisibility(View.GONE);
            msg.setVisibility(View.GONE);
            HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/pagemento_admin") {
                @Override
                public void onRequestOutput(String output) {
                    // Same object as usuariosFiltrados, so the check below sees the list as it is
                    // when the reply arrives.
                    ArrayList<Usuario> u_list = usuariosFiltrados;
                    if (output.startsWith("->")) {
                        // On success the current category is reloaded and the viewer's balance
                        // refreshed.
                        getUsuarios(AreaAdmActivity.this.tipo);
                        Helper.alert(mActivity, "Alerta", "Operação de " + tipo + " realizada com sucesso.");
                        getSaldo();
                    } else {
                        Helper.alert(mActivity, "Alerta", output);
                    }
                    load.setVisibility(View.GONE);
                    if (u_list.isEmpty()) {
                        lista.setVisibility(View.GONE);
                        msg.setVisibility(View.VISIBLE);
                    } else {
                        lista.setVisibility(View.VISIBLE);
                        msg.setVisibility(View.GONE);
                    }
                }
            };
            request.addField("key_android", getResources().getString(R.string.key_android));
            request.addField("id_user", MainActivity.user.id_user + "");
            request.addField("id_user_beneficiado", user.id_user + "");
            request.addField("tipo", tipo);
            request.addField("valor", "" + valor);
            request.addField("token", MainActivity.user.token);
            // zerar is sent as "true" or "false"; showDialog sets it only when zeroing a balance.
            request.addField("zerar", zerar + "");
            request.send();
        } else {
            Toast.makeText(this, "Administrador bloqueado", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDialog(final Usuario u) {
        CharSequence[] charSequences;

        // Menu positions mean different actions per array, and the switch below tests u.tipo again
        // to tell them apart. For tipo 0 users position 3 is history; restricted viewers or
        // excluded users get two items, so positions 2 to 5 never occur for them.
        if (u.tipo == 0)
            charSequences = new CharSequence[]{"Ver cadastro", "Adicionar creditos", "Retirar creditos", "Ver histórico"};
        else if (MainActivity.user.tipo == 4 || u.tipo == -4)
            charSequences = new CharSequence[]{"Ver cadastro", "Ver histórico"};
        else
            charSequences = new CharSequence[]{"Ver cadastro", "Ver histórico", "Zerar saldo", "Depositar valor", "Transferir valor", "Complemento Caixa"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("O que deseja fazer");
        builder.setItems(charSequences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Requests use code 1; onActivityResult ignores the code and reloads the list.
                switch (item) {
                    case 0://detalhar
                        Intent i = new Intent(mActivity, UsuarioActivity.class);
                        i.putExtra("user", u.getJSON().toString());
                        mActivity.startActivityForResult(i, 1);
                        break;
                    case 1://adicionar creditos ou historico
                        if (u.tipo == 0)
                            showDialogValor(u, "add créditos");
                        else {
                            i = new Intent(mActivity, OperacoesActivity.class);
                            i.putExtra("user", u.getJSON().toString());
                            mActivity.startActivityForResult(i, 1);
                        }
                        break;
                    case 2://retirar creditos ou zerar saldo
                        if (u.tipo == 0)
                            showDialogValor(u, "remover créditos");
                        else {
                            // Balances within one cent of zero count as zero and nothing is sent.
                            if (u.saldo > -0.01 && u.saldo < 0.01)
                                Toast.makeText(AreaAdmActivity.this, "Saldo já é zero.", Toast.LENGTH_SHORT).show();
                            else if (u.saldo > 0) {
                                // A positive balance is zeroed by a transfer of the whole balance
                                // with zerar set.
                                AlertDialog.Builder mensagem = new AlertDialog.Builder(AreaAdmActivity.this);
                                mensagem.setTitle("Atenção");
                                mensagem.setMessage("Tem certeza?");
                                mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        pagamento(u, "transferencia", u.saldo, true);
                                    }
                                });
                                mensagem.show();
                            } else {
                                // A negative balance is zeroed by depositing its absolute value: a
                                // balance of -25.5 sends a deposit of 25.5.
                                AlertDialog.Builder mensagem = new AlertDialog.Builder(AreaAdmActivity.this);
                                mensagem.setTitle("Atenção");
                                mensagem.setMessage("Tem certeza?");
                                mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        pagamento(u, "deposito", -u.saldo, true);
                                    }
                                });
                                mensagem.show();
                            }
                        }
                        break;
                    case 3://deposito
                        // Position 3 is history for tipo 0 users and a deposit prompt for the
                        // others.
                        if (u.tipo == 0) {
                            i = new Intent(mActivity, OperacoesActivity.class);
                            i.putExtra("user", u.getJSON().toString());
                            mActivity.startActivityForResult(i, 1);
                        } else
                            showDialogValor(u, "deposito");
                        break;
                    case 4://transferencia
                        showDialogValor(u, "transferencia");
                        break;
                    case 5://complemeto de caixa
                        showDialogValor(u, "comp. caixa");
                        break;
                }

                // Dismissed after any choice; the dialogs or activities opened above carry on by
                // themselves.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDialogValor(final Usuario u, final String tipo) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle(tipo.toUpperCase());
        mensagem.setMessage("Digite o valor");
        View v = mActivity.getLayoutInflater().inflate(R.layout.alert_valor, null);
        final EditText input = (EditText) v.findViewById(R.id.valor);
        mensagem.setView(v);
        mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                float valor = 0;
                // A blank entry or text that is no number counts as 0 and is rejected by the check
                // below, so only strictly positive values reach the server. A comma is read as the
                // decimal separator.
                if (!input.getText().toString().trim().isEmpty()) {
                    try {
                        valor = Float.valueOf(input.getText().toString().trim().replace(",", "."));
                    } catch (NumberFormatException e) {
                        valor = 0;
                    }
                }
                if (valor > 0) {
                    // For a tipo 2 user every label, "comp. caixa" included, goes to pagamento;
                    // other users reach comp_caixa only through that label, and a label outside
                    // this chain sends nothing.
                    if (u.tipo == 2)
                        pagamento(u, tipo, valor, false);
                    else if (tipo.equals("deposito"))
                        pagamento(u, tipo, valor, false);
                    else if (tipo.equals("saque"))
                        pagamento(u, tipo, valor, false);
                    else if (tipo.equals("transferencia"))
                        pagamento(u, tipo, valor, false);
                    else if (tipo.equals("add créditos"))
                        pagamento(u, tipo, valor, false);
                    else if (tipo.equals("remover créditos"))
                        pagamento(u, tipo, valor, false);
                    else if (tipo.equals("comp. caixa"))
                        comp_caixa(u, valor);
                } else
                    Helper.alert(mActivity, tipo.toUpperCase(), "O valor tem que ser maior que zero");
            }
        });
        mensagem.show();
    }

    public void getSaldo() {
        // Posts the viewer's name, token and the configured admin; no user id is sent.
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/update_cambista") {
            @Override
            public void onRequestOutput(String output) {
                // Only a "->" reply is used; any other reply is dropped without a message.
                if (output.startsWith("->")) {
                    // The reply replaces the fields of MainActivity.user and is saved at once, so
                    // other screens see the new balance.
                    MainActivity.user.loadObject(output.substring("->".length()));
                    MainActivity.salva(mActivity.getApplicationContext());

                    titulo.setText("Saldo: " + MainActivity.numberFormat.format(MainActivity.user.saldo) + " R$");
                }
            }
        };
        request.addField("key_android", mActivity.getResources().getString(R.string.key_android));
        request.addField("usuario", MainActivity.user.nome);
        request.addField("token", MainActivity.user.token);
        request.addField("id_user_admin", MainActivity.config.admin);
        request.send();
    }

    /**
     * Splits the range into one OperacaoByDia per day, each built from the full ops list, and sums
     * their totals for the bar at the bottom.
     */
    private void filtrar() {
        int qtd = 0;
        float total = 0;
        float premio = 0;
        float outros = 0;
        float receb = 0;
        float comp_caixa = 0;
        long i;

        ArrayList<OperacaoByDia> operacaoByDias = new ArrayList<>();
        try {
            Date d = format_date.parse(ed_dataIni.getText().toString());
            // A start field on a Monday becomes that Monday with 000000 time.
            dataIni = Long.valueOf(format_long.format(d));
            d = format_date.parse(ed_dataFin.getText().toString());
            c.setTime(d);
            c.add(Calendar.DAY_OF_MONTH, 1);
            // Midnight after the end day, so the loop below includes the end day itself.
            dataFin = Long.valueOf(format_long.format(c.getTime()));
            // If the start is after the end, the start field is reset to the end date and a
            // one-day range is reported.
            if (dataIni > dataFin) {
                ed_dataIni.setText(format_date.format(d));
                dataIni = Long.valueOf(format_long.format(d));
            }
            Date inicio = format_long.parse("" + dataIni);
            c.setTime(inicio);
            // The step reads c after it was moved inside the body, so each pass covers [i, next
            // midnight): Monday to Sunday gives seven rows and stops when i reaches dataFin.
            for (i = dataIni; i < dataFin; i = Long.valueOf(format_long.format(c.getTime()))) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                // The row label is the day in dd/MM/yyyy; the two longs bound the operations that
                // day counts.
                OperacaoByDia o = new OperacaoByDia(ops, format_date.format(format_long.parse("" + i)), i, Long.valueOf(format_long.format(c.getTime())));
                qtd += o.getQtd();
                total += o.getTotal();
                premio += o.getPremio();
                outros += o.getOutros();
                receb += o.getReceb();
                comp_caixa += o.getCompCaixa();
                operacaoByDias.add(o);
            }
        } catch (ParseException e1) {
        }

        this.qtd.setText("" + qtd);
        recebidos.setText(MainActivity.numberFormat.format(receb) + " R$");
        // Net adds cash supplements: receb 100, premio 30 and comp_caixa 10 show 80.
        liquido.setText(MainActivity.numberFormat.format(receb - premio + comp_caixa) + " R$");
        vendido.setText(MainActivity.numberFormat.format(total) + " R$");
        this.premio.setText(MainActivity.numberFormat.format(premio) + " R$");
        // The outros label shows receb minus premio minus outros, not the raw outros sum.
        this.outros.setText(MainActivity.numberFormat.format(receb - premio - outros) + " R$");

        // Replaces the user adapter, so the same ListView now shows day rows.
        lo = new ListaOperacoes(mActivity, operacaoByDias, MainActivity.user);
        lista.setAdapter(lo);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OperacaoByDia o = lo.getItem(position);

                // AlertaOperacao asks this screen through its hooks to hide the list, reload the
                // report and find an operation's user.
                new AlertaOperacao(mActivity, o, true) {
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
                        // Looked up only in the list last filtered, so a user outside it yields
                        // null.
                        Usuario u = null;
                        for (int i = 0; i < usuariosFiltrados.size() && u == null; i++) {
                            if (usuariosFiltrados.get(i).id_user == op.id_user)
                                u = usuariosFiltrados.get(i);
                        }
                        return u;
                    }
                };
            }
        });

        if (MainActivity.user.id_user_admin == 73) {
            modalidade.setVisibility(View.GONE);
            this.outros.setVisibility(View.GONE);
        }

        // lo was just assigned above, so it is never null here.
        if (lo.isEmpty()) {
            lista.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        } else {
            lista.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from a started activity reloads the current category, even when it was
        // cancelled.
        getUsuarios(tipo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_adm, menu);

        // Items are shown by rank: tipo 3 sees all of these; others depend on being their own
        // admin, tipo 4 or config.opcoes == 2.
        menu.findItem(R.id.action_adms).setVisible(MainActivity.user.tipo == 3);
        menu.findItem(R.id.action_usuarios).setVisible(MainActivity.config.opcoes == 2 || MainActivity.user.tipo == 3);
        menu.findItem(R.id.action_gerentes).setVisible(MainActivity.user.id_user == MainActivity.user.id_user_admin || MainActivity.user.tipo == 3 || MainActivity.user.tipo == 4);
        menu.findItem(R.id.action_config).setVisible(MainActivity.user.id_user == MainActivity.user.id_user_admin || MainActivity.user.tipo == 3);
        menu.findItem(R.id.action_resultados).setVisible(MainActivity.user.tipo == 3);
        menu.findItem(R.id.action_deposito).setVisible(MainActivity.config.opcoes == 2 || MainActivity.user.tipo == 3);
        menu.findItem(R.id.action_saque).setVisible(MainActivity.config.opcoes == 2 || MainActivity.user.tipo == 3);
        menu.findItem(R.id.action_regras).setVisible(MainActivity.user.id_user == MainActivity.user.id_user_admin || MainActivity.user.tipo == 3);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each choice first sets the bars for a user list; only the operations item switches to
        // the report layout.
        menu_inf.setVisibility(View.GONE);
        menu_sup.setVisibility(View.GONE);
        search_sup_bar.setVisibility(View.VISIBLE);
        type_sup_bar.setVisibility(View.GONE);
        if (id == R.id.action_ativos) {
            getUsuarios(CAMBISTAS);
            return true;
        }
        if (id == R.id.action_cadastrar) {
            Intent i = new Intent(this, CadastroActivity.class);
            i.putExtra("tipo", 1);
            startActivity(i);
            return true;
        }
        if (id == R.id.action_usuarios) {
            getUsuarios(USUARIOS);
            return true;
        }
        if (id == R.id.action_adms) {
            getUsuarios(ADMINISTRADORES);
            return true;
        }
        if (id == R.id.action_gerentes) {
            getUsuarios(GERENTES);
            return true;
        }
        if (id == R.id.action_excluidos) {
            getUsuarios(EXCLUIDOS);
            return true;
        }
        if (id == R.id.action_config) {
            startActivity(new Intent(this, ConfiguracoesActivity.class));
            return true;
        }
        if (id == R.id.action_regras) {
            startActivity(new Intent(this, RegrasActivity.class));
            return true;
        }
        // Bars are shown before the request so the date fields and spinner are usable while it
        // loads.
        if (id == R.id.action_operacoes) {
            menu_inf.setVisibility(View.VISIBLE);
            menu_sup.setVisibility(View.VISIBLE);
            search_sup_bar.setVisibility(View.GONE);
            type_sup_bar.setVisibility(View.VISIBLE);
            getOperacoes();
            return true;
        }
        if (id == R.id.action_deposito) {
            if (MainActivity.user.tipo == 2 || MainActivity.user.tipo == 3) {
                // The deposit and withdrawal items act on the viewer's own account through the
                // same value dialog.
                showDialogValor(MainActivity.user, "deposito");
            } else {
                Toast.makeText(this, "Administrador bloqueado", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (id == R.id.action_saque) {
            if (MainActivity.user.tipo == 2 || MainActivity.user.tipo == 3) {
                showDialogValor(MainActivity.user, "saque");
            } else {
                Toast.makeText(this, "Administrador bloqueado", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (id == R.id.action_resultados) {
            startActivity(new Intent(this, ResultadosActivity.class));
            return true;
        }
        // Home closes the screen and still falls through to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only tipo 2 and tipo 3 viewers may add a cash supplement; no tipo or zerar field is sent
     * here, unlike pagamento.
     */
    private void comp_caixa(final Usuario user, final float valor) {
        if (MainActivity.user.tipo == 2 || MainActivity.user.tipo == 3) {
            load.setVisibility(View.VISIBLE);
            lista.setVisibility(View.GONE);
            msg.setVisibility(View.GONE);
            HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/comp_caixa") {
                @Override
                public void onRequestOutput(String output) {
                    ArrayList<Usuario> u_list = usuariosFiltrados;
                    if (output.startsWith("->")) {
                        // tipo here is the activity field, since this method has no parameter of
                        // that name.
                        getUsuarios(tipo);
                        Helper.alert(mActivity, "Alerta", "Operação de comp. caixa realizada com sucesso.");
                        getSaldo();
                    } else {
                        Helper.alert(mActivity, "Alerta", output);
                    }
                    load.setVisibility(View.GONE);
                    if (u_list.isEmpty()) {
                        lista.setVisibility(View.GONE);
                        msg.setVisibility(View.VISIBLE);
                    } else {
                        lista.setVisibility(View.VISIBLE);
                        msg.setVisibility(View.GONE);
                    }
                }
            };
            request.addField("key_android", getResources().getString(R.string.key_android));
            request.addField("id_user", MainActivity.user.id_user + "");
            request.addField("id_user_beneficiado", user.id_user + "");
            request.addField("valor", valor + "");
            request.addField("token", MainActivity.user.token);
            request.send();
        } else {
            Toast.makeText(this, "Administrador bloqueado", Toast.LENGTH_SHORT).show();
        }
    }
}
