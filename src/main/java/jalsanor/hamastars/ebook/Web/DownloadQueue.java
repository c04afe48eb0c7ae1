package jalsanor.hamastars.ebook.Web;

import java.util.ArrayList;

/**
 * The books waiting to be downloaded, in order. Only one of them downloads at a time: the thread
 * that began last is kept here until its book is unzipped (the Unzipper then calls stopDownload)
 * or it is paused.
 */
public class DownloadQueue {
	public static ArrayList<DownloadingBook> downloadURLQueue = new ArrayList<DownloadingBook>();

	/** The thread downloading (or whose book is being unzipped); null when none. */
	static DownLoader.MyDownloadThread downloadingThread = null;

	/**
	 * True while a book of the queue is downloading or being unzipped, that is the latest thread
	 * to begin is not paused and its book is still queued.
	 */
	public static boolean isHaveBookDownloading() {
		if (downloadingThread == null || downloadingThread.isPause() || downloadURLQueue == null)
			return false;
		for (int i = 0; i < downloadURLQueue.size(); i++) {
			if (downloadURLQueue.get(i).getDownloadThread() == downloadingThread)
				return true;
		}
		return false;
	}

	/**
	 * Marks that no book is downloading any more, so the next one may begin.
	 */
	public static void stopDownload() {
		downloadingThread = null;
	}
}
