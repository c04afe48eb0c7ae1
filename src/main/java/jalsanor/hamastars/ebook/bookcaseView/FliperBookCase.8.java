package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.xml.parsers.SAXParser;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class FliperBookCase extends Activity {
	// indicate to load all book parameter description xml file data 
	public  ArrayList<BookCache.BookXmlData> XmlList;
	// indicate to load sub category
	private ArrayList<CategoryXmlData> categoryXmlDataList;
	// from thumbnail to detail.
	private ViewFlipper flipperDetail;
	// book case layer list
	private ArrayList<BookCaseLayer> Layrlist;
	
	private boolean bookMovable;
	private boolean bookLongClickable;
	private boolean isNewtonCase;

	public int categoryState;

	private int layerBookNum;
	
	ProgressDialog pd;
	public Handler loadingThread;
	
	public static BookCache bookCache;

	/*
	 * A sub category shown on the book case:
	 * categoryName - the name of the category
	 * categoryID - the ID of the category
	 * parentID - the ID of the parent category
	 */
	public class CategoryXmlData {
		public String categoryName = "";
		public String categoryID = "";
		public String parentID = "";
	}

	/**
	 * Returns a new array in reverse order and leaves the input unchanged. An empty input gives an
	 * empty array.
	 */
	private File[] reverseFileList(File[] files) {
		File[] tempFiles = new File[files.length];
		for (int i = 0; i < files.length; i++) {
			tempFiles[i] = files[(files.length - 1) - i];
		}
		return tempFiles;
	}

	
	/**
	 * Returns "-1" when no category matches, the same value used for a root's parent.
	 */
	private String getParentCategoryID(String categoryID, String prevFolderName) {
		SellingCategoryData temp = SellingDataOperator.Category.getCategoryByCategoryNameAndID(GlobalSetting.dataOpenHelper, prevFolderName, categoryID);			
		if(temp != null)
			return temp.getCategoryID();
		else
			return "-1";
	}

	SAXParser SaxParser;
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;

	public String appendBookToXmlList(String ipPresent, BookCache.BookXmlData bookXmlData) {
		DebugMessage.informationLog("FliperBookCase", "appendBookToXmlList",
				"book " + bookXmlData.FilePath + " add to XmlList");
		XmlList.add(bookXmlData);
		// The first argument is returned unchanged.
		return ipPresent;
	}

	public void addAllInformation(String str, BookCache.BookXmlData bookXmlData) {
		// /////////////////////////////////
		// get all information from Xml file.
		// /////////////////////////////////

		Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index.dat");
		
		if(Config.isLeadconnCipher){
			// The offset 10 is the length of "mycp-data/". The relative path runs from there up to
			// ".dat", with ".xml" in place of the extension. For example
			// "/x/mycp-data/abc/index.dat" becomes "abc/index.xml".
			int index1 = str.indexOf("mycp-data/") + 10;
			int index2 = str.indexOf(".dat");
			String path = str.substring(index1, index2) + ".xml";
			Log.d("FliperBookCase", "path = " + path);
			try{
				InputStream inputStream = Config.lcde.get_path_content_inputstream(path);
				SaxParser.parse(inputStream, saxHandler);
				bookXmlData.BookName = saxHandler.getBookName();
				bookXmlData.Author = saxHandler.getBookAuthor();
				bookXmlData.Outline = saxHandler.getBookPurpose();
				bookXmlData.Introduction = saxHandler.getBookIntroduction();
				bookXmlData.IsBookMark = saxHandler.getIsBookMark();
			}catch(Exception e){
				Log.e("FliperBookCase", "addAllInformation error " + e.toString()+"\npath = "+path);
			}
			// In cipher mode the file-system branch below is never used. On a parse failure the
			// error is logged and any fields already set stay as they are.
			return;
		}
		
		File file2 = new File(str);
		if (file2.exists()) {
			// parse errors are ignored, the handler's current values are used
			try {
				SaxParser.parse(file2, saxHandler);
			} catch (SAXException e) {
			} catch (IOException e) {
			}
			bookXmlData.BookName = saxHandler.getBookName();
			bookXmlData.Author = saxHandler.getBookAuthor();
			bookXmlData.Outline = saxHandler.getBookPurpose();
			bookXmlData.Introduction = saxHandler.getBookIntroduction();
			bookXmlData.IsBookMark = saxHandler.getIsBookMark();
		} else {
			// no description file: use the file name as the book name
			bookXmlData.BookName = bookXmlData.FilePath.substring(bookXmlData.FilePath.lastIndexOf("/") + 1,
					bookXmlData.FilePath.length());
			bookXmlData.Author = "";
			bookXmlData.Outline = "";
			bookXmlData.Introduction = "";
			bookXmlData.IsBookMark = false;
		}
	}

	/**
	 * When the file is missing, the conference fields keep whatever values they already had.
	 */
	public void addAllInformationConference(String str, BookCache.BookXmlData bookXmlData) {
		// /////////////////////////////////
		// get all information from Xml file.
		// /////////////////////////////////
		Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index2.dat");
		Log.d("BOOKLIST", "path = " + str);
		
		File f = new File(str);
		if (f.exists()) {
			try {
				this.SaxParser.parse(f, this.saxConferenceHandler);
			} catch (Exception ex) {
				Log.d("BOOKLIST", "e = " + ex.getMessage());
			}
			bookXmlData.RoomName = saxConferenceHandler.getRoomName();
			bookXmlData.CategoryName = saxConferenceHandler.getCategoryName();
			bookXmlData.AttachName = saxConferenceHandler.getAttachName();
			bookXmlData.Position = saxConferenceHandler.getPosition();
			Log.d("BOOKLIST", "bookXmlData.RoomName = " + bookXmlData.RoomName + "  bookXmlData.AttachName = " + bookXmlData.AttachName);
		} else {
			Log.d("BOOKLIST", "path = " + str + "   not exist");
		}
	}

	// build the book case layers and the detail view from XmlList and categoryXmlDataList
	public void initialBook() {
		DebugMessage.functionLog("FliperBookCase", "initialBook");
		// Views are cleared before the null check, so a null XmlList leaves an empty book case.
		cleanAllBook();

		// Books per shelf layer is the screen width divided by one book slot, a book's height plus
		// a gap on each side; integer division drops the remainder. With ScreenWidth 800,
		// bookHeight 120 and imageGap 10 this gives 800 / 140 = 5. All position math below divides
		// by this value, so it must be positive.
		layerBookNum = Config.ScreenWidth / (bookCache.bookHeight + bookCache.imageGap * 2);
		
		if (XmlList == null) {
			return;
		}

		// /////////////////////////////////
		// add download book url to XmlList.
		// /////////////////////////////////
		// XmlList爲書本資料
		// DownloadQueue.downloadURLQueue為下載佇列
		// 如果在設定檔案中, 可以選定置於首或置於末
		if (!Config.isCreateTempDirectoryOnDownloading && DownloadQueue.downloadURLQueue != null) {
			Log.d("FliperBookCase", "download queue size = " + DownloadQueue.downloadURLQueue.size());
			// Any pending download turns off book dragging. Nothing here turns it back on.
			if (DownloadQueue.downloadURLQueue.size() > 0)
				bookMovable = false;
			for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
				BookCache.BookXmlData downloadBookXmlData = new BookCache.BookXmlData();
				SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,
						DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
				String categoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper,
						GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
						
				if (Config.isMeetingHub) {
					downloadBookXmlData.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator
							+ categoryFolderName + File.separator
							+ DownloadQueue.downloadURLQueue.get(i).getBookFileName();
				} else if (categoryData != null) {
					// collect the parent category folders up to the root
					String folderID = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName(),prevFolderName="";
					while(!folderID.equals("-1"))
					{
						SellingCategoryData subCategoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, folderID);
						if(subCategoryData != null && (!subCategoryData.getParentID().equals("-1")))
						{
							prevFolderName = subCategoryData.getParentID() + File.separator + prevFolderName;
							folderID = subCategoryData.getParentID();
						}
						else
							folderID = "-1";
					}
						
					downloadBookXmlData.FilePath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + 
							prevFolderName + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator
							+ DownloadQueue.downloadURLQueue.get(i).getBookFileName();
				} else {
					// Keeps RootDirectoryPath up to and including its last separator, so
					// "books/main" contributes "books/".
					downloadBookXmlData.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1) + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator
							+ DownloadQueue.downloadURLQueue.get(i).getBookFileName();
				}
								
				try {
					// Queue names may be URL-encoded. Decoding turns "%20" into a space, and a
					// literal '+' also becomes a space.
					downloadBookXmlData.FilePath = URLDecoder.decode(downloadBookXmlData.FilePath, "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}

				DebugMessage.informationLog("FliperBookCase",
				"initialBook",
				"downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());

				DebugMessage.informationLog("FliperBookCase",
						"initialBook",
						"downloading book path = " + downloadBookXmlData.FilePath);
				DebugMessage.informationLog("FliperBookCase",
						"initialBook",
						"downloading book category folder = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
				DebugMessage.informationLog("FliperBookCase",
						"initialBook",
						"current category folder = " + categoryData.getFoldName());

				// Only downloads for the currently selected category folder are merged. Both the
				// folder match and the duplicate check ignore case.
				if (categoryData.getFoldName().equalsIgnoreCase(categoryFolderName))
				{
					Iterator<BookCache.BookXmlData> iter = XmlList.iterator();
					Boolean isExist = false;
					while (iter.hasNext()) {
						BookCache.BookXmlData data = iter.next();
						if (data.FilePath.equalsIgnoreCase(downloadBookXmlData.FilePath)) {
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						Log.d("FliperBookCase", "downloadPutFirst = " + Config.downloadPutFirst);
						if (Config.downloadPutFirst) {
							XmlList.add(0, downloadBookXmlData);
						} else {
							XmlList.add(downloadBookXmlData);
						}
					}// end if (!isExist)
				}
			}
		}

		// Newtonkids builds skip the database writes. Together with the check below, that also
		// skips account filtering.
		if (!Config.isNewtonkids) {
			writeBookIntoDataBase();
			writeCategoryIntoDataBase();
		}
				
		// Starts at -1 so the first shown book is at position 0. With account filtering on, it
		// only advances for books the account may see, so hidden books leave no gaps. Otherwise it
		// equals the list index.
		int bookIndex = -1;
		for (int i = 0; i < XmlList.size(); i++) {
			BookCache.BookXmlData somebook = XmlList.get(i);
			boolean isAccountAvaliable = true;
			if(Config.isOpenBookWithAccountEnabled && !Config.isNewtonkids){
				SellingBookData sbd = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, somebook.FilePath);
				
				if(sbd != null){
					isAccountAvaliable = false;
					String[] bookAccounts =  sbd.getOwners().split(";");
					for(int j=0; j<bookAccounts.length; j++){
						// An empty owner entry makes the book visible to every account. An empty
						// owners string splits into one empty entry, so such a book is always
						// shown.
						if(bookAccounts[j].equals(GlobalSetting.Account) || bookAccounts[j].equals("")){
							isAccountAvaliable = true;
							bookIndex++;
							break;
						}
					}
					
				}
				else {
					isAccountAvaliable = true;
					bookIndex++;
				}
				
			}
			else
				bookIndex = i;
			
			if(!isAccountAvaliable)
				continue;
			
			// A position maps to a layer and a slot in it: with 5 books per layer, position 7 is
			// layer 1, slot 2.
			int bookPosition = bookIndex + 0;
			int mediumIndex = bookPosition / layerBookNum;
			int bookIndexInMedium = bookPosition % layerBookNum;

			// In the Newton case, categoryState chooses which view is filled: 1 fills only the
			// shelves, 0 fills only the detail list. Otherwise both are filled.
			boolean inNormalView = !isNewtonCase || categoryState == 1;
			if (Config.bookCaseNormalViewEnable && inNormalView) {
				// Layrlist內儲存書櫃的每一層
				if (Config.isCreateTempDirectoryOnDownloading)
					Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable, null, false);
				else {
					if (DownloadQueue.downloadURLQueue != null) {
						DownloadingBook tempDownloadThread = null;
						
						// Matching uses only the file name after the last "/". If several queue
						// entries match, the last one wins.
						for (int i2 = 0; i2 < DownloadQueue.downloadURLQueue.size(); i2++) {
							if (DownloadQueue.downloadURLQueue.get(i2).getBookFileName().equals(XmlList.get(i).FilePath.substring(XmlList.get(i).FilePath.lastIndexOf("/") + 1))) {
								tempDownloadThread = DownloadQueue.downloadURLQueue.get(i2);
								// 最後所循環到的book即爲目前下載的book
							}
						}
						if (Config.downloadPutFirst) {
							if (tempDownloadThread != null) {
								// The thread is taken from the queue in reverse order of position.
								// Front insertion above reverses the queue order, so with 3 queued
								// books position 0 pairs with queue entry 2.
								Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable,
										DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - bookIndex).getDownloadThread(), true);
							} else {
								Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable, null, false);
							}
						} else {
							if (tempDownloadThread != null) {
								Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable,
										tempDownloadThread.getDownloadThread(), true);						
							} else {
								Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable, null, false);
							}
						}    
					}else {
						// 如果沒任何url下載要求, 則直接產生無下載圖樣的書
						Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable, null, false);													
					}
				}
			}
			// isDetail indicates whether the detail view gets the book descriptions.
			boolean isDetail = !isNewtonCase || categoryState == 0;
			if (isDetail) {
				// This cast chain must match the detail layout: the flipper's first child is a
				// RelativeLayout holding a ScrollView holding a LinearLayout.
				LinearLayout detailViewLayout = ((LinearLayout) ((ScrollView) ((RelativeLayout) flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0));
				
				for (int i2 = 0; i2 < detailViewLayout.getChildCount(); i2++) {	
					// Set all book information into detail view.
					if (detailViewLayout.getChildAt(i2) instanceof BookCaseDetailView) {
						if (Config.isCreateTempDirectoryOnDownloading)
							((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable, null, false);
						else {
							if (DownloadQueue.downloadURLQueue != null) {
								DownloadingBook tempDownloadThread = null;
								
								for (int i3 = 0; i3 < DownloadQueue.downloadURLQueue.size(); i3++) {
									if (DownloadQueue.downloadURLQueue.get(i3).getBookFileName().equals(XmlList.get(i).FilePath.substring(XmlList.get(i).FilePath.lastIndexOf("/") + 1))) {
										tempDownloadThread = DownloadQueue.downloadURLQueue.get(i3);
										// 最後所循環到的book即爲目前下載的book
									}
								}
								if (Config.downloadPutFirst) {
									if (tempDownloadThread != null) {
										((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable,
												DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - bookIndex).getDownloadThread(), true);
									} else {
										((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable, null, false);
									}
								} else {
									if (tempDownloadThread != null) {
										((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable,
												tempDownloadThread.getDownloadThread(), true);						
									} else {
										((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable, null, false);
									}
								}
							}else {
								// 如果沒任何url下載要求, 則直接產生無下載圖樣的書
								((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable, null, false);
							}
						}
					}
				}
			}
			else
				Log.d("FliperBookCase", "isLoadingDetail = false.");
		}
		
		// sub categories are placed after the books
		for (int i = 0; i < categoryXmlDataList.size(); i++) {
			CategoryXmlData somebook = categoryXmlDataList.get(i);
			
			// Categories continue right after the last shown book. With no books, bookIndex is
			// still -1, so the first category is at position 0.
			int bookPosition = bookIndex + 1 + i;
			int mediumIndex = bookPosition / layerBookNum;
			int bookIndexInMedium = bookPosition % layerBookNum;	
			
			Layrlist.get(mediumIndex).createCategoryLink(somebook, bookIndexInMedium);
			
			LinearLayout detailViewLayout = ((LinearLayout) ((ScrollView) ((RelativeLayout) flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0));
			
			for (int i2 = 0; i2 < detailViewLayout.getChildCount(); i2++) {	
				((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendCategory(somebook);
			}
		}
	
		if (isNewtonCase)
			initialBookCaseLayerNumber(Layrlist);
		
		// The message code is the enum ordinal, so reordering loadingThreadAction changes which
		// action the handler sees.
		if (isNewtonCase && pd.isShowing())
			loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
	}

	private void writeBookIntoDataBase() {
		DebugMessage.functionLog("FliperBookCase", "writeBookIntoDataBase");
		for (int i = 0; i < XmlList.size(); i++) {
			BookCache.BookXmlData somebook = XmlList.get(i);
			String BookFileName = somebook.FilePath.substring(somebook.FilePath.lastIndexOf(File.separator) + 1);
			// Books are matched by file name only. For an existing record only the descriptive
			// fields and path are refreshed; category and position are kept.
			SellingBookData data = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, BookFileName);
			
			if(data == null) {
				DebugMessage.informationLog("FliperBookCase", "writeBookIntoDataBase", "新增書本(" + somebook.BookName + ")到資料庫");
				
				SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
	
				// The id is the current millisecond time modulo 100000, so it is in 0 to 99999. A
				// time ending in ...123456789 gives 56789.
				int id = (int)((new Date().getTime())%100000);
				// The stored position is the list index, which also counts books hidden by account
				// filtering.
				SellingBookData book = new SellingBookData(id, somebook.BookID, categoryData.getCategoryID(), categoryData.getCateType(), 
						somebook.BookName, somebook.Cover, somebook.Date, i, somebook.Author, somebook.Outline, somebook.Introduction, 
						somebook.FilePath, "0", GlobalSetting.Account, somebook.RoomName, somebook.AttachName, 
						somebook.IsBookMark, "Y", "N", "1", somebook.expiredDate, "");
				
				SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, book);
			}
			else {
				data.setBookNetID(somebook.BookID);
				data.setBookName(somebook.BookName);
				data.setCover(somebook.Cover);
				data.setAuthor(somebook.Author);
				data.setOutline(somebook.Outline);
				data.setIntro(somebook.Introduction);
				data.setFilePath(somebook.FilePath);
				
				SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, data);
			}
		}
		
	}
	
	private void writeCategoryIntoDataBase() {
		DebugMessage.functionLog("FliperBookCase", "writeCategoryIntoDataBase");
		
		for (CategoryXmlData category : categoryXmlDataList){
			// Categories are matched by name and parent ID. Existing ones are left unchanged.
			SellingCategoryData temp = SellingDataOperator.Category.getCategoryByCategoryNameAndParentID(GlobalSetting.dataOpenHelper, category.categoryName, category.parentID);
			if(temp == null){
				SellingCategoryData data = new SellingCategoryData(category.categoryID, category.categoryName, "", "", "",
						-1, "N", "", "", "", category.parentID, -1, category.categoryName, category.categoryName, "Y", "");
				SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, data);		
			}
		}
	}

	
	/**
	 * Redraws only the shelves from the layer holding the lower position to the end of the layer
	 * holding the higher one, capped at the list size. With 5 per layer and positions 12 and 3,
	 * slots 0 to 14 are rebuilt. No download state is passed, and the detail list gets every book
	 * appended again.
	 */
	public void initialBook(int mDraggingBookPosition, int mLatestDraggedBookPosition) {
		// Swap so the first argument is always the lower position.
		if(mDraggingBookPosition > mLatestDraggedBookPosition){
			int tmp = mDraggingBookPosition;
			mDraggingBookPosition = mLatestDraggedBookPosition;
			mLatestDraggedBookPosition = tmp;
		}
		Log.d("bookPositionChange", mDraggingBookPosition + " to " + mLatestDraggedBookPosition);
		cleanBookBetweenTwoPosition(mDraggingBookPosition, mLatestDraggedBookPosition);
		int mediumFromIndex = mDraggingBookPosition / layerBookNum;
		int mediumEndIndex = Math.min((mLatestDraggedBookPosition / layerBookNum + 1) * layerBookNum, XmlList.size());
		
		for (int i = mediumFromIndex * layerBookNum; i <  mediumEndIndex; i++) {
			BookCache.BookXmlData somebook = XmlList.get(i);
			
			int mediumIndex = i / layerBookNum;
			int bookIndexInMedium = i % layerBookNum;
			Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable, null, false);
		}
		LinearLayout detailViewLayout = ((LinearLayout) ((ScrollView) ((RelativeLayout) flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0));
		
		for (int i = 0; i < XmlList.size(); i++) {
			BookCache.BookXmlData somebook = XmlList.get(i);		
			for (int i2 = 0; i2 < detailViewLayout.getChildCount(); i2++) {
				if (detailViewLayout.getChildAt(i2) instanceof BookCaseDetailView) {
					((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendBook(somebook, bookLongClickable, null, false);
				}
			}
		}
	}

	public boolean isBookExist(String str) {
		boolean bookExist = false;
		File file = new File(str);
		bookExist = file.exists();
		return bookExist;
	}
	
	/**
	 * The handler receives these as ordinals, so new constants go at the end.
	 */
	private enum loadingThreadAction {
		DO_NOTHING,
		BUILD_BOOK_CASE,
		SHOW_PROGRESS_DIALOG,
		HIDE_PROGRESS_DIALOG,
		REBUILD_BOOK_CASE_WITH_KEYWORD,
		SET_PROGRESS_DIALOG_MESSAGE,
		SET_PROGRESS_DIALOG_TITLE,
		START_INITIAL_DETAIL_THREAD,
		INITIAL_BOOK,
		CLEAN_ALL_BOOK,
		REQUEST_FLIPPER_DETAIL_LAYOUT,
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD
	}
}
