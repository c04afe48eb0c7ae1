package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The page's drawing surface over its picture; pen strokes and erase rectangles show in its
 * ImageSectionDrawView.
 */
public class ImageSection extends RelativeLayout {

	public ImageSectionDrawView imageSectionDrawView;

	public ImageSection(Context context) {
		super(context);
		imageSectionDrawView = new ImageSectionDrawView(context);
		addView(imageSectionDrawView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
