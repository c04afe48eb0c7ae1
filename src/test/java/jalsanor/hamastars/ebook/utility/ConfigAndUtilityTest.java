/*
 * Checks static settings and folder helpers of Config and Utility under Robolectric. It covers the
 * trial date and date parsing, string lookup with a fallback, directory setup, target path
 * normalization, and how book folders, category folders and a category's visibility are told
 * apart.
 */
package jalsanor.hamastars.ebook.utility;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingCategoryData;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndUtilityTest {

	@Test
	public void trialEndHasPassedAndBadDatesCountAsPassed() {
		// getDate turns an unparsable string into the epoch, so a broken date counts as already
		// passed.
		assertFalse(new Date().before(Config.getDate(Config.getTryBookCaseDate())));
		assertEquals(new Date(0), Config.getDate("not a date"));
		assertTrue(Config.libraryValidationEnable);
		assertTrue(Config.HOST_URL.startsWith("http://127.0.0.1:"));
	}

	@Test
	public void setupFillsStringsFoldersAndTheOpenBookFolder() {
		Application app = RuntimeEnvironment.getApplication();
		// setStrings fills StringsDic from the app's string resources. Utility.getString reads
		// that dictionary and returns the fallback for a missing key.
		Config.setDirectoryPath(app.getPackageName(), app);
		Config.setStrings(app);
		assertEquals(app.getString(jalsanor.hamastars.R.string.okMsg), Config.StringsDic.get("okMsg"));
		assertEquals(Config.StringsDic.get("okMsg"), Utility.getString("okMsg", "fallback"));
		assertEquals("fallback", Utility.getString("noSuchKey", "fallback"));
		assertTrue(new File(Config.ZipRootDirectoryPath).isDirectory());

		// A trailing slash is dropped when the target path is stored.
		Config.setTargetDirectoryPath("/books/Book1/");
		assertEquals("/books/Book1", Config.getTargetDirectoryPath());
	}

	@Test
	public void bookAndCategoryFoldersAreToldApart() throws Exception {
		File root = RuntimeEnvironment.getApplication().getCacheDir();
		File book = new File(root, "Book1");
		File category = new File(root, "_Category_1");
		book.mkdirs();
		category.mkdirs();
		// Book1 holds an index.dat and counts as a book; _Category_1 holds none and does not.
		// isCategoryDirectory gives the opposite answers.
		new File(book, "index.dat").createNewFile();
		assertTrue(Utility.isBookFolder(book));
		assertFalse(Utility.isBookFolder(category));
		assertTrue(Utility.isCategoryDirectory(category.getPath()));
		assertFalse(Utility.isCategoryDirectory(book.getPath()));

		SellingCategoryData child = new SellingCategoryData("_Category_1", "c", "", "", "", 0, "N", "", "", "", "root", -1, "_Category_1", "Y", "Y", "");
		// The category shows only when its folder exists under the given root and its visible flag
		// has not been set to N.
		assertTrue(Utility.isCategoryCanBeShown(root.getPath(), child));
		assertFalse(Utility.isCategoryCanBeShown(new File(root, "none").getPath(), child));
		child.setVisible("N");
		assertFalse(Utility.isCategoryCanBeShown(root.getPath(), child));
	}
}
