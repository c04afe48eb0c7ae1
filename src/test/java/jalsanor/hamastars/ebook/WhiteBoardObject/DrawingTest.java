/*
 * Robolectric tests of drawing on Book1's first page, opened from the maths app. Helpers open the
 * tool bar's pen group, pick palette swatches and send quick drags through the activity window;
 * the tests then read the resulting strokes from the page's `ImageSection`. Strokes are checked
 * for colour, erasing, staying in place through a pinch zoom, and surviving a close and reopen
 * through the note file. A broken or missing note file must still let the book open. Every check
 * reads the static `Main.controller`, so it always sees the reader opened most recently.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MainController;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.TextImageButton;
import wellero.mathteaching.MainActivity;

/** The pen, the palette and the eraser on Book1's first page, from the maths app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	/**
	 * Started fresh before each test; `open` reopens Book1 from it after a back press.
	 */
	private MainActivity maths;

	@Before
	public void startTheMathsApp() {
		maths = SampleBooks.startTheMathsApp();
	}

	/** Taps Book1's cover and starts the reader on its first page. */
	private Main open() throws InterruptedException {
		// Jumping to index 0 then idling half a second leaves the first page built and showing.
		Main reader = SampleBooks.open(maths, "1").get();
		Main.controller.jumpPage(0);
		idle(500);
		return reader;
	}

	private static ImageSection page() {
		// The page on screen now; its `ImageSection` holds the user's strokes.
		return Main.controller.currentProcedureSlice().motherboard.imageSection;
	}

	private static BrushObject stroke(int i) {
		// The cast holds in these tests, where only pen strokes are added.
		return (BrushObject) page().userCreateObjectList.get(i);
	}

	private static void click(View button) {
		// A hidden button fails the test instead of being clicked unseen.
		assertTrue(button.isShown());
		button.performClick();
		idle(500);
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (5, 5) in the view's frame, 50 ms apart, then a second of idling for what
		// the tap starts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
	}

	/** The first view under root that is a cls and, for a tag, has it. */
	private static <T extends View> T find(View root, Class<T> cls, Object tag) {
		// Depth first, root before children; a null tag matches any view. `palette` passes a
		// colour int, which boxes to an Integer, so a swatch matches only if its tag is an equal
		// Integer.
		if (cls.isInstance(root) && (tag == null || tag.equals(root.getTag())))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls, tag);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the palette, takes the swatch of color and says OK. */
	/** Shows the tool bar and opens its drawing tools (group 52). */
	private static void pens() {
		tap(Main.controller.toolBarDisplayButton);
		// Clicks every tool bar button whose group id in the map is 52.
		for (Map.Entry<TextImageButton, Integer> entry : GlobalSetting.toolBarButtonId.entrySet())
			if (entry.getValue() == 52)
				click(entry.getKey());
	}

	private static void palette(int color) {
		click(Main.controller.buttonController.paletteButton);
		// The swatch is found by its colour tag; the `BlackTextButton` is the confirm button,
		// which must hide the palette.
		click(find(Main.controller.paletteView, android.widget.Button.class, color));
		click(find(Main.controller.paletteView, BlackTextButton.class, null));
		assertEquals(View.GONE, Main.controller.paletteView.getVisibility());
	}

	/** A quick one-finger drag through the page at points given as fractions of the page. */
	private static void drag(Main reader, float... xy) {
		int[] at = new int[2];
		// Events go to the activity window, so the page's window position is added to the
		// fraction-based points.
		page().getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The finger lifts where it last moved.
		for (int i = 0; i <= xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int j = Math.min(i, xy.length - 2);
			reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, action, at[0] + xy[j] * page().getWidth(), at[1] + xy[j + 1] * page().getHeight(), 0));
		}
		idle(500);
	}

	/** The stroke's line, in fractions of the page. */
	private static RectF place(BrushObject stroke) {
		RectF bounds = new RectF();
		// Exact bounds divided by the page size, so places can be compared across zoom levels.
		stroke.path.computeBounds(bounds, true);
		return new RectF(bounds.left / page().getWidth(), bounds.top / page().getHeight(), bounds.right / page().getWidth(), bounds.bottom / page().getHeight());
	}

	@Test
	public void strokesInPaletteColoursAreErasedOrKeptWithTheBookAndFollowTheZoom() throws Exception {
		Main reader = open();
		ButtonController buttons = Main.controller.buttonController;
		pens();
		palette(Color.RED);
		assertEquals(Color.RED, Main.controller.drawPaint.color);
		// Choosing a palette colour also puts the controller into draw mode.
		assertEquals(GlobalSetting.CurrentTouchState.draw, Main.controller.currentTouchState);
		// A quick sideways stroke draws and turns no page.
		drag(reader, 0.3f, 0.3f, 0.4f, 0.3f, 0.5f, 0.3f, 0.6f, 0.3f);
		// Still slice 0: the sideways stroke drew a line and did not turn the page.
		assertEquals(0, Main.controller.CurrentSlice);
		palette(Color.BLUE);
		drag(reader, 0.7f, 0.5f, 0.7f, 0.6f, 0.7f, 0.7f, 0.7f, 0.8f);
		assertEquals(2, page().userCreateObjectList.size());
		assertEquals(Color.RED, stroke(0).color);
		assertEquals(Color.BLUE, stroke(1).color);
		RectF red = place(stroke(0));
		assertEquals(0.3f, red.left, 0.01f);
		assertEquals(0.6f, red.right, 0.01f);
		assertEquals(0.3f, red.top, 0.01f);
		// The blue stroke's saved points, compared after reopening.
		int[] kept = (int[]) stroke(1).getAttribute().get("Points");

		click(buttons.eraserButton);
		// A vertical eraser drag at x 0.45 crosses the red line at y 0.3 and does not reach the
		// blue one at x 0.7.
		drag(reader, 0.45f, 0.25f, 0.45f, 0.35f);
		assertEquals(1, page().userCreateObjectList.size());
		assertEquals(Color.BLUE, stroke(0).color);

		// Back closes the reader, so the strokes come back only through what it saved.
		reader.onBackPressed();
		reader = open();
		assertEquals(1, page().userCreateObjectList.size());
		BrushObject blue = stroke(0);
		assertArrayEquals(kept, (int[]) blue.getAttribute().get("Points"));
		// Renders the page into a bitmap: a point on the blue line is blue, and the erased red
		// line's spot has zero alpha.
		Bitmap drawn = Bitmap.createBitmap(page().getWidth(), page().getHeight(), Bitmap.Config.ARGB_8888);
		page().draw(new Canvas(drawn));
		assertEquals(Color.BLUE, drawn.getPixel((int) (0.7f * page().getWidth()), (int) (0.65f * page().getHeight())));
		assertEquals(0, Color.alpha(drawn.getPixel((int) (0.45f * page().getWidth()), (int) (0.3f * page().getHeight()))));

		RectF before = place(blue);
		int[] at = new int[2];
		page().getLocationInWindow(at);
		SampleBooks.pinch(reader, at[0] + page().getWidth() / 2, at[1] + page().getHeight() / 2, 200, 600);
		double ratio = Main.controller.motherBoardContainer.getScaleRatio();
		assertTrue("zoomed " + ratio, ratio > 1.5);
		RectF after = place(blue);
		// In page fractions, the left, top and bottom edges stay put, so the stroke grows with the
		// zoomed page.
		assertEquals(before.left, after.left, 0.005f);
		assertEquals(before.top, after.top, 0.005f);
		assertEquals(before.bottom, after.bottom, 0.005f);

		// Drawn while zoomed, a stroke is kept in the page's units.
		tap(Main.controller.toolBarDisplayButton);
		click(buttons.drawButton);
		drag(reader, 0.4f, 0.6f, 0.5f, 0.6f);
		int[] points = (int[]) stroke(1).getAttribute().get("Points");
		// Drawn while zoomed, points are stored divided by the ratio. On a 1920-wide page at 1.5,
		// 0.4 * 1920 / 1.5 = 512, allowing 2 px.
		assertEquals(0.4f * page().getWidth() / ratio, points[0], 2);
		assertEquals(0.5f * page().getWidth() / ratio, points[2], 2);
		assertEquals(Color.BLACK, stroke(1).color);
	}

	@Test
	public void thePenTappedAgainIsPutDownAndKeepsThePalettesColour() throws Exception {
		open();
		ButtonController buttons = Main.controller.buttonController;
		pens();
		// The first click takes up the pen in black; a second click puts it down and leaves no
		// touch state.
		click(buttons.drawButton);
		assertEquals(GlobalSetting.DrawColor.black, Main.controller.drawColor);
		click(buttons.drawButton);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);

		// A colour chosen in the palette while the pen draws is the pen's from then on.
		click(buttons.drawButton);
		palette(Color.BLUE);
		// Put down and taken up again, the pen keeps the user-defined blue rather than going back
		// to black.
		click(buttons.drawButton);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);
		click(buttons.drawButton);
		assertEquals(GlobalSetting.CurrentTouchState.draw, Main.controller.currentTouchState);
		assertEquals(GlobalSetting.DrawColor.userDefined, Main.controller.drawColor);
		assertEquals(Color.BLUE, Main.controller.drawPaint.color);
	}

	@Test
	public void aPaletteSwatchKeepsThePensTransparencyAndShowsItsEightDigitCode() throws Exception {
		open();
		pens();
		// Alpha 0x08 with orange. Red from the palette replaces only the colour bits, giving
		// 0x08FF0000, and the text field shows all eight hex digits.
		Main.controller.drawPaint.color = 0x08FF8000;
		Main.controller.drawPaint.fontSize = 9;
		palette(Color.RED);
		assertEquals(0x08FF0000, Main.controller.drawPaint.color);
		assertEquals("08FF0000", find(Main.controller.paletteView, android.widget.EditText.class, null).getText().toString());
	}

	@Test
	public void theNoteFileKeepsStrokesAndABrokenOrMissingOneOpensTheBookWithoutNotes() throws Exception {
		Main reader = open();
		Main.controller.drawColor = GlobalSetting.DrawColor.userDefined;
		Main.controller.drawPaint.color = 0x80FF8000;
		Main.controller.drawPaint.fontSize = 9;
		// The stroke is added directly in page units, and the note file exists right after, before
		// the reader closes.
		page().addBrushObject(Arrays.asList(new PointF(10, 20), new PointF(30, 40), new PointF(50, 20)));
		File notes = new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath(), MainController.NOTE_FILE);
		assertTrue(notes.exists());
		reader.onBackPressed();
		reader = open();
		// Points are stored as flat x, y pairs: (10, 20), (30, 40), (50, 20) become six ints.
		assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 20 }, (int[]) stroke(0).getAttribute().get("Points"));
		assertEquals(0x80FF8000, stroke(0).color);
		// The stroke width comes from the paint's font size of 9.
		assertEquals(9.0, stroke(0).strokewidth, 0);

		reader.onBackPressed();
		FileWriter broken = new FileWriter(notes);
		// The file is cut off in the middle of a tag. Reopening must give a page with no strokes
		// rather than fail.
		broken.write("<ProcedureSliceList><ProcedureSlice page=\"0\"><UserCreateObjectList><UserCreateObject For");
		broken.close();
		reader = open();
		assertTrue(page().userCreateObjectList.isEmpty());
		reader.onBackPressed();
		// With the note file deleted, the book still opens with no strokes.
		assertTrue(notes.delete());
		open();
		assertTrue(page().userCreateObjectList.isEmpty());
	}
}
