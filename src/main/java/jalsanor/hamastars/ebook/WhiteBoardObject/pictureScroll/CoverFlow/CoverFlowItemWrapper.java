package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;

/**
 * One child of a CoverFlow: it holds an item's view at the item's size, so the cover flow can
 * turn and scale the child as a whole.
 */
public class CoverFlowItemWrapper extends FrameLayout {

	public CoverFlowItemWrapper(Context context) {
		super(context);
	}

	/** Puts item in this wrapper, in place of the one before; the wrapper takes item's size. */
	public void setItem(View item) {
		if (getChildCount() == 0 || getChildAt(0) != item) {
			removeAllViews();
			if (item.getParent() != null)
				((ViewGroup) item.getParent()).removeView(item);
			addView(item);
		}
		ViewGroup.LayoutParams size = item.getLayoutParams();
		setLayoutParams(new Gallery.LayoutParams(size != null ? size.width : LayoutParams.WRAP_CONTENT, size != null ? size.height : LayoutParams.WRAP_CONTENT));
	}
}
