package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.NewBookV2;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * Static state shared by the bookcase, the reader and the sync screens, and the enums that
 * describe it. Unlike Config, these values change while the application runs.
 */
public class GlobalSetting {

	/** Phone or tablet layout, chosen by Config.setPlatForm. */
	public enum PlatForm {
		Phone, Tablet
	}

	/** How the reader shows the book. */
	public enum PlayMode {
		singlePage, doublePage, exam, doublePageExam
	}

	/** Which side of the reader the tool bar sits on. */
	public enum ButtonSide {
		top, left, right
	}

	/** How a text object starts: rendered text, or the text's prepared image. */
	public enum TextObjectMode {
		createText, loadTextImage
	}

	/** What a touch on the page does. */
	public enum CurrentTouchState {
		none, draw, erase, importPic, audioMemo, sticky, editText, mark, mask, hyperlink
	}

	public enum DrawColor {
		black, blue, red, userDefined
	}

	/** The language of the exam texts: Traditional Chinese or the default language. */
	public enum LanguageState {
		tw, other
	}

	/** The language used when the exam is not in Traditional Chinese. */
	public enum DefaultLanguage {
		en, th, id, vi
	}

	public enum RecordState {
		on, off
	}

	public enum RecordStateAnswer {
		show, hide
	}

	public enum VideoFullScreenMode {
		origin, fullScreenLevelOne
	}

	/** Whether this device sends its screen to the others. */
	public enum ScreenSynState {
		screenSynStateNone, screenSynStateSender, screenSynStateReceiver
	}

	/** Whether others may watch this device. */
	public enum ScreenSynObserveState {
		screenSyncStateNotObservable, screenSyncStateObservable
	}

	/** Whether this device hosts the sync room. */
	public enum ScreenSynHostState {
		screenSyncStateNotHost, screenSyncStateHost
	}

	/** Requests sent to the sync server. */
	public enum ScreenSyncMessage {
		screenSyncMessageGetRoomInfoWithAccount,
		screenSyncMessageRequestEnterRoom,
		screenSyncMessageGetAllUserInfo,
		connectionMessageGetRoomInfoWithAccount,
		connectionMessageRequestEnterRoom,
		connectionMessageGetAllUserInfo,
		noteSyncMessageStartSyncNote,
		noteSyncMessageShowDrawingBoard,
		noteSyncMessageDraw,
		/** A page object's change or a page turn, "page[,identifier,state]", from the sender. */
		screenSyncMessageBookSync,
		/** The host gives the sender right to the user of a UID, or takes it back to itself. */
		connectionMessagePassAuthority,
		connectionMessageRevokeAuthority,
		/** The user leaves the room (RoomID). */
		connectionMessageLeaveRoom
	}

	/** Data items of a sync message. */
	public enum MessageDataType {
		messageDataTypeNoteSyncDrawingBoard,
		messageDataTypeNoteSyncDrawingData,
		messageDataTypeNoteSyncDrawingDataIdentifier,
		/** The kind of device a connection comes from (AndroidPad, AndroidPhone), for the user list. */
		messageDataTypeDevice
	}

	/** Note actions shared between two screens. */
	public enum SyncAction {
		draw, erase, stickyDraw
	}

	public enum TeachingCloudLoginType {
		Student, Teacher, SchoolManager, SystemManager
	}

	// ------------------------------------------------------------------------------------------
	// Application state.
	// ------------------------------------------------------------------------------------------

	/** The activity in front, or null. */
	public static Activity currentActivity = null;
	public static boolean isAppGoBackground = false;
	/**
	 * True until Config.setStrings has run. It is true again when the process was restarted
	 * and the static settings are lost; screens that need them then restart the application.
	 */
	public static boolean valueHasBeenReseted = true;
	/** The shared database helper, created once per process. */
	public static SellingDataOpenHelper dataOpenHelper = null;
	public static NewBookV2 newBookV2 = null;
	/** Store manager of store builds; unused here and always null. */
	public static Object mgr = null;
	public static boolean hasNetwork = false;
	/** Configuration.ORIENTATION_* of the bookcase. */
	public static int orientation = 0;
	public static int displayLong = 0;
	public static int displayWide = 0;
	public static double scaleWidth = 1.0;
	public static double scaleHeight = 1.0;
	/** System.nanoTime() of the last pause of the bookcase. */
	public static long preStateTime = 0;
	/** Cache of introduction images, sized in kilobytes to an eighth of the heap. */
	public static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	// ------------------------------------------------------------------------------------------
	// Sign-in.
	// ------------------------------------------------------------------------------------------

	public static String Account = "";
	public static String PassWord = "";
	public static String UID = "";
	public static String loginToken = "";
	public static boolean isLogIn = false;
	public static String webURL = "";

	// ------------------------------------------------------------------------------------------
	// Bookcase.
	// ------------------------------------------------------------------------------------------

	public static String bookCaseTitleName = Config.defaultBookCategoryName;
	public static String latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
	public static String latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
	/** Set by a build that packs a single book; copied into Config.resourceIsSingleBook. */
	public static boolean globalResourceIsSingleBookTAG = false;
	/** 0 before the meeting, 1 during it. */
	public static int conferenceBookCaseState = 0;
	/** Seconds left before an idle meeting bookcase times out; every touch resets it. */
	public static int meetingHubTouchTimeoutCountdown = 1800;
	public static String newBookName = "";
	public static String newBookAuthor = "";
	public static String newBookPurpose = "";
	public static String newBookIntroduction = "";

	// ------------------------------------------------------------------------------------------
	// Reader.
	// ------------------------------------------------------------------------------------------

	public static boolean isEditBook = false;
	public static boolean doneEditBook = false;
	public static boolean isRandomQuestion = false;
	/** Set while the open book's resources are encrypted (it has a CIPHER.dat). */
	public static boolean isCipherEnable = false;
	public static boolean isDualSyncEnabled = false;
	public static DefaultLanguage defaultLanguage = DefaultLanguage.en;
	public static VideoFullScreenMode pictureFullscreenMode = VideoFullScreenMode.origin;
	/** Horizontal shift of the drawing layer relative to the touched view. */
	public static float drawOffsetX = 0;
	/** Asset folder "type<n>" of the tool bar icons. */
	public static int toolBarButtonVersion = 1;
	public static String toolBarPanelColorString = "#CC333333";
	/** Tool bar buttons by parent button id (-1 = main bar), built once from Config.buttonOrder. */
	public static HashMap<Integer, ArrayList<Integer>> toolBarButtonArrays = null;
	/** The tool bar buttons made from toolBarButtonArrays, with their ids. */
	public static Map<TextImageButton, Integer> toolBarButtonId = new HashMap<TextImageButton, Integer>();

	// ------------------------------------------------------------------------------------------
	// Screen sync and meetings.
	// ------------------------------------------------------------------------------------------

	public static ScreenSynState screenSynState = ScreenSynState.screenSynStateNone;
	public static ScreenSynObserveState screenSynObserveState = ScreenSynObserveState.screenSyncStateNotObservable;
	public static ScreenSynHostState screenSynHostState = ScreenSynHostState.screenSyncStateNotHost;
	public static String meetingRoomID = "";
	public static String meetingRoomName = null;
	public static String meetingRoomBeginTime = "";
	public static int teachingCloudClassID = 0;
	public static TeachingCloudLoginType teachingCloudLoginType = TeachingCloudLoginType.Student;
}
