/*
 * Shows the PIX code from the loaded configuration (MainActivity.config.cod_pix) so credits can be
 * paid, and lets the user copy it. The code is read once when the screen is created and again on
 * every copy.
 */
package br.com.selvebex.saojorgebets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;

/**
 * Buying credits: shows the bank's PIX code (config.cod_pix) to pay with, and copies it.
 */
public class Pagamento extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento);
        setTitle("Comprar créditos");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        ((TextView) findViewById(R.id.cod_pix)).setText(MainActivity.config.cod_pix);
    }

    /**
     * Handler taking a View: puts the code on the clipboard as plain text labelled "PIX" and
     * confirms with a short toast; it rereads the configuration instead of the displayed text.
     */
    public void copiar(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("PIX", MainActivity.config.cod_pix));
        Toast.makeText(this, "Código PIX copiado", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen and consumes the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
