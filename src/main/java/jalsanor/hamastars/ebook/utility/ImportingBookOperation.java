package jalsanor.hamastars.ebook.utility;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;

/**
 * Bringing books into the bookcase: from a file the app was opened with (imported by the
 * Unzipper) or from an address (queued for the DownLoader).
 */
public class ImportingBookOperation {
	static final String DEV = "ImportingBookOperation";

	/**
	 * The extension of the file name at the end of path, in lower case and without the dot; ""
	 * when it has none. "/sdcard/Book1.APA" gives "apa".
	 */
	public static String getExtension(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		if (fileName.lastIndexOf(".") == -1)
			return "";
		return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
	}

	/**
	 * Adds the book at url to the end of the download queue, into the folder of the category
	 * categoryID (the ID itself when the category is not in the database). rawUrlPath is the
	 * address as it was given; its "page=" part opens the book at that page once unzipped. With
	 * offset downloads the book gets its (not yet started) download thread now, so the shelves can
	 * show its pause and resume button. The download itself is begun by DownLoader.
	 */
	public static void insertIntoDownloadingQueue(String url, String categoryID, FliperBookCase fliperBookCase, String rawUrlPath) {
		DebugMessage.functionLog(DEV, "insertIntoDownloadingQueue");
		if (DownloadQueue.downloadURLQueue == null)
			DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
		SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, categoryID);
		DownloadingBook book = new DownloadingBook(url, categoryData != null ? categoryData.getFoldName() : categoryID, rawUrlPath);
		if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
			book.setDownloadThread(new DownLoader(fliperBookCase).new MyDownloadThread(0, 0, url));
		synchronized (DownloadQueue.downloadURLQueue) {
			DownloadQueue.downloadURLQueue.add(book);
		}
		DebugMessage.informationLog(DEV, "insertIntoDownloadingQueue", url + " -> " + book.getCategoryFolderName() + ", queue size = "
				+ DownloadQueue.downloadURLQueue.size());
	}

	/**
	 * Acts on why the bookcase was opened: the extra "uri" (a shared or opened file, passed on by
	 * onNewIntent) is imported into the bookcase; an http(s) address as the intent data (a book
	 * link from the web store) is downloaded into the current category and shown on its shelf.
	 * Any other opening does nothing. This runs at the end of the bookcase's onCreate: with its
	 * load thread on, the shelves are not built yet, and the build that follows shows the queued
	 * book; without it they are built already and are refreshed here.
	 */
	public static void determineAppOpeningReason(Intent intent, FliperBookCase fliperBookCase) {
		DebugMessage.functionLog(DEV, "determineAppOpeningReason");
		Uri data = intent.getData();
		if (intent.getExtras() != null && intent.getExtras().containsKey("uri")) {
			String path = intent.getExtras().getString("uri");
			DebugMessage.informationLog(DEV, "determineAppOpeningReason", "import " + path);
			Unzipper unzipper = new Unzipper(fliperBookCase);
			unzipper.setImport();
			unzipper.setPath(path);
			unzipper.unZipFile();
		} else if (data != null && ("http".equalsIgnoreCase(data.getScheme()) || "https".equalsIgnoreCase(data.getScheme()))) {
			String url = data.toString();
			DebugMessage.informationLog(DEV, "determineAppOpeningReason", "download " + url);
			insertIntoDownloadingQueue(url, GlobalSetting.latestSelectedBookCaseCategoryID, fliperBookCase, url);
			new DownLoader(fliperBookCase).startMyDownloadThread();
			if (!Config.fliperBookCaseLoadThreadEnable)
				fliperBookCase.reFreshAllBook();
		}
	}
}
