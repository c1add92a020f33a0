package br.com.selvebex.saojorgebets.Impressora;

/**
 * ESC/POS commands of the thermal printers the tickets are printed on.
 */
public class PrinterCommands {
    /**
     * LF prints the buffered line and advances the paper by one line.
     */
    public static final byte[] FEED_LINE = {10};

    /**
     * ESC a n: 0 left, 1 centre, 2 right. It applies to the lines that follow until changed.
     */
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 'a', 0x00};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 'a', 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1B, 'a', 0x02};

    public static final byte[] ESC_FONT_COLOR_DEFAULT = new byte[]{0x1B, 'r', 0x00};
    // Character size and print mode back to normal (FS ! 0, ESC ! 0).
    public static final byte[] FS_FONT_ALIGN = new byte[]{0x1C, 0x21, 0x00, 0x1B, 0x21, 0x00};
    public static final byte[] ESC_CANCEL_BOLD = new byte[]{0x1B, 0x45, 0x00};
}
