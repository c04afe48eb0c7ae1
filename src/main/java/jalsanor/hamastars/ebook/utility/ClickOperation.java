package jalsanor.hamastars.ebook.utility;

import android.view.View;
import android.widget.ImageView;

/**
 * The highlight a page object shows over itself while it is touched (Config.clickHighlight): a
 * picture filling the object, hidden otherwise.
 */
public class ClickOperation {
	/** How long a tap's highlight stays, ms. */
	static final int FLASH_TIME = 300;

	/** Shows the highlight for a moment, for a tap that was not followed finger down. */
	public static void playClickHighLight(final ImageView highlight) {
		showHighLight(highlight);
		highlight.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideHighLight(highlight);
			}
		}, FLASH_TIME);
	}

	/** Shows the highlight: the finger is down on the object. */
	public static void showHighLight(ImageView highlight) {
		highlight.setVisibility(View.VISIBLE);
		highlight.bringToFront();
	}

	/** Hides the highlight: the finger is lifted. */
	public static void hideHighLight(ImageView highlight) {
		highlight.setVisibility(View.GONE);
	}
}
