package jalsanor.hamastars.ebook.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: scaling, decoding from a file or a URL, saving. None of them recycles the
 * bitmap it was given, because Bitmap.createScaledBitmap may hand back the same object.
 */
public class BitmapOperation {
	static final String DEV = "BitmapOperation";
	static final int CONNECT_TIMEOUT = 10000; // ms
	static final int READ_TIMEOUT = 20000; // ms

	/**
	 * Bitmap.createScaledBitmap that does not throw: null comes back for a null source or when
	 * memory runs out, and the source itself for a width or height below 1.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
		if (src == null)
			return null;
		if (width <= 0 || height <= 0) {
			DebugMessage.errorLog(DEV, "createScaledBitmap", "bad size " + width + "x" + height);
			return src;
		}
		try {
			return Bitmap.createScaledBitmap(src, width, height, filter);
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "createScaledBitmap", "out of memory: " + width + "x" + height);
			return null;
		}
	}

	/**
	 * Scales the bitmap to exactly width x height with a Matrix (filtered). Returns null for a null
	 * source or a size below 1.
	 */
	public static Bitmap zoomBitmap(Bitmap src, int width, int height) {
		if (src == null || width <= 0 || height <= 0)
			return null;
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / src.getWidth(), (float) height / src.getHeight());
		try {
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "zoomBitmap", "out of memory: " + width + "x" + height);
			return null;
		}
	}

	/**
	 * Decodes an image file (whatever its extension, e.g. ".dat"). Returns null when the file is
	 * missing or is no image. The file is read as it is: nothing is decrypted here.
	 */
	public static Bitmap getBitMap(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "getBitMap", "out of memory: " + path);
			return null;
		}
	}

	/**
	 * Downloads and decodes an image. This is network IO: call it off the UI thread. Returns null
	 * on any failure (the caller also catches exceptions).
	 */
	public static Bitmap getUrlBitMap(String url) {
		if (url == null || url.length() == 0)
			return null;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DebugMessage.errorLog(DEV, "getUrlBitMap", "HTTP " + connection.getResponseCode() + " " + url);
				return null;
			}
			is = connection.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "getUrlBitMap", url + " : " + e.toString());
			return null;
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "getUrlBitMap", "out of memory: " + url);
			return null;
		} finally {
			FileOperation.closeQuietly(is);
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Saves the bitmap as PNG in directory/fileName (any extension, e.g. "x.dat"), creating the
	 * directory and replacing the file. Returns false for a null argument or a write failure.
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String directory, String fileName) {
		if (bitmap == null || directory == null || fileName == null)
			return false;
		File dir = new File(directory);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return result;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "saveBitmapToFile", file.getAbsolutePath() + " : " + e.toString());
			return false;
		} finally {
			FileOperation.closeQuietly(fos);
		}
	}
}
