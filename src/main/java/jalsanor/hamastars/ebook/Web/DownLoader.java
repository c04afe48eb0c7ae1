package jalsanor.hamastars.ebook.Web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Downloads the books of DownloadQueue over HTTP, one at a time, into Config.ZipRootDirectoryPath
 * and hands each finished file to the Unzipper, which unpacks it into the book's folder and then
 * starts the next book. A download can be paused and resumed from the bytes it already has
 * (HTTP Range). Progress goes to the book's views in FliperBookCase.ImgObjDic, which are keyed by
 * the book's folder path.
 */
public class DownLoader {
	static final String DEV = "DownLoader";
	private Context context;
	private Handler handler;

	public DownLoader(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts the first book of the queue, unless a book is downloading already. Its thread is
	 * made here when it has none yet; a waiting or paused thread is resumed.
	 */
	public void startMyDownloadThread() {
		if (DownloadQueue.downloadURLQueue == null || DownloadQueue.downloadURLQueue.size() == 0)
			return;
		if (DownloadQueue.isHaveBookDownloading())
			return;
		DownloadingBook book = DownloadQueue.downloadURLQueue.get(0);
		if (book.getDownloadThread() instanceof MyDownloadThread) {
			((MyDownloadThread) book.getDownloadThread()).restart();
		} else {
			MyDownloadThread downloadThread = new MyDownloadThread(0, 0, book.getUrlPath());
			book.setDownloadThread(downloadThread);
			downloadThread.restart();
		}
	}

	/**
	 * Creates the empty marker file at path (normally <book folder>/Resource/TEMP), with its
	 * folders. The bookcase shows a book whose folder holds it as still downloading.
	 */
	public static void createTempFile(String path) {
		File tempFile = new File(path);
		tempFile.getParentFile().mkdirs();
		try {
			tempFile.createNewFile();
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "createTempFile", e.toString());
		}
	}

