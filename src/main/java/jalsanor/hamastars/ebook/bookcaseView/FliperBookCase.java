/*
 * Runs the bookshelf screen. onCreate turns the selected category into a folder under external
 * storage (RootDirectory) and builds the top bar through buildBar according to
 * Config.bookCaseBarVersion. It then loads books from booklist.dat and the sub folders of
 * RootDirectory into XmlList (loadBookList, reloadAllBook), either inline or on a worker thread
 * that posts loadingThreadAction ordinals to the main-thread loadingThread handler. buildBookCase
 * and reBuildBookCase turn XmlList into shelf pages of BookCaseLayer rows in flipper and one
 * BookCaseDetailView page in flipperDetail; initialBook places each book and sub category into
 * both, and categoryState chooses which flipper is visible. The download queue is saved to shared
 * preferences in onDestroy and rebuilt in reBuildDownloadQueue. Search, drag reordering
 * (MovingBook), auto download and login all finish by rebuilding the views from XmlList.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.MeetingHub.View.FileUpdateConfirmView;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.LoginView;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout.LayoutParams;
import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Locale;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.MeetingHub.Loader.ConferenceRoomAndFilesXmlParser;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.WebService;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.Loader.BookListSAXParser;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.utility.FileOperation;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import java.io.FileOutputStream;
import java.io.OutputStream;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import java.io.BufferedInputStream;

/**
 * Bookshelf screen: a top bar with a logo or title and left and right button columns, a flipper of
 * shelf pages and a flipper holding a single detail page.
 */
// Main control of the bookcase
public class FliperBookCase extends Activity {
    /**
     * File paths kept in step with fileItem and selected; when OK is pressed in the import dialog,
     * onCreateDialog copies the checked entries into allunZipPath for unzipping.
     */
    private String[] pathList;
    /**
     * Shared overlay that draws the cover being dragged. It is only created when
     * Config.bookCaseNormalViewEnable is set, and onConfigurationChanged replaces it so its size
     * follows the new layout.
     */
    public static MovingBook movingBook;
    /**
     * A single parser and its two handlers are reused by addAllInformation and
     * addAllInformationConference for every book. They are created in onCreate, and a failure
     * there is only logged, so the fields can stay null.
     */
    SAXParserFactory SaxFactory; 
    SAXParser SaxParser; 
    
    /**
     * The detail ScrollView of the latest build. buildBookCase and reBuildBookCase replace it each
     * time they rebuild flipperDetail.
     */
    public static ScrollView ScrollByBookImage;

    /**
     * Created once and shared by every bookcase instance. Its bookHeight, bookWidth and imageGap
     * drive the layer and page arithmetic, and it supplies cover bitmaps to MovingBook.
     */
    public static BookCache bookCache;     

    /**
     * Holds one ScrollView per shelf page and is only created when Config.bookCaseNormalViewEnable
     * is set. currentCase indexes its children.
     */
    private ViewFlipper flipper;
    
    /**
     * Books per shelf layer, set to ScreenWidth / (bookHeight + 2 * imageGap). For example 1080 /
     * (150 + 2 * 15) = 6. Every book index is split into a layer (index / layerBookNum) and a slot
     * (index % layerBookNum) with this value.
     */
    private int layerBookNum;
           
    /** 後退按鈕 */
    private Button btnBackToCategory;
    /**
     * Visible only when the current category has a parent that exists in the database.
     * initialBackToParentCategoryButton and reBuildFliperBookCase both apply this rule.
     */
    private BlackTextButton btnBackToParentCategory;
    /**
     * Created by bar version 13 only. Its label shows the view a tap switches to: the outline text
     * while categoryState is 1, the shelf text while it is 0.
     */
    private Button btnBookCaseSwitch;

    /**
     * Bookcase chooser that only the isEBag bar creates, and only when Config.BookCaseComboBox is
     * 1. Selections go through spinnerListener.
     */
    public Spinner categoriesapaner;    
    
    /**
     * Copied from the CameraPort intent extra when present. It is static, so a later bookcase
     * instance keeps the last value it received.
     */
    public static int cameraPort;


    /**
     * Labels and check states for the multi-choice import dialog. The dialog's listener writes
     * ticks straight into selected, so the OK handler reads what the user checked.
     */
    private CharSequence[] fileItem;
    private boolean[] selected;

    private ImageView logo;

    /**
     * Horizontal button rows docked left and right inside topBarLayout. The initial*Button helpers
     * append to them, and buildBar brings both to the front last so they draw above the logo or
     * title.
     */
    private LinearLayout leftMarginButtonLinearLayout, rightMarginButtonLinearLayout;   
    
    /**
     * Image buttons created by threeButton for the default bar. normalButton and detailButton both
     * run ChangeCategory, and setCategoryView swaps their on and off images in bar version 1.
     */
    private ImageView categoryButton;
    private ImageView conferenceButton;
    private ImageView preConferenceButton;
    private ImageView normalButton;
    private ImageView detailButton;
    private ImageView closeButton;

    /**
     * The three pieces of the isEBag image bar: left, middle and right. They are added straight to
     * the root layout rather than to topBarLayout.
     */
    private ImageView Logobar;

    private ImageView leftLogobar;

    private ImageView rightLogobar;

    /** 解壓縮功能 */
    private Unzipper unipper;
    
    /**
     * Parses index.dat into name, author, purpose, introduction and bookmark flag. A single
     * instance is shared, so its getters return values from the most recent parse.
     */
    SaxXmlParser saxHandler;
    /**
     * Parses index2.dat into room, category, attach name and Position for each book.
     */
    SaxXmlParserConference saxConferenceHandler;
    SettingView settingView;
    
    /**
     * Height of one shelf layer, set to 1.3 times bookCache.bookHeight in onCreate and forced to
     * 210 whenever a marquee is built. MovingBook also uses it as the row size when turning a drag
     * into index steps.
     */
    public static int layerHeight;
    
    // 新增Marquee頂部layer
    private MarqueeLayer marqueeLayout;
    
    // 搜尋
    private SearchBar detailSearchBarLayout;
    
    /**
     * Search bar of the latest shelf page. Each initialBookcase call replaces it, so it only
     * refers to the last page built.
     */
    private SearchBar bookcaseSearchBarLayout;
    
    /**
     * Detail view created by the latest initialBookDetail call. updateDetailArea forwards to it.
     */
    public BookCaseDetailView bookcaseDetailLayout;
    
    /**
     * The bar across the top of the screen, logoBarHeight tall. It holds the logo or title and
     * both button rows, and changeBackgroundType paints its background.
     */
    private RelativeLayout topBarLayout;
    
    /**
     * Booklist of the electronic bookmarks folder. loadBookList fills it only when the bookcase is
     * combined with eBag and not in bookmark mode.
     */
    public static BookListXml MarkbookList;
    
    String url;
    
     /**
      * Space reserved above the first layer by the marquee. It is reset to 0 at the start of each
      * initialBookcase call, so pages built without a marquee do not inherit an offset.
      */
     int marqueeParamsHeight;
    
     /**
      * Height of the search bar, used to push the layers down. Both initialBookcase and
      * initialBookDetail overwrite it.
      */
     int searchBarParamsHeight;

    /**
     * normallButtonParams, buttonParams2, buttonParams3 and categoryParams size the threeButton
     * image buttons. logoBarParams and logoBarParams2 are resized in reBuildBookCase when not
     * isEBag.
     */
    RelativeLayout.LayoutParams normallButtonParams, categoryParams, bookStoreLeftButtonParams, textParams, bookStoreButtonParams, buttonParams2, buttonParams3, settingButtonParams, createBookParams, logoBarParams, logoBarParams2, loginButtonParams, categoryParamsV2;
    
    public static ArrayList<CharSequence> Categories = new ArrayList<CharSequence>();
    
    /**
     * Default pixel sizes. onCreate rescales logoWidth, buttonWidth and createbuttonWidth by the
     * dpi ratio, and takes logoWidth from the logo asset's aspect ratio when that asset exists.
     */
    public static int logoWidth = 183;
    public static int buttonWidth = 70;
    public static int createbuttonWidth = 120;
    public static float buttonTextSize = 12;
    
    public static Loader loader;
    
    /**
     * Starts from Config.IsGoEzB_BookCase, can be overridden by the IsGoEzB_BookCase intent extra,
     * and is reset to false in onDestroy.
     */
    public static boolean IsGoEzB_BookCase = false;
    
    /**
     * Popup for editing a book's details. StartBookEdit builds it once and afterwards only loads
     * another book into it and shows it again.
     */
    private CustomWindow EditBookWindow;
    private RelativeLayout EditBookLayout;

	/**
	 * Message codes for loadingThread. Senders pass ordinal(), and handleMessage switches on the
	 * literal numbers 1 to 11, so reordering or inserting constants changes which branch runs.
	 * DO_NOTHING has ordinal 0, which the switch ignores.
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
	
	/**
	 * Model of the current folder's booklist.dat. Its order defines book indices for dragging and
	 * editing, and WriteBackXmlFile saves that order when Config.isWriteBackBookListXML is set.
	 */
	public static BookListXml bookList;
	/**
	 * Starts at 43 px and is rescaled in onCreate to 43 * scaledRatio; a ratio of 1.5 gives (int)
	 * 64.5 = 64. Pages and overlays use it as their top margin, and half of it is the height of
	 * the bottom category strip.
	 */
	public static int logoBarHeight = 43;
	/**
	 * Registry of each book's shelf and detail widgets, keyed by FilePath and filled by the
	 * ImgObjPackage constructors. The back key, the close button and the category button clear it
	 * before leaving the bookcase.
	 */
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	/**
	 * Credentials from the DefaultUserID and DefaultPassword extras, copied into GlobalSetting
	 * right before a login dialog opens. Because they are static they carry over to later bookcase
	 * instances.
	 */
	private static String defaultUserID = null;
	private static String defaultPassword = null;
	
	final String DEV = "FliperBookCase";
	
	private TextView CaseTitle;
	/**
	 * Only set by initialLoginButton. The login handler checks it for null before changing its
	 * label.
	 */
	private BlackTextButton btnLogin;
	
	/**
	 * Created only when not isEBag. bookcasePopListener releases it before finishing the activity.
	 */
	private CommonThread commonThread;
	/**
	 * Always this activity, assigned at the start of onCreate. The many (Activity) casts
	 * throughout the class rely on that.
	 */
	public Context activity;
	/**
	 * Static reference to the running instance, set in onCreate and passed on to MaterialView.
	 */
	public static FliperBookCase fliperBookCase;
	// from thumbnail to detail.
	private ViewFlipper flipperDetail;
	
	/**
	 * Queue index of the download that was running when the user left for the store page or closed
	 * the bookcase. onDestroy reads it and clears it, so that thread is neither paused nor saved
	 * into the persisted queue.
	 */
	private Bundle offsetDownloadingBundle;
	
	/**
	 * Folder of the current category. reloadAllBook scans its sub folders for books and sub
	 * categories, and loadBookList reads booklist.dat inside it.
	 */
	File RootDirectory;
	/**
	 * Keyword used when initialDetailBooking rebuilds the detail page; null or empty means no
	 * filtering.
	 */
	String currentSearchKeyword;
	File[] file;
	/**
	 * Template chooser shown before a new book is created. It is created on first use, only hidden
	 * afterwards, and the back key hides it before anything else.
	 */
	MaterialView materialView;
	/**
	 * Loading dialog, created only when Config.fliperBookCaseLoadThreadEnable is set. The
	 * handler's show and hide branches and buildSearchedBook use it directly.
	 */
	ProgressDialog pd;
	
	/**
	 * Created on the first auto download click and reused; it cannot be cancelled by the user and
	 * is dismissed by autoDownloadHandler.
	 */
	private ProgressDialog autoDownloadProgressDialog = null;
    /** 書店圖按鈕 */
	private BlackTextButton bookStore;
	
	// book case layer list
	private ArrayList<BookCaseLayer>  Layrlist = new ArrayList<BookCaseLayer>();
	// indicate to load all book parameter description xml file data 
	public ArrayList<BookCache.BookXmlData> XmlList =  new ArrayList<BookCache.BookXmlData>();	
	// indicate to load sub category
	private ArrayList<CategoryXmlData> categoryXmlDataList = new ArrayList<CategoryXmlData> ();
	/**
	 * Copy of XmlList taken at the end of reloadAllBook. buildSearchedBook filters from it, and
	 * removeSearchedBook restores XmlList from it.
	 */
	public ArrayList<BookCache.BookXmlData> XmlListBack = new ArrayList<BookCache.BookXmlData>();	
	/**
	 * Taken from the rurl extra. On back, the activity finishes and then opens this address in a
	 * viewer activity.
	 */
	private String returnUrl = null;
	/**
	 * Initial selection of the isEBag bookcase spinner.
	 */
	private int defaultBookCase = 0;
	/**
	 * Index of the shelf page shown in flipper. FlingNext and FlingPrev keep it between 0 and
	 * totalCase - 1.
	 */
	private int currentCase = 0;             //目前abc翻到第幾格
	/**
	 * Number of shelf pages built; buildBookCase and reBuildBookCase never let it drop below 1.
	 */
	private int totalCase = 1;               //DragView layer 總數
	/**
	 * Layers per shelf page: XmlList.size() / layerBookNum + 1, but never fewer than 7. With 50
	 * books at 6 per layer this gives 9 layers.
	 */
	private int prepareLayer = 7;
	private final int prepareLayerDefault = 7;
	/**
	 * When true, buildBookCase counts pages as if each held 7 layers instead of prepareLayer.
	 */
	private boolean fliperEnable = false;
	/**
	 * Detail view display options read from shared preferences in onCreate and passed to every
	 * BookCaseDetailView.
	 */
	private boolean isShowAuthor = true;
	private boolean isShowBookName = true;
	private boolean isShowOutline = true;
	private boolean isShowIntroContent = true;
	/**
	 * Base pixel sizes of the threeButton image buttons. threeButton scales these fields in place,
	 * doubling them at xhigh density or multiplying by 1.5 at high density, so 48 becomes 96 or
	 * 72.
	 */
	private int categoryButtonWidth = 48;
	private int categoryButtonHeight = 35;
	private int normalButtonWidth = 48;
	private int normalButtonHeight = 35;
	private int detailButtonWidth = 47;
	private int detailButtonHeight = 35;
	private int closeButtonWidth = 48;
	private int closeButtonHeight = 35;
	/**
	 * Device scale factor from CheckDeviceLayout.scaledRatioByDpi. It multiplies the bar height,
	 * button widths and layer number badges.
	 */
	private float scaledRatio = 1;
	/**
	 * Subtracted from the screen width to size the middle part of the isEBag bar and the title
	 * parameters in reBuildBookCase.
	 */
	private int leftWidth = 0;
	private int rightWidth = 0;
	/**
	 * 1 shows the shelf flipper and 0 the detail flipper (see setCategoryView). It starts from
	 * Config.BookCaseCategoryState, then the CategoryState preference, and several bar versions
	 * then overwrite it from SettingView.setupData. onPause copies it back to Config.
	 */
	public int categoryState = 1;
	/**
	 * Black strip at the bottom, logoBarHeight / 2 tall, showing the current category name.
	 * reBuildFliperBookCase updates its text.
	 */
	private TextView categoryNameTextView = null;
	/**
	 * Login panel shown when auto download is tapped while logged out. It is built once, then
	 * resized and shown again on later taps.
	 */
	private LoginView loginView = null;
	/**
	 * Set by initialLogo. threeButton reads it to keep buttons clear of the logo, and
	 * reBuildBookCase recentres it after size changes.
	 */
	private RelativeLayout.LayoutParams logoParams = null; 
	/**
	 * Root layout of the activity. Views are stacked in the order they are added, so later
	 * overlays draw above the shelves.
	 */
	public RelativeLayout filperbookcase;
	
	/**
	 * Folder name of the current category, which is the last part of Config.RootDirectoryPath.
	 */
	String currentCategoryFolderName = "";
	
