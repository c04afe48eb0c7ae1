package jalsanor.hamastars.ebook.utility;

import android.util.Log;

/**
 * Thin front for android.util.Log used all over the ebook code. Every line names the calling
 * class (tag) and the method (function), so a log reads "function: message".
 *
 * informationLog and functionLog can be silenced through enabled; errorLog always writes. These
 * methods never append to FileLog, because FileLog itself reports its IO failures here.
 */
public class DebugMessage {

	/** Turns informationLog and functionLog on or off; errorLog is not affected. */
	public static boolean enabled = true;

	/**
	 * Marks the entry into a method, e.g. functionLog("FileLog", "appendLog").
	 */
	public static void functionLog(String tag, String function) {
		if (!enabled)
			return;
		Log.d(safeTag(tag), "function: " + function);
	}

	/**
	 * A debug line with a free text.
	 */
	public static void informationLog(String tag, String function, String message) {
		if (!enabled)
			return;
		Log.i(safeTag(tag), function + ": " + message);
	}

	/**
	 * An error line. Always written.
	 */
	public static void errorLog(String tag, String function, String message) {
		Log.e(safeTag(tag), function + ": " + message);
	}

	// A null or empty tag is replaced, so the line can still be filtered on.
	private static String safeTag(String tag) {
		if (tag == null || tag.length() == 0)
			return "DebugMessage";
		return tag;
	}
}
