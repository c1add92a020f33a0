/*
 * Drives ResultadosActivity, logged in as the seed user "dev", through Robolectric: it finds rows
 * by game id, opens a game's result dialog, fills its score fields and winner spinner, and sends.
 * A sent result is checked in two places: the alert each of the twelve hosts shows, and what
 * banca.dados holds under "resultados_hosts" for each host. Server answers arrive on the main
 * looper, so every wait goes through espera. Lists are reread after each filter, search or update
 * because the adapter's contents change.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.JogoCompleto;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Entering results: a developer's ResultadosActivity over the twelve result hosts.
 */
public class ResultadosTest extends StubTest {

    private ResultadosActivity abre() throws Exception {
        // banca must run before the activity starts so it finds the saved config, URL and
        // logged-in user; games load asynchronously, so the wait ends only once the list is shown
        // with at least one game row.
        banca("dev");
        ResultadosActivity act = Robolectric.setupActivity(ResultadosActivity.class);
        espera(() -> act.findViewById(R.id.lista).getVisibility() == View.VISIBLE && ids(act).size() > 0);
        return act;
    }

    /** The ids of the games the list shows. */
    private static List<Long> ids(ResultadosActivity act) {
        // Items that are not JogoCompleto are skipped, so the result can be shorter than
        // getCount().
        ListAdapter a = ((ListView) act.findViewById(R.id.lista)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof JogoCompleto) ids.add(((JogoCompleto) a.getItem(i)).jogo.id_jogo);
        }
        return ids;
    }

    /** The game's position in the list, or -1. */
    private static int posicao(ResultadosActivity act, long id) {
        ListAdapter a = ((ListView) act.findViewById(R.id.lista)).getAdapter();
        // Positions count every adapter item, not only games, so this is the value that getItem
        // and performItemClick expect.
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof JogoCompleto && ((JogoCompleto) a.getItem(i)).jogo.id_jogo == id) return i;
        }
        return -1;
    }

    private static JogoCompleto jogo(ResultadosActivity act, long id) {
        // A missing game gives null instead of calling getItem(-1).
        int i = posicao(act, id);
        return i < 0 ? null : (JogoCompleto) ((ListView) act.findViewById(R.id.lista)).getAdapter().getItem(i);
    }

    /** Taps the game's row and returns the result dialog. */
    private static Dialog abreJogo(ResultadosActivity act, long id) {
        ListView lista = act.findViewById(R.id.lista);
        int i = posicao(act, id);
        // The row view comes from the adapter and the game id is passed as the row id, so the game
        // must be in the current list; the dialog is read right after the click, with no looper
        // idling in between.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, id);
        return ShadowDialog.getLatestDialog();
    }

    private static void escreve(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    private static void vencedor(Dialog d, int posicao) {
        ((Spinner) d.findViewById(R.id.vencedor)).setSelection(posicao);
    }

    /** The messages of the alerts shown so far. */
    private static List<String> alertas() {
        List<String> m = new ArrayList<>();
        // Every dialog shown since the test began counts, including ones already dismissed;
        // dialogs with no message view or an empty message are left out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(android.R.id.message);
            if (t != null && t.getText().length() > 0) m.add(t.getText().toString());
        }
        return m;
    }

    /** Waits for the twelve hosts' "OK" alerts and checks that each host answered for itself. */
    private static void dozeHostsOk() {
        // At least twelve, not exactly twelve: the real check is the count of distinct host names
        // below.
        espera(() -> alertas().size() >= 12);
        TreeSet<String> hosts = new TreeSet<>();
        for (String m : alertas()) {
            // Each alert must read like "Host07.example: OK" or "Host07.example : OK!"; its first
            // six characters, "Host07" here, name the host.
            assertTrue(m, m.matches("Host\\d\\d\\.example *: *OK!?"));
            hosts.add(m.substring(0, 6));
        }
        // The TreeSet drops repeats, so two alerts from one host cannot make up the twelve, and a
        // thirteenth host number would raise the count to 13.
        assertEquals(12, hosts.size());
    }

    /** What each of the twelve hosts stored for that game. */
    private JSONObject resultado(int host, long id) throws Exception {
        JSONObject todos = banca.dados.optJSONObject("resultados_hosts");
        // Host 3 gives the key "host03.example"; a missing level at any step yields null rather
        // than an exception, which lets the blank-field test assert that nothing was stored.
        JSONObject h = todos == null ? null : todos.optJSONObject(String.format("host%02d.example", host));
        return h == null ? null : h.optJSONObject("" + id);
    }

    @Test
    public void listaComEstadoFiltrosEPesquisa() throws Exception {
        banca("dev");
        AreaAdmActivity adm = Robolectric.setupActivity(AreaAdmActivity.class);
        // This part only checks that the admin menu starts ResultadosActivity; Robolectric does
        // not launch the started intent, so abre builds the screen itself.
        shadowOf(adm).clickMenuItem(R.id.action_resultados);
        Intent i = shadowOf(adm).getNextStartedActivity();
        assertEquals(ResultadosActivity.class.getName(), i.getComponent().getClassName());

        ResultadosActivity act = abre();
        assertEquals(banca.jogos.length(), ids(act).size());
        // Game 105 starts without a result; its shown name ends with the "(T=2 /st=0 /V=-2)"
        // suffix, which the next test sees change after a result is sent.
        assertTrue(jogo(act, 105).jogo.nome, jogo(act, 105).jogo.nome.endsWith("(T=2 /st=0 /V=-2)"));

        // Each filter replaces the list: in the seed data, 105 is the only game without a result
        // and 106 the only one with a result.
        clica(act, "Sem resultado");
        assertEquals(List.of(105L), ids(act));
        clica(act, "Com resultado");
        assertEquals(List.of(106L), ids(act));
        clica(act, "Todos");
        assertEquals(banca.jogos.length(), ids(act).size());

        EditText pesquisa = act.findViewById(R.id.ed_pesquisar);
        // The search filters as the text changes and matches either a team name ("ceara" finds
        // 106) or a game id ("104").
        pesquisa.setText("ceara");
        assertEquals(List.of(106L), ids(act));
        pesquisa.setText("104");
        assertEquals(List.of(104L), ids(act));
    }

    private static void clica(ResultadosActivity act, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        // findViewsWithText does a case-insensitive contains match, so the first view in tree
        // order whose text contains texto is clicked; with no match, get(0) throws.
        act.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        achados.get(0).performClick();
    }

    @Test
    public void resultadoVaiAosDozeHostsEApareceAoAtualizar() throws Exception {
        ResultadosActivity act = abre();
        Dialog d = abreJogo(act, 105);
        escreve(d, R.id.casa_1, "1");
        escreve(d, R.id.fora_1, "0");
        escreve(d, R.id.casa, "3");
        escreve(d, R.id.fora, "1");
        // The second-half home score is derived from the others: final 3 minus first-half 1 gives
        // 2.
        assertEquals("2", ((EditText) d.findViewById(R.id.casa_2)).getText().toString());
        // Spinner position 2 is stored on the hosts as vencedor 1, as the loop below asserts.
        vencedor(d, 2);
        d.findViewById(R.id.enviar).performClick();
        // The dialog closes on send, before any host answers.
        assertFalse(d.isShowing());

        dozeHostsOk();
        for (int h = 1; h <= 12; h++) {
            JSONObject r = resultado(h, 105);
            assertEquals(1, r.getInt("status"));
            assertEquals(1, r.getInt("vencedor"));
            assertEquals(3, r.getInt("placar_casa"));
            assertEquals(0, r.getInt("placar_fora_1"));
        }

        // The list keeps its old data until the update item reloads it; the wait ends when game
        // 105's suffix shows the new status and winner.
        shadowOf(act).clickMenuItem(R.id.action_update);
        espera(() -> jogo(act, 105) != null && jogo(act, 105).jogo.nome.endsWith("(T=2 /st=1 /V=1)"));
        clica(act, "Com resultado");
        assertTrue(ids(act).contains(105L));
        ListView lista = act.findViewById(R.id.lista);
        // The listener is called directly with a null view, so it has to work from the position
        // and id alone.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicao(act, 105), 105);
        assertEquals("1°T:1-0 - Fim:3-1 - Vencedor:1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void camposEmBrancoEVencedorContraditorioNaoSaoEnviados() throws Exception {
        ResultadosActivity act = abre();
        Dialog d = abreJogo(act, 105);
        escreve(d, R.id.casa_1, "0");
        d.findViewById(R.id.enviar).performClick();
        // With only casa_1 filled, the send is refused before the winner is looked at.
        assertEquals("Preencha todos os campos", ShadowToast.getTextOfLatestToast());

        escreve(d, R.id.fora_1, "0");
        escreve(d, R.id.casa, "0");
        escreve(d, R.id.fora, "2");
        d.findViewById(R.id.enviar).performClick();
        // All four scores are typed but no winner is chosen, which gives the second message.
        assertEquals("Informe o resultado final", ShadowToast.getTextOfLatestToast());

        // 0-2 with CASA, then with EMPATE: the dialog stays and nothing is sent.
        vencedor(d, 2);
        d.findViewById(R.id.enviar).performClick();
        vencedor(d, 1);
        d.findViewById(R.id.enviar).performClick();
        // 2-2 with CASA; a score of too many digits.
        escreve(d, R.id.casa, "2");
        vencedor(d, 2);
        d.findViewById(R.id.enviar).performClick();
        // Eleven digits are beyond int's 2,147,483,647.
        escreve(d, R.id.casa, "12345678901");
        d.findViewById(R.id.enviar).performClick();
        assertTrue(d.isShowing());
        // Sends are asynchronous, so the sleep gives any request that did go out time to be
        // answered, and espera idles the looper once to deliver it before the hosts are read.
        Thread.sleep(500);
        espera(() -> true);
        for (int h = 1; h <= 12; h++) assertNull(resultado(h, 105));
        assertTrue(alertas().isEmpty());
    }

    @Test
    public void jogoCanceladoEmTodosOsHosts() throws Exception {
        ResultadosActivity act = abre();
        Dialog d = abreJogo(act, 101);
        // Position 4 alone, with no scores typed, is enough to send the game as cancelled.
        vencedor(d, 4);
        d.findViewById(R.id.enviar).performClick();

        dozeHostsOk();
        for (int h = 1; h <= 12; h++) {
            assertEquals(11, resultado(h, 101).getInt("status"));
            assertEquals(-1, resultado(h, 101).getInt("vencedor"));
        }
        shadowOf(act).clickMenuItem(R.id.action_update);
        // After the reload, the game reports itself cancelled through jogoCancelado.
        espera(() -> jogo(act, 101) != null && jogo(act, 101).jogo.jogoCancelado());
    }
}
