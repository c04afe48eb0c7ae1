package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlow;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject;
import wellero.mathteaching.MainActivity;

/**
 * The slideshow, the rotation images, the picture scrolls and the cover flow (its first picture
 * opens the additional file beside it) on pages 4 and 5 of the maths app's Book3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PictureScrollTest {
	private ActivityController<Main> reader;

	/** Pictures load on threads of their own: waits in real time too, until done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void openBook3() throws InterruptedException {
		MainActivity maths = SampleBooks.startTheMathsApp();
		reader = SampleBooks.open(maths, "3");
	}

	private static MotherBoard board(int page) {
		return Main.controller.ProcedureSliceList.get(page).motherboard;
	}

	private static <T> List<T> find(int page, Class<T> kind) {
		List<T> found = new ArrayList<T>();
		for (Object object : board(page).whiteboardObjectList)
			if (kind.isInstance(object))
				found.add(kind.cast(object));
		return found;
	}

	/** The view is shown at x, y, w x h of the 1024 x 768 page, scaled to the page on screen. */
	private static void standsAt(View view, int page, int x, int y, int w, int h) {
		MotherBoard board = board(page);
		assertTrue(view.isShown());
		assertEquals((int) (board.getWidth() * (x / 1024.0)), view.getLeft());
		assertEquals((int) (board.getHeight() * (y / 768.0)), view.getTop());
		assertEquals((int) (board.getWidth() * (w / 1024.0)), view.getWidth());
		assertEquals((int) (board.getHeight() * (h / 768.0)), view.getHeight());
	}

	private static long time = 0;

	/** Touch events come 20 ms apart. */
	private static MotionEvent event(int action, float x) {
		long t = SystemClock.uptimeMillis();
		time = action == MotionEvent.ACTION_DOWN ? t : time + 20;
		return MotionEvent.obtain(t, time, action, x, 20, 0);
	}

	/** A finger goes down on view at each x in turn (down, moves, up), through the reader. */
	private void touch(View view, float... xs) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int i = 0; i <= xs.length; i++) {
			MotionEvent event = event(i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[Math.min(i, xs.length - 1)]);
			event.offsetLocation(at[0], at[1]);
			reader.get().dispatchTouchEvent(event);
		}
	}

	/** The same, and the reader idles after it. */
	private void drag(View view, float... xs) {
		touch(view, xs);
		idle(300);
	}

	/** Lets a smooth scroll run to its end, as the screen's frames would. */
	private static void settle(View view) {
		for (int i = 0; i < 50; i++) {
			idle(20);
			view.computeScroll();
		}
	}

	/** Zooms the book, then turns the device: page 4 and 5's objects keep their places. */
	private void zoomAndTurn(Runnable standInPlace) {
		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(640, 400));
		Main.controller.motherBoardContainer.reSizeBook(1.5, 640, 400);
		idle(100);
		standInPlace.run();
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-port-mdpi");
		reader.configurationChange(reader.get().getResources().getConfiguration());
		idle(500);
		standInPlace.run();
	}

	private void page4StandsInPlace() {
		standsAt(find(3, SlideshowObject.class).get(0), 3, 60, 80, 400, 300);
		standsAt(find(3, RotationImageObject.class).get(0), 3, 560, 80, 320, 240);
		standsAt(find(3, RotationImageObject.class).get(1), 3, 560, 420, 320, 240);
	}

	@Test
	public void theSlideshowMovesOnAndADragTurnsTheRotationImagesFrames() throws InterruptedException {
		Main.controller.jumpPage(3);
		idle(500);
		final SlideshowObject slideshow = find(3, SlideshowObject.class).get(0);
		final RotationImageObject looping = find(3, RotationImageObject.class).get(0), stepping = find(3, RotationImageObject.class).get(1);
		waitFor(() -> slideshow.getChildCount() == 1 && find(3, SlideshowObject.class).get(1).getChildCount() == 1 && looping.bitmapDrawable2 != null && stepping.bitmapDrawable2 != null);
		page4StandsInPlace();
		// The missing picture is left out; the others play in turn, every half second and a fade.
		final ImageView shown = (ImageView) ((ViewGroup) slideshow.getChildAt(0)).getChildAt(0);
		final android.graphics.drawable.Drawable first = shown.getDrawable();
		assertNotNull(first);
		waitFor(() -> shown.getDrawable() != first);

		// Looping: each move of more than 15 px turns one frame, round past either end.
		assertEquals(8, looping.bitmapDrawable2.length);
		drag(looping, 100, 130, 160);
		assertEquals(2, looping.currentImage);
		assertSame(looping.bitmapDrawable2[2], looping.getBackground());
		drag(looping, 300, 270, 240, 210);
		assertEquals(7, looping.currentImage);
		// Not looping: the finger's x picks the frame, a drag moves it by whole frame widths.
		int frame = stepping.getWidth() / 8;
		drag(stepping, frame * 2.5f, frame * 3.7f);
		assertSame(stepping.bitmapDrawable2[3], stepping.getBackground());
		drag(stepping, frame * 6.5f, frame * 12f);
		assertSame("no frame past the last", stepping.bitmapDrawable2[6], stepping.getBackground());
		// A swipe on the Swipe slideshow shows its next picture, and the page stays.
		ImageView swiped = (ImageView) ((ViewGroup) find(3, SlideshowObject.class).get(1).getChildAt(0)).getChildAt(0);
		android.graphics.drawable.Drawable slide1 = swiped.getDrawable();
		assertNotNull(slide1);
		drag(find(3, SlideshowObject.class).get(1), 300, 260, 220, 180, 140);
		assertNotSame(slide1, swiped.getDrawable());
		assertEquals(3, Main.controller.CurrentSlice);
		zoomAndTurn(this::page4StandsInPlace);
	}

	@Test
	public void aSyncedNameAfterTheMissingPictureShowsItsOwnPicture() throws InterruptedException {
		Main.controller.jumpPage(3);
		idle(500);
		final SlideshowObject slideshow = find(3, SlideshowObject.class).get(0);
		waitFor(() -> slideshow.getChildCount() == 1);
		slideshow.stopAction();
		List<?> names = (List<?>) slideshow.attributeDictionary.get("XFileNameList");
		ImageView shown = (ImageView) ((ViewGroup) slideshow.getChildAt(0)).getChildAt(0);
		List<android.graphics.drawable.Drawable> pictures = new ArrayList<android.graphics.drawable.Drawable>();
		// Slide1, then Slide2 and Slide3, which come after NoSuchSlide.png.
		for (int i : new int[] { 0, 2, 3 }) {
			slideshow.startSync("XFileName:" + names.get(i));
			pictures.add(shown.getDrawable());
		}
		assertNotSame(pictures.get(0), pictures.get(1));
		assertNotSame(pictures.get(1), pictures.get(2));
		assertNotSame(pictures.get(0), pictures.get(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRotationImageWithoutAnyOfItsPicturesStaysEmpty() throws InterruptedException {
		HashMap<String, Object> attribute = new HashMap<String, Object>();
		attribute.put("BoundaryPoint.Bounds.Location.X", "560");
		attribute.put("BoundaryPoint.Bounds.Location.Y", "80");
		attribute.put("BoundaryPoint.Bounds.Size.Width", "320");
		attribute.put("BoundaryPoint.Bounds.Size.Height", "240");
		attribute.put("InitialTargetSize.Width", "1024");
		attribute.put("InitialTargetSize.Height", "768");
		attribute.put("Identifier", "rotation3");
		HashMap<String, Object> frame = new HashMap<String, Object>();
		frame.put("XFileName", "NoSuchFrame.png");
		ArrayList<Object> frames = new ArrayList<Object>();
		frames.add(frame);
		attribute.put("XFileNameList", frames);
		final RotationImageObject rotation = new RotationImageObject(reader.get());
		rotation.setImageSection(board(0).imageSection);
		rotation.setAttributeDictionary(attribute);
		rotation.intital(1024, 768);
		Main.mainLayout.addView(rotation);
		// The spinner goes once the loading is over.
		waitFor(() -> rotation.getChildCount() == 0);
		drag(rotation, 100, 130, 160);
		assertEquals(0, rotation.currentImage);
	}

	private void page5StandsInPlace() {
		standsAt(find(4, PictureScrollNormalObject.class).get(0), 4, 60, 60, 480, 180);
		standsAt(find(4, PictureScrollPagingObject.class).get(0), 4, 60, 300, 480, 160);
		standsAt(find(4, CoverFlowObject.class).get(0), 4, 560, 60, 420, 400);
	}

	@Test
	public void thePictureScrollsScrollAndPageAndTheCoverFlowTurns() throws InterruptedException {
		Main.controller.jumpPage(4);
		idle(500);
		PictureScrollNormalObject normal = find(4, PictureScrollNormalObject.class).get(0);
		final PictureScrollPagingObject paging = find(4, PictureScrollPagingObject.class).get(0);
		final HorizontalScrollView strip = (HorizontalScrollView) normal.getChildAt(0), pages = (HorizontalScrollView) paging.getChildAt(0);
		waitFor(() -> ((ImageView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getDrawable() != null
				&& ((ImageView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getDrawable() != null);
		idle(100);
		page5StandsInPlace();
		// The long picture fills the height and scrolls along with the finger.
		assertEquals(normal.getHeight() * 1600 / 300, strip.getChildAt(0).getWidth(), 2);
		drag(normal, 400, 380, 340, 300, 260);
		assertTrue(strip.getScrollX() > 50);
		// Three pages: let go past half a page and the strip shows the next whole page.
		assertEquals(paging.getWidth() * 3, pages.getChildAt(0).getWidth(), 3);
		drag(paging, 400, 360, 320, 280, 240, 200, 160, 120, 80);
		assertEquals(paging.getWidth(), pages.getScrollX());
		drag(paging, 100, 140, 180);
		assertEquals("less than half a page goes back", paging.getWidth(), pages.getScrollX());
		assertEquals("the page stays", 4, Main.controller.CurrentSlice);

		CoverFlow coverFlow = (CoverFlow) find(4, CoverFlowObject.class).get(0).getChildAt(0);
		assertEquals("the pictures go round: the first is shown", 0, coverFlow.getSelectedItemPosition() % 4);
		zoomAndTurn(this::page5StandsInPlace);
		// It turns under the finger: the pictures before come to the middle, and the page stays.
		// (Nothing idles after it: Robolectric's clock does not move while its fling runs.)
		coverFlow = (CoverFlow) find(4, CoverFlowObject.class).get(0).getChildAt(0);
		int selected = coverFlow.getSelectedItemPosition();
		float w = coverFlow.getWidth();
		touch(coverFlow, w * 0.2f, w * 0.3f, w * 0.4f, w * 0.5f, w * 0.6f, w * 0.7f, w * 0.8f, w * 0.9f);
		assertTrue(coverFlow.getSelectedItemPosition() < selected);
		assertEquals(4, Main.controller.CurrentSlice);
	}

	@Test
	public void pushingOnPastThePictureScrollsStartTurnsBackOnePage() throws InterruptedException {
		Main.controller.jumpPage(4);
		idle(500);
		PictureScrollNormalObject normal = find(4, PictureScrollNormalObject.class).get(0);
		final HorizontalScrollView strip = (HorizontalScrollView) normal.getChildAt(0);
		waitFor(() -> ((ImageView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getDrawable() != null);
		// Held at its start for more than 17 moves and 300 px, the strip turns the page back, once.
		float[] xs = new float[40];
		for (int i = 0; i < xs.length; i++)
			xs[i] = 20 + i * 10;
		drag(normal, xs);
		assertEquals(3, Main.controller.CurrentSlice);
	}

	@Test
	public void aTapOnTheCoverFlowsPictureWithAFileOpensTheFileOutsideEachTime() {
		Main.controller.jumpPage(4);
		idle(500);
		CoverFlow coverFlow = (CoverFlow) find(4, CoverFlowObject.class).get(0).getChildAt(0);
		View first = coverFlow.getSelectedView();
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			coverFlow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			coverFlow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			idle(500);
			Intent opened = shadowOf(reader.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("application/pdf", opened.getType());
			assertEquals("content", opened.getData().getScheme());
			assertTrue(opened.getDataString().endsWith("/Covers.pdf"));
		}
	}

	@Test
	public void aWrappingBoardStripJumpsFromACopyAtItsEndToThePictureItCopies() throws InterruptedException {
		HashMap<String, Object> attribute = new HashMap<String, Object>();
		List<Object> names = new ArrayList<Object>();
		for (String name : new String[] { "Cover1.png", "Cover2.png", "Cover3.png" })
			names.add(name);
		attribute.put("XFileNameList", names);
		attribute.put("BoundaryPoint.Bounds.Size.Width", "200");
		attribute.put("BoundaryPoint.Bounds.Size.Height", "100");
		attribute.put("Size", "3");
		attribute.put("Wrap", "1");
		final jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.PictureScrollPagingObject strip = new jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.PictureScrollPagingObject(reader.get(), new EmbeddedObject(attribute));
		Main.mainLayout.addView(strip);
		final HorizontalScrollView row = (HorizontalScrollView) strip.getChildAt(0);
		waitFor(() -> ((ViewGroup) row.getChildAt(0)).getChildCount() == 5);
		idle(100);
		assertEquals("a copy of the last picture stands before the first", 200, row.getScrollX());
		row.scrollTo(60, 0);
		drag(row, 50, 50);
		settle(row);
		assertEquals("the copy of the last gives way to the last", 600, row.getScrollX());
		row.scrollTo(860, 0);
		drag(row, 50, 50);
		settle(row);
		assertEquals(200, row.getScrollX());
	}
}
