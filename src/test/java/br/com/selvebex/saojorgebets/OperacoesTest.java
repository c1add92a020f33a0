/*
 * Tests OperacoesActivity, which lists one row per day with totals, together with its day dialog
 * and the password and credit dialogs reached from MainActivity's drawer, all against the stub's
 * operations and users. Every request on the screen shows R.id.load, and espera(act) waits for it
 * to be GONE before anything is read. abreDia moves week by week to an operation's day and taps
 * it, and escolhe picks one of the options offered for an operation. confereTotais works out the
 * expected count and stake from banca.operacoes and compares them with the totals row.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stub.Banca;

/**
 * A seller's or user's own operations (OperacoesActivity), the day dialog (AlertaOperacao), the
 * password before them and selling credit from the drawer.
 */
public class OperacoesTest extends StubTest {

    /**
     * Fixed-width yyyy-MM-dd strings sort in date order, so days are compared with compareTo.
     */
    private static final SimpleDateFormat DIA = new SimpleDateFormat("yyyy-MM-dd");

    /** "Apostas" shows the week per day with totals, the week before, and a day's dialog. */
    @Test
    public void apostasDaSemanaPorDiaComTotais() throws Exception {
        banca("cambista");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the drawer item that starts OperacoesActivity. The started intent is then reused to
        // build the activity.
        gaveta(main, R.id.nav_compras);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(OperacoesActivity.class.getName(), i.getComponent().getClassName());
        OperacoesActivity act = espera(Robolectric.buildActivity(OperacoesActivity.class, i).setup().get());

        Calendar seg = segunda();
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DATE, 1);
        ListView lista = act.findViewById(R.id.lista);
        int dias = 0;
        // Counts the days from Monday up to, but not including, tomorrow. On a Wednesday that
        // gives 3 rows, and on a Monday 1.
        for (Calendar c = (Calendar) seg.clone(); DIA.format(c.getTime()).compareTo(DIA.format(amanha.getTime())) < 0; c.add(Calendar.DATE, 1)) dias++;
        assertEquals(dias, lista.getAdapter().getCount());
        // User 4 is the session's seller, whose balance the later tests check.
        confereTotais(act, 4, DIA.format(seg.getTime()), DIA.format(amanha.getTime()));

        clica(act, "<");
        espera(act);
        // A past week is shown whole, with 7 rows.
        assertEquals(7, lista.getAdapter().getCount());
        Calendar segAnterior = (Calendar) seg.clone();
        segAnterior.add(Calendar.DATE, -7);
        // The start field shows the previous Monday in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(segAnterior.getTime()), ((EditText) act.findViewById(R.id.inicio)).getText().toString());
        // The seed must have bets in the week before, or this test would pass without checking
        // totals.
        assertTrue(confereTotais(act, 4, DIA.format(segAnterior.getTime()), DIA.format(seg.getTime())) > 0);

