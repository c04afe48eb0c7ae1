package jalsanor.hamastars.ebook.EventFunction;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

/**
 * Touch listener of a book cover on a shelf: holding the cover still for a long press picks the
 * book up, FliperBookCase.movingBook follows the finger, and letting go moves the book there
 * (MovingBook.finishMoving reorders the list and redraws the shelves). A short tap stays a tap
 * (the cover's click opens the book), and a touch that moves before the long press lets the shelf
 * scroll.
 */
public class BookImageDragEventFuntion implements View.OnTouchListener {
	/** The bookcase, set when it starts. */
	public static Activity activity;

	/** The cover's frame; its tag is the book's BookCache.BookXmlData. */
	private RelativeLayout bookLayout;
	private int touchSlop;
	private int longPressTimeout;

	private View touchedView;
	private float downX, downY;
	private float lastX, lastY;
	private boolean dragging = false;

	private Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			FliperBookCase.MovingBook movingBook = FliperBookCase.movingBook;
			if (movingBook == null || touchedView == null)
				return;
			dragging = true;
			// The shelf's ScrollView must not take the touch away while the book is moved.
			touchedView.getParent().requestDisallowInterceptTouchEvent(true);
			touchedView.setPressed(false);
			movingBook.setImage((BookCache.BookXmlData) bookLayout.getTag());
			movingBook.setBeginPos(downX, downY);
			follow(lastX, lastY);
			movingBook.setVisibility(View.VISIBLE);
			movingBook.bringToFront();
		}
	};

	public BookImageDragEventFuntion(RelativeLayout bookLayout, Context context) {
		this.bookLayout = bookLayout;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchedView = v;
			downX = lastX = event.getRawX();
			downY = lastY = event.getRawY();
			dragging = false;
			v.postDelayed(startDrag, longPressTimeout);
			return false;
		case MotionEvent.ACTION_MOVE:
			lastX = event.getRawX();
			lastY = event.getRawY();
			if (dragging) {
				follow(lastX, lastY);
				return true;
			}
			if (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop)
				v.removeCallbacks(startDrag);
			return false;
		case MotionEvent.ACTION_UP:
			v.removeCallbacks(startDrag);
			if (dragging) {
				dragging = false;
				FliperBookCase.movingBook.setVisibility(View.INVISIBLE);
				// The book is dropped here, so the release must not count as a click on the cover.
				v.setPressed(false);
				FliperBookCase.movingBook.finishMoving(event.getRawX(), event.getRawY());
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			v.removeCallbacks(startDrag);
			if (dragging) {
				dragging = false;
				FliperBookCase.movingBook.setVisibility(View.INVISIBLE);
			}
			return false;
		}
		return false;
	}

	/** Puts the moving book under the finger; the screen point is turned into its parent's frame. */
	private void follow(float rawX, float rawY) {
		FliperBookCase.MovingBook movingBook = FliperBookCase.movingBook;
		int[] origin = new int[2];
		((View) movingBook.getParent()).getLocationOnScreen(origin);
		movingBook.updateXY((int) rawX - origin[0], (int) rawY - origin[1]);
	}
}
