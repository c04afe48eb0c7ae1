package jalsanor.hamastars.ebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * The open book's own settings, held in Main.bookSettingController: its bookmarked pages and its
 * hidden pages (zero-based page indexes). They are kept in BookSetting.dat in the book's folder,
 * as BookMark=1,4 and HiddenPage=3, so they are there when the book opens again.
 */
public class BookSettingController {
	static final String DEV = "BookSettingController";
	public static final String FILE_NAME = "BookSetting.dat";

	private File file;
	private List<Integer> bookMarkPages = new ArrayList<Integer>();
	private List<Integer> hiddenPages = new ArrayList<Integer>();

	/** Reads the settings of the book in bookDirectory; a book without the file has none. */
	public BookSettingController(String bookDirectory) {
		file = new File(bookDirectory, FILE_NAME);
		if (!file.exists())
			return;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
			read(properties.getProperty("BookMark", ""), bookMarkPages);
			read(properties.getProperty("HiddenPage", ""), hiddenPages);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "BookSettingController", e.toString());
		}
	}

	private static void read(String pages, List<Integer> list) {
		for (String page : pages.split(","))
			if (page.trim().length() > 0)
				list.add(Integer.parseInt(page.trim()));
		Collections.sort(list);
	}

	public int getBookMarkPageCount() {
		return bookMarkPages.size();
	}

	/** The page of the position-th bookmark, in page order. */
	public int getBookMarkIndexPage(int position) {
		return bookMarkPages.get(position);
	}

	public boolean isBookMarkPageExist(int page) {
		return bookMarkPages.contains(page);
	}

	public boolean isHiddenPage(int page) {
		return hiddenPages.contains(page);
	}

	/** Adds the page's bookmark, or removes it when the page has one, and saves. */
	public boolean changeBookMark(int page) {
		return change(bookMarkPages, page);
	}

	/** Hides the page, or shows it again when it is hidden, and saves. */
	public boolean changeHiddenPage(int page) {
		return change(hiddenPages, page);
	}

	/** Returns whether the page is in the list afterwards. */
	private boolean change(List<Integer> list, int page) {
		boolean added = !list.remove(Integer.valueOf(page));
		if (added) {
			list.add(page);
			Collections.sort(list);
		}
		save();
		return added;
	}

	private void save() {
		Properties properties = new Properties();
		properties.setProperty("BookMark", join(bookMarkPages));
		properties.setProperty("HiddenPage", join(hiddenPages));
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "save", e.toString());
		}
	}

	private static String join(List<Integer> list) {
		StringBuilder text = new StringBuilder();
		for (int page : list)
			text.append(text.length() > 0 ? "," : "").append(page);
		return text.toString();
	}
}
