/*
 * Shows the bitmap held in the shared CadastroActivity.tempBitmap for cropping. The crop is square
 * with a circle guide when the "square" extra is true, and free-form otherwise. Saving writes the
 * cropped bitmap back into that same field and finishes with RESULT_OK. The caller therefore reads
 * the result from the field, not from an Intent.
 */
package br.com.selvebex.saojorgebets;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;

import com.isseiaoki.simplecropview.CropImageView;

public class EditImageActivity extends AppCompatActivity {
    CropImageView mCropView;
    Uri imagem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);


        setTitle("Recortar");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        mCropView = (CropImageView) findViewById(R.id.cropImageView);

        // The caller must set tempBitmap before starting this screen, because it is the only image
        // source.
        mCropView.setImageBitmap(CadastroActivity.tempBitmap);

        if (getIntent().getBooleanExtra("square",false)) {
            mCropView.setCustomRatio(1, 1);
            mCropView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
        }else {
            mCropView.setCropMode(CropImageView.CropMode.FREE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void salvar(View v){
        // This overwrites the original bitmap in the shared field, so a caller that needs the
        // uncropped image must keep its own reference.
        CadastroActivity.tempBitmap = mCropView.getCroppedBitmap();
        setResult(RESULT_OK);
        finish();
    }

    public void cancelar(View v){
        // Cancelling leaves tempBitmap unchanged.
        setResult(RESULT_CANCELED);
        finish();
    }
}
