package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class FliperBookCase extends Activity 
{
	public static BookListXml bookList;
	public ArrayList<BookCache.BookXmlData> XmlList;
	private ArrayList<CategoryXmlData> categoryXmlDataList;
	public ArrayList<BookCache.BookXmlData> XmlListBack;

	File RootDirectory;
	File[] file;
	public int categoryState;

	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;
	
	private ImageView normalButton;//bookCaseBarVersion==1的時候才會用到
	private ImageView detailButton;

	private ImageView conferenceButton;
	private ImageView preConferenceButton;

	public Context activity;
	public Handler loadingThread;
	public View.OnClickListener createBook;


	public class CategoryXmlData
	{
		public String categoryName;
		public String categoryID;
		public String parentID;
		public CategoryXmlData()
		{
			this.categoryName = "";
			this.categoryID = "";
			this.parentID = "";
		}
	}

	private Bundle offsetDownloadingBundle;

	private void setWebPageUrl()
	{
		if(Config.loginAtBegin == true)
		{
			if(Config.isWebAPIEnabled == false)
			{
				String targetUrl = "";
				if(Config.bookstoreUrl.equals("") == true)
					targetUrl = Config.HOST_URL + "PhoneWeb/BookBox.aspx";
				else
					targetUrl = Config.bookstoreUrl;
				GlobalSetting.bookCaseTitleName = Utility.getString("bookStoreMsg", "書店");
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + targetUrl;
				if(Config.webpageUrl.indexOf("ToURL") != -1)
				{
					String remainString = Config.webpageUrl.substring(Config.webpageUrl.indexOf("ToURL") + 5);
					if(remainString.indexOf("?") != -1)
						Config.webpageUrl = Config.webpageUrl + "&dv=" + ((Config.platForm == GlobalSetting.PlatForm.Phone) ? "aph" : "apa");
					else
						Config.webpageUrl = Config.webpageUrl + "?dv=" + ((Config.platForm == GlobalSetting.PlatForm.Phone) ? "aph" : "apa");
				}
				else
				{
					if(Config.webpageUrl.indexOf("?") != -1)
						Config.webpageUrl = Config.webpageUrl + "&dv=" + ((Config.platForm == GlobalSetting.PlatForm.Phone) ? "aph" : "apa");
					else
						Config.webpageUrl = Config.webpageUrl + "?dv=" + ((Config.platForm == GlobalSetting.PlatForm.Phone) ? "aph" : "apa");
				}
				if(Config.isSinglesignonEnable == true)
				{
					if(Config.PackageName.equals("ebook.chiying"))
					{
						if(Config.webpageUrl.contains("singlesignon") == false)
							Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + GlobalSetting.PassWord + "&ToURL=" + Config.webpageUrl;
					}
					else
					{
						if(Config.webpageUrl.contains("singlesignon") == false)
							Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + Config.webpageUrl;				
					}
				}
				if(Config.isEnableOffsetDownload == true && Config.isCreateTempDirectoryOnDownloading == false)
				{
					if(DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0)
					{
						int pos = -1;
						for(int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++)
						{
							Thread thread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							if(thread != null && thread instanceof DownLoader.MyDownloadThread)
							{
								if(((DownLoader.MyDownloadThread) thread).isPause() == false)
								{
									pos = i;
									break;
								}
							}
						}
						if(pos >= 0)
						{
							offsetDownloadingBundle = new Bundle();
							offsetDownloadingBundle.putInt("DownloadingQueuePosition", pos);							
						}
					}
				}
					
			}
		}
		else
		{
			if(Config.bookstoreUrl.equals("") == true)
				Config.webpageUrl = Config.HOST_URL + "PhoneWeb/BookBox.aspx";
			else
				Config.webpageUrl = Config.bookstoreUrl;
		}
		if(Config.isUseGlobalSettingWebURL == true)
		{
			GlobalSetting.webURL = Config.webpageUrl;
		}
	}

	public void createBook(String bookStyle)
	{
		DebugMessage.functionLog("FliperBookCase", "createBook");
		String identify = String.valueOf("create");
		{
			identify += String.valueOf(System.nanoTime());
		}

		final String bookPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + identify;
		final File resourceDirectory = new File(bookPath + File.separator + Config.ResourceDirectoryPath);
		if (resourceDirectory.exists() == false)
		{
			resourceDirectory.mkdirs();
		}

		final File EmptyBook = new File(bookPath + File.separator + Config.EmptyBook);
		if (EmptyBook.exists() == false)
		{
			try
			{
				EmptyBook.createNewFile();
			}
			catch (IOException error)
			{
				Log.e("FliperBookCase", error.toString());
			}
		}

		final File EditBook = new File(bookPath + File.separator + Config.isEditBook);
		if (EditBook.exists() == false)
		{
			try
			{
				EditBook.createNewFile();
			}
			catch (IOException error)
			{
				Log.e("FliperBookCase", error.toString());
			}
		}

		GlobalSetting.newBookName = "";
		GlobalSetting.newBookAuthor = GlobalSetting.Account;
		GlobalSetting.newBookPurpose = "";
		GlobalSetting.newBookIntroduction = "";

		Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + identify);

		copyEmptyBook(bookPath, bookStyle);

		((FliperBookCase) activity).loadBookList();
		((FliperBookCase) activity).reFreshAllBook();

		final SellingBookData data = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, bookPath);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(data != null)
		{
			bundle.putInt("bookID", data.getBookID());
		}
		intent.putExtras(bundle);
		intent.setClass(this, Main.class);
		startActivity(intent);
	}

	private void copyEmptyBook(String bookPath, String bookStyle)
	{
		IndexCreator.saveIndexXML(null);
		try
		{
			String bookDir = "emptybook/";
			String bookStyleDir = bookDir + bookStyle + "/";;

			String TitleImage = bookStyleDir + "01.jpg";
			String HomeImage = bookStyleDir + "02.jpg";
			String InnerImage = bookStyleDir + "03.jpg";

			copyFile(TitleImage, bookPath + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
			copyFile(TitleImage, bookPath + File.separator + Config.ResourceDirectoryPath + File.separator + "HomePage.dat");
			copyFile(HomeImage, bookPath + File.separator + Config.ResourceDirectoryPath + File.separator + "InnerPage.dat");
			copyFile(InnerImage, bookPath + File.separator + Config.ResourceDirectoryPath + File.separator + "EndPage.dat");
		}
		catch (Exception error)
		{
			Log.e("FliperBookCase", "copyEmptyBook = " + error.getMessage());
		}
	}

	private void copyFile(String fileName, String toFile) throws IOException
	{
		InputStream myInput = getAssets().open(fileName);
		OutputStream myOutput = new FileOutputStream(toFile);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) != -1)
		{
			myOutput.write(buffer, 0, length);
		}

		myInput.close();

		myOutput.flush();
		myOutput.close();
	}

	private boolean isDownloadAlready(String bookName, String folder)
	{
		boolean isFound = false;
		File dir = new File(folder);
		if (dir.exists() == true && dir.isDirectory() == true && dir.listFiles() != null)
		{
			for (File item : dir.listFiles())
			{
				if(item.getName().equals(bookName) == true)
				{
					isFound = true;
					break;
				}
				else
				{
					isFound = isDownloadAlready(bookName, item.getAbsolutePath());
					if(isFound == true)
						break;
				}
			}
		}
		return isFound;
	}

	public void setConferenceView()
	{
		if(GlobalSetting.conferenceBookCaseState == 0)
		{
			conferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("now_data_off.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("pre_data_on.png")));
		}
		else
		{
			conferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("now_data_on.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("pre_data_off.png")));
		}
	}

	private void startFliperBookCaseActivity()
	{
		Intent intent = new Intent();
		intent.setClass(activity, FliperBookCase.class);
		activity.startActivity(intent);
		((Activity) activity).finish();
	}

	public void setCategoryView()
	{
		Log.d("FliperBookCase", "setCategoryView categoryState = " + categoryState);
		if(categoryState == 0)
		{
			if(Config.bookCaseBarVersion.equals("1") == true)
			{
				if(normalButton != null && detailButton != null)
				{
					normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normaloff.png")));
					detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailon.png")));
				}					
			}

			if(Config.bookCaseNormalViewEnable == true)
				flipper.setVisibility(View.INVISIBLE);
			flipperDetail.setVisibility(View.VISIBLE);
		}
		else
		{
			if(Config.bookCaseBarVersion.equals("1") == true)
			{
				if(normalButton != null && detailButton != null)
				{
					normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normalon.png")));
					detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailoff.png")));
				}					
			}
			flipperDetail.setVisibility(View.INVISIBLE);
			if(Config.bookCaseNormalViewEnable == true)
				flipper.setVisibility(View.VISIBLE);
		}
	}

	private Animation inFromRightAnimation()
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation outToRightAnimation()
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation inFromLeftAnimation()
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation outToLeftAnimation()
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private void preLoadBookList()
	{
		DebugMessage.informationLog("FliperBookCase", "preLoadBookList", "BookNumber:" + bookList.BookNumber());
		for (int i = 0; i < bookList.BookNumber(); i++)
		{
			{
				if (bookList.getBook(i) != null)
				{
					boolean isExist = false;
					String filePath = bookList.getBook(i).FilePath;
					File bookFile = new File(filePath);
					if(bookFile.exists() == true)
					{
						for (int key = 0; key < XmlList.size(); key++)
						{
							if ((XmlList.get(key) != null) && (XmlList.get(key).FilePath != null))
							{
								if (XmlList.get(key).FilePath.compareTo(filePath) == 0)
								{
									isExist = true;
									break;
								}
							}
						}
						if (isExist == false)
						{
							appendBookToXmlList(filePath, bookList.getBook(i));
						}
					}
					else
					{
						bookList.RemoveBookByFilePath(filePath);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void reloadAllBook()
	{
		DebugMessage.functionLog("FliperBookCase", "reloadAllBook");
		if(Config.usesimpleBookListXML == false)//舊的
		{
			DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "usesimpleBookListXML is false");
			DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "RootDirectory: " + RootDirectory.getAbsolutePath());
			preLoadBookList();

			if (RootDirectory.exists() == true)
			{
				file = RootDirectory.listFiles();
				HashMap<Integer, BookCache.BookXmlData> BookXmlData = new HashMap<Integer, BookCache.BookXmlData >();

				int maxPosition = 0;

				if(file != null)
				{					
					for(int i=0; i<file.length; i++)
					{
						String bookPath = file[i].getAbsolutePath();
						if (file[i].isDirectory() == true)
						{	
							boolean findBook = false;
							for (int key = 0; key < XmlList.size(); key++)
							{	
								if (XmlList.get(key).FilePath.compareTo(bookPath) == 0)
								{
									findBook = true;
									break;
								}
							}
							if (findBook == false)
							{
								if(Utility.isCategoryDirectory(bookPath) == false)
								{
									BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
									bookXmlData.FilePath = bookPath;
									String indexPath = bookPath + File.separator + "index.dat";
									addAllInformation(indexPath, bookXmlData);
									String indexPath2 = bookPath + File.separator + "index2.dat";
									addAllInformationConference(indexPath2, bookXmlData);
									bookList.AppendBook(bookXmlData);
									
									if(Config.downloadPutFirst == true)
										XmlList.add(0, bookXmlData);
									else
									{
										if(Config.bookCasePositionByIndex == true)
										{
											BookXmlData.put(bookXmlData.Position, bookXmlData);
											maxPosition = Math.max(bookXmlData.Position, maxPosition);
											Log.d("FliperBookCase", "bookXmlData.Position = " + bookXmlData.Position + "   max = " + maxPosition);
										}
										else
											XmlList.add(bookXmlData);
									}
								}
								else
								{  
									SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, file[i].getName());
									if(data == null)
									{
										CategoryXmlData xmlData = new CategoryXmlData();
										xmlData.categoryName = file[i].getName();	
										xmlData.categoryID = file[i].getName();
										xmlData.parentID = file[i].getParentFile().getName();
										categoryXmlDataList.add(xmlData);
									}
									else
									{
										CategoryXmlData xmlData = new CategoryXmlData();
										xmlData.categoryName = data.getName();	
										xmlData.categoryID = data.getCategoryID();
										xmlData.parentID = data.getParentID();
										categoryXmlDataList.add(xmlData);
									}
								}
							}
						}
					}
					if(Config.bookCasePositionByIndex == true)
					{
						for(int i = 0; i <= maxPosition; i++)
						{
							try
							{
								if(BookXmlData.containsKey(i) == true)
								{
									XmlList.add(BookXmlData.get(i));
									Log.d("FliperBookCase", "add to XmlList " + i + " " + BookXmlData.get(i).AttachName);
								}
								else
									Log.d("FliperBookCase", "no " + i);
							}
							catch(Exception e)
							{
								Log.e("FliperBookCase", e.toString());
							}
						}
					}
				}
				else
				{
					Log.d("FliperBookCase", "RootDirectory.listFiles() = null");
				}
			}
		}
		else//簡化的
		{
			int rootDirsNumber = 0;
			if (RootDirectory.exists() == true)
			{
				File[] files = RootDirectory.listFiles();
				for(int i = 0; i < files.length; i++)
				{
					if(files[i].isDirectory() == true)
					{
						rootDirsNumber++;
					}
				}
			}
			Log.d("FliperBookCase", "reloadAllBook usesimpleBookListXML bookList.BookNumber = " + bookList.BookNumber() + "  rootDirsNumber = " + rootDirsNumber);
			if(bookList.BookNumber() != rootDirsNumber && Config.isWriteBackBookListXML == true)//書本數與根目錄數不符時重建清單
			{
				Message msg=new Message();
				msg.what=6;
				msg.obj="首次開啟分類或檔案異動";
				loadingThread.sendMessage(msg);
				if (RootDirectory.exists() == true)
				{
					file = RootDirectory.listFiles();
					HashMap<Integer, BookCache.BookXmlData> BookXmlData = new HashMap<Integer, BookCache.BookXmlData >();

					int maxPosition = 0;

					if(file != null)
					{					
						for(int i=0; i < file.length; i++)
						{
							String bookPath = file[i].getAbsolutePath();
							if (file[i].isFile() == false)
							{	
								boolean findBook = false;
								for (int key = 0; key < XmlList.size(); key++)
								{	
									if (XmlList.get(key).FilePath.compareTo(bookPath) == 0)
									{
										findBook = true;
										break;
									}
								}
								if (findBook == false)
								{
									BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
									bookXmlData.FilePath = bookPath;
									String indexPath = bookPath + File.separator + "index.dat";
									addAllInformation(indexPath, bookXmlData);
									if(Config.isMeetingHub == true)
									{
										String indexPath2 = bookPath + File.separator + "index2.dat";
										addAllInformationConference(indexPath2, bookXmlData);
									}
									if(bookList.AppendBook(bookXmlData) == true)
									{
										Message msg1=new Message();
										msg1.what=5;
										msg1.obj="檔案異動，更新資料中：" + bookXmlData.BookName;
										loadingThread.sendMessage(msg1);
									}

									XmlList.add(bookXmlData);

								}
							}
						}
						if(Config.bookCasePositionByIndex == true)
						{
							for(int i = 0; i <= maxPosition; i++)
							{
								try
								{
									if(BookXmlData.containsKey(i) == true)
									{
										XmlList.add(BookXmlData.get(i));
										Log.d("FliperBookCase", "add to XmlList " + i + " " + BookXmlData.get(i).AttachName);
									}
									else
										Log.d("FliperBookCase", "no " + i);
								}
								catch(Exception e)
								{
									Log.e("FliperBookCase", e.toString());
								}
							}
						}
					}
					else
					{
						Log.d("FliperBookCase", "RootDirectory.listFiles() = null");
					}
				}

			}
			else
			{
				Log.d("FliperBookCase", "direct append book to XML list");
				for (int i = 0; i < bookList.BookNumber(); i++)
				{
					appendBookToXmlList(bookList.getBook(i).FilePath, bookList.getBook(i));
				}
			}
		}
		XmlListBack.clear();
		XmlListBack = (ArrayList<BookCache.BookXmlData>) XmlList.clone();
	}

}
