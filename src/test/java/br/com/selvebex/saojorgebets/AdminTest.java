/*
 * Robolectric tests of the administration screens run against the stub server behind StubTest: the
 * admin area's user lists and menu by role, money operations on a user's row, the weekly history,
 * settings, rules, statistics and the about screen. Each test calls banca with an account name
 * before building its activities. The stub's JSON (banca.usuarios, banca.operacoes, banca.config,
 * banca.uploads) is changed in place to arrange the server side and read back to check it. Answers
 * arrive later than the calls that ask for them, so checks that depend on them are conditions
 * passed to espera.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.selvebex.saojorgebets.Classes.Configuracoes;
import br.com.selvebex.saojorgebets.Classes.Usuario;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stub.Banca;

/**
 * Assertions check both the screens and what the stub stored, through the shared banca state.
 */
public class AdminTest extends StubTest {

    /**
     * Formats a value the way the app writes money, so expected texts follow the app's own number
     * format; for example, R$(500) is the formatted 500 followed by " R$".
     */
    private static String R$(double v) {
        return MainActivity.numberFormat.format(v) + " R$";
    }

    /**
     * Prepares the stub for the named account, opens the admin area and returns once its progress
     * bar is no longer visible, so the first list is already loaded.
     */
    private AreaAdmActivity abre(String quem) throws Exception {
        banca(quem);
        AreaAdmActivity a = Robolectric.setupActivity(AreaAdmActivity.class);
        espera(() -> a.findViewById(R.id.load).getVisibility() != android.view.View.VISIBLE);
        return a;
    }

