/*
 * Drives the reader, opened from the maths app on Book 4 under Robolectric with native graphics,
 * and checks its media and action objects on a landscape tablet screen. Each test starts from
 * openBook4. show turns to a page and returns its MotherBoard, and object picks the first
 * whiteboard object of a class from it. assertAt maps a view's box into page coordinates and
 * compares it with the 1024 x 768 design scaled to the page's current size, so the same boxes hold
 * after a page turn, a zoom and a rotation. All helpers reach the pages through the static
 * Main.controller.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import wellero.mathteaching.MainActivity;

/**
 * Book 4's HTML, flash, erasing picture and dialog frame objects, seen from the maths app: page 2
 * holds one of each, page 3 an erasing picture whose picture is missing, an HTML object without
 * its document and a dialog frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAndActionObjectsTest {
	/**
	 * The reader's activity controller, kept so touches can go to its activity and a configuration
	 * change can be pushed through it.
	 */
	private ActivityController<Main> reader;

	/**
	 * Runs before each test, so every test starts with Book 4 freshly opened from a new maths app.
	 */
	@Before
	public void openBook4() throws InterruptedException {
		MainActivity maths = SampleBooks.startTheMathsApp();
		reader = SampleBooks.open(maths, "4");
		idle(0);
	}

	/**
	 * Turns to the zero-based page index, so index 1 is page 2, and gives it a second of idle time
	 * to be built. It returns that slice's MotherBoard, whose object list and coordinates the
	 * other helpers use.
	 */
	private static MotherBoard show(int index) {
		Main.controller.jumpPage(index);
		idle(1000);
		return Main.controller.ProcedureSliceList.get(index).motherboard;
	}

	/**
	 * A linear search in list order that returns the first instance of kind, or null when the page
	 * has none, so a test can assert that an object was left out.
	 */
	private static <T> T object(MotherBoard page, Class<T> kind) {
		for (Object object : page.whiteboardObjectList)
			if (kind.isInstance(object))
				return kind.cast(object);
		return null;
	}

	/** Asserts view covers x, y, w, h of the 1024 x 768 the page was made at. */
	private static void assertAt(MotherBoard page, View view, int x, int y, int w, int h) {
		// Takes the view's whole bounds, from its own top-left corner, as the rectangle to check.
		assertAt(page, view, new Rect(0, 0, view.getWidth(), view.getHeight()), x, y, w, h);
	}

	/** The same for r, in the coordinates of view. */
	private static void assertAt(MotherBoard page, View view, Rect r, int x, int y, int w, int h) {
		// Converts r in place from the view's coordinates to the page's by adding each ancestor's
		// offset; view must sit inside page.
		page.offsetDescendantRectToMyCoords(view, r);
		// Scale factors from the 1024 x 768 design to the page's pixel size. For example, a page
		// 2048 wide gives sx = 2, so a design x of 40 is expected at left 80.
		double sx = page.getWidth() / 1024.0, sy = page.getHeight() / 768.0;
		// Each edge may be off by 2 pixels, which allows for rounding in the scaled layout.
		assertEquals(x * sx, r.left, 2);
		assertEquals(y * sy, r.top, 2);
		assertEquals((x + w) * sx, r.right, 2);
		assertEquals((y + h) * sy, r.bottom, 2);
	}

	/**
	 * Reads page 2 again from ProcedureSliceList rather than taking it as an argument, so the
	 * check still finds the page after a rotation has made it again.
	 */
	private static void assertPage2InPlace() {
		MotherBoard page = Main.controller.ProcedureSliceList.get(1).motherboard;
		// Robolectric's WebView takes no frame of its own, so this checks the one it is given.
		HtmlScriptObject html = object(page, HtmlScriptObject.class);
		// The margins and size in the layout params give the WebView's box in the HTML object's
		// coordinates, and assertAt then maps that box to the page.
		RelativeLayout.LayoutParams web = (RelativeLayout.LayoutParams) html.webview.getLayoutParams();
		assertAt(page, html, new Rect(web.leftMargin, web.topMargin, web.leftMargin + web.width, web.topMargin + web.height), 40, 60, 400, 300);
		FlashObject flash = object(page, FlashObject.class);
		assertAt(page, flash, 520, 60, 200, 150);
		// The icon fills the same box as the flash object.
		assertAt(page, flash.flashIcon, 520, 60, 200, 150);
		assertAt(page, object(page, ErasingPictureObject.class), 520, 300, 300, 200);
		// The frame is the dialog frame's first child; its handles stand around it.
		assertAt(page, object(page, DialogFrameObject.class).getChildAt(0), 60, 430, 360, 200);
	}

	/** What view shows, drawn alone on a transparent bitmap. */
	private static Bitmap drawn(View view) {
		// ARGB_8888 keeps an alpha channel, so a pixel the view has cleared reads as alpha 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws only this view and its children, not the page behind them, so the transparency
		// seen is the view's own.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A quick finger drag through the reader across the middle of view from 10% to 90% of its
	 * width, shown as it goes.
	 */
	private void dragAcross(View view) {
		// Window coordinates of the view's top-left corner are needed because the touches go to
		// the activity and are routed down from the window.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float y = at[1] + view.getHeight() / 2f;
		// All events of the gesture share one down time, and their event times run 20 ms apart up
		// to 200 ms, so they form a single quick stroke.
		long t = SystemClock.uptimeMillis();
		reader.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * 0.1f, y, 0));
		// Moves go from 20% to 90% of the width. With the down at 10% and the up at 90%, the
		// finger passes each tenth from 0.1 to 0.9.
		for (int i = 2; i <= 9; i++) {
			reader.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() * i / 10f, y, 0));
			// Draws the view after each move, as a screen would while the finger travels; the
			// bitmap itself is not checked.
			drawn(view);
		}
		reader.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + view.getWidth() * 0.9f, y, 0));
		idle(100);
	}

	/**
	 * Checks that page 2's four objects load their content and respond to input. It then checks
	 * that their boxes stay in place after a turn away and back, a zoom and a rotation to
	 * portrait.
	 */
	@Test
	public void theObjectsShowAndWorkAndKeepTheirPlaces() {
		MotherBoard page = show(1);
		assertPage2InPlace();

		HtmlScriptObject html = object(page, HtmlScriptObject.class);
		// The HTML object hands its document to the WebView as data with a base URL, so the
		// heading is looked for in the last data passed.
		assertTrue(shadowOf(html.webview).getLastLoadDataWithBaseURL().data.contains("<h2>Fractions</h2>"));
		// A link opens in the same WebView.
		shadowOf(html.webview).getWebViewClient().shouldOverrideUrlLoading(html.webview, "http://example.com/");
		idle(100);
		assertEquals("http://example.com/", shadowOf(html.webview).getLastLoadedUrl());

		FlashObject flash = object(page, FlashObject.class);
		assertEquals(View.VISIBLE, flash.flashIcon.getVisibility());
		assertNotNull(((BitmapDrawable) flash.flashIcon.getDrawable()).getBitmap());
		flash.performClick();
		// A click loads the clip, at the path the loader gives, into the flash WebView as a file
		// URL, and it hides the icon.
		assertEquals("file://" + Main.loader.getFilePath("Clip.swf"), shadowOf(flash.FlashView).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, flash.flashIcon.getVisibility());

		ErasingPictureObject erasing = object(page, ErasingPictureObject.class);
		// The pixel positions below are in the erasing picture's own size, which is the size drawn
		// returns.
		int w = erasing.getWidth(), h = erasing.getHeight();
		// Before the drag the middle is fully opaque, so an alpha of 0 there later shows that the
		// finger cleared it.
		assertEquals(255, Color.alpha(drawn(erasing).getPixel(w / 2, h / 2)));
		dragAcross(erasing);
		Bitmap after = drawn(erasing);
		// Samples each tenth of the width from 20% to 80% along the middle row. For example, w =
		// 300 gives x = 60, 90, ..., 240, all inside the 10% to 90% path of the drag.
		for (int x = w * 2 / 10; x <= w * 8 / 10; x += w / 10)
			assertEquals("cleared under the finger at " + x, 0, Color.alpha(after.getPixel(x, h / 2)));
		// A tenth of the height down lies away from the row the finger crossed, so that pixel
		// stays opaque.
		assertEquals("kept away from it", 255, Color.alpha(after.getPixel(w / 2, h / 10)));
		// CurrentSlice is still 1, the zero-based index of page 2, so the object took the
		// horizontal drag and did not read it as a page swipe.
		assertEquals("the wipe turns no page", 1, Main.controller.CurrentSlice);

		DialogFrameObject dialog = object(page, DialogFrameObject.class);
		assertEquals("What is 1/2 + 1/4?", dialog.contentEditText.getText().toString());
		// A bitmap drawable behind the frame shows that its picture was loaded.
		assertTrue(dialog.getChildAt(0).getBackground() instanceof BitmapDrawable);

		// Turning away to page 1 and back must leave page 2's boxes as they were.
		show(0);
		show(1);
		assertPage2InPlace();
		// Zooms the book by 2 around the point 600, 400. The page grows, and assertAt's scale
		// factors follow its new size.
		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(600, 400));
		Main.controller.motherBoardContainer.reSizeBook(2, 600, 400);
		idle(1000);
		assertPage2InPlace();
		// Switches to portrait and sends the new configuration through the controller, so the
		// activity handles it as a rotation.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-port-mdpi");
		reader.configurationChange(reader.get().getResources().getConfiguration());
		idle(1000);
		assertPage2InPlace();
	}

	@Test
	public void aDialogFrameGivesBackItsTextBoxPlaceAsItWasRead() {
		// getAttribute gives the dialog frame's attributes as saved. The text box offset divided
		// by the frame size should keep the fraction it had in the book.
		HashMap<String, Object> saved = object(show(1), DialogFrameObject.class).getAttribute();
		// For example, an offset of 40 in a frame 360 wide gives 0.111 at any page size; 0.01 is
		// allowed.
		assertEquals(40 / 360.0, number(saved, "BoundaryPoint.Bounds.Location.EditText.X") / number(saved, "BoundaryPoint.Bounds.Size.Width"), 0.01);
		assertEquals(40 / 200.0, number(saved, "BoundaryPoint.Bounds.Location.EditText.Y") / number(saved, "BoundaryPoint.Bounds.Size.Height"), 0.01);
	}

	private static double number(HashMap<String, Object> attributes, String key) {
		// toString followed by a parse reads a value held either as a number or as a string. A
		// missing key throws, which fails the test.
		return Double.parseDouble(attributes.get(key).toString());
	}

	/**
	 * Page 3's objects lack their content. The page must still show its background and leave out
	 * the HTML object. The dialog frame keeps its text, and the erasing picture becomes a blank
	 * cover that still works.
	 */
	@Test
	public void anObjectWithoutItsPictureOrAnAttributeLeavesThePageShowing() {
		MotherBoard page = show(2);
		assertNotNull(page.backgroundImageView.getDrawable());
		assertNull("no htmlDocument: left out", object(page, HtmlScriptObject.class));
		assertEquals("Scratch the grey card.", object(page, DialogFrameObject.class).contentEditText.getText().toString());
		// Without its picture the erasing picture is an empty cover that still takes drags and zooms.
		ErasingPictureObject blank = object(page, ErasingPictureObject.class);
		assertAt(page, blank, 100, 100, 300, 200);
		dragAcross(blank);
		// Even away from the finger's path the blank cover has alpha 0, since it has no picture to
		// draw.
		assertEquals(0, Color.alpha(drawn(blank).getPixel(blank.getWidth() / 2, blank.getHeight() / 10)));
		// Zooms by 1.5 around the top-left corner; the cover's box must scale with the page.
		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(0, 0));
		Main.controller.motherBoardContainer.reSizeBook(1.5, 0, 0);
		idle(1000);
		assertAt(page, blank, 100, 100, 300, 200);
	}
}
