package com.jaldeza.apps.yaarri;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture given as extra "imageUri" to its centred square, saves it as a JPEG and
 * returns RESULT_OK with the file path in extra "CROPPED_IMAGE". An unreadable picture returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri uri = Uri.parse(getIntent().getStringExtra("imageUri"));
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);

            File dir = new File(Environment.getExternalStorageDirectory(), "yaarri/.profile_images");
            dir.mkdirs();
            File out = new File(dir, ".Cropped.jpg");
            FileOutputStream stream = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();

            setResult(RESULT_OK, new Intent().putExtra("CROPPED_IMAGE", out.getAbsolutePath()));
        } catch (Exception e) {
            Log.e("CropImage", "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