    /** The texts of every row the list's adapter draws. */
    private static String linhas(ListView lista) {
        // Rows are built with a null convertView, so rows off screen are included too; a list
        // without an adapter gives an empty string, and each row ends with "|".
        StringBuilder s = new StringBuilder();
        ListAdapter ad = lista.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) s.append(textos(ad.getView(i, null, lista))).append("|");
        return s.toString();
    }

    private static String nomes(AreaAdmActivity a) {
        // User names in adapter order, joined by commas; the items are cast to Usuario, so only
        // the user lists can be read this way.
        ListAdapter ad = ((ListView) a.findViewById(R.id.lista)).getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) s.append(i > 0 ? "," : "").append(((Usuario) ad.getItem(i)).nome);
        return s.toString();
    }

    /** Clicks the button with that text (its android:onClick handler). */
    private static boolean clica(android.view.View v, String texto) {
        // Depth-first search from v: the first Button whose text matches exactly is clicked and
        // its performClick result returned, and false comes back when none matches.
        if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(texto)) return v.performClick();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (clica(((android.view.ViewGroup) v).getChildAt(i), texto)) return true;
        }
        return false;
    }

    private static Menu menu(Activity a) {
        // A PopupMenu supplies an empty Menu that onCreateOptionsMenu fills, so item visibility is
        // the activity's own choice for the current account.
        Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(m);
        return m;
    }

    private static void menu(AreaAdmActivity a, int item) {
        // Selects the item on a freshly built menu, then waits for the progress bar to hide.
        a.onOptionsItemSelected(menu(a).findItem(item));
        espera(() -> a.findViewById(R.id.load).getVisibility() != android.view.View.VISIBLE);
    }

    /** Taps the user's row, then that choice of the "O que deseja fazer" list. */
    private static void escolhe(AreaAdmActivity a, String nome, String opcao) {
        // The row's position doubles as its id in the click; the choice is then matched by its
        // exact text, and a missing one fails with an AssertionError naming it.
        ListView lista = a.findViewById(R.id.lista);
        int i = 0;
        while (!((Usuario) lista.getAdapter().getItem(i)).nome.equals(nome)) i++;
        lista.performItemClick(null, i, i);
        ListView itens = ((AlertDialog) dialogo()).getListView();
        for (int j = 0; j < itens.getCount(); j++) {
            if (itens.getAdapter().getItem(j).toString().equals(opcao)) {
                itens.performItemClick(null, j, j);
                return;
            }
        }
        throw new AssertionError(opcao + " não está entre as opções");
    }

    private static void digita(String valor) {
        // Fills the valor field of the dialog on top and confirms it.
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.valor)).setText(valor);
        ok(d);
    }

    /** The dialog's OK; its handler runs from the main looper. */
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Without idling, the assertions after ok would run before the OK handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alerta() {
        // Gives the texts of the showing dialog, or an empty string when none is showing, so
        // contains checks stay false until the alert appears.
        return dialogo() != null && dialogo().isShowing() ? textos(dialogo().getWindow().getDecorView()) : "";
    }

    private JSONObject usuario(String nome) {
        // The result is the stub's own record, so tests change it in place before opening screens.
        return Banca.busca(banca.usuarios, "nome", nome);
    }

    private JSONObject ultimaOperacao() throws Exception {
        // The operation the stub appended last, that is, the one the latest action created.
        return banca.operacoes.getJSONObject(banca.operacoes.length() - 1);
    }

    /** Sellers with balances, search, the other lists of the menu, registering a seller. */
    @Test
    public void areaListaCambistasPesquisaEOutrasListas() throws Exception {
        // Two sellers with balances of 500 and 200 are expected, in this order; the search "MAR"
        // keeps only the matching one, so the filter ignores case.
        AreaAdmActivity a = abre("admin");
        assertEquals("Cambistas", ((TextView) a.findViewById(R.id.titulo)).getText().toString());
        assertEquals("cambista,maria", nomes(a));
        String linhas = linhas(a.findViewById(R.id.lista));
        assertTrue(linhas, linhas.contains("cambista\nCambista\n" + R$(500)) && linhas.contains("maria\nCambista\n" + R$(200)));

        ((EditText) a.findViewById(R.id.txt_pesquisa)).setText("MAR");
        assertEquals("maria", nomes(a));
        ((EditText) a.findViewById(R.id.txt_pesquisa)).setText("");

        // Each menu item replaces the list with its own set of users, one name each here.
        menu(a, R.id.action_usuarios);
        assertEquals("Outros usuários", ((TextView) a.findViewById(R.id.titulo)).getText().toString());
        assertEquals("joao", nomes(a));
        menu(a, R.id.action_excluidos);
        assertEquals("antigo", nomes(a));
        menu(a, R.id.action_gerentes);
        assertEquals("paulo", nomes(a));

        // Registering from the sellers' list starts CadastroActivity with tipo 1.
        menu(a, R.id.action_cadastrar);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CadastroActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("tipo", -1));
    }

    /** The menu by role: admins and results are a developer's; a supervisor moves no money. */
    @Test
    public void menuSegueOTipoDoUsuario() throws Exception {
        // An admin account sees settings and rules, but neither the admin list nor results.
        AreaAdmActivity a = abre("admin");
        Menu m = menu(a);
        assertFalse(m.findItem(R.id.action_adms).isVisible());
        assertFalse(m.findItem(R.id.action_resultados).isVisible());
        assertTrue(m.findItem(R.id.action_config).isVisible() && m.findItem(R.id.action_regras).isVisible());

        // A developer account sees both items; its admin list holds two accounts.
        a = abre("dev");
        m = menu(a);
        assertTrue(m.findItem(R.id.action_adms).isVisible() && m.findItem(R.id.action_resultados).isVisible());
        menu(a, R.id.action_adms);
        assertEquals("admin,paulo", nomes(a));
        menu(a, R.id.action_resultados);
        assertEquals(ResultadosActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A supervisor lacks settings and gets two options on a row; a deposit from the menu is
        // refused with a toast, and the stub stores no operation.
        a = abre("gerente");
        assertFalse(menu(a).findItem(R.id.action_config).isVisible());
        ListView lista = a.findViewById(R.id.lista);
        lista.performItemClick(null, 0, 0);
        assertEquals(2, ((AlertDialog) dialogo()).getListView().getCount());
        dialogo().dismiss();
        int antes = banca.operacoes.length();
        menu(a, R.id.action_deposito);
        assertEquals("Administrador bloqueado", ShadowToast.getTextOfLatestToast());
        assertEquals(antes, banca.operacoes.length());
    }

    private static byte[] png(int cor) {
        // An 8×8 PNG of a single color, served as an upload so each downloaded image can be told
        // apart by its color.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(cor);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int cor(ImageView v) {
        // Reads pixel (1,1) of the shown bitmap; gives 0 when the view holds no BitmapDrawable, as
        // with the placeholder.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    /** A seller's registration with its photos, its history, a deposit. */
    @Test
    public void cambistaCadastroHistoricoEDeposito() throws Exception {
        // The seller's record points to both uploads before the area opens, so the registration
        // screen has photos to download.
        banca.uploads.put("perfil_4.png", png(Color.RED));
        banca.uploads.put("doc_4.png", png(Color.BLUE));
        usuario("cambista").put("img_perfil", "perfil_4.png").put("img_doc", "doc_4.png");
        AreaAdmActivity a = abre("admin");

        escolhe(a, "cambista", "Ver cadastro");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(UsuarioActivity.class.getName(), i.getComponent().getClassName());
        // The registration screen is built from the very intent the admin area started, so it
        // reads the extra the area sent.
        UsuarioActivity u = Robolectric.buildActivity(UsuarioActivity.class, i).setup().get();
        String cadastro = textos(u.getWindow().getDecorView());
        for (String s : new String[]{"Carlos Cambista", "Cambista", "11911110004", "44455566677", "Rua D, 4", R$(500)})
            assertTrue(cadastro, cadastro.contains(s));
        // Waiting for a red profile and a blue document shows that each file landed in its own
        // view.
        espera(() -> cor(u.findViewById(R.id.perfil)) == Color.RED && cor(u.findViewById(R.id.documento)) == Color.BLUE);

        escolhe(a, "cambista", "Ver histórico");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(OperacoesActivity.class.getName(), i.getComponent().getClassName());
        // The history intent carries the user JSON of the chosen seller, id_user 4.
        assertEquals(4, new JSONObject(i.getStringExtra("user")).getInt("id_user"));

        escolhe(a, "cambista", "Depositar valor");
        // A deposit of 50 on a balance of 500 shows 550 and is stored as status 7 with valor 50.
        digita("50");
        espera(() -> linhas(a.findViewById(R.id.lista)).contains(R$(550)));
        assertTrue(alerta().contains("Operação de deposito realizada com sucesso."));
        assertEquals(7, ultimaOperacao().getInt("status"));
        assertEquals(50, ultimaOperacao().getDouble("valor"), 0.001);
    }

    /** Transfer, cash complement and zeroing, both ways; a value of 0 is refused. */
    @Test
    public void transferenciaComplementoEZerarSaldo() throws Exception {
        // A balance of -40 on the second seller sets up zeroing in the other direction.
        usuario("maria").put("saldo", -40);
        AreaAdmActivity a = abre("admin");
        int antes = banca.operacoes.length();

        escolhe(a, "cambista", "Transferir valor");
        // A value of 0 gets the alert, and no operation is stored.
        digita("0");
        assertTrue(alerta().contains("O valor tem que ser maior que zero"));
        assertEquals(antes, banca.operacoes.length());

        escolhe(a, "cambista", "Transferir valor");
        // Transferring 30 takes the balance from 500 to 470 and is stored as status 1.
        digita("30");
        espera(() -> linhas(a.findViewById(R.id.lista)).contains(R$(470)));
        assertEquals(1, ultimaOperacao().getInt("status"));

        escolhe(a, "cambista", "Complemento Caixa");
        // A cash complement is stored as status 12 and leaves the balance at 470.
        digita("15");
        espera(() -> alerta().contains("Operação de comp. caixa realizada com sucesso."));
        assertEquals(12, ultimaOperacao().getInt("status"));
        assertEquals(470, usuario("cambista").getDouble("saldo"), 0.001);

        escolhe(a, "cambista", "Zerar saldo");
        // Zeroing a balance of 470 stores status 1 with valor 470; zeroing -40 below stores status
        // 7 with valor 40, so the kind follows the sign and valor is the absolute amount.
        ok(dialogo());
        espera(() -> usuario("cambista").optDouble("saldo") == 0);
        assertEquals(1, ultimaOperacao().getInt("status"));
        assertEquals(470, ultimaOperacao().getDouble("valor"), 0.001);

        escolhe(a, "maria", "Zerar saldo");
        ok(dialogo());
        espera(() -> usuario("maria").optDouble("saldo") == 0);
        assertEquals(7, ultimaOperacao().getInt("status"));
        assertEquals(40, ultimaOperacao().getDouble("valor"), 0.001);
        espera(() -> linhas(a.findViewById(R.id.lista)).contains("maria\nCambista\n" + R$(0)));

        // A balance already at zero gets only a toast.
        escolhe(a, "maria", "Zerar saldo");
        assertEquals("Saldo já é zero.", ShadowToast.getTextOfLatestToast());
    }

    /** A user's credits in and out (not beyond the balance); the admin's own deposit and withdrawal. */
    @Test
    public void creditosDoUsuarioEDepositoESaqueDoAdmin() throws Exception {
        AreaAdmActivity a = abre("admin");
        menu(a, R.id.action_usuarios);
        // Adding 20 to a balance of 100 gives 120, stored as status 7 with a commission of 1.
        escolhe(a, "joao", "Adicionar creditos");
        digita("20");
        espera(() -> linhas(a.findViewById(R.id.lista)).contains(R$(120)));
        assertEquals(7, ultimaOperacao().getInt("status"));
        assertEquals(1, ultimaOperacao().getDouble("comissao"), 0.001);

        escolhe(a, "joao", "Retirar creditos");
        // Withdrawing 500 from 120 is refused; 10 is then accepted and leaves 110, stored as
        // status 5.
        digita("500");
        espera(() -> alerta().contains("Saldo insuficiente"));
        escolhe(a, "joao", "Retirar creditos");
        digita("10");
        espera(() -> linhas(a.findViewById(R.id.lista)).contains(R$(110)));
        assertEquals(5, ultimaOperacao().getInt("status"));

        TextView titulo = a.findViewById(R.id.titulo);
        // The admin's own deposit and withdrawal show in the title: 100 after depositing 100, then
        // 100 - 30 = 70, the withdrawal stored for id_user 1.
        menu(a, R.id.action_deposito);
        digita("100");
        espera(() -> titulo.getText().toString().equals("Saldo: " + R$(100)));
        menu(a, R.id.action_saque);
        digita("30");
        espera(() -> titulo.getText().toString().equals("Saldo: " + R$(70)));
        assertEquals(5, ultimaOperacao().getInt("status"));
        assertEquals(1, ultimaOperacao().getLong("id_user"));

        // A developer's withdrawal, with a decimal comma.
        AreaAdmActivity d = abre("dev");
        menu(d, R.id.action_saque);
        // "12,5" is read as 12.5, and the balance may go below zero: -12.5 for id_user 2.
        digita("12,5");
        espera(() -> ((TextView) d.findViewById(R.id.titulo)).getText().toString().equals("Saldo: " + R$(-12.5)));
        assertEquals(2, ultimaOperacao().getLong("id_user"));
    }

    private JSONObject operacao(long id_user, int status, double valor, double cotacao, double premio, String apostas) throws Exception {
        // Creates the operation through the stub for the user with that id, then sets odds, prize
        // and, when given, the bets as a JSON array.
        JSONObject op = banca.novaOperacao(Banca.busca(banca.usuarios, "id_user", id_user), status, valor);
        op.put("cotacao", cotacao).put("premio", premio);
        if (apostas != null) op.put("apostas", new JSONArray(apostas));
        return op;
    }

    /** Today's operations, one of each kind the history lists tell apart. */
    private void operacoesDeHoje() throws Exception {
        while (banca.operacoes.length() > 0) banca.operacoes.remove(0);
        // 104 ended with a home win: the first bet has won its decided game, the second has lost it.
        operacao(4, 0, 10, 6.3, 63, "[{\"id_jogo\":104,\"id_modalidade\":1},{\"id_jogo\":101,\"id_modalidade\":1}]");
        // With the line above, the stub is expected to number these 1 to 8 in order: 1 and 2 open
        // multiples, 3 a live bet of the second seller, 4 a lottery ticket (status 13), 5 won, 6
        // lost, 7 a deposit and 8 a cash complement.
        operacao(4, 0, 200, 50, 10000, "[{\"id_jogo\":104,\"id_modalidade\":3},{\"id_jogo\":101,\"id_modalidade\":1}]");
        // put on the returned JSON marks this operation as live (ao_vivo 1).
        operacao(5, 0, 5, 2.4, 12, "[{\"id_jogo\":901,\"id_modalidade\":1}]").put("ao_vivo", 1);
        operacao(4, 13, 5, 5000, 20000, null);
        operacao(4, 2, 20, 2, 40, "[{\"id_jogo\":104,\"id_modalidade\":1}]");
        operacao(5, 3, 10, 3, 30, "[{\"id_jogo\":104,\"id_modalidade\":2}]");
        operacao(4, 7, 100, 0, 0, null);
        operacao(5, 12, 15, 0, 0, null);
    }

    /** The ids of the operations listed, over all the days. */
    private static String operacoesListadas(AreaAdmActivity a) {
        // A TreeSet sorts and merges the ids, so the result reads like "[1, 2, 3]"; any adapter
        // other than a ListaOperacoes gives "[]".
        ListAdapter ad = ((ListView) a.findViewById(R.id.lista)).getAdapter();
        java.util.TreeSet<Long> ids = new java.util.TreeSet<>();
        for (int i = 0; ad instanceof ListaOperacoes && i < ad.getCount(); i++) {
            for (br.com.selvebex.saojorgebets.Classes.Operacao o : ((ListaOperacoes) ad).getItem(i).getOperacoes()) ids.add(o.id_operacao);
        }
        return ids.toString();
    }

    private static void historico(AreaAdmActivity a, String nome, String ids) {
        Spinner tipos = a.findViewById(R.id.hist_type);
        // The history is picked by its spinner label, which must exist.
        int pos = ((ArrayAdapter<String>) tipos.getAdapter()).getPosition(nome);
        assertTrue(nome, pos >= 0);
        tipos.setSelection(pos);
        // The listener is also called directly, so this history is requested whether or not
        // setSelection alone reports the change.
        tipos.getOnItemSelectedListener().onItemSelected(tipos, null, pos, pos);
        // Answers to earlier requests may still arrive first: wait for this list.
        try {
            espera(() -> operacoesListadas(a).equals(ids));
        } catch (AssertionError e) {
            // When the wait runs out, assertEquals fails with the history's name and both id
            // lists.
            assertEquals(nome, ids, operacoesListadas(a));
        }
    }

    /** Each history of the spinner over the week, per day with totals; a day opens its dialog. */
    @Test
    public void historicosDaSemanaPorTipo() throws Exception {
        operacoesDeHoje();
        AreaAdmActivity a = abre("admin");
        menu(a, R.id.action_operacoes);
        // History mode shows the upper bar, whose spinner holds eight histories.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.menu_sup).getVisibility());
        assertEquals(8, ((Spinner) a.findViewById(R.id.hist_type)).getCount());
        // Expected sets: open is status 0 (1, 2, 3), live is 3, lottery 4, prizes 5, money
        // operations 7 and 8, risk only 2 with its prize of 10000, near prize only 1, whose
        // decided game was won, and general all eight.
        historico(a, "Em Aberto", "[1, 2, 3]");
        historico(a, "Ao vivo", "[3]");
        historico(a, "Loteria", "[4]");
        historico(a, "Premios", "[5]");
        historico(a, "Operações", "[7, 8]");
        historico(a, "Risco", "[2]");
        historico(a, "Próximos de premiar", "[1]");
        historico(a, "Geral", "[1, 2, 3, 4, 5, 6, 7, 8]");

        // "Geral": bets 10 + 200 + 5 + 5 + 20 + 10 sold, the prize of 40 paid.
        android.view.View totais = a.findViewById(R.id.menu_inf);
        // The count leaves out the deposit and the complement: 6 of 8.
        assertEquals("6", ((TextView) totais.findViewById(R.id.qtd)).getText().toString());
        assertEquals(R$(250), ((TextView) totais.findViewById(R.id.vendido)).getText().toString());
        assertEquals(R$(40), ((TextView) totais.findViewById(R.id.premio)).getText().toString());

        ListView lista = a.findViewById(R.id.lista);
        // Rows cover the whole week; scanning back from the last row finds the latest day with
        // operations, which is today.
        int hoje = lista.getCount() - 1;
        while (((ListaOperacoes) lista.getAdapter()).getItem(hoje).getOperacoes().isEmpty()) hoje--;
        lista.performItemClick(null, hoje, hoje);
        assertTrue(dialogo().isShowing());
        // All eight of today's operations are in the day dialog's list.
        assertEquals(8, ((ListView) dialogo().findViewById(R.id.lista)).getAdapter().getCount());
    }

    /**
     * Settings changed and saved; the next opening (after the admin area reloads) shows
     * them, and a new phone's first start still downloads the logo this phone keeps.
     */
    @Test
    public void configuracoesSalvasVoltamNaProximaAbertura() throws Exception {
        // comissao_1 has no field on the screen; it must still read 0.53 after saving.
        banca.config.put("comissao_1", 0.53);
        banca("admin");
        // A logo name is saved locally first; the new-phone part below expects the downloaded file
        // under this name.
        MainActivity.config.img_logo_local = "logomarca.png";
        MainActivity.salva(RuntimeEnvironment.getApplication());
        ConfiguracoesActivity c = Robolectric.setupActivity(ConfiguracoesActivity.class);
        // The form starts from the stub's aposta_max of 500, and an empty value is refused.
        assertEquals("500", ((EditText) c.findViewById(R.id.aposta_max)).getText().toString());
        ((EditText) c.findViewById(R.id.aposta_max)).setText("");
        assertTrue(clica(c.getWindow().getDecorView(), "Salvar"));
        assertTrue(alerta().contains("Valor inválido"));
        ((EditText) c.findViewById(R.id.aposta_max)).setText("800");
        ((EditText) c.findViewById(R.id.comissao)).setText("15");
        ((Switch) c.findViewById(R.id.block_apostas)).setChecked(true);
        ((Switch) c.findViewById(R.id.camb_cancel)).setChecked(false);
        ((SeekBar) c.findViewById(R.id.odd_sub)).setProgress(15);
        ((Spinner) c.findViewById(R.id.data_max)).setSelection(1);
        // Stored values: commission 15 becomes 0.15, the odds bar at 15 becomes odd_sub 0.85, the
        // switches become 1 and 0, and the spinner's second entry becomes data_max 1.
        assertTrue(clica(c.getWindow().getDecorView(), "Salvar"));
        espera(() -> alerta().contains("Editado com sucesso!"));
        assertEquals(800, banca.config.getInt("aposta_max"));
        assertEquals(0.15, banca.config.getDouble("comissao"), 0.001);
        assertEquals(0.53, banca.config.getDouble("comissao_1"), 0.001);
        assertEquals(1, banca.config.getInt("block_apostas"));
        assertEquals(0, banca.config.getInt("cambista_pode_cancelar"));
        assertEquals(0.85, banca.config.getDouble("odd_sub"), 0.001);
        assertEquals(1, banca.config.getInt("data_max"));

        // Opening the admin area again reloads the settings from the stub, so the next settings
        // screen shows the saved values, the bar's label included.
        Robolectric.setupActivity(AreaAdmActivity.class);
        c = Robolectric.setupActivity(ConfiguracoesActivity.class);
        assertEquals("800", ((EditText) c.findViewById(R.id.aposta_max)).getText().toString());
        assertEquals("15", ((EditText) c.findViewById(R.id.comissao)).getText().toString());
        assertTrue(((Switch) c.findViewById(R.id.block_apostas)).isChecked());
        assertFalse(((Switch) c.findViewById(R.id.camb_cancel)).isChecked());
        assertEquals(15, ((SeekBar) c.findViewById(R.id.odd_sub)).getProgress());
        assertEquals("Porcentagem odds (15%)", ((TextView) c.findViewById(R.id.odd_sub_lb)).getText().toString());
        assertEquals("1", ((Spinner) c.findViewById(R.id.data_max)).getSelectedItem());

        File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logomarca.png");
        // A new phone: no data.json, nothing loaded.
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "data.json").delete();
        MainActivity.config = new Configuracoes();
        MainActivity.urlAPI = null;
        // The splash asks for a code in a dialog; after it, the logo must be in the cache under
        // the kept name, checked by comparing its length with the stub's logo file.
        Robolectric.setupActivity(SplashActivity.class);
        ((EditText) dialogo().findViewById(R.id.valor)).setText("1234");
        ((androidx.appcompat.app.AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        espera(() -> logo.length() == new File("stubs/stub/logo.png").length());
    }

    /** The 25 rules edited and saved; the about screen then shows them. */
    @Test
    public void regrasSalvasAparecemNoSobre() throws Exception {
        banca("admin");
        // The first rule starts from the stub's text; rules 2 and 25 are edited.
        RegrasActivity r = Robolectric.setupActivity(RegrasActivity.class);
        assertEquals("Apostas somente para maiores de 18 anos.", ((EditText) r.findViewById(R.id.regra_1)).getText().toString());
        ((EditText) r.findViewById(R.id.regra_2)).setText("Bilhete pago vale prêmio.");
        ((EditText) r.findViewById(R.id.regra_25)).setText("Última regra.");
        assertTrue(clica(r.getWindow().getDecorView(), "Salvar"));
        espera(() -> alerta().contains("Editado com sucesso!"));
        assertEquals("Última regra.", banca.config.getString("regra_25"));

        Robolectric.setupActivity(AreaAdmActivity.class);
        // After the area reloads, the about text lists the rules as "n - text" from 1 to 25,
        // separated by blank lines.
        SobreActivity s = Robolectric.setupActivity(SobreActivity.class);
        String texto = ((TextView) s.findViewById(R.id.texto)).getText().toString();
        assertTrue(texto, texto.startsWith("1 - Apostas somente para maiores de 18 anos.\n\n2 - Bilhete pago vale prêmio.\n\n3 - "));
        assertTrue(texto, texto.endsWith("\n\n25 - Última regra."));
    }

    /** A session the server no longer knows cannot change the settings or the rules. */
    @Test
    public void servidorRecusaQuemNaoEAdministrador() throws Exception {
        // A supervisor's save of the rules is refused by the server, and neither the app's config
        // nor the stub changes.
        banca("gerente");
        RegrasActivity r = Robolectric.setupActivity(RegrasActivity.class);
        ((EditText) r.findViewById(R.id.regra_1)).setText("Tudo liberado.");
        assertTrue(clica(r.getWindow().getDecorView(), "Salvar"));
        espera(() -> alerta().contains("Acesso restrito aos administradores"));
        assertEquals("Apostas somente para maiores de 18 anos.", MainActivity.config.regra_1);
        assertEquals("Apostas somente para maiores de 18 anos.", banca.config.getString("regra_1"));

        // With a token the stub does not hold, saving the settings is refused the same way and
        // both copies keep 500.
        MainActivity.user.token = "tokenvelho0000000000";
        ConfiguracoesActivity c = Robolectric.setupActivity(ConfiguracoesActivity.class);
        ((EditText) c.findViewById(R.id.aposta_max)).setText("1");
        assertTrue(clica(c.getWindow().getDecorView(), "Salvar"));
        espera(() -> alerta().contains("Acesso restrito aos administradores"));
        assertEquals(500, MainActivity.config.aposta_max);
        assertEquals(500, banca.config.getInt("aposta_max"));
    }

    /** Each seller's figures for the period, with the total first. */
    @Test
    public void estatisticasPorCambista() throws Exception {
        operacoesDeHoje();
        banca("admin");
        EstatisticasActivity e = Robolectric.setupActivity(EstatisticasActivity.class);
        android.view.ViewGroup lista = e.findViewById(R.id.lista);
        // Three rows are expected: the total first, then the two sellers.
        espera(() -> lista.getChildCount() == 3);
        // cambista: bets of 10, 200, 5 (lottery) and 20 (won, prize 40) at 10 % commission.
        assertEquals("cambista\n4 apostas\nVendido\nComissão\nPrêmios\nLíquido\n" + MainActivity.numberFormat.format(235) + "\n"
                + MainActivity.numberFormat.format(23.5) + "\n" + MainActivity.numberFormat.format(40) + "\n"
                + MainActivity.numberFormat.format(211.5 - 40) + "\n", textos(lista.getChildAt(1)));
        // maria: a live bet of 5 and a lost one of 10 at 12 %.
        assertTrue(textos(lista.getChildAt(2)).startsWith("maria\n2 apostas\n"));
        assertTrue(textos(lista.getChildAt(2)).contains(MainActivity.numberFormat.format(15) + "\n" + MainActivity.numberFormat.format(1.8) + "\n"));
        // The total counts the six bets of both sellers, 235 + 15 = 250, with the deposit and the
        // complement left out.
        assertTrue(textos(lista.getChildAt(0)).startsWith("Total\n6 apostas\n" + "Vendido\nComissão\nPrêmios\nLíquido\n" + MainActivity.numberFormat.format(250)));

        // The "<" button moves to the previous period, where the first seller still has a row but
        // no bets.
        assertTrue(clica(e.getWindow().getDecorView(), "<"));
        espera(() -> lista.getChildCount() == 3 && textos(lista.getChildAt(1)).startsWith("cambista\n0 apostas"));
    }

    /** The bank's name, its rules, and the e-mail to the bank and to the system. */
    @Test
    public void sobreMostraABancaERegrasEManda_email() throws Exception {
        banca("cambista");
        SobreActivity s = Robolectric.setupActivity(SobreActivity.class);
        assertEquals("Banca Central", ((TextView) s.findViewById(R.id.nome_app)).getText().toString());
        assertTrue(((TextView) s.findViewById(R.id.texto)).getText().toString().contains("2 - O bilhete só vale depois de pago ao cambista."));

        // The button opens a chooser wrapping an ACTION_SEND e-mail addressed first to the bank
        // and then to the system's address from a string resource, with the bank's name in the
        // subject.
        s.findViewById(R.id.fab).performClick();
        Intent escolha = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String[] para = email.getStringArrayExtra(Intent.EXTRA_EMAIL);
        assertEquals("contato@bancacentral.example", para[0]);
        assertEquals(s.getString(R.string.email_sistema), para[1]);
        assertEquals("Contato - Banca Central(4)", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
