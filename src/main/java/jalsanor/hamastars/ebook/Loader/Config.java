package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.stubs.ContentReader;

/**
 * Static settings shared by the bookcase, the reader and the math app. The launching activity
 * sets assetManager, osVersion and PackageName, then calls setPlatForm, setVersion,
 * setDirectoryPath and setStrings in that order before anything else reads these fields.
 *
 * Flavour flags (isEBag, isMeetingHub, isExecutiveYuan, ...) are all off, so the plain
 * bookcase and reader run. Every server address points at this machine (HOST_URL).
 */
public class Config {
	static final String DEV = "Config";

	// ------------------------------------------------------------------------------------------
	// Server addresses. All of them are built on HOST_URL.
	// ------------------------------------------------------------------------------------------

	public static String HOST_URL = "http://127.0.0.1:8089/";
	/** An empty bookstoreUrl makes the bookcase fall back to HOST_URL + "PhoneWeb/BookBox.aspx". */
	public static String bookstoreUrl = HOST_URL + "PhoneWeb/BookBox.aspx";
	/** The page opened in the web view; the bookcase rebuilds it before opening the store. */
	public static String webpageUrl = HOST_URL;
	public static String marqueeURL = HOST_URL + "WebService/MarqueeService.asmx";
	public static String marqueeMethod = "GetMarquee";
	public static String GetKeyOfAESKeyServiceURL = HOST_URL + "WebService/BookKeyService.asmx";
	public static String GetKeyOfAESKeyServiceMethod = "GetKeyOfAESKey";
	public static String GetBookAESKeyServiceURL = HOST_URL + "WebService/BookKeyService.asmx";
	public static String GetBookAESKeyServiceMethod = "GetBookAESKey";

	// ------------------------------------------------------------------------------------------
	// Device and application state, written by the launching activity and CheckDeviceLayout.
	// ------------------------------------------------------------------------------------------

	public static AssetManager assetManager = null;
	public static String PackageName = "";
	public static int osVersion = Build.VERSION.SDK_INT;
	/** The target API level of this build, set by setVersion. */
	public static int currentAPIversion = 0;
	public static GlobalSetting.PlatForm platForm = GlobalSetting.PlatForm.Phone;
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	/** Height of a system bar that the screen size still includes; 0 when there is none. */
	public static int systemBarHeight = 0;
	/** One of Configuration.SCREENLAYOUT_SIZE_*. */
	public static int device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
	/** Screen density in dpi (160, 240, 320, 480, ...). */
	public static int device_screenLayoutDpi = DisplayMetrics.DENSITY_MEDIUM;
	public static int device_screenLayoutDpiType = DisplayMetrics.DENSITY_MEDIUM;
	/** Text scale; CheckDeviceLayout sets it from the scaled density, capped at 1.5. */
	public static float scaledTextValue = 1.0F;
	public static float WindowSizeRatio = 1.0F;
	public static Bitmap.Config BitmapPreferredConfig = Bitmap.Config.ARGB_8888;

	// ------------------------------------------------------------------------------------------
	// Folders and files. setDirectoryPath fills the folder paths; paths without a leading
	// separator are relative to SDCardRoot.
	// ------------------------------------------------------------------------------------------

	public static File SDCardRoot = Environment.getExternalStorageDirectory();
	/** The application folder, relative to SDCardRoot. */
	public static String ModifyRootDirectoryPath = "";
	/** The folder of the open bookcase category, relative to SDCardRoot. */
	public static String RootDirectoryPath = "";
	/** The category folder without its parent folders, relative to SDCardRoot. */
	public static String NewRootDirectoryPath = "";
	/** The resource folder inside every book folder. */
	public static String ResourceDirectoryPath = "Resource";
	/** Absolute folder holding the book archives while they download. */
	public static String ZipRootDirectoryPath = "";
	/** Absolute folder under which meeting books are stored, one folder per room. */
	public static String BaseTargetDirectoryPath = "";
	/** Folder name, under ModifyRootDirectoryPath, of the electronic bookmarks bookcase. */
	public static String ElectronicBookmarks = "ElectronicBookmarks";
	/** Asset folder of a book packed into the application; empty for the asset root. */
	public static String singleBookRootPath = "";
	/** The book folder being unpacked. */
	public static File TargetRootDriectory = null;
	/** The folder of the open book, see setTargetDirectoryPath. */
	private static String TargetDirectoryPath = "";