	/**
	 * The decoded file name at the end of an address, without its query: ".../a/Book1.apa?page=2"
	 * gives "Book1.apa".
	 */
	static String getFileName(String url) {
		String fileName = url;
		if (fileName.indexOf("?") != -1)
			fileName = fileName.substring(0, fileName.indexOf("?"));
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		try {
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return fileName;
	}

	/**
	 * The folder a queued book is unzipped into, built as the bookcase builds it for its shelves:
	 * <SDCardRoot>/<ModifyRootDirectoryPath>/<parent category folders>/<category folder>/<book>,
	 * or under the meeting room in the meeting hub, or beside RootDirectoryPath when the category
	 * is not in the database.
	 */
	private String getBookDirectoryPath(DownloadingBook book) {
		String path;
		SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,
				book.getCategoryFolderName());
		if (Config.isMeetingHub) {
			path = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator
					+ book.getCategoryFolderName() + File.separator + book.getBookFileName();
		} else if (categoryData != null) {
			String folderID = book.getCategoryFolderName(), prevFolderName = "";
			while (!folderID.equals("-1")) {
				SellingCategoryData subCategoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, folderID);
				if (subCategoryData != null && (!subCategoryData.getParentID().equals("-1"))) {
					prevFolderName = subCategoryData.getParentID() + File.separator + prevFolderName;
					folderID = subCategoryData.getParentID();
				} else
					folderID = "-1";
			}
			path = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator
					+ prevFolderName + book.getCategoryFolderName() + File.separator + book.getBookFileName();
		} else {
			path = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1)
					+ book.getCategoryFolderName() + File.separator + book.getBookFileName();
		}
		return path;
	}

	/**
	 * Downloads one queued book. Built with the bytes already fetched and the total size (both 0
	 * for a new book; a resumed queue passes the saved ones) and the book's address, which ties it
	 * to its DownloadingBook. start() or restart() begins it; pause() stops the transfer, keeping
	 * the file, and restart() goes on from where it stopped. A failed transfer pauses it. A thread
	 * built with bytes already fetched (a queue saved by an earlier run) starts paused, waiting
	 * for the user to resume it.
	 */
	public class MyDownloadThread extends Thread {
		private int downloadOffset;
		private int totalSize;
		private String downloadUrl;
		private volatile boolean isPause = false;
		private volatile boolean isDownloaded = false;
		private volatile boolean isFinish = false;
		private boolean isEnableOffsetDownload = true;
		private int shownPercent = -1;

		public MyDownloadThread(int downloadOffset, int totalSize, String downloadUrl) {
			this.downloadOffset = downloadOffset;
			this.totalSize = totalSize;
			this.downloadUrl = downloadUrl;
			this.isPause = downloadOffset > 0;
		}

		public synchronized void pause() {
			isPause = true;
			if (DownloadQueue.downloadingThread == this)
				DownloadQueue.stopDownload();
		}

		/**
		 * Resumes a paused download, or starts one that has not begun.
		 */
		public synchronized void restart() {
			isPause = false;
			DownloadQueue.downloadingThread = this;
			if (getState() == State.NEW)
				start();
			else
				notifyAll();
		}

		public boolean isPause() {
			return isPause;
		}

		public int getDownloadOffset() {
			return downloadOffset;
		}

		public int getTotalSize() {
			return totalSize;
		}

		/** True once every byte of the book is in its file. */
		public boolean isDownloaded() {
			return isDownloaded;
		}

		/** False when the server cannot send a part of the file, so a pause means starting over. */
		public boolean isEnableOffsetDownload() {
			return isEnableOffsetDownload;
		}

		/** True once the file has been handed to the Unzipper. */
		public boolean isFinish() {
			return isFinish;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		@Override
		public void run() {
			DownloadingBook book = null;
			for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
				if (DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(downloadUrl)) {
					book = DownloadQueue.downloadURLQueue.get(i);
					break;
				}
			}
			if (book == null) {
				Log.d(DEV, "book is not in the download queue any more: " + downloadUrl);
				return;
			}
			final String bookPath = getBookDirectoryPath(book);
			final File zipFile = new File(Config.ZipRootDirectoryPath, getFileName(downloadUrl));
			zipFile.getParentFile().mkdirs();
			if (Config.isCreateTempDirectoryOnDownloading)
				createTempFile(bookPath + File.separator + Config.ResourceDirectoryPath + File.separator + "TEMP");
			DebugMessage.informationLog(DEV, "MyDownloadThread.run", downloadUrl + " -> " + zipFile.getAbsolutePath() + " -> " + bookPath);

			while (!isDownloaded) {
				synchronized (this) {
					while (isPause) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					DownloadQueue.downloadingThread = this;
				}
				try {
					download(zipFile, bookPath);
				} catch (IOException e) {
					DebugMessage.errorLog(DEV, "MyDownloadThread.run", e.toString());
					pause();
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, Utility.getString("downloadFailed", "下載失敗"), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			isFinish = true;
			handler.post(new Runnable() {
				public void run() {
					// the spinner replaces the pause button while the book is unzipped
					FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(bookPath);
					if (obj != null) {
						if (obj.progressBarInverse != null)
							obj.progressBarInverse.setVisibility(View.VISIBLE);
						if (obj.progressBarInverse_detail != null)
							obj.progressBarInverse_detail.setVisibility(View.VISIBLE);
						if (obj.stateImg != null)
							obj.stateImg.setVisibility(View.GONE);
						if (obj.stateImg_detail != null)
							obj.stateImg_detail.setVisibility(View.GONE);
					}
					Unzipper unzipper = new Unzipper(context);
					unzipper.setPath(zipFile.getAbsolutePath());
					unzipper.setDownloadingPath(zipFile.getAbsolutePath());
					unzipper.singleunZipFile(bookPath);
				}
			});
		}

		/**
		 * One request for the rest of the file: asks for the bytes from downloadOffset on and
		 * appends them when the server answers with a part (206); a whole answer (200) starts the
		 * file over. Returns when the file is complete, the transfer is paused or the stream ends.
		 */
		private void download(File zipFile, String bookPath) throws IOException {
			if (!zipFile.exists())
				downloadOffset = 0;
			String address = downloadUrl.startsWith("http") ? downloadUrl : Config.HOST_URL + downloadUrl;
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			if (downloadOffset > 0)
				connection.setRequestProperty("Range", "bytes=" + downloadOffset + "-");
			int responseCode = connection.getResponseCode();
			boolean append;
			if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
				append = true;
				totalSize = downloadOffset + connection.getContentLength();
			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				append = false;
				downloadOffset = 0;
				totalSize = connection.getContentLength();
				isEnableOffsetDownload = "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
			} else {
				connection.disconnect();
				throw new IOException("HTTP " + responseCode + " for " + address);
			}

			InputStream inputStream = connection.getInputStream();
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(zipFile, append);
				byte[] buffer = new byte[8192];
				int readLen;
				while (!isPause && (readLen = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readLen);
					downloadOffset += readLen;
					showProgress(bookPath);
				}
			} finally {
				if (outputStream != null)
					outputStream.close();
				inputStream.close();
				connection.disconnect();
			}
			if (!isPause) {
				// without a length the end of the stream is the end of the file
				if (totalSize <= 0)
					totalSize = downloadOffset;
				isDownloaded = downloadOffset >= totalSize;
			}
		}

		/**
		 * Puts the percent fetched on the book's progress bars, when it has changed.
		 */
		private void showProgress(final String bookPath) {
			final int percent = totalSize > 0 ? (int) ((long) downloadOffset * 100 / totalSize) : 0;
			if (percent == shownPercent)
				return;
			shownPercent = percent;
			handler.post(new Runnable() {
				public void run() {
					FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(bookPath);
					if (obj == null)
						return;
					if (obj.progressBar != null)
						obj.progressBar.setProgress(percent);
					if (obj.progressBar_detail != null)
						obj.progressBar_detail.setProgress(percent);
				}
			});
		}
	}
}
