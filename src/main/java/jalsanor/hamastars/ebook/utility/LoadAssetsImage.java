package jalsanor.hamastars.ebook.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Decodes the interface images packed in the APK assets through Config.assetManager.
 *
 * Callers pass paths relative to the "drawable" asset folder, e.g. "videostart.png" or
 * "bookcaseBg/type1/bar.jpg": the bookcase first probes "drawable/bookcaseBg/type1/bar.jpg" with
 * the AssetManager and then asks this class for "bookcaseBg/type1/bar.jpg". A path that already
 * starts with "drawable/" is used as it is.
 *
 * Every call decodes a new Bitmap (there is no cache), so a caller may recycle what it got.
 */
public class LoadAssetsImage {
	static final String DEV = "LoadAssetsImage";

	/** The asset folder the image paths are relative to. */
	public static final String ASSET_ROOT = "drawable/";

	/**
	 * Returns the decoded image, or null when Config.assetManager is not set, the asset is missing
	 * or it cannot be decoded.
	 */
	public static Bitmap loadBitmap(String path) {
		return loadBitmap(path, null);
	}

	/**
	 * As loadBitmap(String), decoding into the given pixel format; null keeps the decoder's
	 * default (ARGB_8888).
	 */
	public static Bitmap loadBitmap(String path, Bitmap.Config config) {
		if (path == null || path.length() == 0)
			return null;
		if (Config.assetManager == null) {
			DebugMessage.errorLog(DEV, "loadBitmap", "Config.assetManager is null, path = " + path);
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		if (config != null)
			options.inPreferredConfig = config;

		String assetPath = getAssetPath(path);
		InputStream is = null;
		try {
			is = Config.assetManager.open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			if (bitmap == null)
				DebugMessage.errorLog(DEV, "loadBitmap", "cannot decode " + assetPath);
			return bitmap;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadBitmap", "missing asset " + assetPath);
			return null;
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "loadBitmap", "out of memory: " + assetPath);
			return null;
		} finally {
			FileOperation.closeQuietly(is);
		}
	}

	/**
	 * The full asset path for an image path: "a/b.png" gives "drawable/a/b.png". Backslashes
	 * become slashes and a leading slash is dropped, because AssetManager paths are relative.
	 */
	public static String getAssetPath(String path) {
		String p = path.replace('\\', '/');
		while (p.startsWith("/"))
			p = p.substring(1);
		if (p.startsWith(ASSET_ROOT))
			return p;
		return ASSET_ROOT + p;
	}
}
