/*
 * Shows a dialog for picking a profile photo, gets an image from the camera or the gallery, sends
 * it through CropImageActivity, and returns the path of a saved, downscaled PNG to the caller.
 * Taps in the dialog arrive in ProfileTakePhotoClick, which asks for storage and camera
 * permissions through BaseActivity; permissionGranted picks up the same path once a request
 * succeeds. After the camera returns, the crop gets the temp path from getTempFile, and after the
 * crop returns that same path is decoded. The resized bitmap is written on a worker thread, and
 * handler ends the activity with RESULT_IMAGE and the saved path.
 */
package com.quavodor.school.modules.user.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Toast;

import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.user.controller.cropimage.CropImageActivity;
import com.quavodor.school.modules.user.model.listeners.ProfileTakePhotoListener;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

public class ImagePickerDialogActivity extends BaseActivity implements ProfileTakePhotoListener, BaseActivity.PermissionListener{

    /**
     * The result code the caller receives together with the "path" extra; callers must compare
     * against 12, not RESULT_OK.
     */
    protected final int RESULT_IMAGE = 12;
    public static final int PICK_IMAGE_FROM_CAMERA_REQUEST_ID = 10;
    private final int PICK_IMAGE_FROM_GALLERY_REQUEST_ID = 11;
    public static final int CROP_IMAGE_REQUEST_ID = 13;

	/**
	 * Created in onCreate; its dismiss listener finishes the activity, so closing the dialog in
	 * any way also ends the picker.
	 */
	AlertDialog imagePickerDialog;
    private String TAG = "ImagePickerDialogActivity";
    protected boolean isResumed;
	/**
	 * Blocks a second camera or gallery launch while one is pending; cleared when an intent starts
	 * and set back to true in onResume.
	 */
	private boolean isClickable = true;
	/**
	 * Static, so it keeps its value across activity instances; reset in onCreate and set to true
	 * once the camera or the gallery returns RESULT_OK.
	 */
	public static boolean isImagePicked;
	/**
	 * Kept so that handlePermissionDeniel can tell which dialog option led to a denial of request
	 * code 0.
	 */
	private int clickedItemId;

