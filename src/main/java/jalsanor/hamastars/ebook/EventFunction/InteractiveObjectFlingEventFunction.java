package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;

/**
 * Set on a question object that takes taps: a sideways swipe that starts on it turns the page, as
 * on the page around it (not while the page is zoomed); a tap goes on to the object.
 */
public class InteractiveObjectFlingEventFunction implements View.OnTouchListener {
	private GestureDetector detector;

	public InteractiveObjectFlingEventFunction(Context context) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Main.controller.motherBoardContainer.getScaleRatio() > 1 || Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				if (velocityX < 0)
					Main.controller.nextPageWithCustomBehavior();
				else
					Main.controller.prevPageWithCustomBehavior();
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
