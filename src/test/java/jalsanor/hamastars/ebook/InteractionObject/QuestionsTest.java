/*
 * Drives book 2 of the maths app through Robolectric to check its question pages. Each test opens
 * the book afresh, jumps to a page with show and finds question objects by identifier with object.
 * It then sends synthetic touches through drag or tap and checks positions, answer icons, toasts,
 * and the score or record dictionary of the page's procedure slice. Positions are given in the
 * page's 1024 x 768 design units and are scaled to the board's real size by assertAt. Every touch
 * helper idles the main looper afterwards, so posted work and animations settle before anything is
 * asserted. All tests read the reader's state through the static Main.controller.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import wellero.mathteaching.MainActivity;

/**
 * Book 2's questions, from the maths app: page 4 a tap question (a right and a wrong spot, and a
 * wrong spot the page cannot make), page 5 a limited range with its right spot, page 6 an exam
 * with a line-matching pair, a picture to drop on its target and the exam-finish button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class QuestionsTest {

	@Before
	public void openBook2() throws InterruptedException {
		// startTheMathsApp clears the provider cache and grants permissions before building the
		// app, and open taps the cover tagged "2" and waits for the book to be copied.
		MainActivity maths = SampleBooks.startTheMathsApp();
		SampleBooks.open(maths, "2");
		// idle(0) runs what is already queued on the main looper without moving the clock.
		idle(0);
	}

	/**
	 * Slice indices start at 0, so show(3) is page 4; the 1000 ms idle after jumpPage lets the
	 * page build its objects before the board is returned.
	 */
	private static MotherBoard show(int index) {
		Main.controller.jumpPage(index);
		idle(1000);
		return Main.controller.ProcedureSliceList.get(index).motherboard;
	}

	/**
	 * Returns the first matching object; entries that are not WhiteboardObjects are skipped, and
	 * null means no object has that identifier, which the NoOrder check relies on.
	 */
	private static View object(MotherBoard page, String identifier) {
		for (Object object : page.whiteboardObjectList)
			if (object instanceof jalsanor.hamastars.ebook.Interface.WhiteboardObject
					&& identifier.equals(((jalsanor.hamastars.ebook.Interface.WhiteboardObject) object).getIdentifier()))
				return (View) object;
		return null;
	}

	/** Asserts view covers x, y, w, h of the 1024 x 768 the page was made at. */
	private static void assertAt(MotherBoard page, View view, int x, int y, int w, int h) {
		// r starts in the view's own coordinates, and offsetDescendantRectToMyCoords shifts it
		// into the page's coordinates, which needs the view to lie inside the page.
		Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
		page.offsetDescendantRectToMyCoords(view, r);
		// If the board were 1280 px wide, sx would be 1.25 and x = 200 would be expected at left
		// 250; the 2 px tolerance absorbs rounding of the scaled layout.
		double sx = page.getWidth() / 1024.0, sy = page.getHeight() / 768.0;
		assertEquals(x * sx, r.left, 2);
		assertEquals(y * sy, r.top, 2);
		assertEquals((x + w) * sx, r.right, 2);
		assertEquals((y + h) * sy, r.bottom, 2);
	}

	/** A touch at x, y of view going down, moving to the view's x2, y2 and up there. */
	private static void drag(View view, float x, float y, float x2, float y2) {
		// All three events share down time t and arrive 300 and 600 ms apart; the coordinates are
		// in the view's own space because the events go straight to it.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x2, y2, 0));
		idle(1000);
	}

	private static void tap(View view, float x, float y) {
		// A tap is a drag that does not move, so it has the same 600 ms from down to up.
		drag(view, x, y, x, y);
	}

	private static void tap(View view) {
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** The icon shown last on a question object. */
	private static View lastIcon(View object) {
		// Relies on the newest icon being added as the last child of the object.
		return ((ViewGroup) object).getChildAt(((ViewGroup) object).getChildCount() - 1);
	}

	@Test
	public void aTapOnTheRightSpotShowsItRightAndOnAWrongSpotWrong() {
		MotherBoard page = show(3);
		InteractiveTouchRectangleObject right = (InteractiveTouchRectangleObject) object(page, "TapRight");
		LimitedRangeObject wrong = (LimitedRangeObject) object(page, "TapWrong");
		assertAt(page, right, 200, 300, 200, 150);
		assertAt(page, wrong, 600, 300, 200, 150);
		// The identifier must be absent from the whiteboard object list altogether, not just
		// hidden.
		assertNull("a wrong spot without its order is left out", object(page, "NoOrder"));

		tap(wrong);
		View cross = lastIcon(wrong);
		assertEquals(View.VISIBLE, cross.getVisibility());
		// The cross is a view other than answerIcon, so the wrong tap added a mark of its own.
		assertNotSame(wrong.answerIcon, cross);
		// The cross's horizontal midpoint must match the middle of the spot, within 1 px.
		assertEquals("in the middle of the spot", wrong.getWidth() / 2, (cross.getLeft() + cross.getRight()) / 2, 1);
		tap(right);
		assertEquals(View.VISIBLE, right.answerIcon.getVisibility());
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(3);
		// Only the right tap scores; the wrong one leaves the score at 1 but makes isAllCorrect
		// false.
		assertEquals(1, slice.getScore());
		assertFalse("a wrong answer was given", slice.isAllCorrect());

		// Not recorded: the answers go with the page.
		show(0);
		// The page is rebuilt, so the object is looked up again, while the slice kept from before
		// is the same instance whose score has gone back to 0.
		page = show(3);
		assertEquals(View.INVISIBLE, ((InteractiveTouchRectangleObject) object(page, "TapRight")).answerIcon.getVisibility());
		assertEquals(0, slice.getScore());
	}

	@Test
	public void recordedAnswersComeBackWithTheirPage() {
		// Recording has to be switched on before the tap for the answer to be kept in
		// recordDictionary across the page change.
		Main.controller.recordState = GlobalSetting.RecordState.on;
		tap(object(show(3), "TapRight"));
		show(0);
		InteractiveTouchRectangleObject right = (InteractiveTouchRectangleObject) object(show(3), "TapRight");
		assertEquals(View.VISIBLE, right.answerIcon.getVisibility());
		assertTrue(right.getAnswered());
		// A tap answer is recorded under the object's identifier with the input answer "Selected".
		assertEquals("Selected", Main.controller.getIndexProcedureSlice(3).recordDictionary.get("TapRight").InputAns);
	}

	@Test
	public void aRecordedPictureDroppedOnItsTargetInTheExamIsFittedAndRecorded() {
		Main.controller.recordState = GlobalSetting.RecordState.on;
		MotherBoard page = show(5);
		View basket = object(page, "Basket"), apple = object(page, "Apple");
		// The move target is in the apple's coordinates, so adding basket.left minus apple.left
		// (and the same for top) puts the finger at the same 60, 60 offset inside the basket.
		drag(apple, 60, 60, 60 + basket.getLeft() - apple.getLeft(), 60 + basket.getTop() - apple.getTop());
		// Fitted means shrunk inside the 640, 395, 140, 130 basket: 645 + 130 = 775 leaves 5 units
		// on each side of the 640 to 780 span.
		assertAt(page, apple, 645, 395, 130, 130);
		// For a dropped picture, the recorded answer is the identifier of the target it landed on.
		assertEquals("Basket", Main.controller.getIndexProcedureSlice(5).recordDictionary.get("Apple").InputAns);
	}

	@Test
	public void theLimitedRangeRefusesWithItsMessageAndRestsOnceRight() {
		MotherBoard page = show(4);
		View range = object(page, "Range"), spot = object(page, "RangeRight");
		// The range spans 100 to 924 by 100 to 668, so a tap at 20, 300 in the range's own pixels
		// is well away from the spot at 450 to 570.
		assertAt(page, range, 100, 100, 824, 568);
		assertAt(page, spot, 450, 350, 120, 100);
		tap(range, 20, 300);
		assertEquals("Not there: look again.", ShadowToast.getTextOfLatestToast());
		// After the refusal, a mark stays visible on the range besides the toast.
		assertEquals(View.VISIBLE, lastIcon(range).getVisibility());

		page = show(4);
		tap(object(page, "RangeRight"));
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(4);
		assertTrue(slice.isAllCorrect());
		// The toast count is taken after the right answer, so any later refusal would raise it.
		int toasts = ShadowToast.shownToastCount();
		tap(object(page, "Range"), 20, 300);
		assertEquals("taps in the range rest", toasts, ShadowToast.shownToastCount());
		assertTrue(slice.isAllCorrect());
	}

	@Test
	public void theExamMatchesLinesAndPicturesAndFinishesWithScoreAndTime() {
		// The start time is taken before the page opens, so the time shown covers everything after
		// it, including the long idle.
		long start = SystemClock.elapsedRealtime();
		MotherBoard page = show(5);
		View two = object(page, "Two"), four = object(page, "Four"), basket = object(page, "Basket"), apple = object(page, "Apple");
		assertAt(page, two, 100, 100, 200, 100);
		assertAt(page, four, 600, 100, 200, 100);
		assertAt(page, basket, 640, 395, 140, 130);
		assertAt(page, apple, 100, 400, 120, 120);
		assertAt(page, object(page, "Finish"), 800, 650, 180, 80);
		ConnectorObject line = (ConnectorObject) object(page, "TwoFour");

		// From the middle of 2 + 2 to the basket: no pair, refused; to 4: the line stays.
		drag(two, 100, 50, basket.getLeft() + 20 - two.getLeft(), basket.getTop() + 20 - two.getTop());
		assertFalse(line.getCorrect());
		// Two and Four share top 100 and height 100, so y 50 stays mid-height; x lands 20 px
		// inside Four.
		drag(two, 100, 50, four.getLeft() + 20 - two.getLeft(), 50);
		assertTrue(line.getCorrect());
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(5);
		assertFalse("the picture is not on its target yet", slice.isAllCorrect());
		// The matched line alone gives a score of 1 while the picture is still off its target.
		assertEquals(1, slice.getScore());

		// The apple let go beside the basket goes back; on it, it is fitted into it.
		drag(apple, 60, 60, 360, 60);
		// Dragged 300 px right, the apple is let go beside the basket, and it must be back at its
		// starting rectangle.
		assertAt(page, apple, 100, 400, 120, 120);
		drag(apple, 60, 60, 60 + basket.getLeft() - apple.getLeft(), 60 + basket.getTop() - apple.getTop());
		assertAt(page, apple, 645, 395, 130, 130);
		assertTrue(slice.isAllCorrect());

		// The clock moves only through idle: 1 s for show, 1 s for each of four drags and 61 s
		// here make 66 s, which the result should show as ": 01:06".
		idle(61_000);
		long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
		tap(object(page, "Finish"));
		assertEquals(View.VISIBLE, Main.controller.showExamResultView.getVisibility());
		// Minutes are seconds / 60 and the rest is seconds % 60, each padded to two digits,
		// matching the suffix of the shown time.
		assertTrue(Main.controller.showExamResultView.testTime.getText().toString().endsWith(String.format(": %02d:%02d", seconds / 60, seconds % 60)));
		assertTrue("the book's 2 pairs of its 7 right answers", Main.controller.showExamResultView.score.getText().toString().endsWith(": 2/7"));
	}
}
