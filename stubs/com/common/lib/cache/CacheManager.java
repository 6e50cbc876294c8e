/*
 * Replacement for the maker's cache manager (com.common.lib.cache.CacheManager), written for this
 * build over universal-image-loader 1.9.5: the cache it reports and clears is the image loader's.
 * getCacheInfo().getSize() gives the disk cache directory (the app measures that path itself).
 */
package com.common.lib.cache;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CacheManager {

	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public CacheInfo getCacheInfo() {
		return new CacheInfo(ImageLoader.getInstance().getDiskCache().getDirectory());
	}

	/** Empties the image loader's memory and disk caches. */
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public static class CacheInfo {

		private final File dir;

		CacheInfo(File dir) {
			this.dir = dir;
		}

		/** The image cache directory; its toString() is the path the app measures. */
		public File getSize() {
			return dir;
		}
	}
}
