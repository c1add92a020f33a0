/*
 * Shows a splash screen with the app name and logo, restores the cached user, configuration and
 * API base URL, and then either opens MainActivity after a delay or asks for a PIN to set the app
 * up. State is shared through the static fields MainActivity.user, MainActivity.config and
 * MainActivity.urlAPI. Setup runs from requestPIN to getURLAPI, which is used only when no base
 * URL is known and looks the PIN up in a downloaded list, then to getConfig. getConfig posts the
 * PIN, loads and saves the configuration, shows the logo and opens MainActivity. Tapping the logo
 * three times stops the timed switch and reopens the PIN dialog.
 */
package br.com.selvebex.saojorgebets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Configuracoes;
import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Mask;
import br.com.selvebex.saojorgebets.Classes.Usuario;
import br.com.selvebex.saojorgebets.HttpResquest.HttpDownload;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private ImageView logo;
    private TextView nome;
    private View mContentView;
    /**
     * Milliseconds to wait before switching to MainActivity; used only when a configuration is
     * already present.
     */
    private static final int delay = 3000;
    /**
     * Logo tap counter; on the third tap cancela is set, and the delayed switch reads it, so setup
     * is not cut short.
     */
    private int clicks = 0;
    private boolean cancela = false;

    /**
     * Holds the list last parsed by getURLAPI.
     */
    private JSONArray bancas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_splash);

        logo = (ImageView) findViewById(R.id.logo);
        nome = (TextView) findViewById(R.id.nome);

        setTitle(getResources().getString(R.string.app_name));

        nome.setText(getResources().getString(R.string.app_name));
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks++;
                if (clicks==3){
                    cancela = true;
                    // Resetting the counter lets a later three taps open the dialog again.
                    clicks = 0;
                    requestPIN();
                }
            }
        });

        //Pegar config salva
        String content = (String) Helper.carregaCache(this,"data.json");
        // The user is replaced before the cache is read, so it is non-null even when there is no
        // cache or it fails to parse.
        MainActivity.user = new Usuario();
        if (content != null){
            // Keys are read in order, so a missing key stops the rest: if "urlAPI" is absent, user
            // and config are loaded but urlAPI keeps its previous value.
            try{
                JSONObject root = new JSONObject(content);
                MainActivity.user.loadObject(root.getJSONObject("user"));
                MainActivity.config.loadObject(root.getJSONObject("config"));
                MainActivity.urlAPI = root.getString("urlAPI");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }


        //Ler o PIN do arquivo pin.txt
        BufferedReader in = null;
        String pin = "";
        try {

            in = new BufferedReader(new InputStreamReader(getAssets().open("pin.txt"), "UTF-8"));

            String mLine;
            while ((mLine = in.readLine()) != null) {
                pin+=mLine;
            }

        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        pin.trim();

        // An admin of "-1" is treated as not yet configured. The built-in R.string.pin then
        // decides: "-1" means ask the user, anything else is sent straight to getConfig.
        if (MainActivity.config.admin.equals("-1")){
            if (getResources().getString(R.string.pin).equals("-1")){
                requestPIN();
            }else{
                getConfig(getResources().getString(R.string.pin));
            }
        }else{
            nome.setText(MainActivity.config.nome_app);
            setLogo();

            // Sleeps on a background thread so the UI stays responsive, then posts back to the UI
            // thread to start the next activity.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cancela is checked only when the delay ends, so three taps within
                            // the three seconds keep the splash open.
                            if (!cancela){
                                setMainActivity();
                            }
                        }
                    });
                }
            }).start();
        }



        mContentView = findViewById(R.id.content);
        // API 19 and newer also get immersive sticky mode; older versions get the same flags
        // without it.
        if (Build.VERSION.SDK_INT >= 19) {
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
        // The action bar is shown even though the content view requests fullscreen.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }


    /**
     * Non-cancelable dialog whose input is masked to the four-place pattern "####". OK goes to
     * getURLAPI when no base URL is known, otherwise straight to getConfig.
     */
    private void requestPIN(){
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle("Bem vindo!");
        mensagem.setCancelable(false);
        mensagem.setMessage("Digite o PIN da banca");

        View v = getLayoutInflater().inflate(R.layout.alert_valor,null);

        final EditText input = (EditText) v.findViewById(R.id.valor);
        input.setGravity(Gravity.CENTER);
        input.addTextChangedListener(Mask.insert("####", input));
        mensagem.setView(v);
        mensagem.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (MainActivity.urlAPI == null){
                    getURLAPI(input.getText().toString());
                }else{
                    getConfig(input.getText().toString());
                }
            }
        });
        mensagem.show();
    }

    /**
     * Looks up which entry lists the PIN and takes that entry's "site" as the API base URL. Both
     * loops stop once urlAPI is set, so the first match wins: if entries 0 and 2 both list "1234",
     * entry 0's site is used. With no match, the failure is only logged and the dialog is not
     * shown again.
     */
    public void getURLAPI(final String pin){
        HttpPost request = new HttpPost("https://bancas-lista.example/bancas.json") {
            @Override
            public void onRequestOutput(String result) {
                try {
                    bancas = new JSONArray(result);
                    for (int i = 0; i < bancas.length() && MainActivity.urlAPI == null; i++) {
                        JSONObject banca = bancas.getJSONObject(i);
                        JSONArray pins = banca.getJSONArray("pins");
                        for (int p = 0; p < pins.length() && MainActivity.urlAPI == null; p++) {
                            if (pins.getString(p).equals(pin)) {
                                MainActivity.urlAPI = banca.getString("site");
                            }
                        }
                    }
                    if (MainActivity.urlAPI == null){
                        System.err.println("Não encontrou PIN");
                    }else{
                        System.out.println(MainActivity.urlAPI);
                        getConfig(pin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        request.send();
    }

    /**
     * Posts key_android and the PIN. A reply starting with "->" is success, and the rest is parsed
     * as configuration JSON. Any other reply is shown as an alert text and the PIN dialog is
     * opened again.
     */
    public void getConfig(final String pin) {
        HttpPost request = new HttpPost(MainActivity.urlAPI+"index.php/android/get_banca") {
            @Override
            public void onRequestOutput(String result) {
                if (result.startsWith("->")){
                    JSONObject root = null;
                    try {
                        // Config is replaced before parsing, so after a parse failure it holds a
                        // new or partly loaded object, not the previous one.
                        MainActivity.config = new Configuracoes();
                        root = new JSONObject(result.substring("->".length()));
                        MainActivity.config.loadObject(root);
                        MainActivity.config.admin = root.getString("id_user_admin");
                    } catch (JSONException e) {
                        root = null;
                        e.printStackTrace();
                    }

                    if (root != null){
                        // On success the user is reset and the state is saved through
                        // MainActivity.salva before the logo is set and MainActivity opens.
                        MainActivity.user = new Usuario();
                        MainActivity.salva(SplashActivity.this);
                        setLogo();
                        setMainActivity();
                    }else{
                        Helper.alert(SplashActivity.this,"Alerta","Erro desconhecido");
                    }
                }else {
                    requestPIN();
                    Helper.alert(SplashActivity.this, "Alerta", result);
                }
            }
        };
        request.addField("key_android",getResources().getString(R.string.key_android));
        request.addField("pin",pin);
        request.send();
    }

    private void setMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash, so Back from MainActivity does not return here.
        finish();
    }

    /**
     * Does anything only when no local logo name is recorded. It saves a default image first and
     * records its returned name, so calls made while the download runs see a non-empty name and
     * skip.
     */
    public static void downloadLogo(final Context c){
        if (MainActivity.config.img_logo_local.isEmpty()){
            Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.user);
            MainActivity.config.img_logo_local = Helper.salvaImagem(c,bm,"logomarca");
            HttpDownload download = new HttpDownload(){
                @Override
                public void antes() {}

                @Override
                public void update(int byteloaded) { }

                @Override
                public void depois(boolean sucess) {
                    Bitmap bm = null;
                    if (sucess){
                        // The downloaded file is checked by decoding it. A failed download or an
                        // unreadable image clears the name so a later call retries, and the state
                        // is saved either way.
                        bm = Helper.loadBitmap(c,MainActivity.config.img_logo_local);
                    }
                    if (bm == null){
                        MainActivity.config.img_logo_local = "";
                    }
                    MainActivity.salva(c);
                }
            };
            // Downloads from config.site plus "/img/logo.png" into the cache directory, under the
            // name recorded above.
            download.execute(
                    MainActivity.config.site+"/img/logo.png",
                    c.getCacheDir()+"/"+MainActivity.config.img_logo_local
            );
        }
    }

    /**
     * Shows the stored logo if one is recorded, then calls downloadLogo, which fetches one only
     * when none is recorded yet.
     */
    private void setLogo(){
        if (!MainActivity.config.img_logo_local.isEmpty()){
            Bitmap bm = Helper.loadBitmap(this,MainActivity.config.img_logo_local);
            logo.setImageBitmap(bm);
        }
        downloadLogo(this);
    }

}
