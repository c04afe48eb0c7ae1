package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.PictureScrollObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import wellero.mathteaching.MainActivity;

/**
 * The introduction objects on page 6 of the maths app's Book4: a tap opens the pop-up of each (a
 * version 3.0 one with a text, a picture and pictures going round; a version 2.0 one with a
 * title, a text and a picture strip scrolling along), and its close button or a second tap
 * closes it. The object tells a tap by System.nanoTime: its package is instrumented so that its
 * clock is Robolectric's, not the wall clock of a busy machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi", instrumentedPackages = "jalsanor.hamastars.ebook.WhiteBoardObject.Introduction")
public class IntroductionTest {
	private MotherBoard page;
	private IntroductionObject triangle, square;

	@Before
	public void openPage6OfBook4() throws InterruptedException {
		MainActivity maths = SampleBooks.startTheMathsApp();
		SampleBooks.open(maths, "4");
		Main.controller.jumpPage(5);
		idle(1000);
		page = Main.controller.ProcedureSliceList.get(5).motherboard;
		for (Object object : page.whiteboardObjectList)
			if ("Intro1".equals(((WhiteboardObject) object).getIdentifier()))
				triangle = (IntroductionObject) object;
			else if ("Intro2".equals(((WhiteboardObject) object).getIdentifier()))
				square = (IntroductionObject) object;
	}

	/** The one view of kind among the descendants of group, or null. */
	private static <T> T find(ViewGroup group, Class<T> kind) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (kind.isInstance(child))
				return kind.cast(child);
			if (child instanceof ViewGroup && find((ViewGroup) child, kind) != null)
				return find((ViewGroup) child, kind);
		}
		return null;
	}

	/** Asserts view covers x, y, w, h of the 1024 x 768 the page was made at. */
	private void assertAt(View view, int x, int y, int w, int h) {
		assertAt(view, new Rect(0, 0, view.getWidth(), view.getHeight()), x, y, w, h);
	}

	/** Asserts r, in view's coordinates, covers x, y, w, h of the page. */
	private void assertAt(View view, Rect r, int x, int y, int w, int h) {
		assertTrue(view.isShown());
		page.offsetDescendantRectToMyCoords(view, r);
		double sx = page.getWidth() / 1024.0, sy = page.getHeight() / 768.0;
		assertEquals(x * sx, r.left, 3);
		assertEquals(y * sy, r.top, 3);
		assertEquals((x + w) * sx, r.right, 3);
		assertEquals((y + h) * sy, r.bottom, 3);
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(100);
	}

	@Test
	public void theVersion3PopUpShowsItsTextAndPicturesGoingRoundAndCloses() {
		assertAt(triangle, 80, 120, 200, 80);
		tap(triangle);
		IntroductionViewVer3 popUp = find(page.imageSection, IntroductionViewVer3.class);
		assertTrue(triangle.visible);
		assertAt(popUp.backgroundView, 362, 134, 500, 500);
		TextView text = find(popUp, TextView.class);
		assertEquals("A triangle has three sides and three corners.", text.getText().toString());
		assertAt(text, 392, 194, 440, 80);
		PictureObject picture = find(popUp, PictureObject.class);
		assertNotNull(picture.pictureImage.getDrawable());
		assertAt(picture, 392, 294, 200, 150);
		PictureScrollLoopingObject loop = find(popUp, PictureScrollLoopingObject.class);
		assertAt(loop, 632, 294, 200, 150);
		HorizontalScrollView row = find(loop, HorizontalScrollView.class);
		assertEquals(0, row.getScrollX());
		// Every second on to the next of its three pictures, and from the last back to the first.
		idle(300);
		for (int turn : new int[] { 1, 2, 0 }) {
			idle(700);
			for (int i = 0; i < 30; i++) {
				idle(10);
				row.computeScroll();
			}
			assertEquals(turn * loop.getWidth(), row.getScrollX(), 1);
		}
		assertAt(popUp.closeButton, 812, 144, 40, 40);
		popUp.closeButton.performClick();
		idle(100);
		assertNull(find(page.imageSection, IntroductionViewVer3.class));
		assertFalse(triangle.visible);
		assertFalse("it stops going round", loop.mHandler.hasMessages(1));
		// A second tap closes what the first opened.
		tap(triangle);
		assertNotNull(find(page.imageSection, IntroductionViewVer3.class));
		tap(triangle);
		assertNull(find(page.imageSection, IntroductionViewVer3.class));
	}

	@Test
	public void theVersion2PopUpShowsItsTitleTextAndScrollingPictureAndCloses() {
		assertAt(square, 80, 260, 200, 80);
		tap(triangle);
		// Opening one pop-up closes the other.
		tap(square);
		assertNull(find(page.imageSection, IntroductionViewVer3.class));
		assertFalse(triangle.visible);
		IntroductionView popUp = find(page.imageSection, IntroductionView.class);
		assertAt(popUp, 362, 134, 500, 500);
		TextView title = find(popUp, TextView.class);
		assertEquals("Squares", title.getText().toString());
		assertAt(title, 392, 154, 400, 40);
		WebView text = find(popUp, WebView.class);
		assertEquals("A square has four equal sides.", shadowOf(text).getLastLoadDataWithBaseURL().data);
		// Robolectric's WebView takes no frame of its own: this checks the one it is given.
		ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
		assertAt((View) text.getParent(), new Rect(frame.leftMargin, frame.topMargin, frame.leftMargin + frame.width, frame.topMargin + frame.height), 392, 204, 440, 80);
		PictureScrollObject strip = popUp.pictureScrollObject;
		ImageView picture = find(strip, ImageView.class);
		assertNotNull(picture.getDrawable());
		assertAt(strip, 392, 304, 440, 200);
		assertEquals("it keeps its shape", strip.getHeight() * 880 / 200, picture.getWidth(), 1);
		HorizontalScrollView row = find(strip, HorizontalScrollView.class);
		idle(1000);
		assertTrue(row.getScrollX() > 0);
		// A second tap closes it; the close button closes the one a third tap opens.
		tap(square);
		assertNull(find(page.imageSection, IntroductionView.class));
		assertFalse(square.visible);
		assertFalse("it stops scrolling", strip.mHandler.hasMessages(1));
		tap(square);
		popUp = find(page.imageSection, IntroductionView.class);
		ImageView close = null;
		for (int i = 0; i < popUp.getChildCount(); i++)
			if (popUp.getChildAt(i).hasOnClickListeners())
				close = (ImageView) popUp.getChildAt(i);
		assertAt(close, 812, 144, 40, 40);
		close.performClick();
		idle(100);
		assertNull(find(page.imageSection, IntroductionView.class));
		assertFalse(square.visible);
	}
}
