/*
 * Builds a draggable floating panel that lists the exam questions answered wrong and jumps the
 * book to a question's page when its row is tapped. The frame is made of nine image slices: three
 * top bar ImageViews and a title built in buildWindow, three middle Drawables painted behind the
 * children in dispatchDraw, and three bottom ImageViews. initial sizes and places the panel and
 * then calls buildWindow. updateResultSection stores the question list and rebuilds the frame's
 * middle and bottom plus the scrolling list, using the inner ResultSectionLayer for the time/score
 * header and rows. The highlighted row index in currentRevisedPage is shared between ItemClick and
 * ResultSectionLayer, and getExamWrongQuestionViewParams must run before setRevisedViewParams so
 * the shift distance is known.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ExamRevisedView extends RelativeLayout implements GestureDetector.OnGestureListener {

	private final String DEV = "ExamRevisedView";
	private Context context = null;

	private Drawable LayerRight = null;
	private Drawable LayerCenter = null;
	private Drawable LayerLeft = null;

	private int questionSectionHeight = 0;
	private int layerSideWidth = 0;
	private int leftLineWidth = 0;
	private int rightLineWidth = 0;
	private int logoWidth = 0;
	private int logoHeight = 0;
	private int bottomLogoHeight = 0;
	private double ratio = 1;
	private int totalWidth = 0;
	private int totalHeight = 0;
	private int windowHeight = 0;

	private ImageView leftLogobar = null;
	private ImageView Logobar = null;
	private ImageView rightLogobar = null;
	private ImageView leftLogobottom = null;
	private ImageView Logobottom = null;
	private ImageView rightLogobottom = null;
	private ImageView miniIcon = null;

	private Bitmap leftLogobarBitmap = null;
	private Bitmap LogobarBitmap = null;
	private Bitmap rightLogobarBitmap = null;
	private Bitmap leftLogobottomBitmap = null;
	private Bitmap LogobottomBitmap = null;
	private Bitmap rightLogobottomBitmap = null;
	private Bitmap miniIconBitmap = null;

	private RelativeLayout.LayoutParams params = null;
	private RelativeLayout.LayoutParams resultSectionParams = null;

	private TextView LogoTitle = null;
	private RelativeLayout searchSection = null;
	private RelativeLayout resultSection = null;

	private ResultSectionLayer resultSectionLayer = null;

	private List<ExamRevisedData> revisedDataList = null;

	private ClickFunction clickFunction = null;

	private ArrayList<TextView> resultSectionLayerList = null;
	private int rightIconLogobarSize = 0;

	// Horizontal offset between the full window and the minimized button position
	private int min2MaxShiftDistance = 0;

	private ScrollView scrollView = null;

	private int currentRevisedPage = 0;

	public ExamRevisedView(Context context) {
		super(context);
		this.context = context;

		// The click handlers come from the controller's shared ClickFunction, so Main.controller
		// must already exist when this view is constructed.
		clickFunction = Main.controller.clickFunction;
		resultSectionLayerList = new ArrayList<TextView>();

	}

	/**
	 * Returns this view's layout params shifted right by min2MaxShiftDistance, so the minimized
	 * button lands where the mini icon sat inside the full panel. It needs initial and buildWindow
	 * to have run, because it reads params, totalWidth and rightIconLogobarSize.
	 */
	public LayoutParams getExamWrongQuestionViewParams() {
		LayoutParams temp = null;
		int distance = totalWidth - rightIconLogobarSize;
		// The shift equals the mini icon's left margin from buildWindow. With hypothetical values
		// 266 for totalWidth, 40 for rightIconLogobarSize and 5 for the inset, this gives 226 - 5
		// = 221.
		min2MaxShiftDistance = distance - (int) (5.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		temp = (LayoutParams) this.getLayoutParams();
		temp.leftMargin = params.leftMargin + min2MaxShiftDistance;
		temp.topMargin = params.topMargin;
		return temp;
	}

	/**
	 * This is the inverse of getExamWrongQuestionViewParams: it subtracts the same shift to turn
	 * the minimized button's position back into the panel's position. If the getter was never
	 * called, the shift is still 0 and the margins pass through unchanged.
	 */
	public void setRevisedViewParams(RelativeLayout.LayoutParams revisedViewParams) {
		params.leftMargin = revisedViewParams.leftMargin - min2MaxShiftDistance;
		params.topMargin = revisedViewParams.topMargin;
		params.rightMargin = -0x7fffffff;
		params.bottomMargin = -0x7fffffff;
		this.setLayoutParams(params);
	}

	/**
	 * Every size below uses the same formula, base value * scaledRatioByDpi / 10 * deviceSize. For
	 * example, if those two factors gave 1 and 10, the sizes would be 40, 6, 8, 8, 250, 50 and 8
	 * pixels.
	 */
	public void initial(int deviceWidth, int deviceHeight) {
		questionSectionHeight = (int) (40.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		layerSideWidth = (int) (6.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		leftLineWidth = (int) (8.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		rightLineWidth = (int) (8.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		logoWidth = (int) (250.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		logoHeight = (int) (50.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		bottomLogoHeight = (int) (8.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));

		// Using those example sizes, the panel is 8 + 250 + 8 = 266 wide, and both heights are
		// five question rows, 5 * 40 = 200.
		totalWidth = leftLineWidth + logoWidth + rightLineWidth;
		totalHeight = questionSectionHeight * 5;
		windowHeight = questionSectionHeight * 5;

		params = new RelativeLayout.LayoutParams(totalWidth, totalHeight);
		// The panel starts flush against the right edge of the device. On a 1080-wide screen with
		// the example width, the left margin is 1080 - 266 = 814.
		params.leftMargin = deviceWidth - totalWidth;

		// Landscape screens place the panel a tenth of the way down and portrait screens a third
		// of the way down. On a 1080x1920 portrait screen the top margin is 640.
		if (deviceWidth > deviceHeight)
			params.topMargin = deviceHeight / 10;
		else
			params.topMargin = deviceHeight / 3;

		this.setLayoutParams(params);

		buildWindow();
	}

	/**
	 * Builds the top bar and the title, plus the minimize icon, which all stay fixed, then
	 * rebuilds the result area if data already arrived. ratio starts at 1 and no method here
	 * reassigns it, so every "* ratio" leaves a size unchanged.
	 */
	public void buildWindow() {
		rightIconLogobarSize = (int) (40.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));

		// The three top slices sit side by side at x = 0, leftLineWidth and leftLineWidth +
		// logoWidth, so together they span exactly totalWidth.
		leftLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");
		leftLogobar = new ImageView(context);
		leftLogobar.setBackground(new BitmapDrawable(null, leftLogobarBitmap));
		leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftLineWidth, (int) (logoHeight * ratio)));
		this.addView(leftLogobar);

		LogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");
		Logobar = new ImageView(context);
		Logobar.setBackground(new BitmapDrawable(null, LogobarBitmap));
		RelativeLayout.LayoutParams logobarParams = new RelativeLayout.LayoutParams(logoWidth, (int) (logoHeight * ratio));
		logobarParams.leftMargin = leftLineWidth;
		Logobar.setLayoutParams(logobarParams);
		this.addView(Logobar);

		rightLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");
		rightLogobar = new ImageView(context);
		rightLogobar.setBackground(new BitmapDrawable(null, rightLogobarBitmap));
		RelativeLayout.LayoutParams rightLogobarParams = new RelativeLayout.LayoutParams(rightLineWidth, (int) (logoHeight * ratio));
		rightLogobarParams.leftMargin = leftLineWidth + logoWidth;
		rightLogobar.setLayoutParams(rightLogobarParams);
		this.addView(rightLogobar);

		// Title
		LogoTitle = new TextView(context);
		// The localized string is looked up by key, with the Chinese text passed as the fallback
		// value.
		LogoTitle.setText(Utility.getString("wrongAnswerList", "答錯題目列表"));
		LogoTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		LogoTitle.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 20));
		LogoTitle.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (logoHeight * ratio));
		reLayoutParams.topMargin = (int) ((5.0f * ratio) * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		reLayoutParams.leftMargin = leftLineWidth;
		reLayoutParams.rightMargin = -0x7fffffff;
		reLayoutParams.bottomMargin = -0x7fffffff;
		LogoTitle.setLayoutParams(reLayoutParams);

		this.addView(LogoTitle);

		// MiniIcon
		miniIcon = new ImageView(context);
		miniIconBitmap = LoadAssetsImage.loadBitmap("reviseViewHideButton.png");
		miniIcon.setBackground(new BitmapDrawable(null, miniIconBitmap));

		RelativeLayout.LayoutParams miniIconParams = new RelativeLayout.LayoutParams(rightIconLogobarSize, rightIconLogobarSize);
		// The icon is inset 5 scaled units from the right and top edges. Its left margin is the
		// same value that getExamWrongQuestionViewParams later stores as the shift distance.
		miniIconParams.leftMargin = totalWidth - rightIconLogobarSize - (int) (5.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		miniIconParams.topMargin = (int) (5.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		miniIconParams.rightMargin = -0x7fffffff;
		miniIconParams.bottomMargin = -0x7fffffff;
		miniIcon.setLayoutParams(miniIconParams);
		miniIcon.setOnClickListener(clickFunction.examWrongQuestionMinButton);

		this.addView(miniIcon);

		// When the list was supplied before the window was built, the result section is created
		// now so the frame's middle and bottom are not left missing.
		if (revisedDataList != null)
			updateResultSection(revisedDataList);

	}

	/**
	 * Keeps the caller's list object itself, not a copy. release later clears that same list.
	 */
	public void updateResultSection(List<ExamRevisedData> revisedDataList) {
		Log.d(DEV, "updateResultSection");
		this.revisedDataList = revisedDataList;
		buildResultWindow(windowHeight);
	}

	/**
	 * Rebuilds the frame's middle and bottom plus the result list for a content area
	 * methodTotalHeight tall. It can be called repeatedly because each earlier bottom piece and
	 * result section is removed first.
	 */
	public void buildResultWindow(int methodTotalHeight) {
		// With the example sizes, this is 50 + 200 + 8 = 258.
		totalHeight = (int) (logoHeight * ratio) + methodTotalHeight + bottomLogoHeight;

		Bitmap LayerLeftBitmap = LoadAssetsImage.loadBitmap("drawbox_04.png");
		LayerLeft = new BitmapDrawable(null, LayerLeftBitmap);
		// The three middle slices cover the band from y = logoHeight to logoHeight +
		// methodTotalHeight. With the example sizes the band is 50..250, and horizontally the
		// slices span 0..6, 6..258 and 258..266. dispatchDraw paints them because they are
		// Drawables, not child views.
		LayerLeft.setBounds(0, (int) (logoHeight * ratio), (int) (layerSideWidth * ratio), (int) (logoHeight * ratio) + methodTotalHeight);

		Bitmap LayerCenterBitmap = LoadAssetsImage.loadBitmap("drawbox_05.png");
		LayerCenter = new BitmapDrawable(null, LayerCenterBitmap);
		LayerCenter.setBounds((int) (layerSideWidth * ratio), (int) (logoHeight * ratio), (leftLineWidth + logoWidth), (int) (logoHeight * ratio) + methodTotalHeight);

		Bitmap LayerRightBitmap = LoadAssetsImage.loadBitmap("drawbox_06.png");
		LayerRight = new BitmapDrawable(null, LayerRightBitmap);
		LayerRight.setBounds((leftLineWidth + logoWidth), (int) (logoHeight * ratio), totalWidth, (int) (logoHeight * ratio) + methodTotalHeight);

		// Bottom
		removeBottomPart(leftLogobottom, leftLogobottomBitmap);
		removeBottomPart(Logobottom, LogobottomBitmap);
		removeBottomPart(rightLogobottom, rightLogobottomBitmap);
		// The earlier bottom views have just been removed and their bitmaps recycled, so each
		// rebuild leaves exactly one bottom row. Each bottom slice is bottomLogoHeight tall and
		// starts right under the middle band, at y = 250 in the example.
		leftLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_07.png");
		leftLogobottom = new ImageView(context);
		leftLogobottom.setBackground(new BitmapDrawable(null, leftLogobottomBitmap));
		leftLogobottom.setLayoutParams(new RelativeLayout.LayoutParams(leftLineWidth, (int) (logoHeight * ratio)));
		
		RelativeLayout.LayoutParams leftLogobottomParams = new RelativeLayout.LayoutParams(leftLineWidth, (int) (bottomLogoHeight * ratio));
		// The params actually applied to the left bottom slice are this copy, with its top margin
		// set, and they replace the ones set just above.
		RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(leftLogobottomParams);
		temp.topMargin = (int) (logoHeight * ratio) + methodTotalHeight;
		leftLogobottom.setLayoutParams(temp);
		this.addView(leftLogobottom);

		LogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_08.png");
		Logobottom = new ImageView(context);
		Logobottom.setBackground(new BitmapDrawable(null, LogobottomBitmap));
		RelativeLayout.LayoutParams logobarParams = new RelativeLayout.LayoutParams(logoWidth, (int) (bottomLogoHeight * ratio));
		logobarParams.leftMargin = leftLineWidth;
		logobarParams.topMargin = (int) (logoHeight * ratio) + methodTotalHeight;
		Logobottom.setLayoutParams(logobarParams);
		this.addView(Logobottom);

		rightLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_09.png");
		rightLogobottom = new ImageView(context);
		rightLogobottom.setBackground(new BitmapDrawable(null, rightLogobottomBitmap));
		RelativeLayout.LayoutParams rightLogobottomParams = new RelativeLayout.LayoutParams(rightLineWidth, (int) (bottomLogoHeight * ratio));
		rightLogobottomParams.leftMargin = leftLineWidth + logoWidth;
		rightLogobottomParams.topMargin = (int) (logoHeight * ratio) + methodTotalHeight;
		rightLogobottom.setLayoutParams(rightLogobottomParams);
		this.addView(rightLogobottom);

		// Wrap-content sizing lets the panel grow to fit the bottom row and result section rather
		// than keeping the fixed size set in initial. The params are applied through the
		// controller's examRevisedView reference.
		this.params.width = LayoutParams.WRAP_CONTENT;
		this.params.height = LayoutParams.WRAP_CONTENT;

		Main.controller.examRevisedView.setLayoutParams(params);

		// The previous result section is emptied and detached before a new one is created, so
		// rebuilding does not stack sections.
		if (resultSection != null) {
			resultSection.removeAllViews();
			this.removeView(resultSection);
		}

		resultSection = new RelativeLayout(context);
		// A non-empty list gets the full five-row height. An empty or null list collapses the area
		// to a 10-pixel strip.
		if (revisedDataList != null && revisedDataList.size() != 0)
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
		else
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 10);

		// The section starts below the top bar and is inset by the side-edge width, so it sits
		// inside the painted frame.
		resultSectionParams.topMargin = (int) (logoHeight * ratio);
		resultSectionParams.leftMargin = (int) (layerSideWidth * ratio);
		resultSection.setLayoutParams(resultSectionParams);
		resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));

		resultSectionLayer = new ResultSectionLayer(context);
		RelativeLayout.LayoutParams searchSectionLayerParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
		searchSectionLayerParams.topMargin = 0;
		searchSectionLayerParams.leftMargin = 0;
		resultSectionLayer.setLayoutParams(searchSectionLayerParams);
		// initial must run before updateLinearLayout, because it creates the linearLayout and
		// scrollView that updateLinearLayout fills and scrolls.
		resultSectionLayer.initial();
		resultSectionLayer.updateLinearLayout(revisedDataList);
		resultSection.addView(resultSectionLayer);

		this.addView(resultSection);
	}

	/**
	 * Detaches a frame piece and recycles its bitmap. Either argument may be null, as on the first
	 * build.
	 */
	private void removeBottomPart(ImageView view, Bitmap bitmap) {
		if (view != null)
			this.removeView(view);
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * The middle frame layers are painted before super.dispatchDraw, so the child views draw on
	 * top of them. A RuntimeException during drawing is logged instead of thrown.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		try {
			LayerLeft.draw(canvas);
			LayerCenter.draw(canvas);
			LayerRight.draw(canvas);
			super.dispatchDraw(canvas);
		} catch (RuntimeException e) {
			Log.e(DEV, "RuntimeException " + e.toString());
		}
	}

	private float touchX = 0;
	private float touchY = 0;

	/**
	 * Drags the panel by adding each pointer movement to the layout margins. Raw screen
	 * coordinates are used because the view itself moves, so coordinates local to the view would
	 * shift under the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int curX = 0;
		int curY = 0;

		// Masking the action strips the pointer index bits, so multi-touch events match the plain
		// action constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getRawX();
			touchY = event.getRawY();
			break;

		case MotionEvent.ACTION_POINTER_DOWN: // 多指下
			break;

		case MotionEvent.ACTION_UP: // 單指放開
			break;

		case MotionEvent.ACTION_POINTER_UP: // 多指放開
			break;

		// The movement is measured since the last event, not since the down event. For example, a
		// down at (100,200) followed by a move to (110,195) adds 10 to leftMargin and -5 to
		// topMargin.
		case MotionEvent.ACTION_MOVE: // 移動
			curX = (int) (event.getRawX() - touchX);
			curY = (int) (event.getRawY() - touchY);
			touchX = event.getRawX();
			touchY = event.getRawY();

			params.topMargin = params.topMargin + curY;
			params.leftMargin = params.leftMargin + curX;
			this.requestLayout();

			break;
		}

		// Returning true for every event, including ACTION_DOWN, keeps the following move events
		// coming to this view.
		return true;
	}

	/**
	 * These gesture callbacks do nothing and return false, so none of these gestures is reported
	 * as consumed.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Releases the data and images. Recycled bitmaps cannot be drawn, so call this only when the
	 * panel is no longer shown.
	 */
	public void release() {

		if (revisedDataList != null) {
			revisedDataList.clear();
			revisedDataList = null;
		}

		// Only the seven top, bottom and icon bitmaps held in fields are recycled here.
		if (leftLogobarBitmap != null)
			leftLogobarBitmap.recycle();
		if (LogobarBitmap != null)
			LogobarBitmap.recycle();
		if (rightLogobarBitmap != null)
			rightLogobarBitmap.recycle();
		if (leftLogobottomBitmap != null)
			leftLogobottomBitmap.recycle();
		if (LogobottomBitmap != null)
			LogobottomBitmap.recycle();
		if (rightLogobottomBitmap != null)
			rightLogobottomBitmap.recycle();
		if (miniIconBitmap != null)
			miniIconBitmap.recycle();

		// Emptying the containers detaches the rows and header views they hold.
		if (searchSection != null)
			searchSection.removeAllViews();
		if (resultSection != null)
			resultSection.removeAllViews();
		if (resultSectionLayer != null)
			resultSectionLayer.removeAllViews();

	}

	/**
	 * Content of the result area: a header with the test time and the score, an orange divider,
	 * and a scrolling column of wrong-question rows. Call initial once, then updateLinearLayout
	 * whenever the list changes.
	 */
	class ResultSectionLayer extends RelativeLayout {

		private LinearLayout linearLayout = null;

		private RelativeLayout scoreAndTimeLayout = null;
		/**
		 * This is read when the layer is constructed, so the row text size follows the scaling in
		 * effect at that moment.
		 */
		private float fontSize = CheckDeviceLayout.scaledRatioOfText(context, 18);

		private LinearLayout.LayoutParams contentTitleParams = null;

		public ResultSectionLayer(Context context) {
			super(context);
		}

		public void initial() {
			// The header is 85 units and the divider 3 units, both scaled by ratio, which is 1
			// here.
			int headerHeight = (int) (85f * ratio);
			int splitLine = (int) (3f * ratio);

			scoreAndTimeLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams scoreAndTimeParams = new RelativeLayout.LayoutParams(logoWidth - (int) (12f * ratio), headerHeight);
			scoreAndTimeParams.leftMargin = (int) (6f * ratio);
			scoreAndTimeLayout.setLayoutParams(scoreAndTimeParams);
			this.addView(scoreAndTimeLayout);

			TextView testTime = new TextView(context);
			testTime.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams testTimeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			testTime.setLayoutParams(testTimeParams);
			testTime.setText(Utility.getString("testTime", "測驗時間") + ": " + GroupExamHandle.transformTestTime(GroupExamHandle.getTestTime()));
			testTime.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 12));
			scoreAndTimeLayout.addView(testTime);

			// The score group is aligned to the right and centered vertically, showing "score:
			// current/total" with the current score in red.
			LinearLayout scoreContainer = new LinearLayout(context);
			scoreContainer.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams scoreContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			scoreContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scoreContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			scoreAndTimeLayout.addView(scoreContainer, scoreContainerParams);

			TextView scoreFilter = new TextView(context);
			scoreFilter.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams scoreFilterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			scoreFilter.setLayoutParams(scoreFilterParams);
			scoreFilter.setText(Utility.getString("score", "得分") + ": ");
			scoreFilter.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 12));
			scoreContainer.addView(scoreFilter);
			TextView currentScore = new TextView(context);
			currentScore.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams currentScoreParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			currentScore.setLayoutParams(currentScoreParams);
			currentScore.setText("" + GroupExamHandle.getCurrentScore());
			currentScore.setTextColor(Color.RED);
			currentScore.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 12));
			scoreContainer.addView(currentScore);
			TextView totalScore = new TextView(context);
			totalScore.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams totalScoreParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			totalScore.setLayoutParams(totalScoreParams);
			totalScore.setText("/" + GroupExamHandle.getTotalScore());
			totalScore.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 12));
			scoreContainer.addView(totalScore);

			// The divider sits exactly below the header, at y = headerHeight.
			View horizontalLine = new View(context);
			horizontalLine.setBackgroundColor(Color.parseColor("#ff9c1b"));
			RelativeLayout.LayoutParams horizontalLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, splitLine);
			horizontalLineParams.topMargin = headerHeight;
			horizontalLine.setLayoutParams(horizontalLineParams);
			this.addView(horizontalLine);

			linearLayout = new LinearLayout(context);
			FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(linearLayoutParams);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			scrollView = new ScrollView(context);
			// The scroll area fills what remains of the five-row window. With the example sizes
			// that is 200 - 85 - 3 = 112 pixels, and it starts at y = 88.
			RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, windowHeight - headerHeight - splitLine);
			scrollViewParams.topMargin = headerHeight + splitLine;
			scrollView.setLayoutParams(scrollViewParams);
			scrollView.setBackgroundColor(Color.WHITE);
			scrollView.addView(linearLayout);
			this.addView(scrollView);

		}

		/**
		 * Rebuilds one title row and one separator per question, keeps the title TextViews in
		 * resultSectionLayerList in the same order, and highlights and scrolls to the row at
		 * currentRevisedPage.
		 */
		public void updateLinearLayout(List<ExamRevisedData> revisedDataList) {

			// Rows are always removed, but the outer row list is cleared only when there is new
			// data to show.
			linearLayout.removeAllViews();
			if (revisedDataList == null || revisedDataList.size() == 0)
				return;

			resultSectionLayerList.clear();

			for (int i = 0; i < revisedDataList.size(); i++) {

				ExamRevisedData revisedData = revisedDataList.get(i);

				TextView contentTitle = new TextView(context);
				contentTitle.setEllipsize(TextUtils.TruncateAt.END);
				// For one specific package name the row shows only the group name; in every other
				// case it adds the page prefix.
				if(context.getPackageName().equals("wellero.ebook.kaipublish"))
					contentTitle.setText(revisedData.groupName);
				else					
					contentTitle.setText("P" + (revisedData.page + 1) + ". " + revisedData.groupName);
				contentTitle.setTextSize(fontSize);
				contentTitle.setTextColor(Color.BLACK);
				contentTitle.setSingleLine(true);
				contentTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				contentTitleParams.leftMargin = (int) (6f * ratio);
				contentTitle.setLayoutParams(contentTitleParams);
				contentTitle.setOnClickListener(ItemClick);

				contentTitle.setBackgroundColor(Color.TRANSPARENT);
				contentTitle.setTag(revisedData);
				// currentRevisedPage is a row index, not a page number. post defers the scroll
				// until after layout so the ScrollView has a measured height. Row 3 with a
				// 40-pixel question height scrolls to y = 120.
				if (currentRevisedPage == i) {
					contentTitle.setBackgroundColor(Color.YELLOW);
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, currentRevisedPage * questionSectionHeight);
						}
					});
				}
				resultSectionLayerList.add(contentTitle);

				TextView contentSplit_01 = new TextView(context);
				contentSplit_01.setBackgroundColor(Color.parseColor("#c9c9c9"));
				RelativeLayout.LayoutParams contentSplit_01Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
				contentSplit_01.setLayoutParams(contentSplit_01Params);

				linearLayout.addView(contentTitle);
				linearLayout.addView(contentSplit_01);

			}

		}

	}

	/**
	 * Handles a tap on a title row: it clears every row's highlight and highlights the tapped one.
	 * It also records the row's index in currentRevisedPage, so the next rebuild keeps the
	 * highlight, then jumps to that row's page.
	 */
	public OnClickListener ItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The index is found by comparing each stored row with the tapped view. If the view is
			// not in the list, currentRevisedPage keeps its old value.
			for (int i = 0; i < resultSectionLayerList.size(); i++) {
				resultSectionLayerList.get(i).setBackgroundColor(Color.WHITE);
				if (v.equals(resultSectionLayerList.get(i))) {
					currentRevisedPage = i;
				}

			}
			v.setBackgroundColor(Color.YELLOW);

			// The tag was set to this row's ExamRevisedData in updateLinearLayout.
			ExamRevisedData examRevisedData = (ExamRevisedData) v.getTag();

			Log.d(DEV, "page: " + examRevisedData.page);

			// The stored page is passed to jumpPage unchanged, still zero-based.
			Main.controller.jumpPage(examRevisedData.page);

		}

	};

	/**
	 * Refreshes the title for the current language and rebuilds the rows. A NullPointerException,
	 * for example when this is called before buildWindow has created the title, is swallowed and
	 * nothing further is updated.
	 */
	public void updateLanguageText() {
		
		try{

			// The controller's Traditional Chinese state is checked first, and only then is the
			// default language tested. If no branch matches, the title keeps its current text.
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
				LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
			else if (GlobalSetting.DefaultLanguage.th == GlobalSetting.defaultLanguage)
				LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
			else if (GlobalSetting.DefaultLanguage.id == GlobalSetting.defaultLanguage)
				LogoTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
			else if (GlobalSetting.DefaultLanguage.vi == GlobalSetting.defaultLanguage)
				LogoTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
			else if (GlobalSetting.DefaultLanguage.en == GlobalSetting.defaultLanguage)
				LogoTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));

			// The rows are rebuilt so each row text is recreated.
			if (resultSectionLayer != null)
				resultSectionLayer.updateLinearLayout(revisedDataList);
			
		} catch(NullPointerException e){}

	}

}
