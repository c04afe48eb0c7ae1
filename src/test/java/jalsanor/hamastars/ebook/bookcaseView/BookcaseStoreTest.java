/*
 * Drives the bookcase in Robolectric against a local StoreServer that serves the temporary data
 * folder, with Config.HOST_URL pointed at it before each test and restored after. The tests play
 * both user and browser. They build book zips from the Book3 asset, put them where the server or
 * the device expects them, click through the bookcase's own views, and then check the shelves, the
 * database, booklist.dat and the files on disk. Loading and downloading run on the program's own
 * threads, so waitFor pumps the main looper and sleeps until a condition holds. The view helpers
 * look things up by type, visible text or the BookXmlData tag.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MeetingHub.View.FileUpdateConfirmView;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.LoginView;
import jalsanor.hamastars.stubserver.StoreServer;

/**
 * The bookcase's store and downloads, new, edited, imported and deleted books and the meeting
 * hub's update check, against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = BehindTheGates.class, instrumentedPackages = "jalsanor.hamastars.ebook.Loader", qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BookcaseStoreTest {

	/**
	 * A fresh folder per test, so one test's server files and sample zips never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StoreServer server;
	private File data;
	/**
	 * These are read when JUnit creates the test instance, before startStore changes Config, so
	 * stopStore can put back the values the statics held before this test.
	 */
	private final String hostUrl = Config.HOST_URL, bookstoreUrl = Config.bookstoreUrl, barVersion = Config.bookCaseBarVersion;

	@Before
	public void startStore() throws Exception {
		// The server's content root; tests place zips under data/books/<folder>/ and an
		// accounts.txt here.
		data = tmp.newFolder("store");
		// Port 0 is passed and the real port is read back with getPort, so the URL below always
		// matches the listening server.
		server = new StoreServer(data, 0);
		Config.HOST_URL = "http://127.0.0.1:" + server.getPort() + "/";
		// an empty bookstoreUrl makes the bookcase open the store on HOST_URL
		Config.bookstoreUrl = "";
		// the flavour that shows downloads on the shelves
		Config.eBookHubSynDownload = true;
		Context app = RuntimeEnvironment.getApplication();
		// Later tests build paths from Config.SDCardRoot, RootDirectoryPath and
		// ZipRootDirectoryPath, so this runs before any of them.
		Config.setDirectoryPath(app.getPackageName(), app);
	}

	@After
	public void stopStore() {
		// The statics below outlive the activity, so each one the tests touch is put back here.
		// That covers the flags, the download queue, the login state, the selected category and
		// the cached cover images.
		server.stop();
		Config.HOST_URL = hostUrl;
		Config.bookstoreUrl = bookstoreUrl;
		Config.bookCaseBarVersion = barVersion;
		Config.eBookHubSynDownload = Config.isEnableOffsetDownload = Config.isWebAPIEnabled = Config.isCheckBookVersionInBookcaseEnabled = false;
		Config.BookEdit = Config.CurrentBookPosition = 0;
		DownloadQueue.downloadURLQueue.clear();
		DownloadQueue.stopDownload();
		GlobalSetting.dataOpenHelper = null;
		GlobalSetting.newBookV2 = null;
		GlobalSetting.isLogIn = false;
		GlobalSetting.Account = GlobalSetting.PassWord = GlobalSetting.loginToken = GlobalSetting.meetingRoomID = "";
		GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
		FliperBookCase.ImgObjDic.clear();
	}

	@Test
	public void aBookOfTheWebStoreDownloadsOntoTheShelfAndOpens() throws Exception {
		// Three store books; Gone is deleted later, after the page listing it has been fetched.
		sampleBook(new File(data, "books/Store/Shapes.zip"));
		sampleBook(new File(data, "books/Store/50% off.zip"));
		File gone = sampleBook(new File(data, "books/Store/Gone.zip"));
		// Bar 12 is the bar on which openStore finds the bookStoreMsg text.
		Config.bookCaseBarVersion = "12";
		FliperBookCase bookcase = open();

		WebPage page = openStore(bookcase);
		// Passing a null text to find means any visible WebView matches.
		WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
		String storeUrl = shadowOf(web).getLastLoadedUrl();
		// bookstoreUrl was emptied in startStore, so the store page is built from HOST_URL.
		assertEquals(Config.HOST_URL + "PhoneWeb/BookBox.aspx", storeUrl);
		// the test is the browser: it reads the page, and a tap on a book's link is a download
		// that the page hands to the bookcase
		String html = get(storeUrl);
		// link returns the href as the page writes it, and fromStore hands it straight to the
		// WebView's download listener.
		FliperBookCase shelf = fromStore(page, link(html, "Shapes.zip"));
		// Downloads land under RootDirectoryPath in a folder named after the zip without its
		// extension.
		File folder = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/Shapes");
		waitFor(() -> downloaded(shelf, "Shapes"));
		// The name shown comes from the index.xml inside the zip, which is Book3's, not from the
		// zip's file name.
		assertEquals("Book 3", ((BookXmlData) cover(shelf, "Shapes").getTag()).BookName);
		assertTrue(new File(folder, "Resource/Page1.dat").exists());

		click(find(cover(shelf, "Shapes"), ImageView.class, null));
		assertEquals(Main.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		// Opening a book sets the target directory the reader then uses.
		assertEquals(folder.getPath(), Config.getTargetDirectoryPath());

		// a percent sign in a book's name stays in its folder's name
		FliperBookCase sale = fromStore(openStore(shelf), link(html, "50%25%20off.zip"));
		waitFor(() -> downloaded(sale, "50% off"));
		assertTrue(new File(Config.SDCardRoot, Config.RootDirectoryPath + "/50% off/Resource/Page1.dat").exists());

		// a book taken off the server after the page was shown gets the code's message
		gone.delete();
		// built only waits for the shelves; the failure shows later as a toast.
		FliperBookCase again = built(fromStore(openStore(sale), link(html, "Gone.zip")));
		waitFor(() -> Utility.getString("downloadFailed", "").equals(ShadowToast.getTextOfLatestToast()));
		// A failed download leaves the bookcase open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void oneStepDownloadFetchesEveryCategoryOnceSignedIn() throws Exception {
		// One tab-separated account and password line, which the login below types in.
		Files.write(new File(data, "accounts.txt").toPath(), "reader\tsecret\n".getBytes(StandardCharsets.UTF_8));
		sampleBook(new File(data, "books/Science/Shapes.zip"));
		// Bar 27, with the Web API on, is the setup under which the test finds the autoDownloadMsg
		// button.
		Config.bookCaseBarVersion = "27";
		Config.isWebAPIEnabled = true;
		FliperBookCase bookcase = open();
		TextView autoDownload = find(bookcase.getWindow().getDecorView(), TextView.class, Utility.getString("autoDownloadMsg", ""));

		// not signed in yet: the button opens the sign-in form
		click(autoDownload);
		LoginView login = find(bookcase.getWindow().getDecorView(), LoginView.class, null);
		login.getAccountEditText().setText("reader");
		login.getPasswordEditText().setText("secret");
		// find with a text casts to TextView, so the OK label is matched by its exact string.
		click(find(login, TextView.class, Utility.getString("okMsg", "")));
		// Login completes off the main thread; this polls the global flag it sets.
		waitFor(() -> GlobalSetting.isLogIn);

		click(autoDownload);
		waitFor(() -> downloaded(bookcase, "Shapes"));
		// the server's category is made and shown, with its book
		assertEquals("Science", GlobalSetting.latestSelectedBookCaseCategoryID);
		assertEquals("Science", SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, "Science").getName());
		assertNotNull(find(bookcase.getWindow().getDecorView(), TextView.class, "Science"));
		assertTrue(new File(Config.SDCardRoot, Config.ModifyRootDirectoryPath + "/Science/Shapes/index.dat").exists());
	}

	@Test
	public void aDownloadPausedInAnEarlierRunShowsItsProgressAndResumes() throws Exception {
		// 30 of 40 MB: past 21 MB the percent overflowed an int
		File zip = bigBook(new File(data, "books/Store/Atlas.zip"), 40_000_000);
		// pausedEarlier writes the first 30,000,000 bytes as the partial file and saves a queue
		// entry with this offset.
		int offset = 30_000_000;
		String saved = pausedEarlier(zip, offset);
		// 30,000,000 × 100 is 3,000,000,000, beyond int's 2,147,483,647, so the product is taken
		// in long. Divided by a length a little over 40,000,000 it gives 74, the value both bars
		// must show.
		int percent = (int) (offset * 100L / zip.length());

		// No BehindTheGates.start here: pausedEarlier already wrote the validation setting, and
		// the queue must come from the saved preferences.
		ActivityController<FliperBookCase> run = Robolectric.buildActivity(FliperBookCase.class).setup();
		waitFor(() -> cover(run.get(), "Atlas") != null);
		RelativeLayout book = cover(run.get(), "Atlas");
		assertEquals(percent, bar(book).getProgress());
		// The same percentage appears on the cover and on the detail list's row.
		assertEquals(percent, bar(detailRow(run.get(), "Atlas")).getProgress());
		// leaving keeps the queue with its offset
		run.pause().stop().destroy();
		// Destroying the activity writes the queue back with its offset, so the stored set is
		// exactly the entry pausedEarlier made.
		assertEquals(Collections.singleton(saved), prefs().getStringSet("DownloadQueue", null));

		// Emptying the in-memory queue makes the second run rebuild it from the preferences alone.
		DownloadQueue.downloadURLQueue.clear();
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).setup().get();
		waitFor(() -> cover(bookcase, "Atlas") != null);
		ProgressBar progress = bar(cover(bookcase, "Atlas"));
		assertEquals(percent, progress.getProgress());
		// The downloading book starts paused; one tap on its pause button resumes from the offset.
		click(pauseButton(cover(bookcase, "Atlas")));
		waitFor(() -> downloaded(bookcase, "Atlas"));
		assertEquals(100, progress.getProgress());
		assertTrue(new File(Config.SDCardRoot, Config.RootDirectoryPath + "/Atlas/index.dat").exists());
		// The finished zip has the server's full length, so the resumed part was appended, not
		// restarted.
		assertEquals(zip.length(), new File(Config.ZipRootDirectoryPath, "Atlas.zip").length());
	}

	@Test
	public void aNewBookIsMadeFromATemplateWithTheTypedDetails() throws Exception {
		FliperBookCase bookcase = open();
		// setTemplate opens the NewBookV2 form for a book made from a template.
		click(find(bookcase.getWindow().getDecorView(), TextView.class, Utility.getString("setTemplate", "")));
		NewBookV2 form = find(bookcase.getWindow().getDecorView(), NewBookV2.class, null);
		String[] typed = { "Fractions", "Ann", "Halves and quarters", "A first look" };
		// The four EditTexts take name, author, outline and introduction, the same order the check
		// on the shelf's BookXmlData uses below.
		for (int i = 0; i < typed.length; i++)
			find(form, EditText.class, i).setText(typed[i]);
		click(find(form, TextView.class, Utility.getString("okMsg", "")));
		assertEquals(View.GONE, form.getVisibility());

		MaterialView picker = find(bookcase.getWindow().getDecorView(), MaterialView.class, null);
		// The label's parent is the clickable tile of the Green template.
		click((View) find(picker, TextView.class, "Green").getParent());
		assertEquals(View.GONE, picker.getVisibility());
		Intent reader = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(Main.class.getName(), reader.getComponent().getClassName());

		File book = new File(Config.getTargetDirectoryPath());
		// A book made from a template carries both the empty-book and the re-edit marker files.
		assertTrue(new File(book, Config.EmptyBook).exists() && new File(book, Config.isEditBook).exists());
		// The Green template's 01.jpg and 03.jpg become the title and end pages byte for byte.
		assertArrayEquals(asset("emptybook/Green/01.jpg"), Files.readAllBytes(new File(book, "Resource/TitlePage.dat").toPath()));
		assertArrayEquals(asset("emptybook/Green/03.jpg"), Files.readAllBytes(new File(book, "Resource/EndPage.dat").toPath()));
		BookXmlData shown = (BookXmlData) cover(bookcase, book.getName()).getTag();
		assertEquals(Arrays.asList(typed), Arrays.asList(shown.BookName, shown.Author, shown.Outline, shown.Introduction));
		SellingBookData row = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.getPath());
		// The reader is started with the database row's bookID, tying the new folder to its
		// record.
		assertEquals(row.getBookID(), reader.getIntExtra("bookID", -1));
	}

	@Test
	public void aBooksDetailsAreEditedAndKept() throws Exception {
		File shapes = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/Shapes");
		// unzip renames index.xml to index.dat, as the bookcase expects of a book folder.
		unzip(sampleBook(tmp.newFile("Shapes.zip")), shapes);
		// in the ez-book bookcase a book still being made from a template carries the re-edit badge
		assertTrue(new File(shapes, Config.isEditBook).createNewFile());
		BehindTheGates.validated();
		FliperBookCase bookcase = built(Robolectric.buildActivity(FliperBookCase.class,
				new Intent().putExtra("IsGoEzB_BookCase", true)).setup().get());
		waitFor(() -> cover(bookcase, "Shapes") != null);
		// The badge is the view tagged with the isEditBook string itself.
		click(bookcase.getWindow().getDecorView().findViewWithTag(Config.isEditBook));
		NewBook form = find(bookcase.getWindow().getDecorView(), NewBook.class, null);
		// Field 0 shows the book's folder, field 1 its name and field 2 its author.
		assertTrue(find(form, EditText.class, 0).getText().toString().endsWith("/Shapes"));
		assertEquals("Book 3", find(form, EditText.class, 1).getText().toString());
		find(form, EditText.class, 1).setText("Shapes and text");
		find(form, EditText.class, 2).setText("Ann");
		click(find(form, TextView.class, "儲存"));

		// The form is hidden by hiding its parent, not itself.
		assertEquals(View.GONE, ((View) form.getParent()).getVisibility());
		assertNotNull(find(detailRow(bookcase, "Shapes"), TextView.class, "Shapes and text"));
		// Saving rewrites booklist.dat, which is where the new name and author are checked.
		String list = new String(Files.readAllBytes(new File(Config.SDCardRoot, Config.RootDirectoryPath + "/booklist.dat").toPath()), StandardCharsets.UTF_8);
		assertTrue(list, list.contains("BookName=\"Shapes and text\"") && list.contains("Author=\"Ann\""));
	}

	@Test
	public void aBookKeepsItsOwnCoverWhenItsDetailsAreEdited() throws Exception {
		File shapes = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/Shapes");
		unzip(sampleBook(tmp.newFile("Shapes.zip")), shapes);
		assertTrue(new File(shapes, Config.isEditBook).createNewFile());
		// booklist.dat gives the book a cover picture of its own
		File cover = new File(Config.SDCardRoot, "Covers/Shapes.jpg");
		cover.getParentFile().mkdirs();
		Files.write(cover.toPath(), asset("Book3/Resource/Page1.jpg"));
		File list = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/booklist.dat");
		Files.write(list.toPath(), ("<BookList BookNum=\"1\"><Book FilePath=\"" + shapes + "\" BookName=\"Book 3\" ImageIconPath=\""
				+ cover + "\"/></BookList>").getBytes(StandardCharsets.UTF_8));
		BehindTheGates.validated();
		FliperBookCase bookcase = built(Robolectric.buildActivity(FliperBookCase.class,
				new Intent().putExtra("IsGoEzB_BookCase", true)).setup().get());
		waitFor(() -> cover(bookcase, "Shapes") != null);
		click(bookcase.getWindow().getDecorView().findViewWithTag(Config.isEditBook));
		NewBook form = find(bookcase.getWindow().getDecorView(), NewBook.class, null);
		find(form, EditText.class, 2).setText("Ann");
		click(find(form, TextView.class, "儲存"));

		assertEquals(View.GONE, ((View) form.getParent()).getVisibility());
		String saved = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
		// After an edit that touches only the author, the entry still names the same cover file.
		assertTrue(saved, saved.contains("Author=\"Ann\"") && saved.contains("ImageIconPath=\"" + cover + "\""));
	}

	@Test
	public void aZipOpenedFromOutsideIsImportedOntoTheShelf() throws Exception {
		// A zip in a Download folder, the way a file manager would hand one to the app.
		File zip = sampleBook(new File(Config.SDCardRoot, "Download/Shapes.zip"));
		// The controller is built before the validation setting is written, but setup runs after
		// it, so the gate check sees a validated install.
		ActivityController<FliperBookCase> running = Robolectric.buildActivity(FliperBookCase.class);
		BehindTheGates.validated();
		built(running.setup().get());
		// A VIEW intent with a file URI makes the running bookcase finish and start itself again
		// with the zip's path in the uri extra.
		running.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)));
		assertTrue(running.get().isFinishing());
		Intent importing = shadowOf(running.get()).getNextStartedActivity();
		assertEquals(zip.getPath(), importing.getStringExtra("uri"));

		// Started with the uri extra, the bookcase unzips the book and finishes once it is done.
		FliperBookCase unzipping = Robolectric.buildActivity(FliperBookCase.class, importing).setup().get();
		waitFor(() -> unzipping.isFinishing());
		File folder = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/Shapes");
		assertTrue(new File(folder, "index.dat").exists() && new File(folder, "Resource/Page1.jpg").exists());
		// The activity it starts next is the normal bookcase, which must then show the imported
		// book.
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class, shadowOf(unzipping).getNextStartedActivity()).setup().get();
		waitFor(() -> cover(bookcase, "Shapes") != null);
	}

	@Test
	public void aZipWithoutFolderEntriesIsImportedToo() throws Exception {
		File zip = new File(Config.SDCardRoot, "Download/Shapes.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			// Only file entries, with no "Resource/" entry, so the importer must make parent
			// folders itself.
			addAssets(out, "Book3", "");
		}
		BehindTheGates.validated();
		FliperBookCase unzipping = Robolectric.buildActivity(FliperBookCase.class, new Intent().putExtra("uri", zip.getPath())).setup().get();
		waitFor(() -> unzipping.isFinishing());
		File folder = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/Shapes");
		assertTrue(new File(folder, "index.dat").exists() && new File(folder, "Resource/Page1.jpg").exists());
	}

	@Test
	public void aDownloadingBookIsDeletedFromTheShelf() throws Exception {
		File zip = sampleBook(new File(data, "books/Store/Shapes.zip"));
		// A 1000-byte partial file and a saved queue entry put Shapes on the shelf as a paused
		// download.
		pausedEarlier(zip, 1000);
		FliperBookCase bookcase = open();
		waitFor(() -> cover(bookcase, "Shapes") != null);

		// A long press on the pause button asks whether to cancel the download.
		pauseButton(cover(bookcase, "Shapes")).performLongClick();
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("取消下載此電子書?", shadowOf(ask).getMessage().toString());
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(DownloadQueue.downloadURLQueue.isEmpty());
		// Cancelling removes the queue entry, the partial zip and the cover.
		assertFalse(new File(Config.ZipRootDirectoryPath, "Shapes.zip").exists());
		assertNull(cover(bookcase, "Shapes"));
	}

	@Test
	public void theMeetingHubListsTheRoomsBooksWithANewerVersion() throws Exception {
		for (String name : new String[] { "Plan", "Agenda" }) {
			File book = new File(Config.SDCardRoot, Config.RootDirectoryPath + "/" + name);
			unzip(sampleBook(tmp.newFile(name + ".zip")), book);
			// index2.dat ties each book to room Room1 and category Board, which the update check
			// reads.
			Files.write(new File(book, "index2.dat").toPath(), ("<Conference RoomName=\"Room1\" CategoryName=\"Board\" AttachName=\"" + name
					+ "\" Position=\"0\"/>").getBytes(StandardCharsets.UTF_8));
			// Each server copy gets a different modification time from its name's length: Plan
			// 4,000,000,000,000 ms, Agenda 6,000,000,000,000 ms. Each book's version is that time
			// as a string.
			sampleBook(new File(data, "books/Room1/" + name + ".zip")).setLastModified(name.length() * 1000_000_000_000L);
		}
		GlobalSetting.meetingRoomID = "Room1";
		ActivityController<FliperBookCase> first = Robolectric.buildActivity(FliperBookCase.class);
		BehindTheGates.validated();
		// The first run registers both books in the database, so there are rows to edit.
		first.setup();
		waitFor(() -> cover(first.get(), "Agenda") != null);
		first.pause().stop().destroy();
		// the device holds the server's version of Agenda, as a meeting download leaves it
		SellingBookData agenda = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, "Agenda");
		// Agenda's stored version now matches the server's, so only Plan should be offered.
		agenda.setVersion(String.valueOf(new File(data, "books/Room1/Agenda.zip").lastModified()));
		SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, agenda);

		// The check runs only when this flag is set, so the first run above showed no update view.
		Config.isCheckBookVersionInBookcaseEnabled = true;
		FliperBookCase bookcase = built(Robolectric.buildActivity(FliperBookCase.class).setup().get());
		waitFor(() -> find(bookcase.getWindow().getDecorView(), FileUpdateConfirmView.class, null) != null);
		FileUpdateConfirmView updates = find(bookcase.getWindow().getDecorView(), FileUpdateConfirmView.class, null);
		assertNotNull(find(updates, TextView.class, Utility.getString("fileUpdateMsg", "")));
		assertNotNull(find(updates, TextView.class, "Room1"));
		// one row, Plan's: no version on the device, then the server's
		String version = String.valueOf(new File(data, "books/Room1/Plan.zip").lastModified());
		List<String> rows = new ArrayList<>();
		for (TextView text : all(updates, TextView.class))
			if (text.getText().toString().contains("→"))
				rows.add(text.getText().toString());
		// The row text is the book's name, spaces, an arrow and the server's version; Plan has no
		// version on the device, so only the new one follows the arrow.
		assertEquals(Collections.singletonList("Book 3     → " + version), rows);
		click(find(updates, TextView.class, Utility.getString("okMsg", "")));
		assertEquals(View.GONE, updates.getVisibility());
	}

	// ------------------------------------------------------------------------------------------

	/** Starts the bookcase behind its gates and waits, as a user does, until it has built its shelves. */
	private static FliperBookCase open() throws InterruptedException {
		// BehindTheGates.start writes the validation setting, sets the activity up and idles the
		// main looper once.
		return built(BehindTheGates.start());
	}

	/** Waits until the bookcase's load has built its shelves, whose pages then take a fling. */
	private static FliperBookCase built(FliperBookCase bookcase) throws InterruptedException {
		// The shelf pages receive their touch listener only when the loading thread has built
		// them. The grandparent of the first BookCaseLayer having one therefore marks the end of
		// the load.
		waitFor(() -> shadowOf((View) find(bookcase.getWindow().getDecorView(), BookCaseLayer.class, null).getParent().getParent()).getOnTouchListener() != null);
		return bookcase;
	}

	/** Opens the web store from the bookcase's bar; the bookcase closes. */
	private static WebPage openStore(FliperBookCase bookcase) {
		// The bar's store button shows the text in the bookStoreMsg string.
		click(find(bookcase.getWindow().getDecorView(), TextView.class, Utility.getString("bookStoreMsg", "")));
		Intent store = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(WebPage.class.getName(), store.getComponent().getClassName());
		assertTrue(bookcase.isFinishing());
		return Robolectric.buildActivity(WebPage.class, store).setup().get();
	}

	/** A tap on a book link of the store page: the page closes and the bookcase opens with it. */
	private static FliperBookCase fromStore(WebPage page, String link) {
		WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
		// Invokes the WebView's download listener directly with the link, the zip MIME type and
		// length 0, as a tap on the link would.
		shadowOf(web).getDownloadListener().onDownloadStart(link, "", "", "application/zip", 0);
		assertTrue(page.isFinishing());
		// The bookcase opened with the page's outgoing intent is the one that downloads the book.
		return Robolectric.buildActivity(FliperBookCase.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	/**
	 * What an earlier run leaves of a download it paused: the first bytes of the book in the
	 * download folder and, in offset mode, the queue saved at its end. Returns the saved entry.
	 */
	private String pausedEarlier(File zip, int offset) throws Exception {
		Config.isEnableOffsetDownload = true;
		// The partial file takes the zip's own name in the download folder, where a resumed
		// download looks for it.
		File partial = new File(Config.ZipRootDirectoryPath, zip.getName());
		try (InputStream in = Files.newInputStream(zip.toPath()); OutputStream out = Files.newOutputStream(partial.toPath())) {
			byte[] buffer = new byte[1 << 16];
			// Copies exactly offset bytes: each read asks for at most what is left, and the loop
			// stops when left reaches 0 or the stream ends.
			for (int left = offset, n; left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) > 0; left -= n)
				out.write(buffer, 0, n);
		}
		// Semicolon-separated fields: a leading 0, the book's URL on the server, the target
		// category folder, the bytes already fetched and the full length.
		String entry = "0;" + Config.HOST_URL + "books/Store/" + zip.getName() + ";" + Config.defaultBookFolderName + ";" + offset + ";" + zip.length();
		// This writes the validation setting, so tests that build the activity right after
		// pausedEarlier need no further gate step.
		BehindTheGates.validated();
		prefs().edit().putStringSet("DownloadQueue", Collections.singleton(entry)).commit();
		return entry;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
	}

	/** A zip of the maths app's Book3 (index.xml, textlocation.xml, Resource/), its first page as the cover. */
	private static File sampleBook(File zip) throws Exception {
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			// A directory entry first, then Book3's files, then its first page again as
			// TitlePage.jpg, so the book has a cover.
			out.putNextEntry(new ZipEntry("Resource/"));
			addAssets(out, "Book3", "");
			out.putNextEntry(new ZipEntry("Resource/TitlePage.jpg"));
			out.write(asset("Book3/Resource/Page1.jpg"));
		}
		return zip;
	}

	/** Book3 with a filler of the given size, stored as it is. */
	private static File bigBook(File zip, int filler) throws Exception {
		zip.getParentFile().mkdirs();
		// An all-zero filler; its CRC is computed up front because a STORED entry needs its size
		// and CRC set before putNextEntry.
		byte[] zeros = new byte[filler];
		CRC32 crc = new CRC32();
		crc.update(zeros);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			out.putNextEntry(new ZipEntry("Resource/"));
			addAssets(out, "Book3", "");
			ZipEntry entry = new ZipEntry("Resource/Filler.bin");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(filler);
			entry.setCrc(crc.getValue());
			out.putNextEntry(entry);
			out.write(zeros);
		}
		return zip;
	}

	private static void addAssets(ZipOutputStream out, String asset, String entry) throws Exception {
		// AssetManager.list returns the children of a folder and an empty array for a file. That
		// is how the recursion tells folders, which it descends, from files, which it writes.
		String[] children = RuntimeEnvironment.getApplication().getAssets().list(asset);
		if (children != null && children.length > 0) {
			for (String child : children)
				addAssets(out, asset + "/" + child, entry + (entry.isEmpty() ? "" : "/") + child);
			return;
		}
		out.putNextEntry(new ZipEntry(entry));
		out.write(asset(asset));
	}

	private static byte[] asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	private static void unzip(File zip, File folder) throws Exception {
		try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				// Directory entries are skipped; each file's parent folders are made below
				// instead.
				if (entry.isDirectory())
					continue;
				// The replace works on the whole entry name, so any index.xml in any folder
				// becomes index.dat.
				File out = new File(folder, entry.getName().replace("index.xml", "index.dat"));
				out.getParentFile().mkdirs();
				try (InputStream in = file.getInputStream(entry)) {
					Files.copy(in, out.toPath());
				}
			}
		}
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String link(String html, String fileName) {
		// The file name is quoted, so "%" and "." match literally, and it must follow a "/" inside
		// the href.
		Matcher m = Pattern.compile("href=\"([^\"]*/" + Pattern.quote(fileName) + ")\"").matcher(html);
		assertTrue(fileName + " is on the page", m.find());
		return m.group(1);
	}

	/** The shelf's frame of the book in the named folder, null when it is not on the shelves. */
	private static RelativeLayout cover(FliperBookCase bookcase, String folder) {
		return tagged(bookcase.getWindow().getDecorView(), folder, RelativeLayout.class);
	}

	/** True once the book has left the download queue and is on the shelf without its progress bar. */
	private static boolean downloaded(FliperBookCase bookcase, String folder) {
		return DownloadQueue.downloadURLQueue.isEmpty() && cover(bookcase, folder) != null && bar(cover(bookcase, folder)) == null;
	}

	/** The detail list's row of the book in the named folder. */
	private static LinearLayout detailRow(FliperBookCase bookcase, String folder) {
		return tagged(bookcase.getWindow().getDecorView(), folder, LinearLayout.class);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T tagged(View view, String folder, Class<T> type) {
		// Matching "/" + folder at the end keeps "Shapes" from matching a folder such as
		// "MoreShapes".
		if (type.isInstance(view) && view.getTag() instanceof BookXmlData && ((BookXmlData) view.getTag()).FilePath.endsWith("/" + folder))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = tagged(((ViewGroup) view).getChildAt(i), folder, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The book's download progress bar, null when it shows none. */
	private static ProgressBar bar(ViewGroup book) {
		for (int i = 0; i < book.getChildCount(); i++)
			if (book.getChildAt(i) instanceof ProgressBar && !((ProgressBar) book.getChildAt(i)).isIndeterminate())
				return (ProgressBar) book.getChildAt(i);
		for (int i = 0; i < book.getChildCount(); i++)
			if (book.getChildAt(i) instanceof ViewGroup && bar((ViewGroup) book.getChildAt(i)) != null)
				return bar((ViewGroup) book.getChildAt(i));
		return null;
	}

	/** The pause and resume button on a downloading book's cover. */
	private static ImageView pauseButton(RelativeLayout book) {
		for (int i = 0; i < book.getChildCount(); i++)
			if (book.getChildAt(i) instanceof ImageView && book.getChildAt(i).getTag() instanceof Thread)
				return (ImageView) book.getChildAt(i);
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the program's threads and its main thread run until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 rounds of main-looper idling and a 20 ms sleep, about a minute. The last idle
		// and assert after the loop fail the test if the condition never held.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}

	private static void click(View view) {
		assertNotNull(view);
		// performClick returns true only when a click listener ran, so a view that ignores clicks
		// fails here; the idle then runs what the click posted.
		assertTrue(view.performClick());
		idle();
	}

	private static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Each round asks for the match at index found.size(), so the walk restarts from the top
		// and stops at the first index with no match.
		for (T next; (next = find(view, type, found.size())) != null; )
			found.add(next);
		return found;
	}

	/** The first shown view of the type (with the text, for a TextView) under view. */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		return find(view, type, text, new int[] { 0 });
	}

	/** The index-th shown view of the type under view. */
	private static <T extends View> T find(View view, Class<T> type, int index) {
		return find(view, type, null, new int[] { index });
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, String text, int[] skip) {
		// Invisible and gone views are skipped along with their whole subtree, so hidden forms and
		// bars are never found.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// skip is one shared array, so matches are counted across the whole depth-first walk. The
		// post-decrement means index 0 returns the first match and index 2 the third. The TextView
		// cast happens only when a text is given.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())) && skip[0]-- == 0)
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text, skip);
				if (found != null)
					return found;
			}
		return null;
	}
}
