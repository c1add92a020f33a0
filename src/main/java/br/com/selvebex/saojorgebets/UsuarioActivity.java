/*
 * Reads a Usuario from the "user" extra, fills the read-only fields with it and formats the
 * balance as money. Each photo is then handed to foto, which replaces its placeholder only when a
 * download succeeds.
 */
package br.com.selvebex.saojorgebets;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Usuario;
import br.com.selvebex.saojorgebets.HttpResquest.HttpDownload;

/**
 * The registration of the user given in the extra "user" (a Usuario JSON), read-only, with its
 * profile and document photos.
 */
public class UsuarioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario);
        setTitle("Cadastro");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        // Only the extra's JSON is used and nothing is fetched again, so the data is as current as
        // the caller's copy.
        Usuario u = new Usuario();
        u.loadObject(getIntent().getStringExtra("user"));

        ((TextView) findViewById(R.id.nome)).setText(u.nome);
        ((TextView) findViewById(R.id.nome_completo)).setText(u.nome_completo);
        ((TextView) findViewById(R.id.email)).setText(u.email);
        ((TextView) findViewById(R.id.telefone)).setText(u.telefone);
        ((TextView) findViewById(R.id.cpf)).setText(u.cpf);
        ((TextView) findViewById(R.id.endereco)).setText(u.endereco);
        ((TextView) findViewById(R.id.tipo)).setText(u.getTipo());
        ((TextView) findViewById(R.id.saldo)).setText(MainActivity.numberFormat.format(u.saldo) + " R$");

        // The local names carry the user id, so two users' photos do not share a cache file; the
        // server's file name appears only in the URL.
        foto(u.img_perfil, "usuario_perfil_" + u.id_user + ".png", (ImageView) findViewById(R.id.perfil));
        foto(u.img_doc, "usuario_doc_" + u.id_user + ".png", (ImageView) findViewById(R.id.documento));
    }

    /**
     * Downloads the uploaded photo into the cache dir and shows it; the view keeps the
     * placeholder when the user has none or the download fails.
     */
    private void foto(String arquivo, final String local, final ImageView imagem) {
        // An empty file name means the user has no upload, so no request is made.
        if (arquivo.isEmpty())
            return;
        HttpDownload download = new HttpDownload() {
            @Override
            public void antes() {

            }

            @Override
            public void update(int porcentagem) {

            }

            @Override
            public void depois(boolean sucess) {
                // The bitmap is read back from the cache under the same name the download wrote;
                // only a successful download that yields a bitmap changes the view.
                Bitmap bm = sucess ? Helper.loadBitmap(UsuarioActivity.this, local) : null;
                if (bm != null)
                    imagem.setImageBitmap(bm);
            }
        };
        // The source is the uploads folder under the API root; the destination is the cache path
        // built from local.
        download.execute(MainActivity.urlAPI + "assets/uploads/" + arquivo, getCacheDir() + "/" + local);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
