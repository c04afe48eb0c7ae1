package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.stubserver.StoreServer;

/**
 * The bookcase's tools behind its gates: search, drag to reorder, the marquee, the settings panel,
 * and signing in and out through the sign-in dialog against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = BehindTheGates.class, instrumentedPackages = "jalsanor.hamastars.ebook.Loader", qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BookcaseToolsTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private StoreServer server;
	private String host, marqueeUrl, barVersion;
	private File books;

	@Before
	public void setUp() throws Exception {
		server = new StoreServer(data.getRoot(), 0);
		host = Config.HOST_URL;
		marqueeUrl = Config.marqueeURL;
		barVersion = Config.bookCaseBarVersion;
		Config.HOST_URL = "http://127.0.0.1:" + server.getPort() + "/";
		Config.marqueeURL = Config.HOST_URL + "WebService/MarqueeService.asmx";
		// Three books in the default bookcase folder, each with a cover.
		Context app = RuntimeEnvironment.getApplication();
		Config.setDirectoryPath(app.getPackageName(), app);
		books = new File(Config.SDCardRoot, Config.RootDirectoryPath);
		book("Apple", "Ann");
		book("Banana", "Bob");
		book("Cherry", "Carl");
	}

	@After
	public void tearDown() {
		server.stop();
		Config.HOST_URL = host;
		Config.marqueeURL = marqueeUrl;
		Config.bookCaseBarVersion = barVersion;
		Config.isMarqueeEnable = false;
		Config.isEnableBookCaseLoginButton = false;
		Config.isDeletePreviousUserBooksAfterLoginEnabled = false;
		Config.showPageTurnEffect = true;
		Config.PageTurnEffectSmooth = false;
		// The settings, the sign-in and the database are kept for the whole program: the tests
		// after this one start afresh.
		SettingView.setup = null;
		SettingView.setupData = null;
		GlobalSetting.isLogIn = false;
		GlobalSetting.Account = GlobalSetting.PassWord = "";
		GlobalSetting.dataOpenHelper = null;
	}

	private void book(String name, String author) throws Exception {
		File folder = new File(books, name);
		new File(folder, "Resource").mkdirs();
		Files.write(new File(folder, "index.dat").toPath(), ("<Book BookName=\"" + name + "\" BookAuthor=\"" + author
				+ "\" BookPurpose=\"fruit\" BookIntroduction=\"about " + name + "\"/>").getBytes(StandardCharsets.UTF_8));
		try (FileOutputStream out = new FileOutputStream(new File(folder, "Resource/TitlePage.dat"))) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// ---- search ----

	@Test
	public void searchShowsTheMatchingBooksAndClearingShowsThemAll() throws Exception {
		FliperBookCase bookcase = open();

		// An empty search does nothing (the bar turns it down at once): all books stay.
		search(bookcase, "  ");
		assertEquals(3, shelf(bookcase).size());

		search(bookcase, "Carl");
		waitFor(() -> shelf(bookcase).size() == 1);
		assertEquals(List.of("Cherry"), shelf(bookcase));
		SearchBar bar = find(root(bookcase), SearchBar.class).get(0);
		assertEquals("Carl", find(bar, EditText.class).get(0).getText().toString());

		tap(button(bar, "清除"));
		waitFor(() -> shelf(bookcase).size() == 3);
		assertEquals("", find(find(root(bookcase), SearchBar.class).get(0), EditText.class).get(0).getText().toString());
	}

	private void search(FliperBookCase bookcase, String words) {
		SearchBar bar = find(root(bookcase), SearchBar.class).get(0);
		find(bar, EditText.class).get(0).setText(words);
		tap(button(bar, "搜尋"));
	}

	// ---- drag to reorder ----

	@Test
	public void aBookDraggedAlongTheShelfMovesThereAndTheOrderIsSaved() throws Exception {
		book("Date", "Dan");
		book("Elder", "Eve");
		FliperBookCase bookcase = BehindTheGates.start();
		waitFor(() -> shelf(bookcase).size() == 5);
		List<String> before = shelf(bookcase);
		List<View> covers = covers(bookcase);
		int[] first = centre(covers.get(0)), fourth = centre(covers.get(3));

		// Hold the first cover, drag it three places along onto the fourth and let go.
		long down = SystemClock.uptimeMillis();
		touch(bookcase, down, MotionEvent.ACTION_DOWN, first[0], first[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(bookcase, down, MotionEvent.ACTION_MOVE, (first[0] + fourth[0]) / 2, first[1]);
		touch(bookcase, down, MotionEvent.ACTION_UP, fourth[0], fourth[1]);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> after = List.of(before.get(1), before.get(2), before.get(3), before.get(0), before.get(4));
		assertEquals(after, shelf(bookcase));
		String list = new String(Files.readAllBytes(new File(books, "booklist.dat").toPath()), StandardCharsets.UTF_8);
		for (int i = 1; i < after.size(); i++)
			assertTrue(list, list.indexOf("BookName=\"" + after.get(i - 1)) < list.indexOf("BookName=\"" + after.get(i)));
	}

	private void touch(FliperBookCase bookcase, long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		bookcase.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	// ---- marquee ----

	@Test
	public void theMarqueeShowsTheStoreMessagesAndATapOpensTheLink() throws Exception {
		Files.write(new File(data.getRoot(), "marquee.txt").toPath(),
				"New books this week\thttp://127.0.0.1/news\n".getBytes(StandardCharsets.UTF_8));
		Config.isMarqueeEnable = true;
		// Each marquee slides its entries in and out forever, and the first page's marquee, dropped
		// when the books come, slides on beside the new one. With frames that move the clock, the
		// two fill each other's pauses and idle() never ends. Paused, the clock moves only in waitFor.
		ShadowChoreographer.setPaused(true);
		FliperBookCase bookcase = open();
		MarqueeLayer marquee = find(root(bookcase), MarqueeLayer.class).get(0);
		waitFor(() -> find(marquee, TextView.class).size() > 0);
		TextView message = find(marquee, TextView.class).get(0);
		assertEquals("New books this week", message.getText().toString());

		tap(message);
		Intent opened = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/news", opened.getDataString());
	}

	@Test
	public void aMarqueeReplyWithNoEntriesLeavesTheMarqueeEmpty() throws Exception {
		Config.isMarqueeEnable = true;
		// Waits for the books as well: a bookcase still loading would load on into the next test.
		FliperBookCase bookcase = open();
		MarqueeLayer marquee = find(root(bookcase), MarqueeLayer.class).get(0);
		waitFor(() -> marquee.textList != null);
		assertTrue(find(marquee, TextView.class).isEmpty());
	}

	// ---- settings ----

	@Test
	public void theSettingsTurnOffThePageTurnEffectAndPickTheFirstViewAndTheShelfStyle() throws Exception {
		FliperBookCase bookcase = open();
		tap(button(root(bookcase), "設定"));
		SettingView panel = find(root(bookcase), SettingView.class).get(0);
		assertTrue(find(panel, CheckBox.class).get(0).isChecked());

		tap(find(panel, CheckBox.class).get(0));
		tap(text(panel, RadioButton.class, "大綱"));
		tap(text(panel, RadioButton.class, "2"));
		tap(button(panel, "確定"));

		assertFalse(panel.isShown());
		// The reader turns pages without the turning effect.
		assertFalse(Config.showPageTurnEffect);
		assertTrue(Config.PageTurnEffectSmooth);
		assertEquals(2, bookcase.getSharedPreferences(Config.sharedPreferenceName, 0).getInt("bookCaseBackgroundStyle", 1));

		// Opened again, the bookcase shows the detail list first and keeps the choices.
		SettingView.setupData = null;
		FliperBookCase again = BehindTheGates.start();
		waitFor(() -> find(root(again), BookCaseDetailView.class).size() > 0);
		assertFalse(Config.showPageTurnEffect);
		assertTrue(find(root(again), BookCaseDetailView.class).get(0).isShown());
		assertTrue(covers(again).isEmpty());
	}

	// ---- sign in and out ----

	@Test
	public void signingInThroughTheDialogAndOut() throws Exception {
		Files.write(new File(data.getRoot(), "accounts.txt").toPath(), "reader\tsecret\n".getBytes(StandardCharsets.UTF_8));
		FliperBookCase bookcase = startWithLoginButton();

		signIn(bookcase, "reader", "secret");
		waitFor(() -> GlobalSetting.isLogIn);
		assertEquals("登出", button(root(bookcase), "登出").getText().toString());

		tap(button(root(bookcase), "登出"));
		assertFalse(GlobalSetting.isLogIn);
		assertEquals("已登出", ShadowToast.getTextOfLatestToast());
		assertNotNull(button(root(bookcase), "登入"));
	}

	@Test
	public void aWrongPasswordGetsTheFailureMessage() throws Exception {
		Files.write(new File(data.getRoot(), "accounts.txt").toPath(), "reader\tsecret\n".getBytes(StandardCharsets.UTF_8));
		FliperBookCase bookcase = startWithLoginButton();

		signIn(bookcase, "reader", "guess");
		waitFor(() -> "登入失敗".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(GlobalSetting.isLogIn);
		assertNotNull(button(root(bookcase), "登入"));
	}

	@Test
	public void signedOutWithoutTheNetworkTheSavedSignInIsUsed() throws Exception {
		Files.write(new File(data.getRoot(), "accounts.txt").toPath(), "reader\tsecret\n".getBytes(StandardCharsets.UTF_8));
		FliperBookCase bookcase = startWithLoginButton();
		signIn(bookcase, "reader", "secret");
		waitFor(() -> GlobalSetting.isLogIn);
		tap(button(root(bookcase), "登出"));

		// No network: the dialog's account and password are checked against the last sign-in.
		ConnectivityManager connectivity = (ConnectivityManager) bookcase.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		server.stop();
		signIn(bookcase, "reader", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GlobalSetting.isLogIn);
		assertNotNull(button(root(bookcase), "登出"));
	}

	@Test
	public void anotherUserSigningInDeletesThePreviousUsersBooks() throws Exception {
		Files.write(new File(data.getRoot(), "accounts.txt").toPath(), "reader\tsecret\nother\tpass\n".getBytes(StandardCharsets.UTF_8));
		Config.isDeletePreviousUserBooksAfterLoginEnabled = true;
		FliperBookCase bookcase = startWithLoginButton();
		signIn(bookcase, "reader", "secret");
		waitFor(() -> GlobalSetting.isLogIn);
		tap(button(root(bookcase), "登出"));
		assertTrue(new File(books, "booklist.dat").exists());
		assertNotNull(SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, "Apple"));

		// The bookcase wipes the books, their list and their rows, and starts again empty.
		signIn(bookcase, "other", "pass");
		waitFor(bookcase::isFinishing);
		assertFalse(books.exists());
		assertNull(SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, "Apple"));
		Intent restart = shadowOf(bookcase).getNextStartedActivity();
		FliperBookCase again = Robolectric.buildActivity(FliperBookCase.class, restart).setup().get();
		// its loading shows and hides its progress dialog
		waitFor(() -> ShadowDialog.getShownDialogs().contains(again.pd) && !again.pd.isShowing());
		assertTrue(shelf(again).isEmpty());
	}

	private FliperBookCase startWithLoginButton() throws InterruptedException {
		Config.bookCaseBarVersion = "19";
		Config.isEnableBookCaseLoginButton = true;
		return open();
	}

	/** Taps the bar's sign-in button and signs in through the dialog. */
	private void signIn(FliperBookCase bookcase, String account, String password) {
		tap(button(root(bookcase), "登入"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View fields = dialog.getWindow().getDecorView();
		find(fields, EditText.class).get(0).setText(account);
		find(fields, EditText.class).get(1).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- helpers ----

	/** Starts the bookcase and waits for its books on the shelves. */
	private static FliperBookCase open() throws InterruptedException {
		FliperBookCase bookcase = BehindTheGates.start();
		waitFor(() -> shelf(bookcase).size() == 3);
		return bookcase;
	}

	private static View root(FliperBookCase bookcase) {
		return bookcase.getWindow().getDecorView();
	}

	/** The covers shown on the shelves, in order. */
	private static List<View> covers(FliperBookCase bookcase) {
		List<View> covers = new ArrayList<View>();
		for (BookCaseLayer layer : find(root(bookcase), BookCaseLayer.class))
			if (layer.isShown())
				for (int i = 0; i < layer.getChildCount(); i++)
					if (layer.getChildAt(i).getTag() instanceof BookCache.BookXmlData)
						covers.add(((ViewGroup) layer.getChildAt(i)).getChildAt(0));
		return covers;
	}

	/** The names of the books on the shelves, in order. */
	private static List<String> shelf(FliperBookCase bookcase) {
		List<String> names = new ArrayList<String>();
		for (View cover : covers(bookcase))
			names.add(((BookCache.BookXmlData) cover.getTag()).BookName);
		return names;
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	private static <T extends TextView> T text(View root, Class<T> type, String text) {
		for (T view : find(root, type))
			if (view.isShown() && view.getText().toString().equals(text))
				return view;
		throw new AssertionError("no " + text);
	}

	private static TextView button(View root, String text) {
		return text(root, TextView.class, text);
	}

	private static void tap(View view) {
		assertTrue(view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the bookcase's threads and the main looper run until the condition holds. With the frames
	 * paused, a frame's time passes at each look, so the layout waiting for a frame lets the
	 * messages behind it through.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ZERO);
		}
		assertTrue(condition.getAsBoolean());
	}
}
