/*
 * Checks BookListXml, the list of books kept in an XML file, against real files in a JUnit
 * temporary folder. Each test makes a fresh "Shelf" folder, writes through one BookListXml and
 * reads back through a new instance on the same path, so only what reached the disk counts.
 * Appends and removals are expected on disk at once, while a swap is saved by WriteBackXmlFile.
 * Attributes missing from the file keep their default values.
 */
package jalsanor.hamastars.ebook.Loader;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import jalsanor.hamastars.ebook.BookCache;

@RunWith(RobolectricTestRunner.class)
public class BookListXmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only FilePath and BookName are set; every other field keeps the default that BookXmlData
	 * gives it.
	 */
	private static BookCache.BookXmlData book(String path, String name) {
		BookCache.BookXmlData book = new BookCache.BookXmlData();
		book.FilePath = path;
		book.BookName = name;
		return book;
	}

	private String listPath() throws Exception {
		// TemporaryFolder refuses to create the same folder twice, so each test calls this once;
		// the folder name is what getCategories reports.
		return new File(tmp.newFolder("Shelf"), "booklist.dat").getPath();
	}

	@Test
	public void appendFindRemoveAreSavedAtOnce() throws Exception {
		String path = listPath();
		BookListXml list = new BookListXml(path);
		assertEquals(0, list.BookNumber());
		assertTrue(list.AppendBook(book("/b/A", "A")));
		assertTrue(list.AppendBook(book("/b/B", "B")));
		// Duplicates are found by FilePath alone, so a different BookName does not make the entry
		// new.
		assertFalse("the same FilePath is not listed twice", list.AppendBook(book("/b/A", "A2")));
		assertEquals(1, list.findIndexByFilePath("/b/B"));
		assertEquals(-1, list.findIndexByFilePath("/b/C"));
		assertTrue(list.isInBookCase("/b/A"));

		// A second instance reads the file again, so the count proves the appends were written.
		assertEquals("appends are written without WriteBackXmlFile", 2, new BookListXml(path).BookNumber());
		list.RemoveBookByFilePath("/b/A");
		BookListXml again = new BookListXml(path);
		assertEquals(1, again.BookNumber());
		assertEquals("B", again.getBook(0).BookName);
		assertEquals("Shelf", again.getCategories());
	}

	@Test
	public void swapAndRefreshAreReadBackWithEveryField() throws Exception {
		String path = listPath();
		BookListXml list = new BookListXml(path);
		BookCache.BookXmlData a = book("/b/A", "A");
		a.Author = "au";
		a.Outline = "out";
		a.Introduction = "line1\nline2";
		a.ImageIconPath = "/i.png";
		a.IsBookMark = true;
		a.RoomName = "r";
		a.AttachName = "att";
		a.Position = 3;
		list.AppendBook(a);
		list.AppendBook(book("/b/B", "B"));
		list.AppendBook(book("/b/C", "C"));
		// Swapping 0 and 2 turns A, B, C into C, B, A, which the file only holds after
		// WriteBackXmlFile.
		list.SwapElement(0, 2);
		list.WriteBackXmlFile();

		BookListXml again = new BookListXml(path);
		assertEquals("/b/C", again.getBookByPos(0).FilePath);
		BookCache.BookXmlData read = again.getBook(2);
		assertEquals("A", read.BookName);
		assertEquals("au", read.Author);
		assertEquals("out", read.Outline);
		assertEquals("line1\nline2", read.Introduction);
		assertEquals("/i.png", read.ImageIconPath);
		assertTrue(read.IsBookMark);
		assertEquals("r", read.RoomName);
		assertEquals("att", read.AttachName);
		assertEquals(3, read.Position);

		// The raw file is parsed with DOM to check that the BookNum attribute on the root counts
		// all three books.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		assertEquals("3", root.getAttribute("BookNum"));

		BookCache.BookXmlData edited = book("/b/B2", "B2");
		edited.Position = 1;
		// The edited record's Position of 1 picks the entry it replaces, B, and the change must be
		// saved without WriteBackXmlFile.
		again.RefreshBookData(edited);
		assertEquals("B2", new BookListXml(path).getBook(1).BookName);
	}

	@Test
	public void missingAttributesKeepTheDefaults() throws Exception {
		String path = listPath();
		FileWriter writer = new FileWriter(path);
		// The file holds one Book element with only FilePath, so every other field comes from the
		// defaults.
		writer.write("<BookList BookNum=\"1\"><Book FilePath=\"/b/A\"/></BookList>");
		writer.close();
		BookCache.BookXmlData read = new BookListXml(path).getBook(0);
		assertEquals("/b/A", read.FilePath);
		assertEquals("", read.BookName);
		// An absent Date reads as the string "0", not an empty string.
		assertEquals("0", read.Date);
		assertEquals(0, read.Position);
		assertFalse(read.IsBookMark);
	}
}
