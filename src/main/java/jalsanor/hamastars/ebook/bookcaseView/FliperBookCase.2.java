package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MeetingHub.View.FileUpdateConfirmView;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.LoginView;

public class FliperBookCase extends Activity {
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
	
	public static BookListXml bookList;
	public static int logoBarHeight = 43;
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	private static String defaultUserID = null;
	private static String defaultPassword = null;
	
	final String DEV = "FliperBookCase";
	
	private TextView CaseTitle;
	private BlackTextButton btnLogin;
	
	private CommonThread commonThread;
	public Context activity;
	public static FliperBookCase fliperBookCase;
	private ViewFlipper flipperDetail;
	
	private Bundle offsetDownloadingBundle;
	
	File RootDirectory;
	String currentSearchKeyword;
	File[] file;
	MaterialView materialView;
	ProgressDialog pd;
	
	private ProgressDialog autoDownloadProgressDialog = null;
	private BlackTextButton bookStore;
	
	private ArrayList<BookCaseLayer>  Layrlist = new ArrayList<BookCaseLayer>();
	public ArrayList<BookCache.BookXmlData> XmlList =  new ArrayList<BookCache.BookXmlData>();	
	private ArrayList<CategoryXmlData> categoryXmlDataList = new ArrayList<CategoryXmlData> ();
	public ArrayList<BookCache.BookXmlData> XmlListBack = new ArrayList<BookCache.BookXmlData>();	
	private String returnUrl = null;
	private int defaultBookCase = 0;
	private int currentCase = 0;             //目前abc翻到第幾格
	private int totalCase = 1;               //DragView layer 總數
	private int prepareLayer = 7;
	private final int prepareLayerDefault = 7;
	private boolean fliperEnable = false;
	private boolean isShowAuthor = true;
	private boolean isShowBookName = true;
	private boolean isShowOutline = true;
	private boolean isShowIntroContent = true;
	private int categoryButtonWidth = 48;
	private int categoryButtonHeight = 35;
	private int normalButtonWidth = 48;
	private int normalButtonHeight = 35;
	private int detailButtonWidth = 47;
	private int detailButtonHeight = 35;
	private int closeButtonWidth = 48;
	private int closeButtonHeight = 35;
	private float scaledRatio = 1;
	private int leftWidth = 0;
	private int rightWidth = 0;
	public int categoryState = 1;
	private TextView categoryNameTextView = null;
	private LoginView loginView = null;
	private RelativeLayout.LayoutParams logoParams = null; 
	public RelativeLayout filperbookcase;
	
	String currentCategoryFolderName = "";
	
	private boolean bookMovable = true; //是否可以移動Book
	private boolean bookLongClickable = true;  // 是否可以開啟DragView
	private boolean isAllsearch = false;
	private boolean isNewtonCase = false; //是否在牛頓櫃中呼叫出來的書櫃
	private List<SellingBookData> needUpdatedBookList = null;
	private FileUpdateConfirmView fileUpdateConfirmView = null;
	private ArrayList<HashMap<String, Object>> webBookList = null;
	
