package jalsanor.hamastars.ebook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EventFunction.ToolBarButtonClickFunction;
import jalsanor.hamastars.ebook.ImageViewer.GalleryViewPager;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.SubToolBarView;
import jalsanor.hamastars.ebook.ToolBar.ToolBarController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.view.GalleryContainer;

/**
 * The state of the open book and the reader's parts, held in Main.controller: the pages, the one
 * on screen, the play mode, and turning and jumping.
 */
public class MainController {
	static final String DEV = "MainController";

	private Context context;

	public List<GeneralProcedureSlice> ProcedureSliceList = new ArrayList<GeneralProcedureSlice>();
	public int SliceCount = 0;
	/** The page on screen; in double page mode the left page of the spread. */
	public int CurrentSlice = 0;
	public PlayMode playMode = Config.initialPlayMode;
	public MotherBoardContainer motherBoardContainer;

	public boolean motherBoardTouchRectEventEnable = false;
	public boolean motherBoardMouseDragDropEventEnable = false;
	public boolean doublePageLeftMotherBoardTouchRectEventEnable = false;
	public boolean doublePageRightMotherBoardTouchRectEventEnable = false;
	public boolean doublePageLeftMotherBoardMouseDragDropEventEnable = false;
	public boolean doublePageRightMotherBoardMouseDragDropEventEnable = false;

	public DrawColor drawColor = DrawColor.black;
	public DrawPaint drawPaint = new DrawPaint();
	public ImageCache imageCache = new ImageCache();
	public ImageCache gifImageCache = new ImageCache();
	/** Uploads reading records when Config.TinCanRecode is on. */
	public TinCanUpLoader tinCanUpLoader = null;

	/** The user's notes of each page, by page index, as the page lists last collected them. */
	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = new HashMap<String, List<HashMap<String, Object>>>();

	/** The tool bar: the side bar, the top bar and the tab, in toolBarFlipper. */
	public RelativeLayout toolBar, topToolBar;
	public ViewFlipper toolBarFlipper;
	public ToolBarDisplayButton toolBarDisplayButton;
	public boolean toolBarIsShowed = false;
	public ToolBarController toolBarController;
	public ButtonController buttonController;
	public ToolBarButtonClickFunction toolBarButtonClickFunction;
	public SubToolBarView subToolBarView;
	/** The row of page thumbnails or bookmarked pages. */
	public GalleryContainer galleryContainer;
	/** The full-screen gallery of the page pictures while it is open. */
	public GalleryViewPager galleryViewPager = null;
	/** Each page picture's thumbnail, Base64 JPEG by picture name; made when first asked for. */
	private HashMap<String, String> thumbnails = null;

	// page objects: shapes and text
	/** The tool the page's touches serve now. */
	public GlobalSetting.CurrentTouchState currentTouchState = GlobalSetting.CurrentTouchState.none;
	/** The pen's palette while it is open or was last open. */
	public jalsanor.hamastars.ebook.view.PaletteView paletteView = null;
	/** What a touch on a page does while a tool is chosen (the pen, the eraser); null for none. */
	public View.OnTouchListener pageTouchListener = null;

