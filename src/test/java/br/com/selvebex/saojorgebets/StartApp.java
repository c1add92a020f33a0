/*
 * Lets the main looper run by wall-clock time rather than until a condition, so server answers
 * arrive while the app starts. Native graphics mode makes drawing the window produce real pixels.
 * When the splash starts another activity, that activity is built from the splash's intent. The
 * window drawn and printed is a dialog if one is showing, otherwise the current activity's.
 */
package br.com.selvebex.saojorgebets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the app as Android would, from SplashActivity,
 * with the stand-in server running; with -Dpin=1234 it types that PIN when the splash asks for
 * it. When the screen is idle it writes target/screen.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StubTest {

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity tela = splash.get();
        // One second gives the splash time to either show the PIN prompt or read its cache.
        idle(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        String pin = System.getProperty("pin", "");
        if (d != null && d.isShowing() && !pin.isEmpty()) {
            ((EditText) d.findViewById(R.id.valor)).setText(pin);
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(3000);
            android.content.Intent next = shadowOf(tela).getNextStartedActivity();
            if (next != null) {
                // Robolectric does not launch started activities, so the next screen is built here
                // from the splash's intent.
                tela = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                idle(3000);
            }
        }
        View decor = tela.getWindow().getDecorView();
        // The latest dialog may be the PIN prompt, already closed; only a showing dialog replaces
        // the activity's window.
        d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) decor = d.getWindow().getDecorView();
        System.out.println("== " + tela.getClass().getSimpleName() + " ==\n" + textos(tela.getWindow().getDecorView())
                + (decor != tela.getWindow().getDecorView() ? "== dialog ==\n" + textos(decor) : ""));
        // The window must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so quality 100 has no effect; the path is relative to the working
            // directory.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void idle(long ms) throws InterruptedException {
        // Unlike espera, this has no exit condition: it idles the main looper every 20 ms for the
        // whole span.
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
