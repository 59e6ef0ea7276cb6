/*
 * Launches the system camera, waits for its result and stores the returned bitmap as a PNG, then
 * finishes with a result code the caller can check. onCreate sends the capture request only on
 * first creation, and onActivityResult reads the picture and calls save.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera app and saves it as the profile picture file (image.png in the
 * app's external files folder), then answers RESULT_OK; cancelling answers RESULT_CANCELED.
 */
public class ImageCaptureActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture request is already outstanding, so sending it again would
        // open the camera a second time.
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // With no output location given, the camera app returns only a small bitmap in the "data"
        // extra. A cancel, missing extras or a missing bitmap all lead to RESULT_CANCELED.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo != null && save(photo)) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean save(Bitmap photo) {
        // The file goes to the package-named folder inside the external files directory, and each
        // capture replaces the earlier image.png.
        File folder = new File(getExternalFilesDir(null), getPackageName());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "image.png"))) {
            // PNG is lossless, so the quality of 100 has no effect; a false return from compress
            // also counts as failure.
            return photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Error in Capture Image", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
