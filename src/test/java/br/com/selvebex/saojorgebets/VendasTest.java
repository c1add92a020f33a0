package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.Impressora.ImpressaoActivity;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import stub.Banca;
import stub.StubServer;

/**
 * Buying a ticket, pre-tickets, the ticket screens, and printing over Bluetooth.
 */
public class VendasTest extends StubTest {

    private MainActivity main;

    /** A seller sells a ticket from the slip; the ticket opens, the slip empties, the balance and the drawer's sales limit drop. */
    @Test
    public void cambistaVendeBilhete() throws Exception {
        ComprasActivity compras = compras("cambista", "10", "Palmeiras");
        assertEquals(1, ((ListView) compras.findViewById(R.id.lista)).getAdapter().getCount());
        String linha = textos(((ListView) compras.findViewById(R.id.lista)).getAdapter().getView(0, null, null));
        assertTrue(linha, linha.matches("Flamengo x Palmeiras\n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\nCasa\n" + f(1.89f) + "\n"));
        assertEquals(f(10) + " R$", texto(compras, R.id.aposta));
        assertEquals(f(1.89f), texto(compras, R.id.taxa));
        assertEquals(f(18.9f) + " R$", texto(compras, R.id.recompensa));
        ((EditText) compras.findViewById(R.id.nome)).setText("Rita");
        compras.findViewById(R.id.ok).performClick();

        Intent i = proxima(compras);
        assertEquals(BoaSorteActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(compras.isFinishing());
        Operacao op = new Operacao();
        op.loadObject(i.getStringExtra("operacao"));
        assertEquals("0 10.0 1.89 18.9 1 Rita", op.status + " " + op.valor + " " + op.cotacao + " " + op.premio + " " + op.qtd + " " + op.nome_cliente);
        JSONObject registrada = Banca.busca(banca.operacoes, "id_operacao", op.id_operacao);
        assertEquals(4, registrada.getLong("id_user"));
        assertEquals("101 1 1.89", registrada.getJSONArray("apostas").getJSONObject(0).getLong("id_jogo") + " "
                + registrada.getJSONArray("apostas").getJSONObject(0).getInt("id_modalidade") + " "
                + registrada.getJSONArray("apostas").getJSONObject(0).getDouble("odd"));
        assertEquals(490, Banca.busca(banca.usuarios, "nome", "cambista").getDouble("saldo"), 0.001);
        assertEquals(490, MainActivity.user.saldo, 0.001);
        assertTrue(MainActivity.apostas.isEmpty());
        // The drawer's remaining sales limit: divida_max 1000 less the 10 sold.
        TextView saldo = nav().getHeaderView(0).findViewById(R.id.saldo);
        espera(() -> saldo.getText().toString().equals("Saldo: " + f(990) + " R$"));
    }

    /** The server takes the odds up to aposta_odd_max and the prize up to recompensa_max_10, both reduced by redutor_taxa, as the screen shows. */
    @Test
    public void cotacaoEPremioSeguemOsLimitesDaBanca() throws Exception {
        banca.config.put("aposta_odd_max", 3).put("recompensa_max_10", 20).put("redutor_taxa", 0.9);
        ComprasActivity compras = compras("cambista", "9", "Palmeiras", "Santos");
        assertEquals(f(2.7f), texto(compras, R.id.taxa));
        assertEquals(f(18) + " R$", texto(compras, R.id.recompensa));
        compras.findViewById(R.id.ok).performClick();
        Operacao op = new Operacao();
        op.loadObject(proxima(compras).getStringExtra("operacao"));
        assertEquals("2.7 18.0 2", op.cotacao + " " + op.premio + " " + op.qtd);
    }

    /** A game that started after it went into the slip is refused by the server; the slip and the balance stay. */
    @Test
    public void jogoIniciadoNoServidorERecusado() throws Exception {
        ComprasActivity compras = compras("cambista", "10", "Palmeiras");
        int antes = banca.operacoes.length();
        banca.jogo(101).put("data_final", Banca.FORMATO.format(new Date(System.currentTimeMillis() - 60000)));
        compras.findViewById(R.id.ok).performClick();
        espera(() -> dialogo() != null && textos(dialogo().getWindow().getDecorView()).contains("Falha: Partida já iniciou: Flamengo x Palmeiras"));
        assertEquals(View.VISIBLE, compras.findViewById(R.id.form).getVisibility());
        assertEquals(1, MainActivity.apostas.size());
        assertEquals(antes, banca.operacoes.length());
        assertEquals(500, Banca.busca(banca.usuarios, "nome", "cambista").getDouble("saldo"), 0.001);
    }

    /** The ticket's buttons share its link, its image, the tracking link, open it on the site and in the app. */
    @Test
    public void botoesDoBilhete() throws Exception {
        BoaSorteActivity boa = boaSorte();
        Operacao op = new Operacao();
        op.loadObject(boa.getIntent().getStringExtra("operacao"));
        String link = MainActivity.config.site + "/bilhete.php?cupom=" + op.cupom;

        clica(boa, "Compartilhar link");
        Intent i = shadowOf(boa).getNextStartedActivity();
        assertEquals("Seu bilhete:" + link + "\nValor: R$ 10.0\nCliente: Rita", i.getStringExtra(Intent.EXTRA_TEXT));
        clica(boa, "Compartilhar com acompanhamento");
        String texto = shadowOf(boa).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("casadasapostas.net/bilhete?banca=0&codigo=" + op.id_operacao) && texto.contains(link));
        clica(boa, "Acompanhar na Casa das Apostas");
        texto = shadowOf(boa).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("codigo=" + op.id_operacao) && !texto.contains("cupom"));
        clica(boa, "Ver no site");
        assertEquals(link, shadowOf(boa).getNextStartedActivity().getData().toString());

