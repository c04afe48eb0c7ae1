package jalsanor.hamastars.ebook.utility;

import android.util.Log;

/**
 * Front for android.util.Log: every line names the calling class (tag) and the method
 * (function), so a log reads "function: message". It never appends to FileLog, because FileLog
 * reports its own IO failures here.
 */
public class DebugMessage {

	/**
	 * Marks the entry into a method, e.g. functionLog("FileLog", "appendLog").
	 */
	public static void functionLog(String tag, String function) {
		Log.d(tag, "function: " + function);
	}

	public static void informationLog(String tag, String function, String message) {
		Log.i(tag, function + ": " + message);
	}

	public static void errorLog(String tag, String function, String message) {
		Log.e(tag, function + ": " + message);
	}
}
