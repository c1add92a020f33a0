/*
 * Screen for picking numbers in a lottery game before buying a ticket. The spinner chooses how
 * many numbers must be picked: it sets the static ListaNumeros.limit and the odd shown as "xN".
 * The ListaNumeros adapter holds the picked numbers and refreshes the count label through update.
 * comprar opens CompraLotoActivity with tipo, odd and the numbers only when the count equals the
 * limit. A subclass changes the game through tipo, nome, sizeList and odd().
 */
package br.com.selvebex.saojorgebets;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.util.Arrays;
import java.util.List;

public class SeninhaActitivty extends AppCompatActivity {

    private ListView numeros;
    private ListaNumeros listAdapter;
    private TextView concurso;
    private TextView cotacao;
    private Spinner sizeSpinner;
    private TextView qtd;
    /**
     * The odd of the size selected last. It is set only by the spinner listener and sent as
     * "cotacao" by comprar, so it always follows the current selection.
     */
    private float odd;

    /**
     * The game of this screen: 1 Seninha. QuininhaActitivty sets 2, its name and sizes, and
     * overrides odd(). These strings must parse as integers and each must have an odd in odd(), or
     * the odd stays 0.
     */
    protected int tipo = 1;
    /**
     * Used as the screen title in onCreate.
     */
    protected String nome = "Seninha";
    protected List<String> sizeList = Arrays.asList("14", "15", "16", "17", "18", "19", "20", "25", "30");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seninha);
        setTitle(nome);

        {//START SUPPORT ACTION BAR
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                Helper.setAppBarColor(getSupportActionBar(), getWindow());
            }
        }

        qtd = (TextView)findViewById(R.id.qtd);
        cotacao = (TextView)findViewById(R.id.cotacao);
        concurso = (TextView)findViewById(R.id.concurso);
        // tipo 1 shows the Seninha contest number; any other tipo shows the Quininha one.
        concurso.setText("Concurso: " + (tipo == 1 ? MainActivity.config.concurso_seninha : MainActivity.config.concurso_quininha));

        sizeSpinner = (Spinner)findViewById(R.id.spinner);
        // The listener is attached before the adapter and the initial selection. As a result, the
        // first selection also sets limit and odd before the user touches the spinner.
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
                // limit is static, so the value set here holds for every ListaNumeros instance,
                // not just this screen's adapter. Example: position 8 of the default list is "30",
                // so limit becomes 30 and odd becomes config.loto_s30.
                ListaNumeros.limit = Integer.valueOf((sizeList.get(posicao)));
                odd = odd(ListaNumeros.limit);
                // The cast truncates the label only, not the odd sent: an odd of 12.9 is shown as
                // "x12", while comprar still sends 12.9.
                cotacao.setText("x" + (int)(odd));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        sizeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sizeList));
        // Starts on the last size, which is 30 for the default list.
        sizeSpinner.setSelection(sizeList.size()-1);

        numeros = (ListView)findViewById(R.id.numeros);
        // The second argument is tipo, the same value sent as "tipo" in comprar.
        listAdapter = new ListaNumeros(this, tipo)
        {
            @Override
            public void update() {
                // Shows how many numbers the adapter currently holds whenever update runs.
                qtd.setText("QTD: " + listAdapter.getSize());
            }
        };
        numeros.setAdapter(listAdapter);

        // Posts to the "hora" endpoint; the reply is ignored, so nothing on screen depends on it.
        getHora();
    }

    /**
     * The odd of a size of this game. A size with no matching case gives 0, which is shown and
     * sent instead of the previous odd.
     */
    protected float odd(int limit) {
        float odd = 0;
        // Each case reads the config's loto_s field for that size. A size added to sizeList needs
        // a matching case here or in an override.
        switch (limit)
        {
            case 14:
                odd = MainActivity.config.loto_s14;
                break;
            case 15:
                odd = MainActivity.config.loto_s15;
                break;
            case 16:
                odd = MainActivity.config.loto_s16;
                break;
            case 17:
                odd = MainActivity.config.loto_s17;
                break;
            case 18:
                odd = MainActivity.config.loto_s18;
                break;
            case 19:
                odd = MainActivity.config.loto_s19;
                break;
            case 20:
                odd = MainActivity.config.loto_s20;
                break;
            case 25:
                odd = MainActivity.config.loto_s25;
                break;
            case 30:
                odd = MainActivity.config.loto_s30;
                break;
        }
        return odd;
    }

    /**
     * Click handler for the buy button, which requires the exact count. Example: with a limit of
     * 20, picking 19 numbers shows "Selecione mais números", 21 shows "Selecione menos números",
     * and only 20 opens the purchase screen.
     */
    public void comprar(View v){
        if (listAdapter.getSize() < ListaNumeros.limit){
            Toast.makeText(this, "Selecione mais números", Toast.LENGTH_SHORT).show();
        } else if(listAdapter.getSize() > ListaNumeros.limit) {
            Toast.makeText(this, "Selecione menos números", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, CompraLotoActivity.class);
            i.putExtra("tipo",tipo);
            i.putExtra("cotacao", odd);
            i.putExtra("numeros", listAdapter.getArrayNuns());
            startActivity(i);
        }
    }

    /**
     * gerar, travar and limpar only forward to the adapter methods of the same name; the selection
     * logic lives in ListaNumeros.
     */
    public void gerar(View v){
        listAdapter.random();
    }

    public void travar(View v){
        listAdapter.travar();
    }

    public void limpar(View v){
        listAdapter.limpar();
    }

    /**
     * The request carries only the key_android string from resources.
     */
    private void getHora(){
      HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/hora") {
          @Override
          public void onRequestOutput(String output) {

          }
      };

      request.addField("key_android", getResources().getString(R.string.key_android));

      request.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen; the picked numbers are not kept.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
