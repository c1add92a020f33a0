package br.com.selvebex.saojorgebets;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import br.com.selvebex.saojorgebets.Classes.Configuracoes;
import br.com.selvebex.saojorgebets.Classes.Usuario;
import br.com.selvebex.saojorgebets.Impressora.ImpressaoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.Banca;
import stub.StubServer;

/**
 * Every test starts from the stand-in server's seed and an app that has never run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class StubTest {

    protected Banca banca;

    @Before
    public void iniciaServidor() throws Exception {
        // Each test gets a fresh seed.
        banca = StubServer.start();
        // These statics outlive a test in the same JVM, so they are reset here.
        MainActivity.user = new Usuario();
        MainActivity.config = new Configuracoes();
        MainActivity.urlAPI = null;
        MainActivity.apostas.clear();
    }

    /**
     * Answers still on their way (the drawer's balance refresh loads the user) arrive in this
     * test, not the next; the printer's socket, kept in a static, is closed.
     */
    @After
    public void esperaRespostas() throws InterruptedException {
        ImpressaoActivity.disconnect();
        // Roughly 25 × 20 ms = 0.5 s of draining the looper.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The state a first start with the bank's PIN leaves (config, urlAPI and data.json), with
     * that seed user logged in, or nobody for null.
     */
    protected void banca(String usuario) throws Exception {
        MainActivity.config = new Configuracoes();
        // Parsed from text, so the app gets its own JSONObject, not banca.config itself.
        MainActivity.config.loadObject(new JSONObject(banca.config.toString()));
        MainActivity.config.admin = banca.dados.getString("id_user_admin");
        MainActivity.urlAPI = banca.site;
        MainActivity.user = new Usuario();
        if (usuario != null) {
            MainActivity.user.loadObject(Banca.publico(Banca.busca(banca.usuarios, "nome", usuario)));
        }
        // Writes data.json as a first start with the PIN would.
        MainActivity.salva(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    protected static void espera(BooleanSupplier condicao) {
        // 15 s deadline; fail() throws, which ends the loop.
        long fim = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idle first, so the condition sees answers already queued.
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("condição não atingida em 15 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible TextViews under v, one per line. */
    protected static String textos(View v) {
        StringBuilder s = new StringBuilder();
        // Hidden subtrees, GONE or INVISIBLE, add nothing.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Empty TextViews add nothing; buttons are TextViews, so their labels appear too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(((TextView) v).getText()).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
