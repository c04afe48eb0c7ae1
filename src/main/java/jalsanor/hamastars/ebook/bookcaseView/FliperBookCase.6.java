package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

// Main control of the bookcase
public class FliperBookCase extends Activity {

	public RelativeLayout filperbookcase;
	public Context activity;
	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;
	public ArrayList<BookCache.BookXmlData> XmlList;
	private ArrayList<BookCaseLayer> Layrlist;
	public static BookCache bookCache;

	private RelativeLayout topBarLayout;

	private LinearLayout rightMarginButtonLinearLayout;
	private LinearLayout leftMarginButtonLinearLayout;
	
	RelativeLayout.LayoutParams buttonParams2;
	RelativeLayout.LayoutParams buttonParams3;
	RelativeLayout.LayoutParams categoryParams;
	RelativeLayout.LayoutParams normallButtonParams;

	private ImageView leftLogobar;
	private ImageView Logobar;
	private TextView CaseTitle;
	public Spinner categoriesapaner;
	private ImageView rightLogobar;
	private RelativeLayout.LayoutParams logoParams;
	
	public static ScrollView ScrollByBookImage;
	private ImageView detailButton;
	private ImageView normalButton;
	private ImageView categoryButton; 
	private ImageView closeButton;

	
	public static int logoWidth = 183;
	private int categoryButtonWidth;
	private int categoryButtonHeight;	
	private int normalButtonWidth;
	private int normalButtonHeight;
	private int detailButtonWidth;
	private int detailButtonHeight;
	private int leftWidth;
	private int rightWidth;
	private int closeButtonWidth;
	private int closeButtonHeight;
	public static int logoBarHeight=43;
	
	private int totalCase;
	private int layerBookNum;
	public int categoryState;
	private int defaultBookCase;
	private int prepareLayer;
	private boolean fliperEnable;

	public View.OnClickListener ChangeCategory;
	public View.OnClickListener EnterBookCategory;
	public View.OnClickListener Close;
	private AdapterView.OnItemSelectedListener spinnerListener;
	
	// Builds the top bar
	private void buildBar() {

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
			// The three pieces tile the bar. With an 800 screen and side pieces 100 wide, the
			// middle is 600 wide at x = 100 and the right piece starts at x = 700.
			rightLogoParams.leftMargin = Config.ScreenWidth - rightWidth;

			rightLogobar = new ImageView(activity);
			rightLogobar.setBackgroundResource(Config.BookCaseTemplateList[2]);
			rightLogobar.setLayoutParams(rightLogoParams);
			filperbookcase.addView(rightLogobar);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					logoWidth, logoBarHeight);
			titleParams.topMargin = 2;
			// This centres the title: 800 / 2 - 183 / 2 - 5 places it at 304.
			titleParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2 - 5;

			// title set up
			CaseTitle = new TextView(activity);
			CaseTitle.setText(Config.TargetBookcase);
			CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			CaseTitle.setTextSize((int) (Config.WindowSizeRatio * 25.0F));
			// setTextColor takes entry 7 as a colour value, while entries 0 to 2 are used as
			// background resource ids.
			CaseTitle.setTextColor(Config.BookCaseTemplateList[7]);
			CaseTitle.setLayoutParams(titleParams);
			filperbookcase.addView(CaseTitle);
			
			if (Config.BookCaseComboBox == 1) {
				Log.d("EB","Config.BookCaseComboBox==1");
				categoriesapaner = new Spinner(activity);
				RelativeLayout.LayoutParams SparParams;
				// From osVersion 11 the spinner takes a sixth of the screen width, otherwise a
				// quarter. A height 2 less than the bar plus a top margin of 2 puts its bottom on
				// the bar's bottom edge.
				if (Config.osVersion >= 11 )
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
		// The eBag layout stops here, so it gets no bar buttons, no changeBackgroundType call and
		// no reordering of the button groups.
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
			// Here setCategoryView runs before categoryState is loaded, so it sees the value
			// categoryState held before this call.
			setCategoryView();
			categoryState = SettingView.setupData.BookCaseCategoryState;
		} else if (Config.bookCaseBarVersion.equals("13")) {
			Log.d("FliperBookCase","bookCaseBarVersion 13");
			initialLogo();
			initialLeftBackToCategoryButton();
			initialRightBookCaseSwitchButton();
			// This bar version ignores the stored setting and always uses category state 1.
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
			setCategoryView();
			categoryState = SettingView.setupData.BookCaseCategoryState;			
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
			// This version does not call setCategoryView; it shows the normal flipper and hides
			// the detail flipper directly.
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
			Log.d("FliperBookCase","bookCaseBarVersion 1");
			initialLogo();
			initialBackButton();
			threeButton();
			setCategoryView();
		}
		
