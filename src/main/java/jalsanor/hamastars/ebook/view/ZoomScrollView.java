package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the zoomed pages (Main.ScrollView): while scrolling is on, a drag moves over the page
 * within its bounds in both directions.
 */
public class ZoomScrollView extends FrameLayout {

	private boolean scrollEnable = false;
	private float lastX, lastY;
	/**
	 * Whether the touch going on went down on the page itself: no view on the page or over it took
	 * it, only this holder or the page's tool (Main.controller.setPageTouchListener).
	 */
	public boolean touchedDown = false;

	public ZoomScrollView(Context context) {
		super(context);
	}

	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			touchedDown = true;
		if (!scrollEnable || getChildCount() == 0)
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1)
			scrollTo((int) (getScrollX() + lastX - event.getX()), (int) (getScrollY() + lastY - event.getY()));
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() == 0) {
			super.scrollTo(x, y);
			return;
		}
		int maxX = Math.max(0, getChildAt(0).getLayoutParams().width - getWidth());
		int maxY = Math.max(0, getChildAt(0).getLayoutParams().height - getHeight());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	/** Scrolls to (x, y) as given, without the bounds of the page. */
	public void superScrollTo(double x, double y) {
		super.scrollTo((int) x, (int) y);
	}
}
