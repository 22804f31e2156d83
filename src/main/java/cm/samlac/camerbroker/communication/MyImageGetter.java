package cm.samlac.camerbroker.communication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Gives Html.fromHtml an empty placeholder for each image at once and downloads the image in the
 * background. Once loaded, the text of the view is set again so it lays out with the image.
 */
public class MyImageGetter implements Html.ImageGetter {
	private final TextView textView;

	public MyImageGetter(TextView textView) {
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final UrlDrawable placeholder = new UrlDrawable();
		placeholder.setBounds(0, 0, 0, 0);
		// Own thread pool, so images do not queue behind the app's other tasks.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				try {
					return Picasso.with(textView.getContext()).load(source).get();
				} catch (IOException e) {
					return null;
				} catch (RuntimeException e) {
					// An empty or unsupported source; the image is left out.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Wider images are scaled down to the text width, keeping their ratio.
				int maxWidth = textView.getWidth() - textView.getPaddingLeft()
						- textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					height = height * maxWidth / width;
					width = maxWidth;
				}
				placeholder.drawable = new BitmapDrawable(textView.getResources(), bitmap);
				placeholder.drawable.setBounds(0, 0, width, height);
				placeholder.setBounds(0, 0, width, height);
				textView.setText(textView.getText());
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return placeholder;
	}

	/**
	 * Draws the loaded image, or nothing while there is none.
	 */
	private static class UrlDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
