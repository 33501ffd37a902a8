/*
 * An ImageView that hands URI loads to the app's shared ImagesLoader, passing this view together
 * with the URI and target size.
 */
package com.briredor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.loader.ImagesLoader;

public class URIImageView extends ImageView {

	public static final String TAG = URIImageView.class.getName();
	private View progress;

	public URIImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public URIImageView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	public URIImageView(Context context) {
		super(context);
	}

	public void setProgressView(View v) {
		progress = v;
	}

	public boolean setImageFromURI(String uri, int width, int height) {
		ImagesLoader loader = ImagesLoader.shared(getContext());
		// Returns whatever the loader's load call reports; the second argument is always 0 here.
		return loader.load(
				ImageLoadObj.create(this, uri, width, height), 0);
	}

}
