package com.velneza.common.lazyloadcache;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads images from the web into views; the download and caching are handed on to
 * universal-image-loader, which MyApp sets up.
 */
public class ImageLoader {
	public ImageLoader(final Context context) {
	}

	/**
	 * Shows the image at url in imageView. The tag and isLarge arguments are kept for callers
	 * and do not change how it loads.
	 */
	public void DisplayImage(final String url, final String tag, final ImageView imageView, final boolean isLarge) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}
