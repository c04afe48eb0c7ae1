package jalsanor.hamastars.ebook.bookcaseView;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.MeetingHub.Loader.ConferenceRoomAndFilesXmlParser;
import jalsanor.hamastars.ebook.MeetingHub.View.FileUpdateConfirmView;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Main bookcase screen. onCreate fills many static and global fields (Config, GlobalSetting and
 * the statics below) that other classes read, so the order of its steps matters.
 */
public class FliperBookCase extends Activity
{
	public Context activity;
	public static Loader loader;
	public RelativeLayout filperbookcase;
	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;
	public static int cameraPort;
	public static int logoWidth = 183;
	public static int logoBarHeight = 43 ;
	public static int buttonWidth = 70;
	public static int createbuttonWidth=120;
	public static int layerHeight;

	public static FliperBookCase fliperBookCase;
	public static MovingBook movingBook;
	public static BookCache bookCache;
	private static String defaultUserID = null;
	private static String defaultPassword = null;
	public static boolean IsGoEzB_BookCase = false;
	private String returnUrl;

	File RootDirectory;
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	SaxXmlParserConference saxConferenceHandler;
	SaxXmlParser saxHandler;
	ProgressDialog pd;
	private BlackTextButton bookStore;

	private boolean isShowAuthor, isShowBookName, isShowOutline;
	private boolean isShowIntroContent;
	private CommonThread commonThread;
	private float scaledRatio;
	
	public int categoryState; // 0:detail 1:normal
	private TextView categoryNameTextView;
	String currentCategoryFolderName;

	private boolean bookMovable;
	private boolean bookLongClickable;
	private boolean isAllsearch;
	private boolean isNewtonCase;
	private List<SellingBookData> needUpdatedBookList;
	private FileUpdateConfirmView fileUpdateConfirmView;
	private ArrayList<HashMap<String, Object>> webBookList;

	/**
	 * Messages to loadingThread carry these constants' ordinal() values, so the handler decodes by
	 * position; reordering or inserting constants changes every code.
	 */
	private enum loadingThreadAction
	{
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
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD,
	};

	public boolean DefaultShowCreateBookView;
	public Handler loadingThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugMessage.functionLog("FliperBookCase" , "onCreate");
		// Requests whatever is not yet granted in one call; requestPermissions does not block, so
		// the rest of onCreate runs before the user answers.
		List<String> permissionList = new ArrayList();
		if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

