package jalsanor.hamastars.ebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;

/**
 * Reads the raw bytes a page object hands to its view (a GIF picture's .dat file, or the asset of
 * a bundled book). One is made per object and follows the object's reScaling and release; it
 * keeps nothing between reads, so those two have nothing to do.
 */
public class Utility {
	static final String DEV = "Utility";

	/** Reads the stream to its end and closes it. */
	public byte[] getBytesFromInputStream(InputStream is) throws IOException {
		try {
			return FileOperation.getBytesFromInputStream(is);
		} finally {
			is.close();
		}
	}

	/** The whole file, or null when it is missing or cannot be read. */
	public byte[] getBytesFromFile(File file) {
		try {
			return getBytesFromInputStream(new FileInputStream(file));
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "getBytesFromFile", file + " : " + e.toString());
			return null;
		}
	}

	/** Holds nothing laid out by the page's size. */
	public void reScaling(int parentWidth, int parentHeight) {
	}

	/** Holds nothing to free: every read hands its bytes over and closes its stream. */
	public void release() {
	}
}
