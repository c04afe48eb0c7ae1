package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;

/**
 * The touches of a page video (VideoObjectV2) outside its buttons: a tap shows its controls (or
 * starts it, see videoClick), a double tap switches it between its frame and the whole screen.
 * A page-turning fling is seen by the reader before it reaches the video.
 */
public class VideoGestureEventFunction implements View.OnTouchListener {
	private GestureDetector gestureDetector;
	/** The video of the touch being followed. */
	private VideoObjectV2 video;

	public VideoGestureEventFunction(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				video.videoClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				video.videoDoubleClick();
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		video = (VideoObjectV2) v;
		return gestureDetector.onTouchEvent(event);
	}
}