	/** Marker file of a new, empty book. */
	public static String EmptyBook = "EmptyBook.dat";
	/** Marker file of a book that is being edited. */
	public static String isEditBook = "isEditBook.dat";
	/** Marker file of a book whose editing is done. */
	public static String doneEditBook = "doneEditBook.dat";

	/** Book archive extensions, without the dot. */
	public static String FileExtension = "apa";
	public static String FinalFileExtension = "book";
	public static String OptionFileExtension = "zip";
	/** Extensions of files that make a folder a plain document rather than a book. */
	public static List<String> otherFileExtension = Arrays.asList("pdf", "doc", "docx", "ppt", "pptx",
			"xls", "xlsx", "txt", "mp3", "mp4", "jpg", "png");
	/** Extensions of the files that make a folder a book. */
	public static List<String> otherEBookExtension = Arrays.asList("dat", "epub", "htm", "html");

	public static String sharedPreferenceName = "ebookSetting";
	public static String dbName = "ebook.db";

	// ------------------------------------------------------------------------------------------
	// Bookcase.
	// ------------------------------------------------------------------------------------------

	public static String defaultBookCaseCategoryID = "Books";
	public static String defaultBookCaseCategoryType = "Books";
	public static String defaultBookFolderName = "Books";
	public static String defaultBookCategoryName = "我的書櫃";
	public static String depCode = "";
	/** Bar layout of the bookcase: logo, create book, setting and category buttons. */
	public static String bookCaseBarVersion = "16";
	/** Meeting bookcases use "1.1" or "1.2". */
	public static String meetingVersion = "1.0";
	/** 1 = normal (shelf) view, 0 = detail view. */
	public static int BookCaseCategoryState = 1;
	public static int BookCaseComboBox = 0;
	public static int BookCaseRefresh = 0;
	public static int BookEdit = 0;
	public static int CurrentBookPosition = 0;
	public static int bookcaseTitleTextColor = Color.WHITE;
	/** eBag skins only: bar pieces 0-2, layer pieces 3-5, detail background 6, title colour 7. */
	public static int[] BookCaseTemplateList = new int[] { 0, 0, 0, 0, 0, 0, 0, Color.BLACK };
	/** eBag skins only: resource id of the bookmark ribbon. */
	public static int drawableinbookmark = 0;
	public static String TargetBookcase = "";
	public static String PreviousBookCase = "";
	public static boolean SelectPicture = false;

	public static boolean bookCaseNormalViewEnable = true;
	public static boolean fliperBookCaseLoadThreadEnable = true;
	public static boolean isBookCategory = true;
	public static boolean addDeleteCategoryEnable = true;
	public static boolean isNewCategorySource = true;
	public static boolean isSearchEnable = true;
	public static boolean isShowCloseButton = true;
	public static boolean isWriteBackBookListXML = true;
	public static boolean usesimpleBookListXML = false;
	public static boolean bookCasePositionByIndex = false;
	public static boolean downloadPutFirst = false;
	public static boolean bookCountEnable = false;
	public static boolean noBookInfo = false;
	public static boolean isMarqueeEnable = false;
	public static boolean conferenceBookcase = false;
	public static boolean detailBookCaseSpeakerEnable = false;
	public static boolean screenKeepOnEnable = true;
	public static boolean detectingTouchTimeOut = false;
	public static boolean isCheckBookVersionInBookcaseEnabled = false;
	public static boolean scaledTitlePageEnable = true;
	public static boolean PageTurnEffectSmooth = false;
	public static boolean showPageTurnEffect = true;
	public static boolean IsGoEzB_BookCase = false;
	public static boolean aioPublic = false;
	public static boolean aioSell = false;
	/** The bookcase asks the library validation service once and remembers the answer. */
	public static boolean libraryValidationEnable = true;

