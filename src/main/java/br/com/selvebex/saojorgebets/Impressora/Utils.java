package br.com.selvebex.saojorgebets.Impressora;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns images into the printer's raster format.
 */
public class Utils {

    /**
     * A line of the printer's width, printed to check its characters.
     */
    public static final byte[] UNICODE_TEXT = "################################".getBytes();

    /**
     * The bitmap as an ESC/POS raster image (GS v 0): one bit per dot, a dot printed where the
     * pixel is dark and not transparent.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int largura = bmp.getWidth();
        int altura = bmp.getHeight();
        // Each row is rounded up to whole bytes: 384 dots take 48 bytes, and 100 dots take 13 with
        // the last 4 bits blank.
        int bytesLinha = (largura + 7) / 8;

        byte[] saida = new byte[8 + bytesLinha * altura];
        saida[0] = 0x1D;
        saida[1] = 0x76;
        saida[2] = 0x30;
        saida[3] = 0x00;
        // Width in bytes and height as 16-bit little-endian pairs (xL xH yL yH), so neither can
        // exceed 65535.
        saida[4] = (byte) (bytesLinha % 256);
        saida[5] = (byte) (bytesLinha / 256);
        saida[6] = (byte) (altura % 256);
        saida[7] = (byte) (altura / 256);

        int[] pixels = new int[largura];
        for (int y = 0; y < altura; y++) {
            // Reading one row at a time keeps only largura pixels in memory.
            bmp.getPixels(pixels, 0, largura, 0, y, largura, 1);
            for (int x = 0; x < largura; x++) {
                int p = pixels[x];
                // Luminance weights 0.299, 0.587 and 0.114 in thousandths. Pure red gives 255 *
                // 299 / 1000 = 76, which is below 128, so it prints.
                int luz = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) > 127 && luz < 128) {
                    // The most significant bit is the leftmost dot: x 0 sets 0x80 of byte 0, and x
                    // 9 sets 0x40 of byte 1.
                    saida[8 + y * bytesLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return saida;
    }
}
