/*
 * Opens Book4 from the maths app and checks the reader's videos on page index 3 and its links and
 * additional file on page index 4. show jumps to a page and waits; object picks an object by its
 * identifier; assertAt maps a view's rectangle into the page's coordinates, so a view nested in an
 * object is measured in page units too. Intents the links and file start are read back from the
 * reader's shadow, one per tap, and a tap on the second link changes the current slice instead.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import wellero.mathteaching.MainActivity;

/**
 * Book 4's page media, seen from the maths app: page 4 holds a video, a video added in the book
 * editor and a video whose file is not there; page 5 a link to an address on this machine, a
 * link to page 2, a link without an address and an additional file (a PDF).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class VideoAndLinkTest {
	/**
	 * The reader activity: shadowOf(reader) records every activity it starts.
	 */
	private Main reader;

	@Before
	public void openBook4() throws InterruptedException {
		MainActivity maths = SampleBooks.startTheMathsApp();
		reader = SampleBooks.open(maths, "4").get();
		idle(0);
	}

	private static MotherBoard show(int index) {
		// A second of idling lets the page's objects load and lay out before it is returned.
		Main.controller.jumpPage(index);
		idle(1000);
		return Main.controller.ProcedureSliceList.get(index).motherboard;
	}

	private static <T> T object(MotherBoard page, String identifier, Class<T> kind) {
		// The first object with the identifier wins; kind.cast throws if that object is of another
		// type, so a wrong type fails the test instead of returning null.
		for (Object object : page.whiteboardObjectList)
			if (identifier.equals(((WhiteboardObject) object).getIdentifier()))
				return kind.cast(object);
		// Null when no object on the page has the identifier.
		return null;
	}

	/** Asserts view covers x, y, w, h of the 1024 x 768 the page was made at. */
	private static void assertAt(MotherBoard page, View view, int x, int y, int w, int h) {
		Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
		// Converts from the view's coordinates to the page's through every parent between them;
		// the view must be a descendant of page, or Android throws IllegalArgumentException.
		page.offsetDescendantRectToMyCoords(view, r);
		double sx = page.getWidth() / 1024.0, sy = page.getHeight() / 768.0;
		// On a board 1280 px wide the scale is 1.25, so x = 60, w = 480 expects left 75 and right
		// 675, each within 2 px.
		assertEquals(x * sx, r.left, 2);
		assertEquals(y * sy, r.top, 2);
		assertEquals((x + w) * sx, r.right, 2);
		assertEquals((y + h) * sy, r.bottom, 2);
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Sent straight to the view at its own point 5, 5 and not through the activity; the up
		// comes 50 ms after the down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
	}

	/** The full-screen button of a video's bar. */
	private static View fullScreenButton(ViewGroup bar) {
		// Returns the first ImageButton in the bar, or null if there is none.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				return bar.getChildAt(i);
		return null;
	}

	@Test
	public void theVideoPlaysInItsFramePausesAndGoesFullScreenAndBack() {
		MotherBoard page = show(3);
		VideoObjectV2 video = object(page, "Video1", VideoObjectV2.class);
		assertAt(page, video, 60, 60, 480, 360);
		assertAt(page, video.videoView, 60, 60, 480, 360);
		// The video must point at the loader's path for Sample.mp4, given as a file URI.
		assertEquals(Uri.fromFile(new java.io.File(Main.loader.getFilePath("Sample.mp4"))).toString(), shadowOf(video.videoView).getVideoURIString());
		// Robolectric decodes no video: the player is told the clip's length.
		shadowOf(video.videoView).setDuration(2000);

		// The same button plays and pauses in turn.
		video.centerButton.performClick();
		idle(100);
		assertTrue(video.videoView.isPlaying());
		video.centerButton.performClick();
		idle(100);
		assertFalse(video.videoView.isPlaying());

		// Play is started again before going full screen, so the plays-on check below means
		// playback carried on.
		video.centerButton.performClick();
		fullScreenButton(video.scrollBar).performClick();
		idle(1000);
		// In full screen the video is moved into the controller's full-screen view.
		assertSame(Main.controller.fullScreenView, video.getParent());
		assertEquals(View.VISIBLE, Main.controller.fullScreenView.getVisibility());
		// The frame fills the screen's height at the video's 4:3.
		int height = Main.mainLayout.getHeight();
		assertEquals(height, video.getHeight());
		assertEquals(height * 4 / 3, video.getWidth(), 2);
		assertTrue("plays on", video.videoView.isPlaying());
		// A double tap brings it back.
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 100 ms apart, each with the same down time t.
		for (int i = 0; i < 2; i++) {
			video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 50, 50, 0));
			video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		idle(1000);
		// After the double tap the video is back in the page's image section at its old place,
		// still playing.
		assertSame(page.imageSection, video.getParent());
		assertEquals(View.GONE, Main.controller.fullScreenView.getVisibility());
		assertAt(page, video, 60, 60, 480, 360);
		assertTrue(video.videoView.isPlaying());

		// The book editor's video plays in reading too.
		VideoObjectV3 edited = object(page, "Video2", VideoObjectV3.class);
		assertAt(page, edited, 600, 60, 360, 270);
		shadowOf(edited.videoView).setDuration(2000);
		edited.centerButton.performClick();
		idle(100);
		assertTrue(edited.videoView.isPlaying());
	}

	@Test
	public void theLinksOpenTheirAddressAndPageAndTheFileOpensOutside() {
		MotherBoard page = show(4);
		HyperLinkObject web = object(page, "Link1", HyperLinkObject.class);
		assertAt(page, web, 80, 80, 240, 80);
		tap(web);
		// getNextStartedActivity removes the intent it returns, so each tap's intent is checked on
		// its own.
		Intent opened = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(jalsanor.hamastars.ebook.Loader.Config.HOST_URL, opened.getDataString());

		AdditionalFileObject file = object(page, "File1", AdditionalFileObject.class);
		assertAt(page, file, 600, 80, 160, 120);
		tap(file);
		opened = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());
		// The PDF is handed out through a content URI whose path ends with the file's name.
		assertEquals("content", opened.getData().getScheme());
		assertTrue(opened.getDataString().endsWith("/Sample.pdf"));

		HyperLinkObject toPage2 = object(page, "Link2", HyperLinkObject.class);
		assertAt(page, toPage2, 80, 200, 240, 80);
		tap(toPage2);
		// Slice index 1 is the book's page 2.
		assertEquals(1, Main.controller.CurrentSlice);
	}

	@Test
	public void aLinkWithoutAddressAndAVideoWithoutFileShowTheirMessageAndTheReaderGoesOn() {
		// No app takes an address that is empty.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MotherBoard page = show(4);
		tap(object(page, "Link3", HyperLinkObject.class));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("無法開啟"));
		// The failed link must leave the reader running.
		assertFalse(reader.isFinishing());

		page = show(3);
		VideoObjectV2 missing = object(page, "Video3", VideoObjectV2.class);
		assertAt(page, missing, 600, 420, 240, 180);
		// Without its file the player gets no URI at all.
		assertNull(shadowOf(missing.videoView).getVideoURIString());
		missing.centerButton.performClick();
		idle(1000);
		// Pressing play on it must not move the reader off this page.
		assertEquals(3, Main.controller.CurrentSlice);
	}
}
