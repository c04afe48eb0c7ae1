package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short Toast as soon as it is constructed: new ToastMsg(context, text). It may be
 * created on any thread; off the main thread the Toast is posted to the main looper. A null
 * context or text shows nothing.
 */
public class ToastMsg {
	private final Context context;
	private final String message;

	public ToastMsg(Context context, String message) {
		this.context = context;
		this.message = message;
		show();
	}

	private void show() {
		if (context == null || message == null)
			return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
