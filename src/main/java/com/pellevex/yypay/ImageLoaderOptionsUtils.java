/*
 * Shared display options that keep loaded images in both memory and disk caches.
 */
package com.pellevex.yypay;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptionsUtils {

	public static DisplayImageOptions list_options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
}
