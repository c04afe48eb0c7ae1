/*
 * Checks notes a reader makes on page 1 of Book 1 through the tool bar: sticky notes, text boxes,
 * marks, masks and links. Each note is made by pressing a tool button and then tapping the page.
 * open starts a reader from the maths app, turns to page 1, shows the tool bar and clicks the
 * button with id 53 to show the note tools. reopen backs out of the reader and opens it again, so
 * a test can check what the book restores. note and place read the page's userCreateObjectList and
 * each note's layout margins. Because reopen makes new pages, they are always read again through
 * the static Main.controller.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.TextImageButton;
import wellero.mathteaching.MainActivity;

/**
 * Sticky notes, text boxes, marks, masks and links made from the tool bar on page 1 of the maths app's
 * Book1, and the same notes when the book is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class NotesTest {
	/**
	 * The maths app activity, started before each test; every open starts a new reader from it.
	 */
	private MainActivity maths;
	/**
	 * The reader from the latest open; reopen backs out of this one.
	 */
	private Main reader;

	@Before
	public void startTheMathsApp() {
		maths = SampleBooks.startTheMathsApp();
	}

	/** Opens Book1 on page 1, its note tools shown; returns the page's section. */
	private ImageSection open() throws InterruptedException {
		// Each call opens a fresh reader, so a page or note read before a reopen belongs to the
		// old reader.
		reader = SampleBooks.open(maths, "1").get();
		Main.controller.jumpPage(0);
		idle(1000);
		// A tap near the corner of the display button shows the tool bar.
		tap(Main.controller.toolBarDisplayButton, 5, 5);
		// toolBarButtonId maps each button to its id, and the button whose id is 53 is clicked. If
		// no button has that id, nothing is clicked and a later click fails its isShown check.
		for (java.util.Map.Entry<TextImageButton, Integer> entry : GlobalSetting.toolBarButtonId.entrySet())
			if (entry.getValue() == 53)
				click(entry.getKey());
		return Main.controller.ProcedureSliceList.get(0).motherboard.imageSection;
	}

	private void reopen() throws InterruptedException {
		// Backing out must finish the reader before it is opened again.
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		open();
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart, in the view's own coordinates, then
	 * allows half a second of idle time for the view to respond.
	 */
	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}

	private static void click(View button) {
		// performClick works even on a hidden button, so the button is first checked to be
		// visible, as a user would need.
		assertTrue(button.isShown());
		button.performClick();
		idle(500);
	}

	/** The first EditText in view, or view itself. */
	private static EditText editText(View view) {
		// A depth-first search over children in order; it returns null when view holds no
		// EditText.
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static ImageSection page() {
		return Main.controller.ProcedureSliceList.get(0).motherboard.imageSection;
	}

	/** The note of kind on page 1. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T note(Class<T> kind) {
		// Returns the first note of kind in list order, or null when there is none.
		for (Object note : page().userCreateObjectList)
			if (kind.isInstance(note))
				return (T) note;
		return null;
	}

	private static int[] place(View note) {
		// The left and top margins hold a note's position on the page section.
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) note.getLayoutParams();
		return new int[] { at.leftMargin, at.topMargin };
	}

	/**
	 * Makes one note of each kind, then reopens the book and checks each note's place, text and
	 * saved attributes.
	 */
	@Test
	public void eachNoteMadeFromTheToolBarIsThereWhenTheBookOpensAgain() throws Exception {
		ImageSection page = open();
		ButtonController buttons = Main.controller.buttonController;
		click(buttons.stickyNoteButton);
		assertTrue(buttons.stickyNoteButton.isPressedImageShowed());
		// After the tap the touch state goes back to none, so a second tap would make no second
		// note.
		tap(page, 300, 250);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);
		// For the tap at 300, 250: 300 - 400/2 = 100 and 250 - 300/2 = 100.
		StickyObject sticky = note(StickyObject.class);
		// A 400 x 300 note centred on the tap.
		assertArrayEquals(new int[] { 100, 100 }, place(sticky));
		editText(sticky).setText("sticky words");
		((ViewGroup) sticky).getChildAt(2).performClick(); // made small
		idle(500);

		click(buttons.textBoxButton);
		// In text box mode a tap opens a dialog. The words are typed into its EditText and
		// confirmed with the positive button.
		tap(page, 50, 450);
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		editText(board.getWindow().getDecorView()).setText("box words");
		board.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);

		click(buttons.markButton);
		tap(page, 600, 60);
		// A mark takes its text in its own EditText, without a dialog.
		editText(note(MarkObject.class)).setText("mark words");

		click(buttons.maskButton);
		tap(page, 600, 350);
		// The mask tap only shows an adjustment rectangle. The mask is made when the first child
		// of maskConfirmLayout is clicked, and the rectangle is then hidden.
		assertNull("no mask before OK", note(MaskObject.class));
		click(((ViewGroup) Main.controller.maskConfirmLayout).getChildAt(0));
		assertArrayEquals(new int[] { 600, 350 }, place(note(MaskObject.class)));
		assertEquals(View.GONE, page.layoutForRectAdjustmentPoint.getVisibility());
		// The text box's place is kept now, to compare with the box after reopening.
		int[] box = place(note(EditTextObject.class));

		reopen();
		// Exactly four notes come back, one of each kind made, with none doubled.
		assertEquals(4, page().userCreateObjectList.size());
		sticky = note(StickyObject.class);
		assertArrayEquals(new int[] { 100, 100 }, place(sticky));
		// The sticky was made small before reopening, so its saved visibility is false and its
		// first child, the body, is gone.
		assertEquals(Boolean.FALSE, sticky.getAttribute().get("StickyViewVisibility"));
		assertEquals(View.GONE, ((ViewGroup) sticky).getChildAt(0).getVisibility());
		assertEquals("sticky words", editText(sticky).getText().toString());
		assertEquals("Wellero.AddIns.Whiteboard.StickyObjectFormatter", sticky.getAttribute().get("FormatterType"));
		EditTextObject textBox = note(EditTextObject.class);
		// The text box stands at the tap point itself, unlike the sticky, which is centred on the
		// tap.
		assertArrayEquals(new int[] { 50, 450 }, box);
		assertArrayEquals(box, place(textBox));
		// Once the dialog is confirmed, the box shows its words in its second child.
		assertEquals("box words", ((TextView) textBox.getChildAt(1)).getText().toString());
		MarkObject mark = note(MarkObject.class);
		assertArrayEquals(new int[] { 600, 60 }, place(mark));
		assertEquals("mark words", mark.getAttribute().get("MarkContent"));
		assertEquals("mark words", editText(mark).getText().toString());
		MaskObject mask = note(MaskObject.class);
		assertArrayEquals(new int[] { 600, 350 }, place(mask));
		assertEquals(View.VISIBLE, mask.getVisibility());
		// The brush colour is saved as the decimal string of Color.GRAY.
		assertEquals(String.valueOf(android.graphics.Color.GRAY), mask.getAttribute().get("BrushColor").toString());
		// In reading mode a tap on the mask takes it away.
		tap(mask, 5, 5);
		assertEquals(View.INVISIBLE, mask.getVisibility());
	}

	/**
	 * The drag starts 60 by 15 pixels inside the sticky's top strip and moves 320 left and 40
	 * down. The note made at 500, 100 from the tap at 700, 250 should end at 180, 140.
	 * CurrentSlice staying at 0 shows that the drag moved the note and did not turn the page.
	 */
	@Test
	public void aStickyNoteDraggedByItsTopStripKeepsItsNewPlaceAndThePageStays() throws Exception {
		ImageSection page = open();
		click(Main.controller.buttonController.stickyNoteButton);
		tap(page, 700, 250);
		int[] at = new int[2];
		note(StickyObject.class).getLocationInWindow(at);
		SampleBooks.swipe(reader, at[0] + 60, at[1] + 15, at[0] - 260, at[1] + 55);
		assertEquals(0, Main.controller.CurrentSlice);
		assertArrayEquals(new int[] { 180, 140 }, place(note(StickyObject.class)));
		reopen();
		assertArrayEquals(new int[] { 180, 140 }, place(note(StickyObject.class)));
	}

	/**
	 * The same drag, ended by ACTION_CANCEL instead of ACTION_UP, must still leave the note where
	 * the last move put it and save that place.
	 */
	@Test
	public void aStickyNoteDragTheSystemCancelsKeepsItsNewPlace() throws Exception {
		ImageSection page = open();
		click(Main.controller.buttonController.stickyNoteButton);
		tap(page, 700, 250);
		int[] at = new int[2];
		note(StickyObject.class).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The events go to the reader activity in window coordinates, so they pass down through
		// the page as real touches do.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 60, at[1] + 15, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at[0] - 260, at[1] + 55, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, at[0] - 260, at[1] + 55, 0));
		idle(1000);
		assertArrayEquals(new int[] { 180, 140 }, place(note(StickyObject.class)));
		reopen();
		assertArrayEquals(new int[] { 180, 140 }, place(note(StickyObject.class)));
	}

	/**
	 * A link note stands at the tap point and saves its address. After reopening, a tap on it
	 * starts an ACTION_VIEW intent for that address.
	 */
	@Test
	public void aLinkNoteMadeFromTheToolBarIsThereWhenTheBookOpensAgainAndOpensItsAddress() throws Exception {
		ImageSection page = open();
		ButtonController buttons = Main.controller.buttonController;
		click(buttons.addHyperlinkButton);
		assertTrue(buttons.addHyperlinkButton.isPressedImageShowed());
		tap(page, 400, 300);
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		editText(address.getWindow().getDecorView()).setText("http://127.0.0.1:8089/fractions");
		address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		// Once OK is pressed, the link button no longer shows as pressed and the touch mode is
		// cleared.
		assertFalse(buttons.addHyperlinkButton.isPressedImageShowed());
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);

		reopen();
		HyperLinkObject link = note(HyperLinkObject.class);
		assertArrayEquals(new int[] { 400, 300 }, place(link));
		tap(link, 5, 5);
		Intent opened = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:8089/fractions", opened.getDataString());
	}

	/**
	 * Makes two stickies and gives the second one text. After reopening, the empty sticky keeps
	 * empty text and an empty Contents attribute. Closing the full sticky needs a yes in a dialog,
	 * and the deletion lasts through another reopen.
	 */
	@Test
	public void aDeletedNoteStaysDeletedAndAnEmptyStickyNoteOpensEmpty() throws Exception {
		ImageSection page = open();
		click(Main.controller.buttonController.stickyNoteButton);
		tap(page, 300, 250);
		click(Main.controller.buttonController.stickyNoteButton);
		tap(page, 700, 250);
		// Index 1 is the sticky made second, at 700, 250.
		editText((View) page.userCreateObjectList.get(1)).setText("to go");

		reopen();
		assertEquals(2, page().userCreateObjectList.size());
		StickyObject empty = (StickyObject) page().userCreateObjectList.get(0), full = (StickyObject) page().userCreateObjectList.get(1);
		assertEquals("", editText(empty).getText().toString());
		assertEquals("", empty.getAttribute().get("Contents"));
		// deleteAsk is true for a note holding text, so its close button opens a dialog asking
		// first.
		assertTrue("a note with text asks first", full.deleteAsk());
		((ViewGroup) full).getChildAt(1).performClick(); // its close button
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		// A deleted note is taken off the page, so it has no parent.
		assertNull(full.getParent());

		reopen();
		assertEquals(1, page().userCreateObjectList.size());
		assertEquals("", editText((View) page().userCreateObjectList.get(0)).getText().toString());
	}

	/**
	 * Saves a text box, then switches to two pages so page 1 is narrower, and a mark tap stores
	 * the notes again at that width. After reopening, the box's left margin must be the same
	 * fraction of the page width, for example 0.4 for a page 1000 wide at first.
	 */
	@Test
	public void aTextBoxLeftAtAnotherPageSizeOpensAtItsPlaceOnThePage() throws Exception {
		ImageSection page = open();
		click(Main.controller.buttonController.textBoxButton);
		tap(page, 400, 300);
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		board.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		int width = page.getWidth();
		Main.controller.buttonController.changeModeButton.performClick(); // two pages: page 1 narrower
		idle(1000);
		assertNotEquals(width, page().getWidth());
		click(Main.controller.buttonController.markButton);
		tap(page(), 10, 10); // the page's notes are kept again at this size

		reopen();
		// Fractions are compared rather than pixels, because the reopened page may differ in width
		// from both earlier sizes; 0.01 allows for rounding.
		assertEquals(400.0 / width, place(note(EditTextObject.class))[0] / (double) page().getWidth(), 0.01);
	}
}
