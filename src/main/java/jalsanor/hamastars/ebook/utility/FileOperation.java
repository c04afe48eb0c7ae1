package jalsanor.hamastars.ebook.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * File helpers: copies out of the APK assets (through Config.assetManager), plain file copies,
 * reading and writing whole files, and deleting folders.
 *
 * Asset paths here are relative to the asset root (the math app copies "Book1/index.xml" and
 * "Book1/Resource"); only LoadAssetsImage adds the "drawable/" folder.
 */
public class FileOperation {
	static final String DEV = "FileOperation";
	static final int BUFFER_SIZE = 8192;
	static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Copies one asset file to dest, creating the parent folders and replacing an existing file.
	 * Returns false when the asset is missing or the copy fails; a half written file is removed.
	 */
	public static boolean copyAssetsFile(String assetPath, String destPath) {
		if (Config.assetManager == null) {
			DebugMessage.errorLog(DEV, "copyAssetsFile", "Config.assetManager is null");
			return false;
		}
		InputStream in = null;
		try {
			in = Config.assetManager.open(toAssetPath(assetPath));
			return copyStreamToFile(in, new File(destPath));
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyAssetsFile", assetPath + " -> " + destPath + " : " + e.toString());
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Copies the asset folder assetDir with all its sub-folders into destDir, creating destDir.
	 * With overwrite false, files that already exist in destDir are kept; with true they are
	 * replaced. Returns false if any file could not be copied (the others are still copied).
	 *
	 * AssetManager.list returns nothing for a file, so an entry without children is copied as a
	 * file, and an empty asset folder is not recreated.
	 */
	public static boolean copyAssetsFolder(String assetDir, String destDir, boolean overwrite) {
		if (Config.assetManager == null) {
			DebugMessage.errorLog(DEV, "copyAssetsFolder", "Config.assetManager is null");
			return false;
		}
		String dir = toAssetPath(assetDir);
		while (dir.endsWith("/"))
			dir = dir.substring(0, dir.length() - 1);

		String[] children;
		try {
			children = Config.assetManager.list(dir);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyAssetsFolder", "cannot list " + dir + " : " + e.toString());
			return false;
		}
		if (children == null || children.length == 0) {
			DebugMessage.errorLog(DEV, "copyAssetsFolder", "no asset folder " + dir);
			return false;
		}

		File target = new File(destDir);
		if (!target.exists())
			target.mkdirs();

		boolean result = true;
		for (String child : children) {
			String childAsset = dir.length() == 0 ? child : dir + "/" + child;
			File childTarget = new File(target, child);
			String[] grandChildren = null;
			try {
				grandChildren = Config.assetManager.list(childAsset);
			} catch (IOException e) {
			}
			if (grandChildren != null && grandChildren.length > 0) {
				if (!copyAssetsFolder(childAsset, childTarget.getAbsolutePath(), overwrite))
					result = false;
			} else {
				if (!overwrite && childTarget.exists())
					continue;
				if (!copyAssetsFile(childAsset, childTarget.getAbsolutePath()))
					result = false;
			}
		}
		return result;
	}

	/**
	 * Returns a File for a media path. An existing file is returned as it is. Otherwise the path is
	 * read as an asset and copied into a temporary file (deleted when the VM exits), which is
	 * returned. When neither works, new File(path) is returned, so callers can test exists().
	 */
	public static File readFileFromAssets(String path) {
		if (path == null)
			return new File("");
		File file = new File(path);
		if (file.exists())
			return file;
		if (Config.assetManager == null)
			return file;

		InputStream in = null;
		try {
			in = Config.assetManager.open(toAssetPath(path));
			String name = file.getName();
			String suffix = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : null;
			File temp = File.createTempFile("asset", suffix);
			temp.deleteOnExit();
			if (copyStreamToFile(in, temp))
				return temp;
			temp.delete();
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "readFileFromAssets", path + " : " + e.toString());
		} finally {
			closeQuietly(in);
		}
		return file;
	}

	/**
	 * Reads the stream to its end and returns the bytes. The stream is not closed.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Returns the whole file as UTF-8 text, unchanged, or null when it cannot be read.
	 */
	public static String readDataFromFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return new String(getBytesFromInputStream(in), UTF8);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "readDataFromFile", path + " : " + e.toString());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes data as UTF-8 text to path, replacing the file and creating its parent folders.
	 */
	public static boolean writeStringToFile(String path, String data) {
		if (data == null)
			data = "";
		return saveByteToFile(path, data.getBytes(UTF8));
	}

	/**
	 * Writes the bytes to path, replacing the file and creating its parent folders.
	 */
	public static boolean saveByteToFile(String path, byte[] data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (data != null)
				out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "saveByteToFile", path + " : " + e.toString());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Copies the file src to dest, replacing dest and creating its parent folders.
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			DebugMessage.errorLog(DEV, "copyFile", "no file " + srcPath);
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			return copyStreamToFile(in, new File(destPath));
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyFile", srcPath + " -> " + destPath + " : " + e.toString());
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Deletes the folder with everything in it (a plain file is deleted too). Returns true when
	 * nothing is left at path.
	 */
	public static boolean delFolder(String path) {
		if (path == null)
			return false;
		File folder = new File(path);
		if (!folder.exists())
			return true;
		delAllFileFromFolder(path);
		return folder.delete() || !folder.exists();
	}

	/**
	 * Deletes everything inside the folder, sub-folders included, and keeps the folder itself.
	 * Returns false if something could not be deleted or path is not a folder.
	 */
	public static boolean delAllFileFromFolder(String path) {
		if (path == null)
			return false;
		File folder = new File(path);
		if (!folder.isDirectory())
			return false;
		File[] children = folder.listFiles();
		if (children == null)
			return false;
		boolean result = true;
		for (File child : children) {
			if (child.isDirectory()) {
				if (!delFolder(child.getAbsolutePath()))
					result = false;
			} else if (!child.delete()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The file system path behind a Uri received from another app: the path of a file:// Uri, or
	 * the MediaStore DATA column of a content:// Uri (or a plain path). Returns null when there is
	 * no such path (for instance a document provider without a DATA column).
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null)
			return null;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0)
					return cursor.getString(index);
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "getRealPathFromURI", uri + " : " + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of its size. A view that has not been laid out
	 * yet is measured with its layout params first. Returns null for a view of no size.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		if (view == null)
			return null;
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			if (view.getLayoutParams() != null && view.getLayoutParams().width > 0)
				widthSpec = View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY);
			if (view.getLayoutParams() != null && view.getLayoutParams().height > 0)
				heightSpec = View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY);
			view.measure(widthSpec, heightSpec);
			width = view.getMeasuredWidth();
			height = view.getMeasuredHeight();
			if (width <= 0 || height <= 0)
				return null;
			view.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	// Copies the stream into file (parent folders created); a failed copy removes the file.
	static boolean copyStreamToFile(InputStream in, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyStreamToFile", file.getAbsolutePath() + " : " + e.toString());
			closeQuietly(out);
			out = null;
			file.delete();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	// AssetManager paths are relative and use '/'.
	static String toAssetPath(String path) {
		String p = path.replace('\\', '/');
		while (p.startsWith("/"))
			p = p.substring(1);
		return p;
	}

	static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
