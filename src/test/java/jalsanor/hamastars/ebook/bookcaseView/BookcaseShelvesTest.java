package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The bookcase's shelves and its category screen, behind the gates: the books of a category come
 * from its folder, its booklist.dat and the database, open in the reader, and the categories are
 * browsed and edited.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = BehindTheGates.class, instrumentedPackages = "jalsanor.hamastars.ebook.Loader", qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BookcaseShelvesTest {

	/** The bookcase's folder, SDCardRoot/ModifyRootDirectoryPath, and the default category's. */
	private File root, books;

	@Before
	public void folders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Config.assetManager = app.getAssets();
		Config.setDirectoryPath(app.getPackageName(), app);
		Utility.initSQLite(app, true, Config.dbName);
		GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
		GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
		root = new File(Config.SDCardRoot, Config.ModifyRootDirectoryPath);
		books = new File(root, Config.defaultBookFolderName);
		// The default category: two books, one of them in booklist.dat with its own name, a book
		// booklist.dat still lists but that is gone, and the sub-category Tales with one book.
		book(books, "Book1");
		File second = book(books, "Book2");
		book(new File(books, "Tales"), "Book3");
		write(new File(books, "booklist.dat"), "<BookList BookNum=\"2\">"
				+ "<Book FilePath=\"" + second + "\" BookName=\"Second book\" Author=\"Ann\"/>"
				+ "<Book FilePath=\"" + new File(books, "Lost") + "\" BookName=\"Lost book\"/></BookList>");
	}

	@After
	public void reset() {
		SettingView.setup = null;
		SettingView.setupData = null;
		Config.BookCaseCategoryState = 1;
		Config.bookCaseBarVersion = "16";
	}

	@Test
	public void theShelvesShowTheCategorysFoldersAndABookOpensInTheReader() throws Exception {
		FliperBookCase bookcase = start();
		// booklist.dat's order and names first, then the folders it did not list, then the
		// sub-categories; the gone book leaves the list.
		assertEquals(List.of("Second book", "Book 1", "Tales"), shelf(bookcase));
		BookListXml list = new BookListXml(new File(books, "booklist.dat").getPath());
		assertEquals(2, list.BookNumber());
		assertEquals(new File(books, "Book1").getPath(), list.getBook(1).FilePath);
		// The database learns the books and the sub-category.
		assertEquals(Config.defaultBookCaseCategoryID, SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, "Book2").getCategoryID());
		assertEquals(Config.defaultBookCaseCategoryID, SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, "Tales").getParentID());
		// The line below the shelves names the category.
		assertEquals(View.VISIBLE, text(bookcase, "我的書櫃").getVisibility());

		// One shelf page holds every book, so a sideways fling keeps it.
		ViewFlipper flipper = flippers(bookcase).get(0);
		fling(flipper.getCurrentView(), -600);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(1, flipper.getChildCount());

		tapBook(bookcase, "Book 1");
		Intent reader = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(Main.class.getName(), reader.getComponent().getClassName());
		assertEquals(new File(books, "Book1").getPath(), Config.getTargetDirectoryPath());
	}

	@Test
	public void aSubCategoryOpensAndBackReturnsToItsParent() throws Exception {
		// The bar that has 回上層.
		Config.bookCaseBarVersion = "27";
		FliperBookCase bookcase = start();
		TextView back = text(bookcase, "回上層");
		assertEquals(View.GONE, back.getVisibility());

		find(bookcase.getWindow().getDecorView(), v -> v.getTag() instanceof FliperBookCase.CategoryXmlData && v.hasOnClickListeners()).get(0).performClick();
		settle(bookcase);
		assertEquals(List.of("Book 3"), shelf(bookcase));
		assertEquals("Tales", GlobalSetting.latestSelectedBookCaseCategoryID);
		assertEquals(View.VISIBLE, back.getVisibility());

		back.performClick();
		settle(bookcase);
		assertEquals(List.of("Second book", "Book 1", "Tales"), shelf(bookcase));
		assertEquals(View.GONE, back.getVisibility());

		// This bar's 返回 leaves the bookcase.
		text(bookcase, "返回").performClick();
		assertTrue(bookcase.isFinishing());
	}

	@Test
	public void theSettingsChooseTheShelvesLookAndTheDetailListTheBookcaseOpensWith() throws Exception {
		FliperBookCase bookcase = start();
		assertEquals(View.VISIBLE, flippers(bookcase).get(0).getVisibility());
		assertEquals(View.INVISIBLE, flippers(bookcase).get(1).getVisibility());

		text(bookcase, "設定").performClick();
		text(bookcase, "2").performClick();
		text(bookcase, "大綱").performClick();
		text(bookcase, "確定").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Style 2 repaints the bar and the shelves at once (slate bar, blue-grey shelf).
		Bitmap screen = screen(bookcase);
		assertColour(0x1f2f45, screen.getPixel(300, 20));
		assertColour(0x5d7b99, screen.getPixel(640, 500));
		bookcase.finish();

		// The next start opens with the detail list: the same books and sub-category, and a tap
		// on a cover opens its book.
		bookcase = start();
		ViewFlipper details = flippers(bookcase).get(1);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals(View.INVISIBLE, flippers(bookcase).get(0).getVisibility());
		List<View> covers = find(details, v -> v.getTag() instanceof BookCache.BookXmlData && v.hasOnClickListeners());
		assertEquals(2, covers.size());
		assertEquals("Second book", ((BookCache.BookXmlData) covers.get(0).getTag()).BookName);
		assertEquals(1, find(details, v -> v.getTag() instanceof FliperBookCase.CategoryXmlData && v.hasOnClickListeners()).size());
		covers.get(1).performClick();
		assertEquals(Main.class.getName(), shadowOf(bookcase).getNextStartedActivity().getComponent().getClassName());
		assertEquals(new File(books, "Book1").getPath(), Config.getTargetDirectoryPath());
	}

	@Test
	public void theCategoryScreenListsAddsRenamesAndDeletesCategories() throws Exception {
		// A category folder put beside the bookcase's folders by hand.
		book(new File(root, "Comics"), "Book4");
		FliperBookCase bookcase = start();
		text(bookcase, "分類").performClick();
		BookCategoryMain categories = next(bookcase, BookCategoryMain.class);
		assertTrue(bookcase.isFinishing());
		// The tree with each category's books, the folder found on the disk among them.
		assertEquals(List.of("我的書櫃 (2)", "└Tales (1)", "Comics (1)"), rows(categories));

		// An empty name adds nothing: the box asks for a name, and 完成 leaves the adding.
		text(categories, "新增分類").performClick();
		EditText name = (EditText) find(categories.getWindow().getDecorView(), v -> v instanceof EditText).get(0);
		assertEquals(Config.StringsDic.get("keyInCategoryNameMsg"), name.getHint().toString());
		text(categories, "完成").performClick();
		assertEquals(View.VISIBLE, text(categories, "新增分類").getVisibility());
		assertEquals(3, rows(categories).size());

		// A new category, and one below it.
		addCategory(categories, "Poems", null);
		SellingCategoryData poems = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, "Poems");
		assertEquals("-1", poems.getParentID());
		assertTrue(new File(root, poems.getCategoryID()).isDirectory());
		addCategory(categories, "Haiku", "Poems (0)");
		SellingCategoryData haiku = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, "Haiku");
		assertEquals(poems.getCategoryID(), haiku.getParentID());
		assertTrue(new File(root, poems.getCategoryID() + "/" + haiku.getCategoryID()).isDirectory());
		assertTrue(rows(categories).contains("└Haiku (0)"));

		// Rename.
		longPress(categories, "└Haiku (0)", 1);
		EditText newName = (EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), v -> v instanceof EditText).get(0);
		newName.setText("Short poems");
		ok();
		assertEquals("完成", message());
		assertTrue(rows(categories).contains("└Short poems (0)"));

		// The default category and a category with a sub-category stay, each with the code's word.
		longPress(categories, "我的書櫃 (2)", 0);
		// (The test device speaks English, so the words are spaced.)
		assertEquals("預設 分類 我的書櫃 無法 刪除", message());
		longPress(categories, "Poems (0)", 0);
		assertEquals("此分類(Poems)含有子分類，無法刪除", message());
		assertTrue(new File(root, poems.getCategoryID()).isDirectory());

		// A category with books asks first, naming its books, and then goes with them.
		longPress(categories, "Comics (1)", 0);
		assertEquals(Config.StringsDic.get("confirmDeleteCategoryMsg") + " Comics ?\n" + Config.StringsDic.get("existBooksMsg") + ":\nBook4\n", message());
		ok();
		assertEquals(Config.StringsDic.get("deleteSuccessMsg"), message());
		assertFalse(new File(root, "Comics").exists());
		assertFalse(rows(categories).contains("Comics (1)"));

		// A tap on a category opens its shelves.
		row(categories, "└Tales (1)").performClick();
		FliperBookCase tales = next(categories, FliperBookCase.class);
		settle(tales);
		assertEquals(List.of("Book 3"), shelf(tales));
	}

	@Test
	public void deletingOneOfTwoCategoriesOfTheSameNameLeavesTheOthersBooks() throws Exception {
		FliperBookCase bookcase = start();
		text(bookcase, "分類").performClick();
		BookCategoryMain categories = next(bookcase, BookCategoryMain.class);
		addCategory(categories, "Poems", null);
		File first = new File(root, SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, "Poems").getCategoryID());
		book(first, "Book4");
		addCategory(categories, "Poems", null);
		assertTrue(rows(categories).containsAll(List.of("Poems (1)", "Poems (0)")));

		longPress(categories, "Poems (0)", 0);
		assertEquals(Config.StringsDic.get("confirmDeleteCategoryMsg") + " Poems ?", message());
		ok();
		assertTrue(new File(first, "Book4/index.dat").isFile());
		assertTrue(rows(categories).contains("Poems (1)"));
		assertFalse(rows(categories).contains("Poems (0)"));
	}

	@Test
	public void aNewSubCategoryIsTheOneTheShelvesOpen() throws Exception {
		FliperBookCase bookcase = start();
		text(bookcase, "分類").performClick();
		BookCategoryMain categories = next(bookcase, BookCategoryMain.class);
		addCategory(categories, "Poems", null);
		addCategory(categories, "Haiku", "Poems (0)");
		text(categories, "返回").performClick();
		// The shelves of the new category: none of the default category's books, and its name
		// below them.
		FliperBookCase again = next(categories, FliperBookCase.class);
		built(again);
		assertEquals(List.of(), shelf(again));
		assertEquals(View.VISIBLE, text(again, "Haiku").getVisibility());
	}

	@Test
	public void backFromTheCategoryScreenShowsTheShelvesWithTheNamesGivenThere() throws Exception {
		FliperBookCase bookcase = start();
		text(bookcase, "分類").performClick();
		BookCategoryMain categories = next(bookcase, BookCategoryMain.class);
		longPress(categories, "└Tales (1)", 1);
		((EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("Fairy tales");
		ok();
		text(categories, "返回").performClick();
		assertTrue(categories.isFinishing());
		// The shelves take a sub-category's name from the database.
		FliperBookCase again = next(categories, FliperBookCase.class);
		settle(again);
		assertEquals(List.of("Second book", "Book 1", "Fairy tales"), shelf(again));
	}

	@Test
	public void backLeavesTheBookcaseForTheAddressItCameFrom() throws Exception {
		BehindTheGates.validated();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FliperBookCase.class).putExtra("rurl", "http://example.com/shelf");
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class, intent).setup().get();
		settle(bookcase);
		bookcase.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bookcase.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bookcase).getResultCode());
		Intent next = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://example.com/shelf", next.getDataString());
	}

	// ---- the user's hands ----

	private void addCategory(BookCategoryMain categories, String name, String parentRow) {
		text(categories, "新增分類").performClick();
		if (parentRow != null) {
			text(categories, "父分類 : 無").performClick();
			row(categories, parentRow).performClick();
		}
		((EditText) find(categories.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText(name);
		text(categories, "完成").performClick();
	}

	/** Long-presses the category row and picks item 0 (delete) or 1 (edit). */
	private void longPress(BookCategoryMain categories, String name, int item) {
		row(categories, name).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void tapBook(Activity activity, String name) {
		find(activity.getWindow().getDecorView(), v -> v.getTag() instanceof BookCache.BookXmlData && v.hasOnClickListeners()
				&& ((BookCache.BookXmlData) v.getTag()).BookName.equals(name)).get(0).performClick();
	}

	private static void fling(View page, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = 700, y = 400;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	// ---- what the screens show ----

	/** The names on the shown shelves, books and sub-categories, in order. */
	private static List<String> shelf(FliperBookCase bookcase) {
		List<String> names = new ArrayList<String>();
		for (View layer : find(bookcase.getWindow().getDecorView(), v -> v instanceof BookCaseLayer))
			for (int i = 0; i < ((ViewGroup) layer).getChildCount(); i++) {
				Object tag = ((ViewGroup) layer).getChildAt(i).getTag();
				if (tag instanceof BookCache.BookXmlData)
					names.add(((BookCache.BookXmlData) tag).BookName);
				else if (tag instanceof FliperBookCase.CategoryXmlData)
					names.add(((FliperBookCase.CategoryXmlData) tag).categoryName);
			}
		return names;
	}

	/** The shelves' flipper and the detail list's. */
	private static List<ViewFlipper> flippers(Activity bookcase) {
		List<ViewFlipper> flippers = new ArrayList<ViewFlipper>();
		for (View v : find(bookcase.getWindow().getDecorView(), v -> v instanceof ViewFlipper))
			flippers.add((ViewFlipper) v);
		return flippers;
	}

	private static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The pixel is the colour, give or take what JPEG pictures change. */
	private static void assertColour(int rgb, int pixel) {
		for (int shift = 0; shift <= 16; shift += 8)
			assertEquals(Integer.toHexString(pixel), (rgb >> shift) & 0xff, (pixel >> shift) & 0xff, 6);
	}

	/** The category screen's row that shows the words. */
	private static View row(BookCategoryMain categories, String words) {
		return (View) text(categories, words).getParent();
	}

	/** The category screen's rows, top down. */
	private static List<String> rows(BookCategoryMain categories) {
		List<View> texts = find(categories.getWindow().getDecorView(), v -> v instanceof TextView && v.getTag() instanceof String
				&& ((String) v.getTag()).contains("-=??=-"));
		texts.sort((a, b) -> ((View) a.getParent()).getTop() - ((View) b.getParent()).getTop());
		List<String> rows = new ArrayList<String>();
		for (View v : texts)
			rows.add(((TextView) v).getText().toString());
		return rows;
	}

	private static TextView text(Activity activity, String words) {
		return (TextView) find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(words)).get(0);
	}

	private static List<View> find(View view, java.util.function.Predicate<View> wanted) {
		List<View> found = new ArrayList<View>();
		if (wanted.test(view))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(find(((ViewGroup) view).getChildAt(i), wanted));
		return found;
	}

	// ---- starting ----

	/** Starts the bookcase behind its gates and waits for its shelves. */
	private static FliperBookCase start() throws Exception {
		FliperBookCase bookcase = BehindTheGates.start();
		settle(bookcase);
		return bookcase;
	}

	/** Starts the activity the last one asked for. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Waits, a minute at most, for the bookcase's loading thread to fill the shelves and for its
	 * covers' thread to show every cover.
	 */
	private static void settle(FliperBookCase bookcase) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			List<View> covers = find(bookcase.getWindow().getDecorView(), v -> v instanceof ImageView && v.getTag() instanceof BookCache.BookXmlData);
			if (!covers.isEmpty() && covers.stream().allMatch(v -> ((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null))
				return;
			Thread.sleep(20);
		}
		fail("the shelves or their covers did not show");
	}

	/** Waits, a minute at most, for the bookcase's loading thread to build its shelves, with books or none. */
	private static void built(FliperBookCase bookcase) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			List<View> layers = find(bookcase.getWindow().getDecorView(), v -> v instanceof BookCaseLayer);
			if (!layers.isEmpty() && shadowOf((View) layers.get(0).getParent().getParent()).getOnTouchListener() != null)
				return;
			Thread.sleep(20);
		}
		fail("the shelves did not show");
	}

	/** A copy of an asset book as a book folder: index.dat and its Resource pictures. */
	private static File book(File category, String asset) {
		File book = new File(category, asset);
		FileOperation.copyAssetsFolder(asset + "/Resource", book + "/Resource", true);
		FileOperation.copyAssetsFile(asset + "/index.xml", book + "/index.dat");
		return book;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
