/*
 * Shows an image passed by path in the launch extras and lets the user rotate it in 90-degree
 * steps and crop it. It writes the edited result as JPEG data to one fixed file in the app's
 * external files directory, then returns a result. Rotation only changes the preview view's
 * rotation; saving draws the view into a bitmap and turns that bitmap by the same angle. Cropping
 * first saves, then passes the saved file to the crop library. The cropped bitmap comes back
 * through onActivityResult, is turned back by the view's angle and saved on a background thread
 * that later saves wait for.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageEditActivitty extends BaseActivity implements View.OnClickListener {

	private Button btnGenerateKey;
	private ImageView ivToEdit, ivSave, imgvCloseIcon,ivRotateLeft,ivRotateRight,ivCrop;
	private ProgressBar progressBar;
	public static final int REQUEST_EDIT_IMAGE = 1012;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializeUi must bind the views and getIntentData must read imagePath before
		// setListenerss, which attaches listeners to those views and decodes the image from
		// imagePath.
		setFullScreenMode();
		initializeUi();
		getIntentData();
		setListenerss();
	}

	private void setListenerss() {
		imgvCloseIcon.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivRotateLeft.setOnClickListener(this);
		ivRotateRight.setOnClickListener(this);
		ivCrop.setOnClickListener(this);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// Sizing the decode to the screen keeps a large photo from being loaded into memory at
		// full resolution.
		Bitmap bitmap = decodeSampledBitmapFromPath(imagePath, width, height);
		ivToEdit.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivToEdit.setImageBitmap(bitmap);
		
	}

	private void initializeUi() {
		setContentView(R.layout.activity_image_edit);
		imgvCloseIcon = (ImageView) findViewById(R.id.ivClose);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivToEdit = (ImageView) findViewById(R.id.ivToEdit);
		ivRotateLeft = (ImageView) findViewById(R.id.ivleftRotate);
		ivRotateRight = (ImageView) findViewById(R.id.ivRightRotate);
		ivCrop = (ImageView) findViewById(R.id.ivCrop);
	}

	private void getIntentData() {
		final Bundle b = getIntent().getExtras();
		if (b != null) {
			imagePath = b.getString("imagePath");
		}
	}
	
	/**
	 * Decodes in two passes: the first only reads the size into options, and the second decodes
	 * with the sample size computed from it. When the path cannot be decoded, the content URI from
	 * the "selectedImgUri" extra is read with the same options, so the same sample size applies;
	 * an IOException there leaves the result null.
	 */
	public Bitmap decodeSampledBitmapFromPath(String imagePath, int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
	    
	    String value="";
	    if (bitmap == null) {
			try {
				final Bundle b = getIntent().getExtras();
				if (b != null) {
					 value = b.getString("selectedImgUri");
				}
				InputStream inputStream = getContentResolver().openInputStream(Uri.parse(value));
				// Convert URI to Bitmap
				bitmap = BitmapFactory.decodeStream(inputStream,
						null, options);
				if (inputStream != null) {
					inputStream.close();
				}

			} catch (final IOException e) {
				e.printStackTrace();
			}

		}
	    
	    return bitmap;
	}

	/**
	 * Only the shorter side decides the factor. For a 4000 by 3000 image and a 1080 by 1920
	 * request, height 3000 exceeds 1920 and width is larger, so the result is round(3000 / 1920) =
	 * 2. When both sides fit, 1 is returned; a rounded result of 0 is treated by BitmapFactory as
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Sample down by the ratio of the shorter side to its requested size.
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns a new bitmap with smoothing; a turn of 90 or 270 degrees swaps width and height.
	 */
	public static Bitmap rotateBitmap(Bitmap input, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(input, 0, 0, input.getWidth(),
				input.getHeight(), matrix, true);
	}
	
	
	
	
	private void gotoCropActivity(String path){
		Uri imageUri = Uri.fromFile(new File(path));
		// The crop library writes its result to this cache file and reports back under
		// Crop.REQUEST_CROP.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		startActivityForResult(Crop.of(imageUri, outputUri).getIntent(this), Crop.REQUEST_CROP);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSave:
			// Waits for a background save started after a crop, so two writes to the same temp
			// file do not overlap.
			awaitPendingSave();
			// draw() renders the view's content without the view's own rotation, so the bitmap is
			// turned by the view's angle to match the screen; imageSaved then tells whether the
			// write succeeded.
			saveImage(rotateBitmap(takeScreenshot(ivToEdit), ivToEdit.getRotation()));
			onResultBack(imageSaved);
			break;
		case R.id.ivleftRotate:
			// The angle is not wrapped, so two left taps give -180 and four right taps give 360.
			ivToEdit.setRotation(ivToEdit.getRotation() - 90);
			break;
		case R.id.ivRightRotate:
			ivToEdit.setRotation(ivToEdit.getRotation()+90);
			ivToEdit.invalidate();
			
			break;
			
		case R.id.ivCrop:
			awaitPendingSave();
			saveImage(rotateBitmap(takeScreenshot(ivToEdit),ivToEdit.getRotation()));
			// The file just written, already rotated, is the crop input.
			gotoCropActivity(getTempFile().getPath());
			break;
		case R.id.ivClose:
			onResultBack(false);
			
			break;
		}
	}
	
	/**
	 * The result code is always RESULT_OK; only "Result" tells a save (true) from a close or failed
	 * save (false).
	 */
	private void onResultBack(boolean isEdited){
		final Intent returnIntent = new Intent(ImageEditActivitty.this,AskQuestionActivity.class);
		returnIntent.putExtra("Result", isEdited);
		setResult(RESULT_OK, returnIntent);
		this.finish();
	}
	
	/**
	 * Returns null when the view is null or the bitmap cannot be made, for example when the view
	 * has zero width or height and createBitmap throws.
	 */
	public Bitmap takeScreenshot(View v) {
		Bitmap b = null;
		if (v != null) {
			try {
				b = Bitmap
						.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
				Canvas c = new Canvas(b);
				v.draw(c);
			} catch (Exception e) {
			}
		}

		return b;

	}
	
	/**
	 * A null bitmap throws inside the try, so that case ends with imageSaved false rather than a
	 * crash.
	 */
	public void saveImage(Bitmap bitmap) {
		File tempFile = getTempFile();
		try {
			FileOutputStream out = new FileOutputStream(tempFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			imageSaved = true;
		} catch (Exception e) {
			imageSaved = false;
			e.printStackTrace();
		}
	}
	
	private File getTempFile(){
		// Every save goes to this same file, so each one overwrites the last.
		return new File(getExternalFilesDir(null), "image_edit.png");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == Crop.REQUEST_CROP) {
			// A null result is not passed on, since handleCrop reads the output URI from it.
			if(resultCode == RESULT_OK && result != null){
				handleCrop(resultCode, result);
			}else if(resultCode==Crop.RESULT_ERROR){
				showLongToast((((Exception) result.getSerializableExtra("SizeError")).getMessage()));
			}
			
		}
	}
	
	Bitmap selectedBitmap=null;
	private Thread saveThread;
	private boolean imageSaved;

	/**
	 * Blocks the UI thread until the last background save ends; an interrupt is re-flagged on the
	 * thread rather than lost.
	 */
	private void awaitPendingSave() {
		if (saveThread != null) {
			try {
				saveThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The crop input was already turned by the view's angle, and the view still applies that angle
	 * on screen. The cropped bitmap is therefore turned back, for example by -90 when the view
	 * sits at 90, so the preview does not show it turned twice.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(result));
				selectedBitmap = rotateBitmap(selectedBitmap,-ivToEdit.getRotation());
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (selectedBitmap != null) {
				// The write runs off the UI thread; saveThread keeps the thread so the next save
				// or crop joins it first.
				Thread thread=new Thread(new Runnable() {
					
					@Override
					public void run() {
						saveImage(selectedBitmap);
					}
				});
				thread.start();
				saveThread = thread;
				ivToEdit.setImageBitmap(selectedBitmap);
			} else {
				showLongToast("problem in image cropping");
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			showLongToast(Crop.getError(result).getMessage());
		}
	}
	
	/**
	 * Writes PNG at quality 100 and returns the given path whether or not the write succeeded.
	 */
	private String saveToFile(String destinationPath, Bitmap bitmap){
		try {
			FileOutputStream out = new FileOutputStream(destinationPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
		}
		return destinationPath;
	}

	@Override
	public void sendInternalPageView() {
	}

}
