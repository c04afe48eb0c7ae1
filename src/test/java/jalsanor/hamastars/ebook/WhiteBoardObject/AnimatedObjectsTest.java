/*
 * Robolectric tests that open page 2 of Book1 in the reader and check the page's animated picture,
 * picture sequence, tap area and shake sensor. They check where each object stands, that each
 * starts and stops with its page, and that each answers accelerometer events and taps. Setup
 * pauses the choreographer and registers a shadow accelerometer before the book opens, then `idle`
 * drives the main looper in steps of up to 10 ms, so every animation moves on only as a test lets
 * time pass. `find` and `standsAt` look objects up by class in a page board's whiteboard object
 * list and compare their frames with 1024 x 768 design units scaled to the board.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ant.liao.GifView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationView;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;

/**
 * The animated pictures, the tap area and the shake sensor on pages 2 and 3 of the maths app's
 * Book1. Native graphics play the GIF; the sensor's package is instrumented so that its clock is
 * Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi", instrumentedPackages = "jalsanor.hamastars.ebook.WhiteBoardObject.Sensor")
public class AnimatedObjectsTest {
	/**
	 * Kept so a test can push a configuration change to the running `Main` activity.
	 */
	private ActivityController<Main> reader;
	/**
	 * Shadow of the application's sensor manager: tests count its listeners and send events
	 * through it.
	 */
	private ShadowSensorManager sensors;
	/**
	 * The one accelerometer each test registers; `sense` tags its events with this same sensor.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Lets millis pass in steps of a frame or so, the animations moving on at each. */
	private static void idle(long millis) {
		// A do-while runs at least one step, so idle(0) still idles once. Trace for idle(25):
		// steps of 10, 10 and 5 ms, after which millis is -5 and the loop stops, 25 ms in all.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis)));
			millis -= 10;
		} while (millis > 0);
	}

	@Before
	public void openPage2OfBook1() throws InterruptedException {
		// With the choreographer paused, frame callbacks run only as `idle` moves the main
		// looper's clock on.
		ShadowChoreographer.setPaused(true);
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// Added before the book opens, so the sensor manager already lists it when page 2's sensor
		// object registers.
		sensors.addSensor(accelerometer);
		reader = SampleBooks.open(SampleBooks.startTheMathsApp(), "1");
		// Pages are indexed from zero: index 1 is page 2.
		Main.controller.jumpPage(1);
		idle(500);
	}

	private static MotherBoard board(int page) {
		// Each slice in the controller's list carries the `MotherBoard` that shows that page.
		return Main.controller.ProcedureSliceList.get(page).motherboard;
	}

	/**
	 * Returns the first object of the class in list order, or null. A test that wants a later one
	 * of the same class walks the list itself.
	 */
	private static <T> T find(int page, Class<T> kind) {
		for (Object object : board(page).whiteboardObjectList)
			if (kind.isInstance(object))
				return kind.cast(object);
		return null;
	}

	/** The view is shown at x, y, w x h of the 1024 x 768 page, scaled to the page on screen. */
	private static void standsAt(View view, int page, int x, int y, int w, int h) {
		MotherBoard board = board(page);
		assertTrue(view.isShown());
		// Scales design units to the board and truncates like the view's int frame. With a
		// 1280-wide board, x 100 gives (int)(1280 * 100 / 1024) = 125.
		assertEquals((int) (board.getWidth() * (x / 1024.0)), view.getLeft());
		assertEquals((int) (board.getHeight() * (y / 768.0)), view.getTop());
		assertEquals((int) (board.getWidth() * (w / 1024.0)), view.getWidth());
		assertEquals((int) (board.getHeight() * (h / 768.0)), view.getHeight());
	}

	/**
	 * The expectations shared by every state of page 2: first shown, turned back to, zoomed, and
	 * rotated.
	 */
	private void page2Shows() {
		AnimationPictureObject ball = find(1, AnimationPictureObject.class);
		standsAt(ball, 1, 100, 100, 128, 96);
		GifView gif = (GifView) ball.getChildAt(0);
		assertEquals(ball.getWidth(), gif.getWidth());
		assertTrue("the GIF plays", ((AnimatedImageDrawable) gif.getDrawable()).isRunning());
		standsAt(find(1, SequenseAnimationPictureObject.class), 1, 600, 100, 160, 120);
		standsAt(find(1, MutableAnimationAreaObject.class), 1, 100, 400, 400, 250);
		assertNotNull(find(1, SensorObject.class));
		// Exactly one listener, the page's sensor object; leaving the page must bring the count to
		// zero.
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void theObjectsStandOnPage2AgainAfterTurningAndKeepTheirSpotsWhenZoomedAndTurned() {
		page2Shows();
		Main.controller.nextPageWithCustomBehavior();
		idle(1000);
		assertEquals("the sensor stops with its page", 0, sensors.getListeners().size());
		Main.controller.prevPageWithCustomBehavior();
		idle(1000);
		page2Shows();
		int width = board(1).getWidth();
		zoom();
		idle(100);
		// The zoom makes the board wider than the width read just before it.
		assertTrue(board(1).getWidth() > width);
		page2Shows();
		// Portrait qualifiers narrow the screen, so the board comes out narrower than the width
		// measured before the zoom.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-port-mdpi");
		reader.configurationChange(reader.get().getResources().getConfiguration());
		idle(500);
		assertTrue(board(1).getWidth() < width);
		page2Shows();
	}

	private static void zoom() {
		// Zoom 1.5 around (640, 400), the centre of the 1280 x 800 landscape screen.
		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(640, 400));
		Main.controller.motherBoardContainer.reSizeBook(1.5, 640, 400);
	}

	private void sense(float x) {
		// Gravity of 9.8 lies on z and the move on x. The timestamp comes from SystemClock, so it
		// follows Robolectric's clock like the sensor's own package.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	@Test
	public void theAutoAnimationAndTheFramesPlayAsThePageShowsAndStopAsItLeaves() {
		// Leaving and coming back makes page 2 show afresh. The loop then waits at most 100 steps
		// of 10 ms for `objectsBuilt`.
		Main.controller.jumpPage(0);
		idle(100);
		Main.controller.jumpPage(1);
		for (int i = 0; i < 100 && !board(1).objectsBuilt; i++)
			idle(10);
		AnimationPictureObject drifter = null;
		for (Object object : board(1).whiteboardObjectList)
			if (object instanceof AnimationPictureObject)
				drifter = (AnimationPictureObject) object; // the last, Drifter
		assertTrue(drifter.isAnimating());
		AnimationDrawable frames = (AnimationDrawable) find(1, SequenseAnimationPictureObject.class).getBackground();
		assertSame("the first picture shows at once", frames.getFrame(0), frames.getCurrent());
		// Then the pictures show in order, 0.5 s each.
		for (int i = 0; i < 50 && !frames.isRunning(); i++)
			idle(10);
		idle(500);
		assertSame(frames.getFrame(1), frames.getCurrent());
		assertTrue(drifter.getTranslationX() > 0);
		// No idle after the jump, so both must have stopped during the jump itself.
		Main.controller.jumpPage(0);
		assertFalse(drifter.isAnimating());
		assertFalse(frames.isRunning());
	}

	@Test
	public void aShakePlaysThePagesShakeAnimationToItsEnd() {
		AnimationPictureObject ball = find(1, AnimationPictureObject.class);
		// A resting reading first, so the later readings are changes from it: 0.5 is too small to
		// count as a shake, 30 is a shake.
		sense(0);
		idle(300);
		sense(0.5f);
		assertFalse("a small move is no shake", ball.isAnimating());
		idle(300);
		sense(30);
		assertTrue(ball.isAnimating());
		// The end offsets, 200 by 150 design units scaled to the board. On a 1280-wide board the
		// right offset is 250 px.
		float right = board(1).getWidth() * 200 / 1024f, down = board(1).getHeight() * 150 / 768f;
		// At 250 ms the ball moves right only; at 750 ms it has gone all the way right and moves
		// down; at 1250 ms it has stopped at the bottom.
		idle(250);
		assertTrue(ball.getTranslationX() > 0 && ball.getTranslationX() < right);
		assertEquals(0, ball.getTranslationY(), 0);
		idle(500);
		assertEquals(right, ball.getTranslationX(), 0.5);
		assertTrue(ball.getTranslationY() > 0 && ball.getTranslationY() < down);
		idle(500);
		assertFalse("played to its end", ball.isAnimating());
		assertEquals(down, ball.getTranslationY(), 0.5);
	}

	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the view's own frame, and the up comes 50 ms after the down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTapOnTheAreaPlaysItsPicturesAroundTheTapUntilTheLastHasEnded() {
		MutableAnimationAreaObject area = find(1, MutableAnimationAreaObject.class);
		ImageSection section = board(1).imageSection;
		int children = section.getChildCount();
		tap(area, 50, 40);
		idle(20);
		// The played view is appended after the section's existing children, so its index is the
		// old child count.
		MutableAnimationView played = (MutableAnimationView) section.getChildAt(children);
		assertEquals(2, played.getChildCount());
		View big = played.getChildAt(0);
		// The big picture is centred on the tap point, in section coordinates, to within 1 px.
		assertEquals(area.getLeft() + 50, played.getLeft() + big.getLeft() + big.getWidth() / 2, 1);
		assertEquals(area.getTop() + 40, played.getTop() + big.getTop() + big.getHeight() / 2, 1);
		// At about 720 ms only the big picture has gone. By about 1220 ms the played view is
		// removed and the child count is back to the old one.
		idle(700);
		assertEquals("the small picture plays on", 1, played.getChildCount());
		assertEquals(section, played.getParent());
		idle(500);
		assertEquals(children, section.getChildCount());

		// After a zoom the pictures come at the zoomed size.
		zoom();
		idle(100);
		tap(area, 50, 40);
		idle(20);
		played = (MutableAnimationView) section.getChildAt(children);
		// 80 design units scaled by the zoomed board: the picture grows with the zoom.
		assertEquals((int) (board(1).getWidth() * (80 / 1024.0)), played.getChildAt(0).getWidth());
	}

	@Test
	public void anObjectWithoutAKeyOrPictureDoesNotStopPage3() {
		Main.controller.jumpPage(2);
		idle(500);
		assertNotNull(board(2).backgroundImageView.getDrawable());
		// Page 3 keeps two objects, and both still stand at their design places after a zoom.
		assertEquals("the area without a width is left out", 2, board(2).whiteboardObjectList.size());
		AnimationPictureObject missing = find(2, AnimationPictureObject.class);
		standsAt(missing, 2, 100, 100, 128, 96);
		zoom();
		idle(100);
		standsAt(missing, 2, 100, 100, 128, 96);
		standsAt(find(2, SequenseAnimationPictureObject.class), 2, 600, 100, 160, 120);
	}
}
