/*
 * Formats typed digits against a pattern. After every change, the watcher strips the field to its
 * digits and rebuilds the text, filling each '#' with the next digit and copying the mask's other
 * characters.
 */
package br.com.selvebex.saojorgebets.Classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks where each '#' takes one typed digit, e.g. "(##) # ####-####".
 */
public abstract class Mask {

    public static String unmask(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText inside this handler fires onTextChanged again; the flag makes that
                // nested call return at once instead of recursing.
                if (isUpdating) return;
                String str = unmask(s.toString());
                String mascara = "";
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops as soon as the digits run out, so no literal follows the last digit:
                    // under "(##) #", "11" gives "(11" and "119" gives "(11) 9". Digits beyond the
                    // mask are dropped.
                    if (i >= str.length()) break;
                    if (m == '#') {
                        mascara += str.charAt(i);
                        i++;
                    } else {
                        mascara += m;
                    }
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
                isUpdating = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
