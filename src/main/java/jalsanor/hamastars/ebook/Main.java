package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.BookXmlDecoder;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.ZoomScrollView;

/**
 * The reader: shows the pages of the book in Config.getTargetDirectoryPath(). A fling turns the
 * page, a pinch zooms (a drag then moves over the zoomed page), and turning the device lays the
 * pages out again. Back returns to where the book was opened from.
 */
public class Main extends Activity {
	/** The reader's state and its parts while a book is open. */
	public static MainController controller = null;
	public static Loader loader = null;
	/** The open book's bookmarks and hidden pages. */
	public static BookSettingController bookSettingController = null;
	public static RelativeLayout mainLayout = null;
	/** Holds the page container, scrolled while zoomed. */
	public static ZoomScrollView ScrollView = null;
	/** The object being read when the book is read in DOM form (Config.useSAXPaser off). */
	public static BookXmlDecoder bookXmlDecoder = null;
	/** The size the pages were authored at. */
	public static int motherBoardWidth;
	public static int motherBoardHeight;

	private static final double MAX_SCALE = 3;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Config.assetManager = getAssets();
		setScreenSize();

		loader = new Loader(this);
		controller = new MainController(this);
		if (!controller.loadBook()) {
			finish();
			return;
		}
		bookSettingController = new BookSettingController(Config.getTargetDirectoryPath());
		// A book opened as its download ends may start at a page.
		controller.CurrentSlice = getIntent().getIntExtra("JumpPage", 0);

		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		ScrollView = new ZoomScrollView(this);
		mainLayout.addView(ScrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		PageFlipperMotherBoardContainer container = new PageFlipperMotherBoardContainer(this);
		controller.motherBoardContainer = container;
		ScrollView.addView(container);
		container.initial();
		controller.initialToolBar();

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (controller.motherBoardContainer.getScaleRatio() > 1 || Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				if (velocityX < 0)
					controller.nextPageWithCustomBehavior();
				else
					controller.prevPageWithCustomBehavior();
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				controller.motherBoardContainer.setStarMidPoint(new PointF(detector.getFocusX(), detector.getFocusY()));
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				double scale = controller.motherBoardContainer.getScaleRatio() * detector.getScaleFactor();
				scale = Math.max(1, Math.min(MAX_SCALE, scale));
				controller.motherBoardContainer.reSizeBook(scale, (int) detector.getFocusX(), (int) detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				ScrollView.setScrollEnable(controller.motherBoardContainer.getScaleRatio() > 1);
			}
		});
	}

	private void setScreenSize() {
		int[] screenSize = Utility.getScreenSize(this);
		Config.ScreenWidth = screenSize[0];
		Config.ScreenHeight = screenSize[1];
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The view under the finger has the touch first; the page's pinch and fling follow only a
		// touch that went down on the page itself, which no view over it or on it took.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			ScrollView.touchedDown = false;
		boolean handled = super.dispatchTouchEvent(event);
		if (!ScrollView.touchedDown)
			return handled;
		scaleGestureDetector.onTouchEvent(event);
		// While the pen or the eraser is chosen, a drag on the page is theirs and turns no page.
		boolean pageTool = controller.currentTouchState == GlobalSetting.CurrentTouchState.draw
				|| controller.currentTouchState == GlobalSetting.CurrentTouchState.erase;
		return (!pageTool && !scaleGestureDetector.isInProgress() && gestureDetector.onTouchEvent(event)) || handled;
	}

	/** Back closes the gallery when it is open, else the reader. */
	@Override
	public void onBackPressed() {
		if (controller.galleryViewPager != null && controller.galleryViewPager.getParent() != null)
			controller.galleryViewPager.close();
		else
			super.onBackPressed();
	}

	/** Lays the pages out for the new screen, unzoomed, on the same page. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setScreenSize();
		controller.motherBoardContainer.reStore();
		ScrollView.setScrollEnable(false);
		ScrollView.scrollTo(0, 0);
		controller.motherBoardContainer.updateByConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		controller.InitialChangeMode(controller.playMode);
	}

	/** The picture picked for a page's import picture tool goes onto that page. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection.IMPORT_PICTURE_REQUEST || controller.importPictureSection == null)
			return;
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
			controller.importPictureSection.importPicture(data.getData());
		controller.importPictureSection = null;
	}

	/** An audio memo being recorded ends with the reader, so that its file is complete. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null)
			controller.stopAudioMemo();
	}

	// questions and exams: group exams
	/** The reader while a group exam's sign-in is open: cancelling the sign-in closes it. */
	public static Main main = null;

	// page media: links
	/** The address box of the hyperlink dialog while it is open. */
	public static jalsanor.hamastars.ebook.view.CustomEditText editTextInHyperLinkObjectForURL = null;
	/** The hyperlink whose video the shared player holds, or null. */
	public static jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject hyperLinkObjectWithYoutbePlayer = null;
	/** The video site's player the hyperlinks share (a stand-in: see stubs/). */
	public static com.google.android.youtube.player.YouTubePlayer youtubePlayer = new com.google.android.youtube.player.YouTubePlayer();
	/** Where the shared player shows over the page; made by Main.controller.initialFullScreenView. */
	public static View youtubePlayerFragmentContainer = null;
}
