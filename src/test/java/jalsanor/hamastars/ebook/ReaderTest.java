/*
 * Opens books in the Main reader under Robolectric and checks paging, the double-page layout,
 * pinch zoom, rotation, empty books and how a page builds its objects. Books are either book 2,
 * opened through the maths app, or a folder made from an inline index plus Book1's pictures. The
 * helpers find the board on screen by asking the PageFlipperMotherBoardContainer which of its two
 * holders is visible. They send synthetic touch sequences through the activity's
 * dispatchTouchEvent. The reader keeps its state in the static Main.controller, so each check
 * reads the controller set up by the most recently built activity.
 */
package jalsanor.hamastars.ebook;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import wellero.mathteaching.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ReaderTest {

	/** The board on screen in the holder of the visible layer. */
	private static MotherBoard shown(RelativeLayout holder, RelativeLayout nextHolder) {
		// The container keeps a current holder and a next holder; when PageLayer is visible the
		// first is on screen, otherwise the second, and the board is that holder's first child.
		PageFlipperMotherBoardContainer container = (PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer;
		RelativeLayout visible = container.PageLayer.getVisibility() == View.VISIBLE ? holder : nextHolder;
		return (MotherBoard) visible.getChildAt(0);
	}

	private static int shownPage() {
		PageFlipperMotherBoardContainer container = (PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer;
		MotherBoard board = shown(container.singlePage, container.nextSinglePage);
		// Requiring a loaded background bitmap means a page index is only reported for a page that
		// actually drew its picture.
		assertNotNull(((BitmapDrawable) board.backgroundImageView.getDrawable()).getBitmap());
		return board.slice.sliceIndex;
	}

	private static void fling(Main reader, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Four events 10 ms apart at y 400, with moves a third and two thirds of the way; from
		// 1000 to 200 they fall at about 733 and 467.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 400, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 400, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 400, 0));
		idle(1000);
	}

	@Test
	public void aTapOpensTheBookOnItsFirstPageAndASecondTapWithoutCopying() throws Exception {
		MainActivity maths = SampleBooks.startTheMathsApp();
		Intent open = SampleBooks.tapCover(maths, "2");
		// The tap yields an intent aimed at the reader, with the copied book's folder already set
		// as the target.
		assertEquals(Main.class.getName(), open.getComponent().getClassName());
		assertTrue(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath().endsWith("Book2"));

		Main reader = Robolectric.buildActivity(Main.class, open).setup().get();
		// Book 2 has eight slices, and the reader starts on index 0.
		assertEquals(8, Main.controller.SliceCount);
		assertEquals(0, shownPage());

		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		// The copied book opens at once, without the copying thread.
		maths.getWindow().getDecorView().findViewWithTag("2").performClick();
		// Here the next started activity is there at once, with no waiting loop.
		assertEquals(Main.class.getName(), shadowOf(maths).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesTurnJumpAndShowInPairs() throws Exception {
		Main reader = openBook(BOOK).get();
		assertEquals(0, shownPage());
		// A leftward fling from 1000 to 200 goes forward a page, and the reverse goes back.
		fling(reader, 1000, 200);
		assertEquals(1, shownPage());
		fling(reader, 200, 1000);
		assertEquals(0, shownPage());
		Main.controller.jumpPage(2);
		assertEquals(2, shownPage());

		Main.controller.jumpPage(0);
		// Jumping to 0 first makes the pair slices 0 and 1.
		Main.controller.InitialChangeMode(PlayMode.doublePage);
		idle(100);
		PageFlipperMotherBoardContainer container = (PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer;
		MotherBoard left = shown(container.leftPage, container.nextleftPage);
		MotherBoard right = shown(container.rightPage, container.nextrightPage);
		assertEquals(0, left.slice.sliceIndex);
		assertEquals(1, right.slice.sliceIndex);
		int[] l = new int[2], r = new int[2];
		left.getLocationOnScreen(l);
		right.getLocationOnScreen(r);
		// The right board must start exactly where the left one ends, at the same height.
		assertEquals("side by side", l[0] + left.getWidth(), r[0]);
		assertEquals(l[1], r[1]);
	}

	/**
	 * Three slices with Book1's pictures, only the first of which gives a size of 1024 x 768.
	 */
	private static final String BOOK = "<Book><ProcedureSliceList>"
			+ "<ProcedureSlice XFileName=\"Page1.jpg\" InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\"/>"
			+ "<ProcedureSlice XFileName=\"Page2.jpg\"/><ProcedureSlice XFileName=\"Page3.jpg\"/></ProcedureSliceList></Book>";

	/** Opens a book folder made from index (and Book1's pictures) in the reader. */
	private static ActivityController<Main> openBook(String index) throws Exception {
		// The book folder goes under the application's files directory.
		java.io.File folder = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "Book");
		jalsanor.hamastars.ebook.Loader.Config.assetManager = RuntimeEnvironment.getApplication().getAssets();
		jalsanor.hamastars.ebook.utility.FileOperation.copyAssetsFolder("Book1/Resource", folder + "/Resource", true);
		// The index is written after the pictures are copied, and the target path is set before
		// the reader is built, so Main loads this folder.
		jalsanor.hamastars.ebook.utility.FileOperation.writeStringToFile(folder + "/index.dat", index);
		jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(folder.getPath());
		return Robolectric.buildActivity(Main.class).setup();
	}

	@Test
	public void aPinchZoomsAndTurningTheDeviceLaysThePagesOutAgain() throws Exception {
		ActivityController<Main> controller = openBook(BOOK);
		Main reader = controller.get();
		PageFlipperMotherBoardContainer container = (PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer;
		// The width is kept from before the pinch to show that zooming widens the layout.
		int width = container.layoutParams.width;
		// Fingers 200 px apart opening to 600 px around 640, 400 must zoom past 1.5.
		SampleBooks.pinch(reader, 640, 400, 200, 600);
		assertTrue(container.getScaleRatio() > 1.5);
		assertTrue(container.layoutParams.width > width);
		fling(reader, 1000, 200);
		// While zoomed, the fling must not turn the page.
		assertEquals("no turning while zoomed", 0, shownPage());

		// Switching to an 800 x 1280 portrait screen and delivering the change must reset the zoom
		// to exactly 1 and lay out a single page 800 wide.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-port-mdpi");
		controller.configurationChange(reader.getResources().getConfiguration());
		idle(100);
		assertEquals(1, container.getScaleRatio(), 0);
		assertEquals(800, container.getLayoutWidth());
		assertEquals(800, container.singlePageParams.width);
		assertEquals(0, shownPage());
	}

	@Test
	public void aPageZoomedAndBackToOneHasTheSizeItOpenedAt() throws Exception {
		Main reader = SampleBooks.open(SampleBooks.startTheMathsApp(), "2").get();
		// Both modes run in the same activity, each measured right after the switch.
		for (PlayMode mode : new PlayMode[] { PlayMode.singlePage, PlayMode.doublePage }) {
			Main.controller.InitialChangeMode(mode);
			idle(100);
			MotherBoard page = Main.controller.ProcedureSliceList.get(0).motherboard;
			int width = page.getWidth(), height = page.getHeight();
			SampleBooks.pinch(reader, 640, 400, 200, 600);
			assertTrue(Main.controller.motherBoardContainer.getScaleRatio() > 1.5);
			// Closing the fingers from 600 to 100 px must bring the ratio back to exactly 1, and
			// the board to the size it had before the zoom.
			SampleBooks.pinch(reader, 640, 400, 600, 100);
			assertEquals(1, Main.controller.motherBoardContainer.getScaleRatio(), 0);
			assertEquals(mode + " width", width, page.getWidth());
			assertEquals(mode + " height", height, page.getHeight());
		}
	}

	@Test
	public void pagesWithoutPicturesOrSizeAndBooksWithoutPagesOpenEmpty() throws Exception {
		// The width is seeded with 1, so the test sees it overwritten with 1024 x 768 when the
		// slice gives no size.
		Main.motherBoardWidth = 1;
		openBook("<Book><ProcedureSliceList><ProcedureSlice/></ProcedureSliceList></Book>");
		assertEquals(1024, Main.motherBoardWidth);
		assertEquals(768, Main.motherBoardHeight);
		PageFlipperMotherBoardContainer container = (PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer;
		// Without XFileName, the board's background has no drawable.
		assertNull(shown(container.singlePage, container.nextSinglePage).backgroundImageView.getDrawable());

		Main reader = openBook("<Book><ProcedureSliceList/></Book>").get();
		assertEquals(0, Main.controller.SliceCount);
		// Asking for the next page of a book with no slices must leave both holders empty and the
		// activity running.
		Main.controller.nextPageWithCustomBehavior();
		container = (PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer;
		assertEquals(0, container.singlePage.getChildCount() + container.nextSinglePage.getChildCount());
		assertFalse(reader.isFinishing());
	}

	/**
	 * X is in design units on a 1024 wide page, so 512 puts a rectangle at the middle.
	 */
	private static String rectangle(String id, int layer, int x) {
		return "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.RectangleObjectFormatter\" Identifier=\"" + id + "\" LayerIndex=\"" + layer
				+ "\" InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\" BoundaryPoint.Bounds.Location.X=\"" + x
				+ "\" BoundaryPoint.Bounds.Location.Y=\"0\" BoundaryPoint.Bounds.Size.Width=\"100\" BoundaryPoint.Bounds.Size.Height=\"100\"/>";
	}

	@Test
	public void aPageBuildsItsObjectsInLayerOrderAndReleasesThemWhenItLeaves() throws Exception {
		// Top (layer 2) is listed before bottom (layer 1); one more object has only an X location,
		// and the last names an unknown formatter.
		openBook("<Book><ProcedureSliceList><ProcedureSlice XFileName=\"Page1.jpg\" InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\">"
				+ rectangle("top", 2, 512) + rectangle("bottom", 1, 0)
				+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.RectangleObjectFormatter\" BoundaryPoint.Bounds.Location.X=\"1\"/>"
				+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.NoSuchObjectFormatter\"/>"
				+ "</ProcedureSlice><ProcedureSlice XFileName=\"Page2.jpg\"/></ProcedureSliceList></Book>");
		idle(100);
		MotherBoard page = Main.controller.ProcedureSliceList.get(0).motherboard;
		// Only the two complete rectangles are built.
		assertEquals("the broken and the unknown object are left out", 2, page.whiteboardObjectList.size());
		// Children of imageSection follow LayerIndex, not the order in the index.
		assertEquals("bottom", ((RectangleObject) page.imageSection.getChildAt(0)).getIdentifier());
		assertEquals("top", ((RectangleObject) page.imageSection.getChildAt(1)).getIdentifier());
		// The left of the top rectangle must be half the board width, within 1 px.
		assertEquals(page.getWidth() / 2, page.imageSection.getChildAt(1).getLeft(), 1);

		// Leaving the page empties its object list and leaves one child in imageSection.
		Main.controller.jumpPage(1);
		assertEquals(0, page.whiteboardObjectList.size());
		assertEquals("only the drawing view is left", 1, page.imageSection.getChildCount());
		// Coming back rebuilds both objects.
		Main.controller.jumpPage(0);
		idle(100);
		assertEquals(2, page.whiteboardObjectList.size());
	}
}
