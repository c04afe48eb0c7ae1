package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.BookListSAXParser;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Bookcase screen. Book lists, the loader, the moving-book view and the image cache are static, so
 * they outlive this activity and are shared by any instance that replaces it.
 */
public class FliperBookCase extends Activity {

	public static BookListXml MarkbookList;
	public static BookListXml bookList;
	public static Loader loader;
	public static MovingBook movingBook;
	public static Hashtable<String, ImgObjPackage > ImgObjDic = new Hashtable<String, ImgObjPackage>() ;
	public static boolean IsGoEzB_BookCase = false;
	File RootDirectory;
	public Context activity;
	private BlackTextButton btnBackToParentCategory;
	public RelativeLayout filperbookcase;
	private MarqueeLayer marqueeLayout;
	MaterialView materialView;
	private Bundle offsetDownloadingBundle;
	ProgressDialog pd;
	private RelativeLayout topBarLayout;
	private Unzipper unipper;
	private ArrayList<BookCaseLayer> Layrlist;
	public ArrayList<BookCache.BookXmlData> XmlList;
	private ArrayList<CategoryXmlData> categoryXmlDataList;
	public ArrayList<BookCache.BookXmlData> XmlListBack;
	private String returnUrl;
	public int categoryState;
	private TextView categoryNameTextView;
	private boolean isAllsearch;
	public Handler loadingThread;
	
	private void setDecryptAESKey(){
		
		SharedPreferences settings = 
		        activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, 0);
		
		
		// A stored empty string counts as no key. In that case Config.AESKey is not set here;
		// CipherUtility sets it up through the loadingThread handler and the settings.
		if(settings.contains("cipherKey") && settings.getString("cipherKey", "").length() != 0){
			Log.d("FliperBookCase", "cipherKey is exist.");
			Config.AESKey = settings.getString("cipherKey", "");
		}else{
			Log.d("FliperBookCase", "cipherKey not exist.");
			
			
			CipherUtility cu = new CipherUtility();
			cu.setAESKeyRunnable(loadingThread, settings);
			
			
		}
	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		DebugMessage.functionLog("FliperBookCase", "onNewIntent");
		String path = null;
		Intent newIntent = new Intent();
		if(intent.getExtras() != null && intent.getExtras().containsKey("importedFilePath")){
			path = intent.getExtras().getString("importedFilePath");
		}else{
			Bundle extras = intent.getExtras();
			Uri uri = null;
			if (extras != null) {
				uri = (Uri)extras.get(Intent.EXTRA_STREAM);
			}
			if (uri == null) {
			    // Handle other intents, such as being started from the home screen
				uri = intent.getData();
			}
			if(uri != null){
				path = FileOperation.getRealPathFromURI(activity, uri);
			}
		}
		
		
		// Only a resolved path longer than 11 characters is passed on as "uri"; otherwise the
		// bookcase restarts with no file.
		if(path != null && path.length() > 11 ){
			Log.d("FliperBookCase", "onNewIntent uri = "+path);
			newIntent.putExtra("uri", path);
		}
		
