package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * The page's drawing surface over its picture: the page's objects and the user's notes stand on
 * it, and pen strokes and erase rectangles show in its ImageSectionDrawView, above them.
 */
public class ImageSection extends RelativeLayout {

	public ImageSectionDrawView imageSectionDrawView;
	public GeneralProcedureSlice slice;
	/** The user's notes on the page, in the order they were made. */
	public ArrayList<UserCreateObject> userCreateObjectList = new ArrayList<UserCreateObject>();

	public ImageSection(Context context) {
		super(context);
		imageSectionDrawView = new ImageSectionDrawView(context);
		addView(imageSectionDrawView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts a note (a UserCreateObject view) on the page, above the notes before it. */
	public void addUserCreateObject(View note) {
		addView(note, indexOfChild(imageSectionDrawView));
		userCreateObjectList.add((UserCreateObject) note);
	}

	/** Keeps the page's notes as they are now in the book's note file. */
	public void sendSinglePageNote() {
		slice.save();
		Main.controller.saveNotes();
	}

	// a rectangle chosen on the page, and the page row's note marks (E)
	/** The rectangle being chosen on the page (a mask's), in the page's pixels. */
	public android.graphics.Rect screenshotRect = null;
	/**
	 * A layer the page's size holding rectAdjustmentPoints; made by the first
	 * drawScreenshotSection, and put on the page by whoever shows it.
	 */
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	/** Handles on the rectangle's corners: top left, top right, bottom right, bottom left. */
	public android.widget.ImageView[] rectAdjustmentPoints = null;

	/**
	 * Shows rect on the page, filled with the draw view's fill colour, with a handle on each of
	 * its corners. Dragging a handle moves that corner of screenshotRect and shows it again.
	 */
	public void drawScreenshotSection(android.graphics.Rect rect) {
		int size = (int) (28 * jalsanor.hamastars.ebook.utility.CheckDeviceLayout.scaledRatioByDpi());
		if (layoutForRectAdjustmentPoint == null) {
			layoutForRectAdjustmentPoint = new RelativeLayout(getContext());
			layoutForRectAdjustmentPoint.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rectAdjustmentPoints = new android.widget.ImageView[4];
			for (int i = 0; i < rectAdjustmentPoints.length; i++) {
				rectAdjustmentPoints[i] = new android.widget.ImageView(getContext());
				rectAdjustmentPoints[i].setImageBitmap(jalsanor.hamastars.ebook.utility.LoadAssetsImage.loadBitmap("adjustmentPoint.png"));
				rectAdjustmentPoints[i].setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				rectAdjustmentPoints[i].setOnTouchListener(cornerMover(i));
				layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i], new RelativeLayout.LayoutParams(size, size));
			}
		}
		imageSectionDrawView.rect = rect;
		imageSectionDrawView.invalidate();
		for (int i = 0; i < rectAdjustmentPoints.length; i++) {
			RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) rectAdjustmentPoints[i].getLayoutParams();
			point.leftMargin = (i == 0 || i == 3 ? rect.left : rect.right) - size / 2;
			point.topMargin = (i < 2 ? rect.top : rect.bottom) - size / 2;
			rectAdjustmentPoints[i].requestLayout();
		}
	}

	/** Moves corner (the index of its handle) of screenshotRect to where its handle is dragged. */
	private View.OnTouchListener cornerMover(final int corner) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View handle, android.view.MotionEvent event) {
				if (event.getActionMasked() == android.view.MotionEvent.ACTION_MOVE && screenshotRect != null) {
					int x = (int) (handle.getLeft() + event.getX()), y = (int) (handle.getTop() + event.getY());
					if (corner == 0 || corner == 3)
						screenshotRect.left = x;
					else
						screenshotRect.right = x;
					if (corner < 2)
						screenshotRect.top = y;
					else
						screenshotRect.bottom = y;
					screenshotRect.sort();
					drawScreenshotSection(screenshotRect);
				}
				return true;
			}
		};
	}

	/**
	 * The page row marks the pages that have notes: while it is open it is made again, so its
	 * marks follow the notes as they are now.
	 */
	public void updateGalleryImageByNotes() {
		jalsanor.hamastars.ebook.view.GalleryContainer gallery = Main.controller.galleryContainer;
		if (gallery == null || gallery.getVisibility() != VISIBLE)
			return;
		if (gallery.adapter instanceof jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter)
			gallery.show(new jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter(getContext(), Main.controller.getThumbnails(), new java.util.HashMap<String, View>()));
		else if (gallery.adapter instanceof jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter)
			gallery.show(new jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter(getContext(), Main.controller.getThumbnails(), new java.util.HashMap<String, View>()));
	}
}