	// Receives the saved image path from the writer thread and returns it to the caller
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String path = bundle.getString("path");
			// A null path means writeImage failed (null bitmap or write exception), so the
			// activity stays open and only shows a toast.
			if (path != null) {
				Intent resultHandlerIntent = new Intent();
				resultHandlerIntent.putExtra("path", path);
				// setResult must come before finish, or the caller would not receive the path.
				setResult(RESULT_IMAGE, resultHandlerIntent);
				finish();
			} else {
				Toast.makeText(ImagePickerDialogActivity.this,
						"Error in Capture Image", Toast.LENGTH_LONG).show();
			}
		}
	};

    @Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance()
				.getPageViewTrackingInstance("ImagePickerDialogActivity"));
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isImagePicked = false;
        imagePickerDialog = ProfileUtils.showSelectProfilePhotoDialog(this);
        // Any dismissal, including the one in onBackPressed, finishes the activity.
        imagePickerDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
    
	@Override
	public void ProfileTakePhotoClick(int id) {
		clickedItemId = id;
		// id is the chosen option: 1 is the camera, 2 is the gallery and 3 goes back; option 0
		// only clears isClickable and starts nothing.
		switch (clickedItemId) {
		case 0:
			if (isClickable) {
				isClickable = false;
			}
			break;
		case 1:
			if (isClickable) {
				// The camera path asks for storage with request code 0 and then for camera with
				// code 1. The gallery asks for storage with code 2.
				if (!checkPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
							"Allow app to access photos, media and storage permissions ?\nGo to permission setting");
				} else {
				    // prepare the temp file location used by the cropping activity
					getTempFile();
					// Request Camera permission
					if (!checkPermission(Manifest.permission.CAMERA)) {
						requestPermission(this, Manifest.permission.CAMERA, 1,
								"Allow app to access camera ?\nGo to permission setting");
					} else {
						// Reached only when storage and camera permissions are both already held.
						openCamera();
					}
				}
			}
			break;
		case 2:
			if (isClickable) {
				if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
					requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2,
							"Allow app to access photos, media and storage permissions ?\nGo to permission setting");
				} else {
					startImageBrowseIntent();
					// Cleared after the launch so that another tap before onResume does nothing.
					isClickable = false;
				}

			}
			break;
		case 3:
			onBackPressed();
			break;
		}
	}
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
        // super.onBackPressed has already started finishing; the isShowing check keeps a dismissed
        // dialog from being dismissed again.
        if(imagePickerDialog != null && imagePickerDialog.isShowing()){
            imagePickerDialog.dismiss();	
        }
	}

    /**
     * Opens the URL and decodes the stream on the calling thread, so it is called only from
     * FetchImageTask's background method; throws IOException on network errors and returns null
     * when the stream can't be decoded.
     */
    private Bitmap getFacebookProfilePicture(String imageURL) throws IOException {
        URL url = new URL(imageURL);
        return BitmapFactory.decodeStream(url.openConnection().getInputStream());
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch reported outside the window closes the picker without setting a result.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
    //Camera Functionality
	private File getTempFile() {
		// Creates the package-named folder under the app's external files directory if it is
		// missing, but not the file itself. Every call returns the same image.png path, and that
		// shared path links the camera, crop and decode steps.
		final File path = new File(getExternalFilesDir(null), getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		return new File(path, "image.png");
	}

	private void startImageBrowseIntent() {
		// The choice comes back to onActivityResult under PICK_IMAGE_FROM_GALLERY_REQUEST_ID.
		Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent,PICK_IMAGE_FROM_GALLERY_REQUEST_ID);
	}
	
	private void LaunchCropActivity(String imgPath) {
		Intent intent = new Intent(this, CropImageActivity.class);
		// The crop reads the image from the crop_img_path extra; its result comes back under
		// CROP_IMAGE_REQUEST_ID.
		intent.putExtra("crop_img_path", imgPath);
		startActivityForResult(intent, CROP_IMAGE_REQUEST_ID);
	}

	//Collect response from camera and image selector activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These three checks are separate ifs, and each request code matches at most one of them.
		if (requestCode == PICK_IMAGE_FROM_CAMERA_REQUEST_ID && resultCode == RESULT_OK) {
			isImagePicked = true;
			LaunchCropActivity(getTempFile().getAbsolutePath());	
		} 
		if (requestCode == CROP_IMAGE_REQUEST_ID && resultCode == RESULT_OK) {			
			Bitmap bmp;
			int sizeOfBitmap = 0;
			final File tempFileFactory = getTempFile();
			try {
				// The target size is 100 dp in pixels for both width and height, e.g. 200 px at a
				// density factor of 2.0.
				sizeOfBitmap = CommonUtils.convertDpToPixel(100.0f,getApplicationContext());	
				bmp =CommonUtils.decodeSampledBitmapFromFile(tempFileFactory.getPath(),sizeOfBitmap, sizeOfBitmap);
				if (null == bmp) {
					Toast.makeText(this, "Error capture in image", Toast.LENGTH_SHORT).show();
					// This early return also skips super.onActivityResult.
					return;
				} else {
					MLog.d("onActivityResult ", tempFileFactory.getPath() + "\t"+ bmp + "  " +bmp);
				}
				// The PNG write runs off the main thread, and its path comes back through handler.
				writeImageInSeprateThread(bmp);//writeImage will take a min time to save
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// data must not be null here, because the branch reads data.getData().
		if (requestCode == PICK_IMAGE_FROM_GALLERY_REQUEST_ID && resultCode == RESULT_OK && null != data) {	
			isImagePicked = true;

			try {
				Uri selectedImage = data.getData();
				MLog.e("DEBUG123-","picture data"+selectedImage);
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Looks up the file system path in the MediaStore DATA column. A null cursor or a
				// missing column throws a RuntimeException, which the outer catch turns into
				// finish plus a toast.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				
				MLog.e("DEBUG123-","picture data"+selectedImage);
				String picturePath;
				try {
				cursor.moveToFirst();
				
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				MLog.e("DEBUG123-","picture path"+picturePath);
				
				// Takes the text after the last dot, e.g. "/x/a.b.JPG" gives "JPG", which passes
				// the case-insensitive check. A path without any dot yields the whole path, which
				// fails the check.
				String[] path = picturePath.split("\\.");
				if (null != path && 0 != path.length) {
					String extension = path[path.length-1];
					if (extension.equalsIgnoreCase("png")
							|| extension.equalsIgnoreCase("jpg")
							|| extension.equalsIgnoreCase("jpeg")) {
						LaunchCropActivity(picturePath);
					} else {
						Toast.makeText(this,"Selected file is not an image",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "Error selecting image",Toast.LENGTH_SHORT).show();
				}
			} catch (RuntimeException e) {
				finish();
				Toast.makeText(this, "This image may not be exist on your device physically.", Toast.LENGTH_SHORT).show();
			}
		}
		// Every result is also passed to super, including request codes this method does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Encodes the bitmap as PNG in memory, writes it to a new file from getFile and returns that
	 * file's path, or null if the bitmap is null or the write throws. It runs on the worker
	 * thread, so its toasts are posted through runOnUiThread.
	 */
	private String writeImage(Bitmap bitmap) {
		if( null == bitmap ) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File f = getFile(this);

		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}

		} catch (Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ImagePickerDialogActivity.this, "error = "+e.toString(), Toast.LENGTH_LONG).show();
				}
			});

			return null;
		}

		String path = f.getPath();
		if( null == path) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ImagePickerDialogActivity.this, "External Storage is not available", Toast.LENGTH_LONG).show();					
				}
			});
		}
		return path;
	}

	private File getFile(Context ctx) {
		// The current time in milliseconds makes the file name, in the form <millis>_image.png,
		// inside CommonUtils.getImageDirectory.
		return new File(CommonUtils.getImageDirectory(ctx),Calendar.getInstance().getTimeInMillis()+"_image"+".png");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// Set back to true so the options work again after returning from the camera, the gallery
		// or a permission prompt.
		isClickable = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
	}

	private void writeImageInSeprateThread(final Bitmap bmp) {
		// A message is sent even when path is null, so handler can show the failure toast.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String path = writeImage(bmp);
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("path", path);
				m.setData(b);
				// handler was created on the main thread while the activity was being built, so
				// handleMessage runs there and may touch the UI.
				handler.sendMessage(m);
			}
		};
		thread.start();
	}

    /**
     * Writes the bitmap as PNG to the shared temp path, creating parent folders first; an
     * IOException is only printed, which leaves the file missing or partly written.
     */
    public void saveImage(Bitmap image) {
        File imagePath = getTempFile();
        FileOutputStream fos;
        try {
            imagePath.getParentFile().mkdirs();
            fos = new FileOutputStream(imagePath);
            image.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an image in the background; on the main thread it saves a non-null result to the
     * temp file and starts the crop on it. A failed download does nothing.
     */
    private class FetchImageTask extends AsyncTask<Void, Void, Bitmap> {

        String fbProfilePicUrl;

        FetchImageTask(String imgUrl) {
            fbProfilePicUrl = imgUrl;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            Bitmap bitmap = null;
            try {
                bitmap = getFacebookProfilePicture(fbProfilePicUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                saveImage(bitmap);
                LaunchCropActivity(getTempFile().getAbsolutePath());
            }
        }
    }

    private void openCamera(){
		// ImageCaptureActivity's result comes back under PICK_IMAGE_FROM_CAMERA_REQUEST_ID.
		startActivityForResult(new Intent(ImagePickerDialogActivity.this,
				ImageCaptureActivity.class),
				PICK_IMAGE_FROM_CAMERA_REQUEST_ID);
		isClickable = false;

	}

	@Override
	public void permissionGranted(int requestCode) {
		// Continues from the step whose permission was just granted: after storage (0) it still
		// checks the camera, after camera (1) it opens the camera, and after gallery storage (2)
		// it opens the picker.
		switch (requestCode) {
			case 0:
				getTempFile();
				// Request Camera permission
				if (!checkPermission(Manifest.permission.CAMERA)) {
					requestPermission(this, Manifest.permission.CAMERA, 1,
							"Allow app to access camera ?\nGo to permission setting");
				} else {
					openCamera();
				}
				break;
			case 1:
				openCamera();
				break;
			case 2:
				startImageBrowseIntent();
				isClickable = false;
				break;
		}
	}

	@Override
	public void permissionDenied(int requestCode) {
		handlePermissionDeniel(requestCode);
	}

	@Override
	public void permissionDeniedAndToldToNeverAsk(int requestCode) {
		handlePermissionDeniel(requestCode);
	}

	/**
	 * Both denial callbacks come here, and each only shows a toast; the activity and its dialog
	 * stay open. For code 0 the text depends on clickedItemId: option 1 gets the camera message
	 * and any other option gets the storage message.
	 */
	private void handlePermissionDeniel(int requestCode) {
		switch (requestCode) {
			case 0:
				if (clickedItemId == 1) {
					showShortToast("Allow app to access camera ?\nGo to permission setting");
				} else {
					showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
				}
				break;
			case 1:
				showShortToast("Allow app to access camera ?\nGo to permission setting");
				break;
			case 2:
				showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
				break;
		}
	}
}
