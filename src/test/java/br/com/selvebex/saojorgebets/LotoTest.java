/*
 * Robolectric tests of the Seninha and Quininha lottery screens and of CompraLotoActivity, run
 * against the stub server held in the inherited banca field. The number screens are driven through
 * their spinner and the ListaNumeros grid, whose static limit tracks the chosen size. Each
 * purchase goes through an intent carrying tipo, cotacao and numeros, and the test then reads the
 * last entry in banca.operacoes and the users' balances to check what the server stored. A
 * purchase with no user logged in produces a pre-ticket instead, which a seller later validates.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.Operacao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The lottery: SeninhaActitivty and QuininhaActitivty with ListaNumeros, then
 * CompraLotoActivity and the server's loto.
 */
public class LotoTest extends StubTest {

    private static String texto(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Chooses the size on the spinner (the screen's listener sets limit and odd). */
    private static void tamanho(SeninhaActitivty act, String n) {
        Spinner s = act.findViewById(R.id.spinner);
        // Selecting an item makes the screen's listener set the size; the wait below relies on
        // that listener updating the static ListaNumeros.limit.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(n)) s.setSelection(i);
        espera(() -> ListaNumeros.limit == Integer.parseInt(n));
    }

    /** Taps the cell of that number on the screen. */
    private static void marca(SeninhaActitivty act, int... nuns) {
        ListView lista = act.findViewById(R.id.numeros);
        for (int n : nuns) {
            // The grid has ten numbers per row: for n = 60 the row is (60 − 1) / 10 = 5 and the
            // column is (60 − 1) % 10 = 9; for n = 3 the row is 0 and the column is 2.
            int linha = (n - 1) / 10;
            // A ListView only has child views for rows on screen, so the row is scrolled into view
            // first and its child index is taken relative to the first visible position.
            lista.smoothScrollToPosition(linha);
            espera(() -> lista.getFirstVisiblePosition() <= linha && lista.getLastVisiblePosition() >= linha);
            ViewGroup row = (ViewGroup) lista.getChildAt(linha - lista.getFirstVisiblePosition());
            TextView cel = (TextView) row.getChildAt((n - 1) % 10);
            // Cells show two digits, so 3 must read "03", which confirms the right cell was found.
            assertEquals(String.format("%02d", n), cel.getText().toString());
            cel.performClick();
        }
    }

    private static void botao(android.app.Activity act, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case; the
        // first match is clicked, and if nothing is found get(0) throws.
        act.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        achados.get(0).performClick();
    }

    /** Buys on CompraLotoActivity with that intent and stake; returns the next screen's intent. */
    private Intent compra(Intent i, String valor, String nome) {
        CompraLotoActivity compra = Robolectric.buildActivity(CompraLotoActivity.class, i).setup().get();
        ((EditText) compra.findViewById(R.id.valor)).setText(valor);
        ((EditText) compra.findViewById(R.id.nome)).setText(nome);
        botao(compra, "Comprar");
        // The purchase screen finishes once the server has answered; only then is its next started
        // intent available.
        espera(compra::isFinishing);
        return shadowOf(compra).getNextStartedActivity();
    }

    /** CompraLotoActivity's intent for the numbers 1 to 14. */
    private static Intent catorze(int tipo, float cotacao) {
        // tipo 1 is used for Seninha and 2 for Quininha in these tests; the numbers are fixed at 1
        // to 14.
        return new Intent(RuntimeEnvironment.getApplication(), CompraLotoActivity.class).putExtra("tipo", tipo)
                .putExtra("cotacao", cotacao).putExtra("numeros", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});
    }

    private JSONObject ultimaOperacao() throws Exception {
        return banca.operacoes.getJSONObject(banca.operacoes.length() - 1);
    }

    @Test
    public void seninhaMarcaTravaGeraECompra() throws Exception {
        banca("cambista");
        SeninhaActitivty act = Robolectric.setupActivity(SeninhaActitivty.class);
        assertEquals("Seninha", act.getTitle().toString());
        assertEquals("Concurso: 2412", texto(act, R.id.concurso));
        assertEquals("x80", texto(act, R.id.cotacao));
        tamanho(act, "14");
        assertEquals("x5000", texto(act, R.id.cotacao));

        marca(act, 3, 7, 60);
        assertEquals("QTD: 3", texto(act, R.id.qtd));
        botao(act, "Travar");
        // With 3, 7 and 60 locked, Gerar fills the selection up to the chosen size of 14.
        botao(act, "Gerar");
        assertEquals("QTD: 14", texto(act, R.id.qtd));
        botao(act, "Limpar");
        assertEquals("QTD: 0", texto(act, R.id.qtd));
        marca(act, 3, 7, 60);
        botao(act, "Travar");
        botao(act, "Gerar");
        // Gerar runs twice so the intent carries a regenerated set that must still keep the locked
        // numbers.
        botao(act, "Gerar");

        botao(act, "Comprar");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(CompraLotoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("tipo", 0));
        assertEquals(5000f, i.getFloatExtra("cotacao", 0), 0);
        int[] nuns = i.getIntArrayExtra("numeros");
        assertEquals(14, nuns.length);
        // Checks that the numbers are strictly ascending and within 1–60, which also makes the
        // binarySearch calls below valid.
        for (int k = 1; k < nuns.length; k++) assertTrue(nuns[k - 1] < nuns[k] && nuns[k] <= 60);
        // Because the list is sorted and capped at 60, the locked 60 must be the last of the 14
        // numbers.
        assertTrue(Arrays.toString(nuns), Arrays.binarySearch(nuns, 3) >= 0 && Arrays.binarySearch(nuns, 7) >= 0 && nuns[13] == 60);

        CompraLotoActivity compra = Robolectric.buildActivity(CompraLotoActivity.class, i).setup().get();
        assertTrue(texto(compra, R.id.aviso).startsWith("Seninha: " + nuns[0] + " - "));
        botao(compra, "R$ 10");
        assertEquals("10.00 R$", texto(compra, R.id.aposta));
        assertEquals("5000.00", texto(compra, R.id.taxa));
        // 20000 is less than 10 × 5000 = 50000, so the reward shown is not the plain product of
        // stake and odd.
        assertEquals("20000.00 R$", texto(compra, R.id.recompensa));
        botao(compra, "Comprar");
        espera(compra::isFinishing);
        Intent boaSorte = shadowOf(compra).getNextStartedActivity();
        assertEquals(BoaSorteActivity.class.getName(), boaSorte.getComponent().getClassName());

        Operacao op = new Operacao();
        op.loadObject(boaSorte.getStringExtra("operacao"));
        JSONObject salva = ultimaOperacao();
        assertEquals(op.id_operacao, salva.getLong("id_operacao"));
        assertEquals(13, salva.getInt("status"));
        assertEquals(4, salva.getInt("id_user"));
        assertEquals(1, salva.getInt("tipo"));
        assertEquals(20000, salva.getDouble("premio"), 0.001);
        // Strips brackets and spaces, so an array printed as "[1, 2, 3]" must be stored as
        // "1,2,3".
        assertEquals(Arrays.toString(nuns).replaceAll("[\\[\\] ]", ""), salva.getString("numeros"));
        assertEquals(490, saldo("cambista"), 0.001);
    }

    private double saldo(String nome) throws Exception {
        return stub.Banca.busca(banca.usuarios, "nome", nome).getDouble("saldo");
    }

    @Test
    public void quininhaComSeusTamanhosEOdds() throws Exception {
        banca("cambista");
        QuininhaActitivty act = Robolectric.setupActivity(QuininhaActitivty.class);
        assertEquals("Quininha", act.getTitle().toString());
        assertEquals("Concurso: 6120", texto(act, R.id.concurso));
        assertEquals("x10", texto(act, R.id.cotacao));
        // Opening Quininha sets the static limit to 45 before any size is chosen.
        assertEquals(45, ListaNumeros.limit);
        tamanho(act, "15");
        assertEquals("x2500", texto(act, R.id.cotacao));
        marca(act, 80);
        botao(act, "Travar");
        botao(act, "Gerar");

        botao(act, "Comprar");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("tipo", 0));
        assertEquals(2500f, i.getFloatExtra("cotacao", 0), 0);
        // 80 is locked, and as index 14 it is the largest of the 15 numbers.
        assertEquals(80, i.getIntArrayExtra("numeros")[14]);

        Intent boaSorte = compra(i, "8", "");
        assertEquals(BoaSorteActivity.class.getName(), boaSorte.getComponent().getClassName());
        JSONObject salva = ultimaOperacao();
        assertEquals(13, salva.getInt("status"));
        assertEquals(2, salva.getInt("tipo"));
        // 8 × 2500 would be 20000, but the stored premio is 15000.
        assertEquals(15000, salva.getDouble("premio"), 0.001);
    }

