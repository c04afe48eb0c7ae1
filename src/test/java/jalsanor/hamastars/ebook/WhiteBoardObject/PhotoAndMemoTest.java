/*
 * Makes a photo and an audio memo on page 1 of Book 1 through the tool bar, reopens the book to
 * find them again, and checks that erasing the memo deletes its sound file. It also checks that an
 * unreadable picture makes no photo. open starts a reader from the maths app and turns to page 1.
 * choose shows the tool bar and the group holding a button before pressing it, and importPicture
 * runs the import tool up to the picker's result. The recorder and player are Robolectric shadows,
 * so the test writes the memo's file and gives the player its length.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.TextImageButton;
import wellero.mathteaching.MainActivity;

/**
 * The reader's own photos and audio memos on Book 1's first page, made through the tool bar's
 * notes group as a user would, and found again when the book is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndMemoTest {
	/**
	 * The maths app activity, made fresh before each test; each open starts a reader from it.
	 */
	private MainActivity maths;

	@Before
	public void startTheMathsApp() {
		maths = SampleBooks.startTheMathsApp();
	}

	/** Opens Book 1 from the maths app; returns its first page's surface. */
	private Main open() throws InterruptedException {
		// Each call makes a new reader, after which Main.controller and page() refer to that
		// reader's pages.
		Main reader = SampleBooks.open(maths, "1").get();
		Main.controller.jumpPage(0);
		idle(1000);
		return reader;
	}

	private static ImageSection page() {
		return Main.controller.ProcedureSliceList.get(0).motherboard.imageSection;
	}

	/**
	 * Sends a down and an up 50 ms apart at x, y in the view's coordinates, then allows a second
	 * of idle time so a picker, dialog or recorder can start.
	 */
	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
	}

	/** Shows the tool bar and the button's group, then presses button. */
	private static void choose(TextImageButton button) {
		// Only when the button is hidden, the tool bar is shown if needed. Then every group button
		// whose list in toolBarButtonArrays holds this button's id is clicked.
		if (!button.isShown()) {
			if (!Main.controller.toolBarIsShowed)
				tap(Main.controller.toolBarDisplayButton, 5, 5);
			for (java.util.Map.Entry<TextImageButton, Integer> entry : GlobalSetting.toolBarButtonId.entrySet())
				if (GlobalSetting.toolBarButtonArrays.containsKey(entry.getValue())
						&& GlobalSetting.toolBarButtonArrays.get(entry.getValue()).contains(GlobalSetting.toolBarButtonId.get(button)))
					entry.getKey().performClick();
			idle(1000);
		}
		assertTrue(button.isShown());
		button.performClick();
		idle(1000);
	}

	/** Picks, with the import picture tool, the file holding bytes for a tap at x, y. */
	private static void importPicture(Main reader, byte[] bytes, int x, int y) throws Exception {
		choose(Main.controller.buttonController.importPictureButton);
		tap(page(), x, y);
		Intent picker = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// Writes bytes to a cache file and returns its file URI as the picker's OK result, so the
		// reader reads the picture from that file.
		File picked = new File(reader.getCacheDir(), "picked");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(bytes);
		out.close();
		shadowOf(reader).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle(1000);
	}

	private static <T> T note(Class<T> kind) {
		for (Object note : page().userCreateObjectList)
			if (kind.isInstance(note))
				return kind.cast(note);
		return null;
	}

	/**
	 * The note's box, built from its margins and layout size, in the page section's coordinates.
	 */
	private static Rect place(View note) {
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) note.getLayoutParams();
		return new Rect(box.leftMargin, box.topMargin, box.leftMargin + box.width, box.topMargin + box.height);
	}

	/**
	 * Imports a photo and records a memo, then reopens the book and plays the memo. It then erases
	 * the memo and reopens once more to see that only the photo is left.
	 */
	@Test
	public void aPhotoAndAMemoStayWithTheBookAndAnErasedMemoTakesItsFile() throws Exception {
		Main reader = open();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A blank 200 x 100 PNG. The photo is centred on the tap at 300, 200, so it spans 200 to
		// 400 across and 150 to 250 down.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		importPicture(reader, png.toByteArray(), 300, 200);
		PhotoObject photo = note(PhotoObject.class);
		assertEquals(new Rect(200, 150, 400, 250), place(photo));
		assertTrue(photo.isShown());
		// The photo's picture is stored among the book's files under the photo's file name.
		assertTrue(new File(Main.loader.getFilePath(photo.getXFileName())).exists());

		choose(Main.controller.buttonController.audioMemoButton);
		tap(page(), 600, 400);
		// A tap in memo mode starts recording into the file named by the new memo.
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, shadowOf(Main.controller.audioMemoRecorder).getState());
		AudioMemoObject memo = note(AudioMemoObject.class);
		String sound = Main.loader.getFilePath(memo.getXFileName());
		assertEquals(sound, shadowOf(Main.controller.audioMemoRecorder).getOutputPath());
		Rect memoPlace = place(memo);
		assertTrue(memoPlace.contains(600, 400));
		// Pressing the memo button again stops recording and drops the recorder.
		choose(Main.controller.buttonController.audioMemoButton);
		assertNull(Main.controller.audioMemoRecorder);
		// The stand-in recorder writes no sound: the test writes it.
		new FileOutputStream(sound).close();
		// Registers a 60-second length for the file, so the player can start on it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));

		reader.onBackPressed();
		reader = open();
		assertEquals(new Rect(200, 150, 400, 250), place(note(PhotoObject.class)));
		assertNotNull(note(PhotoObject.class).backgroundBitmap);
		memo = note(AudioMemoObject.class);
		assertEquals(memoPlace, place(memo));
		// A tap on the memo makes the media controller play the memo's file.
		tap(memo, 5, 5);
		assertEquals(memo.getXFileName(), Main.controller.mediaPlayController.currentFileName());
		assertTrue(Main.controller.mediaPlayController.SoundPlayer.isPlaying());

		// The eraser dragged from beside the memo onto it, and yes to its question.
		choose(Main.controller.buttonController.eraserButton);
		long t = SystemClock.uptimeMillis();
		// The eraser stroke starts 40 pixels left of the memo and ends at its middle, so the memo
		// is reached by dragging onto it rather than by a tap on it.
		page().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, memoPlace.left - 40, memoPlace.centerY(), 0));
		page().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, memoPlace.centerX() + 2, memoPlace.centerY(), 0));
		page().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, memoPlace.centerX() + 2, memoPlace.centerY(), 0));
		idle(100);
		// A yes to the delete question removes the memo and its sound file and stops playback.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(new File(sound).exists());
		assertFalse(Main.controller.mediaPlayController.SoundPlayer.isPlaying());

		reader.onBackPressed();
		open();
		assertNull(note(AudioMemoObject.class));
		assertNotNull(note(PhotoObject.class));
	}

	/**
	 * A memo drag ended by ACTION_CANCEL must keep the 100 by 50 move and save it.
	 */
	@Test
	public void aMemoDragTheSystemCancelsKeepsTheMemoWhereItWasMoved() throws Exception {
		Main reader = open();
		choose(Main.controller.buttonController.audioMemoButton);
		tap(page(), 600, 400);
		choose(Main.controller.buttonController.audioMemoButton);
		AudioMemoObject memo = note(AudioMemoObject.class);
		// An empty sound file exists for the memo, as it would after a recording.
		new FileOutputStream(Main.loader.getFilePath(memo.getXFileName())).close();
		Rect moved = place(memo);
		moved.offset(100, 50);
		long t = SystemClock.uptimeMillis();
		// The events are in the memo's own coordinates, so the move from 5, 5 to 105, 55 should
		// shift its box by 100, 50.
		memo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		memo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 105, 55, 0));
		memo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, 105, 55, 0));
		idle(100);
		assertEquals(moved, place(memo));

		reader.onBackPressed();
		open();
		assertEquals(moved, place(note(AudioMemoObject.class)));
	}

	/**
	 * An unreadable picture must show a toast, add no note and no file, and end the import mode.
	 */
	@Test
	public void aPictureThatCannotBeReadMakesNoPhoto() throws Exception {
		Main reader = open();
		// Counts the book's files before the import, so a stray copy of the bad picture would show
		// up in the count.
		int files = new File(Main.loader.getFilePath("")).list().length;
		importPicture(reader, "not a picture".getBytes(), 300, 200);
		assertEquals("無法讀取這張圖片", ShadowToast.getTextOfLatestToast());
		assertTrue(page().userCreateObjectList.isEmpty());
		assertEquals(files, new File(Main.loader.getFilePath("")).list().length);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);
	}
}