	// ------------------------------------------------------------------------------------------
	// Flavours. All off.
	// ------------------------------------------------------------------------------------------

	public static boolean isEBag = false;
	public static boolean isEBagCombineEBook = false;
	public static boolean isEBagInBookMark = false;
	public static boolean isMeetingHub = false;
	public static boolean isHamaBook = false;
	public static boolean isExecutiveYuan = false;
	public static boolean isExecutiveYuanV2 = false;
	public static boolean isControlYuan = false;
	public static boolean isJudicial = false;
	public static boolean isGChina = false;
	public static boolean isNewtonkids = false;
	public static boolean isNptu = false;
	public static boolean isTeachingCloud = false;
	public static boolean isLeaderExam = false;
	public static boolean isMultiLanguageEnable = false;
	public static boolean eBookHubSynDownload = false;

	// ------------------------------------------------------------------------------------------
	// Sign-in and web services.
	// ------------------------------------------------------------------------------------------

	public static String defaultAccount = "";
	public static String defaultPassWord = "";
	public static String loginDialogInstruction = "";
	public static boolean loginAtBegin = false;
	public static boolean isAutoLoginAtBookCaseEnabled = false;
	public static boolean isEnableBookCaseLoginButton = false;
	public static boolean isEnableCustomLoginDialog = false;
	public static boolean isDeletePreviousUserBooksAfterLoginEnabled = false;
	public static boolean isOpenBookWithAccountEnabled = false;
	public static boolean errorLoginFinish = false;
	public static boolean errorLoginLockDelete = false;
	public static boolean checkNetworkEnable = true;
	public static boolean isWebAPIEnabled = false;
	public static boolean isSinglesignonEnable = false;
	public static boolean isUseGlobalSettingWebURL = false;
	public static boolean getMetaDataByWebService = false;
	public static boolean TinCanRecode = false;

	// ------------------------------------------------------------------------------------------
	// Download, import and book protection.
	// ------------------------------------------------------------------------------------------

	public static boolean isEnableOffsetDownload = false;
	public static boolean isCreateTempDirectoryOnDownloading = false;
	public static boolean isNewImportMode = true;
	public static boolean isDownloadAndImportWithDeleteApa = false;
	public static boolean openBookOnUnzipped = false;
	public static boolean checkOSVersionEnable = false;
	public static boolean randomQuestion = false;
	public static boolean resourceIsSingleBook = false;
	public static boolean resourceIsSingleBookTabletPhoneSeperate = false;
	public static boolean useGlobalResourceIsSingleBookTAG = false;
	public static boolean apkExpansionFilesEnable = false;
	/** Books that carry a CIPHER.dat are decrypted with AESKey. */
	public static boolean cipherEnable = true;
	public static String cipherVersion = "1";
	/** Password of encrypted book archives. */
	public static String cipherKey = "";
	public static String AESKey = "";
	public static boolean dynamicBookAESKeyEnable = false;
	public static boolean isLeadconnCipher = false;
	/** Reader of the protected content (stubs/: the outside library is a stand-in). */
	public static ContentReader lcde = null;

	// ------------------------------------------------------------------------------------------
	// Reader.
	// ------------------------------------------------------------------------------------------

