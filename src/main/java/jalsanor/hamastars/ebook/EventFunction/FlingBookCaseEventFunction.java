package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

/**
 * Touch listener of a shelf page (the ScrollView of one bookcase case). A sideways fling turns the
 * page: right to left shows the next case, left to right the previous one. The listener never
 * keeps an event, so the page still scrolls up and down.
 */
public class FlingBookCaseEventFunction implements View.OnTouchListener {
	/** A fling must go at least this far (px) and this fast (px/s) sideways. */
	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 200;

	private FliperBookCase fliperBookCase;
	private GestureDetector gestureDetector;
	private boolean tracking = false;

	public FlingBookCaseEventFunction(Context context) {
		fliperBookCase = (FliperBookCase) context;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Mostly sideways, far and fast enough.
				if (Math.abs(dx) < Math.abs(dy) || Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY)
					return false;
				if (dx < 0)
					fliperBookCase.FlingNext();
				else
					fliperBookCase.FlingPrev();
				return true;
			}
		});
	}

	/**
	 * Only gestures that began on the page itself count. One that began on a book reaches the page
	 * without its ACTION_DOWN (once the page takes it over to scroll), and the detector would
	 * measure it from an old touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			tracking = true;
		if (tracking)
			gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			tracking = false;
		return false;
	}
}
