/*
 * Holds the data for one image request: url, requested width and height, url type, a weak
 * reference to the target view and a retry counter. The factory that takes a view writes the url
 * into the view's tag, and isObjectValid later checks that the tag still equals the url, so
 * reusing the view for another url makes the older request invalid. Equality and hashing look only
 * at the url, so two requests for the same url match in sets and maps whatever their views. addTry
 * and isDeadImage count attempts against MAX_TRIES_COUNT.
 */
package com.briredor.image.loader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

/**
 * common storage for images loader data.<br/>
 * provide 2degree sincronization with {@link ImageView}<br/>
 * <b>NOTE!!!</b>It is used tags of {@link ImageView} for comparation object as UNIQUE!!!
 * 
 */
public final class ImageLoadObj implements Comparable<Object> {

	/**
	 * At 1, isDeadImage turns true right after the first addTry call.
	 */
	public static final int MAX_TRIES_COUNT = 1;

	private int triesCount;
	private WeakReference<ImageView> imageView;
	private int height;
	private int width;
	private String url;
	private UrlType urlType;


	/**
	 * Hashes the url, so it agrees with equals.
	 */
	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}

	/**
	 * Only the url is compared, with TextUtils.equals, so two objects whose urls are both null are
	 * equal, in line with hashCode returning 0 for them.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageLoadObj)) {
			return false;
		}
		ImageLoadObj another = (ImageLoadObj)o;
		return TextUtils.equals(url, another.getUrl());
	}


	/**
	 * The tag set here is what isObjectValid compares against; a later call on the same view with
	 * another url leaves this object invalid.
	 */
	public static ImageLoadObj create(ImageView imageView, String url, int reqWidth, int reqHeight) {
		ImageLoadObj obj = create(url, reqWidth, reqHeight);
		obj.setImageView(imageView);
		if (imageView != null) {
			imageView.setTag(url);
		}
		return obj;
	}

	public static ImageLoadObj create(String url, int reqWidth, int reqHeight) {
		ImageLoadObj obj = new ImageLoadObj();
		obj.setUrl(url);
		obj.setWidth(reqWidth);
		obj.setHeight(reqHeight);
		return obj;
	}

	public void setUrlType(UrlType urlType) {
		this.urlType = urlType;
	}

	public UrlType getUrlType() {
		return this.urlType;
	}

	public int getHeight() {
		return height;
	}
	protected void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	protected void setWidth(int weidth) {
		this.width = weidth;
	}
	public String getUrl() {
		return url;
	}
	protected void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The reference is set only by setImageView, which the view-taking factory calls; objects from
	 * the url-only factory leave the field null.
	 */
	public ImageView getImageView() {
		return imageView.get();
	}
	protected void setImageView(ImageView imageView) {
		this.imageView = new WeakReference<>(imageView);
	}

	public void addTry() {
		triesCount++;
	}
	/**
	 * Example: with MAX_TRIES_COUNT 1, one addTry makes triesCount 1, and 1 >= 1 gives true.
	 */
	public boolean isDeadImage() {
		return triesCount >= MAX_TRIES_COUNT;
	}

	@Override
	public String toString() {
		return String.format("%s: tries: %d, (H:%d, W:%d), %s(VS: %s)", 
				 ImageLoadObj.class.getSimpleName(),
				 triesCount, 
				 height, 
				 width, 
				 url, 
				 imageView != null ? (imageView.get() != null ? imageView.get().getTag() : "EBAT!!!!!") : "ERR");
	}

	/**
	 * Returns 0 for any argument, so every instance ranks equal in any ordering.
	 */
	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	/**
	 * Valid only while the view is still alive and its tag is a CharSequence equal to the url; any
	 * exception is printed, logged to Crashlytics and yields false.
	 */
	public boolean isObjectValid() {
		
		boolean isValid = false;
		
		try {
			isValid = imageView != null && 
					imageView.get() != null && 
					imageView.get().getTag() != null &&
					url != null &&
					imageView.get().getTag() instanceof CharSequence && 
					TextUtils.equals((CharSequence)imageView.get().getTag(), url);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		
		return isValid;
	}
	
	/**
	 * Example: width 300 and height 200 give 200.
	 */
	public int getMinOfSizes() {
		return Math.min(height, width);
	}

	public enum UrlType {
		URL,
		GUID,
		ID,
	}
}