        // The day of a won (3) and a lost (4) ticket: green and red rows.
        Dialog dia = abreDia(act, 3);
        ListView ops = dia.findViewById(R.id.lista);
        View ganhou = linha(ops, 3), perdeu = linha(ops, 4);
        assertTrue(textos(ganhou).contains("Ganhou") && textos(perdeu).contains("Perdeu"));
        // ConstantState is compared because each getDrawable call returns a new instance.
        assertEquals(ContextCompat.getDrawable(act, R.drawable.bg_green).getConstantState(), ganhou.findViewById(R.id.conteiner).getBackground().getConstantState());
        assertEquals(ContextCompat.getDrawable(act, R.drawable.bg_red).getConstantState(), perdeu.findViewById(R.id.conteiner).getBackground().getConstantState());
    }

    /** Cancel an open ticket and restore it; past temp_cancelar it is refused. */
    @Test
    public void cancelaERestauraDentroDoPrazo() throws Exception {
        banca("cambista");
        OperacoesActivity act = abreOperacoes(null);

        // The indexes depend on the options listed for the operation's current status. On open
        // ticket 1, index 4 cancels it. Once it is cancelled, index 0 restores it.
        escolhe(abreDia(act, 1), 1, 4);
        confirma();
        esperaMensagem("Cancelou operação com sucesso!");
        assertEquals(4, op(1).getInt("status"));
        // User 4's balance goes from 500 to 520 on cancelling and back to 500 on restoring.
        assertEquals(520, Banca.busca(banca.usuarios, "id_user", 4).getDouble("saldo"), 0.001);
        // Each operation reloads the screen, so the test waits before opening the day again.
        espera(act);

        escolhe(abreDia(act, 1), 1, 0);
        confirma();
        esperaMensagem("Restaurado operação com sucesso!");
        assertEquals(0, op(1).getInt("status"));
        assertEquals(500, Banca.busca(banca.usuarios, "id_user", 4).getDouble("saldo"), 0.001);
        espera(act);

        // Ticket 2 was sold three hours ago, past the bank's 30 minutes.
        escolhe(abreDia(act, 2), 2, 4);
        confirma();
        // The 30-minute limit comes from the bank's temp_cancelar, and the ticket keeps status 0.
        esperaMensagem("Tempo para cancelar esgotado (30 minutos)");
        assertEquals(0, op(2).getInt("status"));
    }

    /** View and share a ticket, validate a pre-ticket; a deposit cannot be viewed. */
    @Test
    public void verCompartilharValidarPreBilhete() throws Exception {
        banca("cambista");
        OperacoesActivity act = abreOperacoes(null);
        // Views and shares use the same link, built from the config's site and the ticket's cupom.
        String link = banca.config.getString("site") + "/bilhete.php?cupom=0000014821";

        escolhe(abreDia(act, 1), 1, 0);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + link, i.getAction() + " " + i.getDataString());

        escolhe(abreDia(act, 1), 1, 1);
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // Operation 7 is a deposit: viewing shows a toast and starts no activity.
        escolhe(abreDia(act, 7), 7, 0);
        assertEquals("Não é possível visualizar esse tipo de operação", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Operation 6 is a pre-ticket. Its option 0 validates it and leaves status 0.
        escolhe(abreDia(act, 6), 6, 0);
        esperaMensagem("Validado com sucesso!");
        assertEquals(0, op(6).getInt("status"));
    }

    /** With pass_enable 1 the password comes first; a wrong one shows "Senha errada". */
    @Test
    public void senhaAntesDasApostas() throws Exception {
        // pass_enable 1 makes opening the operations screen ask for a password first.
        banca.config.put("pass_enable", 1);
        banca("cambista");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        gaveta(main, R.id.nav_compras);
        senha("errada");
        esperaMensagem("Senha errada");
        // A wrong password starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        gaveta(main, R.id.nav_compras);
        senha("cambista123");
        // The right password opens the screen only after it has been checked, so the test waits
        // for the started activity.
        espera(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OperacoesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A seller sells credit to a user by name; zero and an unknown user are refused. */
    @Test
    public void vendeCreditoAoUsuario() throws Exception {
        banca("cambista");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The zero amount and the unknown user are refused before the successful sale.
        vendeCredito(main, "joao", "0");
        esperaMensagem("O valor tem que ser maior que zero");
        vendeCredito(main, "ninguem", "25");
        esperaMensagem("Usuário não encontrado");
        vendeCredito(main, "joao", "25");
        esperaMensagem("Saldo comprado com sucesso");

        // 25 moves from the seller to the user: the user goes from 100 to 125, and the seller from
        // 500 to 475.
        assertEquals(125, Banca.busca(banca.usuarios, "nome", "joao").getDouble("saldo"), 0.001);
        assertEquals(475, Banca.busca(banca.usuarios, "nome", "cambista").getDouble("saldo"), 0.001);
    }

    /** A user (tipo 0) sees what he bet, without commission or net, on the screen and in the day dialog. */
    @Test
    public void usuarioNaoVeComissaoNemLiquido() throws Exception {
        // A user (tipo 0) sees the "Apostou:" label, and the commission and net views are GONE in
        // the totals, in each row and in the day dialog.
        banca("joao");
        OperacoesActivity act = abreOperacoes(null);
        assertEquals("Apostou:", ((TextView) act.findViewById(R.id.lb_vendido)).getText().toString());
        assertEquals(View.GONE, totais(act).findViewById(R.id.comissao).getVisibility());
        assertEquals(View.GONE, totais(act).findViewById(R.id.liquido).getVisibility());
        ListView lista = act.findViewById(R.id.lista);
        View linha = lista.getAdapter().getView(0, null, lista);
        assertTrue(textos(linha).contains("Apostou:") && !textos(linha).contains("Comissão"));

        Dialog dia = abreDia(act, 16);
        assertEquals(View.GONE, dia.findViewById(R.id.liquido).getVisibility());
        assertEquals("Apostou:", ((TextView) dia.findViewById(R.id.lb_total)).getText().toString());
    }

    /** From the admin area ("Ver histórico"): the history of the user in the "user" extra. */
    @Test
    public void historicoDeOutroUsuario() throws Exception {
        banca("admin");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OperacoesActivity.class);
        // The "user" extra holds the target user's public record as a JSON string.
        i.putExtra("user", Banca.publico(Banca.busca(banca.usuarios, "nome", "maria")).toString());
        OperacoesActivity act = abreOperacoes(i);
        assertEquals("Histórico: maria", act.getTitle().toString());
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DATE, 1);
        // The totals are for user 5 (the one in the extra), not for the admin.
        confereTotais(act, 5, DIA.format(segunda().getTime()), DIA.format(amanha.getTime()));
    }

    // ---------------------------------------------------------------- helpers

    private OperacoesActivity abreOperacoes(Intent i) {
        // An intent with no extras opens the session user's own history.
        if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), OperacoesActivity.class);
        return espera(Robolectric.buildActivity(OperacoesActivity.class, i).setup().get());
    }

    /** Waits until the screen's request is answered. */
    private static OperacoesActivity espera(OperacoesActivity act) {
        espera(() -> act.findViewById(R.id.load).getVisibility() == View.GONE);
        return act;
    }

    /** The totals below the list (the rows have views of the same ids). */
    private static View totais(OperacoesActivity act) {
        // Relies on the totals being the last child of the list's parent.
        ViewGroup tela = (ViewGroup) act.findViewById(R.id.lista).getParent();
        return tela.getChildAt(tela.getChildCount() - 1);
    }

    private static Calendar segunda() {
        Calendar c = Calendar.getInstance();
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, -1);
        return c;
    }

    private JSONObject op(long id) {
        return Banca.busca(banca.operacoes, "id_operacao", id);
    }

    /** The user's bets in [de, ate) on the seed: their count and stakes as the screen shows them; returns the count. */
    private int confereTotais(OperacoesActivity act, long id_user, String de, String ate) throws Exception {
        int qtd = 0;
        float total = 0;
        for (int i = 0; i < banca.operacoes.length(); i++) {
            JSONObject o = banca.operacoes.getJSONObject(i);
            // Only the first 10 characters (yyyy-MM-dd) of dia are compared, so the time is
            // ignored.
            String d = o.getString("dia").substring(0, 10);
            int s = o.getInt("status");
            // The range is half-open, [de, ate). Only statuses 0, 2, 3 and 13 count, so cancelled
            // operations (status 4) are left out.
            if (o.getLong("id_user") == id_user && d.compareTo(de) >= 0 && d.compareTo(ate) < 0 && (s == 0 || s == 2 || s == 3 || s == 13)) {
                qtd++;
                total += o.getDouble("valor");
            }
        }
        assertEquals("" + qtd, ((TextView) totais(act).findViewById(R.id.qtd)).getText().toString());
        // Adds up in float and formats with MainActivity.numberFormat plus " R$", as the screen
        // does.
        assertEquals(MainActivity.numberFormat.format(total) + " R$", ((TextView) totais(act).findViewById(R.id.vendido)).getText().toString());
        return qtd;
    }

    /** Moves week by week to the day of that operation and taps it: the day dialog. */
    private Dialog abreDia(OperacoesActivity act, long id) throws Exception {
        Calendar dia = Calendar.getInstance();
        dia.setTime(DIA.parse(op(id).getString("dia").substring(0, 10)));
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        // Presses "<" while the shown week starts after the operation's day, then ">" while it
        // ends before that day.
        while (f.parse(((EditText) act.findViewById(R.id.inicio)).getText().toString()).after(dia.getTime())) {
            clica(act, "<");
            espera(act);
        }
        while (f.parse(((EditText) act.findViewById(R.id.fim)).getText().toString()).before(dia.getTime())) {
            clica(act, ">");
            espera(act);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(f.parse(((EditText) act.findViewById(R.id.inicio)).getText().toString()));
        int pos = 0;
        // The row is the number of days from the start field to the operation's day. Both dates
        // are parsed at midnight, so a Monday start and a Wednesday operation give position 2.
        for (; c.before(dia); c.add(Calendar.DATE, 1)) pos++;
        ListView lista = act.findViewById(R.id.lista);
        // The position doubles as the item id in the click.
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        return dialogo();
    }

    private static View linha(ListView lv, long id) {
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            if (lv.getAdapter().getItemId(p) == id) return lv.getAdapter().getView(p, null, lv);
        }
        throw new AssertionError("operação " + id + " não está no dia");
    }

    /** Taps that operation in the day dialog and picks the option at that index. */
    private static void escolhe(Dialog dia, long id, int opcao) {
        ListView lv = dia.findViewById(R.id.lista);
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            // Every row with that id is clicked, and each click opens the option list for the
            // operation.
            if (lv.getAdapter().getItemId(p) == id) lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, id);
        }
        ListView opcoes = ((AlertDialog) dialogo()).getListView();
        // The option list belongs to the last dialog opened.
        opcoes.performItemClick(opcoes.getAdapter().getView(opcao, null, opcoes), opcao, opcao);
    }

    private static void confirma() {
        ((android.app.AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void esperaMensagem(String texto) {
        try {
            espera(() -> texto.equals(mensagem()));
        } catch (AssertionError e) {
            // If the wait runs out, assertEquals reports the expected and the actual message
            // instead of a bare timeout.
            assertEquals(texto, mensagem());
        }
    }

    /** The message of the dialog on screen, or "". */
    private static String mensagem() {
        Dialog d = dialogo();
        // A missing or hidden dialog, or one without a message view, gives "".
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString().trim();
    }

    private static void gaveta(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    private static void senha(String senha) {
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.valor)).setText(senha);
        // The password is typed into R.id.valor and sent with the dialog's own ok button.
        d.findViewById(R.id.ok).performClick();
    }

    private static void vendeCredito(MainActivity main, String usuario, String valor) {
        gaveta(main, R.id.add_credito);
        AlertDialog d = (AlertDialog) dialogo();
        ((EditText) d.findViewById(R.id.user)).setText(usuario);
        ((EditText) d.findViewById(R.id.valor)).setText(valor);
        // The credit dialog sends with its neutral button. The caller waits for the answer.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /** Clicks the button with that text. */
    private static void clica(OperacoesActivity act, String texto) {
        // Fails with the button's text as the message when no button matches.
        assertTrue(texto, clica(act.getWindow().getDecorView(), texto));
    }

    private static boolean clica(View v, String texto) {
        // Only Buttons match here, and the search stops at the first one clicked.
        if (v instanceof Button && texto.equals(((Button) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clica(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
