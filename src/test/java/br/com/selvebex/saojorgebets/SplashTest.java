/*
 * Runs SplashActivity from the state StubTest leaves, an app that has never run, and checks three
 * ways a start can go. A valid PIN puts the bank's URL and config in memory and in data.json and
 * leaves the splash. A PIN the server rejects keeps the splash open. A later start reads data.json
 * and opens MainActivity without asking. The PIN dialog is read through dialogo, the latest dialog
 * shown.
 */
package br.com.selvebex.saojorgebets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.selvebex.saojorgebets.Classes.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SplashTest extends StubTest {

    /**
     * The PIN dialog's confirm action is its neutral button.
     */
    private static void digitaPin(Dialog d, String pin) {
        ((EditText) d.findViewById(R.id.valor)).setText(pin);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    @Test
    public void primeiroInicioPedePinEAbreABanca() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(splash.getString(R.string.app_name), ((TextView) splash.findViewById(R.id.nome)).getText().toString());
        Dialog d = dialogo();
        assertTrue(d.isShowing());
        assertTrue(textos(d.getWindow().getDecorView()).contains("Digite o PIN da banca"));

        digitaPin(d, "1234");
        // Either a started activity or a finishing splash ends the wait; the asserts that follow
        // require finishing.
        espera(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());

        assertTrue(splash.isFinishing());
        assertEquals(banca.site, MainActivity.urlAPI);
        assertEquals("1", MainActivity.config.admin);
        assertEquals("Banca Central", MainActivity.config.nome_app);
        JSONObject salvo = new JSONObject(Helper.carregaCache(splash, "data.json"));
        assertEquals(banca.site, salvo.getString("urlAPI"));
        assertEquals("Banca Central", salvo.getJSONObject("config").getString("nome_app"));
    }

    @Test
    public void pinErradoFicaNoSplashEAsTresBatidasPedemDeNovo() throws Exception {
        // System.err is captured because a rejected PIN leaves nothing on screen to wait on except
        // this log line; the finally restores it even when espera fails.
        PrintStream err = System.err;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setErr(new PrintStream(saida, true));
        SplashActivity splash;
        try {
            splash = Robolectric.setupActivity(SplashActivity.class);
            digitaPin(dialogo(), "5555");
            espera(() -> saida.toString().contains("Não encontrou PIN"));
        } finally {
            System.setErr(err);
        }
        assertNull(MainActivity.urlAPI);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(dialogo().isShowing());

        // Three taps on the logo reopen the PIN dialog that the rejected PIN closed.
        for (int i = 0; i < 3; i++) splash.findViewById(R.id.logo).performClick();
        assertTrue(dialogo().isShowing());
    }

    @Test
    public void inicioSeguinteLeOCacheEAbreSemPerguntar() throws Exception {
        // banca(null) writes data.json with nobody logged in; the in-memory config and URL are
        // then cleared, so only the cache can supply the name and URL checked below.
        banca(null);
        MainActivity.config = new br.com.selvebex.saojorgebets.Classes.Configuracoes();
        MainActivity.urlAPI = null;

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // A null latest dialog means the PIN was never asked.
        assertNull(dialogo());
        assertEquals("Banca Central", ((TextView) splash.findViewById(R.id.nome)).getText().toString());
        assertEquals(banca.site, MainActivity.urlAPI);

        espera(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
