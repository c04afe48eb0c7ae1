/*
 * Drives OpenBookOperation.startBook against book folders created in a plain activity's cache
 * directory. Each test checks both the boolean result and the activity that the call starts.
 * startBook leaves its results in Config and GlobalSetting, which are process-wide statics.
 * reset() clears randomQuestion after each test so that a set flag cannot send a later test to the
 * question reader.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

@RunWith(RobolectricTestRunner.class)
public class OpenBookOperationTest {

	@After
	public void reset() {
		Config.randomQuestion = false;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void aBookOpensOnlyFromAFolderWithAReadableIndex() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File folder = new File(activity.getCacheDir(), "Book9");
		folder.mkdirs();
		// An empty folder, and then an index.dat whose root tag is never closed, both give false,
		// and neither starts an activity.
		assertFalse("no index.dat", OpenBookOperation.getSelf().startBook(activity, folder.getPath()));
		write(new File(folder, "index.dat"), "<Book Version=\"1.6\"");
		assertFalse("broken index.dat", OpenBookOperation.getSelf().startBook(activity, folder.getPath()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		write(new File(folder, "index.dat"), "<Book Version=\"1.6\"/>");
		write(new File(folder, "CIPHER.dat"), "key");
		// The path passed here ends with a slash, yet the stored target path reads back without
		// it. The CIPHER.dat written beside the index turns the cipher flag on.
		assertTrue(OpenBookOperation.getSelf().startBook(activity, folder.getPath() + "/"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertEquals(folder.getPath(), Config.getTargetDirectoryPath());
		assertEquals("1.6", Config.indexXmlVersion);
		assertTrue(GlobalSetting.isCipherEnable);
	}

	@Test
	public void aRandomQuestionBookOpensInItsOwnReader() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File folder = new File(activity.getCacheDir(), "Book8");
		folder.mkdirs();
		write(new File(folder, "index.dat"), "<Book/>");
		write(new File(folder, "QuestionBase.dat"), "");
		// With randomQuestion set and QuestionBase.dat present, the same call starts
		// RandomQuestionMain instead of Main. No CIPHER.dat is written, so the cipher flag reads
		// false.
		Config.randomQuestion = true;
		assertTrue(OpenBookOperation.getSelf().startBook(activity, folder.getPath()));
		assertEquals(RandomQuestionMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(GlobalSetting.isCipherEnable);
	}
}
