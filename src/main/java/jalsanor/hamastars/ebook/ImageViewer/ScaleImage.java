package jalsanor.hamastars.ebook.ImageViewer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A gallery picture that a pinch zooms (up to 4 times, around the fingers). While it is zoomed
 * its pager does not take the fingers to swipe to the next picture.
 */
public class ScaleImage extends ImageView {
	private GalleryViewPager viewPager;
	private boolean isScaledEnabled = true;
	private float scale = 1;
	private ScaleGestureDetector scaleGestureDetector;

	public ScaleImage(Context context) {
		super(context);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(1, Math.min(4, scale * detector.getScaleFactor()));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	public void SetViewPager(GalleryViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setIsScaledEnabled(boolean isScaledEnabled) {
		this.isScaledEnabled = isScaledEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScaledEnabled)
			return false;
		scaleGestureDetector.onTouchEvent(event);
		if (viewPager != null)
			viewPager.requestDisallowInterceptTouchEvent(scale > 1 || scaleGestureDetector.isInProgress());
		return true;
	}
}
