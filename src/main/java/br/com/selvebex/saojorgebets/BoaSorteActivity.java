/*
 * Shows the result screen for one operation (a betting ticket) and offers ways to view, share or
 * print it. onCreate rebuilds the operation from the "operacao" extra into the static field op,
 * and every button handler here reads that field. The image-share and print paths post the user's
 * credentials and the operation id to the API's imprimir endpoint. A reply starting with "->"
 * carries JSON whose "texto" field is drawn into a Bitmap or sent to the printer; any other reply
 * is shown as an alert. getLocalBitmapUri stores a rendered bitmap as a JPEG and returns the Uri
 * that goes into an ACTION_SEND intent.
 */
package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;
import br.com.selvebex.saojorgebets.Impressora.ImpressaoActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BoaSorteActivity extends AppCompatActivity {

    private static WebView mWebView;
    /**
     * Static, so it is shared by every instance of this screen: each onCreate replaces it, and all
     * handlers read whatever was loaded last.
     */
    private static Operacao op;
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boa_sorte);
        setTitle("Boa sorte!");
        list = findViewById(R.id.list);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        //pegando informaçoes da operaçao enviada
        Intent i = getIntent();
        op = new Operacao();
        // The extra holds the operation as a JSON string, the same form that ver_bilhete passes on
        // under the same key.
        op.loadObject(i.getStringExtra("operacao"));
    }

    public void ver(View v){
        // Opens the public ticket page on the configured site, selected by the operation's cupom
        // code.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( MainActivity.config.site+"/bilhete.php?cupom="+op.cupom));
        startActivity(browserIntent);
    }

    /**
     * Static variant that takes the activity and operation as arguments. It does nothing unless
     * Helper.verfPermissao_arquivos returns true. The ticket text is rendered through
     * ImpressaoActivity.printCupomIMG and getBitmap, not drawn line by line as in
     * compartilhar_whats.
     */
    public static void compartilhar_whats2(Activity c,Operacao op){
        if(Helper.verfPermissao_arquivos(c)){
            HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/imprimir")
            {
                @Override
                public void onRequestOutput(String output) {
                    // The server marks success with a leading "->"; the rest of the reply is JSON.
                    if (output.startsWith("->")) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(output.substring("->".length()));

                            ImageView iv = new ImageView(c);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                            iv.setLayoutParams(layoutParams);

                            // getBitmap puts a bitmap on this detached ImageView, which is what
                            // lets getLocalBitmapUri find a BitmapDrawable in it.
                            getBitmap(ImpressaoActivity.printCupomIMG(json.getString("texto")), iv, c);

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // A wildcard type is used because the intent carries both an image
                            // stream and a text message.
                            sendIntent.setType("*/*");
                            Uri bmpUri = getLocalBitmapUri(iv, c);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "Seu bilhete:"+MainActivity.config.site+"/bilhete.php?cupom="+op.cupom+"\nValor: R$ "+op.valor+"\nCliente: "+op.nome_cliente);

                            c.startActivity(sendIntent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Helper.alert(c, "Alerta", output);
                    }
                }
            };

            // The callback is defined first and the form fields are added next; send() must come
            // after the fields so they are included in the post.
            request.addField("key_android", c.getResources().getString(R.string.key_android));
            request.addField("id_user",""+MainActivity.user.id_user);
            request.addField("token", MainActivity.user.token);
            request.addField("id_operacao",""+op.id_operacao);
            request.send();
        }
    }

    /**
     * Draws the ticket text straight onto a Canvas in columns of up to 100 lines, saves it as a
     * JPEG and opens the share sheet with the image and a text summary. Like the other variant, it
     * runs only when file permission is granted.
     */
    public static void compartilhar_whats(Activity c,Operacao op){
        if(Helper.verfPermissao_arquivos(c)){
            HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/imprimir")
            {
                @Override
                public void onRequestOutput(String output) {
                    if (output.startsWith("->")) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(output.substring("->".length()));

                            // Each "</br>"-separated piece becomes one drawn line.
                            String s[] = json.getString("texto").split("</br>");

                            int tam_fonte = 18;//font_size
                            int linhas_coluna = 100;

                            // One column per 100 lines or part of it. For example, 250 lines give
                            // 3 columns and 200 lines give 2.
                            int cols = (int) Math.ceil(s.length/(double)linhas_coluna);

                            int largura_coluna = 500;

                            // Width grows by 500 px per column. Height fits the line count plus
                            // four lines of margin, capped at 100 lines. For 250 lines that gives
                            // 3 columns, 1500 px wide and 72 + 1800 = 1872 px high; for 40 lines
                            // it gives 1 column, 500 px wide and 720 + 72 = 792 px high.
                            int w = cols * largura_coluna;
                            int h = (s.length * tam_fonte) + (4 * tam_fonte);

                            if(s.length > linhas_coluna){
                                h = (4 * tam_fonte) + (linhas_coluna*tam_fonte);
                            }



                            System.out.println("lines "+s.length+" cols "+cols+" "+w+"x"+h);



                            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);

                            Paint background = new Paint();
                            background.setColor(Color.WHITE);

                            Paint p = new Paint();
                            p.setColor(Color.BLACK);
                            p.setTextSize(tam_fonte);

                            // A new ARGB_8888 bitmap starts transparent and JPEG keeps no alpha,
                            // so the background is filled white before any text is drawn.
                            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), background);

                            // Draws one-pixel dividers between columns, 30 px left of each later
                            // column's text start, leaving 72 px free at the top and bottom. With
                            // 3 columns they fall at x = 530 and x = 1030.
                            for(int i = 1;i<cols;i++){
                                int x = 30 + largura_coluna * i;
                                canvas.drawRect(x, 4*tam_fonte, x+1, bitmap.getHeight() - (4 * tam_fonte), p);
                            }

                            for (int i = 0; i < s.length;i++){
                                int x =  (60 + largura_coluna * (int)Math.floor((double)i / linhas_coluna));


                                int y = (((i % linhas_coluna) + 2)*tam_fonte);

                                // The match is reluctant, so only the tags are dropped and the text
                                // between them stays.
                                String ss = s[i].replaceAll("\\<.+?\\>", "");

                                canvas.drawText(ss, x, y, p);
                            }

                            ImageView iv = new ImageView(c);

                            // The ImageView only serves as a carrier, so getLocalBitmapUri can
                            // read the bitmap back through its drawable.
                            iv.setImageBitmap(bitmap);

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("*/*");
                            Uri bmpUri = getLocalBitmapUri(iv, c);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "Seu bilhete:"+MainActivity.config.site+"/bilhete.php?cupom="+op.cupom+"\nValor: R$ "+op.valor+"\nCliente: "+op.nome_cliente);

                            c.startActivity(sendIntent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Helper.alert(c, "Alerta", output);
                    }
                }
            };

            request.addField("key_android", c.getResources().getString(R.string.key_android));
            request.addField("id_user",""+MainActivity.user.id_user);
            request.addField("token", MainActivity.user.token);
            request.addField("id_operacao",""+op.id_operacao);
            request.send();
        }
    }

    /**
     * Button handler that shares the ticket image, using the operation loaded in onCreate.
     */
    public void compartilhar_img(View v){
        compartilhar_whats(this, op);
    }

    /**
     * Plain-text share combining the live-tracking link (by house code and operation id) with the
     * ticket page link, amount and client name.
     */
    public void compartilhar_mais(View v){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Acompanhe sua aposta ao vivo na Casa das Apostas:\nhttp://casadasapostas.net/bilhete?banca="+MainActivity.config.cod_casa_apostas+"&codigo="+op.id_operacao+
                        "\n\nSeu bilhete: "+MainActivity.config.site+"/bilhete.php?cupom="+op.cupom+"\nValor: R$ "+op.valor+"\nCliente: "+op.nome_cliente);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void compartilhar(View v){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,"Seu bilhete:"+MainActivity.config.site+"/bilhete.php?cupom="+op.cupom+"\nValor: R$ "+op.valor+"\nCliente: "+op.nome_cliente);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Like compartilhar_mais, but it sends only the live-tracking link, without the ticket page
     * link.
     */
    public void compartilhar_casa_das_apostas(View v){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Acompanhe sua aposta ao vivo na Casa das Apostas:\nhttp://casadasapostas.net/bilhete?banca="+MainActivity.config.cod_casa_apostas+"&codigo="+op.id_operacao+
                         "\nValor: R$ "+op.valor+"\nCliente: "+op.nome_cliente);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public static Bitmap bmp;

    /**
     * Renders txt into a fixed 420 px wide bitmap and installs it, with matching size and
     * background, on the given ImageView. The height comes from a line estimate that wraps at the
     * length of the dash rule (33 characters). For example, "abc\ndef" counts 2 lines, and a
     * 70-character run with no newline counts 3, because the count starts a new line at the 34th
     * and 68th characters.
     */
    public static void getBitmap(String txt, ImageView cupom, Context c){

        int width = 420;
        String cor = "#fafafa";

        String ls = "---------------------------------";
        int len_max = ls.length();

        int linhas = 1;
        int coluns = 0;
        for(int i = 0;i < txt.length();i++){
            coluns++;
            if(txt.charAt(i) == '\n'){
                linhas++;
                coluns = 0;
            }

            if(coluns > len_max){
                linhas++;
                coluns = 0;
            }
        }

        TextView tv = new TextView(c);
        tv.setPadding(10, 10, 10, 10);

        Typeface face = Typeface.createFromAsset(c.getAssets(), "consolas.ttf");
        tv.setTypeface(face);
        tv.setTextSize(11);

        // Each counted line is given the font's line height (11sp grows with the screen's
        // density), plus the padding.
        linhas = linhas * tv.getLineHeight() + 20;
        // The same pixel height is used for the TextView, the bitmap and the target ImageView, so
        // the whole estimated text fits in the image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,linhas);
        tv.setLayoutParams(layoutParams);
        tv.setText(txt);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.parseColor(cor));
        Bitmap testB = Bitmap.createBitmap(width, linhas, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(testB);

        // The TextView is never attached to a window, so it gets its bounds by this manual layout
        // call before it is drawn onto the bitmap's canvas.
        tv.layout(0, 0, width, linhas);

        tv.draw(canvas);

        // After this, cupom holds a BitmapDrawable, which getLocalBitmapUri needs in order to
        // export the image.
        cupom.setLayoutParams(layoutParams);
        cupom.setBackgroundColor(Color.parseColor(cor));
        cupom.setImageBitmap(testB);
    }



    /**
     * Writes the ImageView's bitmap as a JPEG at quality 90 and returns a content Uri for sharing.
     * It returns null when the drawable is not a BitmapDrawable or the image cannot be written.
     */
    public static Uri getLocalBitmapUri(ImageView imageView,Context c) {
        Uri bmpUri = null;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            Bitmap bmp = bitmapDrawable.getBitmap();

            try {
                // A single fixed file name in the public Pictures folder, so each share is written
                // to the same target.
                String m_imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ File.separator+"cupom_tmp.jpg";
                File f = new File(m_imagePath);

                if(f.exists()){
                    // If the file already exists, its Uri comes from FileProvider under the given
                    // authority and the new JPEG is written over it; otherwise a new MediaStore
                    // image row is inserted.
                    bmpUri = FileProvider.getUriForFile(c, "io.reactivex.android.provider", f);
                }else{
                    ContentValues values = new ContentValues();
                    // From Android 10 on MediaStore refuses _data; the folder goes in relative_path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    else
                        values.put(MediaStore.Images.Media.DATA, m_imagePath);

                    values.put(MediaStore.Images.Media.TITLE, "Cupom");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    bmpUri = c.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }

                OutputStream outstream;

                // The content resolver opens the chosen Uri for writing, whichever branch produced
                // it.
                outstream = c.getContentResolver().openOutputStream(bmpUri);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
                outstream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure null is returned, and callers put that value into the share
                // intent as is.
                bmpUri = null;
            }
        }
        return bmpUri;
    }

    /**
     * Uses the measured size, so the view must already have been measured. A zero width or height
     * makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    /**
     * Sends the same imprimir request as the share paths, but sends the returned text to the
     * printer.
     */
    public void imprimir(View v){
        HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/imprimir")
        {
            @Override
            public void onRequestOutput(String output) {
                if (output.startsWith("->")) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(output.substring("->".length()));

                        // When a printer is already connected the ticket is printed directly;
                        // otherwise the printer screen is opened with the text, for a result under
                        // request code 0.
                        if(ImpressaoActivity.isConected()){
                            ImpressaoActivity.printCupom(BoaSorteActivity.this, json.getString("texto"), false);
                        }else{
                            Intent i = new Intent(BoaSorteActivity.this, ImpressaoActivity.class);
                            i.putExtra("texto", json.getString("texto"));
                            startActivityForResult(i, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Helper.alert(BoaSorteActivity.this, "Alerta", output);
                }
            }
        };

        request.addField("key_android", getResources().getString(R.string.key_android));
        request.addField("id_user",""+MainActivity.user.id_user);
        request.addField("token", MainActivity.user.token);
        request.addField("id_operacao",""+op.id_operacao);
        request.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void ver_bilhete(View v){
        Intent i = new Intent(this, BilheteActivity.class);
        // Passes the operation on as a JSON string under "operacao", the key that onCreate reads
        // here.
        i.putExtra("operacao", op.getJSON().toString());
        startActivity(i);
    }
}
