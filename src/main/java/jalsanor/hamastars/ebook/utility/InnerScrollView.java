package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view inside another one (parentScrollView, for example a detail text inside the
 * bookcase's detail list). A drag scrolls this view first; once it cannot scroll further in the
 * drag's direction, the outer view takes the drag over.
 */
public class InnerScrollView extends ScrollView {
	public ScrollView parentScrollView;
	private float lastY;

	public InnerScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			parentScrollView.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// a finger moving up scrolls the content down (direction 1)
				float y = ev.getY();
				if (y != lastY)
					parentScrollView.requestDisallowInterceptTouchEvent(canScrollVertically(y < lastY ? 1 : -1));
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
