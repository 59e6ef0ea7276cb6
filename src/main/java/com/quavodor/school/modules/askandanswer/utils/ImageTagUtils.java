package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Supplies the images of img tags in question and answer HTML. Each image starts as an empty
 * drawable and is filled in once downloaded; the text view is then redrawn. Site-relative sources
 * are taken from the learning portal.
 */
public class ImageTagUtils implements Html.ImageGetter {

	private final View container;
	private final Context context;

	public ImageTagUtils(View container, Context context) {
		this.container = container;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		UrlDrawable urlDrawable = new UrlDrawable();
		String url = source.startsWith("http") ? source : "https://www.learning-portal.example" + source;
		new ImageTask(urlDrawable).execute(url);
		return urlDrawable;
	}

	/**
	 * Draws the downloaded image once there is one.
	 */
	private static class UrlDrawable extends BitmapDrawable {
		private Drawable drawable;

		@Override
		public void draw(android.graphics.Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	private class ImageTask extends AsyncTask<String, Void, Drawable> {
		private final UrlDrawable urlDrawable;

		ImageTask(UrlDrawable urlDrawable) {
			this.urlDrawable = urlDrawable;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			try (InputStream in = new URL(params[0]).openStream()) {
				Drawable drawable = Drawable.createFromStream(in, "src");
				if (drawable == null) {
					return null;
				}
				// Scaled by density, and down to the view's width when wider.
				float density = context.getResources().getDisplayMetrics().density;
				int width = (int) (drawable.getIntrinsicWidth() * density);
				int height = (int) (drawable.getIntrinsicHeight() * density);
				int maxWidth = container.getWidth();
				if (maxWidth > 0 && width > maxWidth) {
					height = height * maxWidth / width;
					width = maxWidth;
				}
				drawable.setBounds(0, 0, width, height);
				return drawable;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result == null) {
				return;
			}
			urlDrawable.setBounds(result.getBounds());
			urlDrawable.drawable = result;
			if (container instanceof TextView) {
				// Setting the same text again makes the view measure the new image size.
				TextView textView = (TextView) container;
				textView.setText(textView.getText());
			} else {
				container.invalidate();
			}
		}
	}
}