	private boolean bookMovable = true; //是否可以移動Book
	private boolean bookLongClickable = true;  // 是否可以開啟DragView
	/**
	 * Set when the intent carries an AllSearch extra. loadBookList then parses the root
	 * booklist.xml into XmlListBack, and the loading thread skips reloadAllBook.
	 */
	private boolean isAllsearch = false;
	private boolean isNewtonCase = false; //是否在牛頓櫃中呼叫出來的書櫃
	/**
	 * Local books of the meeting room whose stored version differs from the server's list. They
	 * are filled by the version check thread in onCreate.
	 */
	private List<SellingBookData> needUpdatedBookList = null;
	private FileUpdateConfirmView fileUpdateConfirmView = null;
	/**
	 * Server file list from the version check; each entry is a map holding at least eBookUrl and
	 * Version.
	 */
	private ArrayList<HashMap<String, Object>> webBookList = null;
	
	public boolean DefaultShowCreateBookView = false;  //是否預設開啟新增書籍的視窗
	/**
	 * Created on the main thread, so worker threads post loadingThreadAction ordinals here and
	 * every view change runs on the main thread, in the order the messages were sent.
	 */
	public Handler loadingThread = new Handler(){
		public void handleMessage(Message msg) {
			// msg.what is a loadingThreadAction ordinal
			switch (msg.what) {
				// After the pages are built, bar version 1 (outside isExecutiveYuan) refreshes the
				// normal and detail images, the store button is enabled once GlobalSetting.mgr
				// exists, and the create book flow opens if it was requested.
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
					// onClick is called with a null view; createBook's listener never reads its
					// argument.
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
					// msg.obj is the keyword sent by buildSearchedBook, and isShowNumber is true
					// so the detail view is built in search mode.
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
					// initialDetailBooking builds the detail layout on its own thread and sends it
					// back with ordinal 10.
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
					// Only a RelativeLayout replaces the detail page; any other object in msg.obj
					// leaves flipperDetail untouched.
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

    /**
     * When login is required at start and nobody is logged in, the default credentials are applied
     * and the login dialog opens instead of the store. Otherwise setWebPageUrl builds
     * Config.webpageUrl and this activity is replaced by WebPage.
     */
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
	
	/**
	 * Moves GlobalSetting.latestSelectedBookCaseCategoryID up one level and rebuilds. The order
	 * matters: reBuildFliperBookCase recomputes RootDirectory, loadBookList reads that folder's
	 * booklist, and reFreshAllBook rescans it.
	 */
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
	
	/**
	 * With offset download enabled and no temp directories, finds the first queued
	 * MyDownloadThread that is not paused and stores its index in offsetDownloadingBundle, so
	 * onDestroy leaves that download running.
	 */
	private View.OnClickListener bookcasePopListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(DEV, "finish bookcase.");
			
			// Before finishing the bookcase activity, keep the downloading queue position to support MeetingHub's offset download feature.
			if (Config.isMeetingHub) 
			{
				if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
					Log.d(DEV, "Detected MeetingHub bookcase, keep downloading queue position.");
										
					// -1 means no running download was found, and no bundle is created.
					int downloadingQueuePosition = -1;
				
					if (DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0) {						
						for (int i=0;i<DownloadQueue.downloadURLQueue.size();i++) {
							Thread downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							// Only DownLoader.MyDownloadThread reports a pause state; queue
							// entries without a thread or with another thread type are skipped.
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
			// Slide animation for leaving the bookcase; it applies to the finish called just
			// before.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	/**
	 * Switches the conference state from 0 to 1, updates the button images and restarts the
	 * bookcase so it reloads with the new state. A tap while the state is already 1 does nothing.
	 */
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

	/**
	 * The opposite switch, from state 1 back to 0, followed by the same restart.
	 */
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
	
	/**
	 * Flips categoryState between 0 and 1 and changes which flipper is visible. Books are not
	 * reloaded, so both views must already have been filled.
	 */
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
	
	/**
	 * After the book form is confirmed (callEditDone, then hide), the MaterialView template
	 * chooser is shown. It is created and added full screen the first time, and brought to the
	 * front every time.
	 */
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
			
	/**
	 * With Config.isGChina the bookcase restarts with DefaultShowCreateBookView, so the flow
	 * reruns after a fresh build. With Config.noBookInfo it goes straight to MaterialView.
	 * Otherwise it shows the shared NewBookV2 form.
	 */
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
					// GlobalSetting.newBookV2 is static and can outlive an earlier bookcase. So an
					// existing form is detached from its old parent, added to this root layout and
					// given this instance's OK listener again.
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
			// Starts whatever activity handles the custom action android.intent.action.Updata.
			Intent IntentVip = new Intent();
			IntentVip.setAction("android.intent.action.Updata");
			startActivity(IntentVip);
		}
	};
	
	public View.OnClickListener EnterBookCategory = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens BookCategoryMain with an empty extras bundle, clears ImgObjDic and finishes
			// this bookcase.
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

	/**
	 * When logged in with the web API on, fetches the one-step download list on a background
	 * thread. When logged out, shows LoginView, which reports back through handler.
	 */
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
					
					// Network access runs on its own thread. The reply reaches autoDownloadHandler
					// as what 1 with the JSON text, or as what 0 when it is null or empty.
					new Thread(new Runnable(){
						public void run(){
							// 此區產生網路連線
							HashMap<String, String> requestProperties = new HashMap<String, String>();
							// The login token goes in the Authorization request header.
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
	
	/**
	 * Handles the reply on the main thread. Each array entry describes one book with a
	 * categoryPath array and an ebooks array. Every path element is stored as a category and the
	 * folders are created; then the first ebook is queued, unless a file named after its
	 * ebookDataId already exists under the download root.
	 */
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
					
					// The shared queue may not exist yet on a fresh start, so it is created before
					// entries are added.
					if (DownloadQueue.downloadURLQueue == null) 
						DownloadQueue.downloadURLQueue = new ArrayList<>();
					
					File baseFolder = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);
					
					for (int i=0;i<json.length();i++) {						 
						JSONObject bookObj = json.getJSONObject(i);
						JSONArray bookCategoryArr = bookObj.getJSONArray("categoryPath");
						String bookSavePath = "";
						String bookCategoryID = "";
						boolean outsideBaseFolder = false;
						
						// Builds the save path one element at a time. A root element (parentId
						// "null") uses its bare id, and deeper elements get the "_Category_"
						// prefix, so ids 5 then 9 give "5/_Category_9/". The stored parent id
						// keeps the prefix only if a category with the prefixed id already exists.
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
							
							// The check runs after each element is appended. If any element would
							// resolve outside the download root, the whole entry is skipped and
							// neither its folders nor its download are created.
							if (!isInsideDirectory(baseFolder, new File(baseFolder, bookSavePath))) {
								outsideBaseFolder = true;
								break;
							}
							
							// Each element is inserted as soon as it passes the check, so
							// categories before a rejected element stay in the database.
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
							
							// Until the first book is queued, the selected category follows each
							// path element. The bookcase therefore opens on the deepest category
							// of the first book that was actually queued, or on the last entry's
							// category if nothing was queued.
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
						
						// Only the first ebook of each entry is considered.
						JSONArray ebookListArr = bookObj.getJSONArray("ebooks");
						if (ebookListArr.length() > 0) {
							// isDownloadAlready searches the whole download root recursively for a
							// file or folder with exactly this name.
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
				
				// Reached after both success and a JSON error, so the dialog never stays open.
				autoDownloadProgressDialog.dismiss();
			}
			return false;
		}
	});
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. "base/a/../b" therefore
	 * counts as inside, and "base/../x" does not. The appended separator stops a sibling such as
	 * "base2" from passing a plain prefix test, and an IOException while resolving counts as
	 * outside.
	 */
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
			// Clears the widget registry and finishes without saving anything else.
			ImgObjDic.clear();
			((Activity) activity).finish();
		}
	};
	
	/**
	 * Same login gate as bookStoreListener. Once logged in, it builds a single sign-on URL with
	 * the encoded password that leads to the assigned reading page, opens WebPage and finishes.
	 */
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
			// The web page activity reads this as the title of its bar.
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
	
	/**
	 * Worker thread body used only in the Newton case. It clears the current books through the
	 * handler, merges queued downloads of the current category into XmlList, builds a fresh detail
	 * ScrollView, fills its BookCaseDetailView when the detail view is selected, and sends the
	 * layout back with ordinal 10.
	 */
	private Runnable initialDetailBooking = new Runnable() {
		@Override
		public void run() {
			if (!isNewtonCase) return;
			
			loadingThread.sendEmptyMessage(loadingThreadAction.CLEAN_ALL_BOOK.ordinal());
			
			if (XmlList == null) return;
			
			// Prepares a Looper for this worker thread so that handlers created while building
			// views have one. Looper.loop at the end then keeps the thread processing messages.
			Looper.prepare();
			
			if (!Config.isCreateTempDirectoryOnDownloading && DownloadQueue.downloadURLQueue != null) {
				// Dragging is turned off as soon as anything is queued, so books do not shift
				// position while downloads are tied to them.
				if (DownloadQueue.downloadURLQueue.size() > 0) bookMovable = false;
				for (int i=0;i<DownloadQueue.downloadURLQueue.size();i++) {
					BookCache.BookXmlData downloadBookXmlData = new BookCache.BookXmlData();
					
					SellingCategoryData bookCategoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(
							GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName()
							);
					
					SellingCategoryData currentCategoryData = SellingDataOperator.Category.getCategoryByCategoryID(
							GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
					
					if (Config.isMeetingHub) {
						// In Config.isMeetingHub mode the queued book's path is the base
						// directory, the meeting room id, the current category folder and the file
						// name.
						downloadBookXmlData.FilePath = Config.BaseTargetDirectoryPath + File.separator + 
								GlobalSetting.meetingRoomID + File.separator + currentCategoryData.getFoldName() + 
								File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					} else {
						downloadBookXmlData.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(
								0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1) + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + 
								File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					
					Log.d(DEV, "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());
					Log.d(DEV, "downloading book path = " + downloadBookXmlData.FilePath);
					Log.d(DEV, "downloading book category = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					
					// 只有下載中的書籍與呼叫的書櫃分類相同，才呈現下載中的書籍
					if (bookCategoryData.getFoldName().equalsIgnoreCase(currentCategoryData.getFoldName())) {
						// A path already in XmlList, compared case-insensitively, is not added
						// twice.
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
			
			// Same margins as the detail page that reBuildBookCase builds: below the top bar and
			// above the half-height category strip.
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
				
				// Books go into the detail view only while the detail view is selected
				// (categoryState 0); the shelf view is left empty here.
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
										// With downloads put first, each queued book was inserted
										// at index 0 in queue order. So XmlList position i pairs
										// with queue entry size - 1 - i, and the download thread
										// is attached only when that entry's category matches the
										// current folder.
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
			
			// The finished layout is handed to the main thread, which swaps it into flipperDetail.
			Message flipDetailMessage = new Message();
			flipDetailMessage.obj = bookDetailRelativeLayout;
			flipDetailMessage.what = loadingThreadAction.REQUEST_FLIPPER_DETAIL_LAYOUT.ordinal();
			loadingThread.sendMessage(flipDetailMessage);
			
			Log.d(DEV, "initialBooking thread end.");
			
			// pd must already exist, which holds when the loading thread is enabled.
			if (pd.isShowing())
				loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());	
			
			Looper.loop();
		}
	};
	
	/**
	 * Paths chosen in the import dialog, handed to the unzipper one by one.
	 */
	private ArrayList<String> allunZipPath = new ArrayList<String>();
	/**
	 * Dialog id used with showDialog and removeDialog for the import chooser.
	 */
	private final int MUTI_CHOICE_DIALOG = 1;
    // 若為ZIP，記錄要刪除的檔案路徑，並且在unzip後刪除
	private HashMap<Integer, String> df = new HashMap<Integer, String>();
	/**
	 * Files to delete after unzipping, collected from df for the checked entries.
	 */
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
	
	/**
	 * Selecting a bookcase name records it in Config as both the target and the previous bookcase.
	 * If bookList already belongs to that bookcase only the title changes. Otherwise booklist.dat
	 * is loaded from SDCardRoot/ModifyRootDirectoryPath/<name>, RootDirectory is reset and every
	 * book is reloaded.
	 */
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
	
	/**
	 * Message codes for handler, which is given to the login dialog, the login view and the login
	 * threads.
	 */
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	
	/**
	 * LOGIN_OK starts the online login, or checks the saved credentials when offline. LOGIN_CANCEL
	 * may finish the bookcase. The two UPDATE codes relabel the login button, and the second one
	 * can also wipe the previous user's books.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_OK) {
				if (Config.checkNetworkEnable) {
					// When network checking is on, the current connection decides between the
					// online login and the offline comparison below.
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
						SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
						String savedAccount = sharedPreferences.getString("Account", "");
						String savedPassword = sharedPreferences.getString("Password", "");
						// Offline, a login succeeds only if the typed account and password equal
						// the values saved in preferences. The thread's handler then gets message
						// 1 without the thread itself being started.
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
				// When enabled, a different user's login wipes the downloaded books, the database
				// tables and the queue, then restarts the bookcase so it rebuilds from empty
				// storage.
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

	/**
	 * Startup order: permissions, global Config and database, trial check, intent extras, window
	 * and root layout, the category folder, login, parsers, flippers, download queue restore, bar,
	 * and the book load (threaded or inline). Optional overlays and the category strip are added
	 * last so they draw on top.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugMessage.functionLog("FliperBookCase" , "onCreate");
		// Collects only the permissions not yet granted and requests them in one call.
		// requestPermissions is asynchronous, so the rest of onCreate runs before the user
		// answers.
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
		// Must come first: later calls and the listeners cast or pass activity.
		this.activity = this;
		GlobalSetting.currentActivity = this;	
		Config.assetManager = this.getAssets();
		
		// Build.VERSION.SDK is the API level as a string, parsed to an int here.
		Config.osVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		Config.PackageName = this.getPackageName() ;
		
		Config.setPlatForm(Config.osVersion, this);
		
		new CheckDeviceLayout(this);
		
		// Detail view display flags; each defaults to true when the key is missing.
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
		Config.setStrings(this);
		
		// The database helper is created once and shared through GlobalSetting, so later bookcases
		// reuse it.
		if(GlobalSetting.dataOpenHelper == null)
		{
			Log.i("FliperBookCase" , "GlobalSetting.getDataOpenHelper() is Null and Create DB");
			GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(this.activity, Config.dbName);
			GlobalSetting.dataOpenHelper.getWritableDatabase().setLocale(Locale.TAIWAN); 
		}

		// for try verion time limit
		Date currentTimeAndDate = new Date();
		// Once the current time reaches the trial date from Config, a message is shown, the
		// activity finishes, and the return stops the rest of onCreate.
		if(!currentTimeAndDate.before(Config.getDate(Config.getTryBookCaseDate()))) // is over try Date
		{
			Log.i("FliperBookCase" , "is over try Date:" + Config.StringsDic.get("tryVerMsg"));
			new ToastMsg(this, Config.StringsDic.get("tryVerMsg"));
			this.finish();
			return;
		}
		
		// 使用全域變數(GlobalSettings)控制是否為單本書KeywordBook版本
		if(Config.useGlobalResourceIsSingleBookTAG)
		{
			// When enabled, the single-book resource flag is taken from the global setting instead
			// of Config's own value.
			Config.resourceIsSingleBook = GlobalSetting.globalResourceIsSingleBookTAG;
			Log.d("FliperBookCase", "Config.resourceIsSingleBook = " + Config.resourceIsSingleBook);
		}

		if(Config.screenKeepOnEnable)
		{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}
		
		// Library validation runs only while the VALIDATION preference string does not parse as
		// true; once it reads "true" the check is skipped.
		if(Config.libraryValidationEnable)
		{
			SharedPreferences preferences = this.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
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
		// Each extra is read only when present, so missing keys keep the field defaults.
		Bundle mBundle = getIntent().getExtras();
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
			// Only the presence of AllSearch matters; its value is never read.
			if (mBundle.containsKey("AllSearch")) 
			{
				isAllsearch = true;
			}
			if (mBundle.containsKey("IsNewtonCase")) 
			{
				isNewtonCase = mBundle.getBoolean("IsNewtonCase");
			}
			// The Newton case disables dragging and long clicks, so books keep their positions and
			// the drag view cannot open.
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
		// requestWindowFeature must run before setContentView, which comes next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		filperbookcase = new RelativeLayout(this);
		setContentView(filperbookcase);
		
		// Screen size is read here and again in onConfigurationChanged; layout math everywhere
		// uses these Config values.
		Config.ScreenWidth = Utility.getScreenSize(this.activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(this.activity)[1];
		GlobalSetting.orientation = resources.getConfiguration().orientation;
		
		FliperBookCase.fliperBookCase = this;
		BookImageDragEventFuntion.activity = this;
		
		android.os.Process.setThreadPriority(android.os.Process.myTid(),  android.os.Process.THREAD_PRIORITY_DEFAULT);
		
		// bookCache is static, so an existing cache and its loaded covers carry over into this
		// instance.
		if(FliperBookCase.bookCache==null)
			bookCache = new BookCache();
		
		// Scales the pixel sizes by density; scaledRatio 2 gives a 86 px bar, 240 px create
		// buttons and 140 px buttons.
		logoBarHeight = (int)(43f * this.scaledRatio);
		createbuttonWidth=(int)(120f * this.scaledRatio);
		buttonWidth = (int)(70f * this.scaledRatio);
		// For example, a bookHeight of 200 gives layers 260 px tall.
		layerHeight = (int)(FliperBookCase.bookCache.bookHeight * 1.3f);
		
		
		// The logo keeps the asset's aspect ratio at bar height: a 366x86 image at height 43 gives
		// 43 * 366 / 86 = 183. Without the asset the width falls back to 183 * scaledRatio.
		Bitmap bp = LoadAssetsImage.loadBitmap("library_logo.png");
		if(bp != null)
		{
			logoWidth = logoBarHeight * bp.getWidth() / bp.getHeight();
		}
		else
		{
			logoWidth =(int) (183f * this.scaledRatio);
		}
		
		// Meeting versions 1.1 and 1.2 use an absolute root of base directory, room id and default
		// folder, without the SDCardRoot prefix.
		if (Config.meetingVersion.equals("1.1") || Config.meetingVersion.equals("1.2"))
		{
			Log.d("FliperBookCase", "Bookcase is meeting type.");
			Config.RootDirectoryPath = Config.BaseTargetDirectoryPath + "/" + GlobalSetting.meetingRoomID + "/" + Config.defaultBookFolderName;
			RootDirectory = new File(Config.RootDirectoryPath + File.separator);
		}
		else
		{
			DebugMessage.informationLog("FliperBookCase" , "onCreate" , "一般型書櫃  CategoryType:"+ GlobalSetting.latestSelectedBookCaseCategoryType+"  CategoryID:"+GlobalSetting.latestSelectedBookCaseCategoryID);	
			
			// Falls back from the selected category to the default category, and creates the
			// default category if even that is missing. The selection globals are reset to the
			// default.
			SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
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
			
			// Walks up the parent ids to build the sub path. For category C under B under root A,
			// the loop yields "A/B/", and RootDirectoryPath becomes ModifyRootDirectoryPath/A/B/
			// followed by the current folder name. The loop also stops on a missing category.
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
				Config.NewRootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + currentCategoryFolderName;
			}
			
			RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
		}
		DebugMessage.informationLog("FliperBookCase" , "onCreate" , "Config.RootDirectoryPath = " + Config.RootDirectoryPath);
		DebugMessage.informationLog("FliperBookCase" , "onCreate" , "Config.NewRootDirectoryPath = " + Config.NewRootDirectoryPath);
		DebugMessage.informationLog("FliperBookCase" , "onCreate" , "Config.ModifyRootDirectoryPath = " + Config.ModifyRootDirectoryPath);
		// Creates the category folder if needed, so listing and writing inside it do not fail
		// later.
		if(RootDirectory != null && !RootDirectory.exists())
		{
			File root = new File(RootDirectory.toString());
			root.mkdirs();
		}
		
		// Auto login needs a connection; without one, an alert can be shown unless the caller
		// turned it off with isShowNetworkAlertEnabled.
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
			// The login dialog is skipped when the activity was restarted by createBook with
			// DefaultShowCreateBookView, so the create flow is not interrupted.
			if(Config.loginAtBegin && (!GlobalSetting.isLogIn) && !(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("DefaultShowCreateBookView")))
			{
				loginAtBegin(null);
			}
		}
		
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

		// Add order is the z-order in the root RelativeLayout: shelf flipper, then detail flipper,
		// then the moving book overlay, then the bar and later overlays above them.
		if(Config.bookCaseNormalViewEnable)
		{
			this.flipper = new ViewFlipper(this.activity);
			this.filperbookcase.addView(this.flipper);
		}
		
		this.flipperDetail = new ViewFlipper(this.activity); 
		this.flipperDetail.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		this.filperbookcase.addView(this.flipperDetail);
		
		loader = new Loader(this);
		
		if(Config.bookCaseNormalViewEnable)
		{
			movingBook = new MovingBook(this.activity);
			this.filperbookcase.addView(movingBook);
		}
		
		// The saved CategoryState preference ("Normal" or "Detail") overrides the Config default
		// when present.
		categoryState = Config.BookCaseCategoryState;
		preference = activity.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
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
		
		// Restores the saved download queue before books are placed, so initialBook can attach
		// download threads to their covers.
		if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
		{
			this.reBuildDownloadQueue();
		}

		if(!Config.isEBag)
			commonThread = new CommonThread(this.filperbookcase, this);
		else
			CommonThread.setFilperbookCase(this.filperbookcase);
		
		this.buildBar();
		
		if(!Config.isMeetingHub)
		{
			// A placeholder shelf page so the flipper has a child before books load. buildBookCase
			// later clears Layrlist and the flipper and builds the real pages.
			this.flipper.addView(this.initialBookcase(""));
		}
		// Threaded load: show the dialog, read booklist, wait briefly, scan folders, then build
		// and hide through the handler. The messages run in the order sent, so the dialog hides
		// only after the build.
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
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					loadBookList();
					if(isAllsearch == false)
					{
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// reloadAllBook only changes lists here; the views are built once
						// BUILD_BOOK_CASE reaches the main thread.
						reloadAllBook();
					}
					loadingThread.sendEmptyMessage(loadingThreadAction.BUILD_BOOK_CASE.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
					
					if (Config.dynamicBookAESKeyEnable && (!Config.isHamaBook))
					{
						setDecryptAESKey();
					}
				}
			});
			fliperBookCaseLoadThread.start();
		}
		else
		{
			// Inline path that mirrors handler case 1, but without opening the create book view.
			Log.d("FliperBookCase", "fliperBookCaseLoadThread is disable.");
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
		
		// A transparent full-screen layer added after the bookcase views sees touches first. It
		// resets the countdown to 1800 and returns false so the touch still reaches the views
		// below.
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
		
		// Background check of the meeting room file list. It saves the watermark alpha, compares
		// server versions with local books by name, and on any mismatch shows
		// FileUpdateConfirmView on the UI thread.
		if(Config.isCheckBookVersionInBookcaseEnabled)
		{
			Thread thread = new Thread(new Runnable() 
			{
				public void run()
				{
					// Mode 1 shows the waiting message, and mode 0 at the end of the thread hides
					// it.
					Utility.showWaitingMessage(activity, 1, "", true);
					WebService webService;
					
					String uri = Config.HOST_URL + "WebService/GetFileListService.asmx";
					// Request body naming the room, the device type (pad or phone) and a
					// descending sort.
					String UserData = "<UserData><RoomID>" + GlobalSetting.meetingRoomID + "</RoomID><Device>" + (Config.isTablet(activity) ? "AndroidPad" : "AndroidPhone") + "</Device><Sort>DESC</Sort></UserData>";
					webService = new WebService(uri, "GetListByString");
					String replyString = webService.getWebServiceReportString("docString", UserData);
					Boolean parseMsgFlag = true;
					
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
								needUpdatedBookList = new ArrayList<SellingBookData>();
								String bookName = "", version= "";
								for(int i = 0; i < webBookList.size(); i++)
				                {
				                	// Reads eBookUrl and Version from each server entry. bookName
				                	// is the URL's last segment without its extension, so
				                	// ".../files/report.pdf" gives "report".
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
					                	// A local book needs updating when the last segment of its
					                	// path equals bookName and its stored version differs.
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

		// Text for the bottom strip, read after any category changes made above.
		SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);

		categoryNameTextView = new TextView(this);
		categoryNameTextView.setBackgroundColor(Color.BLACK);
		categoryNameTextView.setText(data.getName());
		categoryNameTextView.setGravity(Gravity.CENTER);
		categoryNameTextView.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, logoBarHeight / 2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.filperbookcase.addView(this.categoryNameTextView, layoutParams);
	}

	/**
	 * Uses the cached cipherKey preference when it is non-empty. Otherwise loadingThread and the
	 * preferences are handed to CipherUtility.setAESKeyRunnable.
	 */
	private void setDecryptAESKey(){
		
		SharedPreferences settings = 
		        activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, 0);
		
		
		if(settings.contains("cipherKey") && settings.getString("cipherKey", "").length() != 0){
			Log.d("FliperBookCase", "cipherKey is exist.");
			Config.AESKey = settings.getString("cipherKey", "");
		}else{
			Log.d("FliperBookCase", "cipherKey not exist.");
			
			
			CipherUtility cu = new CipherUtility();
			cu.setAESKeyRunnable(loadingThread, settings);
			
			
		}
	
	}
	
	/**
	 * A new intent is not handled in place. The imported file path comes from the importedFilePath
	 * extra, or from EXTRA_STREAM or the intent's data URI. The activity then finishes and starts
	 * a fresh FliperBookCase with that path as "uri".
	 */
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
		
		
		// Only paths longer than 11 characters are passed on; anything shorter starts the new
		// bookcase without a uri.
		if(path != null && path.length() > 11 ){
			Log.d("FliperBookCase", "onNewIntent uri = "+path);
			newIntent.putExtra("uri", path);
		}
		
		newIntent.setClass(this, FliperBookCase.class);
		finish();
		startActivity(newIntent);
	}
		
	
	/**
	 * Restores DownloadQueue.downloadURLQueue from the set saved by onDestroy, but only when the
	 * in-memory queue is null or empty. Entries have the form
	 * index;url;categoryFolderName;offset;totalSize. The preference is removed afterwards so it
	 * applies once.
	 */
	@SuppressWarnings("unchecked")
	private void reBuildDownloadQueue(){
		DebugMessage.functionLog("FliperBookCase", "reBuildDownloadQueue");
		Set<String> downloadQueueSet = null;
		SharedPreferences settings = 
		        activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		
		if(settings.contains("DownloadQueue") == false){
			Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> SharedPreferences not contains DownloadQueue.");
		}else{
			downloadQueueSet = settings.getStringSet("DownloadQueue", new HashSet<String>());
			Log.d("FliperBookCase", "SharedPreferences.downloadQueueSet.size = "+downloadQueueSet.size());
			if(downloadQueueSet.size() == 0){
				Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> downloadQueueSet.size = 0.");
			}else{
				
				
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
						// Entries with fewer than five fields are ignored.
						if(queueSplitData.length < 5) continue;
						//index;url;categoryFolderName;offset;totalSize
						try {
							//if book is downloaded completely, then skip this book
							if(Integer.parseInt(queueSplitData[3]) == Integer.parseInt(queueSplitData[4]) && Integer.parseInt(queueSplitData[3]) > 0){
								continue;
							}
							downloadBook = new DownloadingBook(queueSplitData[1], queueSplitData[2], "");
							// The thread resumes from the saved offset and total size; it is
							// created here but not started.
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
				
				// The preference is removed whether or not entries were restored, so a live queue
				// discards the saved one.
				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.remove("DownloadQueue");
				settingsEditor.commit();				
			}
		}
	
	}
	
	
	/**
	 * Reads play-list.txt through Config.lcde and logs the title, cover and singer of each
	 * tab-separated line. A line with fewer than three fields throws, which is logged and ends the
	 * read.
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
	 * Wipes everything a previous user had. handler calls it before restarting the bookcase when
	 * Config.isDeletePreviousUserBooksAfterLoginEnabled is set.
	 */
	public void deleteAllBooks(){
		DebugMessage.functionLog("FliperBookCase", "deleteAllBooks");
		//1. remove download queue from shared_preferences
		SharedPreferences settings = 
		        activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		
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
	
	
	/**
	 * Marks the app as in front and this bookcase as the current activity for other code that
	 * reads GlobalSetting.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GlobalSetting.isAppGoBackground = false;
		GlobalSetting.currentActivity = this;
	}
	
	
	@Override
	public void onPause() {
		Log.d("FliperBookCase", "onPause");
		// Cleared on pause so nothing shows dialogs on a paused bookcase through
		// GlobalSetting.currentActivity.
		GlobalSetting.currentActivity = null;
		GlobalSetting.isAppGoBackground = true;
		
		// Saves the view mode so the next bookcase starts in the same view.
		Config.BookCaseCategoryState = this.categoryState;
		if(unipper!=null &&unipper.progressDialog!=null)unipper.progressDialog.dismiss();;
		super.onPause();
		
	}
	/**
	 * With offset download on, every queued thread except the one marked by
	 * offsetDownloadingBundle is paused, and the queue is saved as a string set for
	 * reBuildDownloadQueue. With it off, any stale saved queue is removed.
	 */
	@Override
	public void onDestroy() {
		Log.d("FliperBookCase", "onDestroy");
		IsGoEzB_BookCase = false;
		SharedPreferences settings = activity.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		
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
					// The running entry is left out, so it is not resumed twice later. A queue
					// entry without offset information is saved with offset 0 and total 0, for
					// example "0;<url>;Cat;0;0", and restarts from the beginning.
					for(int i=0 ; i < DownloadQueue.downloadURLQueue.size() ; i++){
						if (i == downloadingThreadPosition) continue;
						String categoryFullName = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName();
						String urlPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
						downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						
						int offset = 0;
						int totalSize = 0;
						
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
					
					// An empty queue is saved as an empty set; reBuildDownloadQueue then only
					// removes the preference.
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
		// Records when the bookcase closed, as System.nanoTime.
		GlobalSetting.preStateTime = System.nanoTime();
		
	}

	/**
	 * Back first hides the material view, then the book form, consuming the key each time.
	 * Otherwise it may upload read counts, clears ImgObjDic, sets result -1 (RESULT_OK), finishes,
	 * and opens returnUrl if one was given. Other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event==null)return super.onKeyDown(keyCode, event);
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if(materialView!=null && materialView.getVisibility()==View.VISIBLE){
        		materialView.setVisibility(View.GONE);
        		return true;
        	}
        	if(GlobalSetting.newBookV2 !=null && GlobalSetting.newBookV2.getVisibility()==View.VISIBLE){
        		GlobalSetting.newBookV2.setVisibility(View.GONE);
        		return true;
        	}
        	
        	// Read counts are uploaded only when logged in with counting on, outside isEBag and
        	// for every package but one.
        	if(!Config.isEBag && !getPackageName().equals("TWTalent.eBook") && GlobalSetting.isLogIn && Config.bookCountEnable){
        		CountController countController = new CountController(activity);
        		countController.clientServerWithoutResetLogin.start();
        	}
        	
    		ImgObjDic.clear() ;
    		((Activity) activity).setResult(-1);
    		this.finish();
    		

    		System.gc();
    		// Errors while opening returnUrl, such as no activity to view it, are ignored.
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
	
	/**
	 * Recreates MovingBook for the new size, passes the change to the material view, and rebuilds
	 * every page from the current XmlList without a keyword; the list itself is not reloaded.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("FliperBookCase", "onConfigurationChanged");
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
	
	/**
	 * Full reload into the existing pages: empties XmlList and the sub category list, rescans
	 * through reloadAllBook, and places everything with initialBook. The number of pages is not
	 * recomputed here.
	 */
	public void reFreshAllBook(){
		XmlList.clear();
		categoryXmlDataList.clear();
		
		reloadAllBook();
		initialBook();
	}

	
	/**
	 * Syncs the bottom strip, the back-to-parent button and RootDirectory with
	 * GlobalSetting.latestSelectedBookCaseCategoryID. It must run before loadBookList, which reads
	 * RootDirectory.
	 */
	public void reBuildFliperBookCase() {
		SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, 
				GlobalSetting.latestSelectedBookCaseCategoryID);
		if(categoryNameTextView != null) categoryNameTextView.setText(categoryData.getName());
		if(btnBackToParentCategory != null){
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
		// For category C whose parents are B and then root A, categoryPathStr is "A/B/" and
		// RootDirectory becomes SDCardRoot/ModifyRootDirectoryPath/A/B/C/.
		Config.TargetBookcase = GlobalSetting.latestSelectedBookCaseCategoryID;
		RootDirectory =  new File( Config.SDCardRoot + File.separator+Config.ModifyRootDirectoryPath+ File.separator+categoryPathStr+Config.TargetBookcase+File.separator);
		
	}
	/**
	 * Chooses the booklist behind bookList. In eBag bookmark mode it is the current folder's
	 * booklist.dat. With isAllsearch the root booklist.xml is parsed into XmlListBack instead,
	 * leaving bookList unchanged. Otherwise it is RootDirectory/booklist.dat.
	 */
	public void loadBookList(){
		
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
				
				if(isAllsearch){ // read the root booklist.xml, which lists all books
					
					Log.d("FliperBookCase", "FliperBookCase.loadBookList isAllsearch = "+isAllsearch+", load root xml(booklist.xml)");
					
					try{
						
						FileInputStream fis = new FileInputStream(Config.SDCardRoot.getAbsoluteFile() + "/"
								+Config.ModifyRootDirectoryPath+"/booklist.xml");
						
 						//create a parser factory
 					    SAXParserFactory factory = SAXParserFactory.newInstance();
 					    //create parser
 					    SAXParser xml_parser = factory.newSAXParser();
 					    // Entries go into XmlListBack, so a search in this mode filters over every
 					    // listed book, not just the current folder.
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
				Log.d("isBookCategory", "BookList:"+RootDirectory.toString()+ "/booklist.dat" );
			}
			else{
				bookList = new BookListXml(RootDirectory.toString()+ "/booklist.dat" );
				Log.d("0221", "loadBookList() BookList:"+RootDirectory.toString()+ "/booklist.dat");
				Log.d("isBookCategory", "BookList:"+RootDirectory.toString()+ "/booklist.dat" );
			}
		}
		
	}
	
	/**
	 * Returns at once unless the probe asset drawable/bookcaseBg/type1/bar.jpg exists. Otherwise
	 * the style number in bookCaseBackgroundStyle (default 1) picks the bar image, so 2 loads
	 * bookcaseBg/type2/bar.jpg, and every layer and the marquee switch style as well.
	 */
	public void changeBackgroundType(){
		try {
			Config.assetManager.open("drawable"+File.separator+"bookcaseBg"+File.separator+"type1"+File.separator+"bar.jpg").close();
		} catch (IOException e) {
			return;
		}

		
		SharedPreferences setting = this.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		int type = setting.getInt("bookCaseBackgroundStyle", 1);
		topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(
				"bookcaseBg"+File.separator+"type"+Integer.toString(type)+File.separator+"bar.jpg")));
		
		for(int i=0;i<Layrlist.size();i++)Layrlist.get(i).changeBackgroundType();
		if(Config.isMarqueeEnable && marqueeLayout != null)marqueeLayout.changeBackgroundType();
	}

    /**
     * Rebuilds every shelf page and the detail page from the current XmlList, passing keyword to
     * the search bars and isShowNumber to the detail view. It then resizes the bar parts and logo
     * and places the books again.
     */
    public void reBuildBookCase(boolean isShowNumber, String keyword) {
        Log.d("FliperBookCase", "reBuildBookCase");
        // number of books that fit on one shelf layer
        layerBookNum = Config.ScreenWidth / (bookCache.bookHeight + bookCache.imageGap * 2);
        // prepareLayer already holds every book: 50 books at 6 per layer gives 9 layers with 54
        // slots, so totalCase comes out as 1.
        prepareLayer = (XmlList.size() / layerBookNum) + 1;
        if (prepareLayer < 7)
            prepareLayer = 7;

        totalCase = XmlList.size() / (layerBookNum * prepareLayer);
        if (XmlList.size() % (layerBookNum * prepareLayer) != 0) {
            totalCase++;
        }
        if (totalCase < 1) {
            totalCase = 1;
        }
        // Cleared before initialBookcase appends new layers, so layer indices in initialBook start
        // at 0 on the first page.
        Layrlist.clear();
        if (Config.bookCaseNormalViewEnable) {
            flipper.removeAllViews();

            for (int i = 0; i < totalCase; i++) {
                ScrollView view = initialBookcase(keyword);
                flipper.addView(view);
                // Each page gets a fling listener that turns swipes into page changes.
                view.setOnTouchListener(new FlingBookCaseEventFunction(
                        activity));
            }
        }


        flipperDetail.removeAllViews();
        FliperBookCase.ScrollByBookImage = initialBookDetail(isShowNumber, keyword);

        // The detail page sits below the top bar and above the half-height category strip.
        RelativeLayout.LayoutParams progreesParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        progreesParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progreesParams.topMargin = FliperBookCase.logoBarHeight;
        progreesParams.bottomMargin = FliperBookCase.logoBarHeight / 2;

        RelativeLayout rl = new RelativeLayout(activity);
        rl.addView(FliperBookCase.ScrollByBookImage, progreesParams);
        flipperDetail.addView(rl);

        if (Config.isEBag == false) {
            RelativeLayout.LayoutParams textParams = logoBarParams;
            if (textParams != null) {
                textParams.width = Config.ScreenWidth - leftWidth
                        - rightWidth;
            }
            if (logoBarParams2 != null) {
                logoBarParams2.leftMargin = Config.ScreenWidth - rightWidth;
            }

            if (logoParams != null) {
                // Two packages use fixed logo offsets. Every other package centres the logo at
                // ScreenWidth / 2 - logoWidth / 2, for example 540 - 91 = 449.
                if (getPackageName().equals("Tpesch.ebook")) {
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 46;
                } else if (getPackageName().equals("TWTalent.eBook") || getPackageName().equals("TWTalent.ebook")) {
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 73;
                } else {
                    logoParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2;
                }
            }
        }

        // Books are placed only after the new layers and detail view exist, since initialBook
        // indexes into them.
        initialBook();
        changeBackgroundType();
    }

    private void initialBackButton() {
        // Back button on the left row; it runs bookcasePopListener, which saves the running
        // download position before finishing.
        Utility.createBarButton(this.activity,
                topBarLayout,
                Utility.getString("back", "返回"),
                bookcasePopListener, leftMarginButtonLinearLayout);
    }

    private void initialLeftBookStoreButton() {

        // bookStore is created once, either here on the left row or in initialBookStoreButton on
        // the right. Both share the field so that BUILD_BOOK_CASE can enable it.
        if (bookStore == null) {
            bookStore = Utility.createBarButton(this.activity,
                    topBarLayout,
                    Utility.getString("bookStoreMsg", "書店"),
                    bookStoreListener, leftMarginButtonLinearLayout);
        }

    }

    private void initialLeftAssign() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("assignedRead", "指定閱讀"), assignEvent, leftMarginButtonLinearLayout);
    }

    private void initialBackToParentCategoryButton() {

        // The button is created once. Its visibility is then set from the current category: shown
        // only when there is a parent id and that parent exists in the database.
        if (btnBackToParentCategory == null) {
            btnBackToParentCategory = Utility.createBarButton(this.activity,
                    topBarLayout,
                    Utility.getString("backToParentCategory", "回上層"),
                    backToParentCategoryListener, leftMarginButtonLinearLayout);
        }

        SellingCategoryData parentCate = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
        if (parentCate.getParentID().equals("-1")) {
            btnBackToParentCategory.setVisibility(View.GONE);
        } else {
            SellingCategoryData tmpCate = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, parentCate.getParentID());
            if (tmpCate == null)
                btnBackToParentCategory.setVisibility(View.GONE);
            else
                btnBackToParentCategory.setVisibility(View.VISIBLE);

        }
    }

    private void initialLeftBackToCategoryButton() {
        // The button height is logoBarHeight - 6 * scale, where scale is 2 at xhigh density, 1.5
        // at high and 1 otherwise. A 64 px bar at high density gives 64 - 9 = 55.
        float scaleDPI = 1.0F;
        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
            scaleDPI = 2;
        else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH)
            scaleDPI = 1.5f;
        else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_MEDIUM)
            scaleDPI = 1.0f;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6.0f * scaleDPI));
        relativeParams.setMargins(10, 0, 0, 0);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        if (btnBackToCategory == null) {
            btnBackToCategory = new Button(this.activity);
            btnBackToCategory.setLayoutParams(relativeParams);
            btnBackToCategory.setBackgroundResource(R.drawable.blackbuttonbg);
            btnBackToCategory.setText("目錄");
            btnBackToCategory.setTextColor(Color.WHITE);
            btnBackToCategory.setGravity(Gravity.CENTER);
            btnBackToCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            btnBackToCategory.setPadding(1, 1, 1, 1);
            // This button finishes the bookcase without saving the download position.
            btnBackToCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) activity).finish();
                }
            });
            leftMarginButtonLinearLayout.addView(btnBackToCategory);
        }
    }

    private void initialRightBookCaseSwitchButton() {

        float scaleDPI = 1.0F;

        // Same height rule as the back-to-category button, with the 10 px margin on the right
        // instead.
        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
            scaleDPI = 2;
        else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH)
            scaleDPI = 1.5f;
        else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_MEDIUM)
            scaleDPI = 1.0f;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6.0f * scaleDPI));
        relativeParams.setMargins(0, 0, 10, 0);

        if (btnBookCaseSwitch == null) {
            btnBookCaseSwitch = new Button(this.activity);
            btnBookCaseSwitch.setLayoutParams(relativeParams);
            btnBookCaseSwitch.setBackgroundResource(R.drawable.blackbuttonbg);

            if (categoryState == 1)
                btnBookCaseSwitch.setText(Utility.getString("outlineDetail", "大綱"));

            if (categoryState == 0)
                btnBookCaseSwitch.setText("書架");

            btnBookCaseSwitch.setTextColor(Color.WHITE);
            btnBookCaseSwitch.setGravity(Gravity.CENTER);
            btnBookCaseSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            btnBookCaseSwitch.setPadding(1, 1, 1, 1);
            rightMarginButtonLinearLayout.addView(btnBookCaseSwitch);
            btnBookCaseSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle between outline (1) and bookshelf (0) view
                    if (categoryState == 1) {
                        categoryState = 0;
                        btnBookCaseSwitch.setText("書架");
                    } else {
                        categoryState = 1;
                        btnBookCaseSwitch.setText(Utility.getString("outlineDetail", "大綱"));
                    }
                    setCategoryView();
                    // In the Newton case initialBook fills only the visible view, so switching
                    // must fill the other one. The detail view is built on the worker thread
                    // behind a progress dialog, and the shelf through INITIAL_BOOK on the main
                    // thread.
                    if (isNewtonCase) {
                        if (categoryState == 0) {
                            loadingThread.sendEmptyMessage(
                                    loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                            loadingThread.sendEmptyMessage(
                                    loadingThreadAction.START_INITIAL_DETAIL_THREAD.ordinal());
                        } else {
                            loadingThread.sendEmptyMessage(
                                    loadingThreadAction.INITIAL_BOOK.ordinal());
                        }
                    }
                }
            });
        } else {
            btnBookCaseSwitch.setLayoutParams(relativeParams);

        }

    }

    // Logo
    private void initialLogo() {
        // Scales library_logo.png to logoWidth by logoBarHeight and centres it. A long press shows
        // platform, screen layout, dpi and the app version.
        Bitmap logoImg = BitmapOperation.createScaledBitmap(
                LoadAssetsImage.loadBitmap("library_logo.png"),
                logoWidth, logoBarHeight, true);
        logoParams = new RelativeLayout.LayoutParams(
                logoWidth, logoBarHeight);
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        logo = new ImageView(this.activity);
        logo.setBackground(new BitmapDrawable(null, logoImg));
        logo.setLayoutParams(logoParams);
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                try {
                    builder.setTitle(
                            Config.StringsDic.containsKey("information") ? Config.StringsDic
                                    .get("information") : "資訊")
                            .setMessage(
                                    "PlatForm : "
                                            + Config.platForm.toString()
                                            + "\nScreenLayout : "
                                            + getScreenLayout()
                                            + "\nDpi : "
                                            + Config.device_screenLayoutDpi
                                            + "\nDpi Type : "
                                            + getScreenDpiType()
                                            + "\nVersion : v"
                                            + activity
                                            .getPackageManager()
                                            .getPackageInfo(
                                                    activity.getPackageName(),
                                                    0).versionName)
                            .setPositiveButton(
                                    Config.StringsDic.get("okMsg"),
                                    null).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        topBarLayout.addView(logo);
    }

    private String getScreenLayout() {
        // Unknown size codes are logged and reported as OTHER.
        String value = "";
        // SMALL = 1, NORMAL = 2, LARGE = 3, XLARGE = 4

        if (Config.device_screenLayoutSize == 2) {
            value = "NORMAL";
        } else if (Config.device_screenLayoutSize == 1) {
            value = "SMALL";
        } else if (Config.device_screenLayoutSize == 4) {
            value = "XLARGE";
        } else if (Config.device_screenLayoutSize == 3) {
            value = "LARGE";
        } else if (Config.device_screenLayoutSize == 0) {
            value = "UNDEFINED";
        } else {
            Log.d("FliperBookCase", "OTHER");
            value = "OTHER";
        }
        return value;
    }

    private String getScreenDpiType() {
        String value;

        // DENSITY_DEFAULT has the same value as DENSITY_MEDIUM, so a medium-density device is
        // reported as DEFAULT. Any density at or above xhigh is reported as XHIGH.
        if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_DEFAULT) {
            value = "DEFAULT";
        } else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_HIGH) {
            value = "HIGH";
        } else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_LOW) {
            value = "LOW";
        } else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_MEDIUM) {
            value = "MEDIUM";
        } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
            value = "XHIGH";
        } else {
            value = "OTHER";
        }

        return value;
    }

    private void initialTitleText() {
        // Full-width title showing GlobalSetting.bookCaseTitleName, used by bar versions without a
        // logo. A long press shows the same device information as the logo, but without the app
        // version.
        textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, logoBarHeight);

        final TextView title = new TextView(this.activity);
        title.setText(GlobalSetting.bookCaseTitleName);
        title.setTextSize(23f);
        title.setTextColor(Config.bookcaseTitleTextColor);
        title.setGravity(Gravity.CENTER);

        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setTitle(
                        Config.StringsDic.containsKey("information") ? Config.StringsDic
                                .get("information") : "資訊")
                        .setMessage(
                                "PlatForm : "
                                        + Config.platForm.toString()
                                        + "\nScreenLayout : "
                                        + getScreenLayout()
                                        + "\nDpi : "
                                        + Config.device_screenLayoutDpi
                                        + "\nDpi Type : "
                                        + getScreenDpiType())
                        .setPositiveButton(Config.StringsDic.get("okMsg"),
                                null).show();
                return true;
            }
        });

        topBarLayout.addView(title, textParams);
    }

    private void initialBookStoreButton() {
        if (bookStore == null) {
            bookStore = Utility.createBarButton(this.activity,
                    topBarLayout,
                    Utility.getString("bookStoreMsg", "書店"),
                    bookStoreListener, rightMarginButtonLinearLayout);
        }
    }

    private void initialCategoryButton() {
        // The category button opens BookCategoryMain through EnterBookCategory.
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("categoryMsg", "分類"), EnterBookCategory, rightMarginButtonLinearLayout);
    }

    private void initialAutoDownloadButton() {
        // Auto download button; see autoDownloadClickEvent.
        Utility.createBarButton(this.activity, topBarLayout,
                Utility.getString("autoDownloadMsg", "自動下載"), autoDownloadClickEvent, rightMarginButtonLinearLayout);
    }

    private void initialCreateBookButton() {
        // Both the template button and the start-creating button below run createBook; only their
        // row and label differ.
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("setTemplate", "設定樣版"), createBook, rightMarginButtonLinearLayout);
    }


    private void initialStartCreatingButton() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("startCreating", "開始創作"), createBook, leftMarginButtonLinearLayout);
    }

    private void initialUpdataButton() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("updata", "更新"), updataButtonClick, rightMarginButtonLinearLayout);
    }

    private void initialCreateVideoButton() {
        // Fixed height of logoBarHeight - 3. The video button starts the same createBook flow as
        // the other create buttons.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(createbuttonWidth, logoBarHeight - 3);
        relativeParams.setMargins(0, 0, 10, 0);

        Button createbuttonVideo = new Button(this.activity);
        createbuttonVideo.setText(Config.StringsDic.get("newEditVideo"));
        createbuttonVideo.setGravity(Gravity.CENTER);
        createbuttonVideo.setLayoutParams(relativeParams);
        createbuttonVideo.setOnClickListener(createBook);
        createbuttonVideo.setTextSize(FliperBookCase.buttonTextSize);

        createbuttonVideo.setPadding(1, 1, 1, 1);
        rightMarginButtonLinearLayout.addView(createbuttonVideo);
    }

    private void initialLoginButton() {
        // Logging out keeps Account and PassWord in GlobalSetting, so the next login dialog can
        // reuse them. Logging in applies the default credentials from the extras first.
        btnLogin = Utility.createBarButton(activity,
                topBarLayout,
                GlobalSetting.isLogIn ? Config.StringsDic.get("logout") : Config.StringsDic.get("login"),
                null, rightMarginButtonLinearLayout);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (GlobalSetting.isLogIn) {
                    btnLogin.setText(Config.StringsDic.get("login"));
                    // keep the credentials across logout so they can be reused for the next login
                    String tmpAccount = GlobalSetting.Account;
                    String tmpPassword = GlobalSetting.PassWord;
                    logout();
                    GlobalSetting.Account = tmpAccount;
                    GlobalSetting.PassWord = tmpPassword;
                } else {
                    if (defaultUserID != null) {
                        GlobalSetting.Account = defaultUserID;
                    }
                    if (defaultPassword != null) {
                        GlobalSetting.PassWord = defaultPassword;
                    }
                    loginAtBegin(null);
                }
            }
        });
    }

    private void initialSettingButton() {
        // Loads the setup file once into static SettingView fields. Every bar branch that reads
        // SettingView.setupData calls this first, since this is where it gets loaded. The
        // page-turn setting maps to two Config flags that are always opposite.
        boolean bookFlipperEffectDefaultEnable;
        if (SettingView.setup == null) {
            SettingView.setup = new SetupFile();
        }
        if (SettingView.setupData == null) {
            SettingView.setupData = SettingView.setup.readFile();
        }

        bookFlipperEffectDefaultEnable = SettingView.setupData.bookFlipperEffectDefaultEnable;
        if (bookFlipperEffectDefaultEnable == false) {
            Log.d("FliperBookCase", "PageTurnEffectSmooth");
            Config.PageTurnEffectSmooth = true;
            Config.showPageTurnEffect = false;
        } else {
            Log.d("FliperBookCase", "showPageTurnEffect");
            Config.PageTurnEffectSmooth = false;
            Config.showPageTurnEffect = true;
        }

        settingView = new SettingView(this.activity);
        settingView.setParentLayout(filperbookcase);
        settingView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
        settingView.paseFliperBookCase(this);
        Utility.createBarButton(this.activity, topBarLayout,
                Utility.getString("setting", "設定"), settingView.Setup, rightMarginButtonLinearLayout);
    }

    private void initialRightSettingButton() {
        initialSettingButton();
    }

	// Builds the top bar
	private void buildBar() {

		// Creates the bar and its two button rows, then adds buttons according to
		// Config.bookCaseBarVersion. isEBag builds a three-piece image bar with title and optional
		// spinner straight on the root layout, and returns before the background and
		// bring-to-front steps.
		topBarLayout = new RelativeLayout(activity);
		filperbookcase.addView(topBarLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, logoBarHeight));

		rightMarginButtonLinearLayout = new LinearLayout(activity);
		rightMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams stem = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		stem.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stem.rightMargin = 0;
		topBarLayout.addView(rightMarginButtonLinearLayout, stem);

		leftMarginButtonLinearLayout = new LinearLayout(activity);
		leftMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams stem2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topBarLayout.addView(leftMarginButtonLinearLayout, stem2);

		if (Config.isEBag) {

			// Left part of the logo bar
			leftLogobar = new ImageView(activity);
			leftLogobar.setBackgroundResource(Config.BookCaseTemplateList[0]);
			leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(
					leftWidth, logoBarHeight));
			filperbookcase.addView(leftLogobar);

			// Middle part of the logo bar
			RelativeLayout.LayoutParams middleLogoParams = new RelativeLayout.LayoutParams(
					Config.ScreenWidth - leftWidth - rightWidth,
					logoBarHeight);
			middleLogoParams.leftMargin = leftWidth;

			Logobar = new ImageView(activity);
			Logobar.setBackgroundResource(Config.BookCaseTemplateList[1]);
			Logobar.setLayoutParams(middleLogoParams);
			filperbookcase.addView(Logobar);
			
			RelativeLayout.LayoutParams rightLogoParams = new RelativeLayout.LayoutParams(
					rightWidth, logoBarHeight);
			rightLogoParams.leftMargin = Config.ScreenWidth - rightWidth;

			rightLogobar = new ImageView(activity);
			rightLogobar.setBackgroundResource(Config.BookCaseTemplateList[2]);
			rightLogobar.setLayoutParams(rightLogoParams);
			filperbookcase.addView(rightLogobar);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					logoWidth, logoBarHeight);
			titleParams.topMargin = 2;
			// The title is centred with a 5 px shift left, for example 540 - 91 - 5 = 444.
			titleParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2 - 5;

			// title set up
			CaseTitle = new TextView(activity);
			CaseTitle.setText(Config.TargetBookcase);
			CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			CaseTitle.setTextSize((int) (Config.WindowSizeRatio * 25.0F));
			CaseTitle.setTextColor(Config.BookCaseTemplateList[7]);
			CaseTitle.setLayoutParams(titleParams);
			filperbookcase.addView(CaseTitle);
			
			if (Config.BookCaseComboBox == 1) {
				Log.d("EB","Config.BookCaseComboBox==1");
				categoriesapaner = new Spinner(activity);
				RelativeLayout.LayoutParams SparParams;
				// From Honeycomb on, the spinner takes a sixth of the screen width, and a quarter
				// before that.
				if (Config.osVersion >= Build.VERSION_CODES.HONEYCOMB )
				{
					SparParams = new RelativeLayout.LayoutParams(
							Config.ScreenWidth / 6, logoBarHeight - 2);
					SparParams.topMargin = 2;
				}
				else
				{
					SparParams = new RelativeLayout.LayoutParams(
							Config.ScreenWidth / 4, logoBarHeight - 2);
					SparParams.topMargin = 2;
				}
				SparParams.leftMargin = 10;
				categoriesapaner.setLayoutParams(SparParams);
				filperbookcase.addView(categoriesapaner);
				categoriesapaner.setOnItemSelectedListener(spinnerListener);
				categoriesapaner.setSelection(defaultBookCase);
			}

		}
		if (Config.isEBag) {
			return;
		} else if (Config.bookCaseBarVersion.equals("1")) {
			Log.d("FliperBookCase","bookCaseBarVersion 1");
 			initialLogo();
			initialLeftBookStoreButton();
			initialSettingButton();
			initialCategoryButton();
			initialLoginButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("2")) {
			Log.d("FliperBookCase","bookCaseBarVersion 2");
			initialLogo();
			initialBackButton();
			initialSettingButton();
			initialCategoryButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("3")) {
			Log.d("FliperBookCase","bookCaseBarVersion 3");
			initialLogo();
			initialBackButton();
			initialBookStoreButton();
			initialCategoryButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("4")) {
			initialLogo();
			initialBackButton();
			initialCategoryButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("5")) {
			initialTitleText();
			initialBackButton();
			initialCategoryButton();
			setCategoryView();
			} else if (Config.bookCaseBarVersion.equals("7")) {
				initialTitleText();
			initialBackButton();
				setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("8")) {
			initialLogo();
			initialLeftBookStoreButton();
			initialSettingButton();
			initialCategoryButton();
			if(Config.isEnableBookCaseLoginButton){
				initialLoginButton();
			}
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("9")) {
			initialLogo();
			initialLeftBookStoreButton();
			initialCategoryButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("10")) {
			Log.d("FliperBookCase","bookCaseBarVersion 10");
			initialTitleText();
			initialBackButton();
			initialBookStoreButton();
			initialCategoryButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("11")) {
			initialLogo();
			initialRightSettingButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("12")) {
			initialLogo();
			initialLeftBookStoreButton();
			initialCreateBookButton();
			initialSettingButton();
			initialCategoryButton();
			setCategoryView();
			categoryState = SettingView.setupData.BookCaseCategoryState;
		} else if (Config.bookCaseBarVersion.equals("13")) {
			Log.d("FliperBookCase","bookCaseBarVersion 13");
			initialLogo();
			initialLeftBackToCategoryButton();
			initialRightBookCaseSwitchButton();
			categoryState = 1;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("14")) {
			initialLogo();
			initialBackButton();
			initialRightSettingButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("15")) {
			initialTitleText();
			initialBackButton();
			initialCreateBookButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("16")) {
			initialLogo();
			initialCreateBookButton();
			initialSettingButton();
			initialCategoryButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;			
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("17")) {
			initialTitleText();
			initialBackButton();
			initialSettingButton();
			initialCategoryButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();	
		} else if (Config.bookCaseBarVersion.equals("18")) {
			Log.i("FliperBookCase", "Add Viedo but");
			initialTitleText();
			initialBackButton();
			initialCreateBookButton();
			initialCreateVideoButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("19")) {
			initialLogo();
			initialSettingButton();
			initialCategoryButton();
			if(Config.isEnableBookCaseLoginButton){
				initialLoginButton();
			}
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();	
		} else if (Config.bookCaseBarVersion.equals("20")) {
			initialLogo();
			initialLeftBookStoreButton();
			initialLeftAssign();
			initialSettingButton();
			initialCategoryButton();
			initialLoginButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;		
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("21")) {
			initialLogo();
			initialCategoryButton();
			// Version 21 forces the shelf view visible without calling setCategoryView, so
			// categoryState keeps its earlier value.
			flipper.setVisibility(View.VISIBLE);
			flipperDetail.setVisibility(View.INVISIBLE);
		} else if (Config.bookCaseBarVersion.equals("22")) {
			initialTitleText();
			initialBackButton();
			initialSettingButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("23")) {
			initialTitleText();
			initialBackButton();
			initialUpdataButton();
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("24")) {
			initialLogo();
			initialLeftBookStoreButton();
			initialRightSettingButton();
			categoryState = SettingView.setupData.BookCaseCategoryState;
			setCategoryView();
		} else if (Config.bookCaseBarVersion.equals("25")) {
			initialLogo();
			initialStartCreatingButton();
			initialSettingButton();
			setCategoryView();
			categoryState = SettingView.setupData.BookCaseCategoryState;
		} else if (Config.bookCaseBarVersion.equals("26")) {
			initialLogo();
			initialLeftBookStoreButton();
			initialStartCreatingButton();
			initialSettingButton();
			setCategoryView();
			categoryState = SettingView.setupData.BookCaseCategoryState;
		} else if (Config.bookCaseBarVersion.equals("27")) {
			initialLogo();
			initialBackButton();
			initialBackToParentCategoryButton();
			initialAutoDownloadButton();	
			initialSettingButton();
			initialCategoryButton();
			setCategoryView();
		} else {
			// Unknown versions fall back to the logo, a back button and the threeButton image
			// buttons.
			Log.d("FliperBookCase","bookCaseBarVersion 1");
			initialLogo();
			initialBackButton();
			threeButton();
			setCategoryView();
		}
		
		// Background first, then the button rows are raised above the logo or title added earlier.
		changeBackgroundType();
		rightMarginButtonLinearLayout.bringToFront(); 
		leftMarginButtonLinearLayout.bringToFront();
	}

	// Builds the normal, detail, category and close buttons
	private void threeButton() {
		// gap to the right screen edge, scaled with the screen density
		int tt = 5;
		
		// create Bookcase button
		normalButton = new ImageView(activity);
		// Builds the image buttons of the default bar. Sizes scale with density, and left margins
		// are first computed for absolute placement, but the buttons end up in the right row,
		// where setMargins resets them.
		normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage
				.loadBitmap("normalon.png")));

		if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
			normalButtonWidth = normalButtonWidth*2;
			normalButtonHeight = normalButtonHeight*2;
			detailButtonWidth = detailButtonWidth*2;
			detailButtonHeight = detailButtonHeight*2;
			categoryButtonWidth = categoryButtonWidth*2;
			categoryButtonHeight = categoryButtonHeight*2;			
			tt = 10;

		} else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
			normalButtonWidth = (int)(normalButtonWidth*1.5);
			normalButtonHeight = (int)(normalButtonHeight*1.5);
			detailButtonWidth = (int)(detailButtonWidth*1.5);
			detailButtonHeight = (int)(detailButtonHeight*1.5);
			categoryButtonWidth = (int)(categoryButtonWidth*1.5);
			categoryButtonHeight = (int)(categoryButtonHeight*1.5);	
			tt = (int)(5*1.5);
		} 
		
		normallButtonParams = new RelativeLayout.LayoutParams(
				normalButtonWidth, normalButtonHeight);
		if (Config.isShowCloseButton) 
		{			
			// With a close button shown, the normal button starts left of the detail and close
			// buttons, tt px from the right edge.
			normallButtonParams.leftMargin = Config.ScreenWidth - tt - (normalButtonWidth+detailButtonWidth+closeButtonWidth);			
		}
		normallButtonParams.topMargin = (logoBarHeight - normalButtonHeight) / 2;
		normalButton.setLayoutParams(normallButtonParams);
		normalButton.setOnClickListener(ChangeCategory);

		// create detail button
		detailButton = new ImageView(activity);
		detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage
				.loadBitmap("detailoff.png")));

		buttonParams2 = new RelativeLayout.LayoutParams(detailButtonWidth,
				detailButtonHeight);
		if (Config.isShowCloseButton) 
		{
			buttonParams2.leftMargin = Config.ScreenWidth - tt - (detailButtonWidth+closeButtonWidth);			
		}
		buttonParams2.topMargin = (logoBarHeight - detailButtonHeight) / 2;
		detailButton.setLayoutParams(buttonParams2);
		detailButton.setOnClickListener(ChangeCategory);

		// create category button
		categoryButton = new ImageView(activity);
		categoryButton.setBackground(new BitmapDrawable(null, LoadAssetsImage
				.loadBitmap("change.png")));
		categoryParams = new RelativeLayout.LayoutParams(categoryButtonWidth,
				categoryButtonHeight);

		categoryParams.topMargin = (logoBarHeight - categoryButtonHeight) / 2;
		categoryButton.setLayoutParams(categoryParams);
		categoryButton.setOnClickListener(EnterBookCategory);
		
		// create close button
		if (Config.isShowCloseButton) 
		{

			closeButton = new ImageView(activity);
			closeButton.setBackground(new BitmapDrawable(null, LoadAssetsImage
					.loadBitmap("close.png")));
			buttonParams3 = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
			buttonParams3.leftMargin = Config.ScreenWidth - tt - closeButtonWidth;		
			buttonParams3.topMargin = (logoBarHeight - closeButtonHeight) / 2;
			
			closeButton.setLayoutParams(buttonParams3);
			closeButton.setOnClickListener(Close);
			
			filperbookcase.addView(closeButton);
		}
		
		
		// Resize the buttons when they overlap the logo.

		if (logoParams.leftMargin + logoParams.width > normallButtonParams.leftMargin) 
		{
			// When the logo's right edge passes the normal button, the space right of the logo is
			// split into three. A 480 px screen with the logo spanning 149 to 331 leaves 149 px,
			// so each button is 49 px wide starting at 331.
			int avaialbewidth = Config.ScreenWidth
					- (logoParams.leftMargin + logoParams.width);
			normallButtonParams.leftMargin = Config.ScreenWidth
					- avaialbewidth;
			normallButtonParams.width = avaialbewidth / 3;
			buttonParams2.leftMargin = normallButtonParams.leftMargin
					+ normallButtonParams.width;
			buttonParams2.width = avaialbewidth / 3;

			if (Config.isBookCategory) {

				categoryParams.leftMargin = buttonParams2.leftMargin
						+ buttonParams2.width;
				categoryParams.width = avaialbewidth / 3;
			}

		}
 		
 		// setMargins also zeroes the left margins computed above, because the LinearLayout places
 		// its children in order and only the 10 px right gap matters there.
 		categoryParams.setMargins(0, 0, 10, 0);
		rightMarginButtonLinearLayout.addView(categoryButton);

 
		// The normal and detail toggles appear only outside the conference bookcase and when the
		// shelf view exists.
		if (Config.conferenceBookcase == false
				&& Config.bookCaseNormalViewEnable) {
			normallButtonParams.setMargins(0, 0, 10, 0);
			rightMarginButtonLinearLayout.addView(normalButton);
		}

		if (Config.conferenceBookcase == false && Config.bookCaseNormalViewEnable) 
		{
 			buttonParams2.setMargins(0, 0, 10, 0);
			rightMarginButtonLinearLayout.addView(detailButton);
		} 
  
	}
 
	
	/**
	 * First full build after loading: the same steps as reBuildBookCase without a keyword, except
	 * that logo positions are not touched and fliperEnable can fix pages at 7 layers.
	 */
	public void buildBookCase() {

		layerBookNum = Config.ScreenWidth
				/ (bookCache.bookHeight + bookCache.imageGap * 2);
		
		prepareLayer = (XmlList.size() / layerBookNum) + 1;
		if (prepareLayer < 7) {
			prepareLayer = 7;
		}
		
		if(fliperEnable)
		{
			// With fliperEnable, pages hold 7 layers' worth of books: 100 books at 6 per layer
			// gives 100 / 42 = 2 with a remainder of 16, so 3 pages.
			totalCase = XmlList.size() / (layerBookNum * 7);
			if (XmlList.size() % (layerBookNum * 7) != 0) {
				totalCase++;
			}
		}
		else
		{
			totalCase = XmlList.size() / (layerBookNum * prepareLayer);
			if (XmlList.size() % (layerBookNum * prepareLayer) != 0) {
				totalCase++;
			}
		}

		if (totalCase < 1) {
			totalCase = 1;
		}
 
		
		Log.d("FliperBookCase","totalCase = " + totalCase);
		// Cleared so that the layers created next are numbered from 0 across all pages.
		Layrlist.clear();
		if (Config.bookCaseNormalViewEnable) {
			flipper.removeAllViews();
			for (int i = 0; i < totalCase; i++) {
				ScrollView scroll = initialBookcase("");
 
				flipper.addView(scroll);
 				scroll.setOnTouchListener(new FlingBookCaseEventFunction(activity));
			}
		}
 
		flipperDetail.removeAllViews();
		ScrollByBookImage = initialBookDetail(false, "");
		RelativeLayout.LayoutParams BookImagelp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		BookImagelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		BookImagelp.topMargin = logoBarHeight;
		BookImagelp.bottomMargin = logoBarHeight / 2;
		RelativeLayout rll = new RelativeLayout(activity);
		rll.addView(ScrollByBookImage, BookImagelp);
		flipperDetail.addView(rll);
	 

		initialBook();
		
		changeBackgroundType();
		 
	}

	/*
	 * A sub category shown on the book case:
	 * categoryName - the name of the category
	 * categoryID - the ID of the category
	 * parentID - the ID of the parent category
	 */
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

	/**
	 * Builds Config.webpageUrl for the book store. With login at start and no web API, it wraps
	 * the store page in a single sign-on URL, adds a dv device parameter, and records a running
	 * download like bookcasePopListener does. Without login at start the store URL is used as is.
	 */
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
				// dv joins with "&" if the part after ToURL already has a "?", and with "?"
				// otherwise; the value is aph on phones and apa on other platforms.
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
				// Only URLs that do not already contain "singlesignon" are wrapped again.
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
			// Some builds read the address from GlobalSetting.webURL instead of Config.
			GlobalSetting.webURL = Config.webpageUrl;
		}
	}

	public void createBook(String bookStyle)
	{
		// Creates a book folder named "create" plus System.nanoTime() under RootDirectoryPath,
		// with a resource folder and two marker files. It then copies the template images, reloads
		// the bookcase, and opens Main with the book's database id when one was recorded.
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

		// Only without the book form (noBookInfo) does the new book start blank; otherwise NewBookV2
		// has just put the typed details here for its index.dat.
		if (Config.noBookInfo)
		{
			GlobalSetting.newBookName = "";
			GlobalSetting.newBookAuthor = GlobalSetting.Account;
			GlobalSetting.newBookPurpose = "";
			GlobalSetting.newBookIntroduction = "";
		}

		// The target directory is set before copyEmptyBook, which starts by calling
		// IndexCreator.saveIndexXML.
		Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + identify);

		copyEmptyBook(bookPath, bookStyle);

		((FliperBookCase) activity).loadBookList();
		((FliperBookCase) activity).reFreshAllBook();

		// The row exists only if the refresh just before wrote it through writeBookIntoDataBase,
		// which is skipped with isNewtonkids. Without a row Main gets no bookID.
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
		// Copies emptybook/<style>/01.jpg to both TitlePage.dat and HomePage.dat, 02.jpg to
		// InnerPage.dat, and 03.jpg to EndPage.dat. The first failing copy stops the rest and is
		// only logged.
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
		// Streams an asset to a file in 1 KB chunks.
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
		// Depth-first search under folder for a file or folder named exactly bookName; a missing
		// or unreadable folder counts as not found.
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
		// State 0 lights the before-meeting button, and any other state the during-meeting button.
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
		// The new bookcase is started before this one finishes, so the screen switches without
		// returning to the previous activity.
		Intent intent = new Intent();
		intent.setClass(activity, FliperBookCase.class);
		activity.startActivity(intent);
		((Activity) activity).finish();
	}

	public void setCategoryView()
	{
		Log.d("FliperBookCase", "setCategoryView categoryState = " + categoryState);
		// categoryState 0 shows the detail flipper, and any other value the shelf flipper. Bar
		// version 1 also swaps the toggle images, if they exist.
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
		// The incoming page slides in from the right over 500 ms; FlingNext pairs it with
		// outToLeftAnimation.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation outToLeftAnimation()
	{
		// The outgoing page slides out to the left over 500 ms, paired with inFromRightAnimation.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation inFromLeftAnimation()
	{
		// The incoming page slides in from the left, used by FlingPrev.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation outToRightAnimation()
	{
		// The outgoing page slides out to the right, used by FlingPrev.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private void preLoadBookList()
	{
		// Copies bookList entries whose folders exist into XmlList, skipping paths already there.
		// Entries whose folders are gone are removed from bookList, and i-- revisits the index the
		// removal shifted down.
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
						i--;
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void reloadAllBook()
	{
		// Fills XmlList and categoryXmlDataList for RootDirectory and ends by snapshotting XmlList
		// into XmlListBack. The full mode merges booklist.dat with a folder scan. The simple mode
		// trusts booklist.dat unless its count differs from the number of folders.
		DebugMessage.functionLog("FliperBookCase", "reloadAllBook");
		if(Config.usesimpleBookListXML == false)//舊的
		{
			DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "usesimpleBookListXML is false");
			DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "RootDirectory: " + RootDirectory.getAbsolutePath());
			// booklist.dat entries come first, so the folder scan only adds folders not already
			// listed.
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
								// Category folders become CategoryXmlData entries, named from the
								// database when the id is known. Otherwise the folder name is
								// used, with its parent folder's name as the parent id.
								if(Utility.isCategoryDirectory(bookPath) == false)
								{
									BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
									bookXmlData.FilePath = bookPath;
									String indexPath = bookPath + File.separator + "index.dat";
									// A book's details come from index.dat, and its room, attach
									// name and Position from index2.dat.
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
											// Keyed by Position from index2.dat, so two books with
											// the same Position keep only the later one.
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
						// Positions are added in ascending order from 0 up to the largest, and
						// gaps are skipped: positions 2, 0 and 5 give the order 0, 2, 5.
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
			// Simple mode counts the sub folders and compares that with the list's book count.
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
				// Ordinal 6 sets the progress dialog title.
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
									// A progress message with the book name is sent only when
									// AppendBook reports a new entry.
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
				// When the counts match, the list is used as is and no index files are read.
				Log.d("FliperBookCase", "direct append book to XML list");
				for (int i = 0; i < bookList.BookNumber(); i++)
				{
					appendBookToXmlList(bookList.getBook(i).FilePath, bookList.getBook(i));
				}
			}
		}
		// clone is shallow: both lists share the BookXmlData objects, so a FilePath change made
		// through XmlList, as in buildSearchedBook, is also seen through XmlListBack.
		XmlListBack.clear();
		XmlListBack = (ArrayList<BookCache.BookXmlData>) XmlList.clone();
	}

	private File[] reverseFileList(File[] files) {
		// Returns a reversed copy: [a, b, c] becomes [c, b, a].
		File[] tempFiles = new File[files.length];
		for (int i = 0; i < files.length; i++) {
			tempFiles[i] = files[(files.length - 1) - i];
		}
		return tempFiles;
	}

	
	private String getParentCategoryID(String categoryID, String prevFolderName) {
		// Returns the id of the category matching both the folder name and the id, or "-1" when
		// there is none.
		SellingCategoryData temp = SellingDataOperator.Category.getCategoryByCategoryNameAndID(GlobalSetting.dataOpenHelper, prevFolderName, categoryID);			
		if(temp != null)
			return temp.getCategoryID();
		else
			return "-1";
	}

	public String appendBookToXmlList(String ipPresent, BookCache.BookXmlData bookXmlData) {
		// Appends the entry and returns its first argument unchanged.
		DebugMessage.informationLog("FliperBookCase", "appendBookToXmlList",
				"book " + bookXmlData.FilePath + " add to XmlList");
		XmlList.add(bookXmlData);
		return ipPresent;
	}

	public void addAllInformation(String str, BookCache.BookXmlData bookXmlData) {
		// /////////////////////////////////
		// get all information from Xml file.
		// /////////////////////////////////

		Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index.dat");
		
		// In cipher mode the text between "mycp-data/" and ".dat", plus ".xml", is read through
		// Config.lcde: "/x/mycp-data/book1/index.dat" gives "book1/index.xml".
		if(Config.isLeadconnCipher){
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
			return;
		}
		
		// Without an index file the name falls back to the folder's last path segment, and the
		// other fields are set empty.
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

	public void addAllInformationConference(String str, BookCache.BookXmlData bookXmlData) {
		// /////////////////////////////////
		// get all information from Xml file.
		// /////////////////////////////////
		Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index2.dat");
		Log.d("BOOKLIST", "path = " + str);
		
		// When index2.dat is missing, the room fields keep whatever the BookXmlData already holds.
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
		// Clears every placed book first, so repeated calls do not duplicate covers.
		DebugMessage.functionLog("FliperBookCase", "initialBook");
		cleanAllBook();

		// Recomputed in case the screen width changed since the pages were built.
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
			if (DownloadQueue.downloadURLQueue.size() > 0)
				bookMovable = false;
			for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
				BookCache.BookXmlData downloadBookXmlData = new BookCache.BookXmlData();
				SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,
						DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
				// Folder of the current category; queued books from other categories are left off
				// this shelf.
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
					downloadBookXmlData.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1) + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator
							+ DownloadQueue.downloadURLQueue.get(i).getBookFileName();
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

		// Before placing books, every book is upserted into the database and every sub category
		// inserted, except with isNewtonkids.
		if (!Config.isNewtonkids) {
			writeBookIntoDataBase();
			writeCategoryIntoDataBase();
		}
				
		// bookIndex is the shelf slot. Normally it equals i. With isOpenBookWithAccountEnabled it
		// counts only books whose ';'-separated owners contain the account or an empty entry, so
		// hidden books leave no gap; owners "a;b" hides a book from account c.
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
			
			int bookPosition = bookIndex + 0;
			// Slot 13 with 6 books per layer goes to layer 2, position 1. Layrlist spans all
			// pages, so layer indices run on from one page to the next.
			int mediumIndex = bookPosition / layerBookNum;
			int bookIndexInMedium = bookPosition % layerBookNum;

			// The Newton case fills only the view chosen by categoryState; otherwise both views
			// get every book.
			boolean inNormalView = !isNewtonCase || categoryState == 1;
			if (Config.bookCaseNormalViewEnable && inNormalView) {
				// Layrlist內儲存書櫃的每一層
				if (Config.isCreateTempDirectoryOnDownloading)
					Layrlist.get(mediumIndex).createLink(somebook, bookIndexInMedium, bookMovable, bookLongClickable, null, false);
				else {
					if (DownloadQueue.downloadURLQueue != null) {
						DownloadingBook tempDownloadThread = null;
						
						for (int i2 = 0; i2 < DownloadQueue.downloadURLQueue.size(); i2++) {
							// A queued entry matches when its file name equals the last segment of
							// the book's path; the last matching entry wins.
							if (DownloadQueue.downloadURLQueue.get(i2).getBookFileName().equals(XmlList.get(i).FilePath.substring(XmlList.get(i).FilePath.lastIndexOf("/") + 1))) {
								tempDownloadThread = DownloadQueue.downloadURLQueue.get(i2);
								// 最後所循環到的book即爲目前下載的book
							}
						}
						if (Config.downloadPutFirst) {
							if (tempDownloadThread != null) {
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
				// Walks flipperDetail, then RelativeLayout, ScrollView and LinearLayout, the shape
				// built by buildBookCase and reBuildBookCase. A different hierarchy would fail
				// with a ClassCastException.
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
			
			// Sub categories continue after the last book slot: with bookIndex 9, the first
			// category takes slot 10.
			int bookPosition = bookIndex + 1 + i;
			int mediumIndex = bookPosition / layerBookNum;
			int bookIndexInMedium = bookPosition % layerBookNum;	
			
			Layrlist.get(mediumIndex).createCategoryLink(somebook, bookIndexInMedium);
			
			LinearLayout detailViewLayout = ((LinearLayout) ((ScrollView) ((RelativeLayout) flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0));
			
			for (int i2 = 0; i2 < detailViewLayout.getChildCount(); i2++) {	
				if (detailViewLayout.getChildAt(i2) instanceof BookCaseDetailView)
					((BookCaseDetailView) detailViewLayout.getChildAt(i2)).appendCategory(somebook);
			}
		}
	
		// Newton pages get a number badge on every layer.
		if (isNewtonCase)
			initialBookCaseLayerNumber(Layrlist);
		
		if (isNewtonCase && pd.isShowing())
			loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
	}

	private void writeBookIntoDataBase() {
		// Upserts each XmlList book by file name. A new row gets the current category, position i,
		// and an id of the current time in milliseconds modulo 100000. An existing row gets its
		// details and path refreshed from the XmlList entry.
		DebugMessage.functionLog("FliperBookCase", "writeBookIntoDataBase");
		for (int i = 0; i < XmlList.size(); i++) {
			BookCache.BookXmlData somebook = XmlList.get(i);
			String BookFileName = somebook.FilePath.substring(somebook.FilePath.lastIndexOf(File.separator) + 1);
			SellingBookData data = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, BookFileName);
			
			if(data == null) {
				DebugMessage.informationLog("FliperBookCase", "writeBookIntoDataBase", "新增書本(" + somebook.BookName + ")到資料庫");
				
				SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
	
				int id = (int)((new Date().getTime())%100000);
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
		// Inserts each sub category that has no row with the same name and parent id; existing
		// rows are left as they are.
		DebugMessage.functionLog("FliperBookCase", "writeCategoryIntoDataBase");
		
		for (CategoryXmlData category : categoryXmlDataList){
			SellingCategoryData temp = SellingDataOperator.Category.getCategoryByCategoryNameAndParentID(GlobalSetting.dataOpenHelper, category.categoryName, category.parentID);
			if(temp == null){
				SellingCategoryData data = new SellingCategoryData(category.categoryID, category.categoryName, "", "", "",
						-1, "N", "", "", "", category.parentID, -1, category.categoryName, category.categoryName, "Y", "");
				SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, data);		
			}
		}
	}

	
	public void initialBook(int mDraggingBookPosition, int mLatestDraggedBookPosition) {
		// Redraws after a drag. The bounds are put in ascending order, the range is cleared, and
		// books are relinked from the first affected layer's start to the last one's end, capped
		// at XmlList.size(). Positions 8 and 3 at 6 per layer clear 3..8 and relink 0..11.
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
		
		// The detail view was cleared entirely, so every book is appended again in the new order.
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

    public void cleanAllBook() {
        // The null checks let this run before the detail page exists, for example from
        // initialDetailBooking.
        Log.d("FliperBookCase", "cleanAllBook");
        for (int i = 0; i < Layrlist.size(); i++) {
            Layrlist.get(i).CleanBook();
        }

        RelativeLayout rLayout = (RelativeLayout) flipperDetail.getChildAt(0);

        if (rLayout != null) {
            ScrollView sv = (ScrollView) rLayout.getChildAt(0);

            if (sv != null) {
                LinearLayout lLayout = (LinearLayout) sv.getChildAt(0);

                if (lLayout != null) {
                    for (int i = 0; i < lLayout.getChildCount(); i++) {
                        if (lLayout.getChildAt(i) instanceof BookCaseDetailView) {
                            ((BookCaseDetailView) lLayout.getChildAt(i)).clearAll();
                        }
                    }
                }
            }
        }
    }

    // 砍掉xxx位置到xxx位置間的書
    private void cleanBookBetweenTwoPosition(int starter, int end) {
        // Each position becomes a layer and a slot. Positions 4 and 14 at 6 per layer clear layer
        // 0 from slot 4 to its last child, all of layer 1, and layer 2 from slot 0 to slot 2.
        int newstarter = 0;
        int newend = 0;

        newstarter = starter / layerBookNum;
        newend = end / layerBookNum;
        starter %= layerBookNum;
        end %= layerBookNum;

        // 同一層
        if (newstarter == newend) {
            Layrlist.get(newstarter).CleanBook(starter, end);
        } else {
            for (int i = newstarter; i <= newend; i++) {
                // starter
                if (i == newstarter) {
                    Layrlist.get(i).CleanBook(starter, Layrlist.get(i).getChildCount() - 1);
                }
                // end
                else if (i == newend) {
                    Layrlist.get(i).CleanBook(0, end);
                }
                // inside
                else {
                    Layrlist.get(i).CleanBook(0, Layrlist.get(i).getChildCount() - 1);
                }
            }
        }

        // The detail view has no partial clear, so it is emptied completely.
        RelativeLayout rLayout = (RelativeLayout) flipperDetail.getChildAt(0);
        ScrollView sv = (ScrollView) rLayout.getChildAt(0);
        LinearLayout lLayout = (LinearLayout) sv.getChildAt(0);

        // clean detail
        for (int i = 0; i < lLayout.getChildCount(); i++) {
            if (lLayout.getChildAt(i) instanceof BookCaseDetailView) {
                ((BookCaseDetailView) lLayout.getChildAt(i)).clearAll();
            }
        }
    }

    // 初始化書櫃畫面
    public ScrollView initialBookcase(String keyword) {
        // Builds one shelf page: an optional marquee and search bar, then prepareLayer rows
        // stacked below the top bar. Each row is appended to Layrlist, so initialBook's layer
        // indices follow creation order across pages.
        ScrollView bookcase = new ScrollView(activity);
        bookcase.setHorizontalFadingEdgeEnabled(false);
        FrameLayout.LayoutParams linearParams;

        linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        linearParams.bottomMargin = FliperBookCase.logoBarHeight / 2; // 書櫃下方距離

        bookcase.setLayoutParams(linearParams);
        RelativeLayout rLayout = new RelativeLayout(activity); // layer的填充layer

        marqueeParamsHeight = 0;
        searchBarParamsHeight = 0;

        // 頂部Marquee Layer
        if (Config.isMarqueeEnable) {
            // Sets the static layerHeight to 210, which also changes the row size used when
            // dragging books.
            layerHeight = 210;
            marqueeParamsHeight = 91;
            marqueeLayout = new MarqueeLayer(activity);
            marqueeLayout.initial(Config.ScreenWidth, marqueeParamsHeight, scaledRatio);
            marqueeLayout.setPosition(0, FliperBookCase.logoBarHeight);
            rLayout.addView(marqueeLayout);
        }

        if (Config.isSearchEnable) {
            bookcaseSearchBarLayout = new SearchBar(activity, this, FliperBookCase.logoBarHeight + marqueeParamsHeight,
                    SearchBar.BackgroundType.BOOK_CASE, isAllsearch);
            bookcaseSearchBarLayout.setParentBookCase(this);
            bookcaseSearchBarLayout.setKeyword(keyword);
            bookcaseSearchBarLayout.detectingClearButtonVisibility();
            searchBarParamsHeight = bookcaseSearchBarLayout.getContainerLayoutHeight();
            Log.d("FilperBookCase", "searchBarParamsHeight = " + searchBarParamsHeight);
            rLayout.addView(bookcaseSearchBarLayout);
        }

        // 產生書櫃各層
        for (int i = 0; i < prepareLayer; i++) {
            BookCaseLayer layer = new BookCaseLayer(activity);
            Layrlist.add(layer);
            layer.initial(Config.ScreenWidth, layerHeight, layerBookNum, scaledRatio);

            layer.setParentFliperBookCase(this);

            rLayout.addView(layer);
            // Layer i starts at layerHeight * i plus the top bar, marquee and search bar heights:
            // 260 * 2 + 43 + 0 + 0 = 563 for the third layer.
            layer.setPosition(0, layerHeight * i + FliperBookCase.logoBarHeight + marqueeParamsHeight
                    + searchBarParamsHeight);
        }
        bookcase.addView(rLayout);
        return bookcase;
    }

    /**
     * initialBookCaseLayerNumber - 初始化書櫃編號
     * @param layerList
     */
    private void initialBookCaseLayerNumber(ArrayList<BookCaseLayer> layerList) {
        // Adds a number badge to each layer, counting from 1 across all pages. The badge size
        // follows the asset scaled by scaledRatio.
        Log.d("FliperBookCase", "initialBookCaseLayerNumber start.");

        /* Preload bitmap */
        Bitmap bmp = LoadAssetsImage.loadBitmap("bookCaseLayerNumber.png", Bitmap.Config.RGB_565);

        /* Initial layout parameter */
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams((int) (bmp.getWidth() * scaledRatio), (int) (bmp.getHeight() * scaledRatio));
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rLayoutParams.leftMargin = (int) (5 * scaledRatio);

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        /* Parse layer index */
        int layerIndex = 1;

        /* Initial layer number components */
        for (BookCaseLayer layer : layerList) {
            RelativeLayout rLayout = new RelativeLayout(activity);

            // 設定layer編號背景
            rLayout.setLayoutParams(rLayoutParams);
            rLayout.setBackground(new BitmapDrawable(null, bmp));

            // 設定編號TextView
            TextView number = new TextView(activity);
            // Zero-padded to four digits: 7 becomes "0007".
            number.setText(String.format("%4s", String.valueOf(layerIndex)).replace(' ', '0'));
            number.setTextColor(Color.WHITE);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            number.setLayoutParams(tvParams);

            rLayout.addView(number);

            layer.addView(rLayout);

            layerIndex++;
        }

        Log.d("FliperBookCase", "initialBookCaseLayerNumber end.");
    }
    // 初始化書本細節畫面
    public ScrollView initialBookDetail(boolean isSearchFuncEnb, String keyword) {
        // Builds the detail page: an optional search bar above a single BookCaseDetailView inside
        // a ScrollView, with a background chosen by build type. Books are added later by
        // initialBook.
        ScrollView detail = new ScrollView(activity);
        RelativeLayout.LayoutParams linearParams;

        linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        lLayout.setLayoutParams(linearParams);

        if (Config.isSearchEnable)
        {
            detailSearchBarLayout = new SearchBar(activity, this, 0, SearchBar.BackgroundType.DETAIL_VIEW, isAllsearch);
            detailSearchBarLayout.setParentBookCase(this);
            detailSearchBarLayout.setKeyword(keyword);
            detailSearchBarLayout.detectingClearButtonVisibility();
            // Overwrites searchBarParamsHeight, which initialBookcase also sets for the shelf
            // pages.
            searchBarParamsHeight = detailSearchBarLayout.getContainerLayoutHeight();
            Log.d("FliperBookCase", "logoBarHeight is " + FliperBookCase.logoBarHeight);
            lLayout.addView(detailSearchBarLayout);
        }

        /* Initial book case detail */
        bookcaseDetailLayout =
                new BookCaseDetailView(activity, detail, Config.ScreenWidth, Config.ScreenHeight, 0, isSearchFuncEnb, keyword, isNewtonCase,
                        isShowAuthor, isShowBookName, isShowOutline, isShowIntroContent);
        // The detail view gets a reference to this bookcase and is remembered in
        // bookcaseDetailLayout for updateDetailArea.
        bookcaseDetailLayout.setParentFliperBookCase(this);
        lLayout.addView(bookcaseDetailLayout);

        /* Add linear layout */
        detail.addView(lLayout);

        /* Set background layout */
        if (Config.isEBag) {
            detail.setBackgroundResource(Config.BookCaseTemplateList[6]);
        } else {
            if ((!Config.isExecutiveYuan) && (!Config.isControlYuan)) {
                detail.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
            } else {
                detail.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
            }
        }

        /* Refresh layout */
        detail.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        return detail;
    }

    public void FlingNext() {

        // Advances one page unless there is only one page or the last page is showing. The target
        // page is scrolled to the current page's vertical offset so the rows line up during the
        // slide.
        if (totalCase == 1) {
            return;
        }
        int endp;
        endp = currentCase + 1;
        if (endp == totalCase) {
            return;
        }

        flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
        flipper.getChildAt(endp).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());

        flipper.setInAnimation(inFromRightAnimation());
        flipper.setOutAnimation(outToLeftAnimation());

        flipper.showNext();
        currentCase = endp;
    }

    public void FlingPrev() {
        // Goes back one page unless already on the first, with the same scroll alignment.
        if (totalCase == 1) {
            return;
        }
        int endp;
        endp = currentCase - 1;
        if (endp < 0) {
            return;
        }
        flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
        flipper.getChildAt(endp).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());

        flipper.setInAnimation(inFromLeftAnimation());
        flipper.setOutAnimation(outToRightAnimation());

        flipper.showPrevious();
        currentCase = endp;
    }

    /**
     * MUTI_CHOICE_DIALOG is the import chooser. The listener writes into the same selected array the builder
     * shows, so ticks survive until OK.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case MUTI_CHOICE_DIALOG:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Config.StringsDic.get("choiceImportBookMsg"));
            DialogInterface.OnMultiChoiceClickListener mulChoicelistener = new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    selected[which] = isChecked;
                }
            };
            builder.setMultiChoiceItems(fileItem, selected, mulChoicelistener);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One index links fileItem, selected, pathList and df, so the checked
                    // positions select both the paths to unzip and the files to delete.
                    for (int x = 0; x < selected.length; x++) {
                        if (selected[x] == true) {
                            allunZipPath.add(pathList[x]);
                            if(df.get(x) != null && df.get(x) != "")
                              deleteTargetFilePath.add(df.get(x));
                        }
                    }
                    for(int i = 0; i<allunZipPath.size(); i++){
                    	
                        Log.d("FliperBookCase", "要解壓縮的path:"+allunZipPath.get(i));
                        unipper.setPath(allunZipPath.get(i));
                    }
                    // With nothing checked the dialog is removed without starting the unzipper.
                    if(allunZipPath.size() == 0){
                        removeDialog(MUTI_CHOICE_DIALOG);
                        return;
                    }
                    
                    unipper.setDeleteTargetFilePath(deleteTargetFilePath);
                    unipper.unZipFile();
                    // removeDialog instead of dismiss, so the next showDialog(MUTI_CHOICE_DIALOG)
                    // rebuilds the list from the current fileItem and selected.
                    removeDialog(MUTI_CHOICE_DIALOG);
                }
            };
            builder.setPositiveButton(Config.StringsDic.get("okMsg"), clickListener);
            builder.setNeutralButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(MUTI_CHOICE_DIALOG);
                }
            });
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    public String findBookNameByFilePath(String Path) {
        // Exact, case-sensitive path match; returns "" when no book matches.
        for (int i = 0; i < XmlList.size(); i++) {
            if (XmlList.get(i).FilePath.compareTo(Path) == 0) {
                return XmlList.get(i).BookName;
            }
        }
        return "";
    }

    public String findAttachNameByFilePath(String Path) {
        // Same lookup as findBookNameByFilePath, returning the attach name from index2.dat.
        for (int i = 0; i < XmlList.size(); i++) {
            if (XmlList.get(i).FilePath.compareTo(Path) == 0) {
                return XmlList.get(i).AttachName;
            }
        }
        return "";
    }

    public void CheckSuitableVersion() {
        // The prompt appears only when the build targets Froyo and the device runs Honeycomb or
        // later; its button closes the bookcase.
        if ((Config.currentAPIversion == Build.VERSION_CODES.FROYO) && (Config.osVersion >= Build.VERSION_CODES.HONEYCOMB)) {
            TextView title = new TextView(activity);
            title.setText(Config.StringsDic.get("newVersionMsg"));
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            title.setTextSize(title.getTextSize() * 2);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCustomTitle(title);

            builder.setNegativeButton(Config.StringsDic.get("closeMsg"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDestroy();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Moves every folder under ModifyRootDirectoryPath into NewRootDirectoryPath except the new
     * root and the zip folder, then creates a modifyOK marker file.
     */
    private void modifyDirectory() {
        // Check if RootDirectory exists.
        if (!RootDirectory.exists()) {
            new File(RootDirectory.toString()).mkdirs();
            Log.d("modifyDirectory", "Create RootDirectory : " + RootDirectory.toString());
        }

        // open RootDircctory
        File SourceRootDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator);

        if (SourceRootDirectory.exists()) {
            // move folders
            file = SourceRootDirectory.listFiles();
            for (int i = 0; i < file.length; i++) {
                String folderPath = file[i].getAbsolutePath();

                if (folderPath.equals(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator)
                        || folderPath.equals(Config.ZipRootDirectoryPath + File.separator)) {
                    Log.d("modifyDirectory", "不可移動的資料夾(" + i + "): "
                            + folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length()));
                }

                else {
                    Log.d("modifyDirectory", "被移動的(" + i + "): " + folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length()));
                    String targetDirectory =
                            Config.SDCardRoot
                                    + File.separator
                                    + Config.NewRootDirectoryPath
                                    + File.separator
                                    + folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length());

                    // 做資料夾move
                    if (move(folderPath.toString(), targetDirectory)) {
                        Log.d("modifyDirectory", "Move Folder Success!");
                    } else {
                        Log.d("modifyDirectory", "Move Folder Failed!");
                    }
                }
            }
        } else
            Log.d("modifyDirectory", "RootDirectory not exist");

        File flag = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/modifyOK");

        if (!flag.exists()) {
            try {
                flag.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static boolean move(String src, String dst) {
        File srcFile = new File(src);
        Log.d("modifyDirectory", "來源:" + src + "  目的地:" + dst);
        // renameTo returns false when the move fails, for example across file systems.
        return srcFile.renameTo(new File(dst));
    }

    /** A tap on a book's re-edit badge: edits the details of the book at filePath. */
    View.OnClickListener bookEditListener(final String filePath) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Config.BookEdit = 1;
                // CurrentBookPosition is 1-based: index 0 from findIndexByFilePath becomes 1, and
                // StartBookEdit reads position - 1.
                Config.CurrentBookPosition = bookList.findIndexByFilePath(filePath) + 1;
                StartBookEdit();
            }
        };
    }

    public void StartBookEdit() {
        // Built once from nine popup images around a NewBook form. Padding of 17, 49, 17 and 18 px
        // is taken from the screen size, so a 1080 px wide screen leaves 1046 px for the form.
        if (EditBookWindow == null) {
            EditBookWindow = new CustomWindow(activity);
            EditBookWindow.setPand(17, 49, 17, 18);
            EditBookWindow.setWindowSize(Config.ScreenWidth, Config.ScreenHeight);
            EditBookWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
            EditBookWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
            EditBookWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
            EditBookWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
            EditBookLayout = new NewBook(activity, FileSelector);
            EditBookWindow.setCenterLayout(EditBookLayout);
            ((NewBook) EditBookLayout).reSize(Config.ScreenWidth - 17 - 17, Config.ScreenHeight - 49 - 18);
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            EditBookWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
            EditBookWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
            EditBookWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
            EditBookWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
            EditBookWindow.setCloseButton();
            filperbookcase.addView(EditBookWindow);
        } else {
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            EditBookWindow.setVisibility(View.VISIBLE);
        }
    }

    public void logout() {
        // Clears the login state and credentials, then shows a toast.
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        new ToastMsg(activity, Config.StringsDic.get("alreadylogout"));
    }

    public void loginAtBegin(String title) {
        // The dialog reports to handler. One package uses the normal dialog with a fixed title,
        // Config.isEnableCustomLoginDialog selects the custom layout, and every other case uses
        // title.
        LoginDialog dialog = new LoginDialog(activity);
        
        dialog.setHandler(handler);
        if (this.getPackageName().equals("yykj.ebook")) {
            
            dialog.NormalDialog(Config.StringsDic.get("loginTitle"));
            Log.d("FliperBookCase",""+Config.StringsDic.get("loginTitle"));
        } else if (Config.isEnableCustomLoginDialog) {
            dialog.CustomDialog();
        } else {
            dialog.NormalDialog(title);
        }

        dialog.showLoginDialog();
    }

	/**
	 * Bundles a book's shelf and detail widgets and its download controls. The constructors merge
	 * into the entry already registered in ImgObjDic for the same FilePath, so both views of a
	 * book share one record.
	 */
	public static class ImgObjPackage
	{
		String DEV = "ImgObjPackage";
		public ImageView img;
		public ImageView img_detail;
		public BookCache.BookXmlData data;
		public ImageView stateImg;
		public ImageView stateImg_detail;
		public View.OnClickListener pauseDownloadListener;
		public View.OnClickListener resumeDownloadListener;
		public View.OnClickListener pauseDownloadListener_detail;
		public View.OnClickListener resumeDownloadListener_detail;
		public String downloadingPath;
		public RelativeLayout imageLayout;
		public ProgressBar progressBar;
		public ProgressBar progressBarInverse;
		public ProgressBar progressBar_detail;
		public ProgressBar progressBarInverse_detail;
		public RelativeLayout imageLayout_detail;
		public Button downloadBtn_detail;
		public RelativeLayout markLayout = null;
		public TextView bookName = null;
		public boolean longClickable =true;
		public ImgObjPackage(ImageView img, BookCache.BookXmlData data)
		{
			this.img = img;
			this.data = data;
		}
		/**
		 * Detail-view variant: the same image is stored as both img and img_detail.
		 */
		public ImgObjPackage(ImageView img, BookCache.BookXmlData data, ProgressBar progressBar,
				Button downloadBtn_detail, View.OnClickListener pauseDownloadListener_detail, View.OnClickListener resumeDownloadListener_detail)
		{
			// When the path is already registered, the registered record is updated and its fields
			// are copied into this object. This new object is not registered itself.
			if (ImgObjDic.containsKey(data.FilePath) == true)
			{
				ImgObjPackage iop = ImgObjDic.get(data.FilePath);
				iop.img = img;
				iop.img_detail = img;
				iop.progressBar_detail = progressBar;
				iop.downloadBtn_detail = downloadBtn_detail;
				iop.pauseDownloadListener_detail = pauseDownloadListener_detail;
				iop.resumeDownloadListener_detail = resumeDownloadListener_detail;
				
				this.img = iop.img;
				this.img_detail = iop.img_detail;
				this.data = iop.data;
				this.progressBar_detail = iop.progressBar_detail;
				this.downloadBtn_detail = iop.downloadBtn_detail;
				this.pauseDownloadListener_detail = iop.pauseDownloadListener_detail;
				this.resumeDownloadListener_detail = iop.resumeDownloadListener_detail;
			}
			else
			{
				this.img = img;
				this.img_detail = img;
				this.data = data;
				this.progressBar_detail = progressBar;
				this.downloadBtn_detail = downloadBtn_detail;
				this.pauseDownloadListener_detail = pauseDownloadListener_detail;
				this.resumeDownloadListener_detail = resumeDownloadListener_detail;

				ImgObjDic.put(data.FilePath, this);
			}


		}

		public void set_imageLayout_detail(RelativeLayout imageLayout_detail)
		{
			this.imageLayout_detail = imageLayout_detail;
			if (ImgObjDic.containsKey(data.FilePath) == true)
				ImgObjDic.get(data.FilePath).imageLayout_detail = imageLayout_detail;
		}
		/**
		 * type "normal" fills the shelf fields, and any other value fills the detail fields.
		 */
		public ImgObjPackage(ImageView img, BookCache.BookXmlData data, ProgressBar progressBar,
				ProgressBar progressBarInverse, String type, ImageView stateImg, View.OnClickListener pauseDownloadListener, View.OnClickListener resumeDownloadListener)
		{
			if (ImgObjDic.containsKey(data.FilePath) == true)
			{

				ImgObjPackage iop = ImgObjDic.get(data.FilePath);
				
				if (type.equals("normal"))
				{
					iop.img = img;
					iop.stateImg = stateImg;
					iop.progressBar = progressBar;
					iop.progressBarInverse = progressBarInverse;
					iop.pauseDownloadListener = pauseDownloadListener;
					iop.resumeDownloadListener = resumeDownloadListener;
				}
				else
				{
					iop.img_detail = img;
					iop.stateImg_detail = stateImg;
					iop.progressBar_detail = progressBar;
					iop.progressBarInverse_detail = progressBarInverse;
					iop.pauseDownloadListener_detail = pauseDownloadListener;
					iop.resumeDownloadListener_detail = resumeDownloadListener;
				}
				this.img = iop.img;
				this.img_detail = iop.img_detail;
				this.stateImg = iop.stateImg;
				this.stateImg_detail = iop.stateImg_detail;
				this.data = iop.data;
				this.progressBar = iop.progressBar;
				this.progressBar_detail = iop.progressBar_detail;
				this.progressBarInverse = iop.progressBarInverse;
				this.progressBarInverse_detail = iop.progressBarInverse_detail;
				this.pauseDownloadListener = iop.pauseDownloadListener;
				this.pauseDownloadListener_detail = iop.pauseDownloadListener_detail;
				this.resumeDownloadListener = iop.resumeDownloadListener;
				this.resumeDownloadListener_detail = iop.resumeDownloadListener_detail;
			}
			else
			{
				if (type.equals("normal"))
				{
					this.img = img;
					this.stateImg = stateImg;
					this.data = data;
					this.progressBar = progressBar;
					this.progressBarInverse = progressBarInverse;
					this.pauseDownloadListener = pauseDownloadListener;
					this.resumeDownloadListener = resumeDownloadListener;
				}
				else
				{
					this.img_detail = img;
					this.stateImg_detail = stateImg;
					this.data = data;
					this.progressBar_detail = progressBar;
					this.progressBarInverse_detail = progressBarInverse;
					this.pauseDownloadListener_detail = pauseDownloadListener;
					this.resumeDownloadListener_detail = resumeDownloadListener;
				}
				ImgObjDic.put(data.FilePath, this);

				Log.d(DEV, "ImgObjPackage is add to hash, FilePath key = " + data.FilePath);
			}
		}
	}

	public   static Bitmap LoadGraph(String strPath,  int width, int height)
	{
		File   file = new File(strPath);
		Bitmap image = null;
        InputStream in;
        try
        {     
            in = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.Options options =new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            
            in = new BufferedInputStream(new FileInputStream(file));
            if (options.outHeight > height && options.outWidth > width)
            {
            	   double heightRatio = (double)options.outHeight / (double)height;
                   double widthRatio = (double)options.outWidth / (double)width;                    
                   options.inSampleSize = (int)Math.min(heightRatio, widthRatio);
                   options.inJustDecodeBounds = false;
                   image = BitmapFactory.decodeStream(in, null, options);
            }
            else
            {
                image = BitmapFactory.decodeStream(in);        
            }
            in.close();         
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        if (image != null)
        {
            return Bitmap.createScaledBitmap(image, width, height, true);
        }
        else
        {
            return image;
        }
	}
	
	public void updateDetailArea(BookCache.BookXmlData data,final boolean isDownloading,boolean isBookExist)
	{
			// Forwards to the detail view built by the latest initialBookDetail call.
			this.bookcaseDetailLayout.updateDetailArea(data,isDownloading, isBookExist);
	}
	
	public String getBookPathByBookName( String bookName) {
        // Searches one level deep: each folder directly under the download root except Download.
        // Returns the path of the first child named bookName, or null.
        File temp = new File(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
       
       

        if (temp.exists()) {
            File[] file = temp.listFiles();
      

            for (int i = 0; i < file.length; i++) {
                String str = file[i].getAbsolutePath();
                str = str.substring(str.lastIndexOf('/') + 1, str.length());
                if (str.equals("Download"))
                    continue;
              
                if (!file[i].isDirectory())
                    continue;
                File bookDirectory = new File(file[i].getAbsolutePath());
                File[] bookFile = bookDirectory.listFiles();
                if (bookFile == null) {
                    continue;
                }
                for (int j = 0; j < bookFile.length ; j++) {
                    String filepath = bookFile[j].getAbsolutePath();
                    String filename = filepath.substring(filepath.lastIndexOf('/') + 1, filepath.length());
                  
                    if (filename.equals(bookName)) {
                        return filepath;

                    }
                }

            }
        }
        else {
            Log.d("FliperBookCase", "getBookPathByBookName  temp not exist");
        }

        return null;
    }
	 /**
	  * Filters XmlListBack on a worker thread by case-sensitive substring match in name, author,
	  * introduction or outline. Dragging and long clicks are turned off, then the main thread
	  * rebuilds with the keyword. A null or empty keyword does nothing.
	  */
	 public void buildSearchedBook(final String keyword)
	    {
		 if (keyword == null || keyword.equals(""))
			 return;
		 	bookMovable = false;
       		
	        bookLongClickable = false;
	        Log.d("FliperBookCase", "FliperBookCase.buildSearchedBook start");
	        pd.setMessage("搜尋中，請稍候！");
	        new Thread(new Runnable(){

				@Override
				public void run() {
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					
					ArrayList<BookCache.BookXmlData> tempXmlList = new ArrayList<BookCache.BookXmlData>();
		            for (int i = 0; i < XmlListBack.size(); i++)
		            {
		                BookCache.BookXmlData xmlData = XmlListBack.get(i);

		                if (xmlData.BookName.contains(keyword) || xmlData.Author.contains(keyword) ||
		                        xmlData.Introduction.contains(keyword) || xmlData.Outline.contains(keyword))
		                {
		                    if (isNewtonCase)
		                        xmlData.FilePath = Config.lcde.mycp_data_dir + xmlData.FilePath.substring(xmlData.FilePath.indexOf("/wellero/Enewton"));
		                    tempXmlList.add(xmlData);
		                }
		            }
		            // XmlList is replaced from the worker thread, before the rebuild message
		            // reaches the main thread.
		            XmlList = tempXmlList;
		            
		            Message message = new Message();
		            message.what = loadingThreadAction.REBUILD_BOOK_CASE_WITH_KEYWORD.ordinal();
		            message.obj = keyword;
		            loadingThread.sendMessage(message);
		            loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
				}
	        }).start() ;
	       

	    }
	 public void removeSearchedBook()
	    {
	        // Books can only be dragged outside the Newton case.
	        if (!isNewtonCase)
	        {
	            bookMovable = true;
	          
	            	bookLongClickable = true;
	        }

	        // With isAllsearch, XmlList stays empty after this clear, because only non-all-search
	        // cases copy XmlListBack back.
	        if (XmlList != null)
	            XmlList.clear();
	        if (categoryXmlDataList != null)
		        	categoryXmlDataList.clear();
	        if (!isAllsearch)
	        	XmlList = (ArrayList<BookCache.BookXmlData>) XmlListBack.clone();
	        
	      

	        // The rebuild runs on the main thread through the handler; the dialog shows and hides
	        // around it in message order.
	        new Thread(new Runnable(){
				@Override
				public void run() {
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.REBUILD_BOOK_CASE_WITHOUT_KEYWORD.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
				}
			}).start();
	      

	    }
	 
	 public void setBookMovable(boolean bookMovable)
	 {
		 this.bookMovable = bookMovable;
	 }

	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	 {
	 }
	
	/**
	 * Translucent copy of the dragged cover that follows the finger. finishMoving turns the drop
	 * point into an index shift and reorders bookList and XmlList together.
	 */
	public class MovingBook extends RelativeLayout
	{
		public BookCache.BookXmlData beginData;
		public float BeginX, BeginY;
		public float EndX, EndY;
		public ImageView img;
		public RelativeLayout.LayoutParams param;
		public RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		public MovingBook(Context context){
			super(context);

			img = new ImageView(context);
			img.setLayoutParams(imgParam);
			// Alpha of 168 out of 255, so the cover stays partly see-through.
			img.setAlpha(168);

			param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.width = bookCache.bookWidth;
			param.height = bookCache.bookHeight;
			this.setLayoutParams(param);
			this.addView(img);
			this.setVisibility(View.INVISIBLE);
		}

		public void setBeginPos(float x, float y)
		{
			this.BeginX = x;
			this.BeginY = y;
		}
		public void updateXY(int x, int y){
			// Centres the cover on the touch point.
			param.leftMargin = x- bookCache.bookWidth/2;
			param.topMargin  = y- bookCache.bookHeight/2;
			this.requestLayout();
		}
		public int calMovingGrid(float from, float to, int size)
		{
			// Counts whole cells moved, rounding up once the remainder passes a fifth of a cell.
			// With size 100 a move of 85 gives (85 + 20) / 100 = 1 and a move of 75 gives 0; moves
			// left or up are negative.
			if (from > to) {
				return -(int) ( (from - to + size/5) / (float)size);
			}
			else {
	            return (int) ( (to - from +  size/5) / (float)size);
			}
		}
		public void setImage(BookCache.BookXmlData data)
		{
			beginData = data;
			img.setImageBitmap(bookCache.getImage(data));
		}
		public void finishMoving(float x, float y)
		{
			this.EndX= x;
			this.EndY= y;
            // A horizontal cell is one place on the shelf, as far apart as the layer sets its books.
            int moving_X = calMovingGrid(this.BeginX, this.EndX, Layrlist.get(0).getSlotWidth());

            int moving_Y = calMovingGrid(this.BeginY, this.EndY, layerHeight);
            
            

            // Rows and columns combine into one index offset: one row down and two left at 6 per
            // layer gives 1 * 6 - 2 = 4 places later.
            int EndIndex = moving_Y * layerBookNum + moving_X;
            if (EndIndex == 0)
                return;
  
            // The start index comes from bookList, so bookList and XmlList must hold the same
            // order for the swaps below to match.
            int BeginIndex = bookList.findIndexByFilePath(beginData.FilePath);
            EndIndex += BeginIndex;


            if (EndIndex < 0 || EndIndex >= XmlList.size())
                return;

            // A book that is still downloading cannot be moved onto.
            BookCache.BookXmlData endBookXmlData = XmlList.get(EndIndex);
            if(endBookXmlData.isDownloading == true)
            {
                Log.d("finishMoving","endBookXmlData is Downloading.... can not move");
                return;
            }

            Log.d("finishMoving", "BeginIndex " + BeginIndex);
            Log.d("finishMoving", "EndIndex " + EndIndex);
            if (EndIndex < 0) {
                return; // Return Just do nothing
            }
            else if (EndIndex >= bookList.BookNumber()) {
                // The book moves one place at a time by adjacent swaps in both lists, keeping them
                // in step. Moving from 2 to 5 swaps 2 with 3, 3 with 4, then 4 with 5.
                for (int i = BeginIndex ; i < bookList.BookNumber() - 1; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookCache.BookXmlData tempXmlData = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i+1));
                    XmlList.set(i + 1, tempXmlData);
                }
            }
            else if (BeginIndex > EndIndex) {
                for (int i = BeginIndex; i > EndIndex; i--) {
                    bookList.SwapElement(i, i - 1);
                    BookCache.BookXmlData tempXmlData = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i-1));
                    XmlList.set(i - 1, tempXmlData);
                }
            }
            else {
                for (int i = BeginIndex; i < EndIndex; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookCache.BookXmlData tempXmlData = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i+1));
                    XmlList.set(i + 1, tempXmlData);
                }
            }


            if (EndIndex > XmlList.size())
                EndIndex = XmlList.size() - 1;

            // Redraws the changed range, saves the new order when write-back is enabled, and then
            // does a full reload.
            initialBook(BeginIndex, EndIndex);

            if (Config.isWriteBackBookListXML == true)
                bookList.WriteBackXmlFile();
            
            reFreshAllBook();
		}
	}
}
