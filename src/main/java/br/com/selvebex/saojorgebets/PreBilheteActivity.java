package br.com.selvebex.saojorgebets;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;

/**
 * Shows the number of a pre-ticket made without logging in. The client takes it to a seller, who
 * validates it ("Validar bilhete") into a ticket.
 */
public class PreBilheteActivity extends AppCompatActivity {

    /**
     * The number comes from the int extra "codigo"; without it the screen shows 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_bilhete);
        setTitle("Pré bilhete");

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        ((TextView) findViewById(R.id.codigo)).setText("" + getIntent().getIntExtra("codigo", 0));
    }

    /**
     * Button handler from the layout; it only closes the screen.
     */
    public void voltar(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the other screens, this does not return true here, so super still handles the
        // item after finish().
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