	public boolean DefaultShowCreateBookView = false;  //是否預設開啟新增書籍的視窗
	public Handler loadingThread = new Handler(){
		public void handleMessage(Message msg) {
			// msg.what is a loadingThreadAction ordinal
			switch (msg.what) {
				case 1: // BUILD_BOOK_CASE
					buildBookCase();
					if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan) {
						setCategoryView();
					}
					if (Config.isHamaBook) {
						if (GlobalSetting.mgr != null) {
							if (bookStore != null) {
								bookStore.setEnabled(true);
							}
						}
					}
					if(DefaultShowCreateBookView && createBook != null){
						createBook.onClick(null);
					}
					break;
				case 2: // SHOW_PROGRESS_DIALOG
					Log.d(DEV, "ProgressDialog.show");
					pd.show();
					break;
				case 3: // HIDE_PROGRESS_DIALOG
					Log.d(DEV, "ProgressDialog.hide");
					pd.hide();
					break;
				case 4: // REBUILD_BOOK_CASE_WITH_KEYWORD
					reBuildBookCase(true, (String) msg.obj);
					if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan) {
						setCategoryView();
					}
					break;
				case 5: // SET_PROGRESS_DIALOG_MESSAGE
					pd.setMessage(msg.obj.toString());
				case 6: // SET_PROGRESS_DIALOG_TITLE
					pd.setTitle( msg.obj.toString());
					break;
				case 7: // START_INITIAL_DETAIL_THREAD
					new Thread(initialDetailBooking).start();
					break;
				case 8: // INITIAL_BOOK
					Log.d("0331", "888");
					initialBook();
					break;
				case 9: // CLEAN_ALL_BOOK
					Log.d("0331", "999");
					cleanAllBook();
					break;
				case 10: // REQUEST_FLIPPER_DETAIL_LAYOUT
					if (msg.obj instanceof RelativeLayout) {
						flipperDetail.removeAllViews();
						flipperDetail.addView((RelativeLayout)msg.obj);
						flipperDetail.requestLayout();
						Log.d(DEV, "flipperDetail layout attached.");
					}
					break;
				case 11: // REBUILD_BOOK_CASE_WITHOUT_KEYWORD
					reBuildBookCase(false, "");
					if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan) {
						setCategoryView();
					}
					break;
				default:
					break;
			}
		}
	};
		
    public FliperBookCase() {
    	super();
    }

    private View.OnClickListener bookStoreListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) {
			if(Config.loginAtBegin && !GlobalSetting.isLogIn) {
				if(defaultUserID != null) {
					GlobalSetting.Account = defaultUserID;
				}
				
				if(defaultPassword != null) {
					GlobalSetting.PassWord = defaultPassword;
				}	
				
				loginAtBegin(null);
				return;
			}
			
			setWebPageUrl();
			Intent IntentWebPage= new Intent();
			IntentWebPage.setClass(activity, WebPage.class);
			IntentWebPage.putExtra("pageControllerVersion", 1);
			startActivity(IntentWebPage);
			((Activity) activity).finish();
		}
	};
	
	private View.OnClickListener backToParentCategoryListener = new View.OnClickListener() {
		public void onClick(View v) {
			GlobalSetting.latestSelectedBookCaseCategoryID = SellingDataOperator.Category.
					getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).
					getParentID();
			reBuildFliperBookCase();
			loadBookList();
			reFreshAllBook();
		}
	};
	
	private View.OnClickListener bookcasePopListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(DEV, "finish bookcase.");
			
			// Before finishing the bookcase activity, keep the downloading queue position to support MeetingHub's offset download feature.
			if (Config.isMeetingHub) 
			{
				if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
					Log.d(DEV, "Detected MeetingHub bookcase, keep downloading queue position.");
										
					int downloadingQueuePosition = -1;
				
					if (DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0) {						
						for (int i=0;i<DownloadQueue.downloadURLQueue.size();i++) {
							Thread downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							if (downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread) {
								if (!((DownLoader.MyDownloadThread) downloadingThread).isPause()) {
									downloadingQueuePosition = i;
									break;
								}
							}
						}
						
						if (downloadingQueuePosition >= 0) {
							Log.d(DEV, "Downloading queue position is find, position = " + downloadingQueuePosition);
							offsetDownloadingBundle = new Bundle();
							offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingQueuePosition);							
						}
					}
				}									
			}
			// Support offset download end.
			
			commonThread.release();
			
			((Activity) activity).finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	public View.OnClickListener changeConferenceNow = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			if ( GlobalSetting.conferenceBookCaseState == 0 ) {
				GlobalSetting.conferenceBookCaseState = 1;
				Log.d("qqq","show 會中");
				
				setConferenceView();
				
				startFliperBookCaseActivity();
			}
		}
	};

	public View.OnClickListener changeConferencePre = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if ( GlobalSetting.conferenceBookCaseState == 1 ) {
				GlobalSetting.conferenceBookCaseState = 0;
				Log.d("qqq","show 會前");
				
				setConferenceView();
				
				startFliperBookCaseActivity();
			}
		}
	};
	
	public View.OnClickListener ChangeCategory = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(categoryState == 0){
				categoryState = 1;
				Log.d("qqq","categoryState=1");
			}
			else{
				categoryState = 0;
				Log.d("qqq","categoryState=0");
			}
			setCategoryView();
		}
	};
	
	View.OnClickListener newBookV2okBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			GlobalSetting.newBookV2.callEditDone();
			GlobalSetting.newBookV2.hide();
			if( materialView == null){
				materialView = new MaterialView(activity);
				materialView.fliperBookCase = fliperBookCase;
				materialView.initial(Config.ScreenWidth, Config.ScreenHeight);
				filperbookcase.addView(materialView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				materialView.bringToFront();
			}else{
				materialView.setVisibility(View.VISIBLE);
				materialView.bringToFront();
			}
		}
	};
			
	public View.OnClickListener createBook = new View.OnClickListener() {
				
		@Override
		public void onClick(View v) {
			if(Config.isGChina){
				Intent returnFliperBookCaseIntent = new Intent();
		        returnFliperBookCaseIntent.setClass(activity, FliperBookCase.class);
		        Bundle openFliperBookCaseBundle = new Bundle();
		        openFliperBookCaseBundle.putBoolean("DefaultShowCreateBookView", true);
		        returnFliperBookCaseIntent.putExtras(openFliperBookCaseBundle);
		        activity.startActivity(returnFliperBookCaseIntent);
				((Activity) activity).finish();
			}else{
				if(Config.noBookInfo){
					if( materialView == null){
						materialView = new MaterialView(activity);
						materialView.fliperBookCase = fliperBookCase;
						materialView.initial(Config.ScreenWidth, Config.ScreenHeight);
						filperbookcase.addView(materialView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						materialView.bringToFront();
					}else{
						materialView.setVisibility(View.VISIBLE);
						materialView.bringToFront();
					}
				}
				else{
					if(GlobalSetting.newBookV2 == null){
						GlobalSetting.newBookV2 = new NewBookV2(activity);
						GlobalSetting.newBookV2.setOKListener(newBookV2okBtnListener);
						filperbookcase.addView(GlobalSetting.newBookV2);
						GlobalSetting.newBookV2.setVisibility(View.GONE);
					}
					else{
						if(GlobalSetting.newBookV2.getParent() != null){
							ViewGroup vg = (ViewGroup)(GlobalSetting.newBookV2.getParent());
							vg.removeView(GlobalSetting.newBookV2);
							filperbookcase.addView(GlobalSetting.newBookV2);
							GlobalSetting.newBookV2.setOKListener(newBookV2okBtnListener);
						}
					}
					GlobalSetting.newBookV2.reset();
					GlobalSetting.newBookV2.show();
				}
			}
			
			
		}
	};	 
	
	public View.OnClickListener updataButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent IntentVip = new Intent();
			IntentVip.setAction("android.intent.action.Updata");
			startActivity(IntentVip);
		}
	};
	
	public View.OnClickListener EnterBookCategory = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent returnBookCategoryIntent = new Intent();
			returnBookCategoryIntent.setClass(activity, BookCategoryMain.class);
	        Bundle openBookCategoryBundle = new Bundle();
	        returnBookCategoryIntent.putExtras(openBookCategoryBundle);
	        activity.startActivity(returnBookCategoryIntent);
	        // 清空全域資料
	        FliperBookCase.ImgObjDic.clear();   
			
			((Activity) activity).finish();
		}
	};

	public View.OnClickListener autoDownloadClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 先判斷是否已登入
			if(GlobalSetting.isLogIn) {
				// 判斷是否啟用Web API，若有，則連線server取得書籍下載列表，下載目前分類下的書籍
				if (Config.isWebAPIEnabled) {
					if (autoDownloadProgressDialog == null) {
						autoDownloadProgressDialog = new ProgressDialog(activity);
						autoDownloadProgressDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
						autoDownloadProgressDialog.setCancelable(false);
					}
					
					autoDownloadProgressDialog.show();
					
					new Thread(new Runnable(){
						public void run(){
							// 此區產生網路連線
							HashMap<String, String> requestProperties = new HashMap<String, String>();
							requestProperties.put("Authorization", GlobalSetting.loginToken);
							HttpClient httpClient = new HttpClient(Config.HOST_URL + "api/File/oneStepDownload", requestProperties);
							String jsonReturn = httpClient.getResult();
							
							if (jsonReturn == null || jsonReturn.equals("")) {
								autoDownloadHandler.sendEmptyMessage(0);
							} else {
								Message m = new Message();
								m.what = 1;
								m.obj = jsonReturn;
								autoDownloadHandler.sendMessage(m);
							}
						}
					}).start();
				}
			} else {				
			    if(loginView == null) {
					loginView = new LoginView(FliperBookCase.this);
					loginView.setParent(filperbookcase);
					loginView.setScreenWidthAndHeight(Config.ScreenWidth,Config.ScreenHeight);
					loginView.setHandler(handler);
					loginView.build();
					loginView.setVisibility(View.VISIBLE);
				} else {
					loginView.setSize();
					loginView.setVisibility(View.VISIBLE);
				}
			}
		}
	};	
	
	private Handler autoDownloadHandler = new	Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 先判斷是否取得資料，若否則直接提示下載失敗
			if (msg.what == 0) {
				autoDownloadProgressDialog.dismiss();
				Toast.makeText(FliperBookCase.this, 
						Utility.getString("downloadFailed", "取得失敗"), 
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				JSONArray json = null;
				
				try {
					json = new JSONArray(msg.obj.toString());
					
					// 在第一本書加入下載佇列前，持續更新目前選取的分類
					boolean firstBook = false;
					
					if (DownloadQueue.downloadURLQueue == null) 
						DownloadQueue.downloadURLQueue = new ArrayList<>();
					
					File baseFolder = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);
					
					for (int i=0;i<json.length();i++) {						 
						JSONObject bookObj = json.getJSONObject(i);
						JSONArray bookCategoryArr = bookObj.getJSONArray("categoryPath");
						String bookSavePath = "";
						String bookCategoryID = "";
						boolean outsideBaseFolder = false;
						
						for (int j=0;j<bookCategoryArr.length();j++) {
							JSONObject bookCategoryObj = bookCategoryArr.getJSONObject(j);
							String bookParentID = "";
							if (bookCategoryObj.getString("parentId") == "null") {
								bookParentID = "-1";
								bookSavePath += (bookCategoryObj.getString("id") + File.separator);
								bookCategoryID = bookCategoryObj.getString("id");
							} else {
								bookSavePath += ("_Category_" + bookCategoryObj.getString("id") + File.separator);
								bookCategoryID = "_Category_" + bookCategoryObj.getString("id");
								bookParentID = SellingDataOperator.Category.
										getCategoryByCategoryID(GlobalSetting.dataOpenHelper, 
										"_Category_" + bookCategoryObj.getString("parentId")) == null ?
										bookCategoryObj.getString("parentId") : 
										"_Category_" + bookCategoryObj.getString("parentId");
							}
							
							if (!isInsideDirectory(baseFolder, new File(baseFolder, bookSavePath))) {
								outsideBaseFolder = true;
								break;
							}
							
							SellingDataOperator.Category.insertEBookCate(
									GlobalSetting.dataOpenHelper,
									new SellingCategoryData(
											bookCategoryID,
											bookCategoryObj.getString("name"), 
											"", "", "", 
											-1, "N", "", "", "", 
											bookParentID, -1, 
											bookCategoryID,
											"Y", 
											"Y", ""));
							
							if (!firstBook) {
								GlobalSetting.latestSelectedBookCaseCategoryID = bookCategoryID;
							}
						}
						
						if (outsideBaseFolder) {
							continue;
						}
						
						DebugMessage.informationLog(DEV, "autoDownloadHandler", "資料解析、資料庫建立完成");
						DebugMessage.informationLog(DEV, "autoDownloadHandler", "建立資料夾 : " + Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + bookSavePath);
						
						File categoryFolder = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + bookSavePath);
						if (!categoryFolder.exists())
							categoryFolder.mkdirs();
						
						JSONArray ebookListArr = bookObj.getJSONArray("ebooks");
						if (ebookListArr.length() > 0) {
							if (!isDownloadAlready(ebookListArr.getJSONObject(0).getString("ebookDataId"), 
									Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath)) {							
								DebugMessage.informationLog(DEV, "autoDownloadHandler", "加入下載佇列 : " + ebookListArr.getJSONObject(0).getString("ebookDataId") + "(" + ebookListArr.getJSONObject(0).getString("downloadUrl") + ")");
								
								ImportingBookOperation.insertIntoDownloadingQueue(	
										ebookListArr.getJSONObject(0).getString("downloadUrl"),
										bookCategoryID,
										FliperBookCase.this,
										"");
								firstBook = true;
							}
						}
					}
					
					DebugMessage.informationLog(DEV, "autoDownloadHandler", "準備開始下載");
					// 開始進行下載動作
					DownLoader downloadTool = new DownLoader(FliperBookCase.this);
					downloadTool.startMyDownloadThread();
			        
					reBuildFliperBookCase();
					loadBookList();
					reFreshAllBook();
				} catch (JSONException e) {
					Toast.makeText(FliperBookCase.this, 
							Utility.getString("downloadFailed", "取得失敗"), 
							Toast.LENGTH_LONG).show();
				}
				
				autoDownloadProgressDialog.dismiss();
			}
			return false;
		}
	});
	
	private static boolean isInsideDirectory(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public View.OnClickListener Close = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImgObjDic.clear();
			((Activity) activity).finish();
		}
	};
	
	public View.OnClickListener assignEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Config.loginAtBegin && !GlobalSetting.isLogIn) {
				if(defaultUserID != null) {
					GlobalSetting.Account = defaultUserID;
				}
				
				if(defaultPassword != null) {
					GlobalSetting.PassWord = defaultPassword;
				}
				
				loginAtBegin(null); 
				return;
			}
			
			String ToURL = Config.HOST_URL + "PhoneWeb/AssignRead.aspx";
			GlobalSetting.bookCaseTitleName = Utility.getString("assignedRead", "指定閱讀");
			Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + 
					"&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + ToURL;
			// The password part of the single sign-on URL is left out of the log.
			Log.d(DEV, "Config.webpageUrl = " + Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + 
					"&sPWD=***&ToURL=" + ToURL);
			Intent Intent = new Intent();
			Intent.setClass(activity, WebPage.class);
			((Activity) activity).startActivity(Intent);
			((Activity) activity).finish();
		}
	};
	
	private Runnable initialDetailBooking = new Runnable() {
		@Override
		public void run() {
			if (!isNewtonCase) return;
			
			loadingThread.sendEmptyMessage(loadingThreadAction.CLEAN_ALL_BOOK.ordinal());
			
			if (XmlList == null) return;
			
			Looper.prepare();
			
			if (!Config.isCreateTempDirectoryOnDownloading && DownloadQueue.downloadURLQueue != null) {
				if (DownloadQueue.downloadURLQueue.size() > 0) bookMovable = false;
				for (int i=0;i<DownloadQueue.downloadURLQueue.size();i++) {
					BookCache.BookXmlData downloadBookXmlData = new BookCache.BookXmlData();
					
					SellingCategoryData bookCategoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(
							GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName()
							);
					
					SellingCategoryData currentCategoryData = SellingDataOperator.Category.getCategoryByCategoryID(
							GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
					
					if (Config.isMeetingHub) {
						downloadBookXmlData.FilePath = Config.BaseTargetDirectoryPath + File.separator + 
								GlobalSetting.meetingRoomID + File.separator + currentCategoryData.getFoldName() + 
								File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					} else {
						downloadBookXmlData.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(
								0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1) + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + 
								File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					
					try {
						downloadBookXmlData.FilePath = URLDecoder.decode(downloadBookXmlData.FilePath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					Log.d(DEV, "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());
					Log.d(DEV, "downloading book path = " + downloadBookXmlData.FilePath);
					Log.d(DEV, "downloading book category = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					
					// 只有下載中的書籍與呼叫的書櫃分類相同，才呈現下載中的書籍
					if (bookCategoryData.getFoldName().equalsIgnoreCase(currentCategoryData.getFoldName())) {
						boolean isExistedBookXmlData = false;
						
						for (BookCache.BookXmlData bookXmlData : XmlList) {
							if (bookXmlData.FilePath.equalsIgnoreCase(downloadBookXmlData.FilePath)) {
								isExistedBookXmlData = true;
								break;
							}
						}
						
						if (!isExistedBookXmlData) {
							Log.d(DEV, "downloadPutFirst = " + Config.downloadPutFirst);
							if (Config.downloadPutFirst)
								XmlList.add(0, downloadBookXmlData);
							else
								XmlList.add(downloadBookXmlData);
						}
					}
				}
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = logoBarHeight;
			layoutParams.bottomMargin = logoBarHeight / 2;
			
			ScrollView scrollView = null;
			// 若關鍵字為空字串，則不進行篩選資料動作
			if (currentSearchKeyword == null || currentSearchKeyword.equalsIgnoreCase(""))
				scrollView = initialBookDetail(false, "");
			else			
				scrollView = initialBookDetail(true, currentSearchKeyword);
			
			RelativeLayout bookDetailRelativeLayout = new RelativeLayout(activity);
			bookDetailRelativeLayout.addView(scrollView, layoutParams);
			
			BookCache.BookXmlData bookXmlData = null;
			for (int i=0;i<XmlList.size();i++) {
				bookXmlData = XmlList.get(i);
				
				boolean isLoadingDetail = categoryState == 0 ? true : false;
				if (isLoadingDetail) {
					ScrollView sv = (ScrollView)bookDetailRelativeLayout.getChildAt(0);
					
					LinearLayout l = (LinearLayout)sv.getChildAt(0);
					for (int z=0;z<l.getChildCount();z++) {
						String currentCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(
								GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
						
						if (l.getChildAt(z) instanceof BookCaseDetailView) {
							if (Config.isCreateTempDirectoryOnDownloading) {
								((BookCaseDetailView)l.getChildAt(z)).appendBook(bookXmlData, bookLongClickable, null, false);
							} else {
								if (DownloadQueue.downloadURLQueue != null) {
									if (Config.downloadPutFirst) {
										if (i < DownloadQueue.downloadURLQueue.size() && 
												DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - i).getCategoryFolderName().
												equalsIgnoreCase(currentCategoryFolderName)) {
											// 加入下載中書籍的下載執行緒、屬性
											((BookCaseDetailView)l.getChildAt(z)).appendBook(bookXmlData, 
													bookLongClickable, 
													DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - i).getDownloadThread(), 
													true);
										} else {
											((BookCaseDetailView)l.getChildAt(z)).appendBook(bookXmlData, bookLongClickable, null, false);
										}
									} else {
										if (i >= XmlList.size() - DownloadQueue.downloadURLQueue.size() && 
												DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName().
												equalsIgnoreCase(currentCategoryFolderName)) {
											// 加入下載中書籍的下載執行緒、屬性
											((BookCaseDetailView)l.getChildAt(z)).appendBook(bookXmlData, bookLongClickable, DownloadQueue.downloadURLQueue.get(i).getDownloadThread(), true);
										} else {
											((BookCaseDetailView)l.getChildAt(z)).appendBook(bookXmlData, bookLongClickable, null, false);
										}
									}
								} else {
									((BookCaseDetailView)l.getChildAt(z)).appendBook(bookXmlData, bookLongClickable, null, false);
								}
							}
						}
					}
				} else {
					Log.d(DEV, "isLoadingDetail = false.");
				}
			}
			
			Message flipDetailMessage = new Message();
			flipDetailMessage.obj = bookDetailRelativeLayout;
			flipDetailMessage.what = loadingThreadAction.REQUEST_FLIPPER_DETAIL_LAYOUT.ordinal();
			loadingThread.sendMessage(flipDetailMessage);
			
			Log.d(DEV, "initialBooking thread end.");
			
			if (pd.isShowing())
				loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());	
			
			Looper.loop();
		}
	};
	
	private ArrayList<String> allunZipPath = new ArrayList<String>();
	private final int MUTI_CHOICE_DIALOG = 1;
	private HashMap<Integer, String> df = new HashMap<Integer, String>();
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
	
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d("OnItemSelected", "start");
			Config.TargetBookcase = parent.getSelectedItem().toString();
			Config.PreviousBookCase = Config.TargetBookcase;
			String bookListPath = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath + "/" + Config.TargetBookcase + "/booklist.dat";
			// 同一書櫃只更新標題，否則重新載入書單
			if (bookList != null && bookList.getCategories().equals(Config.TargetBookcase)) {
				CaseTitle.setText(Config.TargetBookcase);
				CaseTitle.invalidate();
			} else {
				bookList = new BookListXml(bookListPath);
				CaseTitle.setText(Config.TargetBookcase);
				CaseTitle.invalidate();
				RootDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + 
						File.separator + Config.TargetBookcase + File.separator);
				reFreshAllBook();
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	public View.OnClickListener FileSelector = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent fileSelectorIntent = new Intent();
			startActivity(fileSelectorIntent);
		}
	};
	
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_OK) {
				if (Config.checkNetworkEnable) {
					if (Utility.isConnectingToNetwork(activity)) {
						GlobalSetting.hasNetwork = true;
					} else {
						GlobalSetting.hasNetwork = false;
						new AlertDialog.Builder(activity).setTitle("錯誤")
								.setMessage("請檢查當前是否已連上網路！")
								.setPositiveButton(Utility.getString("okMsg", "確定"), null).show();
					}
					
					if (GlobalSetting.hasNetwork) {
						LoginThread loginThread = new LoginThread(activity);
						loginThread.setFliperCaseLoginHandler(handler);
						loginThread.start();
					} else {
						// 無網路時，與上次儲存的帳號密碼比對
						SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName, 0);
						String savedAccount = sharedPreferences.getString("Account", "");
						String savedPassword = sharedPreferences.getString("Password", "");
						if (GlobalSetting.Account.equals(savedAccount) && GlobalSetting.PassWord.equals(savedPassword)) {
							Log.d(DEV, "登入成功");
							LoginThread loginThread = new LoginThread(activity);
							loginThread.setFliperCaseLoginHandler(handler);
							Message loginMessage = new Message();
							loginMessage.what = 1;
							loginThread.handler.sendMessage(loginMessage);
						}
					}
				} else {
					LoginThread loginThread = new LoginThread(activity);
					loginThread.setFliperCaseLoginHandler(handler);
					loginThread.start();
				}
			} else if (msg.what == LOGIN_CANCEL) {
				if (Config.errorLoginFinish) {
					((Activity) activity).finish();
				}
			} else if (msg.what == UPDATE_BUTTON_TEXT) {
				if (btnLogin != null) {
					btnLogin.setText(Utility.getString("logout", "登出"));
				}
			} else if (msg.what == UPDATE_BUTTON_TEXT_AND_CLEAN_DATA) {
				if (btnLogin != null) {
					btnLogin.setText(Utility.getString("logout", "登出"));
				}
				if (Config.isDeletePreviousUserBooksAfterLoginEnabled) {
					deleteAllBooks();
					Intent restartIntent = new Intent();
					restartIntent.setClass(activity, FliperBookCase.class);
					((Activity) activity).finish();
					activity.startActivity(restartIntent);
				}
			}
		}
	};
}
