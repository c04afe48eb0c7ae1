/*
 * Works the reader's tool bar with book 2 of the maths app as a user would. A tab shows the bar,
 * group buttons open sub tool bars, and buttons turn pages, pair them, bookmark, list thumbnails
 * and open the picture gallery. The maths app is started before each test; open taps a cover and
 * starts Main, after which everything is reached through the static Main.controller. tap sends raw
 * touch events for views that react to touches, while click checks that the button is shown before
 * calling performClick. Both idle 1 s so animations finish before the checks.
 */
package jalsanor.hamastars.ebook.ToolBar;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.ImageViewer.GalleryViewPager;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.view.GalleryContainer;
import jalsanor.hamastars.ebook.view.TextImageButton;
import wellero.mathteaching.MainActivity;

/** The reader's tool bar, tried from the maths app as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ToolBarTest {
	/**
	 * Built fresh for each test, and used again to reopen the book in the bookmark test.
	 */
	private MainActivity maths;

	@Before
	public void startTheMathsApp() {
		maths = SampleBooks.startTheMathsApp();
	}

	/** Taps the cover of book and starts the reader it opens. */
	private Main open(String book) throws InterruptedException {
		return SampleBooks.open(maths, book).get();
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at 5, 5 in the view's own coordinates, near its top-left corner, 50 ms
		// from down to up.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
	}

	private static void click(View button) {
		// isShown needs the button and all its ancestors visible, so clicking a button in a hidden
		// bar fails here instead of firing.
		assertTrue(button.isShown());
		button.performClick();
		idle(1000);
	}

	/** The cells of the page row. */
	private static ViewGroup row() {
		// The gallery container must be visible, and its first child holds the cells.
		GalleryContainer gallery = Main.controller.galleryContainer;
		assertEquals(View.VISIBLE, gallery.getVisibility());
		return (ViewGroup) gallery.getChildAt(0);
	}

	@Test
	public void theTabShowsTheBarWhoseButtonsTurnAndPairThePages() throws Exception {
		Main reader = open("2");
		ButtonController buttons = Main.controller.buttonController;
		RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) Main.controller.toolBarFlipper.getLayoutParams();
		// The margin while hidden; showing the bar slides it left by the tool bar's width.
		int hidden = bar.leftMargin;
		tap(Main.controller.toolBarDisplayButton);
		assertTrue(Main.controller.toolBarIsShowed);
		assertEquals(hidden - Main.controller.toolBar.getWidth(), bar.leftMargin);
		click(buttons.nextPageButton);
		assertEquals(1, Main.controller.CurrentSlice);
		click(buttons.prevPageButton);
		assertEquals(0, Main.controller.CurrentSlice);
		// Zoomed in, the button shows two pages side by side, unzoomed, on the screen.
		SampleBooks.pinch(reader, 640, 400, 200, 600);
		assertTrue(Main.controller.motherBoardContainer.getScaleRatio() > 1.5);
		// Switching mode must also drop the zoom back to exactly 1.
		click(buttons.changeModeButton);
		assertEquals(PlayMode.doublePage, Main.controller.playMode);
		assertEquals(1, Main.controller.motherBoardContainer.getScaleRatio(), 0);
		MotherBoard left = Main.controller.ProcedureSliceList.get(0).motherboard, right = Main.controller.ProcedureSliceList.get(1).motherboard;
		int[] l = new int[2], r = new int[2];
		left.getLocationOnScreen(l);
		right.getLocationOnScreen(r);
		// At mdpi the 1280dp screen is 1280 px, so the pair must span it from 0 to 1280 exactly.
		assertEquals(0, l[0]);
		assertEquals(l[0] + left.getWidth(), r[0]);
		assertEquals(1280, r[0] + right.getWidth());
		tap(Main.controller.toolBarDisplayButton);
		// A second tap on the tab restores the hidden margin.
		assertEquals(hidden, bar.leftMargin);
	}

	/** The button that opens the sub tool bar group id. */
	private static TextImageButton group(int id) {
		// Searches the static map from button to id and returns the first button with that id, or
		// null; the Integer is unboxed, so ids compare by value.
		for (java.util.Map.Entry<TextImageButton, Integer> entry : GlobalSetting.toolBarButtonId.entrySet())
			if (entry.getValue() == id)
				return entry.getKey();
		return null;
	}

	private static Bitmap picture(View button) {
		// Assumes the button's background is a BitmapDrawable.
		return ((BitmapDrawable) button.getBackground()).getBitmap();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theDrawingAndNoteGroupButtonsShowTheirOwnPicturesAndOpenTheirOwnTools() throws Exception {
		open("2");
		ButtonController buttons = Main.controller.buttonController;
		tap(Main.controller.toolBarDisplayButton);
		TextImageButton pens = group(52), notes = group(53);
		Bitmap pensUp = picture(pens), notesUp = picture(notes), more = picture(group(51));
		// The three group buttons must each show a picture of their own.
		assertFalse(pensUp.sameAs(notesUp) || pensUp.sameAs(more) || notesUp.sameAs(more));
		click(pens);
		assertTrue(buttons.drawButton.isShown());
		assertFalse(buttons.stickyNoteButton.isShown());
		Bitmap pensDown = picture(pens);
		// Opening a group swaps its button to a different, pressed picture.
		assertFalse(pensDown.sameAs(pensUp));
		click(notes);
		assertTrue(buttons.stickyNoteButton.isShown());
		assertTrue(buttons.addHyperlinkButton.isShown());
		assertFalse(buttons.drawButton.isShown());
		// Opening notes puts the pens button back to its first picture, and the notes picture must
		// be neither its own first picture nor the pens' pressed one.
		assertTrue(picture(pens).sameAs(pensUp));
		assertFalse(picture(notes).sameAs(notesUp) || picture(notes).sameAs(pensDown));
	}

	@Test
	public void theSubToolBarIsDraggedByItsBarAndThePageStays() throws Exception {
		Main reader = open("2");
		tap(Main.controller.toolBarDisplayButton);
		click(group(51));
		// The sub tool bar's first child is the bar it is dragged by.
		View bar = ((ViewGroup) Main.controller.subToolBarView).getChildAt(0);
		int[] at = new int[2], moved = new int[2];
		bar.getLocationInWindow(at);
		// From 5 px inside the bar to 295 px left and 55 px down of its corner, the finger moves
		// by -300, +50, which is how far the bar must move.
		SampleBooks.swipe(reader, at[0] + 5, at[1] + 5, at[0] - 295, at[1] + 55);
		bar.getLocationInWindow(moved);
		assertEquals(at[0] - 300, moved[0]);
		assertEquals(at[1] + 50, moved[1]);
		// The swipe must not be taken as a page turn.
		assertEquals(0, Main.controller.CurrentSlice);
	}

	@Test
	public void aBookmarkIsListedJumpsAndIsThereWhenTheBookOpensAgain() throws Exception {
		Main reader = open("2");
		ButtonController buttons = Main.controller.buttonController;
		tap(Main.controller.toolBarDisplayButton);
		click(group(51));
		click(buttons.bookmarkListButton);
		// Before any bookmark, the list opens empty, and a second click closes it.
		assertEquals("no bookmarks yet", 0, row().getChildCount());
		click(buttons.bookmarkListButton);
		assertEquals(View.GONE, Main.controller.galleryContainer.getVisibility());
		click(buttons.nextPageButton);
		// The bookmark button shows its pressed picture only on the bookmarked page, so it is
		// pressed on page 1 and not on page 0.
		click(buttons.bookmarkImageButton);
		assertTrue(buttons.bookmarkImageButton.isPressedImageShowed());
		click(buttons.prevPageButton);
		assertFalse(buttons.bookmarkImageButton.isPressedImageShowed());
		click(buttons.bookmarkListButton);
		assertEquals(1, row().getChildCount());
		// Tapping a cell jumps to its page and closes the list.
		click(row().getChildAt(0));
		assertEquals(1, Main.controller.CurrentSlice);
		assertEquals(View.GONE, Main.controller.galleryContainer.getVisibility());

		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		open("2");
		tap(Main.controller.toolBarDisplayButton);
		click(group(51));
		click(Main.controller.buttonController.bookmarkListButton);
		assertEquals(1, row().getChildCount());
		// After reopening, the bookmark is still listed, and its cell's tag holds the page index
		// 1.
		assertEquals(1, row().getChildAt(0).getTag());
	}

	@Test
	public void theThumbnailRowShowsEveryPageAndTheGalleryEveryPicture() throws Exception {
		Main reader = open("2");
		tap(Main.controller.toolBarDisplayButton);
		// Hiding page 0 before the thumbnails open gives the first cell one mark, while page 1's
		// cell has none.
		click(Main.controller.buttonController.hidePageButton);
		click(Main.controller.buttonController.thumbnailButton);
		assertEquals(8, row().getChildCount());
		ViewGroup first = (ViewGroup) row().getChildAt(0);
		assertNotNull(((BitmapDrawable) ((ImageView) first.getChildAt(0)).getDrawable()).getBitmap());
		assertEquals("the hidden page's mark", 1, ((ViewGroup) first.getChildAt(1)).getChildCount());
		assertEquals(0, ((ViewGroup) ((ViewGroup) row().getChildAt(1)).getChildAt(1)).getChildCount());
		click(row().getChildAt(1));
		assertEquals(1, Main.controller.CurrentSlice);

		click(Main.controller.buttonController.galleryButton);
		GalleryViewPager gallery = Main.controller.galleryViewPager;
		assertTrue(gallery.isShown());
		// The gallery opens on the picture of the current page, index 1.
		assertEquals(1, gallery.getCurrentItem());
		// A swipe to the left goes to the next picture, and the page behind stays; a pinch zooms
		// the picture, not the page.
		SampleBooks.swipe(reader, 1100, 400, 200, 400);
		assertEquals(2, gallery.getCurrentItem());
		assertEquals(1, Main.controller.CurrentSlice);
		SampleBooks.pinch(reader, 640, 400, 200, 600);
		// Back closes the gallery by detaching it, not the reader, and the page's zoom stays at 1
		// after the pinch.
		reader.onBackPressed();
		assertNull(gallery.getParent());
		assertFalse(reader.isFinishing());
		assertEquals(1, Main.controller.motherBoardContainer.getScaleRatio(), 0);
	}
}
