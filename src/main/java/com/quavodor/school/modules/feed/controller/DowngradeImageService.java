/*
 * Shrinks a photo, given either as a file path or as a content Uri, into a small JPEG in the app's
 * cache folder on the service's worker thread. The two static starters put the source, an index
 * and a result receiver into an Intent, and onHandleIntent reads them back out. downgrade first
 * reads only the image bounds, then picks a power-of-two sample size and decodes the photo. It
 * then scales the result exactly and writes the file. Whether or not that succeeds, the receiver,
 * if one was given, gets the index as its result code.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales a picked or captured photo down to at most MAX_SIDE pixels on its longer side and writes
 * it as a JPEG in the cache folder, so uploads stay small. The result goes back with the photo's
 * index as result code and the file under "imageFile" (absent when the photo could not be read).
 */
public class DowngradeImageService extends IntentService {

    /**
     * These extra keys are shared by the two starters and onHandleIntent, so a key renamed on one
     * side only would make the handler read nothing.
     */
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_RECEIVER = "receiver";
    /**
     * JPEG_QUALITY is the 0 to 100 quality passed to Bitmap.compress.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    public DowngradeImageService() {
        // The name passed to super is the name IntentService gives its worker thread. Android
        // creates the service through this no-argument constructor.
        super("DowngradeImageService");
    }

    /**
     * For a photo taken with the app's camera, given as a file path.
     */
    public static void startDowngradeCustomCameraImage(Context context, String path, int index, ServiceResultReceiver receiver) {
        Intent intent = new Intent(context, DowngradeImageService.class);
        // Only the path is set here, so decode takes its file branch.
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * For a photo picked from the gallery, given as a content Uri.
     */
    public static void startDowngradeGalleryImage(Context context, Uri uri, int index, ServiceResultReceiver receiver) {
        Intent intent = new Intent(context, DowngradeImageService.class);
        // Only the Uri is set here, so decode reads the photo through the ContentResolver.
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The index defaults to 0 when it is missing. It comes back unchanged as the result code,
        // so a caller processing several photos can tell the results apart.
        int index = intent.getIntExtra(EXTRA_INDEX, 0);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        Bundle result = new Bundle();
        // An IOException is only logged. The result is still sent, just without "imageFile", so
        // the caller hears back on failure as well as success.
        try {
            File file = downgrade(intent.getStringExtra(EXTRA_PATH), (Uri) intent.getParcelableExtra(EXTRA_URI), index);
            if (file != null) {
                result.putSerializable("imageFile", file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a receiver the file is still written, but no one is told about it.
        if (receiver != null) {
            receiver.send(index, result);
        }
    }

    private File downgrade(String path, Uri uri, int index) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
        // pixels. An unreadable source leaves them non-positive, and that leads to the null return
        // below.
        bounds.inJustDecodeBounds = true;
        decode(path, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Power-of-two sampling first, then an exact scale to MAX_SIDE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        // The sample size doubles only while the sampled longer side would stay at or above
        // MAX_SIDE, so the exact scale afterwards only ever shrinks. For example, 4000 / 2 = 2000
        // gives a sample of 2, and 4000 / 4 = 1000 stops the loop.
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // This second decode opens the Uri again, because the stream read for the bounds has
        // already been consumed and closed.
        Bitmap bitmap = decode(path, uri, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Continuing the example, a decode of about 2000x1500 gives scale = 1280 / 2000 = 0.64 and
        // a result of 1280x960. Photos whose longer side is already at most 1280 are written
        // without scaling.
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same instance, and recycling it then would free
            // the very bitmap about to be compressed.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // The millisecond timestamp plus the index keep file names apart for photos handled one
        // after another.
        File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            // The finally block closes the stream and frees the bitmap's memory even if compress
            // throws.
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    private Bitmap decode(String path, Uri uri, BitmapFactory.Options options) throws IOException {
        // The path is checked first, so when both a path and a Uri are given, the Uri is ignored.
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        if (uri == null) {
            return null;
        }
        // openInputStream throws FileNotFoundException, an IOException, for a Uri it cannot open.
        // That exception reaches the catch in onHandleIntent.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
