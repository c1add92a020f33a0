/*
 * Robolectric tests of live betting against the stub server held in the inherited banca field:
 * opening the live-games screen from MainActivity's drawer, its 10-second refresh, choosing odds
 * and buying a live ticket. abreAoVivo is the common entry point and stores the screen's
 * controller in the tela field so a test can pause and resume it, while abreCompra builds on it to
 * reach CompraAoVivoActivity. Picked bets live in the static AoVivoActivity.apostaAoVivo list,
 * which the game rows, the "+N" dialog and the purchase screen all read and change. Tests edit
 * banca.dados or the stub's tables directly to simulate server-side changes between polls or
 * before a purchase.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.ApostaAoVivo;
import br.com.selvebex.saojorgebets.Classes.Odd;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.inplay.AoVivoActivity;
import br.com.selvebex.saojorgebets.inplay.CompraAoVivoActivity;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Date;
import java.util.function.Predicate;

import stub.Banca;

/**
 * Live bets: the live games from the drawer, picking odds, and buying a live ticket.
 */
public class AoVivoTest extends StubTest {

    /**
     * Set by abreAoVivo; only voltarNaoDobraAtualizacao uses it, to drive the screen's pause and
     * resume lifecycle.
     */
    private ActivityController<AoVivoActivity> tela;

    /** Games by competition with score and time, refreshed every 10 s; a tap on Casa picks it. */
    @Test
    public void jogosAoVivoAtualizamEApostaNaCasa() throws Exception {
        AoVivoActivity act = abreAoVivo(null);
        assertEquals(View.GONE, act.findViewById(R.id.floatingActionButton).getVisibility());
        ListView jogos = act.findViewById(R.id.jogos);
        String tela = "";
        // Concatenates the text of every adapter row, headers included, so the regex can check
        // that each competition name comes before its own games.
        for (int i = 0; i < jogos.getAdapter().getCount(); i++) tela += textos(jogos.getAdapter().getView(i, null, jogos));
        assertTrue(tela, tela.matches("(?s)Brasileirão Série A\n.*São Paulo X Fluminense\n.*Botafogo X Vasco\n.*Copa do Brasil\n.*Cruzeiro X Atlético-MG\n.*"));
        assertTrue(textos(linha(jogos, "São Paulo")).contains("1x0 - 30:"));
        assertTrue(textos(linha(jogos, "Botafogo")).contains("1x0 - 70:"));
        View cruzeiro = linha(jogos, "Cruzeiro");
        assertTrue(textos(cruzeiro).contains("0x0 - 5:"));
        assertEquals("- +2", ((TextView) cruzeiro.findViewById(R.id.fora)).getText() + " " + ((TextView) cruzeiro.findViewById(R.id.outros)).getText());

        // Twenty minutes later on the server: the next poll shows the new score and time.
        banca.dados.getJSONArray("ao_vivo").getJSONObject(0).put("inicio", Banca.FORMATO.format(new Date(System.currentTimeMillis() - 50 * 60000)));
        // Moves the main looper's clock forward by one refresh period so the screen's next poll
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Fetches the row again because linha builds a fresh view from the adapter's current data;
        // a view taken before the poll would keep the old score.
        espera(() -> textos(linha(jogos, "São Paulo")).contains("2x1 - 50:"));

        linha(jogos, "São Paulo").findViewById(R.id.casa).performClick();
        // The bet list is static, so its contents come only from taps made in this test after
        // abreAoVivo.
        ApostaAoVivo ap = AoVivoActivity.apostaAoVivo.get(0);
        assertEquals(1, AoVivoActivity.apostaAoVivo.size());
        assertEquals("São Paulo x Fluminense / Casa / 2.4", ap.nome + " / " + ap.modalidade + " / " + ap.odd);
        assertEquals(Color.parseColor(MainActivity.config.c_select_odd), ((TextView) linha(jogos, "São Paulo").findViewById(R.id.casa)).getCurrentTextColor());
    }

    /** Left for another screen and back within the 10 s, the games are still asked for once per 10 s. */
    @Test
    public void voltarNaoDobraAtualizacao() throws Exception {
        abreAoVivo(null);
        // Pausing and resuming before the first 10 s have passed must not leave two refresh loops
        // running.
        tela.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Requests are recognised by log entries under the "request" tag whose message ends with
        // the games path and the configured pin.
        Predicate<ShadowLog.LogItem> pedido = l -> l.msg.endsWith("/jogos/" + MainActivity.config.pin);
        long antes = ShadowLog.getLogsForTag("request").stream().filter(pedido).count();
        // With a single loop, exactly one more games request is logged in the next 10 s; a
        // duplicated loop would add two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(antes + 1, ShadowLog.getLogsForTag("request").stream().filter(pedido).count());
    }

