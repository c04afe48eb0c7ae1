/*
 * Runs Book3 in the reader under Robolectric, after the maths app is started, and checks where
 * page indexes 0 to 2 put their objects in page units of 1024 x 768 scaled to the board on screen.
 * Each test first calls open, which starts the reader and jumps to a page. Every helper then reads
 * the page through Main.controller's current slice, so each helper follows whichever page was
 * jumped to last. The checks are repeated after turning away and back, zooming and turning the
 * device, so the places must follow the board's size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.Text.RechTextView;
import wellero.mathteaching.MainActivity;

/** Book3's rectangles, ellipse, lines, text, search hand and sequence play, opened from the maths app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ShapesAndTextTest {
	/**
	 * Set afresh before each test; open taps a cover in this app.
	 */
	private MainActivity maths;

	@Before
	public void startTheMathsApp() {
		maths = SampleBooks.startTheMathsApp();
	}

	/** Taps Book3's cover and starts the reader on page index once the book is copied. */
	private ActivityController<Main> open(int page) throws InterruptedException {
		// A null intent fails with the message below, which reads null as the book not being
		// copied.
		Intent next = SampleBooks.tapCover(maths, "3");
		assertNotNull("the book is copied", next);
		// setup() takes the activity through create, start and resume, so Main.controller exists
		// before jumpPage uses it.
		ActivityController<Main> reader = Robolectric.buildActivity(Main.class, next).setup();
		Main.controller.jumpPage(page);
		idle(500);
		return reader;
	}

	private static MotherBoard board() {
		// Looked up on each call, so after a jump, zoom or rotation the helpers see the board as
		// it is now.
		return Main.controller.currentProcedureSlice().motherboard;
	}

	/** Draws the page's objects. */
	private static void drawPage() {
		// The bitmap is the board's size, and the check passes as long as drawing throws nothing.
		board().imageSection.draw(new Canvas(Bitmap.createBitmap(board().getWidth(), board().getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The page's object of type (the n-th one of that type). */
	private static <T> T object(Class<T> type, int n) {
		// The class must match exactly, so subclasses are skipped: SequensePlayObject is a
		// RectangleObject (see the cast below) but is not counted by object(RectangleObject.class,
		// n). n counts down, so n = 1 skips the first match and returns the second.
		for (Object object : board().whiteboardObjectList)
			if (object.getClass() == type && n-- == 0)
				return type.cast(object);
		// Returned when there are fewer than n + 1 matches; the last test relies on this.
		return null;
	}

	/** The view stands at x, y and is width x height, in the page's units of 1024 x 768. */
	private static void assertAt(View view, double x, double y, double width, double height) {
		// Units per page unit; a board 800 px wide gives 0.78125, so x = 60 is expected at 46.875
		// px. The 3 px and 5 px tolerances absorb rounding.
		double w = board().getWidth() / 1024.0, h = board().getHeight() / 768.0;
		assertTrue(view.isShown());
		assertEquals(x * w, view.getLeft(), 3);
		assertEquals(y * h, view.getTop(), 3);
		assertEquals(width * w, view.getWidth(), 5);
		assertEquals(height * h, view.getHeight(), 5);
	}

	/** The path runs over width x height page units. */
	private static void assertSpans(android.graphics.Path path, double width, double height) {
		RectF bounds = new RectF();
		// With exact set to true, the bounds are taken from the drawn curve and not only from its
		// control points.
		path.computeBounds(bounds, true);
		assertEquals(width * board().getWidth() / 1024.0, bounds.width(), 2);
		assertEquals(height * board().getHeight() / 768.0, bounds.height(), 2);
	}

	private static void assertShapesStand() {
		// The five objects checked below; an extra object on the page fails this count.
		assertEquals(5, board().whiteboardObjectList.size());
		RectangleObject filled = object(RectangleObject.class, 0), picture = object(RectangleObject.class, 1);
		assertAt(filled, 60, 60, 240, 160);
		assertTrue(filled.isFill);
		assertAt(picture, 360, 60, 240, 160);
		assertNotNull(((BitmapDrawable) ((ImageView) picture.getChildAt(0)).getDrawable()).getBitmap());
		assertAt(object(EllipseObject.class, 0), 660, 60, 280, 180);
		LineObject line = object(LineObject.class, 0);
		assertAt(line, 100.5, 400.5, 300, 100);
		assertSpans(line.path, 300, 100);
		ArrowLineObject arrow = object(ArrowLineObject.class, 0);
		assertAt(arrow, 550, 400, 300, 100);
		assertSpans(arrow.path, 300, 100);
		drawPage();
	}

	@Test
	public void shapesStandAtTheirPlacesAfterTurningZoomingAndRotating() throws Exception {
		ActivityController<Main> reader = open(0);
		assertShapesStand();
		// Leaving the page and coming back must lay it out the same again.
		Main.controller.jumpPage(1);
		Main.controller.jumpPage(0);
		idle(500);
		assertShapesStand();

		int width = board().getWidth();
		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(640, 400));
		// A zoom of 2 about the screen point 640, 400; the board must grow by more than 1.5 times
		// and every place must scale with it.
		Main.controller.motherBoardContainer.reSizeBook(2, 640, 400);
		idle(500);
		assertTrue(board().getWidth() > 1.5 * width);
		assertShapesStand();

		// The zoom goes back to 1 before turning, so the portrait board is the screen's 800 px
		// wide.
		Main.controller.motherBoardContainer.reSizeBook(1, 640, 400);
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-port-mdpi");
		reader.configurationChange(reader.get().getResources().getConfiguration());
		idle(500);
		assertEquals(800, board().getWidth());
		assertShapesStand();
	}

	/** A page object that notes when it is started. */
	private static class Started implements ActionObject, WhiteboardObject {
		final String id;
		final List<String> log;

		Started(String id, List<String> log) {
			this.id = id;
			this.log = log;
		}

		public void startAction() {
			log.add(id);
		}

		public void stopAction() {
		}

		public String getIdentifier() {
			return id;
		}

		public int getLayerIndex() {
			return 0;
		}
	}

	@Test
	public void textHandAndSequencePlayStandAndATapStartsTheNamedObjects() throws Exception {
		open(1);
		TextObject text = object(TextObject.class, 0);
		assertAt(text, 80, 80, 400, 160);
		RechTextView rich = (RechTextView) text.getChildAt(0);
		assertEquals("Adding\n1 + 2 = 3", rich.getText().toString());
		// One style span must fall inside the first 6 characters, the word before the line break.
		assertEquals(1, ((Spanned) rich.getText()).getSpans(0, 6, StyleSpan.class).length);
		SearchHandObject hand = object(SearchHandObject.class, 0);
		// A square of 102.4 units at 640 - 92.16 = 547.84 and 320 - 102.4 = 217.6, a 90 x 100
		// offset and a 100-unit side, each times 1.024.
		assertAt(hand, 640 - 90 * 1.024, 320 - 100 * 1.024, 102.4, 102.4);
		assertNotNull(hand.getBackground());

		SequensePlayObject sequence = object(SequensePlayObject.class, 0);
		assertAt(sequence, 80, 500, 200, 100);
		List<String> started = new ArrayList<String>();
		board().whiteboardObjectList.add(new Started("other", started));
		board().whiteboardObjectList.add(new Started("html1", started));
		sequence.performClick();
		assertEquals("[html1]", started.toString());
		drawPage();

		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(640, 400));
		Main.controller.motherBoardContainer.reSizeBook(2, 640, 400);
		idle(500);
		assertAt(hand, 640 - 90 * 1.024, 320 - 100 * 1.024, 102.4, 102.4);
		assertAt(sequence, 80, 500, 200, 100);
		// After zooming, the layout width must match the view's width, or the border would be
		// drawn at the old size.
		assertEquals("its border follows", sequence.getWidth(), ((RectangleObject) sequence).layoutParams.width);
	}

	@Test
	public void anObjectMissingAKeyIsLeftOutAndAMissingPictureLeavesTheBorder() throws Exception {
		open(2);
		// The ellipse lacks its ShapeStyle and is left off the page, so the lookup finds none.
		assertNull("no ShapeStyle", object(EllipseObject.class, 0));
		RectangleObject rectangle = object(RectangleObject.class, 0);
		assertAt(rectangle, 360, 80, 240, 160);
		// The picture is missing, so no image child is added and the default rectangle is drawn
		// instead.
		assertEquals(0, rectangle.getChildCount());
		assertTrue(rectangle.isdrawingDefaultRect);
		TextObject text = object(TextObject.class, 0);
		assertEquals("3 - 1 = 2", ((RechTextView) text.getChildAt(0)).getText().toString());
		// The page's background still loads.
		assertNotNull(((BitmapDrawable) board().backgroundImageView.getDrawable()).getBitmap());
		drawPage();
	}
}
