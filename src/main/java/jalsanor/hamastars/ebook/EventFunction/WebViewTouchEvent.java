package jalsanor.hamastars.ebook.EventFunction;

import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;

/**
 * The touches of the map shown in a hyperlink (its WebView): they go to the hyperlink first, so
 * that in the book editor or on a note it is moved, pinched and long-pressed like the other
 * links; where the link does not take them (in reading) the map gets them and pans.
 */
public class WebViewTouchEvent implements View.OnTouchListener {
	private HyperLinkObject hyperLinkObject;

	public WebViewTouchEvent(HyperLinkObject hyperLinkObject) {
		this.hyperLinkObject = hyperLinkObject;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return hyperLinkObject.onTouchEvent(event);
	}
}
