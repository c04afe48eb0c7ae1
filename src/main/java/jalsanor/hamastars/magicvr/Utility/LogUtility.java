package jalsanor.hamastars.magicvr.Utility;

import android.util.Log;

/**
 * Error log of the VR player: one line per error, tagged with the class and the method.
 */
public class LogUtility {
    public static void errorLog(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }
}
