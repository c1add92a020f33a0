/*
 * Runs a registration form that checks the typed fields and two photos, then posts everything to
 * the server's add_cambista endpoint. Each photo goes through a chooser dialog (gallery or
 * camera), then through EditImageActivity, and is saved into the cache directory, with
 * onActivityResult driving each step by request code. The static tempBitmap hands bitmaps to and
 * from the editor. foto_perfil and foto_doc hold the saved file names, and validacao blocks
 * sending until both are set. The tipo extra from the launching Intent makes email optional when
 * it is 1 and is sent with the request.
 */
package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Mask;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;

public class CadastroActivity extends AppCompatActivity {

    private Activity act;
    private View login_view, load_view;

    private EditText nome, apelido, email, senha, telefone, endereco, cpf;
    private ImageView perfil, documento;
    /**
     * Camera and gallery request codes for the profile photo (1, 2) and the document photo (3, 4);
     * the editor step reuses them plus 10, giving 11 to 14.
     */
    static final int PER_REQUEST_IMAGE_CAPTURE = 1;
    static final int PER_SELECT_PICTURE = 2;
    static final int DOC_REQUEST_IMAGE_CAPTURE = 3;
    static final int DOC_SELECT_PICTURE = 4;
    /**
     * Content URI of the current image source: the camera output file or the picked gallery item.
     */
    private Uri tempUri;
    /**
     * File tracked for cleanup or reuse: first the camera's temp.jpg, then the saved edited image.
     */
    private File tempFile;

    /**
     * Static so EditImageActivity can read the bitmap to edit; onActivityResult reads it back when
     * the editor returns.
     */
    public static Bitmap tempBitmap;
    /**
     * Cache-directory file names of the saved photos; null until a photo has gone through the
     * editor, which is what validacao checks.
     */
    private String foto_perfil = null, foto_doc = null;

    /**
     * Taken from the "tipo" Intent extra, -1 when absent; the value 1 makes the email field
     * optional here and in isEmailValid.
     */
    private int tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        setTitle("Cadastro");

