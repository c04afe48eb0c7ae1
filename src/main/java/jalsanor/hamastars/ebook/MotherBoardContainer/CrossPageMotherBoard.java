package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layer over both pages of a spread that holds notes drawn across the two pages
 * (Config.TwoPageCorssNoteEnable). The page flipper has none.
 */
public class CrossPageMotherBoard extends RelativeLayout {

	public CrossPageMotherBoard(Context context) {
		super(context);
	}
}
