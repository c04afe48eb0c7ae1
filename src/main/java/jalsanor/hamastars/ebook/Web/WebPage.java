package jalsanor.hamastars.ebook.Web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The in-app browser of the web bookstore: shows Config.webpageUrl, which the bookcase sets
 * before starting it. The int extra "pageControllerVersion" 1 adds a bar with a button back to
 * the bookcase. A link that the page offers as a download (a book file) goes back to the bookcase
 * with the link as the intent data, and the bookcase queues it for download. Back goes back in
 * the page history, then to the bookcase.
 */
public class WebPage extends Activity {
	static final String DEV = "WebPage";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pageControllerVersion = getIntent().getIntExtra("pageControllerVersion", 0);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (pageControllerVersion == 1) {
			Button backButton = new Button(this);
			backButton.setText(Utility.getString("back", "返回"));
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					backToBookCase(null);
				}
			});
			layout.addView(backButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				DebugMessage.informationLog(DEV, "onDownloadStart", url);
				backToBookCase(url);
			}
		});
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		webView.loadUrl(Config.webpageUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack())
				webView.goBack();
			else
				backToBookCase(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the bookcase again and closes this page; downloadUrl, when given, is the book to
	 * download.
	 */
	private void backToBookCase(String downloadUrl) {
		Intent intent = new Intent();
		intent.setClass(this, FliperBookCase.class);
		if (downloadUrl != null)
			intent.setData(Uri.parse(downloadUrl));
		startActivity(intent);
		finish();
	}
}
