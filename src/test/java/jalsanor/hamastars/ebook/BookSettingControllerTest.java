/*
 * Checks that a book's bookmark and hidden-page settings are saved in the book folder, so a second
 * controller opened on the same folder reads back what the first one set. A setting file with a
 * bad entry must still open, and it must still accept new bookmarks.
 */
package jalsanor.hamastars.ebook;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.utility.FileOperation;

@RunWith(RobolectricTestRunner.class)
public class BookSettingControllerTest {
	@Rule
	public TemporaryFolder book = new TemporaryFolder();

	@Test
	public void bookmarksAndHiddenPagesAreAddedRemovedAndKeptInPageOrder() {
		// Each test gets a fresh empty folder from the TemporaryFolder rule, so the controller
		// starts with no settings.
		BookSettingController setting = new BookSettingController(book.getRoot().getPath());
		assertTrue(setting.changeBookMark(4));
		assertTrue(setting.changeBookMark(1));
		assertTrue(setting.changeBookMark(2));
		// changeBookMark toggles: true when the page is added, false when it is removed. Pages 4,
		// 1 and 2 are added, then 4 is removed.
		assertFalse("a second tap removes it", setting.changeBookMark(4));
		assertTrue(setting.changeHiddenPage(3));

		BookSettingController reopened = new BookSettingController(book.getRoot().getPath());
		// The reopened list holds 1 then 2, in page order rather than the order they were added.
		assertEquals(2, reopened.getBookMarkPageCount());
		assertEquals(1, reopened.getBookMarkIndexPage(0));
		assertEquals(2, reopened.getBookMarkIndexPage(1));
		assertFalse(reopened.isBookMarkPageExist(4));
		assertTrue(reopened.isHiddenPage(3));
		assertFalse(reopened.isHiddenPage(1));
	}

	@Test
	public void aBrokenSettingFileOpensWithNoBookmarks() {
		// The setting file is written before the controller is built, so the constructor has to
		// cope with the non-numeric entry.
		FileOperation.writeStringToFile(new File(book.getRoot(), BookSettingController.FILE_NAME).getPath(), "BookMark=1,x\n");
		BookSettingController setting = new BookSettingController(book.getRoot().getPath());
		assertFalse(setting.isHiddenPage(1));
		assertTrue(setting.changeBookMark(5));
		// Reopening from disk shows the new page 5 as the last bookmark, so the save worked after
		// the broken load.
		assertEquals(5, new BookSettingController(book.getRoot().getPath()).getBookMarkIndexPage(setting.getBookMarkPageCount() - 1));
	}
}
