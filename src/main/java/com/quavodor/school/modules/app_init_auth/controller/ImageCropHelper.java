/*
 * Works in two steps. showProfilePicOptions starts either the camera or a gallery chooser for a
 * result. onActivityResult, which the owning activity must forward, then decodes the returned
 * picture, centre-crops and scales it, writes it to the cache directory, and hands the bitmap and
 * file path to the callback. The width and the callback must be set before the result arrives,
 * because they are read only at that point. A failure to launch, read or save ends in a short
 * toast and no callback.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user take a photo or pick one from the gallery for the profile picture, crops it to
 * the centre square at the width of the picture view and saves it as a JPEG file. The activity
 * forwards its onActivityResult calls here; the result goes to the CropHelperCallback.
 */
public class ImageCropHelper {

    /**
     * These are private request codes. onActivityResult ignores every other code, so the activity
     * can pass all of its results through unfiltered.
     */
    private static final int REQUEST_CAMERA = 7101;
    private static final int REQUEST_GALLERY = 7102;
    private static final int DEFAULT_WIDTH = 512;

    public interface CropHelperCallback {
        void setProfilePic(Bitmap bitmap, String picturePath);
    }

    private final Activity activity;
    private CropHelperCallback cropHelperCallback;
    /**
     * Stays 0 until set, which selects DEFAULT_WIDTH in both decode and the final crop.
     */
    private int profilePicWidth;

    public ImageCropHelper(Activity activity) {
        this.activity = activity;
    }

    public ImageCropHelper setCropHelperCallback(CropHelperCallback cropHelperCallback) {
        this.cropHelperCallback = cropHelperCallback;
        return this;
    }

    /**
     * The side of the square picture in pixels; 0 or less keeps the default of 512.
     */
    public void setProfilePicWidth(int profilePicWidth) {
        this.profilePicWidth = profilePicWidth;
    }

    public void showProfilePicOptions() {
        final String[] options = {"Take photo", "Choose from gallery"};
        new AlertDialog.Builder(activity)
                .setTitle("Profile picture")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into options: 0 is the camera, and any other index is
                        // the gallery.
                        if (which == 0) {
                            // Without an output file, the camera app returns only a small
                            // thumbnail bitmap in the "data" extra, which is what onActivityResult
                            // reads.
                            start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            start(Intent.createChooser(intent, "Choose a picture"), REQUEST_GALLERY);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void start(Intent intent, int requestCode) {
        // When no installed app handles the intent, the user gets a toast instead of a crash.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to get a picture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only on its own request codes with RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, missing data and results of other requests all return silently, without
        // a toast.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        Bitmap picture = null;
        // The camera result carries a bitmap in its extras, while the gallery result carries a
        // content Uri that still has to be decoded.
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            picture = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            picture = decode(data.getData());
        }
        if (picture == null) {
            Toast.makeText(activity, "Could not read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap cropped = cropSquare(picture, profilePicWidth > 0 ? profilePicWidth : DEFAULT_WIDTH);
        // The timestamp gives each pick its own file in the cache directory, so an earlier picture
        // is not overwritten.
        File file = new File(activity.getCacheDir(), "profile_pic_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(activity, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        if (cropHelperCallback != null) {
            cropHelperCallback.setProfilePic(cropped, file.getPath());
        }
    }

    /**
     * Decodes the picture scaled down by powers of two to no less than twice the target width.
     */
    private Bitmap decode(Uri uri) {
        // Example: with the default width the target is 1024. A 4000x3000 photo has a short side
        // of 3000; 3000/2 = 1500 is at least 1024, so inSampleSize becomes 2. Then 3000/4 = 750
        // falls short, the loop stops, and the picture decodes at 2000x1500.
        int target = (profilePicWidth > 0 ? profilePicWidth : DEFAULT_WIDTH) * 2;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions. It uses up its stream, so the second pass
            // opens a new one.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap cropSquare(Bitmap source, int size) {
        // Example: a 2000x1500 bitmap gives side 1500 and a crop starting at x 250, y 0. With the
        // default width, that square is then scaled to 512x512.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // Scaling is skipped only when the square already has the requested side.
        return side == size ? square : Bitmap.createScaledBitmap(square, size, size, true);
    }
}
