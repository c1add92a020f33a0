/*
 * Static helpers with no state of their own; colours are read from MainActivity.config. Cache
 * helpers read and write UTF-8 text and PNG files by name under the app's cache directory, and
 * loadBitmapPrinter builds on loadBitmap to fit a stored image to the printer width. The rest show
 * an OK-only dialog, colour the app bar, check storage permission, strip accents, crop a circle
 * and write a map as a form-encoded POST body to an open connection.
 */
package br.com.selvebex.saojorgebets.Classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.selvebex.saojorgebets.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the screens: cache files, dialogs, images and request bodies.
 */
public class Helper {

    /**
     * Width in dots of the 58 mm thermal printers the tickets are printed on.
     */
    public static final int LARGURA_IMPRESSORA = 384;

    /**
     * Returns the text of a file in the cache directory, or null when it does not exist.
     */
    public static String carregaCache(Context c, String arquivo) {
        File f = new File(c.getCacheDir(), arquivo);
        if (!f.exists()) return null;
        try {
            FileInputStream in = new FileInputStream(f);
            // The buffer is sized from the file length. The loop keeps reading because one read
            // may return fewer bytes than asked, and it stops at end of stream.
            byte[] data = new byte[(int) f.length()];
            int lido = 0;
            while (lido < data.length) {
                int n = in.read(data, lido, data.length - lido);
                if (n < 0) break;
                lido += n;
            }
            in.close();
            // Decoded as UTF-8, the same charset salvaCache writes with.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void salvaCache(Context c, String arquivo, String conteudo) {
        try {
            // Creates or overwrites the named file. An I/O error is only printed and is not
            // reported to the caller.
            FileOutputStream out = new FileOutputStream(new File(c.getCacheDir(), arquivo));
            out.write(conteudo.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void alert(Context c, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Writes the bitmap as PNG in the cache directory and returns the file name.
     */
    public static String salvaImagem(Context c, Bitmap bm, String nome) {
        String arquivo = nome + ".png";
        try {
            FileOutputStream out = new FileOutputStream(new File(c.getCacheDir(), arquivo));
            // The quality argument has no effect for PNG, which is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arquivo;
    }

    public static Bitmap loadBitmap(Context c, String arquivo) {
        File f = new File(c.getCacheDir(), arquivo);
        if (!f.exists()) return null;
        // BitmapFactory returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    /**
     * The stored image scaled to the printer's width, keeping its proportions.
     */
    public static Bitmap loadBitmapPrinter(Context c, String arquivo) {
        Bitmap bm = loadBitmap(c, arquivo);
        if (bm == null) return null;
        // Height scales by the same factor as width, so a 768x1000 image becomes 384x500.
        // Multiplying before dividing keeps the integer result from collapsing to zero for narrow
        // images.
        int altura = bm.getHeight() * LARGURA_IMPRESSORA / bm.getWidth();
        return Bitmap.createScaledBitmap(bm, LARGURA_IMPRESSORA, altura, true);
    }

    public static void setAppBarColor(ActionBar actionBar, Window window) {
        // Color.parseColor throws IllegalArgumentException if either config string is not a colour
        // it accepts, such as "#RRGGBB".
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(MainActivity.config.c_primary)));
        window.setStatusBarColor(Color.parseColor(MainActivity.config.c_primary_dark));
    }

    /**
     * True when files may be written; otherwise asks the user for the permission and returns
     * false. From Android 10 on, no permission grants this, so it is not asked.
     */
    public static boolean verfPermissao_arquivos(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with request code
        // 1. This method returns false at once, so the caller has to try again after the grant.
        ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        return false;
    }

    public static String removerAcentos(String s) {
        // NFD splits each accented letter into its base letter plus combining marks, and the regex
        // deletes the marks: "São José" becomes "Sao Jose".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The largest centred circle of the bitmap, transparent outside it.
     */
    public static Bitmap getCropCircleBitmap(Bitmap bm) {
        if (bm == null) return null;
        int lado = Math.min(bm.getWidth(), bm.getHeight());
        Bitmap saida = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saida);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as the destination. SRC_IN then keeps the bitmap's pixels only
        // where that circle is opaque.
        canvas.drawCircle(lado / 2f, lado / 2f, lado / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the square source: for a 200x100 bitmap, lado is 100, x is 50 and y
        // is 0.
        int x = (bm.getWidth() - lado) / 2;
        int y = (bm.getHeight() - lado) / 2;
        canvas.drawBitmap(bm, new Rect(x, y, x + lado, y + lado), new Rect(0, 0, lado, lado), paint);
        return saida;
    }

    /**
     * Writes the map as an url-encoded POST body.
     */
    public static void postDataString(HashMap parametros, HttpURLConnection conn) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Object o : parametros.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // The separator goes before every pair except the first, giving "a=1&b=2". Keys and
            // values are UTF-8 percent-encoded, with spaces becoming '+'.
            if (body.length() > 0) body.append("&");
            body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            body.append("=");
            body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // The header must be set before getOutputStream, because opening the stream starts the
        // request.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.flush();
        out.close();
    }
}
