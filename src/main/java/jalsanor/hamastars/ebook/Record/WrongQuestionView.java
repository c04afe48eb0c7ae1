/*
 * Shows a draggable floating window that lists the quiz questions answered wrongly; tapping a row
 * sends the book to that question's page through Main.controller.jumpPage. initial must run first:
 * it picks pixel sizes for the platform and screen density, creates the shared params object and
 * calls buildWindow. buildWindow adds the header strip, the title and a corner button, then calls
 * buildLowerWindow, which rebuilds the middle band, the bottom strip and the result section for
 * the current list. updateResultSection stores a new list and rebuilds the lower part at a height
 * that fits it. The inner ResultSectionLayer builds a header row and a scrolling list of rows, and
 * release recycles the frame bitmaps.
 */
package jalsanor.hamastars.ebook.Record;

import static jalsanor.hamastars.ebook.Loader.Config.StringsDic;
import static jalsanor.hamastars.ebook.utility.GlobalSetting.defaultLanguage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.Record.RecordOperation.WrongData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.LanguageState;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class WrongQuestionView extends RelativeLayout implements OnGestureListener{
	ClickFunction clickFunction;
	Context activity; 
	RelativeLayout searchSection;
	RelativeLayout resultSection;
	TextView pageTitle;
	TextView contentTitle;
	/**
	 * Frame pieces: the three header images sit side by side in the first row, and the three
	 * bottom images sit under the middle band.
	 */
	ImageView leftLogobar,Logobar,rightLogobar,cleanButton,leftLogobottom,Logobottom,rightLogobottom,searchButton;
	List<WrongData> wrongDataList;
	RelativeLayout wrongQuestionView;
	Bitmap leftLogobarBitmap,LogobarBitmap,rightLogobarBitmap,leftLogobottomBitmap,LogobottomBitmap,rightLogobottomBitmap, backgroundBitmap2;
	TextView CaseTitle;
	
	
	/**
	 * Raw screen coordinates of the last touch event, kept so each move can add only the change
	 * since the previous event.
	 */
	private float lastX;
    private float lastY;
    /**
     * questionSectionHeight is the middle band's height when the list is empty. layerSideWidth is
     * the width of the band's left piece and the left offset of the result section.
     */
    int questionSectionHeight=40,layerSideWidth=6;
    
    /**
     * Pixel sizes used on phones and on tablets below high density; initial overwrites them on
     * high and extra-high density tablets.
     */
    private int leftWidth=3*2;
    private int rightWidth=4*2;
    private int logoWidth=161*2;
    private int logoHeight=24*2;
    private int bottomLogoHeight=4*2;
    private int editTextWidth=115*2;
    private int editTextHeight=25*2;
	
    
    /**
     * Height of the middle band, set only by buildLowerWindow. It is still 0 when the field
     * initializer below and initial's tablet branches read it, so those totals count only the
     * header and bottom parts.
     */
    int layerHeight;
    int layerWeight;
    
    
    /**
     * ratio stays 1 in this class, so every (int)(x*ratio) below equals x.
     */
    private double ratio=1;
    /**
     * Phone defaults: totalWidth = 6 + 322 + 8 = 336 and totalHeight = 48 + 0 + 8 = 56, because
     * field initializers run in textual order and layerHeight is still 0.
     */
    int totalWidth=leftWidth+logoWidth+rightWidth;
    int totalHeight=(int)(logoHeight* ratio)+layerHeight+2*4;
    final String DEV="WrongQuestionView";
    
	@SuppressLint("ClickableViewAccessibility")
	public WrongQuestionView(Context context)
	{
		super(context);
		this.activity = context;
		wrongQuestionView=this;
		// Reads the controller's click handlers, so Main.controller must already exist when this
		// view is constructed.
		clickFunction = Main.controller.clickFunction;
		mScrollDetector = new GestureDetector(activity, this);
	}
	
	int ScreenWidth,ScreenHeight;
	/**
	 * windowHeight is the result section's height when the list is not empty, and initial also
	 * uses it for vertical centering in portrait. ButtonLeftGap is a term in the list width
	 * formulas.
	 */
	int windowHeight=200+200,ButtonLeftGap=5;
	/**
	 * The extra-high check comes before the high check because any extra-high density also passes
	 * the high threshold. Example for an extra-high tablet: totalWidth = 12 + 644 + 16 = 672 and
	 * totalHeight = 96 + 0 + 16 = 112. For a high-density tablet: 9 + 483 + 12 = 504 wide and 72 +
	 * 12 = 84 high.
	 */
	public void initial(int screenWidth,int screenHeight)
	{
		setScreen(screenWidth,screenHeight);
		// for tablet mode
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)
			{
				questionSectionHeight=40*2;
				layerSideWidth=6*2;
				leftWidth=3*2*2;
				rightWidth=4*2*2;
				logoWidth=161*2*2;
				logoHeight=24*2*2;
				bottomLogoHeight=8*2;
				editTextWidth=115*2*2;
				editTextHeight=25*2*2;
				totalWidth=leftWidth+logoWidth+rightWidth;
				totalHeight=(int)(logoHeight* ratio)+layerHeight+4*4;
				windowHeight=400*2;
			}
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH)
			{
				questionSectionHeight=40*3/2;
				layerSideWidth=6*3/2;
				leftWidth=3*3;
				rightWidth=4*3;
				logoWidth=161*3;
				logoHeight=24*3;
				bottomLogoHeight=8*3/2;
				editTextWidth=115*3;
				editTextHeight=25*3;
				totalWidth=leftWidth+logoWidth+rightWidth;
				totalHeight=(int)(logoHeight* ratio)+layerHeight+3*4;
				windowHeight=400*3/2;
			}
		}
		
		// Centers the window horizontally; on a 1080-wide phone the left margin is (1080 - 336) /
		// 2 = 372. In landscape the window is pinned 5 px from the top. In portrait it is centered
		// on windowHeight rather than on its real height, so a 1920-high screen gives (1920 - 400)
		// / 2 = 760.
		params = new LayoutParams(totalWidth, totalHeight);
		params.leftMargin = (screenWidth-totalWidth)/2;
		if(screenWidth>screenHeight)
			params.topMargin=5;
		else
			params.topMargin = (screenHeight-windowHeight)/2;
		// onTouchEvent and buildLowerWindow mutate this same params object later, so it must stay
		// the one attached to the view.
		this.setLayoutParams(params);
		buildWindow();
	}
	public void setScreen(int screenWidth,int screenHeight)
	{
		ScreenWidth=screenWidth;
		ScreenHeight=screenHeight;
	}
	
	public void buildWindow()
	{
		// Side of the square corner button: 80 px on extra-high tablets, 60 px on high-density
		// tablets, 40 px everywhere else.
		int buttonSide=40;
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)
			{
				buttonSide=80;
			}
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH)
			{
				buttonSide=60;
			}
			else
			{
				buttonSide=40;
			}
		}
		else
		{
			buttonSide=40;
		}
		// The header strip has left, centre and right pieces at x = 0, x = leftWidth and x =
		// leftWidth + logoWidth, all logoHeight tall.
		leftLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");
		leftLogobar = new ImageView(activity);
		leftLogobar.setBackground(new BitmapDrawable(null, leftLogobarBitmap));
		leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, (int)(logoHeight* ratio)));
		this.addView(leftLogobar);
		
		LogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");
		Logobar = new ImageView(activity);
		Logobar.setBackground(new BitmapDrawable(null, LogobarBitmap));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(logoWidth, (int)(logoHeight* ratio));
		params2.leftMargin = leftWidth;
		Logobar.setLayoutParams(params2);
		this.addView(Logobar);
		
		rightLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");
		rightLogobar = new ImageView(activity);
		rightLogobar.setBackground(new BitmapDrawable(null, rightLogobarBitmap));
		params2 = new RelativeLayout.LayoutParams(rightWidth, (int)(logoHeight* ratio));
		params2.leftMargin = leftWidth+logoWidth;
		rightLogobar.setLayoutParams(params2);
		this.addView(rightLogobar);
		
		
		// The traditional-Chinese case is tested on the controller's current languageState; the
		// other languages are tested on the static defaultLanguage. If no branch matches, the
		// title gets no text. Single-language builds use the plain key.
		CaseTitle = new TextView(activity);
		if(Config.isMultiLanguageEnable)
		{
			if (Main.controller.languageState==LanguageState.tw)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListTW"));
			}
			else if (defaultLanguage==DefaultLanguage.th)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListTH"));
			}
			else if (defaultLanguage==DefaultLanguage.id)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListID"));
			}
			else if (defaultLanguage==DefaultLanguage.vi)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListVI"));
			}
			else if (defaultLanguage==DefaultLanguage.en)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListEN"));
			}
		}
		else
		{
			CaseTitle.setText(StringsDic.get("wrongAnswerList"));
		}
		CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		// The first size follows the window scale. On phones it is then replaced by a size derived
		// from Config.scaledTextValue.
		CaseTitle.setTextSize((int) (25*Config.WindowSizeRatio));
		if(Config.platForm == GlobalSetting.PlatForm.Phone)
			CaseTitle.setTextSize(24/Config.scaledTextValue);
		CaseTitle.setTextColor(Color.BLACK);
		params2 = new RelativeLayout.LayoutParams((int)(logoWidth* ratio), (int)(logoHeight* ratio));
		params2.topMargin = (int) (2*ratio);
		// Centres the title's box across the full header and then shifts it 5 px left. On a phone
		// this gives 336/2 - 322/2 - 5 = 2.
		params2.leftMargin = (int)((leftWidth+logoWidth+rightWidth)/2-logoWidth* ratio/2-5);
		CaseTitle.setLayoutParams(params2);
		this.addView(CaseTitle);
		
		// In leader-exam random-question mode the corner button minimizes the window, and its
		// bitmap is kept in backgroundBitmap2 so release can recycle it. Otherwise it closes the
		// window. Either way it sits 7 px from the right edge: 336 - 40 - 7 = 289 on a phone.
		if(Config.isLeaderExam&&GlobalSetting.isRandomQuestion)
		{
			ImageView searchButton = new ImageView(activity);
			backgroundBitmap2=RandomQuestionMain.LoadImage("reviseViewHideButton.png");
			searchButton.setBackground(new BitmapDrawable(null, backgroundBitmap2));
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
			params3.leftMargin = totalWidth-buttonSide-7;
			params3.topMargin = 5;
			searchButton.setLayoutParams(params3);
			searchButton.setOnClickListener(clickFunction.wrongQuestionMinButton);
			this.addView(searchButton);
		}
		else
		{
			ImageView searchButton = new ImageView(activity);
			Bitmap  bitmap2=RandomQuestionMain.LoadImage("wrong_close.png");
			searchButton.setBackground(new BitmapDrawable(null, bitmap2));
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
			params3.leftMargin = totalWidth-buttonSide-7;
			params3.topMargin = 5;
			searchButton.setLayoutParams(params3);
			searchButton.setOnClickListener(clickFunction.wrongQuestionCloseButton);
			this.addView(searchButton);
		}
		
	
		
		
		// Builds the lower part at its base height. updateResultSection later rebuilds it taller
		// once there are rows.
		buildLowerWindow(questionSectionHeight);
	}

	/**
	 * Called once from buildWindow and again on every updateResultSection, so each child it owns
	 * is removed and recreated rather than added twice. With the phone base height this gives 48 +
	 * 40 + 8 = 96.
	 */
	public void buildLowerWindow(int height)
	{
		layerHeight=height;
		totalHeight=(int)(logoHeight* ratio)+layerHeight+bottomLogoHeight;
		Bitmap layerbitmap = LoadAssetsImage.loadBitmap("drawbox_04.png");
		// The three band pieces are drawables, not child views, so dispatchDraw paints them behind
		// the children. Their bounds are in this view's coordinates. On a phone with height 40,
		// the left piece spans x 0..6, the centre 6..328 and the right 328..336, all on y 48..88.
		LayerLeft = new BitmapDrawable(layerbitmap);
		LayerLeft.setBounds(0, (int) (logoHeight*ratio),(int) (layerSideWidth*ratio), layerHeight+(int) (logoHeight*ratio));
		
		Bitmap layerbitmap2 = LoadAssetsImage.loadBitmap("drawbox_05.png");
		LayerCenter = new BitmapDrawable(layerbitmap2);
		LayerCenter.setBounds((int) (layerSideWidth*ratio),(int) (logoHeight*ratio),leftWidth+logoWidth, layerHeight+(int) (logoHeight*ratio));
		
		layerbitmap2 = LoadAssetsImage.loadBitmap("drawbox_06.png");
		LayerRight = new BitmapDrawable(layerbitmap2);
		LayerRight.setBounds(leftWidth+logoWidth,(int) (logoHeight*ratio), totalWidth, layerHeight+(int) (logoHeight*ratio));
		
		
		leftLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_07.png");
		// Drops the bottom piece from the previous call before making a new one, so the bottom
		// strip never stacks up.
		this.removeView(leftLogobottom);
		leftLogobottom = new ImageView(activity);
		leftLogobottom.setBackground(new BitmapDrawable(null, leftLogobottomBitmap));
		leftLogobottom.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, (int)(logoHeight* ratio)));
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(leftWidth, (int) (bottomLogoHeight*ratio));
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(params2);
		// The bottom strip starts right under the band: 48 + 40 = 88 on a phone at base height.
		params3.topMargin = (int) (logoHeight*ratio)+layerHeight;
		leftLogobottom.setLayoutParams(params3);
		this.addView(leftLogobottom);
		
		LogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_08.png");
		this.removeView(Logobottom);
		Logobottom = new ImageView(activity);
		Logobottom.setBackground(new BitmapDrawable(null, LogobottomBitmap));
		params3 = new RelativeLayout.LayoutParams(logoWidth, (int) (bottomLogoHeight*ratio));
		params3.leftMargin = leftWidth;
		params3.topMargin = (int) (logoHeight*ratio)+layerHeight;
		Logobottom.setLayoutParams(params3);
		this.addView(Logobottom);
		
		rightLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_09.png");
		this.removeView(rightLogobottom);
		rightLogobottom = new ImageView(activity);
		rightLogobottom.setBackground(new BitmapDrawable(null, rightLogobottomBitmap));
		params2 = new RelativeLayout.LayoutParams(rightWidth, (int) (bottomLogoHeight*ratio));
		params3=new RelativeLayout.LayoutParams(params2);
		params3.leftMargin = leftWidth+logoWidth;
		params3.topMargin = (int) (logoHeight*ratio)+layerHeight;
		rightLogobottom.setLayoutParams(params3);
		this.addView(rightLogobottom);


		
		// Switches the shared params to WRAP_CONTENT so the window grows or shrinks to fit the
		// rebuilt children. This needs the params object that initial creates.
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		Main.controller.wrongQuestionView.setLayoutParams(params);
		
		// The old result section and its rows are detached before a new one is built for the
		// current list.
		if(resultSection!=null)
		{
			resultSection.removeAllViews();
			this.removeView(resultSection);
		}
		resultSection = new RelativeLayout(activity);
		// An empty or missing list gets a 10 px placeholder strip; a non-empty list gets a
		// windowHeight-tall area. Either way it sits over the band, just below the header and
		// inset by layerSideWidth.
		if(wrongDataList==null||wrongDataList.size()==0)
		{
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 10);
		}
		else
		{
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth,windowHeight);
		}
		resultSectionParams.topMargin = (int) (logoHeight*ratio);
		resultSectionParams.leftMargin = (int) (layerSideWidth*ratio);
		resultSection.setLayoutParams(resultSectionParams);
		resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));
		if(wrongDataList!=null&&wrongDataList.size()!=0)
		{
			resultSectionLayer = new ResultSectionLayer(activity);
			// Phone width: 230 + 8 + 5 + 70 = 313. For 320+ dpi tablets it is 460 + 16 + 5 + 140 = 621,
			// and for 240 dpi tablets 345 + 12 + 5 + 105 = 467. These formulas match the header width in
			// ResultSectionLayer.initial, so keep the two in step.
			int edtWidth=editTextWidth+8+ButtonLeftGap+70;
			// The list height is windowHeight. Only its width changes with the tablet density.
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(edtWidth, windowHeight);
			if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)
			{
				edtWidth=editTextWidth+2*8+ButtonLeftGap+70*2;
				params6.width=edtWidth;
			}
			else if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH)
			{
				edtWidth=editTextWidth+12+ButtonLeftGap+70*3/2;
				params6.width=edtWidth;
			}
			params6.topMargin = 0;
			params6.leftMargin = 5;
			resultSectionLayer.setLayoutParams(params6);
			resultSectionLayer.setBackgroundColor(Color.YELLOW);
			// initial must come before updateLinearLayout, because initial creates the
			// LinearLayout that updateLinearLayout fills.
			resultSectionLayer.initial();
			resultSectionLayer.updateLinearLayout(wrongDataList);
			resultSection.addView(resultSectionLayer);
		}
		this.addView(resultSection);
		
		
	}
	
	/**
	 * Stores the caller's list by reference, not as a copy. For a non-empty list the band height
	 * is questionSectionHeight plus a density step: 80 + 720 = 800, 60 + 540 = 600, or 40 + 360 =
	 * 400. Each equals that configuration's windowHeight, so the band spans the whole list. An
	 * empty or null list keeps the base height.
	 */
	public void updateResultSection(List<WrongData> wrongResultList)
	{
		this.wrongDataList=wrongResultList;
		Log.d("WrongQuestionView", "updateResultSection");
		if(resultSection!=null)
		{
			resultSection.removeAllViews();
			this.removeView(resultSection);
		}
		resultSection = new RelativeLayout(activity);
		// 60 px tall when there is nothing to list, windowHeight otherwise. The top margin here is
		// 0, unlike the section built in buildLowerWindow.
		if(wrongResultList==null||wrongResultList.size()==0)
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 60);
		else
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
		resultSectionParams.topMargin = 0;
		resultSectionParams.leftMargin = (int) (layerSideWidth*ratio);
		resultSection.setLayoutParams(resultSectionParams);
		resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));
		this.addView(resultSection);
		
		if(wrongResultList!=null&&wrongResultList.size()!=0)
		{
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)
					buildLowerWindow((questionSectionHeight+720));
				else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH)
					buildLowerWindow(questionSectionHeight+360*3/2);
				else
					buildLowerWindow((questionSectionHeight+360));
			}
			else
			{
				buildLowerWindow((questionSectionHeight+360));
			}
		}
		else
			buildLowerWindow(questionSectionHeight);
	}
	
	
	
	
	RelativeLayout.LayoutParams params;
	GestureDetector mScrollDetector;
    private Drawable LayerLeft,LayerCenter,LayerRight;
	ResultSectionLayer resultSectionLayer;
	RelativeLayout.LayoutParams resultSectionParams;
	/**
	 * Paints the band pieces first so the child views draw on top of them. If a band drawable is
	 * still null because buildLowerWindow has not run, or anything else throws a RuntimeException,
	 * the error is only logged and the children are not drawn for that frame.
	 */
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		try
		{
			LayerLeft.draw(canvas);
			LayerCenter.draw(canvas);
			LayerRight.draw(canvas);		
			super.dispatchDraw(canvas);
		}
		catch(RuntimeException e)
		{
			Log.e("WrongQuestionView","RuntimeException "+e.toString());
		}
	}
	
	
	// Drags the window around by its margins
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
    	case MotionEvent.ACTION_DOWN:   
            	lastX = event.getRawX();
            	lastY = event.getRawY();      
    		break;
    	case MotionEvent.ACTION_MOVE:
    		int dx = (int) (event.getRawX() - lastX);
    		int dy = (int) (event.getRawY() - lastY);
    		lastX = event.getRawX();
    		lastY = event.getRawY();
            params.topMargin += dy;
            params.leftMargin += dx;
            this.requestLayout();
    		break;
    	}
        return true;
    } 
	
	/**
	 * The gesture-listener callbacks all do nothing; dragging is handled in onTouchEvent.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}
	/**
	 * Call only when the window is being discarded, because drawing after this would reach
	 * recycled bitmaps. The list is the one passed to updateResultSection, so clear() also empties
	 * the caller's list.
	 */
	public void release() 
	{
		if(wrongDataList!=null)
		{
			wrongDataList.clear();
			wrongDataList=null;
		}
		if(leftLogobarBitmap!=null)
		    leftLogobarBitmap.recycle();
		if(LogobarBitmap!=null)
		    LogobarBitmap.recycle();
		if(rightLogobarBitmap!=null)
		    rightLogobarBitmap.recycle();
		if(leftLogobottomBitmap!=null)
		    leftLogobottomBitmap.recycle();
		if(LogobottomBitmap!=null)
		    LogobottomBitmap.recycle();
		if(rightLogobottomBitmap!=null)
		    rightLogobottomBitmap.recycle();
		if( backgroundBitmap2!=null)
		    backgroundBitmap2.recycle();
		if(searchSection!=null)
			searchSection.removeAllViews();
		if(resultSection!=null)
			resultSection.removeAllViews();
		if(resultSectionLayer!=null)
			resultSectionLayer.removeAllViews();
	}
	/**
	 * pageTitle exists only in leader-exam mode, and both titles exist only after
	 * ResultSectionLayer.initial() has run. A missing pageTitle is skipped; the NullPointerException
	 * catch ends the update if contentTitle is missing. When no branch matches, the texts stay as they are.
	 */
	public void updateLanguageText() 
	{
		// Unlike buildWindow and initial, this method does not check isMultiLanguageEnable before
		// picking keys.
		try
		{
			if (Main.controller.languageState==LanguageState.tw)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListTW"));
				if(pageTitle!=null)
					pageTitle.setText(StringsDic.get("pageTW"));
				contentTitle.setText(StringsDic.get("QuizTW"));
			}
			else if (defaultLanguage==DefaultLanguage.th)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListTH"));
				if(pageTitle!=null)
					pageTitle.setText(StringsDic.get("pageTH"));
				contentTitle.setText(StringsDic.get("QuizTH"));
			}
			else if (defaultLanguage==DefaultLanguage.id)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListID"));
				if(pageTitle!=null)
					pageTitle.setText(StringsDic.get("pageID"));
				contentTitle.setText(StringsDic.get("QuizID"));
			}
			else if (defaultLanguage==DefaultLanguage.vi)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListVI"));
				if(pageTitle!=null)
					pageTitle.setText(StringsDic.get("pageVI"));
				contentTitle.setText(StringsDic.get("QuizVI"));
			}
			else if (defaultLanguage==DefaultLanguage.en)
			{
				CaseTitle.setText(StringsDic.get("wrongAnswerListEN"));
				if(pageTitle!=null)
					pageTitle.setText(StringsDic.get("pageEN"));
				contentTitle.setText(StringsDic.get("QuizEN"));
			}
			// Rebuilds the rows so each question description switches between the primary and the
			// second-language question bank. A NullPointerException from that lookup is absorbed
			// by the catch below.
			if(resultSectionLayer!=null)
				resultSectionLayer.updateLinearLayout(wrongDataList);
		}
		catch(NullPointerException e)
		{
			
		}
		
	}
	
    /**
     * Header row and scrolling list placed inside the result section. It creates the outer
     * pageTitle and contentTitle fields, so updateLanguageText can reach those titles only after
     * initial has run here. menuHeight is the header row's height, and the list starts below it.
     */
    class ResultSectionLayer extends RelativeLayout
	{
		LinearLayout linearLayout;
		RelativeLayout.LayoutParams pageTitleParams;
		int menuHeight=50,fontSize=25;
		RelativeLayout.LayoutParams contentTitleParams;
		
		
		public ResultSectionLayer(Context context)
		{
			super(context);
		}

		/**
		 * pageTitle is created only in leader-exam mode, as a 60 px wide header at x = 0.
		 * contentTitle is always created.
		 */
		public void initial()
		{
			if(Config.isLeaderExam)
			{
				pageTitle = new TextView(activity);
				if(Config.isMultiLanguageEnable)
				{
					if (Main.controller.languageState==LanguageState.tw)
					{
						pageTitle.setText(StringsDic.get("pageTW"));
					}
					else if (defaultLanguage==DefaultLanguage.th)
					{
						pageTitle.setText(StringsDic.get("pageTH"));
					}
					else if (defaultLanguage==DefaultLanguage.id)
					{
						pageTitle.setText(StringsDic.get("pageID"));
					}
					else if (defaultLanguage==DefaultLanguage.vi)
					{
						pageTitle.setText(StringsDic.get("pageVI"));
					}
					else if (defaultLanguage==DefaultLanguage.en)
					{
						pageTitle.setText(StringsDic.get("pageEN"));
					}
				}
				else
				{
					pageTitle.setText(StringsDic.get("page"));
				}
				pageTitle.setGravity(Gravity.LEFT);
				pageTitle.setTextSize((int) (fontSize*Config.WindowSizeRatio));
				if(Config.platForm == GlobalSetting.PlatForm.Phone)
					pageTitle.setTextSize((fontSize-8)/Config.scaledTextValue);
				pageTitle.setTextColor(Color.BLACK);
				pageTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
				pageTitleParams = new RelativeLayout.LayoutParams(60, menuHeight);
				pageTitleParams.topMargin = 0;
				pageTitleParams.leftMargin = 0;
				pageTitle.setLayoutParams(pageTitleParams);
				this.addView(pageTitle);
			}
			
			contentTitle = new TextView(activity);
			if(Config.isMultiLanguageEnable)
			{
				if (Main.controller.languageState==LanguageState.tw)
				{
					contentTitle.setText(StringsDic.get("QuizTW"));
				}
				else if (defaultLanguage==DefaultLanguage.th)
				{
					contentTitle.setText(StringsDic.get("QuizTH"));
				}
				else if (defaultLanguage==DefaultLanguage.id)
				{
					contentTitle.setText(StringsDic.get("QuizID"));
				}
				else if (defaultLanguage==DefaultLanguage.vi)
				{
					contentTitle.setText(StringsDic.get("QuizVI"));
				}
				else if (defaultLanguage==DefaultLanguage.en)
				{
					contentTitle.setText(StringsDic.get("QuizEN"));
				}
			}
			else
			{
				contentTitle.setText(StringsDic.get("Quiz"));
			}
			contentTitle.setGravity(Gravity.CENTER);
			contentTitle.setTextSize(fontSize);
			contentTitle.setTextColor(Color.BLACK);			
			if(Config.platForm == GlobalSetting.PlatForm.Phone)
				contentTitle.setTextSize((fontSize-5)/Config.scaledTextValue);
			contentTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
			// Leader-exam width follows the same formula as the list width in buildLowerWindow,
			// starting at x = 0. Otherwise the title starts at x = 60 and is 60 px narrower: 313 -
			// 60 = 253 on a phone.
			if(Config.isLeaderExam)
			{
				int contentlen=(editTextWidth+8+ButtonLeftGap+70);
				contentTitleParams = new RelativeLayout.LayoutParams(contentlen, menuHeight);
				if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)
				{
					contentTitleParams.width=editTextWidth+2*8+ButtonLeftGap+70*2;
				}
				else if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH)
				{
					contentTitleParams.width=editTextWidth+12+ButtonLeftGap+70*3/2;
				}
				contentTitleParams.topMargin = 0;
				contentTitleParams.leftMargin = 0;
				contentTitle.setLayoutParams(contentTitleParams);
				this.addView(contentTitle);
			}
			else
			{
				int contentlen=(editTextWidth+8+ButtonLeftGap+70-60);
				contentTitleParams = new RelativeLayout.LayoutParams(contentlen, menuHeight);
				contentTitleParams.topMargin = 0;
				contentTitleParams.leftMargin = 60;
				contentTitle.setLayoutParams(contentTitleParams);
				this.addView(contentTitle);
			}
			
			// The ScrollView starts menuHeight (50 px) down, so the rows scroll under a fixed
			// header.
			linearLayout = new LinearLayout(activity);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			params2.topMargin = 0;
			params2.leftMargin = 0;
			linearLayout.setBackgroundColor(Color.WHITE);
			linearLayout.setLayoutParams(params2);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ScrollView scrollView = new ScrollView(activity);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			params3.leftMargin = 0;
			params3.topMargin = menuHeight;
			scrollView.setLayoutParams(params3);
			scrollView.setBackgroundColor(Color.WHITE);
		    scrollView.addView(linearLayout);
		    this.addView(scrollView);
			
		}

		@SuppressWarnings("unchecked")
		public void updateLinearLayout(List<WrongData> wrongDataList)
		{
			Log.d("WrongQuestionView", "updateLinearLayout");
			linearLayout.removeAllViews();
				
			if( wrongDataList != null && wrongDataList.size()!=0 )
			{	
				Log.d("WrongQuestionView", "updateLinearLayout wrongDataList not null");
				List<HashMap<String, Object>> questionList=(List<HashMap<String, Object>>)((HashMap<String, Object>)LocalRecordOperation.QuestionBaseDictionary.get("singleChoiceDictionary")).get("singleChoiceList");
				List<HashMap<String, Object>> secondLanguageQuestionList=null;
				if(Config.isMultiLanguageEnable)
				{
					try{
						secondLanguageQuestionList=(List<HashMap<String, Object>>)((HashMap<String, Object>)LocalRecordOperation.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary")).get("singleChoiceList");
					}
					catch(NullPointerException e)
					{
						secondLanguageQuestionList=null;
					}
				}
				
				WrongData result;
			    for (int t=0; t<wrongDataList.size(); t++)
			    {
			    	result = wrongDataList.get(t);
					// Identifier is a 1-based number in text form, so "12" selects index 11. A
					// non-numeric Identifier, or one past the list's end, throws here, and this
					// method does not catch it.
					HashMap<String, Object> data=questionList.get(Integer.parseInt(result.Identifier) - 1);
					Log.d("mmmh", t+" "+result.Identifier+" "+ result.page + " "+ result.serialNum);
					
					
					TextView textView ;
					if(Config.isLeaderExam)
					{
						textView = new TextView(activity);
						textView.setText(""+(result.page+1));
						textView.setTextColor(Color.BLACK);
						pageTitleParams.height = menuHeight+10;
						textView.setLayoutParams(pageTitleParams);
						textView.setTag(result);
						textView.setTextSize(fontSize);
						if(Config.platForm == GlobalSetting.PlatForm.Phone)
							textView.setTextSize((fontSize-8)/Config.scaledTextValue);
						textView.setOnClickListener(ItemClick);
					}
					
					textView = new TextView(activity);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					// Traditional Chinese and single-language builds show the primary bank's
					// description. Other languages take the same index from the second-language
					// bank, which throws NullPointerException if that bank could not be loaded.
					if(Config.isMultiLanguageEnable)
					{
						if (Main.controller.languageState==LanguageState.tw)
						{
							textView.setText(result.serialNum + ". " + data.get("Description").toString());
						}
						else
						{
							HashMap<String, Object> secondLanguageData=secondLanguageQuestionList.get(Integer.parseInt(result.Identifier) - 1);
							textView.setText(result.serialNum + ". " + secondLanguageData.get("Description").toString());
						}
					}
					else
					{
						textView.setText(result.serialNum + ". " + data.get("Description").toString());
					}
					textView.setTextSize(fontSize-8);
					if(Config.platForm == GlobalSetting.PlatForm.Phone)
						textView.setTextSize((fontSize-8)/Config.scaledTextValue);
					textView.setTextColor(Color.BLACK);
					textView.setSingleLine(true);
					// Rows reuse the header's params object for their width and left margin, set
					// to 60 px tall. Because that object is shared, the header contentTitle also
					// takes the new height.
					contentTitleParams.height = menuHeight+10;
					textView.setLayoutParams(contentTitleParams);
					// The tag carries the WrongData so ItemClick can read its page.
					textView.setTag(result);
					textView.setOnClickListener(ItemClick);
					textView.setBackgroundColor(Color.TRANSPARENT);
					// Each row is wrapped in a RelativeLayout because its
					// RelativeLayout.LayoutParams, margins included, only take effect under a
					// RelativeLayout parent.
					RelativeLayout layout = new RelativeLayout(activity);
					layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					layout.addView(textView);
					// A 2 px grey divider follows every row.
					TextView lineView = new TextView(activity);
					lineView.setBackgroundColor(Color.parseColor("#c9c9c9"));
					lineView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,2));
					linearLayout.addView(layout);
					linearLayout.addView(lineView);				
				}
				
			}
		}
			
	}

    /**
     * Depends on the tag set in updateLinearLayout being a WrongData. It passes the stored page
     * value unchanged to jumpPage.
     */
    public OnClickListener ItemClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			WrongData result = (WrongData) v.getTag();
			Log.d("WrongQuestionView", "page: "+result.page);
			Main.controller.jumpPage(result.page);
		}
	}; 
}
