package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layer over the whole reader (Main.controller.fullScreenView) where a page object's view is
 * shown full screen while the pages are hidden.
 */
public class FullScreenView extends RelativeLayout {
	/** The page object whose view is shown here now. */
	public Object childObject = null;

	public FullScreenView(Context context) {
		super(context);
	}
}
