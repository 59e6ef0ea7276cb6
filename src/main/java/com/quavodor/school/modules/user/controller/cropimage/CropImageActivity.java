package com.quavodor.school.modules.user.controller.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user crop the image at the "crop_img_path" extra to a square. The result replaces the
 * profile picture file (image.png in the app's external files folder) and the screen answers
 * RESULT_OK; cancelling answers RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String path = getIntent().getStringExtra("crop_img_path");
        if (path == null || !new File(path).exists()) {
            Toast.makeText(this, "Error selecting image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // The source is copied first, because the crop may write over the file it reads.
            File source = new File(getCacheDir(), "crop_source.png");
            copy(new File(path), source);
            Crop.of(Uri.fromFile(source), Uri.fromFile(getResultFile())).asSquare().start(this);
        } catch (IOException e) {
            Toast.makeText(this, "Error selecting image", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private File getResultFile() {
        File folder = new File(getExternalFilesDir(null), getPackageName());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, "image.png");
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, "Could not crop the image", Toast.LENGTH_SHORT).show();
            }
            setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
