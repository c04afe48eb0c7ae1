package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Loads a book's files.
 */
public class Loader {

	String DEV = "Loader";

	public Loader(Context context) {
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
