package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import wellero.mathteaching.MainActivity;

/** The panorama on page 4 and the web search on page 5 of the maths app's Book1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PanoramaAndSearchTest {
	private ActivityController<Main> reader;

	@Before
	public void openBook1() throws InterruptedException {
		MainActivity maths = SampleBooks.startTheMathsApp();
		reader = SampleBooks.open(maths, "1");
	}

	private static MotherBoard board(int page) {
		return Main.controller.ProcedureSliceList.get(page).motherboard;
	}

	private static <T> T find(int page, Class<T> kind) {
		for (Object object : board(page).whiteboardObjectList)
			if (kind.isInstance(object))
				return kind.cast(object);
		return null;
	}

	/** The view's top-left is at x, y of the 1024 x 768 page, scaled to the page on screen. */
	private static void standsAt(View view, int page, int x, int y) {
		assertTrue(view.isShown());
		assertEquals((int) (board(page).getWidth() * (x / 1024.0)), view.getLeft());
		assertEquals((int) (board(page).getHeight() * (y / 768.0)), view.getTop());
	}

	private static void panoramaStands(PanoramaObject panorama) {
		standsAt(panorama, 3, 212, 134);
		assertEquals((int) (board(3).getWidth() * (600 / 1024.0)), panorama.getWidth());
		assertEquals((int) (board(3).getHeight() * (450 / 768.0)), panorama.getHeight());
	}

	private static void zoom() {
		Main.controller.motherBoardContainer.setStarMidPoint(new PointF(640, 400));
		Main.controller.motherBoardContainer.reSizeBook(1.5, 640, 400);
		idle(100);
	}

	/** Turns the screen upright; the page is made again. */
	private void turn() {
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-port-mdpi");
		reader.configurationChange(reader.get().getResources().getConfiguration());
		idle(500);
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags the finger from the middle of view by dx, dy of its size. */
	private static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		idle(50);
		touch(view, t, MotionEvent.ACTION_MOVE, x + dx * view.getWidth(), y + dy * view.getHeight());
		touch(view, t, MotionEvent.ACTION_UP, x + dx * view.getWidth(), y + dy * view.getHeight());
		idle(50);
	}

	@Test
	public void thePanoramaShowsItsPicturesAndADragTurnsItsView() throws InterruptedException {
		Main.controller.jumpPage(3);
		idle(500);
		PanoramaObject panorama = find(3, PanoramaObject.class);
		// The pictures load on a thread of their own.
		for (int i = 0; i < 3000 && panorama.glSurface == null; i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(panorama.glSurface.getParent() == panorama);
		assertEquals("view, still and cardboard button", 3, panorama.getChildCount());
		panoramaStands(panorama);

		// A drag to the left over a quarter of the view turns it a quarter of its 90 degrees right.
		drag(panorama, -0.25f, 0);
		assertEquals(22.5, panorama.horizontalViewAngle, 0.5);
		assertEquals(90, panorama.verticalViewAngle, 0.5);
		// The next drag goes on from there; the view stops at straight down.
		drag(panorama, 0.5f, -2f);
		assertEquals(337.5, panorama.horizontalViewAngle, 0.5);
		assertEquals(180, panorama.verticalViewAngle, 0.5);

		int width = board(3).getWidth();
		zoom();
		assertTrue(board(3).getWidth() > width);
		panoramaStands(panorama);
		turn();
		panoramaStands(find(3, PanoramaObject.class));
	}

	/**
	 * A tap at x, y of view that opens a search. The object tells a tap by the wall clock (under
	 * 200 ms from down to up): one that a busy machine held longer is made again.
	 */
	private void tapToSearch(View view, float x, float y) {
		long held;
		do {
			long start = System.nanoTime(), t = SystemClock.uptimeMillis();
			touch(view, t, MotionEvent.ACTION_DOWN, x, y);
			touch(view, t, MotionEvent.ACTION_UP, x, y);
			held = System.nanoTime() - start;
		} while (shadowOf(reader.get()).peekNextStartedActivity() == null && held >= 200_000_000L);
	}

	/** The address the search page of the next activity started loads. */
	private String searchPageOpened() {
		Intent search = shadowOf(reader.get()).getNextStartedActivity();
		assertEquals(SyncWebviewActivity.class.getName(), search.getComponent().getClassName());
		SyncWebviewActivity page = Robolectric.buildActivity(SyncWebviewActivity.class, search).setup().get();
		return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void aTapOnTheWebSearchOpensItsSearchOnThisMachineAndALongPressChangesIt() throws InterruptedException {
		Main.controller.jumpPage(4);
		idle(500);
		assertEquals("the search without words is left out", 1, board(4).whiteboardObjectList.size());
		WebSearchObject search = find(4, WebSearchObject.class);
		standsAt(search, 4, 300, 200);
		Button cue = (Button) ((ViewGroup) search.getChildAt(1)).getChildAt(0);
		assertEquals("圓周率", cue.getText().toString());

		// A tap on the words opens their search.
		tapToSearch(search, search.getChildAt(1).getLeft() + cue.getWidth() / 2f, cue.getHeight() / 2f);
		assertEquals(jalsanor.hamastars.ebook.Loader.Config.HOST_URL + "search?q=%E5%9C%93%E5%91%A8%E7%8E%87", searchPageOpened());

		// A long press asks for new words; the search then looks for them.
		long t = SystemClock.uptimeMillis();
		touch(search, t, MotionEvent.ACTION_DOWN, 5, 5);
		idle(1000);
		// The object times a tap by the wall clock: the finger stays down past a tap's 200 ms.
		Thread.sleep(250);
		touch(search, t, MotionEvent.ACTION_UP, 5, 5);
		assertNull("a long press opens no search", shadowOf(reader.get()).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("勾股定理");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("勾股定理", cue.getText().toString());
		// So does a tap on the icon.
		tapToSearch(search, 5, 5);
		assertEquals(jalsanor.hamastars.ebook.Loader.Config.webSearchUrl + "%E5%8B%BE%E8%82%A1%E5%AE%9A%E7%90%86", searchPageOpened());

		int icon = search.getChildAt(0).getWidth();
		zoom();
		standsAt(search, 4, 300, 200);
		assertEquals("the icon grows with the page", (int) (icon * 1.5), search.getChildAt(0).getWidth(), 1);
		turn();
		standsAt(find(4, WebSearchObject.class), 4, 300, 200);
	}
}
