package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Loads a book's files: its XML, and the pictures and media of the open book's Resource folder
 * (Config.getTargetDirectoryPath()), decrypted when the book is.
 */
public class Loader {

	String DEV = "Loader";
	private Context context;
	private ImageLoader imageLoader;

	public Loader(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	public Bitmap LoadImage(String fileName) {
		return imageLoader.LoadImage(fileName);
	}

	/** The picture stretched to width x height. */
	public Bitmap LoadImage(String fileName, int width, int height) {
		return imageLoader.LoadImage(fileName, width, height);
	}

	/** {width, height} of the picture. */
	public int[] getImageSize(String fileName) {
		return imageLoader.getBitmapSize(fileName);
	}

	/** Where the resource lies in the open book. */
	public String getFilePath(String fileName) {
		return Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName;
	}

	/**
	 * A path a player can open for the media resource: the file itself, or, in an encrypted book,
	 * a decrypted copy in the cache folder.
	 */
	public String LoadMedia(String fileName) {
		String path = getFilePath(fileName);
		if (!(Config.cipherEnable && GlobalSetting.isCipherEnable))
			return path;
		File media = new File(context.getCacheDir(), fileName);
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			in = new CipherInputStream(in, CipherInit.getDeCipher());
			FileOperation.saveByteToFile(media.getAbsolutePath(), FileOperation.getBytesFromInputStream(in));
			in.close();
		} catch (Exception e) {
			Log.e(DEV, "LoadMedia " + path + " " + e.toString());
			return path;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
		return media.getAbsolutePath();
	}

	/**
	 * The file's XML as a DOM Document, or null when it cannot be read or parsed.
	 */
	public Document LoadXML(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Log.e(DEV, "LoadXML " + file.getAbsolutePath() + " " + e.toString());
			return null;
		}
	}
}
