package jalsanor.hamastars.ebook.EventFunction;

import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;

/**
 * The drags of the handles around a video's frame in the book editor
 * (Main.controller.rectAdjustmentPointEventFunction): each handle, known by its index in the
 * page section's indexOfRectAdjustmentPoints, moves its corner (0 top left, 1 top right, 2 bottom
 * right, 3 bottom left) or side (4 top, 5 right, 6 bottom, 7 left) of the section's
 * screenshotRect, which is shown again as it goes.
 */
public class RectAdjustmentPointEventFunction implements View.OnTouchListener {
	private VideoObjectV3 videoObject = null;

	/** The video whose frame the handles change. */
	public void setVideoObject(VideoObjectV3 videoObject) {
		this.videoObject = videoObject;
	}

	@Override
	public boolean onTouch(View handle, MotionEvent event) {
		ImageSection section = videoObject.imageSection;
		if (event.getActionMasked() != MotionEvent.ACTION_MOVE || section.screenshotRect == null)
			return true;
		int point = section.indexOfRectAdjustmentPoints.get(handle);
		int x = (int) (handle.getLeft() + event.getX()), y = (int) (handle.getTop() + event.getY());
		if (point == 0 || point == 3 || point == 7)
			section.screenshotRect.left = x;
		if (point == 1 || point == 2 || point == 5)
			section.screenshotRect.right = x;
		if (point == 0 || point == 1 || point == 4)
			section.screenshotRect.top = y;
		if (point == 2 || point == 3 || point == 6)
			section.screenshotRect.bottom = y;
		section.screenshotRect.sort();
		section.drawScreenshotSection(section.screenshotRect);
		return true;
	}
}