	/** Read from the open book's index; numeric text. */
	public static String indexXmlVersion = "1.0";
	public static String operationRecordVersion = "1.0";
	public static GlobalSetting.PlayMode initialPlayMode = GlobalSetting.PlayMode.singlePage;
	public static GlobalSetting.TextObjectMode initialTextMode = GlobalSetting.TextObjectMode.createText;
	public static GlobalSetting.ButtonSide buttonSide = GlobalSetting.ButtonSide.right;
	/** Tool bar buttons, "<parent>:<id>-<id>;..." where -1 is the main bar. */
	public static String buttonOrder = "-1:2-3-5-6-51-52-53-12-22-40;51:9-10;52:17-18-19-20;53:30-31-32-33-34-35-37";
	public static String buttonOrderForGoEzB = "-1:2-3-6-5-51-30-105-22;51:21-17-33-19-18-36-20";
	public static String buttonTeacherOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
	public static String buttonStudentOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
	public static int buttonSize = 60;
	public static int buttonColumnNum = 1;
	public static boolean hideToolBar = false;
	public static boolean toolBarShowDefault = false;
	public static boolean useSAXPaser = true;
	public static boolean loadImageVersion2 = true;
	public static boolean ImageSectionBackgroundGIFenable = true;
	public static boolean singlePageProportional = true;
	public static boolean doublePageProportional = true;
	public static boolean thumbnailProportional = true;
	public static boolean notesGalleryHintEnable = true;
	public static boolean imageViewPlusScrollView = false;
	public static boolean clickHighlight = true;
	public static boolean brushNewVer = true;
	public static boolean TwoPageCorssNoteEnable = false;
	public static boolean stickyBorderLimitEnable = true;
	public static boolean layerIndexEnable = true;
	public static boolean noteXMLExtendSource = false;
	public static boolean isPictureScrollDetailEnable = false;
	public static boolean additionalObjectLayerEnable = false;
	public static boolean additionalFileNotUseIntent = false;
	public static boolean isParentViewMethodEnable = false;
	public static boolean keepAsideAudioOnOpeningAdditionMusic = false;
	public static boolean videoWithBorder = false;
	public static boolean newVideoController = true;
	public static boolean useVideoController = true;
	public static boolean addGoogleMapHyperlinkEnable = true;
	public static boolean addYoutubeHyperlinkEnable = false;
	public static boolean isOperationRecordBtnEnabled = false;
	/** Operation records of exams. The answer icons exist only when opRecordShowWrongQuestion is on. */
	public static boolean examinesRecord = true;
	public static boolean opRecordShowWrongQuestion = true;
	public static boolean doubleCanExam = false;

	// ------------------------------------------------------------------------------------------
	// Screen sync.
	// ------------------------------------------------------------------------------------------

	/** Page objects send their changes to the sync room while this reader sends (button 40's lobby). */
	public static boolean screenSynchronousEnable = true;
	/** From 1.6 on, lobby requests are connection messages. */
	public static double screenSyncVersion = 1.6;
	public static boolean isCanNotInterruptSync = false;
	public static boolean conferenceNonSyncDownloadEnable = false;

	// ------------------------------------------------------------------------------------------
	// Logging and interface strings.
	// ------------------------------------------------------------------------------------------

	public static boolean writeLogEnable = false;
	/** Interface strings by resource name, filled by setStrings. */
	public static Map<String, String> StringsDic = new HashMap<String, String>();

	/**
	 * Sets platForm from the screen size. Tablets on Android 3.0 and 3.1 report a screen size
	 * that still includes the system bar, so systemBarHeight is set to its 48 dp there.
	 */
	public static void setPlatForm(int version, Context context) {
		if (isTablet(context))
			platForm = GlobalSetting.PlatForm.Tablet;
		else
			platForm = GlobalSetting.PlatForm.Phone;

		if (platForm == GlobalSetting.PlatForm.Tablet && (version == Build.VERSION_CODES.HONEYCOMB || version == Build.VERSION_CODES.HONEYCOMB_MR1))
			systemBarHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		else
			systemBarHeight = 0;

		Log.d(DEV, "setPlatForm: " + platForm + " osVersion = " + version + " systemBarHeight = " + systemBarHeight);
	}

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Records the package name and the API level this build targets.
	 */
	public static void setVersion(String packageName, Context context) {
		PackageName = packageName;
		currentAPIversion = context.getApplicationInfo().targetSdkVersion;
		Log.d(DEV, "setVersion: " + packageName + " currentAPIversion = " + currentAPIversion);
	}

