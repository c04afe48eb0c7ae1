package jalsanor.hamastars.ebook.synchronism;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * The reader's own browser for a page object's address (a hyperlink opened in the book editor or
 * in a meeting): the extra "NAVIGATETO" is the address, "object" the kind of object that opened
 * it, and "syncEnable" asks that the pages seen be shared with the synced readers. The screen
 * sync is not joined yet, so the pages are only shown here. Back goes back in the page history,
 * then closes it.
 */
public class SyncWebviewActivity extends Activity {
	static final String DEV = "SyncWebviewActivity";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		String address = data == null ? null : data.getString("NAVIGATETO");
		DebugMessage.informationLog(DEV, "onCreate", (data == null ? null : data.getString("object")) + " " + address
				+ (data != null && data.getBoolean("syncEnable") ? " (sync asked)" : ""));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		if (address != null)
			webView.loadUrl(address);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