        clica(boa, "Compartilhar imagem");
        i = proxima(boa);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertNotNull(i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).startsWith("Seu bilhete:" + link));

        clica(boa, "Ver bilhete");
        i = shadowOf(boa).getNextStartedActivity();
        assertEquals(BilheteActivity.class.getName(), i.getComponent().getClassName());
        BilheteActivity bilhete = Robolectric.buildActivity(BilheteActivity.class, i).setup().get();
        ImageView cupom = bilhete.findViewById(R.id.cupom);
        espera(() -> bilhete.findViewById(R.id.load).getVisibility() == View.GONE);
        assertEquals(420, ((BitmapDrawable) cupom.getDrawable()).getBitmap().getWidth());
        assertTrue(((BitmapDrawable) cupom.getDrawable()).getBitmap().getHeight() > 10 * 23);
    }

    /** Without logging in the purchase makes a pre-ticket (not without a name); a seller validates its number. */
    @Test
    public void preBilheteValidadoPeloCambista() throws Exception {
        int codigo = preBilhete();
        assertEquals(6, Banca.busca(banca.operacoes, "id_operacao", codigo).getInt("status"));

        VisualizarPreBilheteActivity ver = validar("cambista", "999");
        espera(() -> dialogo() != null && textos(dialogo().getWindow().getDecorView()).contains("Pré bilhete não encontrado"));
        ver = validar("cambista", "" + codigo);
        ListView lista = ver.findViewById(R.id.lista);
        espera(() -> lista.getAdapter() != null);
        assertEquals("Rita (" + f(10) + " R$)", texto(ver, R.id.textView12));
        assertEquals("Flamengo x Palmeiras", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.jogo)).getText().toString());
        assertTrue(textos(lista.getAdapter().getView(1, null, lista)).endsWith("Casa\n-\n"));

        clica(ver, "Validar");
        Intent i = proxima(ver);
        assertEquals(BoaSorteActivity.class.getName(), i.getComponent().getClassName());
        JSONObject op = Banca.busca(banca.operacoes, "id_operacao", codigo);
        assertEquals("0 4 2", op.getInt("status") + " " + op.getLong("id_user") + " " + op.getInt("qtd"));
        assertEquals(490, Banca.busca(banca.usuarios, "nome", "cambista").getDouble("saldo"), 0.001);
    }

    /** A game of the pre-ticket that has started is announced and dropped on validation, the odds recomputed. */
    @Test
    public void validacaoRetiraJogoIniciado() throws Exception {
        int codigo = preBilhete();
        banca.jogo(101).put("data_final", Banca.FORMATO.format(new Date(System.currentTimeMillis() - 60000)));
        VisualizarPreBilheteActivity ver = validar("cambista", "" + codigo);
        espera(() -> dialogo() != null && textos(dialogo().getWindow().getDecorView()).contains("ATENÇÃO!"));
        clica(ver, "Validar");
        Operacao op = new Operacao();
        op.loadObject(proxima(ver).getStringExtra("operacao"));
        assertEquals("1 1.71 17.1", op.qtd + " " + op.cotacao + " " + op.premio);
    }

    /** A seller who leaves the pre-ticket before its games arrive gets no notice on the closed screen. */
    @Test
    public void saiDoPreBilheteAntesDaResposta() throws Exception {
        int codigo = preBilhete();
        banca.jogo(101).put("data_final", Banca.FORMATO.format(new Date(System.currentTimeMillis() - 60000)));
        abreMain("cambista");
        Intent i = pedeValidacao("" + codigo);
        VisualizarPreBilheteActivity ver;
        synchronized (StubServer.class) { // the stand-in answers once the screen is left
            ver = Robolectric.buildActivity(VisualizarPreBilheteActivity.class, i).setup().get();
            clica(ver, "Voltar");
        }
        ListView lista = ver.findViewById(R.id.lista);
        espera(() -> lista.getAdapter() != null);
        assertTrue(ver.isFinishing());
        assertFalse(textos(dialogo().getWindow().getDecorView()).contains("ATENÇÃO!"));
    }

    /** The ticket's shared image draws every line of its text, one between size tags too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagemDoBilheteTemTodasAsLinhas() throws Exception {
        banca.config.put("rodape", "<size1>Boa sorte!<size0>");
        BoaSorteActivity boa = boaSorte();
        clica(boa, "Compartilhar imagem");
        Uri uri = proxima(boa).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap img = BitmapFactory.decodeStream(boa.getContentResolver().openInputStream(uri));
        // Line n has its baseline at 36 + 18 n; two lines of margin above and below.
        for (int n = 0; n < (img.getHeight() - 72) / 18; n++) {
            boolean tinta = false;
            for (int y = 23 + 18 * n; y <= 36 + 18 * n; y++) {
                for (int x = 60; x < 500; x++) tinta |= Color.red(img.getPixel(x, y)) < 128;
            }
            assertTrue("linha " + n, tinta);
        }
    }

    /** "Verificar bilhete" opens the ticket's page; an unknown number shows the server's message, a non-number is refused. */
    @Test
    public void verificarBilhete() throws Exception {
        JSONObject op = banca.novaOperacao(Banca.busca(banca.usuarios, "nome", "cambista"), 0, 10);
        abreMain(null);
        verificar("1.5");
        assertTrue(textos(dialogo().getWindow().getDecorView()).contains("Só pode conter números"));
        verificar("999");
        espera(() -> textos(dialogo().getWindow().getDecorView()).contains("Bilhete não encontrado"));
        verificar("" + op.getLong("id_operacao"));
        Intent i = proxima(main);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(banca.config.getString("site") + "/bilhete.php?cupom=" + op.getString("cupom"), i.getData().toString());
    }

    /** The first print lists the paired printer, connects, prints logo and ticket and closes; the next goes straight to it. */
    @Test
    public void imprimeBilheteNaImpressoraPareada() throws Exception {
        impressoraPareada(true);
        BoaSorteActivity boa = boaSorte();
        clica(boa, "Imprimir");
        Intent i = proxima(boa);
        assertEquals(ImpressaoActivity.class.getName(), i.getComponent().getClassName());
        ImpressaoActivity impressao = Robolectric.buildActivity(ImpressaoActivity.class, i).setup().get();
        ByteArrayOutputStream saida = conecta(impressao);

        String esperado = "Cambista: cambista\nCliente: Rita\n";
        espera(() -> impressao.isFinishing() && texto(saida).contains("Boa\nsorte!\n"));
        String s = texto(saida);
        int logo = s.indexOf("\u001dv0\u0000");
        assertTrue(s, logo > 0 && logo < s.indexOf("Banca Central"));
        assertTrue(s, s.contains("\u001ba\u0001\u001b!\u0020Banca Central\n\u001b!\u0000Bilhete: "));
        assertTrue(s, s.matches("(?s).*" + esperado + "-{30}\n\u001ba\u0000Flamengo x Palmeiras\n.*"));
        assertTrue(s, s.matches("(?s).*\nCasa {22}1,89\n.*"));
        assertTrue(ImpressaoActivity.isConected());

        clica(boa, "Imprimir");
        espera(() -> texto(saida).split(esperado, -1).length == 3);
        assertNull(shadowOf(boa).getNextStartedActivity());
    }

    /** With Bluetooth off the printer screen says so and lists nothing. */
    @Test
    public void bluetoothDesligado() throws Exception {
        impressoraPareada(false);
        banca("cambista");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImpressaoActivity.class).putExtra("texto", "<center>x");
        ImpressaoActivity impressao = Robolectric.buildActivity(ImpressaoActivity.class, i).setup().get();
        assertTrue(textos(dialogo().getWindow().getDecorView()).contains("Seu Bluetooth está desligado"));
        assertEquals(0, ((ListView) impressao.findViewById(R.id.lista)).getAdapter().getCount());
    }

    /** The main screen's print connects the printer, then prints the games by competition with date and odds. */
    @Test
    public void imprimeListaDeJogos() throws Exception {
        impressoraPareada(true);
        banca.jogo(102).put("empate", 0);
        abreMain(null);
        ListView lista = main.findViewById(R.id.lista);
        View santos = null;
        for (int i = 0; santos == null || !textos(santos).contains("Corinthians X Santos"); i++) santos = lista.getAdapter().getView(i, null, lista);
        String odds = ((TextView) santos.findViewById(R.id.casa)).getText() + " / " + ((TextView) santos.findViewById(R.id.empate)).getText()
                + " / " + ((TextView) santos.findViewById(R.id.fora)).getText();
        assertTrue(odds, odds.contains(" / - / "));
        shadowOf(main).clickMenuItem(R.id.action_imprimir);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("imprimir_jogos", false));
        ImpressaoActivity impressao = Robolectric.buildActivity(ImpressaoActivity.class, i).setup().get();
        ByteArrayOutputStream saida = conecta(impressao);
        espera(impressao::isFinishing);
        shadowOf(main).receiveResult(i, Activity.RESULT_CANCELED, null);

        String data = new SimpleDateFormat("dd/MM/yyyy - HH:mm").format(Banca.FORMATO.parse(banca.jogo(101).getString("data_final")));
        espera(() -> texto(saida).contains("###############\n\n"));
        String s = texto(saida).replaceAll("\u001b(!.|a.)", "");
        assertTrue(s, s.matches("(?s).*Banca Central\n.*Casa / Empate / Fora\n###############\n-----------------\nBRASILEIRÃO SÉRIE A\n-----------------\n"
                + "FLAMENGO X PALMEIRAS\n" + data + "\n1.89 / 2.88 / 3.06\n.*CORINTHIANS X SANTOS\n[^\n]*\n" + odds + "\n.*COPA DO BRASIL\n.*GRÊMIO X INTERNACIONAL\n.*"));
        assertTrue(s, !s.contains("BAHIA"));
    }

    // ---------------------------------------------------------------------------------------

    private static String f(float v) {
        return MainActivity.numberFormat.format(v);
    }

    private static String texto(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static String texto(ByteArrayOutputStream saida) {
        synchronized (saida) {
            return new String(saida.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The next activity the screen starts, once it starts one. */
    private static Intent proxima(Activity act) {
        Intent[] i = new Intent[1];
        espera(() -> (i[0] = shadowOf(act).getNextStartedActivity()) != null);
        return i[0];
    }

    private static void clica(Activity act, String texto) {
        View b = procura(act.getWindow().getDecorView(), texto);
        assertNotNull(texto, b);
        b.performClick();
    }

    private static View procura(View v, String texto) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achou = procura(((ViewGroup) v).getChildAt(i), texto);
                if (achou != null) return achou;
            }
        }
        return null;
    }

    private void abreMain(String usuario) throws Exception {
        banca(usuario);
        MainActivity.id_esporte = 1;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lista = main.findViewById(R.id.lista);
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
    }

    private NavigationView nav() {
        return main.findViewById(R.id.nav_view);
    }

    /** The main screen with that user: Casa of the games named, the stake typed in the slip, then its buy button. */
    private ComprasActivity compras(String usuario, String valor, String... jogos) throws Exception {
        abreMain(usuario);
        ListView lista = main.findViewById(R.id.lista);
        ListAdapter a = lista.getAdapter();
        for (String jogo : jogos) {
            for (int i = 0; i < a.getCount(); i++) {
                View v = a.getView(i, null, lista);
                if (v.findViewById(R.id.casa) != null && textos(v).contains(jogo)) v.findViewById(R.id.casa).performClick();
            }
        }
        assertEquals(jogos.length, MainActivity.apostas.size());
        View total = nav().getHeaderView(nav().getHeaderCount() - 1);
        ((EditText) total.findViewById(R.id.valor)).setText(valor);
        total.findViewById(R.id.btn).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ComprasActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ComprasActivity.class, i).setup().get();
    }

    private BoaSorteActivity boaSorte() throws Exception {
        ComprasActivity compras = compras("cambista", "10", "Palmeiras");
        ((EditText) compras.findViewById(R.id.nome)).setText("Rita");
        compras.findViewById(R.id.ok).performClick();
        return Robolectric.buildActivity(BoaSorteActivity.class, proxima(compras)).setup().get();
    }

    /** Nobody logged in: the slip of two games, first with no client name (refused), then for Rita; the number shown. */
    private int preBilhete() throws Exception {
        ComprasActivity compras = compras(null, "10", "Palmeiras", "Santos");
        EditText nome = compras.findViewById(R.id.nome);
        int antes = banca.operacoes.length();
        compras.findViewById(R.id.ok).performClick();
        assertEquals("Digite o nome do cliente", String.valueOf(nome.getError()));
        assertEquals(antes, banca.operacoes.length());

        nome.setText("Rita");
        compras.findViewById(R.id.ok).performClick();
        Intent i = proxima(compras);
        assertEquals(PreBilheteActivity.class.getName(), i.getComponent().getClassName());
        PreBilheteActivity pre = Robolectric.buildActivity(PreBilheteActivity.class, i).setup().get();
        int codigo = Integer.parseInt(texto(pre, R.id.codigo));
        assertEquals(banca.operacoes.getJSONObject(antes).getInt("id_operacao"), codigo);
        assertTrue(MainActivity.apostas.isEmpty());
        return codigo;
    }

    /** The drawer's "Validar bilhete" of that user with that number. */
    private VisualizarPreBilheteActivity validar(String usuario, String numero) throws Exception {
        abreMain(usuario);
        return Robolectric.buildActivity(VisualizarPreBilheteActivity.class, pedeValidacao(numero)).setup().get();
    }

    /** The screen the open main screen's "Validar bilhete" starts for that number. */
    private Intent pedeValidacao(String numero) {
        assertTrue(nav().getMenu().findItem(R.id.action_validar_bilhete).isVisible());
        nav().getMenu().performIdentifierAction(R.id.action_validar_bilhete, 0);
        ((EditText) dialogo().findViewById(R.id.valor)).setText(numero);
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(VisualizarPreBilheteActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private void verificar(String numero) {
        nav().getMenu().performIdentifierAction(R.id.verif_bilhete, 0);
        ((EditText) dialogo().findViewById(R.id.valor)).setText(numero);
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void impressoraPareada(boolean ligado) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(ligado);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("Impressora 58mm");
        shadowOf(adapter).setBondedDevices(Collections.singleton(impressora));
    }

    /** Taps the paired printer of the list; the bytes then written to it arrive in the stream returned. */
    private static ByteArrayOutputStream conecta(ImpressaoActivity impressao) throws Exception {
        ListView lista = impressao.findViewById(R.id.lista);
        assertEquals(1, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Impressora 58mm\n00:11:22:33:44:55\n", textos(linha));
        lista.performItemClick(linha, 0, 0);

        Field campo = ImpressaoActivity.class.getDeclaredField("mbtSocket");
        campo.setAccessible(true);
        long fim = System.currentTimeMillis() + 5000;
        while (campo.get(null) == null && System.currentTimeMillis() < fim) Thread.sleep(10);
        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract((BluetoothSocket) campo.get(null))).getOutputStreamSink();
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        Thread leitor = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = sink.read(buf)) > 0; ) {
                    synchronized (saida) {
                        saida.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        leitor.setDaemon(true);
        leitor.start();
        return saida;
    }
}