		// The activity finishes and starts a fresh copy of itself, so every extra except "uri" is
		// dropped.
		newIntent.setClass(this, FliperBookCase.class);
		finish();
		startActivity(newIntent);
	}
		
	
	@SuppressWarnings("unchecked")
	private void reBuildDownloadQueue(){
		DebugMessage.functionLog("FliperBookCase", "reBuildDownloadQueue");
		Set<String> downloadQueueSet = null;
		SharedPreferences settings = 
		        activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, 0);
		
		// The "DownloadQueue" set is written by onDestroy when offset download is enabled, and is
		// read here once.
		if(settings.contains("DownloadQueue") == false){
			Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> SharedPreferences not contains DownloadQueue.");
		}else{
			downloadQueueSet = settings.getStringSet("DownloadQueue", new HashSet<String>());
			Log.d("FliperBookCase", "SharedPreferences.downloadQueueSet.size = "+downloadQueueSet.size());
			if(downloadQueueSet.size() == 0){
				Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> downloadQueueSet.size = 0.");
			}else{
				
				
				// An in-memory queue that already holds books is kept, and the stored set is only
				// discarded.
				if(DownloadQueue.downloadURLQueue == null || DownloadQueue.downloadURLQueue.size() == 0){
					DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
					ArrayList<String> downloadURLQueueDataList = new ArrayList<String>();
					String[] queueSplitData = null;
					DownloadingBook downloadBook = null;
					DownLoader downloader = new DownLoader(activity);
					
					Iterator<String> downloadQueueSetIterator = downloadQueueSet.iterator();
					while(downloadQueueSetIterator.hasNext()){
						downloadURLQueueDataList.add(downloadQueueSetIterator.next());
					}
					
					// non-paused books in queue can re-download or paused books in queue can continue downloading.
					for(int i=downloadURLQueueDataList.size()-1 ; i >= 0 ; i--){
						String queueData = downloadURLQueueDataList.get(i);
						queueSplitData = queueData.split(";");
						Log.d("FliperBookCase", "queueData = "+queueData);
						// Each record needs five fields, for example "2;url;folder;5000;8000",
						// which resumes at byte 5000 of 8000. Shorter records are skipped.
						if(queueSplitData.length < 5) continue;
						//index;url;categoryFolderName;offset;totalSize
						try {
							//if book is downloaded completely, then skip this book
							if(Integer.parseInt(queueSplitData[3]) == Integer.parseInt(queueSplitData[4]) && Integer.parseInt(queueSplitData[3]) > 0){
								continue;
							}
							downloadBook = new DownloadingBook(queueSplitData[1], queueSplitData[2], "");
							downloadBook.setDownloadThread(downloader.new MyDownloadThread(Integer.parseInt(queueSplitData[3]),
																						   Integer.parseInt(queueSplitData[4]),																		
																						   downloadBook.getUrlPath()));
							DownloadQueue.downloadURLQueue.add(downloadBook);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				
				// The key is removed whether or not any record was queued, so an old queue is
				// never rebuilt twice.
				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.remove("DownloadQueue");
				settingsEditor.commit();				
			}
		}
	
	}
	
	
	/**
	 * Each play-list line needs at least three tab-separated fields. A shorter line throws on
	 * nextToken, and the catch ends the whole read.
	 */
	private void initialLCdecrypt(){

		InputStream inputStream = null;
		inputStream = jalsanor.hamastars.ebook.Loader.Config.lcde.get_path_content_inputstream("play-list.txt");
		if (inputStream==null){
		Log.i("FliperBookCase", "play-list.txt not found");
		}else{
			try{
				DataInputStream in = new DataInputStream(inputStream);
				BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
				String line="";
				while ((line = buffer.readLine()) != null){
					StringTokenizer st = new StringTokenizer(line,"\t");
					String title=st.nextToken();
					String cover=st.nextToken();
					String singer=st.nextToken();
					Log.i("FliperBookCase", "title:"+title+" cover_jpg:"+cover+" singer:"+singer);
				}
				in.close();
			}catch(Exception e){
				Log.e("FliperBookCase","Error: "+e.getMessage());
			}
		}
	}

	/**
	 * Each step clears one store: preferences, database tables, the in-memory queue, then the book
	 * folder on external storage.
	 */
	public void deleteAllBooks(){
		DebugMessage.functionLog("FliperBookCase", "deleteAllBooks");
		//1. remove download queue from shared_preferences
		SharedPreferences settings = 
		        activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("DownloadQueue");
		editor.commit();
		
		//2. truncate sqlite tables
		SellingDataOperator.Books.truncate(GlobalSetting.dataOpenHelper);
		SellingDataOperator.Category.truncate(GlobalSetting.dataOpenHelper);
		
		//3. clear downloading queue
		if(DownloadQueue.downloadURLQueue != null){
			DownloadQueue.downloadURLQueue.clear();
		}
		
		//4. remove all downloaded books
		FileOperation.delFolder(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		GlobalSetting.isAppGoBackground = false;
		GlobalSetting.currentActivity = this;
	}
	
	
	@Override
	public void onPause() {
		Log.d("FliperBookCase", "onPause");
		GlobalSetting.currentActivity = null;
		GlobalSetting.isAppGoBackground = true;
		
		// Keeps the current category state in Config so it outlasts this instance.
		Config.BookCaseCategoryState = this.categoryState;
		// Closes the unzip progress dialog so it does not stay on screen once this activity is
		// paused.
		if(unipper!=null &&unipper.progressDialog!=null)unipper.progressDialog.dismiss();;
		super.onPause();
		
	}
	@Override
	public void onDestroy() {
		Log.d("FliperBookCase", "onDestroy");
		IsGoEzB_BookCase = false;
		SharedPreferences settings = activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		
		// The queue is stored only in offset mode without temporary download folders. In every
		// other case any stored queue is removed, so nothing resumes next launch.
		if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
			Log.d("FliperBookCase", "Offset download is enable.");
			
			if(DownloadQueue.downloadURLQueue != null){
				// mean some books are downloading or in queue
				if(DownloadQueue.downloadURLQueue.size() > 0) {
					String queueData = null;
					int downloadingThreadPosition = -1; //-1 means nothing is downloading
					Thread downloadingThread = null;
					// the bundle holds the queue position of the book still downloading, which must not be paused
					if(offsetDownloadingBundle != null && offsetDownloadingBundle.containsKey("DownloadingQueuePosition")){
						downloadingThreadPosition = offsetDownloadingBundle.getInt("DownloadingQueuePosition");
						offsetDownloadingBundle = null;
					}
					
					Set<String> downloadQueueSet = new HashSet<String>();
					// pause all downloading threads exclude downloading threadPosition == downloadingThreadPosition
					// and generate DownloadQueue set 
					for(int i=0 ; i < DownloadQueue.downloadURLQueue.size() ; i++){
						downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						if(downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread){
							if(i != downloadingThreadPosition){
								((DownLoader.MyDownloadThread) downloadingThread).pause();
							}
						}
					}
					for(int i=0 ; i < DownloadQueue.downloadURLQueue.size() ; i++){
						if (i == downloadingThreadPosition) continue;
						String categoryFullName = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName();
						String urlPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
						downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						
						int offset = 0;
						int totalSize = 0;
						
						// A book with no MyDownloadThread is stored with offset 0 and size 0, so
						// it restarts from the beginning.
						if(downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread){
							offset = ((DownLoader.MyDownloadThread) downloadingThread).getDownloadOffset();
							totalSize = ((DownLoader.MyDownloadThread) downloadingThread).getTotalSize();
						}
						//index;url;categoryFolderName;offset;totalSize
						queueData = String.valueOf(i)+";"+urlPath+";"+categoryFullName+";"+String.valueOf(offset)+";"+String.valueOf(totalSize);
						Log.d("FliperBookCase", "paused queue data = "+queueData);
						downloadQueueSet.add(queueData);
					}
					
					settingsEditor.putStringSet("DownloadQueue", downloadQueueSet);
					settingsEditor.commit();
					
				}else{
					Log.d("FliperBookCase", "DownloadQueue is empty.");
					
					// An empty set is stored so the next launch finds the key but skips the
					// rebuild.
					settingsEditor.putStringSet("DownloadQueue", new HashSet<String>());
					settingsEditor.commit();
				}
			}else{
				Log.d("FliperBookCase", "DownloadQueue is null.");
			}
		}else{
			Log.d("FliperBookCase", "Offset download is disable.");
			
			if(settings.contains("DownloadQueue")){
				settingsEditor.remove("DownloadQueue");
				settingsEditor.commit();
			}
		}
		
		if(pd != null)pd.dismiss();
		super.onDestroy();
		GlobalSetting.preStateTime = System.nanoTime();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event==null)return super.onKeyDown(keyCode, event);
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back closes an open material view or new-book view first and stops there. The
        	// bookcase is left only when neither is showing.
        	if(materialView!=null && materialView.getVisibility()==View.VISIBLE){
        		materialView.setVisibility(View.GONE);
        		return true;
        	}
        	if(GlobalSetting.newBookV2 !=null && GlobalSetting.newBookV2.getVisibility()==View.VISIBLE){
        		GlobalSetting.newBookV2.setVisibility(View.GONE);
        		return true;
        	}
        	
        	// Sends the reading count when the user is logged in and counting is on. eBag builds
        	// and the "TWTalent.eBook" package never send it.
        	if(!Config.isEBag && !getPackageName().equals("TWTalent.eBook") && GlobalSetting.isLogIn && Config.bookCountEnable){
        		CountController countController = new CountController(activity);
        		countController.clientServerWithoutResetLogin.start();
        	}
        	
    		ImgObjDic.clear() ;
    		((Activity) activity).setResult(-1);
    		this.finish();
    		

    		System.gc();
    		// Opens returnUrl in a viewer after finishing. If no app can open it, the failure is
    		// ignored.
    		if(returnUrl != null){
    			Log.d("FliperBookCase", "onKeyDown in FliperBookCase returnUrl = "+returnUrl);
    			try{
    				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( returnUrl ) );			
    			startActivity( browse );
    			}catch(Exception e){}
    		}
    		
        	return true;
		}
        return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("FliperBookCase", "onConfigurationChanged");
		// Screen size is refreshed first because the new MovingBook, the material view and
		// reBuildBookCase all read Config.ScreenWidth/ScreenHeight.
		Config.ScreenWidth = Utility.getScreenSize(activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(activity)[1];
		
		if(Config.bookCaseNormalViewEnable){
			if(movingBook != null){
				movingBook.removeAllViews();
				 this.filperbookcase.removeView(movingBook);
				 movingBook=null;
			}
			 movingBook = new MovingBook(activity);
			 this.filperbookcase.addView(movingBook);
		}
		if(materialView!=null)materialView.onConfigurationChanged(newConfig, Config.ScreenWidth, Config.ScreenHeight);
		 
		reBuildBookCase(false, "");

	}   
	
	public void reFreshAllBook(){
		XmlList.clear();
		categoryXmlDataList.clear();
		
		reloadAllBook();
		initialBook();
	}

	
	public void reBuildFliperBookCase() {
		SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, 
				GlobalSetting.latestSelectedBookCaseCategoryID);
		if(categoryNameTextView != null) categoryNameTextView.setText(categoryData.getName());
		if(btnBackToParentCategory != null){
			// A parent ID of "-1" marks a top-level category, which has no back button.
			if(categoryData.getParentID().equals("-1")){
				btnBackToParentCategory.setVisibility(View.GONE);
			}else{
				
				SellingCategoryData categoryDataTemp = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, 
						categoryData.getParentID());
				if(categoryDataTemp != null){
					btnBackToParentCategory.setVisibility(View.VISIBLE);
				}else{
					btnBackToParentCategory.setVisibility(View.GONE);
				}
				
			}
		}		
		
		// build the path of parent categories, each followed by a separator
		String categoryPathStr = "" ;	
		String tempCategoryString = GlobalSetting.latestSelectedBookCaseCategoryID;
		while(!tempCategoryString.equals("-1")){
			SellingCategoryData tempCategoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, tempCategoryString);
			if(tempCategoryData != null && !tempCategoryData.getParentID().equals("-1")){
				categoryPathStr = tempCategoryData.getParentID()+File.separator+categoryPathStr;
				tempCategoryString = tempCategoryData.getParentID();
			}else{
				tempCategoryString = "-1";
			}
			
		}		
		Config.TargetBookcase = GlobalSetting.latestSelectedBookCaseCategoryID;
		RootDirectory =  new File( Config.SDCardRoot + File.separator+Config.ModifyRootDirectoryPath+ File.separator+categoryPathStr+Config.TargetBookcase+File.separator);
		
	}
	public void loadBookList(){
		
		// When eBag is combined with eBook, the bookmark-folder booklist.dat is loaded into
		// MarkbookList, unless the current root is itself the bookmark case.
		if( Config.isEBagCombineEBook && Config.isEBagInBookMark ){
			bookList = new BookListXml(RootDirectory.toString()+ "/booklist.dat" );
			Log.d("eBagBookList", "isEBagInBookMark =>  BookList = new BookListXml("+RootDirectory.toString()+ "/booklist.dat" +")");
		}
		else{
			if( Config.isEBagCombineEBook && !Config.isEBagInBookMark ){
				String path = Config.SDCardRoot+ "/"+Config.ModifyRootDirectoryPath.toString()+ "/"+Config.ElectronicBookmarks+"/booklist.dat";
				MarkbookList = new BookListXml( path );
				Log.d("eBagBookList", "BookList = new BookListXml("+path+")");
			}
			if( Config.isBookCategory ){
				
				// All-search mode appends every book in the root booklist.xml to XmlListBack and
				// leaves bookList unchanged. Each book entry must carry all five keys, or toString
				// throws out of this method.
				if(isAllsearch){ // read the root booklist.xml, which lists all books
					
					Log.d("FliperBookCase", "FliperBookCase.loadBookList isAllsearch = "+isAllsearch+", load root xml(booklist.xml)");
					
					try{
						
						FileInputStream fis = new FileInputStream(Config.SDCardRoot.getAbsoluteFile() + "/"
								+Config.ModifyRootDirectoryPath+"/booklist.xml");
						
 						//create a parser factory
 					    SAXParserFactory factory = SAXParserFactory.newInstance();
 					    //create parser
 					    SAXParser xml_parser = factory.newSAXParser();
 					    BookListSAXParser parser = new BookListSAXParser();
 					    //parse xml file
 					    xml_parser.parse(fis, parser);
 					    ArrayList<HashMap<String,String>> bookmap = parser.bookList;
 					    
 					    for(int i = 0 ; i < bookmap.size() ; i++){
 					    	HashMap<String,String> book = bookmap.get(i);

							BookCache.BookXmlData xl = new BookCache.BookXmlData();
							xl.FilePath = book.get("FilePath").toString();
							xl.BookName =  book.get("BookName").toString();
							xl.Author = book.get("Author").toString() ;
							xl.Outline = book.get("Outline").toString() ;
							xl.Introduction = book.get("Introduction").toString() ;
							XmlListBack.add(xl);
							Log.d("FliperBookCase", "FliperBookCase.loadBookList backup path = "+xl.FilePath);
 					    }
 					    bookmap.clear();
					}catch (ParserConfigurationException e) {
						Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. ParserConfigurationException\n" + e.toString());
	                } catch (SAXException e) {
	                	Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. SAXException\n" + e.toString());
	                } catch (IOException e) {
	                	Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. IOException\n" + e.toString());
	                }
					
				}else
					bookList = new BookListXml(RootDirectory.toString()+ "/booklist.dat" );
				// This log runs in both branches; only the assignment above is under the else.
				Log.d("isBookCategory", "BookList:"+RootDirectory.toString()+ "/booklist.dat" );
			}
			else{
				bookList = new BookListXml(RootDirectory.toString()+ "/booklist.dat" );
				Log.d("0221", "loadBookList() BookList:"+RootDirectory.toString()+ "/booklist.dat");
				Log.d("isBookCategory", "BookList:"+RootDirectory.toString()+ "/booklist.dat" );
			}
		}
		
	}
	
	public void changeBackgroundType(){
		try {
			// Background styles exist only if the type1 bar image is present in assets; otherwise
			// nothing is changed.
			Config.assetManager.open("drawable"+File.separator+"bookcaseBg"+File.separator+"type1"+File.separator+"bar.jpg");
		} catch (IOException e) {
			return;
		}

		
		SharedPreferences setting = this.getSharedPreferences(Config.sharedPreferenceName, 0);
		// The style defaults to 1 and selects the asset folder "type<style>", for example
		// "bookcaseBg/type2/bar.jpg".
		int type = setting.getInt("bookCaseBackgroundStyle", 1);
		topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(
				"bookcaseBg"+File.separator+"type"+Integer.toString(type)+File.separator+"bar.jpg")));
		
		for(int i=0;i<Layrlist.size();i++)Layrlist.get(i).changeBackgroundType();
		if(Config.isMarqueeEnable)marqueeLayout.changeBackgroundType();
	}
	
}
