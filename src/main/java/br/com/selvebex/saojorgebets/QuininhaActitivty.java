/*
 * A SeninhaActitivty variant that changes only its setup: the constructor sets tipo 2, the name
 * and the allowed bet sizes, and odd maps a chosen size to its configured odd.
 */
package br.com.selvebex.saojorgebets;

import java.util.Arrays;

/**
 * Quininha bet screen: SeninhaActitivty with numbers 1 to 80, its own sizes (14 to 20, 25, 30 and
 * 45), the loto_q odds and the Quininha contest; it goes on to CompraLotoActivity with tipo 2.
 */
public class QuininhaActitivty extends SeninhaActitivty {

    /**
     * These fields are set after the superclass constructor has run and before any lifecycle call,
     * so the inherited screen reads these values when it builds.
     */
    public QuininhaActitivty() {
        tipo = 2;
        nome = "Quininha";
        sizeList = Arrays.asList("14", "15", "16", "17", "18", "19", "20", "25", "30", "45");
    }

    @Override
    protected float odd(int limit) {
        // A size not among the cases falls through the switch and returns 0; for example, limit 20
        // returns config.loto_q20.
        float odd = 0;
        switch (limit) {
            case 14:
                odd = MainActivity.config.loto_q14;
                break;
            case 15:
                odd = MainActivity.config.loto_q15;
                break;
            case 16:
                odd = MainActivity.config.loto_q16;
                break;
            case 17:
                odd = MainActivity.config.loto_q17;
                break;
            case 18:
                odd = MainActivity.config.loto_q18;
                break;
            case 19:
                odd = MainActivity.config.loto_q19;
                break;
            case 20:
                odd = MainActivity.config.loto_q20;
                break;
            case 25:
                odd = MainActivity.config.loto_q25;
                break;
            case 30:
                odd = MainActivity.config.loto_q30;
                break;
            case 45:
                odd = MainActivity.config.loto_q45;
                break;
        }
        return odd;
    }
}