		if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);

		if(ContextCompat.checkSelfPermission(this,Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.INTERNET);

		if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if(ContextCompat.checkSelfPermission(this,Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.GET_ACCOUNTS);

		if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.RECORD_AUDIO);

		if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.CAMERA);
		if(permissionList.size() > 0)
		{
			String permissions[] = new String[permissionList.size()];
			for(int i = 0 ; i < permissionList.size() ; ++i)
			{
				permissions[i] = permissionList.get(i);
			}
			ActivityCompat.requestPermissions(this, permissions, 0);
		}
		this.activity = this;
		GlobalSetting.currentActivity = this;	
		Config.assetManager = this.getAssets();
		
		// Build.VERSION.SDK is a string, so it is parsed to an int; setPlatForm below reads
		// osVersion and must come after this line.
		Config.osVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		Config.PackageName = this.getPackageName() ;
		
		Config.setPlatForm(Config.osVersion, this);
		
		new CheckDeviceLayout(this);
		
		SharedPreferences preference = this.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		this.isShowAuthor = preference.getBoolean("isShowAuthor", true);
		this.isShowBookName = preference.getBoolean("isShowBookName", true);
		this.isShowOutline =  preference.getBoolean("isShowOutline", true);
		this.isShowIntroContent  = preference.getBoolean("isShowIntroContent", true);
		
		if(!Config.isEBag)
		{
			Config.setVersion(this.getPackageName(),this);
			Config.setDirectoryPath(this.getPackageName(), this);
		}
		// Must run before the try-date check, which reads its message from StringsDic.
		Config.setStrings(this);
		
		// Only one database helper is created per process; later launches reuse the shared
		// instance.
		if(GlobalSetting.dataOpenHelper == null)
		{
			Log.i("FliperBookCase" , "GlobalSetting.getDataOpenHelper() is Null and Create DB");
			GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(this.activity, Config.dbName);
			GlobalSetting.dataOpenHelper.getWritableDatabase().setLocale(Locale.TAIWAN); 
		}

		// for try verion time limit
		Date currentTimeAndDate = new Date();
		// Finishes on or after the try date, not only after it, because the test is "not before".
		if(!currentTimeAndDate.before(Config.getDate(Config.getTryBookCaseDate()))) // is over try Date
		{
			Log.i("FliperBookCase" , "is over try Date:" + (String)Config.StringsDic.get("tryVerMsg"));
			new ToastMsg(this, Config.StringsDic.get("tryVerMsg"));
			this.finish();
			return;
		}
		
		// 使用全域變數(GlobalSettings)控制是否為單本書KeywordBook版本
		if(Config.useGlobalResourceIsSingleBookTAG)
		{
			Config.resourceIsSingleBook = GlobalSetting.globalResourceIsSingleBookTAG;
			Log.d("FliperBookCase", "Config.resourceIsSingleBook = " + Config.resourceIsSingleBook);
		}

		if(Config.screenKeepOnEnable)
		{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}
		
		if(Config.libraryValidationEnable)
		{
			SharedPreferences preferences = this.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
			// The flag is stored as a string; any value other than "true" (case ignored) counts as
			// unvalidated and triggers verification on every launch.
			if(Boolean.parseBoolean(preferences.getString("VALIDATION", "false")))
			{
				Log.d("FliperBookCase", " SharedPreferences validation is true");
			}
			else
			{
				Log.d("FliperBookCase", " SharedPreferences validation is false");
				LibraryValidationWebService libraryValidationWebService = new LibraryValidationWebService(this);
				libraryValidationWebService.doVerify(this.getPackageName());
			}
		}

		this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		IsGoEzB_BookCase = Config.IsGoEzB_BookCase;
		
		boolean isShowNetworkAlertEnabled = true;
		Bundle mBundle = getIntent().getExtras();
		// Each extra overrides its field only when the key is present; missing keys keep defaults
		// or values left in statics by an earlier instance.
		if(mBundle != null)
		{
			if (mBundle.containsKey("DefaultShowCreateBookView")) 
			{
				DefaultShowCreateBookView = mBundle.getBoolean("DefaultShowCreateBookView");
			}
			
			if (mBundle.containsKey("IsGoEzB_BookCase")) 
			{
				IsGoEzB_BookCase = mBundle.getBoolean("IsGoEzB_BookCase");
			}

			if (mBundle.containsKey("rurl")) 
			{
				returnUrl = mBundle.getString("rurl");
			}
			if (mBundle.containsKey("CameraPort")) 
			{
				cameraPort = mBundle.getInt("CameraPort");
			}
			if (mBundle.containsKey("DefaultUserID")) 
			{
				defaultUserID = mBundle.getString("DefaultUserID");
			}
			if (mBundle.containsKey("DefaultPassword")) 
			{
				defaultPassword = mBundle.getString("DefaultPassword");
			}
			if (mBundle.containsKey("isShowNetworkAlertEnabled"))
			{
				isShowNetworkAlertEnabled = mBundle.getBoolean("isShowNetworkAlertEnabled");
			}
			if (mBundle.containsKey("RootDirectoryPath")) 
			{
				Config.RootDirectoryPath = mBundle.getString("RootDirectoryPath");
				RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
			}
			// Presence of the key alone turns on all-search; its value is ignored.
			if (mBundle.containsKey("AllSearch")) 
			{
				isAllsearch = true;
			}
			if (mBundle.containsKey("IsNewtonCase")) 
			{
				isNewtonCase = mBundle.getBoolean("IsNewtonCase");
			}
			// Both flags stay false when the key is absent too, because boolean fields start
			// false.
			if(isNewtonCase)
			{
				bookLongClickable = false;
        		bookMovable = false;
        		Log.d("FliperBookCase", "FliperBookCase.onCreate -> isNewtonCase, bookMovable = " + bookMovable + " and bookLongClickable = " + bookLongClickable);
			}
			
			if(returnUrl!=null)
			{
				Log.d("FliperBookCase", "returnUrl = " + returnUrl);
			}
			else
			{
				Log.d("FliperBookCase", "returnUrl is null.");
			}

		}
		final Resources resources = getResources();
		// requestWindowFeature must come before setContentView, or Android throws because content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		filperbookcase = new RelativeLayout(this);
		setContentView(filperbookcase);
		
		Config.ScreenWidth = Utility.getScreenSize(this.activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(this.activity)[1];
		GlobalSetting.orientation = resources.getConfiguration().orientation;
		
		FliperBookCase.fliperBookCase = this;
		BookImageDragEventFuntion.activity = this;
		
		android.os.Process.setThreadPriority(android.os.Process.myTid(),  android.os.Process.THREAD_PRIORITY_DEFAULT);
		
		if(FliperBookCase.bookCache==null)
			bookCache = new BookCache();
		
		// Sizes scale from their design values, truncated to int. With scaledRatio 1.5: bar 64
		// (from 64.5), create button 180, button 105. A bookHeight of 200 gives layerHeight 260.
		logoBarHeight = (int)(43f * this.scaledRatio);
		createbuttonWidth=(int)(120f * this.scaledRatio);
		buttonWidth = (int)(70f * this.scaledRatio);
		layerHeight = (int)(FliperBookCase.bookCache.bookHeight * 1.3f);
		
		
		Bitmap bp = LoadAssetsImage.loadBitmap("library_logo.png");
		if(bp != null)
		{
			// Keeps the logo's aspect ratio at bar height; multiplication happens before integer
			// division. Bar 43 with a 366x86 bitmap gives 43*366/86 = 183.
			logoWidth = (int)(logoBarHeight * bp.getWidth() / bp.getHeight());
		}
		else
		{
			logoWidth =(int) (183f * this.scaledRatio);
		}
		
		// Meeting bookcases use a root path that is not prefixed with SDCardRoot, unlike the other
		// branch.
		if (Config.meetingVersion.equals("1.1") || Config.meetingVersion.equals("1.2"))
		{
			Log.d("FliperBookCase", "Bookcase is meeting type.");
			Config.RootDirectoryPath = Config.BaseTargetDirectoryPath + "/" + GlobalSetting.meetingRoomID + "/" + Config.defaultBookFolderName;
			RootDirectory = new File(Config.RootDirectoryPath + File.separator);
		}
		else
		{
			DebugMessage.informationLog("FliperBookCase" , "onCreate" , "一般型書櫃  CategoryType:"+ GlobalSetting.latestSelectedBookCaseCategoryType+"  CategoryID:"+GlobalSetting.latestSelectedBookCaseCategoryID);	
			
			SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
			// Falls back to the default category and inserts it if it is missing too, so the
			// lookup near the end of onCreate finds a row.
			if(data == null)
			{
				DebugMessage.informationLog("FliperBookCase" , "onCreate" , "找不到分類");
				data = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, Config.defaultBookCaseCategoryID);
				if(data == null)
				{
					DebugMessage.informationLog("FliperBookCase" , "onCreate" , "找不到預設分類");
					data = new SellingCategoryData(Config.defaultBookCaseCategoryID, GlobalSetting.bookCaseTitleName, "", "", Config.defaultBookCaseCategoryType, 0, "N", "",Config.depCode, "F", "-1", -1, Config.defaultBookFolderName, "Y", "Y", GlobalSetting.Account); //創建預設分類用
					SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, data);
				}
				currentCategoryFolderName = Config.defaultBookFolderName;
				GlobalSetting.latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
				GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
			}
			else
			{
				currentCategoryFolderName = data.getFoldName();
				GlobalSetting.bookCaseTitleName = data.getName();
			}
			
			DebugMessage.informationLog("FliperBookCase" , "onCreate" , "進入書櫃分類 CategoryType:"+ GlobalSetting.latestSelectedBookCaseCategoryType+"  Name: "+GlobalSetting.bookCaseTitleName+"  CateID: "+GlobalSetting.latestSelectedBookCaseCategoryID);	 
			
			if(!Config.isNewtonkids)
			{
				String cateID = GlobalSetting.latestSelectedBookCaseCategoryID;
				String parentPath = "";
				
				// walk up the category parents to build the sub folder path
				while(!cateID.equals("-1"))
				{
					SellingCategoryData data1 = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, cateID);
					if(data1 !=null &&  !data1.getParentID().equals("-1"))
					{
						parentPath = data1.getParentID() + File.separator + parentPath;
						cateID = data1.getParentID();
					}
					else
					{
						cateID = "-1";
					}
				}

				Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + parentPath + currentCategoryFolderName;
				// Unlike RootDirectoryPath, this path leaves out the parent folders.
				Config.NewRootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + currentCategoryFolderName;
			}
			
			RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
		}
		DebugMessage.informationLog("FliperBookCase" , "onCreate" , "Config.RootDirectoryPath = " + Config.RootDirectoryPath);
		DebugMessage.informationLog("FliperBookCase" , "onCreate" , "Config.NewRootDirectoryPath = " + Config.NewRootDirectoryPath);
		DebugMessage.informationLog("FliperBookCase" , "onCreate" , "Config.ModifyRootDirectoryPath = " + Config.ModifyRootDirectoryPath);
		if(RootDirectory != null && !RootDirectory.exists())
		{
			File root = new File(RootDirectory.toString());
			root.mkdirs();
		}
		
		if(Config.isAutoLoginAtBookCaseEnabled && (!GlobalSetting.isLogIn))
		{
			if(Utility.isConnectingToNetwork(this.activity))
			{
				LoginThread loginThread = new LoginThread(this.activity);
				loginThread.start();
			}
			else
			{
				if(isShowNetworkAlertEnabled)
				{
					AlertMessage alertMessage = new AlertMessage(this.activity);
					alertMessage.setTitle(Utility.getString("networkFail", "無網路連接"));
					alertMessage.createAlertDialog();
					alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), null);
					alertMessage.getAlertDialog().setCancelable(false);
					alertMessage.getAlertDialog().show();
				}
			}
		}
		else
		{
			// Login at start is skipped whenever the DefaultShowCreateBookView extra exists,
			// whatever its value.
			if(Config.loginAtBegin && (!GlobalSetting.isLogIn) && !(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("DefaultShowCreateBookView")))
			{
				loginAtBegin(null);
			}
		}
		
		// A parser setup failure is only logged, and the parser fields stay null.
		try
		{
			this.SaxFactory = SAXParserFactory.newInstance ();
			this.SaxParser = this.SaxFactory.newSAXParser ();
			
			this.saxHandler = new SaxXmlParser(); 
			this.saxConferenceHandler = new SaxXmlParserConference();
		}
		catch (Exception e)
		{
			Log.e("FliperBookCase", "parser initial error " + e.toString());
		}
			
		new BookEventFunction(this);

		// flipper exists only when the normal view is enabled, yet it is dereferenced whenever the
		// build is not a meeting hub; those two settings must agree.
		if(Config.bookCaseNormalViewEnable)
		{
			this.flipper = new ViewFlipper(this.activity);
			this.filperbookcase.addView(this.flipper);
		}
		
		// Children added later draw on top in a RelativeLayout, so flipperDetail covers flipper
		// and movingBook covers both.
		this.flipperDetail = new ViewFlipper(this.activity); 
		this.flipperDetail.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		this.filperbookcase.addView(this.flipperDetail);
		
		loader = new Loader(this);
		
		if(Config.bookCaseNormalViewEnable)
		{
			movingBook = new MovingBook(this.activity);
			this.filperbookcase.addView(movingBook);
		}
		
		categoryState = Config.BookCaseCategoryState;
		preference = activity.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		// Only the exact values "Normal" and "Detail" override the configured state; any other
		// stored value keeps Config.BookCaseCategoryState.
		if (preference.contains("CategoryState"))
		{
			String state = preference.getString("CategoryState", "");
			if (state.equals("Normal"))
			{
				categoryState = 1;
			}
			else if (state.equals("Detail"))
			{
				categoryState = 0;
			}
		}
		
		if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
		{
			this.reBuildDownloadQueue();
		}

		if(!Config.isEBag)
			commonThread = new CommonThread(this.filperbookcase, this);
		else
			CommonThread.setFilperbookCase(this.filperbookcase);
		
		// The bar is built before the first bookcase page is added to flipper.
		this.buildBar();
		
		if(!Config.isMeetingHub)
		{
			this.flipper.addView(this.initialBookcase(""));
		}
		if (Config.fliperBookCaseLoadThreadEnable)
		{
			Log.d("FliperBookCase", "fliperBookCaseLoadThread is enable.");
			this.pd = new ProgressDialog(this.activity);    
			pd.setProgressStyle(0);
			pd.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
			pd.setCancelable(false);
			Thread fliperBookCaseLoadThread;
			fliperBookCaseLoadThread = new Thread(new Runnable()
			{
				public void run()
				{
					// Runs off the UI thread; view work is sent to the loadingThread handler,
					// which must already be set when this thread starts.
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					loadBookList();
					if(isAllsearch == false)
					{
						try
						{
							// Pauses 200 ms between loading the list and reloading the books; both
							// the pause and the reload are skipped in all-search mode.
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						reloadAllBook();
					}
					// Both messages go to the same handler in order, so the dialog hides only
					// after the bookcase build has been handled.
					loadingThread.sendEmptyMessage(loadingThreadAction.BUILD_BOOK_CASE.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
					
					if (Config.dynamicBookAESKeyEnable && (!Config.isHamaBook))
					{
						// Runs on the worker thread right after queuing, so the bookcase may not
						// be built yet when the key is set.
						setDecryptAESKey();
					}
				}
			});
			fliperBookCaseLoadThread.start();
		}
		else
		{
			Log.d("FliperBookCase", "fliperBookCaseLoadThread is disable.");
			// The same load runs here on the UI thread, with no progress dialog.
			this.reloadAllBook();
			this.buildBookCase();
			if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
			{
				setCategoryView();
			}
			if (Config.isHamaBook && (GlobalSetting.mgr != null))
			{
				if (this.bookStore != null)
				{
					this.bookStore.setEnabled(true);
				}
			}
			if (Config.dynamicBookAESKeyEnable && (!Config.isHamaBook))
			{
				setDecryptAESKey();
			}
		}
		
		// Added after the flippers and book views, so it covers them. Returning false lets every
		// touch pass through while the countdown is reset to 1800.
		if(Config.detectingTouchTimeOut)
		{
			RelativeLayout timeCheckLayout = new RelativeLayout(this.activity);
			timeCheckLayout.bringToFront();
			timeCheckLayout.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
				{
					GlobalSetting.meetingHubTouchTimeoutCountdown = 1800;
					return false;
				}
			});
			filperbookcase.addView(timeCheckLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		if(Config.isCheckBookVersionInBookcaseEnabled)
		{
			Thread thread = new Thread(new Runnable() 
			{
				public void run()
				{
					// The waiting message is shown here and hidden at the end of run(), outside
					// the try, so it is hidden even when parsing fails.
					Utility.showWaitingMessage(activity, 1, "", true);
					WebService webService;
					
					String uri = Config.HOST_URL + "WebService/GetFileListService.asmx";
					String UserData = "<UserData><RoomID>" + GlobalSetting.meetingRoomID + "</RoomID><Device>" + (Config.isTablet(activity) ? "AndroidPad" : "AndroidPhone") + "</Device><Sort>DESC</Sort></UserData>";
					webService = new WebService(uri, "GetListByString");
					String replyString = webService.getWebServiceReportString("docString", UserData);
					Boolean parseMsgFlag = true;
					
					// A reply of "Error" or an empty reply skips parsing; nothing is updated.
					if (replyString.equals("Error") || replyString.equals(""))
					{
						parseMsgFlag = false;
					}
					
					if (parseMsgFlag)
					{
						ConferenceRoomAndFilesXmlParser conferenceRoomAndFilesXmlParser = new ConferenceRoomAndFilesXmlParser(activity);
						try
						{
							SAXParser xmlParser = SAXParserFactory.newInstance().newSAXParser();
							xmlParser.parse(new ByteArrayInputStream(replyString.getBytes()), conferenceRoomAndFilesXmlParser);
							
							SharedPreferences preference = activity.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = preference.edit();
							// Persists the watermark alpha from the room reply for later reads.
							editor.putFloat("WaterMarkAlpha", conferenceRoomAndFilesXmlParser.getWaterMarkAlpha());
							editor.commit();
							
							webBookList = conferenceRoomAndFilesXmlParser.getConferenceFilesList();
							String str="";
				            ArrayList<SellingBookData> localBookList = SellingDataOperator.Books.lookupDataByRoomName(GlobalSetting.dataOpenHelper,conferenceRoomAndFilesXmlParser.RoomName);
							if(webBookList != null && localBookList != null)
							{
								if(needUpdatedBookList != null)
								{
									needUpdatedBookList.clear();
								}
								// Rebuilt on every check, so it holds only the books found in this
								// reply.
								needUpdatedBookList = new ArrayList<SellingBookData>();
								String bookName = "", version= "";
								// bookName is the URL's last segment without its extension, so a
								// URL ending in "/docs/plan.pdf" gives "plan". bookName and
								// version are declared outside the loop, so an entry missing a key
								// reuses the previous entry's value.
								for(int i = 0; i < webBookList.size(); i++)
				                {
				                	for(Object key : ((HashMap)webBookList.get(i)).keySet())
				                	{
				                		if(key.equals("eBookUrl"))
				                		{
				                			str=((HashMap)webBookList.get(i)).get(key).toString();	
		                					String fileName=str.substring(str.lastIndexOf(File.separator) + 1);
		                		            bookName=fileName.substring(0 , fileName.lastIndexOf("."));
				                		}	
				                		if(key.equals("Version"))
				                		{
				                			version=((HashMap)webBookList.get(i)).get(key).toString();		                			
				                		}
				                	}
					                for(int j = 0;j < localBookList.size();j++)
					                {
					                	// A local book needs an update when the last segment of
					                	// its file path equals bookName and its version differs
					                	// from the server's.
					                	if( bookName.equals( localBookList.get(j).getFilePath().substring(localBookList.get(j).getFilePath().lastIndexOf(File.separator) + 1) ) && !version.equals( localBookList.get(j).getVersion() ))
					                	{
					                		needUpdatedBookList.add(localBookList.get(j));
					                	}
					                }
				                }
								if(needUpdatedBookList.size() > 0)
								{
									((Activity)activity).runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											if(fileUpdateConfirmView == null) fileUpdateConfirmView = new FileUpdateConfirmView(activity);
											
											fileUpdateConfirmView.setParentLayout(filperbookcase);
											fileUpdateConfirmView.build();
											fileUpdateConfirmView.setNeedUpdatedBookList(needUpdatedBookList);
											fileUpdateConfirmView.setWebBookList(webBookList);
											fileUpdateConfirmView.setRoomInfo(conferenceRoomAndFilesXmlParser.roomInfo);
										}
									});
								}
							}
						}
						catch(Exception e)
						{
							DebugMessage.errorLog("FliperBookCase", "onCreate.自動搜查是否有書籍需要更新", "Exception: " + e.toString());
						}
					}
					Utility.showWaitingMessage(activity, 0, "", true);
				}
		    });
			thread.start();
		}

		ImportingBookOperation.determineAppOpeningReason(this.getIntent(), this);

		// Uses the category ID that the fallback branch may have reset; getName() is called
		// without a null check.
		SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);

		categoryNameTextView = new TextView(this);
		categoryNameTextView.setBackgroundColor(Color.BLACK);
		categoryNameTextView.setText(data.getName());
		categoryNameTextView.setGravity(Gravity.CENTER);
		categoryNameTextView.setTextColor(Color.WHITE);

		// The name strip is half the logo bar's height and sits at the bottom, so a 64 px bar
		// gives a 32 px strip.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, logoBarHeight / 2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.filperbookcase.addView(this.categoryNameTextView, layoutParams);
	}
}