		changeBackgroundType();
		// Each button group moves to the top of topBarLayout's drawing order; the left group is
		// raised last, so it draws above the right one where they overlap.
		rightMarginButtonLinearLayout.bringToFront(); 
		leftMarginButtonLinearLayout.bringToFront();
	}

	// Builds the normal, detail, category and close buttons
	private void threeButton() {
		// gap to the right screen edge, scaled with the screen density
		int tt = 5;
		
		// create Bookcase button
		normalButton = new ImageView(activity);
		normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage
				.loadBitmap("normalon.png")));

		// Button sizes are multiplied in place, so each call to threeButton scales them again. At
		// 320 dpi and above sizes double and tt is 10. At 240 dpi and above they grow by 1.5, so a
		// width of 40 becomes 60 and tt becomes 7. Close button sizes are not scaled.
		if (Config.device_screenLayoutDpi >= 320) {
			normalButtonWidth = normalButtonWidth*2;
			normalButtonHeight = normalButtonHeight*2;
			detailButtonWidth = detailButtonWidth*2;
			detailButtonHeight = detailButtonHeight*2;
			categoryButtonWidth = categoryButtonWidth*2;
			categoryButtonHeight = categoryButtonHeight*2;			
			tt = 10;

		} else if (Config.device_screenLayoutDpi >= 240) {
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
			// The normal, detail and close buttons sit side by side, ending tt from the right
			// edge. With an 800 screen, tt 5 and widths 40, 40 and 30, normal starts at 685,
			// detail at 725 and close at 765.
			normallButtonParams.leftMargin = Config.ScreenWidth - tt - (normalButtonWidth+detailButtonWidth+closeButtonWidth);			
		}
		// Centred vertically in the bar: (43 - 30) / 2 gives a top margin of 6.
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
			
			// The close button is positioned absolutely in the bookcase layout, not in the right
			// button row.
			filperbookcase.addView(closeButton);
		}
		
		
		// Resize the buttons when they overlap the logo.

		if (logoParams.leftMargin + logoParams.width > normallButtonParams.leftMargin) 
		{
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
 		
 		// setMargins replaces the leftMargin computed above; only the widths carry over into the
 		// horizontal row, where a 10 px right margin spaces the buttons.
 		categoryParams.setMargins(0, 0, 10, 0);
		// Buttons appear in the order they are added: category, then normal, then detail.
		rightMarginButtonLinearLayout.addView(categoryButton);

 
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
 
	
	public void buildBookCase() {

		layerBookNum = Config.ScreenWidth
				/ (bookCache.bookHeight + bookCache.imageGap * 2);
		
		// Books per layer is the screen width divided by one book slot: bookHeight plus an
		// imageGap on each side. For example, 800 / (140 + 2 * 10) gives 5. The screen must hold
		// at least one slot, or the divisions below throw ArithmeticException.
		prepareLayer = (XmlList.size() / layerBookNum) + 1;
		if (prepareLayer < 7) {
			prepareLayer = 7;
		}
		
		if(fliperEnable)
		{
			// In flip mode each case holds 7 layers. With 80 books and 5 per layer, 80 / 35 is 2
			// with remainder 10, so there are 3 cases.
			totalCase = XmlList.size() / (layerBookNum * 7);
			if (XmlList.size() % (layerBookNum * 7) != 0) {
				totalCase++;
			}
		}
		else
		{
			// Since prepareLayer is at least XmlList.size() / layerBookNum + 1, one case always
			// holds every book here. With 80 books and 5 per layer, 80 / (5 * 17) is 0 with a
			// remainder, so totalCase is 1.
			totalCase = XmlList.size() / (layerBookNum * prepareLayer);
			if (XmlList.size() % (layerBookNum * prepareLayer) != 0) {
				totalCase++;
			}
		}

		// An empty XmlList gives 0 cases; one case is kept so the flipper still has an empty page.
		if (totalCase < 1) {
			totalCase = 1;
		}
 
		
		Log.d("FliperBookCase","totalCase = " + totalCase);
		// Clearing the list and the flippers lets a repeated call replace the pages instead of
		// appending to them. The normal flipper is rebuilt only when normal view is enabled.
		Layrlist.clear();
		if (Config.bookCaseNormalViewEnable) {
			flipper.removeAllViews();
			for (int i = 0; i < totalCase; i++) {
				ScrollView scroll = initialBookcase("");
 
				flipper.addView(scroll);
 				// Each page gets its own fling listener, so swiping works on every case.
 				scroll.setOnTouchListener(new FlingBookCaseEventFunction(activity));
			}
		}
 
		flipperDetail.removeAllViews();
		// This static field is replaced on every rebuild, so any outside reference to it must be
		// re-read afterwards.
		ScrollByBookImage = initialBookDetail(false, "");
		RelativeLayout.LayoutParams BookImagelp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		BookImagelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The detail view starts below the top bar and leaves half a bar free at the bottom; with
		// 43 that is 43 on top and 21 below.
		BookImagelp.topMargin = logoBarHeight;
		BookImagelp.bottomMargin = logoBarHeight / 2;
		RelativeLayout rll = new RelativeLayout(activity);
		rll.addView(ScrollByBookImage, BookImagelp);
		flipperDetail.addView(rll);
	 

		initialBook();
		
		changeBackgroundType();
		 
	}
	


}
