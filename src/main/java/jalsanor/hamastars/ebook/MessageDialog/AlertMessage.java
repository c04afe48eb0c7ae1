package jalsanor.hamastars.ebook.MessageDialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Holds an alert dialog builder for a caller that adds its own buttons:
 * setTitle, then createAlertDialog, then getAlertDialog().setPositiveButton(...).show().
 * Each createAlertDialog starts a new builder with the title set last.
 */
public class AlertMessage {
	private Context context;
	private String title;
	private AlertDialog.Builder alertDialog;

	public AlertMessage(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void createAlertDialog() {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
	}

	/** The builder made by the latest createAlertDialog; null before the first one. */
	public AlertDialog.Builder getAlertDialog() {
		return alertDialog;
	}
}
