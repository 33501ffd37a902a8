/*
 * Loads an image from a URI in the background and shows it with rounded corners, keeping at most
 * one load per view in the task field.
 */
package com.briredor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briredor.tasks.ImageLoader;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;

public class URIImageRoundConner extends ImageView {

	public static interface SetImageFromUriCallback {
		void doneSettingImage();
	}
	
	private final static String TAG = URIImageRoundConner.class.getSimpleName();
	private ImageLoader task;

	public URIImageRoundConner(Context context) {
		super(context);
	}

	public URIImageRoundConner(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setImageFromURI(String uri,final int width, final int height,
			final SetImageFromUriCallback callback) {
		Log.i(TAG, "URL: " + uri);
		// Immediately clear the previous image
		setImageDrawable(null);
		// Cancels the load started by any earlier call before the new one begins.
		if (task != null) {
			task.cancel(true);
		}
		// Let's create a new task for async image download

		task = new com.briredor.tasks.ImageLoader(width, height) {
			@Override
			protected void onPostExecute(Bitmap result) {
				// A null bitmap leaves the view empty, keeps task set and skips the callback;
				// otherwise the corners are rounded with radius 10 before display.
				if (result != null) {
					Bitmap map = ImageUtils.getRoundedCornerBitmap(result, 10);
					setImageBitmap(map);
					task = null;
					if (callback != null)
						callback.doneSettingImage();
				}
			}
		};

		// Let's start this new task
		task.execute(uri);
	}

}