    /** Another modality of the same game replaces the bet, its name and odd; a modality from "+N" carries its game. */
    @Test
    public void outraModalidadeSubstituiApostaEOdd() throws Exception {
        AoVivoActivity act = abreAoVivo("cambista");
        ListView jogos = act.findViewById(R.id.jogos);
        linha(jogos, "São Paulo").findViewById(R.id.casa).performClick();
        // Choosing modality 6 for São Paulo replaces its Casa bet rather than adding one, so the
        // two picks end as two bets in total.
        escolheNoDialogo(linha(jogos, "São Paulo"), 6);
        escolheNoDialogo(linha(jogos, "Botafogo"), 7);

        assertEquals(2, AoVivoActivity.apostaAoVivo.size());
        ApostaAoVivo ap = AoVivoActivity.apostaAoVivo.get(0);
        assertEquals("São Paulo x Fluminense / 6 Mais de 2.5 gols / 1.8", ap.nome + " / " + ap.id_modalidade + " " + ap.modalidade + " / " + ap.odd);
        ap = AoVivoActivity.apostaAoVivo.get(1);
        assertEquals("Botafogo x Vasco / 7 Menos de 2.5 gols / 1.4", ap.nome + " / " + ap.id_modalidade + " " + ap.modalidade + " / " + ap.odd);
    }

