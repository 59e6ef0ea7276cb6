/*
 * Shows captured images full screen in a swipeable pager. The image Uris arrive as a parcelable
 * list extra under CAPTURED_IMAGES_KEY. onCreate wires the views and the back button, reads that
 * list, then attaches GalleryPagerAdapter. For each page, the adapter inflates a layout and opens
 * the Uri through the content resolver. It decodes the image with a sample size from AnAUtils,
 * rotates it with AnAUtils and shows it. The adapter also holds a file-path decoder that computes
 * its own sample size from target dimensions.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CapturedImagesGallery extends Activity {
	private List<Uri> mGalleryImages;
	private ViewPager mViewPager;
	private GalleryPagerAdapter mGalleryPagerAdapter;
	private ImageView mDeleteButtonIv;
	private ImageView mBackButtonIv;
	private final int mResolutionWidth = 480;
	private final int mResolutionHeight = 800;
	public static final String TAG = "CustomizedCameraGallery";
	/**
	 * The sender must put the Uri list under this same extra name.
	 */
	public static final String CAPTURED_IMAGES_KEY = "images";

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back button's id is handled; it closes the gallery.
			if (v.getId() == R.id.iv_custom_cam_gallery_back) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_camera_gallery);

		initializeUi();
		// The list must be read before the adapter is attached, because getCount reads
		// mGalleryImages.
		mGalleryImages = getIntent().getParcelableArrayListExtra(
				CAPTURED_IMAGES_KEY);
		mGalleryPagerAdapter = new GalleryPagerAdapter(this);
		mViewPager.setAdapter(mGalleryPagerAdapter);
		// The pager keeps up to six pages on each side of the current one instantiated, each
		// holding its decoded bitmap.
		mViewPager.setOffscreenPageLimit(6);
	}

	private void initializeUi() {
		mViewPager = (ViewPager) findViewById(R.id.vp_custom_cam_images_gallery);
		mBackButtonIv = (ImageView) findViewById(R.id.iv_custom_cam_gallery_back);
		mDeleteButtonIv = (ImageView) findViewById(R.id.iv_custom_cam_gallery_delete);

		mBackButtonIv.setOnClickListener(mClickListener);
	}

	private class GalleryPagerAdapter extends PagerAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public GalleryPagerAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = (LayoutInflater) this.mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mGalleryImages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Casting to LinearLayout assumes the root of camera_gallery_adapter is a
			// LinearLayout, since instantiateItem returns that root as the key.
			return arg0 == ((LinearLayout) arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mInflater
					.inflate(R.layout.camera_gallery_adapter, container, false);
			// The page is added before decoding, so if opening or decoding fails the page stays in
			// the pager without an image.
			container.addView(v);
			// find various views
			ImageView imageView = (ImageView) v
					.findViewById(R.id.iv_camera_gallery_adapter_gallery_img);

			// Setting Data
			Uri galleryImage = mGalleryImages.get(position);
			InputStream inputStream = null;
			try {
				inputStream = mContext.getContentResolver()
						.openInputStream(galleryImage);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of n decodes at 1/n of the width and height; for example, 4 turns
				// 2400x3200 into 600x800.
				options.inSampleSize = AnAUtils
						.calculateBitmapSampleSize(mContext, galleryImage);
				Bitmap bitmapOfImage = BitmapFactory.decodeStream(inputStream, null, options);
				// Applied after decoding so the shown bitmap is rotated by AnAUtils for this Uri.
				bitmapOfImage = AnAUtils.getRotatedBitmap(bitmapOfImage, galleryImage);
				imageView.setImageBitmap(bitmapOfImage);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether decoding succeeded or threw.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return v;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LinearLayout linearLayout = (LinearLayout) object;
			// Removes the same root view that instantiateItem returned for this position.
			container.removeView(linearLayout);
		}

		public Bitmap decodeScaledBitmapFromSdCard(String filePath,
				int resolutionWidth, int resolutionHeight) {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight and allocates no pixels; the second
			// pass decodes with the computed sample size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options,
					resolutionWidth, resolutionHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, options);
		}

		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			// Stays 1 when the image fits within both requested bounds.
			int inSampleSize = 1;

			// Example: 2400x3200 against 480x800 gives a height ratio of round(3200/800)=4 and a
			// width ratio of round(2400/480)=5. The smaller value, 4, is chosen, so the decode is
			// 600x800.
			if (height > reqHeight || width > reqWidth) {

				// Calculate ratios of height and width to requested height and
				// width
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math.round((float) width
						/ (float) reqWidth);

				// Choose the smallest ratio as inSampleSize value
				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}

			return inSampleSize;
		}

	}
}
