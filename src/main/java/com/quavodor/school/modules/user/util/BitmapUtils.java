package com.quavodor.school.modules.user.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Shrinks and turns upright a picked photo before it is uploaded.
 */
public class BitmapUtils {

    /**
     * Longest side, in pixels, that an uploaded profile photo keeps.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * The power of two that brings the image at the given file path within MAX_IMAGE_SIZE.
     */
    public static int calculateBitmapSampleSize(Context context, Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUri.getPath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Turns the bitmap by the orientation the camera wrote into the file's EXIF data.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, Uri imageUri) {
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            switch (new ExifInterface(imageUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
