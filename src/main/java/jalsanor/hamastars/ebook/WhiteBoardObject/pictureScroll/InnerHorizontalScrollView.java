package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The row of a paging picture scroll. It does not scroll by itself: every touch goes to the
 * paging object's touchEventAction, which moves the row with the finger and snaps it to a page
 * when the finger lifts. A tap is the object's single tap; with PinchZoom a double tap switches
 * full screen.
 */
public class InnerHorizontalScrollView extends HorizontalScrollView {
	/** Anything but "0" shows the row's end the first time it is laid out wider than the view. */
	public String StartFromEnd = "0";

	private PictureScrollPagingObject pagingObject;
	private GestureDetector gestureDetector;
	private boolean startedFromEnd = false;

	public InnerHorizontalScrollView(Context context, PictureScrollPagingObject pagingObject) {
		super(context);
		this.pagingObject = pagingObject;
		gestureDetector = new GestureDetector(context, new PagingGestureListener(pagingObject));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pagingObject.touchEventAction(pagingObject, event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!startedFromEnd && !"0".equals(StartFromEnd) && getChildCount() > 0 && getChildAt(0).getWidth() > getWidth()) {
			startedFromEnd = true;
			scrollTo(getChildAt(0).getWidth() - getWidth(), 0);
		}
	}

	/** Taps of a paging picture scroll's row or column. */
	static class PagingGestureListener extends GestureDetector.SimpleOnGestureListener {
		private PictureScrollPagingObject pagingObject;

		PagingGestureListener(PictureScrollPagingObject pagingObject) {
			this.pagingObject = pagingObject;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return pagingObject.singleTapAction(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (pagingObject.PinchZoom)
				pagingObject.doubleTapEvent();
			return true;
		}
	}
}
