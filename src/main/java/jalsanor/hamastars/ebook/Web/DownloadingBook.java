package jalsanor.hamastars.ebook.Web;

/**
 * One book in the download queue: the address it is fetched from, the folder of the category it
 * goes into, the address as it was first given (its "page=" part opens the book at that page once
 * unzipped) and the thread that downloads it.
 */
public class DownloadingBook {
	private String urlPath;
	private String categoryFolderName;
	private String rawUrlPath;
	private Thread downloadThread = null;

	public DownloadingBook(String urlPath, String categoryFolderName, String rawUrlPath) {
		this.urlPath = urlPath;
		this.categoryFolderName = categoryFolderName;
		this.rawUrlPath = rawUrlPath;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public String getCategoryFolderName() {
		return categoryFolderName;
	}

	public String getRawUrlPath() {
		return rawUrlPath;
	}

	/**
	 * The name of the book's folder: the file name at the end of the address, decoded and without
	 * its extension, so ".../files/Book%201.apa?page=3" gives "Book 1". The downloaded file keeps
	 * its extension and starts with this name.
	 */
	public String getBookFileName() {
		String fileName = DownLoader.getFileName(urlPath);
		if (fileName.lastIndexOf(".") > 0)
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		return fileName;
	}

	public Thread getDownloadThread() {
		return downloadThread;
	}

	public void setDownloadThread(DownLoader.MyDownloadThread downloadThread) {
		this.downloadThread = downloadThread;
	}
}
