/*
 * Drives MainActivity, CadastroActivity and EditImageActivity under Robolectric against the stub
 * bank. Each test edits the seed data in banca, then calls banca(...) with the seed user the
 * session starts as, or null for a logged-out session. The helpers find views by id or by text.
 * abre builds MainActivity and waits for the games list, linha picks a game's row by item id,
 * gaveta joins the drawer headers' texts and odds opens a game's "+N" dialog. The assertions check
 * rendered texts, MainActivity's static state (apostas, user, config) and the stub's records once
 * requests have been answered.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.JogoCompleto;
import br.com.selvebex.saojorgebets.Classes.Odd;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import stub.Banca;

/**
 * The main screen: games of each sport, log in, the bet slip, registration and an admin's odd.
 */
public class MainTest extends StubTest {

    /**
     * setup() runs the full create/start/resume cycle. Waiting for a non-null adapter means the
     * first games request has been answered, so no test reads an empty list.
     */
    private MainActivity abre() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this wait, linha and posicao would hit a null adapter.
        espera(() -> lista(m).getAdapter() != null);
        return m;
    }

    private static ListView lista(MainActivity m) {
        return m.findViewById(R.id.lista);
    }

    /** The texts of every row of the games list. */
    private static String jogos(MainActivity m) {
        ListView l = lista(m);
        StringBuilder s = new StringBuilder();
        // The adapter is checked on every pass, so before the list has loaded jogos returns ""
        // instead of failing. This lets espera conditions call it at any time.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            s.append(textos(l.getAdapter().getView(i, null, l)));
        }
        return s.toString();
    }

    /**
     * Matches on getItemId rather than on position. Each call builds a new row with getView(i,
     * null, ...), so a row fetched after a click shows the adapter's current state, such as the
     * selected odd's colour.
     */
    private static View linha(MainActivity m, long id_jogo) {
        ListAdapter a = lista(m).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemId(i) == id_jogo) return a.getView(i, null, lista(m));
        }
        // Throwing AssertionError makes a game missing from the list fail the test with its id.
        throw new AssertionError("jogo " + id_jogo + " fora da lista");
    }

    /** The drawer's header views: profile, one per bet, totals. */
    private static String gaveta(MainActivity m) {
        NavigationView nv = m.findViewById(R.id.nav_view);
        StringBuilder s = new StringBuilder();
        // Headers are joined in drawer order, so startsWith checks the profile header, which comes
        // first.
        for (int i = 0; i < nv.getHeaderCount(); i++) s.append(textos(nv.getHeaderView(i)));
        return s.toString();
    }

    private static View totais(MainActivity m) {
        NavigationView nv = m.findViewById(R.id.nav_view);
        // The totals header is taken as the last one, so this stays right however many bet headers
        // the slip has added.
        return nv.getHeaderView(nv.getHeaderCount() - 1);
    }

    private static void menu(MainActivity m, int id) {
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    private static String texto(Dialog d) {
        // Reads the whole decor view, so both the title and the message are searched.
        return textos(d.getWindow().getDecorView());
    }

    /**
     * Searches depth-first and clicks a TextView whose text matches exactly, which includes
     * Buttons. A match only ends its own branch, so every matching view in the tree gets clicked.
     */
    private static void clica(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) {
            v.performClick();
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            clica(((ViewGroup) v).getChildAt(i), texto);
        }
    }

    /**
     * Fills in the login dialog and submits it, without waiting for the answer. Callers wait on
     * the drawer or on the next dialog.
     */
    private void login(MainActivity m, String usuario, String senha) {
        shadowOf(m).clickMenuItem(R.id.action_login);
        AlertDialog d = (AlertDialog) dialogo();
        ((EditText) d.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) d.findViewById(R.id.senha)).setText(senha);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The odds dialog of that game ("+N"), once its odds have come. */
    private static ListView odds(MainActivity m, long id_jogo) {
        linha(m, id_jogo).findViewById(R.id.outros).performClick();
        // dialogo() is the dialog that was just opened. Its list gets an adapter only when the
        // odds arrive, hence the wait.
        ListView l = dialogo().findViewById(R.id.lista);
        espera(() -> l.getAdapter() != null);
        return l;
    }

    /**
     * Items that are not Odd objects are skipped, such as the "Vencedor" row at position 0.
     */
    private static int posicao(ListView l, String nome) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (o instanceof Odd && ((Odd) o).nome.equals(nome)) return i;
        }
        throw new AssertionError(nome + " fora da lista");
    }

    @Test
    public void navegaPelosEsportesEPesquisa() throws Exception {
        // A game whose scores are not known yet comes with them null.
        banca.jogo(102).put("placar_casa", JSONObject.NULL).put("placar_fora", JSONObject.NULL);
        // The seed is edited before banca(null), as in every test here, so the session sees the
        // null scores.
        banca(null);
        MainActivity m = abre();
        String t = jogos(m);
        // Grouped by competition, odds as the bank pays them (odd_sub 0.1), started games left out.
        assertTrue(t, t.contains("Brasileirão Série A\nCasa\nEmpate\nFora\nMais\nFlamengo X Palmeiras\n"));
        // odd_sub 0.1 takes 10% off the bank's odd: the seed's 2.1 for Casa (see soAdminAlteraOdd)
        // becomes 2.1 × 0.9 = 1.89. "+4" counts the game's other odds.
        assertTrue(t, t.contains("1.89\n2.88\n3.06\n+4\n"));
        // A game of the first competition is listed before the second competition's header, so the
        // games are grouped, not interleaved.
        assertTrue(t.indexOf("Corinthians X Santos") < t.indexOf("Copa do Brasil"));
        // These seed games are not shown in this sport's list.
        assertFalse(t.contains("Bahia"));
        assertFalse(t.contains("Franca"));

        menu(m, R.id.esporte5);
        // Switching sport loads that sport's games asynchronously, so the test waits for one of
        // them before asserting.
        espera(() -> jogos(m).contains("Sesi X Minas"));
        // An odd the game lacks is shown as "-".
        assertTrue(jogos(m).contains("1.62\n-\n"));
        assertFalse(jogos(m).contains("Palmeiras"));

        menu(m, R.id.esporte2);
        espera(() -> jogos(m).contains("Palmeiras"));
        // action_search toggles the search field. The second toggle hides it and restores the full
        // list.
        menu(m, R.id.action_search);
        EditText pesquisa = m.findViewById(R.id.pesquisa);
        assertEquals(View.VISIBLE, pesquisa.getVisibility());
        pesquisa.setText("gremio");
        // The lowercase, unaccented query matches the capitalised, accented team name, so the
        // filter ignores case and accents.
        assertTrue(jogos(m).contains("Grêmio X Internacional"));
        assertFalse(jogos(m).contains("Palmeiras"));
        menu(m, R.id.action_search);
        assertTrue(jogos(m).contains("Palmeiras"));
    }

    @Test
    public void entraAtualizaSaldoESai() throws Exception {
        banca(null);
        MainActivity m = abre();
        assertTrue(gaveta(m).startsWith("Deslogado"));

        login(m, "joao", "errada");
        Dialog login = dialogo();
        // A wrong login replaces the login dialog with an error dialog, so the test waits until
        // dialogo() returns a different dialog.
        espera(() -> dialogo() != login);
        assertTrue(texto(dialogo()).contains("Usuário ou senha incorretos"));
        // id_user -1 is the logged-out user. The failed login leaves it unchanged.
        assertEquals(-1, MainActivity.user.id_user);

        login(m, "joao", "joao123");
        espera(() -> gaveta(m).contains("Saldo: 100.00 R$"));
        assertTrue(gaveta(m).startsWith("Usuário: joao"));
        // A successful login stores the session, token included, in the data.json cache file.
        assertTrue(Helper.carregaCache(m, "data.json").contains("tokenjoao00000000006"));

        // The balance changes only in the stub, so the drawer shows 150.00 only after
        // action_atualizar fetches it again. Balances are shown with two decimals.
        Banca.busca(banca.usuarios, "nome", "joao").put("saldo", 150);
        shadowOf(m).clickMenuItem(R.id.action_atualizar);
        espera(() -> gaveta(m).contains("Saldo: 150.00 R$"));

        shadowOf(m).clickMenuItem(R.id.action_logout);
        assertTrue(gaveta(m).startsWith("Deslogado"));
        assertFalse(gaveta(m).contains("Saldo"));
        // Logging out also writes the logged-out user (id -1) back to data.json.
        assertEquals(-1, new JSONObject(Helper.carregaCache(m, "data.json")).getJSONObject("user").getLong("id_user"));
    }

    @Test
    public void montaOBilhete() throws Exception {
        banca("cambista");
        MainActivity m = abre();
        linha(m, 101).findViewById(R.id.casa).performClick();
        // MainActivity.apostas is static, so the slip is read here without going through the
        // activity.
        assertEquals(1, MainActivity.apostas.size());
        assertTrue(gaveta(m), gaveta(m).contains("Flamengo x Palmeiras\n"));
        assertTrue(gaveta(m).contains("Casa\n1.89\n"));
        // A selected odd's text takes the colour from config.c_select_odd.
        assertEquals(Color.parseColor(MainActivity.config.c_select_odd),
                ((TextView) linha(m, 101).findViewById(R.id.casa)).getCurrentTextColor());

        ((EditText) totais(m).findViewById(R.id.valor)).setText("10");
        // The reward is stake × odd: 10 × 1.89 = 18.90.
        assertEquals("18.90", ((TextView) totais(m).findViewById(R.id.recompensa)).getText().toString());

        // The same odd again takes the bet off.
        linha(m, 101).findViewById(R.id.casa).performClick();
        assertTrue(MainActivity.apostas.isEmpty());
        assertFalse(gaveta(m).contains("Flamengo"));

        // A modality from the game's odds dialog (which logs the game, its date included).
        ListView l = odds(m, 101);
        // Opening the odds dialog logs the game as JSON under #DEBUG_JOGO, and that JSON includes
        // data_final.
        assertTrue(ShadowLog.getLogsForTag("#DEBUG_JOGO").get(0).msg.contains("\"data_final\""));
        assertTrue(textos(l.getAdapter().getView(0, null, l)).contains("Vencedor"));
        int i = posicao(l, "Casa ou empate");
        assertEquals("Casa ou empate\n1.17\n", textos(l.getAdapter().getView(i, null, l)));
        // Goes through the list's item-click listener with the row's own id, as a tap would.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
        // Index 0 holds the new bet because the earlier one was removed. Modality 4 is "Casa ou
        // empate", the same id that banca.odd(101, 4) reads in adminAlteraUmaOdd.
        assertEquals(4, MainActivity.apostas.get(0).id_modalidade);
        assertTrue(gaveta(m).contains("Casa ou empate\n1.17\n"));
        // A bet picked in the dialog marks the row's "+N" cell, not one of the outcome cells.
        assertEquals(Color.parseColor(MainActivity.config.c_select_odd),
                ((TextView) linha(m, 101).findViewById(R.id.outros)).getCurrentTextColor());
    }

    @Test
    public void recusaJogoIniciadoEPoucosJogos() throws Exception {
        // jogos_min 2 makes a slip with fewer than two games fail to submit.
        banca.config.put("jogos_min", 2);
        banca("cambista");
        MainActivity m = abre();

        // The game kicks off while the list is open.
        ListAdapter a = lista(m).getAdapter();
        // Changes the item already held in the adapter, with data_final a minute in the past in
        // the server format. The start time is therefore checked when the odd is tapped, against
        // the loaded data, without a reload.
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemId(i) == 101) ((JogoCompleto) a.getItem(i)).jogo.data_final =
                    MainActivity.dateFormatServer.format(new Date(System.currentTimeMillis() - 60000));
        }
        linha(m, 101).findViewById(R.id.casa).performClick();
        assertTrue(texto(dialogo()).contains("Partida já iniciou."));
        assertTrue(MainActivity.apostas.isEmpty());

        linha(m, 102).findViewById(R.id.fora).performClick();
        ((EditText) totais(m).findViewById(R.id.valor)).setText("10");
        // The single game is below jogos_min, so submitting shows the message and starts no
        // activity.
        totais(m).findViewById(R.id.btn).performClick();
        assertTrue(texto(dialogo()).contains("Escolha pelo menos 2 jogos."));
        assertEquals(null, shadowOf(m).getNextStartedActivity());
    }

    /** EditImageActivity as CadastroActivity opened it, saved (a crop of that size), and its result handed back. */
    private static void recorta(CadastroActivity c, int largura, int altura) {
        // Takes the crop request that CadastroActivity started and runs EditImageActivity on the
        // same intent. Clicking "Salvar" leaves the crop in the static
        // CadastroActivity.tempBitmap.
        ShadowActivity.IntentForResult edit = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        EditImageActivity e = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        clica(e.getWindow().getDecorView(), "Salvar");
        assertEquals(largura, CadastroActivity.tempBitmap.getWidth());
        assertEquals(altura, CadastroActivity.tempBitmap.getHeight());
        // Hands RESULT_OK, with no data, back to the request that was recorded.
        shadowOf(c).receiveResult(edit.intent, Activity.RESULT_OK, null);
    }

    /** The camera takes a 120x160 photo of the document and writes it where the app asked. */
    private static void fotografaDocumento(CadastroActivity c) throws Exception {
        c.findViewById(R.id.documento).performClick();
        // imageView21 chooses the camera, while cadastraComAsDuasFotos picks the gallery with
        // imageView20.
        dialogo().findViewById(R.id.imageView21).performClick();
        ShadowActivity.IntentForResult tirar = shadowOf(c).getNextStartedActivityForResult();
        // The app names where the photo goes through EXTRA_OUTPUT, a Uri under its FileProvider
        // authority.
        Uri saida = tirar.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("br.com.selvebex.saojorgebets.provider", saida.getAuthority());
        // ShadowBitmapFactory decodes this Uri to the hinted 120x160, whatever bytes are written.
        ShadowBitmapFactory.provideWidthAndHeightHints(saida, 120, 160);
        // Writes through the content resolver into the file the provider maps to, as a camera app
        // would.
        try (OutputStream foto = c.getContentResolver().openOutputStream(saida)) {
            foto.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(c).receiveResult(tirar.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void cadastraComAsDuasFotos() throws Exception {
        banca(null);
        MainActivity m = abre();
        shadowOf(m).clickMenuItem(R.id.action_login);
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        espera(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent cadastro = shadowOf(m).getNextStartedActivity();
        // Registration opened from the login dialog carries tipo 0, which is also the tipo the new
        // user gets.
        assertEquals(0, cadastro.getIntExtra("tipo", -1));
        CadastroActivity c = Robolectric.buildActivity(CadastroActivity.class, cadastro).setup().get();
        ((EditText) c.findViewById(R.id.nome_completo)).setText("Pedro Novo");
        ((EditText) c.findViewById(R.id.apelido)).setText("pedro");
        ((EditText) c.findViewById(R.id.email)).setText("pedro@correio.example");
        ((EditText) c.findViewById(R.id.password)).setText("pedro123");
        ((EditText) c.findViewById(R.id.telefone)).setText("11999998888");
        ((EditText) c.findViewById(R.id.endereco)).setText("Rua H, 8");
        ((EditText) c.findViewById(R.id.cpf)).setText("12345678901");

        // Profile photo from the gallery, cropped square.
        c.findViewById(R.id.perfil).performClick();
        dialogo().findViewById(R.id.imageView20).performClick();
        ShadowActivity.IntentForResult galeria = shadowOf(c).getNextStartedActivityForResult();
        Uri foto = Uri.parse("content://galeria.example/fotos/1");
        // A 300x200 gallery photo is cropped square to 200x200 on its shorter side, as recorta(c,
        // 200, 200) checks.
        ShadowBitmapFactory.provideWidthAndHeightHints(foto, 300, 200);
        shadowOf(c).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(foto));
        recorta(c, 200, 200);

        // Document photo from the camera, into the file the app's FileProvider names, kept whole.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        ComponentName camera = new ComponentName("camera.example", "camera.example.Camera");
        // Registers an activity that answers ACTION_IMAGE_CAPTURE. CATEGORY_DEFAULT is needed for
        // an implicit intent to resolve to it.
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(c.getPackageManager()).addIntentFilterForActivity(camera, filtro);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "br.com.selvebex.saojorgebets.provider";
        provider.grantUriPermissions = true;
        // FileProvider needs grantUriPermissions true, and it has to exist under this authority
        // before the app can build the output Uri.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        fotografaDocumento(c);
        // A photo whose crop is cancelled is left in no folder that other apps read.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The Pictures folder must be missing or empty, so the cancelled photo was not left there.
        assertTrue(dir.list() == null || dir.list().length == 0);
        fotografaDocumento(c);
        // The document is kept at its full 120x160, not squared.
        recorta(c, 120, 160);

        // A photo the cache lost before sending fails the sending, instead of sending without it.
        File doc = new File(c.getCacheDir(), "temp13.png");
        byte[] bytes = Files.readAllBytes(doc.toPath());
        doc.delete();
        c.findViewById(R.id.enviar).performClick();
        espera(() -> "Falha na conexão".equals(ShadowToast.getTextOfLatestToast()));
        Files.write(doc.toPath(), bytes);

        c.findViewById(R.id.enviar).performClick();
        // The success dialog only appears once the upload and the registration have been answered,
        // hence the wait.
        espera(() -> dialogo() != null && texto(dialogo()).contains("Cadastrado concluído com sucesso!"));
        JSONObject novo = Banca.busca(banca.usuarios, "nome", "pedro");
        assertEquals(0, novo.getInt("tipo"));
        assertEquals("11999998888", novo.getString("telefone"));
        // The user record keeps the names of both uploaded images, and each name is a key in the
        // stub's uploads.
        assertTrue(banca.uploads.containsKey(novo.getString("img_perfil")));
        assertTrue(banca.uploads.containsKey(novo.getString("img_doc")));

        // The new user logs in (the dialog offers the nickname just registered) and the drawer
        // shows the photo sent.
        shadowOf(m).clickMenuItem(R.id.action_login);
        AlertDialog d = (AlertDialog) dialogo();
        // The login dialog comes prefilled with the nickname that was just registered.
        assertEquals("pedro", ((EditText) d.findViewById(R.id.usuario)).getText().toString());
        ((EditText) d.findViewById(R.id.senha)).setText("pedro123");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        byte[] enviada = banca.uploads.get(novo.getString("img_perfil"));
        // Waits until perfil.png in MainActivity's cache holds exactly the bytes that were
        // uploaded. An IOException while reading counts as not ready yet.
        espera(() -> {
            File f = new File(m.getCacheDir(), "perfil.png");
            try {
                return f.exists() && Arrays.equals(enviada, Files.readAllBytes(f.toPath()));
            } catch (java.io.IOException e) {
                return false;
            }
        });
        assertTrue(gaveta(m).startsWith("Usuário: pedro"));
    }

    @Test
    public void cadastroRecusaCampoVazio() throws Exception {
        banca(null);
        CadastroActivity c = Robolectric.buildActivity(CadastroActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CadastroActivity.class).putExtra("tipo", 0)).setup().get();
        ((EditText) c.findViewById(R.id.apelido)).setText("pedro");
        // Only the nickname is filled in, so sending must stop at the first empty field.
        c.findViewById(R.id.enviar).performClick();
        assertEquals("Não pode ficar em branco", ((EditText) c.findViewById(R.id.nome_completo)).getError().toString());
        // The form stays visible after the error, and no user reaches the stub.
        assertEquals(View.VISIBLE, c.findViewById(R.id.login_form).getVisibility());
        assertEquals(null, Banca.busca(banca.usuarios, "nome", "pedro"));
    }

    @Test
    public void adminAlteraUmaOdd() throws Exception {
        banca("admin");
        MainActivity m = abre();
        ListView l = odds(m, 101);
        int i = posicao(l, "Casa ou empate");
        // Calls the long-click listener directly with a new row view, since performItemClick only
        // fires ordinary clicks.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
        android.app.AlertDialog edit = (android.app.AlertDialog) dialogo();
        assertTrue(texto(edit).contains("Flamengo x Palmeiras"));
        ((EditText) edit.findViewById(R.id.valor)).setText("2.00");
        // The neutral button of the edit dialog sends the new odd.
        edit.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        espera(() -> "Odd alterada".equals(ShadowToast.getTextOfLatestToast()));
        // The stub now holds exactly 2.0 for modality 4. The cut is applied only when the odd is
        // displayed.
        assertEquals(2.0, banca.odd(101, 4), 0.001);

        // The list is shown again once the change is saved, so a new dialog gets fresh odds.
        espera(() -> lista(m).getVisibility() == View.VISIBLE);
        ListView l2 = odds(m, 101);
        assertNotEquals(l, l2);
        int j = posicao(l2, "Casa ou empate");
        // The new odd 2.00 is shown after the 10% cut as 2.00 × 0.9 = 1.80.
        assertEquals("Casa ou empate\n1.80\n", textos(l2.getAdapter().getView(j, null, l2)));
    }

    @Test
    public void soAdminAlteraOdd() throws Exception {
        banca("cambista");
        MainActivity m = abre();
        ListView l = odds(m, 101);
        int i = posicao(l, "Casa");
        l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
        android.app.AlertDialog edit = (android.app.AlertDialog) dialogo();
        ((EditText) edit.findViewById(R.id.valor)).setText("9");
        edit.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        espera(() -> dialogo() != edit);
        // A seller's change is refused by the bank, and the error replaces the edit dialog.
        assertTrue(texto(dialogo()).contains("Apenas administradores podem alterar odds."));
        // The stub keeps the seed odd of 2.1.
        assertEquals(2.1, banca.odd(101, 1), 0.001);
    }
}
