/*
 * Drives book 2 of the maths app under Robolectric, with each test starting from a freshly opened
 * book. Helpers jump to a page by its zero-based slice index, find the page's objects by
 * identifier or by class, and press them either with real touch events (tap) or with performClick
 * (click). Each of these idles the main looper afterwards, so posted work has run before the
 * asserts. The group-exam test serves a one-account store folder with a local StoreServer and
 * points the static HOST_URL at it. The finally block restores that URL and the sign-in statics,
 * so later tests start signed out against the usual host.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.LoginView;
import jalsanor.hamastars.stubserver.StoreServer;
import wellero.mathteaching.MainActivity;

/**
 * Book 2's random questions (page 7: two questions, send and reset) and group exam (page 8: its
 * sign-in against the store stand-in, its countdown and its review), from the maths app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ExamTest {

	/** Waits, in real time too, for another thread's work. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 20 ms of real time, so the other thread can progress, and then calls
		// idle(100) on the main side. The limit of 3000 rounds caps the wait at about a minute.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		// The test fails here if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void openBook2() throws InterruptedException {
		MainActivity maths = SampleBooks.startTheMathsApp();
		SampleBooks.open(maths, "2");
		idle(0);
	}

	private static MotherBoard show(int index) {
		// Indexes are zero-based: show(6) is the book's page 7, the page the review's "P7." row
		// later jumps back to.
		Main.controller.jumpPage(index);
		idle(1000);
		return Main.controller.ProcedureSliceList.get(index).motherboard;
	}

	/** The page's object with identifier, or else the first of kind. */
	private static View object(MotherBoard page, String identifier, Class<?> kind) {
		// The && terms bind before ||, so there are two separate cases. With an identifier given,
		// only the identifier is compared and kind is ignored; with a null identifier, the first
		// instance of kind wins. The method returns null when nothing matches.
		for (Object object : page.whiteboardObjectList)
			if (identifier != null && object instanceof jalsanor.hamastars.ebook.Interface.WhiteboardObject
					&& identifier.equals(((jalsanor.hamastars.ebook.Interface.WhiteboardObject) object).getIdentifier())
					|| identifier == null && kind.isInstance(object))
				return (View) object;
		return null;
	}

	private static void assertAt(MotherBoard page, View view, int x, int y, int w, int h) {
		// The view's bounds are mapped into page coordinates and compared with design coordinates
		// on a 1024×768 grid, scaled to the page's size, to within 2 px. For example, on a
		// 1280-wide page sx is 1.25, so a design x of 80 is expected at 100.
		Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
		page.offsetDescendantRectToMyCoords(view, r);
		double sx = page.getWidth() / 1024.0, sy = page.getHeight() / 768.0;
		assertEquals(x * sx, r.left, 2);
		assertEquals(y * sy, r.top, 2);
		assertEquals((x + w) * sx, r.right, 2);
		assertEquals((y + h) * sy, r.bottom, 2);
	}

	/** A finger down and up in the middle of view. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and each is placed at the view's centre, so the view
		// sees one tap at one point.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		idle(1000);
	}

	/** The view under root that is a TextView (or Button) showing text, or null. */
	private static TextView find(View root, String text) {
		// The search is depth-first in child order and needs the whole text to match, so the first
		// such view found is the one returned.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View click(View view) {
		view.performClick();
		idle(1000);
		return view;
	}

	@Test
	public void theWrongQuestionListShowsTheWrongOneAndResetClearsTheAnswers() {
		MotherBoard page = show(6);
		TextViewObject question = (TextViewObject) object(page, null, TextViewObject.class);
		assertAt(page, question, 80, 60, 800, 70);
		assertEquals("What is 2 + 3?", question.contentTextView.getText().toString());
		assertAt(page, object(page, null, RQSendObject.class), 580, 640, 180, 70);
		assertAt(page, object(page, null, RQResetObject.class), 800, 640, 180, 70);

		// Q1 is answered right and Q2 wrong, so the sent list must name only question 2.
		tap(object(page, "Q1Right", null));
		tap(object(page, "Q2Wrong", null));
		click(object(page, null, RQSendObject.class));
		assertTrue(Main.controller.wrongQuestionView.isShown());
		TextView row = find(Main.controller.wrongQuestionView, "2. Which number is even?");
		assertNull("the right one is not listed", find(Main.controller.wrongQuestionView, "1. What is 2 + 3?"));
		// The test leaves for page 1 and then uses the list row to get back to slice 6.
		show(0);
		click(row);
		assertEquals(6, Main.controller.CurrentSlice);

		page = Main.controller.ProcedureSliceList.get(6).motherboard;
		assertEquals("the sent answers show", View.VISIBLE, ((InteractiveTouchRectangleObject) object(page, "Q1Right", null)).answerIcon.getVisibility());
		// Reset sends the reader to slice 0 and removes the wrong-question list. Showing page 7
		// again proves the answer icons were cleared.
		click(object(page, null, RQResetObject.class));
		assertEquals(0, Main.controller.CurrentSlice);
		assertNull(Main.controller.wrongQuestionView.getParent());
		page = show(6);
		assertEquals(View.INVISIBLE, ((InteractiveTouchRectangleObject) object(page, "Q1Right", null)).answerIcon.getVisibility());
		assertEquals(GlobalSetting.RecordState.on, Main.controller.recordState);
	}

	@Test
	public void aQuestionIsWrongWithAWrongAnswerGivenNotWhenUnanswered() {
		MotherBoard page = show(6);
		// Q1Wrong is tapped before Q1Right, yet Q1 still counts as wrong. Q2 is left unanswered,
		// so the record holds exactly one wrong answer.
		tap(object(page, "Q1Wrong", null));
		tap(object(page, "Q1Right", null));
		click(object(page, null, RQSendObject.class));
		assertNotNull(find(Main.controller.wrongQuestionView, "1. What is 2 + 3?"));
		assertEquals(1, Main.controller.recordOperation.wrongAnswerArray.size());
	}

	/** Types account and password into the sign-in form and presses its OK. */
	private static void signIn(LoginView login, String account, String password) {
		login.getAccountEditText().setText(account);
		login.getPasswordEditText().setText(password);
		// The OK button is found by its label, read through getString with its fallback text.
		click(find(login, jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定")));
	}

	@Test
	public void theGroupExamSignsInCountsDownAndReviewsItsWrongGroups() throws Exception {
		File data = Files.createTempDirectory("store").toFile();
		// The accounts file has one tab-separated account and password line.
		Files.write(new File(data, "accounts.txt").toPath(), "pupil\tsecret\n".getBytes("UTF-8"));
		// Port 0 lets the server take a free port, which getPort then reports for the URL.
		StoreServer server = new StoreServer(data, 0);
		String host = jalsanor.hamastars.ebook.Loader.Config.HOST_URL;
		try {
			jalsanor.hamastars.ebook.Loader.Config.HOST_URL = "http://127.0.0.1:" + server.getPort() + "/";
			MotherBoard page = show(7);
			LoginView login = null;
			// The sign-in form is a child of Main.mainLayout; if there are several, the last one
			// is kept.
			for (int i = 0; i < Main.mainLayout.getChildCount(); i++)
				if (Main.mainLayout.getChildAt(i) instanceof LoginView)
					login = (LoginView) Main.mainLayout.getChildAt(i);
			assertTrue(login.isShown());

			// The toast count is taken before signing in, so the wait ends only when the failure
			// toast is new.
			int toasts = ShadowToast.shownToastCount();
			signIn(login, "pupil", "wrong");
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("登入失敗", ShadowToast.getTextOfLatestToast());
			assertTrue(login.isShown());
			assertFalse(GroupExamHandle.getIsExam());

			signIn(login, "pupil", "secret");
			CountingDownLayout countdown = Main.controller.countingDownLayout;
			waitFor(() -> countdown.isShown());
			assertEquals(View.GONE, login.getVisibility());
			assertTrue(GlobalSetting.isLogIn);
			TextView time = (TextView) countdown.getChildAt(0);
			// The countdown starts at 10:00; idling 60 000 ms must take it to 09:00.
			assertTrue(time.getText().toString().endsWith(" 10:00"));
			idle(60_000);
			assertTrue(time.getText().toString().endsWith(" 09:00"));
			// Clicking the countdown detaches it, and tapping its minLayout attaches it again.
			click(countdown);
			assertNull(countdown.getParent());
			tap(countdown.minLayout);
			assertTrue(countdown.isShown());

			// Page 5 answered right, then left: its point and its rightness still count.
			tap(object(show(4), "RangeRight", null));
			page = show(7);
			tap(object(page, "Odd", null));
			tap(object(page, "GroupFinish", null));
			assertNull("the exam has ended", countdown.getParent());
			// The result view's score text must end with 1/7.
			assertTrue(Main.controller.showExamResultView.score.getText().toString().endsWith(": 1/7"));
			ExamRevisedView review = Main.controller.examRevisedView;
			assertTrue(review.isShown());
			assertNull("page 5 is right", find(review, "P5. "));
			assertNotNull(find(review, "P8. Even numbers"));
			assertNotNull(find(review, "P7. Random questions"));
			assertNull("no questions on page 1", find(review, "P1. "));

			// The left margin is kept, so the check below proves the review comes back where it
			// was after being minimised.
			int left = ((RelativeLayout.LayoutParams) review.getLayoutParams()).leftMargin;
			for (int i = 0; i < review.getChildCount(); i++)
				if (review.getChildAt(i) instanceof ImageView && review.getChildAt(i).hasOnClickListeners())
					click(review.getChildAt(i));
			assertNull(review.getParent());
			tap(Main.controller.examRevisedMinView);
			assertTrue(review.isShown());
			assertEquals(left, ((RelativeLayout.LayoutParams) review.getLayoutParams()).leftMargin);
			// A review row jumps to its page, here slice 6 for "P7."
			click(find(review, "P7. Random questions"));
			assertEquals(6, Main.controller.CurrentSlice);
		} finally {
			// The sign-in is kept for the whole program: the tests after this one start signed out.
			GlobalSetting.isLogIn = false;
			// Account and password are cleared so the next test's sign-in starts empty.
			GlobalSetting.Account = GlobalSetting.PassWord = "";
			jalsanor.hamastars.ebook.Loader.Config.HOST_URL = host;
			server.stop();
		}
	}
}
