/*
 * A list adapter for the question-image slot of the ask-question screen; getCount always returns
 * 1, so it draws exactly one cell, at position 0. Picked images are stored as key-to-URI entries
 * in mImageURIsMap, and integerArrayList mirrors the map's keys in order so that a position can be
 * turned into a key. An empty map shows an add tile that asks the callback to open the gallery.
 * After updateUriList adds a URI, the cell decodes that image scaled to the screen and launches
 * ImageEditActivitty once. onSaveImage then switches the cell to the edited file "image_edit.png",
 * while onCancelled or the cross icon removes the image. Every rebind also updates the callback's
 * done button and bottom bar from the map size.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AskAndAnsImagePostAdapter extends BaseAdapter {
    private LinkedHashMap<Integer, Uri> imageURIsMapOld = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Uri> mImageURIsMap = new LinkedHashMap<>();
    /**
     * The map's keys in iteration order, rebuilt by updateList after every change; cell positions
     * index this list, not the map.
     */
    private ArrayList<Integer> integerArrayList = new ArrayList<>();
    private Context mContext;
    private int sampleSize;
    /**
     * URI of the image last sent to the editor; because the field is static, every instance shares
     * it.
     */
    public static Uri selectedFileUri;
    /**
     * Used only as a non-null marker meaning the editor was already launched for the current
     * image; removal and cancel reset it to null.
     */
    private Object imageEditorDialogFragment ;
    private final AskQuestionActivity.IImagePostCallback mImagePostCallback;

    public AskAndAnsImagePostAdapter(Context context, AskQuestionActivity.IImagePostCallback ImagePostCallback) {
        mContext = context;
        this.mImagePostCallback = ImagePostCallback;
    }

    /**
     * Returns the same live map as getImageURIsMap, not a copy.
     */
    public LinkedHashMap<Integer, Uri> getmImageURIsMap() {
        return mImageURIsMap;
    }

    public LinkedHashMap<Integer, Uri> getImageURIsMap() {
        return mImageURIsMap;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Uri getItem(int position) {
        return mImageURIsMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view is reused only when its tag holds a ViewHolder; otherwise a new row is
        // inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_post_adapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setQuesImage(viewHolder, position);
        return convertView;
    }

    /**
     * Set by onSaveImage; while true, every bind shows the edited file and skips all other
     * branches.
     */
    boolean isImageAdded;

    private void setQuesImage(final ViewHolder viewHolder, final int position) {

        if (isImageAdded) {
            final Display display = ((BaseActivity) mContext).getWindowManager()
                    .getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            Bitmap bitmap;
            // The edited image is read from a fixed file name in the app's external files
            // directory and decoded at screen size.
            final String path = new File(mContext.getExternalFilesDir(null), "image_edit.png").getPath();
            bitmap = decodeSampledBitmapFromPath(path, width, height);

            viewHolder.mQuesIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mQuesIv.setImageBitmap(null);
            viewHolder.mQuesIv.setImageBitmap(bitmap);
            viewHolder.mCrossIconIv.setVisibility(View.VISIBLE);
            // After saving, tapping the image does nothing, while the cross icon stays visible.
            viewHolder.mQuesIv.setOnClickListener(null);
            return;
        }

        // With only position 0 ever bound, this is true exactly when the map is empty, so the add
        // tile is shown.
        if (position == mImageURIsMap.size()) {
            viewHolder.mQuesIv.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.mQuesIv.setImageBitmap(null);
            viewHolder.mQuesIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_add_circle_black_24dp));
            viewHolder.mCrossIconIv.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                viewHolder.mQuesIv.setBackground(mContext.getResources().getDrawable(R.drawable.dotted_rect));
            else
                viewHolder.mQuesIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dotted_rect));
            // With an empty map this passes false, so the done button is not highlighted.
            highlightDoneButton();
            viewHolder.mQuesIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mImagePostCallback.loadImageGallery();
                }
            });
        } else {

            try {
                // Returns early, leaving the cell as it was, if no image or no key is present.
                if (mImageURIsMap.isEmpty() || integerArrayList.isEmpty()) {
                    return;
                }
                // The key is looked up through integerArrayList, so position 0 means the first key
                // in insertion order, whatever its value.
                final Uri uri = mImageURIsMap.get(integerArrayList.get(position));
                //calculate the height according to the screen size
                final Display display = ((BaseActivity) mContext).getWindowManager().getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                // The content URI is resolved to a file path because decodeSampledBitmapFromPath
                // reads from a path.
                String SelectPhoto = getRealPathFromURI(uri);
                Bitmap m = decodeSampledBitmapFromPath(SelectPhoto, width, height);
                viewHolder.mQuesIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.mQuesIv.setImageBitmap(m);

                viewHolder.mCrossIconIv.setVisibility(View.VISIBLE);
                viewHolder.mCrossIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal clears the saved-image flag and the editor marker, so the next
                        // picked image opens the editor again; the map entry is removed by key,
                        // then updateList rebuilds the key list and the cell is redrawn. The
                        // context must be an AskQuestionActivity for resetIndex.
                        isImageAdded=false;
                        imageEditorDialogFragment = null;
                        mImageURIsMap.remove(integerArrayList.get(position));
                        notifyDataSetChanged();
                        updateList();
                        ((AskQuestionActivity)mContext).resetIndex();
                        isImageAdded = false;
                    }
                });


                // Rebinds after notifyDataSetChanged reach this line again, but
                // showImageEditDialog launches the editor only once until the marker is reset.
                showImageEditDialog(SelectPhoto, m, uri);
                showHideBottomBarView();
                highlightDoneButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setEditedImage(){
    }

    private void showImageEditDialog(String imagePath, Bitmap bitmap, Uri uri) {

        // The context must be a BaseActivity; the edit result comes back to it under
        // ImageEditActivitty.REQUEST_EDIT_IMAGE.
        if (imageEditorDialogFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", imagePath);
            ((BaseActivity) mContext).openActivityForResult(ImageEditActivitty.class, bundle, ImageEditActivitty.REQUEST_EDIT_IMAGE);
            selectedFileUri = uri;

            imageEditorDialogFragment = new Object();
        }


        return;
    }

    private void updateList() {
        integerArrayList.clear();

        // LinkedHashMap iterates in insertion order, and replacing the value of an existing key
        // keeps that key's place, so replaced images do not move.
        for (Integer key : mImageURIsMap.keySet()) {
            MLog.d("indexPosition key ", " key \t" + key + "\t" + mImageURIsMap.get(key));
            integerArrayList.add(key);
        }
        notifyDataSetChanged();
    }

    private void highlightDoneButton() {


        // The done button is highlighted only when at least one image is stored.
        if (mImageURIsMap.size() == 0)
            mImagePostCallback.highlightDoneButton(false);
        else {
            mImagePostCallback.highlightDoneButton(true);

        }
    }

    private void showHideBottomBarView() {
        // The bottom bar is shown only when at least one image is stored.
        if (mImageURIsMap.size() < 1)
            mImagePostCallback.showHideBottomBar(false);
        else
            mImagePostCallback.showHideBottomBar(true);

    }

    private class ViewHolder {
        private ImageView mQuesIv, mCrossIconIv;

        public ViewHolder(View view) {
            mQuesIv = (ImageView) view.findViewById(R.id.iv_image_post_adapter_img);
            mCrossIconIv = (ImageView) view.findViewById(R.id.iv_image_post_adapter_cross_icon);

        }
    }


    public void updateUriList(Uri uri, int position) {
        int updetedPosition = position;
        if (mImageURIsMap.containsKey(position)) {
            // An occupied key 0 or 1 is replaced at key 0. For example, with keys 0 and 1 both
            // present, updateUriList(uri, 1) overwrites key 0; with only key 0 present, position 1
            // adds a new key 1.
            if (position == 0 || position == 1) {
                updetedPosition = 0;
            }
        }

        mImageURIsMap.put(updetedPosition, uri);
        updateList();
    }

    /**
     * When the resolver returns no cursor, no row or no DATA column, the URI's own path is used.
     * Otherwise the DATA column of the first row is read.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = mContext.getContentResolver().query(
                contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                if (!cursor.moveToFirst()) {
                    return contentUri.getPath();
                }
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index < 0) {
                    return contentUri.getPath();
                }

                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Decodes the file twice: the first pass, with inJustDecodeBounds, reads only the dimensions
     * into options; the second pass decodes the pixels at the computed sample size. If the file
     * cannot be decoded, the result is null.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path,
                                                     int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);


        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales by the ratio of the image's shorter side to the matching requested side. For example,
     * a 4000x3000 image against 1080x1920 uses the height: round(3000/1920) gives 2. A 3000x4000
     * image uses the width: round(3000/1080) gives 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that fit within both requested sides keep sample size 1; a narrow image can round
        // to 0, e.g. width 500 against 1080 gives round(0.46), and BitmapFactory treats 0 like 1.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public void onSaveImage() {
        // The next bind shows the edited file instead of the picked image.
        isImageAdded = true;
        notifyDataSetChanged();
    }

    public void onCancelled() {
        isImageAdded = false;
        imageEditorDialogFragment = null;
        // Removes the first key in insertion order; the key list must not be empty at this point,
        // or get(0) throws IndexOutOfBoundsException.
        mImageURIsMap.remove(integerArrayList.get(0));
        notifyDataSetChanged();
        updateList();
    }

    /**
     * Starts a square crop of the file at sourcePath, writes the output to "cropped" in the cache
     * directory, and returns the result under Crop.REQUEST_CROP.
     */
    private void gotoCropActivity(String sourcePath){
        Uri source = Uri.fromFile(new File(sourcePath));
        Uri dest = Uri.fromFile(new File(mContext.getCacheDir(), "cropped"));
        ((BaseActivity)mContext).startActivityForResult(Crop.of(source, dest).asSquare().getIntent(mContext), Crop.REQUEST_CROP);
    }
}