        // MainActivity.load runs before any view lookup.
        MainActivity.load(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        act = this;

        tipo = getIntent().getIntExtra("tipo", -1);

        login_view = findViewById(R.id.login_form);
        load_view = findViewById(R.id.login_progress);

        //Parte 1
        nome = (EditText) findViewById(R.id.nome_completo);
        apelido = (EditText) findViewById(R.id.apelido);
        email = (EditText) findViewById(R.id.email);

        //Parte 2
        senha = (EditText) findViewById(R.id.password);
        telefone = (EditText) findViewById(R.id.telefone);
        // The masks add formatting characters while typing; enviar and the validators strip them
        // again with Mask.unmask.
        telefone.addTextChangedListener(Mask.insert("(##) # ####-####", telefone));
        endereco = (EditText) findViewById(R.id.endereco);
        cpf = (EditText) findViewById(R.id.cpf);
        cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));

        perfil = (ImageView) findViewById(R.id.perfil);
        documento = (ImageView) findViewById(R.id.documento);

        if (tipo == 1) {
            ((TextInputLayout) findViewById(R.id.email_input)).setHint("Email (Opcional)");
        }
    }

    /**
     * Passes the gallery code first and the camera code second, the order pickImage relies on.
     */
    public void editFotoPerfil(View v) {
        int[] opc = {PER_SELECT_PICTURE, PER_REQUEST_IMAGE_CAPTURE};
        pickImage(opc);
    }

    public void editFotoDoc(View v) {
        int[] opc = {DOC_SELECT_PICTURE, DOC_REQUEST_IMAGE_CAPTURE};
        pickImage(opc);
    }

    /**
     * Only runs the request when every check passes, so both photo names are non-null by the time
     * the File objects below are built.
     */
    public void enviar(View v) {
        if (validacao()) {
            MainActivity.user.nome = apelido.getText().toString();
            login_view.setVisibility(View.GONE);
            load_view.setVisibility(View.VISIBLE);
            HttpPost request = new HttpPost(MainActivity.urlAPI + "index.php/android/add_cambista") {
                @Override
                public void onRequestOutput(String output) {
                    // The form is shown again before the reply is looked at, so it is back on
                    // screen whether the call succeeds or fails.
                    login_view.setVisibility(View.VISIBLE);
                    load_view.setVisibility(View.GONE);
                    login_view.setVisibility(View.VISIBLE);
                    load_view.setVisibility(View.GONE);
                    // A reply starting with "->" counts as success; the rest of the text is parsed
                    // into an Operacao and appended to MainActivity.operacoes.
                    if (output.startsWith("->")) {
                        AlertDialog.Builder builder;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(act, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(act);
                        }
                        Operacao op = new Operacao();
                        op.loadObject(output.substring("->".length()));
                        MainActivity.operacoes.add(op);
                        builder.setTitle("Sucesso").setMessage("Cadastrado concluído com sucesso!")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        act.setResult(RESULT_OK);
                                        act.finish();
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        act.setResult(RESULT_OK);
                                        act.finish();
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        // Any other reply is shown as-is to the user, and the form stays filled in
                        // for another try.
                        Toast.makeText(act, output, Toast.LENGTH_LONG).show();
                    }
                }
            };
            request.addField("key_android", getResources().getString(R.string.key_android));
            request.addField("token", MainActivity.user.token);
            // id_user is only sent for a positive id; email only when something was typed.
            if (MainActivity.user.id_user > 0)
                request.addField("id_user", "" + MainActivity.user.id_user);
            request.addField("nome", apelido.getText().toString());
            request.addField("id_user_admin", MainActivity.config.admin);
            request.addField("nome_completo", nome.getText().toString());
            request.addField("senha", senha.getText().toString());
            if (!email.getText().toString().isEmpty())
                request.addField("email", email.getText().toString());
            request.addField("cpf", Mask.unmask(cpf.getText().toString()));
            request.addField("endereco", endereco.getText().toString());
            request.addField("telefone", Mask.unmask(telefone.getText().toString()));
            request.addField("tipo", "" + tipo);
            request.addFile("img_perfil", new File(act.getCacheDir(), foto_perfil));
            request.addFile("img_doc", new File(act.getCacheDir(), foto_doc));
            request.send();
        }
    }

    /**
     * Shows the gallery-or-camera dialog; result[0] is the request code used for the gallery and
     * result[1] the one used for the camera.
     */
    public void pickImage(final int[] result) {
        View alertLayout = getLayoutInflater().inflate(R.layout.alert_layout_cam_or_galery, null);

        // Get the widgets reference from custom layout
        ImageView galeria = (ImageView) alertLayout.findViewById(R.id.imageView20);
        ImageView camera = (ImageView) alertLayout.findViewById(R.id.imageView21);

        // Create an alert builder
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setTitle("Inserir foto");

        // set the custom layout
        alert.setView(alertLayout);
        alert.setCancelable(true);

        // finally, create the alert dialog and show it
        final androidx.appcompat.app.AlertDialog dialog = alert.create();
        dialog.show();

        galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), result[0]);
                dialog.cancel();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is only started if Helper.verfPermissao_arquivos returns true and
                // some app can handle the capture Intent; the dialog is cancelled either way.
                if (Helper.verfPermissao_arquivos(act)) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full-size picture to this URI, which is why
                    // onActivityResult reads tempUri rather than the returned Intent.
                    tempUri = getImageUri();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, result[1]);
                    }
                }
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK (for example a cancelled camera or editor) are ignored,
        // leaving the earlier photo and file names as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PER_REQUEST_IMAGE_CAPTURE:
                case DOC_REQUEST_IMAGE_CAPTURE:
                    Bitmap bitmap = null;
                    try {
                        // If loading fails, the user is told and EditImageActivity is not started.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        Toast.makeText(this, "Não foi possível abrir a foto", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    tempBitmap = bitmap;
                    Intent i = new Intent(this, EditImageActivity.class);
                    // Profile photos are opened in the editor with "square" true, document photos
                    // with false.
                    if (requestCode == PER_REQUEST_IMAGE_CAPTURE) i.putExtra("square", true);
                    else if (requestCode == DOC_REQUEST_IMAGE_CAPTURE) i.putExtra("square", false);
                    // Example: camera for the profile uses code 1, so the editor is started with
                    // 11 and its result lands in the PER_REQUEST_IMAGE_CAPTURE + 10 case.
                    startActivityForResult(i, requestCode + 10);
                    break;
                case PER_REQUEST_IMAGE_CAPTURE + 10:
                case DOC_REQUEST_IMAGE_CAPTURE + 10:
                    bitmap = tempBitmap;
                    // The saved file name depends on the request code, e.g. "temp11" for the
                    // profile photo from the camera, so profile and document files get different
                    // names.
                    String imagem = Helper.salvaImagem(getApplicationContext(), bitmap, "temp" + requestCode);
                    // Deletes the temp.jpg the camera wrote into. tempFile still points at it here
                    // because getImageUri set it.
                    tempFile.delete();
                    // From here on tempFile tracks the saved edited image rather than the camera
                    // output.
                    tempFile = new File(getApplicationContext().getCacheDir(), imagem);
                    if (requestCode == PER_REQUEST_IMAGE_CAPTURE + 10) {
                        loadImage(imagem, perfil);
                        foto_perfil = imagem;
                    } else if (requestCode == DOC_REQUEST_IMAGE_CAPTURE + 10) {
                        //salva o nome na variavel
                        foto_doc = imagem;
                        loadImage(imagem, documento);
                    }
                    break;
                case PER_SELECT_PICTURE:
                case DOC_SELECT_PICTURE:
                    // The gallery path reads the picked item's URI from the returned Intent and
                    // keeps it in tempUri.
                    Uri selectedImageUri = data.getData();
                    tempUri = selectedImageUri;
                    bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        Toast.makeText(this, "Não foi possível abrir a foto", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    tempBitmap = bitmap;
                    i = new Intent(this, EditImageActivity.class);
                    if (requestCode == PER_SELECT_PICTURE) i.putExtra("square", true);
                    else if (requestCode == DOC_SELECT_PICTURE) i.putExtra("square", false);
                    startActivityForResult(i, requestCode + 10);
                    break;
                case PER_SELECT_PICTURE + 10:
                case DOC_SELECT_PICTURE + 10:
                    bitmap = tempBitmap;
                    imagem = Helper.salvaImagem(getApplicationContext(), bitmap, "temp" + requestCode);
                    tempFile = new File(getApplicationContext().getCacheDir(), imagem);
                    if (requestCode == PER_SELECT_PICTURE + 10) {
                        loadImage(imagem, perfil);
                        foto_perfil = imagem;
                    } else if (requestCode == DOC_SELECT_PICTURE + 10) {
                        //salva o nome na variavel
                        foto_doc = imagem;
                        loadImage(imagem, documento);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the saved image by loading it back through Helper.loadBitmap; on a null result the
     * view and tempBitmap are left unchanged.
     */
    private void loadImage(String s, ImageView img) {
        Bitmap bp = Helper.loadBitmap(this, s);
        if (bp != null) {
            tempBitmap = bp;
            img.setImageBitmap(bp);
        }
    }

    /**
     * Every capture reuses the same cache file, temp.jpg, exposed through a FileProvider URI so
     * the camera app can write into it. Returns null if building the URI throws.
     */
    private Uri getImageUri() {
        Uri m_imgUri = null;
        try {
            // Determine Uri of camera image to save.
            final String m_imagePath = getCacheDir().getAbsolutePath() + File.separator + "temp.jpg";
            tempFile = new File(m_imagePath);
            String authorities = "br.com.selvebex.saojorgebets.provider";
            m_imgUri = FileProvider.getUriForFile(this, authorities, tempFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_imgUri;
    }

    /**
     * Clears all old errors first, then stops at the first failing check in the order nickname,
     * full name, email, password, address, CPF, phone, profile photo, document photo. Only that
     * one field gets an error and focus.
     */
    private boolean validacao() {
        boolean valid = true;
        nome.setError(null);
        apelido.setError(null);
        email.setError(null);
        senha.setError(null);
        telefone.setError(null);
        endereco.setError(null);
        cpf.setError(null);

        if (isApelidValid(apelido.getText().toString()) != null) {
            valid = false;
            apelido.setError(isApelidValid(apelido.getText().toString()));
            apelido.requestFocus();
        } else if (isNomeValid(nome.getText().toString()) != null) {
            valid = false;
            nome.setError(isNomeValid(nome.getText().toString()));
            nome.requestFocus();
        } else if (isEmailValid(email.getText().toString()) != null) {
            valid = false;
            email.setError(isEmailValid(email.getText().toString()));
            email.requestFocus();
        } else if (isSenhaValid(senha.getText().toString()) != null) {
            valid = false;
            senha.setError(isSenhaValid(senha.getText().toString()));
            senha.requestFocus();
        } else if (isEnderecoValid(endereco.getText().toString()) != null) {
            valid = false;
            endereco.setError(isEnderecoValid(endereco.getText().toString()));
            endereco.requestFocus();
        } else if (isCPFValid(cpf.getText().toString()) != null) {
            valid = false;
            cpf.setError(isCPFValid(cpf.getText().toString()));
            cpf.requestFocus();
        } else if (isTelefoneValid(telefone.getText().toString()) != null) {
            valid = false;
            telefone.setError(isTelefoneValid(telefone.getText().toString()));
            telefone.requestFocus();
        } else if (foto_perfil == null) {
            valid = false;
            Toast.makeText(this, "Selecione uma foto para o seu perfil", Toast.LENGTH_SHORT).show();
        } else if (foto_doc == null) {
            valid = false;
            Toast.makeText(this, "Tire uma foto do seu documento de identificação", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    private String isEmailValid(String s) {
        String valid = null;
        if (s.isEmpty() && tipo != 1)
            valid = "Não pode ficar em branco";
        else if (!s.isEmpty() && (!s.contains("@") || !s.contains(".")))
            valid = "Formato incorreto";
        return valid;
    }

    private String isApelidValid(String s) {
        String valid = null;
        String normalizada = Helper.removerAcentos(s.trim());
        if (s.trim().isEmpty())
            valid = "Não pode ficar em branco";
        else if (s.length() >= 20)
            valid = "Muito grande";
        else if (s.trim().contains(" ")) {
            valid = "Não pode conter espaços em branco";
        } else if (!s.trim().equals(normalizada))
            valid = "Não pode conter caracteres especiais";
        return valid;
    }

    private String isNomeValid(String s) {
        String valid = null;
        if (s.isEmpty()) {
            valid = "Não pode ficar em branco";
        } else if (!s.contains(" ")) {
            valid = "Digite o seu nome completo";
        }
        return valid;
    }

    private String isSenhaValid(String s) {
        String valid = null;
        if (s.isEmpty())
            valid = "Não pode ficar em branco";
        else if (s.length() < 6)
            valid = "Senha muito curta";
        return valid;
    }

    private String isEnderecoValid(String s) {
        String valid = null;
        if (s.isEmpty()) {
            valid = "Não pode ficar em branco";
        } else if (!s.contains(" ")) {
            valid = "Digite o seu endereço completo";
        }
        return valid;
    }

    private String isCPFValid(String s) {
        int tamanho = 11;
        String valid = null;
        // The unmasked text must be exactly 11 characters long; nothing beyond the length is
        // checked.
        if (Mask.unmask(s).length() != tamanho) {
            valid = "CPF incorreto";
        }
        return valid;
    }

    private String isTelefoneValid(String s) {
        int tamanho = 10;
        String valid = null;
        // At least 10 unmasked characters are required, so both 10 and 11 digit numbers pass.
        if (Mask.unmask(s).length() < tamanho) {
            valid = "Telefone incompleto";
        }
        return valid;
    }
}
