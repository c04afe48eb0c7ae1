package jalsanor.hamastars.magicvr.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Error messages of the VR player, shown on the current activity. Only the first of several errors
 * in a row on one activity is shown (the first one is the cause); the next can show once it is closed.
 */
public class AlertUtility {
    private static AlertDialog errorDialog = null;
    private static Activity errorActivity = null;

    /**
     * Shows message with an OK button; when finish is true, OK closes the activity too.
     */
    public static void showErrorMessage(final boolean finish, final String message) {
        final Activity activity = GlobalSetting.currentActivity;
        LogUtility.errorLog("AlertUtility", "showErrorMessage", message);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDialog != null && errorDialog.isShowing() && errorActivity == activity) {
                    return;
                }
                errorDialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (finish) {
                                            activity.finish();
                                        }
                                    }
                                })
                        .create();
                errorActivity = activity;
                errorDialog.show();
            }
        });
    }
}