	/**
	 * Sets the folders. The application folder is the package's own folder on the external
	 * storage (Android/data/<package>/files), which needs no storage permission; if that
	 * folder is not under SDCardRoot, a folder named after the package is used instead.
	 */
	public static void setDirectoryPath(String packageName, Context context) {
		SDCardRoot = Environment.getExternalStorageDirectory();
		String root = SDCardRoot.getAbsolutePath();

		ModifyRootDirectoryPath = packageName;
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir != null) {
			String files = filesDir.getAbsolutePath();
			if (files.startsWith(root + File.separator))
				ModifyRootDirectoryPath = files.substring(root.length() + 1);
		}

		ResourceDirectoryPath = "Resource";
		RootDirectoryPath = ModifyRootDirectoryPath + "/" + defaultBookFolderName;
		NewRootDirectoryPath = ModifyRootDirectoryPath + "/" + defaultBookFolderName;
		ZipRootDirectoryPath = root + File.separator + ModifyRootDirectoryPath + File.separator + "Download";
		BaseTargetDirectoryPath = root + File.separator + ModifyRootDirectoryPath + File.separator + "Meeting";

		File zipRoot = new File(ZipRootDirectoryPath);
		if (!zipRoot.exists())
			zipRoot.mkdirs();

		Log.d(DEV, "setDirectoryPath: SDCardRoot = " + root + " ModifyRootDirectoryPath = " + ModifyRootDirectoryPath);
	}

	/**
	 * Fills StringsDic with every string resource of the application, by resource name. Once
	 * this has run, the static settings count as set up (GlobalSetting.valueHasBeenReseted).
	 */
	public static void setStrings(Context context) {
		Map<String, String> strings = new HashMap<String, String>();
		Field[] fields = R.string.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class)
				continue;
			try {
				strings.put(field.getName(), context.getString(field.getInt(null)));
			} catch (Exception e) {
				Log.e(DEV, "setStrings: " + field.getName() + " " + e.toString());
			}
		}
		StringsDic = strings;
		GlobalSetting.valueHasBeenReseted = false;
		Log.d(DEV, "setStrings: " + StringsDic.size() + " strings");
	}

	/**
	 * The last day of the trial bookcase, in the format getDate reads.
	 */
	public static String getTryBookCaseDate() {
		return "2016/12/31";
	}

	/**
	 * Parses a "yyyy/MM/dd" date. Text that does not parse gives the start of 1970.
	 */
	public static Date getDate(String date) {
		if (date == null)
			return new Date(0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			Log.e(DEV, "getDate: " + date + " " + e.toString());
			return new Date(0);
		}
	}

	/**
	 * Sets the folder of the open book; a trailing separator is dropped, so the last path
	 * element is the book's folder name.
	 */
	public static void setTargetDirectoryPath(String path) {
		if (path == null)
			path = "";
		while (path.length() > 1 && path.endsWith(File.separator))
			path = path.substring(0, path.length() - 1);
		TargetDirectoryPath = path;
	}

	/**
	 * The folder of the open book, or "" before a book has been opened.
	 */
	public static String getTargetDirectoryPath() {
		return TargetDirectoryPath;
	}

	/** The web search objects' search page on this machine: the words to look for follow it, URL-encoded. */
	public static String webSearchUrl = HOST_URL + "search?q=";

	// ------------------------------------------------------------------------------------------
	// The video site's services a video hyperlink reads (HyperLinkObject), on this machine.
	// ------------------------------------------------------------------------------------------

	/** A video's data feed: the video's id and "?alt=json" follow. */
	public static String videoSiteFeedUrl = HOST_URL + "feeds/api/videos/";
	/** Videos' still pictures: the video's id and "/mqdefault.jpg" follow. */
	public static String videoSiteThumbnailUrl = HOST_URL + "vi/";

	/** The sync server of the lobby (the room list), on this machine; a room names its own. */
	public static String syncServerIP = "127.0.0.1";
	public static int syncServerPort = 8090;
}