    @Test
    public void poucosOuMuitosNumerosSaoRecusados() throws Exception {
        banca("cambista");
        SeninhaActitivty act = Robolectric.setupActivity(SeninhaActitivty.class);
        tamanho(act, "14");
        // Thirteen numbers is one fewer than the chosen size of 14, so Comprar shows a toast
        // instead of opening the purchase.
        marca(act, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        botao(act, "Comprar");
        assertEquals("Selecione mais números", ShadowToast.getTextOfLatestToast());
        // Adding 14 and 15 makes fifteen, one more than the size.
        marca(act, 14, 15);
        botao(act, "Comprar");
        assertEquals("Selecione menos números", ShadowToast.getTextOfLatestToast());
        // Neither refusal started another activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void apostaAbaixoDoMinimoNaoEEnviada() throws Exception {
        banca("cambista");
        int total = banca.operacoes.length();
        CompraLotoActivity compra = Robolectric.buildActivity(CompraLotoActivity.class, catorze(1, 5000f)).setup().get();
        ((EditText) compra.findViewById(R.id.valor)).setText("1.50");
        botao(compra, "Comprar");
        // The stake 1.50 is under the minimum, so the field shows the error and the form stays
        // visible.
        assertTrue(String.valueOf(((EditText) compra.findViewById(R.id.valor)).getError()).startsWith("Valor mínimo é R$ 2"));
        assertEquals(View.VISIBLE, compra.findViewById(R.id.form).getVisibility());
        assertEquals(total, banca.operacoes.length());
    }

    /** Not logged in: a pre-ticket, which a seller then validates into a lottery ticket. */
    @Test
    public void semLoginViraPreBilhete() throws Exception {
        banca(null);
        Intent pre = compra(catorze(2, 4000f), "5", "Rita");
        assertEquals(PreBilheteActivity.class.getName(), pre.getComponent().getClassName());
        JSONObject salva = ultimaOperacao();
        // The pre-ticket screen receives the stored operation id as its code.
        assertEquals(salva.getInt("id_operacao"), pre.getIntExtra("codigo", 0));
        assertEquals(6, salva.getInt("status"));
        assertEquals(-1, salva.getInt("id_user"));
        assertEquals("Rita", salva.getString("nome_cliente"));

        // A seller validates it: it becomes his lottery ticket.
        banca("cambista");
        // Switching to the seller before opening the pre-ticket makes the validation run under
        // that user.
        VisualizarPreBilheteActivity ver = Robolectric.buildActivity(VisualizarPreBilheteActivity.class,
                new Intent().putExtra("id_operacao", salva.getLong("id_operacao"))).setup().get();
        espera(() -> texto(ver, R.id.textView12).startsWith("Rita"));
        botao(ver, "Validar");
        espera(ver::isFinishing);
        assertEquals(BoaSorteActivity.class.getName(), shadowOf(ver).getNextStartedActivity().getComponent().getClassName());
        // salva is the same object fetched before validation, so this check sees the stub updating
        // that entry in place.
        assertEquals("13 4", salva.getInt("status") + " " + salva.getLong("id_user"));
    }
}