	/**
	 * Gives the touches of the pages to listener (null: back to the pages' own), on the pages
	 * made so far; a page shown later takes it as it is put on screen.
	 */
	public void setPageTouchListener(final View.OnTouchListener listener) {
		// A touch the tool takes went down on the page itself: the page's pinch and fling follow it.
		pageTouchListener = listener == null ? null : new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					Main.ScrollView.touchedDown = true;
				return listener.onTouch(v, event);
			}
		};
		for (GeneralProcedureSlice slice : ProcedureSliceList)
			if (slice.motherboard != null)
				slice.motherboard.imageSection.setOnTouchListener(pageTouchListener);
	}

	/** The page on screen; in double page mode the left page of the spread. */
	public GeneralProcedureSlice currentProcedureSlice() {
		return ProcedureSliceList.get(CurrentSlice);
	}

	/** Stops (pauses) the videos of the page, or spread, on screen, as a sequence starts. */
	public void stopVideo() {
		for (int i = CurrentSlice; i < CurrentSlice + (isDoublePage() ? 2 : 1) && i < SliceCount; i++) {
			MotherBoard board = ProcedureSliceList.get(i).motherboard;
			if (board == null)
				continue;
			for (Object object : board.whiteboardObjectList)
				if (object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface)
					((jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface) object).stopVideo();
		}
	}

	// page objects: media and actions
	/** Asks before a note with content is deleted; made by the note when it is null. */
	public jalsanor.hamastars.ebook.MessageDialog.AlertMessage alertMessage = null;
	/** "RightToLeft" for a book read from the right; null (left to right) for every book yet. */
	public String LayoutDirection = null;
	/**
	 * The open size of each sticky note ("width,height", fractions of its page), by Identifier,
	 * kept while the note is made small; null until a note keeps one.
	 */
	public HashMap<String, String> allStickyObjectSizeBeforeChangeOrient = null;
	/** The box where a text box's text is typed. */
	public jalsanor.hamastars.ebook.view.EditBoardView editBoardView = new jalsanor.hamastars.ebook.view.EditBoardView();
	/** The OK and Cancel of a mask's rectangle while it is chosen; made with the first mask. */
	public jalsanor.hamastars.ebook.view.MaskConfirmLayout maskConfirmLayout = null;
	/**
	 * Shares the notes with the other readers of a sync room; made when this reader first takes
	 * part in one. The notes call it while GlobalSetting.isDualSyncEnabled is set (this reader
	 * sends to its room).
	 */
	public jalsanor.hamastars.ebook.DualSync.DualSyncController dualSyncController = null;

	/** The tap listeners of the page objects; StarFlash starts a flash object's clip. */
	public jalsanor.hamastars.ebook.EventFunction.ClickFunction clickFunction = new jalsanor.hamastars.ebook.EventFunction.ClickFunction();
	/** In the book editor, moves an object of a page above or below the page's other objects. */
	public jalsanor.hamastars.ebook.view.LayerChangeView layerChangeView = new jalsanor.hamastars.ebook.view.LayerChangeView();
	/** The book editor's shared views. */
	public jalsanor.hamastars.ebook.GoEzB.Controller.GoEzBController goezbController = new jalsanor.hamastars.ebook.GoEzB.Controller.GoEzBController();

	/**
	 * Sends a page object's change ("page,identifier,state"), or a page turn ("page"), to the other
	 * readers of the sync room; outside a room it goes nowhere.
	 */
	public void sendBookSyncMessage(String message) {
		DebugMessage.informationLog(DEV, "sendBookSyncMessage", message);
		jalsanor.hamastars.ebook.socket.MessagePackage book = new jalsanor.hamastars.ebook.socket.MessagePackage();
		book.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageBookSync, message);
		jalsanor.hamastars.ebook.socket.MessagePackageController.sendMessageToServer(context, book);
	}

	// page objects: pictures, animations and sensors
	/** Plays the pages' audio memos, one at a time. */
	public jalsanor.hamastars.ebook.utility.MediaPlayController mediaPlayController = new jalsanor.hamastars.ebook.utility.MediaPlayController();
	/** The page waiting for the picture the reader is picking, or null. */
	public jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection importPictureSection = null;
	/** Records the audio memo being made, or null. */
	public android.media.MediaRecorder audioMemoRecorder = null;

	/** Ends the audio memo being recorded, if one is: its file is then complete. */
	public void stopAudioMemo() {
		if (audioMemoRecorder == null)
			return;
		try {
			audioMemoRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet; the file then holds no sound.
			DebugMessage.errorLog(DEV, "stopAudioMemo", e.toString());
		}
		audioMemoRecorder.release();
		audioMemoRecorder = null;
	}

	// page media: video, links, additional files
	/**
	 * The layer over the whole reader that a video moves into while it fills the screen
	 * (VideoObjectV2.fullScreenLevelOne), hidden otherwise; made by initialFullScreenView.
	 */
	public jalsanor.hamastars.ebook.view.FullScreenView fullScreenView = null;
	/** Whether a video fills the screen now. */
	public boolean videoFullscreenMode = false;
	/**
	 * The view of the page-turn effect, hidden as a video starts. The reader turns a page by
	 * sliding the page's own layer (showSlice), so the effect has no view of its own: this one
	 * stays empty and is never shown.
	 */
	public View pageTurnEffrect = null;

	/**
	 * Makes, the first time a page has a video or link, the full-screen video layer (black, on
	 * top of Main.mainLayout, hidden), the empty page-turn effect view and the place where the
	 * video site's player shows (Main.youtubePlayerFragmentContainer, hidden).
	 */
	public void initialFullScreenView() {
		if (fullScreenView != null)
			return;
		fullScreenView = new jalsanor.hamastars.ebook.view.FullScreenView(context);
		fullScreenView.setBackgroundColor(android.graphics.Color.BLACK);
		fullScreenView.setVisibility(View.GONE);
		Main.mainLayout.addView(fullScreenView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pageTurnEffrect = new View(context);
		Main.youtubePlayerFragmentContainer = new android.widget.FrameLayout(context);
		Main.youtubePlayerFragmentContainer.setVisibility(View.INVISIBLE);
		Main.mainLayout.addView(Main.youtubePlayerFragmentContainer, new RelativeLayout.LayoutParams(0, 0));
	}

	/** Plays the sounds of the additional files: their mp3 files and their pictures' music. */
	public jalsanor.hamastars.ebook.utility.MediaPlayController additionMusicController = new jalsanor.hamastars.ebook.utility.MediaPlayController();
	/** The book's background music, muted while a pop-up plays; the reader loads none yet. */
	public jalsanor.hamastars.ebook.utility.MediaPlayController backgroundMusicController = new jalsanor.hamastars.ebook.utility.MediaPlayController();
	/** The players keepAllMusicAndStop paused, for resumeAllMusic. */
	private List<android.media.MediaPlayer> keptMusic = new ArrayList<android.media.MediaPlayer>();

	/** Pauses the reader's sounds that are playing (memos, additional files, background) and keeps them. */
	public void keepAllMusicAndStop() {
		for (android.media.MediaPlayer player : new android.media.MediaPlayer[] { mediaPlayController.SoundPlayer,
				additionMusicController.SoundPlayer, backgroundMusicController.SoundPlayer })
			if (player.isPlaying()) {
				player.pause();
				keptMusic.add(player);
			}
	}

	/** Plays on the sounds keepAllMusicAndStop paused. */
	public void resumeAllMusic() {
		for (android.media.MediaPlayer player : keptMusic)
			try {
				player.start();
			} catch (IllegalStateException e) {
				// The player was given another sound since (reset): it has nothing to play on.
				DebugMessage.errorLog(DEV, "resumeAllMusic", e.toString());
			}
		keptMusic.clear();
	}

	/** Plays on the sounds kept while page was shown, when it still is. */
	public void resumeAllMusic(int page) {
		if (page == CurrentSlice || (isDoublePage() && page == CurrentSlice + 1))
			resumeAllMusic();
	}

	/** Takes away the pop-ups of the additional files on screen that open filePath. */
	public void releaseAdditionalFileObject(String filePath) {
		for (int i = CurrentSlice; i < CurrentSlice + (isDoublePage() ? 2 : 1) && i < SliceCount; i++) {
			MotherBoard board = ProcedureSliceList.get(i).motherboard;
			if (board == null)
				continue;
			for (Object object : board.whiteboardObjectList)
				if (object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject
						&& filePath.equals(((jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject) object).filePath))
					((jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject) object).release();
		}
	}

	/** The page section of each page, by page index (the page's board is made if need be). */
	public final List<jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection> indexOfImageSection = new java.util.AbstractList<jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection>() {
		@Override
		public jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection get(int index) {
			return ProcedureSliceList.get(index).load(context).imageSection;
		}

		@Override
		public int size() {
			return SliceCount;
		}
	};
	/**
	 * The page section where the book editor shows a video's frame being changed. The book
	 * editor is not joined yet, so nothing sets it; it is read only while GlobalSetting.isEditBook.
	 */
	public jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection imageSection = null;
	/** The kind chosen in the hyperlink dialog: normal, googlemap or youtube. */
	public String typeOfHyperlink = "normal";
	/** The OK and Cancel of a video's frame in the book editor; made with the first. */
	public jalsanor.hamastars.ebook.view.VideoEditConfirmLayout videoEditConfirmLayout = null;
	/** The drags of the handles around a video's frame in the book editor. */
	public jalsanor.hamastars.ebook.EventFunction.RectAdjustmentPointEventFunction rectAdjustmentPointEventFunction = new jalsanor.hamastars.ebook.EventFunction.RectAdjustmentPointEventFunction();
	/** The Name of the page link that made the last jump. */
	public String keyName = null;

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Adds an operation (a page jump, an answer) to the book's operation record. The operation
	 * record is not joined yet (Config.isOperationRecordBtnEnabled is off), so it is only logged.
	 */
	public void recordOperation(String operation, String state) {
		DebugMessage.informationLog(DEV, "recordOperation", operation + " " + state);
	}

	/** Turns to the next page, as a PowerCam clip ends. */
	public void nextPage() {
		nextPageWithCustomBehavior();
	}

	// page media: slideshow, rotation image, picture scrolls, cover flow

	// page media: panorama, web search, introduction pop-ups
	/** Asks for new words for a web search object (on its long press). */
	public jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchChangeKeyDialogView webSearchChangeKeyDialogView = new jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchChangeKeyDialogView();

	/**
	 * Takes away the introduction pop-ups open on the pages on screen, as another one opens: each
	 * closes the way its close button does, and its introduction object counts as closed.
	 */
	public void releaseIntroductionView() {
		for (int i = CurrentSlice; i < CurrentSlice + (isDoublePage() ? 2 : 1) && i < SliceCount; i++) {
			MotherBoard board = ProcedureSliceList.get(i).motherboard;
			if (board == null)
				continue;
			List<View> views = new ArrayList<View>();
			for (int j = 0; j < board.imageSection.getChildCount(); j++)
				views.add(board.imageSection.getChildAt(j));
			for (View view : views) {
				if (view.getParent() == null)
					continue; // closed with one before it
				if (view instanceof jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3)
					((jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3) view).release();
				else if (view instanceof jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView)
					((jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView) view).removeIntroductionView.onClick(view);
			}
		}
	}

	// questions and exams: checking, records, results
	/** The language of the question texts (Text, or else Text2). */
	public GlobalSetting.LanguageState languageState = GlobalSetting.LanguageState.tw;
	/**
	 * Whether the answers given are recorded: kept with their page while the book is open. In two
	 * page exams (Config.doubleCanExam) each side has its own.
	 */
	public GlobalSetting.RecordState recordState = GlobalSetting.RecordState.off;
	public GlobalSetting.RecordState recordStateLeft = GlobalSetting.RecordState.off;
	public GlobalSetting.RecordState recordStateRight = GlobalSetting.RecordState.off;
	/** Whether the questions show their right answers (a review). */
	public GlobalSetting.RecordStateAnswer recordStateAnswer = GlobalSetting.RecordStateAnswer.hide;
	/** When the book's exam began (SystemClock.elapsedRealtime()); 0 while none runs. */
	public long testStartTime = 0;
	/** The exam's time and score, shown by an exam-finish button; made with the first one. */
	public jalsanor.hamastars.ebook.GroupQuestion.ShowExamResultView showExamResultView = null;
	/** The group exam's countdown, shown while it counts (an exam-finish button stops it). */
	public jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout countingDownLayout;

	/** The page at index. */
	public GeneralProcedureSlice getIndexProcedureSlice(int index) {
		return ProcedureSliceList.get(index);
	}

	/** Makes showExamResultView, hidden, in the middle of the reader, unless it is made. */
	public void initialShowExamResultView() {
		if (showExamResultView != null)
			return;
		showExamResultView = new jalsanor.hamastars.ebook.GroupQuestion.ShowExamResultView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Main.mainLayout.addView(showExamResultView, params);
	}

	// questions and exams: random questions, group exams
	/** The record of the random questions: the answers recorded, and its wrong questions once sent. */
	public jalsanor.hamastars.ebook.Record.RecordOperation recordOperation = new jalsanor.hamastars.ebook.Record.RecordOperation();
	/** The list of the wrong random questions, and the layer over the reader it shows in; made with the first send button. */
	public jalsanor.hamastars.ebook.Record.WrongQuestionView wrongQuestionView = null;
	public RelativeLayout wrongQuestionViewContainer = null;
	/** The group exam's time limit in seconds, given by its page as its sign-in opens; 0 for none. */
	public int testTimeLimit = 0;
	/** When the group exam ended (SystemClock.elapsedRealtime()); 0 while it runs or none ended. */
	public long testEndTime = 0;
	/** The group exam's review window, made as it ends, and its small icon, made when it is first made small. */
	public jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView examRevisedView = null;
	public jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView examRevisedMinView = null;

	/**
	 * A page with a random question test's send button is shown: makes the wrong-question list
	 * (hidden) with the book's question bank the first time, and starts recording the answers
	 * unless some are recorded (a test sent, not reset).
	 */
	public void initialRandomQuestion() {
		if (wrongQuestionView == null) {
			jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation.loadQuestionBase(Config.getTargetDirectoryPath());
			wrongQuestionViewContainer = new RelativeLayout(context);
			Main.mainLayout.addView(wrongQuestionViewContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			wrongQuestionView = new jalsanor.hamastars.ebook.Record.WrongQuestionView(context);
			wrongQuestionView.initial(Config.ScreenWidth, Config.ScreenHeight);
		}
		if (recordState == GlobalSetting.RecordState.off && recordOperation.isEmpty())
			recordState = GlobalSetting.RecordState.on;
	}

	/** Ends the record of the random questions (sent): the wrong-question list shows its wrong questions. */
	public void endRecord() {
		recordOperation.findWrongAnswers();
		if (wrongQuestionView != null)
			wrongQuestionView.updateResultSection(recordOperation.wrongAnswerArray);
	}

	/**
	 * Takes the answers off the pages on screen (their objects are made again: only recorded
	 * answers show) and the wrong-question list off the screen.
	 */
	public void resetInteraction() {
		for (int i = CurrentSlice; i < CurrentSlice + (isDoublePage() ? 2 : 1) && i < SliceCount; i++)
			if (ProcedureSliceList.get(i).motherboard != null && ProcedureSliceList.get(i).motherboard.objectsBuilt)
				ProcedureSliceList.get(i).motherboard.loadWhiteboardObjects();
		if (wrongQuestionView != null && wrongQuestionView.getParent() != null)
			wrongQuestionViewContainer.removeView(wrongQuestionView);
	}

	/**
	 * A group exam's page is first shown: its sign-in opens over the reader. The right password
	 * starts the exam's clock and its countdown of seconds; cancelling it closes the reader.
	 */
	public void startGroupExamLogin(int seconds) {
		testTimeLimit = seconds;
		Main.main = (Main) context;
		jalsanor.hamastars.ebook.view.LoginView loginView = new jalsanor.hamastars.ebook.view.LoginView(context);
		loginView.setParent(Main.mainLayout);
		loginView.setScreenWidthAndHeight(Config.ScreenWidth, Config.ScreenHeight);
		loginView.build();
		loginView.setHandler(new jalsanor.hamastars.ebook.GroupQuestion.LoginHandle(context, loginView).loginHandler);
	}

	/**
	 * The group exam has ended: its review window lists the question groups answered wrong (the
	 * pages not all right, by their GroupName) with the exam's time and score.
	 */
	public void showExamRevisedView() {
		List<jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedData> wrong = new ArrayList<jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedData>();
		for (GeneralProcedureSlice slice : ProcedureSliceList)
			if (!slice.isAllCorrect())
				wrong.add(new jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedData(slice.sliceIndex, slice.attributeDictionary.containsKey("GroupName") ? slice.attributeDictionary.get("GroupName").toString() : ""));
		if (examRevisedView == null) {
			examRevisedView = new jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView(context);
			examRevisedView.initial(Config.ScreenWidth, Config.ScreenHeight);
			Main.mainLayout.addView(examRevisedView);
		}
		examRevisedView.updateResultSection(wrong);
		examRevisedView.bringToFront();
	}

	// dual-screen sync: the lobby, the console, sending and receiving
	/** The page the room sender's notes go on here: the page of the sender's drawing board. */
	public int syncNotePage = 0;

	/**
	 * Takes this reader's part in its room from the room's user list: its own user (GlobalSetting.UID)
	 * with State 1 sends (its notes and page actions go to the room), 2, 5 or 6 receives, and
	 * IsHost True hosts. A list without this reader changes nothing.
	 */
	public void setScreenSyncState(List<HashMap<String, String>> users) {
		for (HashMap<String, String> user : users) {
			if (!GlobalSetting.UID.equals(user.get("UID")))
				continue;
			GlobalSetting.screenSynHostState = "True".equalsIgnoreCase(user.get("IsHost")) || "True".equalsIgnoreCase(user.get("isHost"))
					? GlobalSetting.ScreenSynHostState.screenSyncStateHost : GlobalSetting.ScreenSynHostState.screenSyncStateNotHost;
			String state = String.valueOf(user.get("State"));
			if (state.equals("1")) {
				if (GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateSender) {
					GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender;
					if (dualSyncController == null)
						dualSyncController = new jalsanor.hamastars.ebook.DualSync.DualSyncController(context);
					// The room is told the page shown; the notes are sent from now on.
					dualSyncController.sendOpenDualSync();
				}
			} else {
				GlobalSetting.screenSynState = state.equals("2") || state.equals("5") || state.equals("6")
						? GlobalSetting.ScreenSynState.screenSynStateReceiver : GlobalSetting.ScreenSynState.screenSynStateNone;
				GlobalSetting.isDualSyncEnabled = false;
			}
		}
	}

	/**
	 * While this reader sends to its room, a page's newest note (notes, the page's in the order
	 * made) goes to the room after each change of the page's notes: a pen stroke to be drawn, a
	 * sticky note to be shown as it is now. The other notes stay on this reader.
	 */
	public void sendPageNoteToRoom(List<jalsanor.hamastars.ebook.Interface.UserCreateObject> notes) {
		if (!GlobalSetting.isDualSyncEnabled || dualSyncController == null || notes.isEmpty())
			return;
		jalsanor.hamastars.ebook.Interface.UserCreateObject note = notes.get(notes.size() - 1);
		if (note instanceof jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject)
			dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.draw, note.getAttribute());
		else if (note instanceof jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject)
			dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, note.getAttribute());
	}

	/**
	 * A note sync message of the room's sender on its drawing board, "<book folder>;<page>;0": this
	 * reader shows that page of the same book and, for a note (data, its single-note XML), does
	 * its action there. Another book's messages are left alone.
	 */
	public void receiveNoteSyncMessage(String board, final String data) {
		String[] parts = board == null ? new String[0] : board.split(";");
		String book = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf(File.separator) + 1);
		final int page = syncPage(parts.length > 1 && parts[0].equals(book) ? parts[1] : "");
		if (page < 0 || data == null)
			return;
		whenPageBuilt(page, new Runnable() {
			@Override
			public void run() {
				syncNotePage = page;
				if (dualSyncController == null)
					dualSyncController = new jalsanor.hamastars.ebook.DualSync.DualSyncController(context);
				dualSyncController.addSingleActionByString(data);
			}
		}, PAGE_BUILT_TRIES);
	}

	/**
	 * A book sync message of the room's sender, "page" (a page turn) or "page,identifier,state":
	 * this reader shows the page, and the object of that Identifier on it takes the state
	 * (startSync).
	 */
	public void receiveBookSyncMessage(String message) {
		final String[] parts = message.split(",", 3);
		final int page = syncPage(parts[0]);
		if (page < 0 || parts.length < 3)
			return;
		whenPageBuilt(page, new Runnable() {
			@Override
			public void run() {
				for (Object object : ProcedureSliceList.get(page).motherboard.whiteboardObjectList)
					if (object instanceof jalsanor.hamastars.ebook.Interface.SyncAbleObject && object instanceof jalsanor.hamastars.ebook.Interface.WhiteboardObject
							&& parts[1].equals(((jalsanor.hamastars.ebook.Interface.WhiteboardObject) object).getIdentifier()))
						((jalsanor.hamastars.ebook.Interface.SyncAbleObject) object).startSync(parts[2]);
			}
		}, PAGE_BUILT_TRIES);
	}

	/** Shows the page of the sender's message (a page index) unless it shows; -1 for no page of the book. */
	private int syncPage(String text) {
		int page;
		try {
			page = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
		if (page < 0 || page >= SliceCount)
			return -1;
		if ((isDoublePage() ? page - page % 2 : page) != CurrentSlice)
			jumpPage(page);
		return page;
	}

	/** A page shown is built once it has its size: how often, 50 ms apart, it is looked at. */
	private static final int PAGE_BUILT_TRIES = 40;

	/** Runs action once the page's objects and notes are on it. */
	private void whenPageBuilt(final int page, final Runnable action, final int tries) {
		MotherBoard board = ProcedureSliceList.get(page).motherboard;
		if (board != null && board.objectsBuilt) {
			action.run();
			return;
		}
		if (tries > 0)
			new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					whenPageBuilt(page, action, tries - 1);
				}
			}, 50);
	}


	/** The book's note file, in its folder: the user's notes of every page. */
	public static final String NOTE_FILE = "UserCreateObject.dat";

	/**
	 * A SensorObject felt the device shake: the objects on the page (or spread) on screen play
	 * their "Shake" animations.
	 */
	public void playShakeAnimation() {
		for (int i = CurrentSlice; i < CurrentSlice + (isDoublePage() ? 2 : 1) && i < SliceCount; i++) {
			MotherBoard board = ProcedureSliceList.get(i).motherboard;
			if (board == null)
				continue;
			for (Object object : board.whiteboardObjectList)
				if (object instanceof jalsanor.hamastars.ebook.Interface.AnimationObject)
					((jalsanor.hamastars.ebook.Interface.AnimationObject) object).startAnimation("Shake");
		}
	}

	public MainController(Context context) {
		this.context = context;
		countingDownLayout = new jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout(context);
	}

	/**
	 * Reads the pages of the book in Config.getTargetDirectoryPath() from its index.dat. The
	 * authored page size (Main.motherBoardWidth/Height) is the first page's InitialTargetSize,
	 * or 1024 x 768 when it has none.
	 * Returns false when the index cannot be read.
	 */
	public boolean loadBook() {
		IndexXmlPaser index = new IndexXmlPaser(context);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(Config.getTargetDirectoryPath(), "index.dat"), index);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "loadBook", e.toString());
			return false;
		}
		ProcedureSliceList.clear();
		for (HashMap<String, Object> page : index.getProcedureSliceList())
			ProcedureSliceList.add(GeneralProcedureSlice.create(ProcedureSliceList.size(), page));
		SliceCount = ProcedureSliceList.size();
		CurrentSlice = 0;
		loadNotes();
		Main.motherBoardWidth = 1024;
		Main.motherBoardHeight = 768;
		if (SliceCount > 0) {
			HashMap<String, Object> first = ProcedureSliceList.get(0).attributeDictionary;
			if (first.containsKey("InitialTargetSize.Width") && first.containsKey("InitialTargetSize.Height")) {
				Main.motherBoardWidth = (int) Double.parseDouble(first.get("InitialTargetSize.Width").toString());
				Main.motherBoardHeight = (int) Double.parseDouble(first.get("InitialTargetSize.Height").toString());
			}
		}
		return true;
	}

	/** Makes the reader's tool bar, its sub tool bar and its page row on Main.mainLayout. */
	public void initialToolBar() {
		GlobalSetting.toolBarButtonArrays = null;
		new InitialLayoutView();
		toolBarFlipper = new ViewFlipper(context);
		toolBarDisplayButton = new ToolBarDisplayButton(context);
		toolBarController = new ToolBarController(context);
		toolBarButtonClickFunction = new ToolBarButtonClickFunction(context);
		subToolBarView = new SubToolBarView(context);
		subToolBarView.setVisibility(View.GONE);
		galleryContainer = new GalleryContainer(context);
		RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		galleryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Main.mainLayout.addView(galleryContainer, galleryParams);
		buttonController = new ButtonController(context);
		toolBarController.initialToolBar();
	}

	public HashMap<String, String> getThumbnails() {
		if (thumbnails == null) {
			thumbnails = new HashMap<String, String>();
			for (GeneralProcedureSlice slice : ProcedureSliceList) {
				String name = slice.getSliceThumbnail();
				Bitmap picture = name == null ? null : Main.loader.LoadImage(name, 184, 138);
				if (picture == null)
					continue;
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
				thumbnails.put(name, Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
			}
		}
		return thumbnails;
	}

	/**
	 * Reads the user's notes of the book from its note file into the pages; a book without the
	 * file, or with a broken one, has none.
	 */
	private void loadNotes() {
		File file = new File(Config.getTargetDirectoryPath(), NOTE_FILE);
		UserCreateObjectXmlParser notes = new UserCreateObjectXmlParser(context);
		try {
			if (file.exists())
				SAXParserFactory.newInstance().newSAXParser().parse(file, notes);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "loadNotes", e.toString());
			return;
		}
		localSaveHashtable = notes.getHashTable();
		for (GeneralProcedureSlice slice : ProcedureSliceList)
			slice.userCreateObjectDictionaryArray = localSaveHashtable.get(String.valueOf(slice.sliceIndex));
	}

	/**
	 * Writes the user's notes of every page to the book's note file, in the form
	 * UserCreateObjectXmlParser reads: ProcedureSlice@page / UserCreateObjectList /
	 * UserCreateObject with a note's keys as attributes, its Points as Point@X,Y children and its
	 * StickyDraw.IntegerPathList as IntegerPath children of Points.
	 */
	@SuppressWarnings("unchecked")
	public void saveNotes() {
		try {
			XmlSerializer xml = Xml.newSerializer();
			StringWriter text = new StringWriter();
			xml.setOutput(text);
			xml.startDocument("utf-8", null);
			xml.startTag(null, "ProcedureSliceList");
			localSaveHashtable = new HashMap<String, List<HashMap<String, Object>>>();
			for (GeneralProcedureSlice slice : ProcedureSliceList) {
				if (slice.getUserCreateObjectDictionaryArray() == null)
					continue;
				localSaveHashtable.put(String.valueOf(slice.sliceIndex), slice.getUserCreateObjectDictionaryArray());
				xml.startTag(null, "ProcedureSlice").attribute(null, "page", String.valueOf(slice.sliceIndex));
				xml.startTag(null, "UserCreateObjectList");
				for (HashMap<String, Object> note : slice.getUserCreateObjectDictionaryArray()) {
					xml.startTag(null, "UserCreateObject");
					for (Map.Entry<String, Object> key : note.entrySet())
						if (key.getValue() instanceof String || key.getValue() instanceof Number || key.getValue() instanceof Boolean)
							xml.attribute(null, key.getKey(), String.valueOf(key.getValue()));
					if (note.get("Points") instanceof int[])
						writePoints(xml, "Points", (int[]) note.get("Points"));
					if (note.get("StickyDraw.IntegerPathList") instanceof List) {
						xml.startTag(null, "StickyDraw.IntegerPathList");
						for (int[] path : (List<int[]>) note.get("StickyDraw.IntegerPathList"))
							writePoints(xml, "IntegerPath", path);
						xml.endTag(null, "StickyDraw.IntegerPathList");
					}
					xml.endTag(null, "UserCreateObject");
				}
				xml.endTag(null, "UserCreateObjectList");
				xml.endTag(null, "ProcedureSlice");
			}
			xml.endTag(null, "ProcedureSliceList");
			xml.endDocument();
			FileOperation.writeStringToFile(new File(Config.getTargetDirectoryPath(), NOTE_FILE).getPath(), text.toString());
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "saveNotes", e.toString());
		}
	}

	private static void writePoints(XmlSerializer xml, String tag, int[] points) throws Exception {
		xml.startTag(null, tag);
		for (int i = 0; i + 1 < points.length; i += 2)
			xml.startTag(null, "Point").attribute(null, "X", String.valueOf(points[i])).attribute(null, "Y", String.valueOf(points[i + 1])).endTag(null, "Point");
		xml.endTag(null, tag);
	}

	private boolean isDoublePage() {
		return playMode == PlayMode.doublePage || playMode == PlayMode.doublePageExam;
	}

	/** Sets the play mode, rebuilds the page holders for it and shows the current page again. */
	public void InitialChangeMode(PlayMode playMode) {
		// ChangeMode unzooms the outgoing mode's pages first, so the mode changes after it.
		motherBoardContainer.ChangeMode(playMode);
		this.playMode = playMode;
		showSlice(CurrentSlice, 0);
	}

	/** Shows the page at index (its spread in double page mode) without the page-turn effect. */
	public void jumpPage(int index) {
		showSlice(index, 0);
	}

	public void nextPageWithCustomBehavior() {
		showSlice(CurrentSlice + (isDoublePage() ? 2 : 1), 1);
	}

	public void prevPageWithCustomBehavior() {
		showSlice(CurrentSlice - (isDoublePage() ? 2 : 1), -1);
	}

	/** The transparent board over a spread holds cross-page notes; the page flipper has none. */
	public void reScalingTransparentMotherBoard(int width, int height) {
	}

	/**
	 * Puts the page (or spread) at index into the container. direction 1 turns forward and -1
	 * back, with the page-turn effect when Config.showPageTurnEffect is on; 0 jumps.
	 */
	private void showSlice(int index, int direction) {
		if (isDoublePage())
			index -= index % 2;
		if (index < 0 || index >= SliceCount)
			return;
		CurrentSlice = index;
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender)
			sendBookSyncMessage(String.valueOf(index));
		if (buttonController != null)
			buttonController.buttonImageControl(null);
		motherBoardContainer.reSizeStart();
		// The pages shown until now leave; the new ones are built as they are put on.
		for (GeneralProcedureSlice slice : ProcedureSliceList)
			if (slice.motherboard != null && slice.motherboard.objectsBuilt)
				slice.motherboard.releaseWhiteboardObjects();
		if (direction == 0)
			motherBoardContainer.jumpPageReset();

		MotherBoard first = board(index);
		if (isDoublePage()) {
			motherBoardContainer.addLeftPage(first);
			motherBoardContainer.addRightPage(board(index + 1));
		} else {
			motherBoardContainer.addPage(first);
		}

		View layer = (View) first.getParent().getParent();
		if (direction == 0 || !Config.showPageTurnEffect) {
			motherBoardContainer.animationEnd();
			return;
		}
		// The new pages slide in over the old ones, from the right when turning forward.
		motherBoardContainer.animationStart();
		layer.bringToFront();
		ObjectAnimator turn = ObjectAnimator.ofFloat(layer, "translationX", direction * Main.mainLayout.getWidth(), 0);
		turn.setDuration(Config.PageTurnEffectSmooth ? 600 : 300);
		turn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				motherBoardContainer.animationEnd();
			}
		});
		turn.start();
	}

	/** The page's board with its picture; past the last page, an empty board. */
	private MotherBoard board(int index) {
		MotherBoard motherBoard;
		if (index < SliceCount)
			motherBoard = ProcedureSliceList.get(index).load(context);
		else
			motherBoard = new MotherBoard(context, new GeneralProcedureSlice(index, new HashMap<String, Object>()));
		// A board still in a holder of the other layer or of the last mode leaves it first.
		if (motherBoard.getParent() != null)
			((ViewGroup) motherBoard.getParent()).removeView(motherBoard);
		motherBoard.loadBackgroundImage();
		motherBoard.loadWhiteboardObjects();
		return motherBoard;
	}
}