    /** The summary lists the bets (one removed), a preset stake, and once the server accepts it the ticket opens. */
    @Test
    public void compraAoVivoAbreBilhete() throws Exception {
        CompraAoVivoActivity compra = abreCompra("casa", "fora", "empate");
        LinearLayout lista = compra.findViewById(R.id.lista);
        assertEquals(3, lista.getChildCount());
        assertTrue(textos(lista), textos(lista).startsWith("São Paulo x Fluminense\nCasa: \n" + MainActivity.numberFormat.format(2.4f)));
        // Row index 2 is the third bet, Cruzeiro's empate; deleting it must shrink both the
        // on-screen list and the static bet list.
        lista.getChildAt(2).findViewById(R.id.del).performClick();
        assertEquals(2, lista.getChildCount());
        assertEquals(2, AoVivoActivity.apostaAoVivo.size());

        clica(compra, "R$ 10");
        // With the two remaining bets the combined odd is 18, so a stake of 10 gives a reward of
        // 10 × 18 = 180.
        assertEquals(MainActivity.numberFormat.format(18) , texto(compra, R.id.taxa));
        assertEquals(MainActivity.numberFormat.format(180) + " R$", texto(compra, R.id.recompensa));
        ((EditText) procura(compra.getWindow().getDecorView(), v -> v instanceof EditText && v.getId() == R.id.nome)).setText("Rita");
        clica(compra, "Comprar");

        // The server confirms after tempo_inplay; the screen's waits between asks never hold it.
        Intent aberta = null;
        // Runs on wall-clock time for at most 15 s, because the stub confirms only after
        // tempo_inplay of real time has passed; the Thread.sleep(10) lets that time go by between
        // steps.
        for (long fim = System.currentTimeMillis() + 15000; aberta == null; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < fim);
            long t = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each step advances the looper by only 100 ms of simulated time; if idling took half
            // of tempo_inplay in real time, the screen would be blocking the main thread while it
            // waits.
            assertTrue("tela parada", System.currentTimeMillis() - t < MainActivity.config.tempo_inplay / 2);
            aberta = shadowOf(compra).getNextStartedActivity();
        }
        assertEquals(BoaSorteActivity.class.getName(), aberta.getComponent().getClassName());
        Operacao op = new Operacao();
        op.loadObject(aberta.getStringExtra("operacao"));
        assertEquals("10.0 18.0 180.0 2 Rita", op.valor + " " + op.cotacao + " " + op.premio + " " + op.qtd + " " + op.nome_cliente);
        JSONObject registrada = Banca.busca(banca.operacoes, "id_operacao", op.id_operacao);
        assertEquals(0, registrada.getInt("status"));
        assertEquals(490, Banca.busca(banca.usuarios, "nome", "cambista").getDouble("saldo"), 0.001);
        // A successful purchase must clear the static bet list.
        assertTrue(AoVivoActivity.apostaAoVivo.isEmpty());
    }

    /** The payout is capped by premio_max_aovivo, a stake above aposta_max_aovivo is refused, and a server refusal brings the form back. */
    @Test
    public void limitesDaCompraAoVivo() throws Exception {
        // Two away bets with nothing picked for Cruzeiro; their combined odd is 23.25, as the
        // reward for 100 shows.
        CompraAoVivoActivity compra = abreCompra("fora", "fora", null);
        int operacoes = banca.operacoes.length();
        EditText valor = compra.findViewById(R.id.valor);
        valor.setText("100");
        assertEquals(MainActivity.numberFormat.format(2325) + " R$", texto(compra, R.id.recompensa));
        valor.setText("200");
        // 200 × 23.25 would be 4650, so the displayed 3000 is the live payout cap.
        assertEquals(MainActivity.numberFormat.format(3000) + " R$", texto(compra, R.id.recompensa));

        valor.setText("250");
        clica(compra, "Comprar");
        // A stake of 250 is over the limit, so the field shows the error and no operation reaches
        // the stub.
        assertEquals("Valor máximo é R$ 200,00", String.valueOf(valor.getError()));
        assertEquals(operacoes, banca.operacoes.length());

        // Botafogo x Vasco has ended on the server meanwhile.
        JSONArray aoVivo = banca.dados.getJSONArray("ao_vivo");
        // Index 1 of ao_vivo is Botafogo x Vasco, which is picked in this ticket, so the server
        // must refuse the next purchase.
        aoVivo.remove(1);
        valor.setText("20");
        clica(compra, "Comprar");
        espera(() -> dialogo() != null && textos(dialogo().getWindow().getDecorView()).contains("Falha: Jogo não está ao vivo"));
        // After the refusal the form is visible again and the stub still holds the same number of
        // operations.
        assertEquals(View.VISIBLE, compra.findViewById(R.id.form).getVisibility());
        assertEquals(operacoes, banca.operacoes.length());
    }

    /** MainActivity with that user (or nobody), then the drawer's "ao_vivo", until the first games arrive. */
    private AoVivoActivity abreAoVivo(String usuario) throws Exception {
        // A null user opens the app with nobody logged in.
        banca(usuario);
        // modalidades is static and may still hold data from an earlier test; clearing it makes
        // the wait below finish only after this app instance has loaded it.
        MainActivity.modalidades = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        espera(() -> MainActivity.modalidades != null && !MainActivity.modalidades.isEmpty());
        NavigationView nav = (NavigationView) procura(main.getWindow().getDecorView(), v -> v instanceof NavigationView);
        assertTrue(nav.getMenu().findItem(R.id.ao_vivo).isVisible());
        // Acts as a tap on the drawer item, and the resulting intent is replayed into a new
        // AoVivoActivity, since Robolectric does not start activities on its own.
        nav.getMenu().performIdentifierAction(R.id.ao_vivo, 0);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(AoVivoActivity.class.getName(), i.getComponent().getClassName());
        tela = Robolectric.buildActivity(AoVivoActivity.class, i).setup();
        AoVivoActivity act = tela.get();
        ListView jogos = act.findViewById(R.id.jogos);
        espera(() -> jogos.getAdapter() != null);
        // The loading indicator must be hidden once the adapter exists.
        assertEquals(View.GONE, act.findViewById(R.id.load).getVisibility());
        return act;
    }

    /** A cambista picks those cells (casa/empate/fora, or null) of the three live games and taps the buy button. */
    private CompraAoVivoActivity abreCompra(String... celulas) throws Exception {
        AoVivoActivity act = abreAoVivo("cambista");
        ListView jogos = act.findViewById(R.id.jogos);
        String[] nomes = {"São Paulo", "Botafogo", "Cruzeiro"};
        for (int i = 0; i < 3; i++) {
            if (celulas[i] != null) {
                // Resolves a cell name such as "casa" to its view id, so the same loop can tap any
                // of the three columns.
                int id = act.getResources().getIdentifier(celulas[i], "id", act.getPackageName());
                linha(jogos, nomes[i]).findViewById(id).performClick();
            }
        }
        View comprar = act.findViewById(R.id.floatingActionButton);
        // The buy button is visible only when at least one bet has been picked.
        assertEquals(View.VISIBLE, comprar.getVisibility());
        comprar.performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(CompraAoVivoActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(CompraAoVivoActivity.class, i).setup().get();
    }

    /** Opens the game's "+N" dialog and picks that modality's odd. */
    private void escolheNoDialogo(View linha, int id_modalidade) {
        linha.findViewById(R.id.outros).performClick();
        ListView lista = dialogo().findViewById(R.id.lista);
        espera(() -> lista.getAdapter() != null);
        ListAdapter a = lista.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Odd && ((Odd) a.getItem(i)).id_modalidade == id_modalidade) {
                // performItemClick calls the list's item-click listener directly with a freshly
                // built row view.
                lista.performItemClick(a.getView(i, null, lista), i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("modalidade " + id_modalidade + " ausente");
    }

    /** The row of the game whose name holds that text, as the list draws it now. */
    private static View linha(ListView jogos, String nome) {
        ListAdapter a = jogos.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, jogos);
            if (v.findViewById(R.id.casa) != null && textos(v).contains(nome)) return v;
        }
        throw new AssertionError(nome + " não está na lista");
    }

    private static String texto(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Clicks the button with that text. */
    private static void clica(android.app.Activity act, String texto) {
        // contentEquals needs the whole text to match exactly, so "R$ 10" does not match a longer
        // label.
        View b = procura(act.getWindow().getDecorView(), v -> v instanceof TextView && texto.contentEquals(((TextView) v).getText()));
        if (b == null) throw new AssertionError("botão " + texto);
        b.performClick();
    }

    /** The first view under v that passes the test. */
    private static View procura(View v, Predicate<View> teste) {
        if (teste.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = procura(((ViewGroup) v).getChildAt(i), teste);
                if (r != null) return r;
            }
        }
        return null;
    }
}
