/*
 * Builds a full-screen page that lists book categories as an indented tree and lets the user add
 * new ones. onCreate lays out a top bar and a scrolling section. initialBookCategorySectionV2 then
 * records any category folders on storage that the database lacks, orders the database categories
 * so each parent comes before its descendants, and creates one row per category with its book
 * count. When currentEditState is on, the rebuild puts an input row first; editEnd passes the
 * typed name to newCreateCate, which inserts a record, creates its folder under the chosen
 * parent's path and rebuilds the list. Row and bar-button clicks go to a BookCategoryEventFunction
 * built with this activity as its context, and the chosen parent is carried as the tag of
 * parentCategorySelectButton.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.EventFunction.BookCategoryEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

// 編輯分類書
public class BookCategoryMain extends Activity {
	/**
	 * Log tag passed to the Log and DebugMessage calls below.
	 */
	String DEV = "BookCategoryMain";
	// 設定文字框背景顏色
	private String TextbackGroundColor = "#FFCC99";
	// 設定背景顏色
	private String backGroundColor = "#FFCC66";
	/**
	 * Background of the new-category input field, parsed with Color.parseColor in addNewCategory.
	 */
	private String EditbackGroundColor = "#FFCC40";
	// 選中分類的背景顏色
	private String CurrentCategorybackGroundColor = "#FFCC40";

	/**
	 * Two-value switch for whether the list is rebuilt with the new-category input row at the top.
	 */
	public static enum editState {
		on, off
	}

	/**
	 * Read by initialBookCategorySectionV2 on every rebuild and by modifyBooklistfile. The
	 * empty-name path of editEnd and newCreateCate both set it to off before rebuilding.
	 */
	public editState currentEditState = editState.off;
	/**
	 * Set to this activity in onCreate; later code casts it back to Activity and to
	 * BookCategoryMain.
	 */
	public Context context;
	// 全體版面配置
	public RelativeLayout baseLayout;
	// 頭部版面配置
	private RelativeLayout topBarLayout = null;
	/**
	 * Horizontal rows pinned to the bar's left and right edges. createBarButton receives the left
	 * one for the back button and the right one for the add and finish buttons.
	 */
	private LinearLayout leftTopBarLayout = null;
	private LinearLayout rightTopBarLayout = null;

	/**
	 * Wraps bookCategorySection so a long list scrolls. It sits below the top bar only because of
	 * the top margin set at the end of onCreate.
	 */
	private ScrollView scrollView;
	// 設定scrollView的參數
	private RelativeLayout.LayoutParams scrollViewParams;
	// 顯示 lsayout 的 LayoutParams
	RelativeLayout.LayoutParams categoryParams;
	
	// logo
	private ImageView logo;
	// logo文字
	TextView logoText;
	// logo bar
	RelativeLayout.LayoutParams logoBarParams;
	// logo param
	private RelativeLayout.LayoutParams logoParams;

	// 文字參數
	RelativeLayout.LayoutParams textParams;
	// 返回讀存按鈕
	BlackTextButton popButton;
	// 編輯分類書標題列 中 新增分類按鈕
	public BlackTextButton addCategoryButton;
	// 編輯分類書標題列 中 完成按鈕
	public BlackTextButton finishCategoryButton;
	// 新增分類列中 選擇父分類按鈕
	private BlackTextButton parentCategorySelectButton = null;

	// ----新增分類需要 s----
	// 編輯分類介面是否為選擇父分類狀態
	boolean isParentCategorySelectStatus = false;
	// 編輯分類書區域layout
	private RelativeLayout bookCategorySection;
	// 編輯分類書字型大小
	private float fontSize = (float) 25 / Config.scaledTextValue;
	// 分類列高度
	private int categoryViewHeight = 50;
	// 編輯分類書間格
	private int gap = 2;
	// 編輯分類書的名稱陣列
	private File[] booklistfile;
	/**
	 * Maps each category ID to the TextView of its row. It is replaced with an empty map on every
	 * rebuild, and createCategoryView reads it so a child row can line up under its parent's
	 * title.
	 */
	private HashMap<String, Object> categoryList = null;
	// 新增分類layout
	private RelativeLayout newCategoryLayout = null;
	// 新增分類輸入框
	private CustomEditText editText;
	// 是否為選擇項目
	private ImageView whichCategory;
	// 新增分類顯示數量
	int categoryNum = 0;
	// ----新增分類需要 e----

	// 編輯分類控制事件
	private BookCategoryEventFunction categoryEventFunction;

	// 螢幕寬度
	int SceenWidth;
	// 螢幕高度
	int SceenHeight;

	/**
	 * Stops at once and restarts the app when the global values were reset, before anything below
	 * reads Config or GlobalSetting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
			return;
		}
		context = this;
		// Created before any row or bar button, because createCategoryView and
		// initialCategoryButton attach this object's listeners.
		categoryEventFunction = new BookCategoryEventFunction(context);
		// The title feature must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// SceenWidth is used again in createCategoryView, where half of it becomes the indent of
		// first-level child categories.
		SceenWidth = display.getWidth();
		SceenHeight = display.getHeight();

		baseLayout = new RelativeLayout(context);
		// 設定父排列
		this.setContentView(baseLayout);

		topBarLayout = new RelativeLayout(context);
		baseLayout.addView(topBarLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				FliperBookCase.logoBarHeight));

		// left Top Bar Layout
		leftTopBarLayout = new LinearLayout(context);
		leftTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams leftTopBarLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftTopBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftTopBarLayout.setLayoutParams(leftTopBarLayoutParams);
		topBarLayout.addView(leftTopBarLayout);

		// right Top Bar Layout
		rightTopBarLayout = new LinearLayout(context);
		rightTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rightTopBarLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightTopBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTopBarLayout.setLayoutParams(rightTopBarLayoutParams);
		topBarLayout.addView(rightTopBarLayout);

		int device_screenDpiType = Config.device_screenLayoutDpiType;
		// Row height by density: 130 pixels for xxhdpi and above, 90 for xhdpi, 70 for hdpi. Lower
		// densities keep the field default of 50.
		if (device_screenDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
			// xxhdpi
			categoryViewHeight = 130;
		} else if (device_screenDpiType >= DisplayMetrics.DENSITY_XHIGH && device_screenDpiType < DisplayMetrics.DENSITY_XXHIGH) {
			// xhdpi
			categoryViewHeight = 90;
		} else if (device_screenDpiType >= DisplayMetrics.DENSITY_HIGH && device_screenDpiType < DisplayMetrics.DENSITY_XHIGH) {
			// hdpi
			categoryViewHeight = 70;
		}
		Log.d(DEV, "Config.systemBarHeight" + Config.systemBarHeight);

		// Rows are stacked by per-row top margins set in createCategoryView, not by a vertical
		// layout.
		bookCategorySection = new RelativeLayout(context);
		bookCategorySection
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		scrollView = new ScrollView(context);
		scrollView.addView(bookCategorySection);
		scrollView.setBackgroundColor(Color.parseColor(TextbackGroundColor));
		// 建立scrollView參數
		scrollViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setHorizontalFadingEdgeEnabled(false);

		initialBookCategorySectionV2();
		// 顯示scrollView
		baseLayout.addView(scrollView);
		// 主頁上方編輯分類頭條
		buildBookCase();
		// The scroll view already holds this params object, so the margin set here still takes
		// effect at the first layout pass and keeps the list below the bar of height
		// logoBarHeight.
		scrollViewParams.topMargin = FliperBookCase.logoBarHeight;
	}

	// 當程式沒在前台顯示時，就會執行它
	@Override
	protected void onPause() {
		// Records when and from which page the user left, under the keys LeaveTime and
		// LeaveActivity in the private AppInfoData preferences.
		SharedPreferences sp = getSharedPreferences("AppInfoData",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:dd");
		String date = sDateFormat.format(new java.util.Date());
		editor.putString("LeaveTime", date);
		editor.putString("LeaveActivity", "BookCategoryMain");
		editor.apply();
		editor.commit();
		super.onPause();
	}

	/**
	 * 初始化分類書案區域(ver2)
	 */
	public void initialBookCategorySectionV2() {
		// 新增分類hashmap
		categoryList = new HashMap<String, Object>();
		// Each call discards the previous rows and map, reconciles storage with the database, and
		// lays out all rows again. It therefore serves both the first display and every refresh
		// after an add or a cancelled edit.
		DebugMessage.functionLog(DEV, "initialBookCategorySectionV2");

		// Icon size for the selected row, tiered like the row height: 70, 60 and 50 pixels for
		// xxhdpi, xhdpi and anything lower.
		int selectBookIconSize = 50;
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
			// xxhdpi
			selectBookIconSize = 70;
		} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH && Config.device_screenLayoutDpiType < DisplayMetrics.DENSITY_XXHIGH) {
			// xhdpi
			selectBookIconSize = 60;
		} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH && Config.device_screenLayoutDpiType < DisplayMetrics.DENSITY_XHIGH) {
			// hdpi
			selectBookIconSize = 50;
		}
		
		// 清除所有之前新增分類
		bookCategorySection.removeAllViews();
		// 取得根目錄路徑
		String modify_dir = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator;
		
		/* 防止分類書尚未支援多筆和兩筆重複的問題 S */
		boolean isDuplicate = false;
		// 分類中是否處於編輯狀態
		boolean isEditing = false;
		ArrayList<SellingCategoryData> orderedCategoryList = SellingDataOperator.Category.cateListDataOrderByParentCategory(
				GlobalSetting.dataOpenHelper);
		// Walks the categories looking for the configured default name; the first hit only sets
		// isDuplicate. On a second hit, the record returned by a lookup on that name is deleted by
		// its folder name and inserted again, and the loop stops, so this happens at most once per
		// rebuild.
		for(int i = 0; i < orderedCategoryList.size(); i++){
			if (orderedCategoryList.get(i).getName().equals(
					Config.defaultBookCategoryName)) {
				if (isDuplicate == false) {
					isDuplicate = true;
				} else {
					SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper,
							orderedCategoryList.get(i).getName());
					// 刪除預設分類
					SellingDataOperator.Category
							.deleteCategory(GlobalSetting.dataOpenHelper,
									data.getFoldName(), true);
					// 新增預設分類
					SellingDataOperator.Category.insertEBookCate(
							GlobalSetting.dataOpenHelper, data);
					break;
				}
			}
		}
		/* 防止分類書尚未支援多筆和兩筆重複的問題 E */

		// 根據資料夾內資料建立分類書案
		writeCategoryToDataBase(new File(modify_dir),
				SellingDataOperator.Category.cateListDataOrderByParentCategory(
						GlobalSetting.dataOpenHelper));

		//按照分類的絕對順序和父子關係排列，存到categoryDataList中
		ArrayList<SellingCategoryData> categoryDataList = SellingDataOperator.Category.cateListDataOrderByParentCategory(GlobalSetting.dataOpenHelper);
		// The ordered list above is read after the folder scan, so categories inserted by that
		// scan are included. This loop only logs each category's ID, name and parent.
		for (SellingCategoryData data : SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper)) {
			Log.e("@@@@@", "data = " + data.getCategoryID() + ", " + data.getName() + ", parent = " + data.getParentID());
		}
		//開始顯示分類書案---s
		//新增分類列從0開始
		categoryNum = 0;
		//如果處於編輯狀態
		if (currentEditState == editState.on) {
			//新增分類書櫃
			addNewCategory(categoryNum);
			// In edit mode the input row is added first with no top margin. categoryNum then
			// starts at 1, which pushes the first category row one row height plus gap below it.
			bookCategorySection.addView(newCategoryLayout);

			// 顯示分類書案column
			categoryNum = 1;
			// 分類新增狀態
			isEditing = true;
		}
		//---------------------
		//把父分類排除出去，用全新的list把所有子父分類放在一起
		Log.e("@@@@@", "categoryDataList = " + categoryDataList.size());
		//分出根節點分類
		ArrayList<SellingCategoryData> rootList = new ArrayList<SellingCategoryData>();//存放最高節點的list
		// Roots are the records with parent ID "-1". A record whose parent is neither "-1" nor an
		// ID in the list is reached from no root and is left out of the display.
		for (SellingCategoryData categoryData : categoryDataList) {
			if (categoryData.getParentID().equals("-1")) {
				rootList.add(categoryData);
			}
		}
		Log.e("@@@@@", "rootList = " + rootList.size());
		ArrayList<SellingCategoryData> categoryDataList2 = new ArrayList<SellingCategoryData>();//存放最後結果的list
		//遞歸取出父子分類
		for (SellingCategoryData categoryData : rootList) {
			// Each root is followed by all its descendants in depth-first order, and
			// createCategoryView depends on this: a child row reads its parent's TextView from
			// categoryList, so the parent must already exist. Example: roots A and E, where A has
			// children B and D and B has child C, give the order A, B, C, D, E.
			categoryDataList2.add(categoryData);
			// 根據分類ID找到其子分類，並添加到list中
			ArrayList<SellingCategoryData> childList = sortCategoryDataByParentID(categoryDataList, categoryData.getCategoryID());
			for (SellingCategoryData childCategoryData : childList) {
				categoryDataList2.add(childCategoryData);
			}
		}
		//在分類頁顯示列表
		Log.e("@@@@@", "categoryDataList2 = " + categoryDataList2.size());
		DebugMessage.informationLog(DEV, "initialBookCategorySectionV2",
				"分類清單(categoryDataList) = " + categoryDataList2.size());
		
		// categoryNum numbers the rows in this order, so list order is the on-screen order from
		// top to bottom. isEditing turns off the background highlight of the selected row.
		for (SellingCategoryData categoryData : categoryDataList2) {
			createCategoryView(categoryData, isEditing, selectBookIconSize);
		}
	}
	
	// 根據父分類遞歸取出所有子分類
	private ArrayList<SellingCategoryData> sortCategoryDataByParentID(ArrayList<SellingCategoryData> categoryDataList, String parentID) {
		// Returns every descendant of parentID in pre-order: each direct child, in list order, is
		// followed at once by its own descendants, and the whole list is scanned at each level.
		// Example: for [B(parent a), D(parent a), C(parent b)] and parentID a, the result is B, C,
		// D.
		ArrayList<SellingCategoryData> sortedList = new ArrayList<SellingCategoryData>();
		for (SellingCategoryData categoryData : categoryDataList) {
			if (categoryData.getParentID().equals(parentID)) {
				sortedList.add(categoryData);
				// 根據子分類的分類ID繼續遞歸取出其子分類
				ArrayList<SellingCategoryData> childList = sortCategoryDataByParentID(categoryDataList, categoryData.getCategoryID());
				for (SellingCategoryData childCategoryData : childList) {
					sortedList.add(childCategoryData);
				}
			}
		}
		return sortedList;
	}

	// 創建子分類
	private void createCategoryView(SellingCategoryData categoryData, boolean showCurrent, int selectBookIconSize) {
		String categoryName = categoryData.getName();//分類名稱
		String categoryID = categoryData.getCategoryID();//分類代碼
		String pathPost = "";
		//找出該分類前面的路徑
		while (!categoryID.equals("-1")) {
			SellingCategoryData selectCategoryData = SellingDataOperator.Category
				.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, categoryID);
			if (selectCategoryData == null || selectCategoryData.getParentID().equals("-1")) {
				categoryID = "-1";
				continue;
			} else {
				pathPost = selectCategoryData.getParentID() 
						   + File.separator + pathPost;
				categoryID = selectCategoryData.getParentID();
			}
		}
		//取得分類資料夾路徑
		final File currentDirectory = new File(Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + File.separator + pathPost + categoryData.getCategoryID());
		DebugMessage.informationLog(DEV,"createCategoryView","顯示分類--分類名稱:"+categoryName+", 資料夾名稱:"+categoryData.getFoldName()+" Category id:"+categoryData.getCategoryID()+" Category type:"+categoryData.getCateType());
		// Returns before the row is put in categoryList or counted in categoryNum, so a hidden
		// category leaves no gap between rows. The check receives the parent folder path, without
		// the category's own ID, plus the record.
		if(!Utility.isCategoryCanBeShown(Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + File.separator + pathPost, categoryData)){
			return;
		}
		RelativeLayout.LayoutParams categoryPar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, categoryViewHeight);
		// Root titles are centred in their row; children are shifted by a left margin instead.
		if (categoryData.getParentID().equals("-1")) {// 父類
			categoryPar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {// 子類
			final RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) ((TextView) categoryList
					.get(categoryData.getParentID())).getLayoutParams();
			// A root title has no left margin, so its children start at half the screen width. A
			// deeper child starts at its parent's margin plus half the width of the parent's text,
			// measured by a TextPaint at fontSize. Example: on a 1080-pixel screen a first-level
			// child sits at 540; if its text measures 80 pixels, its own children sit at 580.
			int result = pp.leftMargin;
			if (result == 0) {
				categoryPar.leftMargin = SceenWidth / 2;
			} else {
				final TextPaint paint = new TextPaint();
				paint.setTextSize(fontSize);
				Rect bounds = new Rect();
				paint.getTextBounds(
						((TextView) categoryList.get(categoryData.getParentID()))
								.getText().toString(), 0,
						((TextView) categoryList.get(categoryData.getParentID()))
								.getText().toString().length(), bounds);
				categoryPar.leftMargin = result + bounds.width() / 2;
			}
		}
		// 分類展現textview
		TextView category = new TextView(context);
		// 將建立好的TextView加入到Hashmap中
		categoryList.put(categoryData.getCategoryID(), category);
		// 插入分類名稱到分類書架列中
		RelativeLayout sec = new RelativeLayout(context);

		// 分類按鈕名稱設定
		sec.setTag(categoryName + "-=??=-" + categoryData.getCategoryID());
		// 長按則變成編輯狀態
		sec.setOnClickListener(categoryEventFunction.EnterCategoryBook);
		// Long press is attached only when Config enables adding and deleting categories; a tap
		// always goes to EnterCategoryBook, which receives this row view.
		if (Config.addDeleteCategoryEnable == true) {
			sec.setOnLongClickListener(categoryEventFunction.CategoryLongClickOption);
		}

		// 設定分類在section中的layout 因為放在資料夾裡會根據大小做區分
		RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Row top is categoryNum times (row height plus the 2-pixel gap). At xhdpi (height 90) the
		// third row, categoryNum 2, sits at 184; in edit mode the first category, categoryNum 1,
		// sits at 92 under the input row.
		sectionParams.topMargin = categoryNum * (categoryViewHeight + gap);
		bookCategorySection.addView(sec, sectionParams);
		// Counts only entries that are not category folders and that Utility.isBookFolder accepts.
		// A missing or unreadable folder gives a null listing and a count of 0.
		int bookCount = 0;
		// 全部小說列表
		File[] subFile = new File(currentDirectory.getAbsolutePath()).listFiles();
		if (subFile != null) {
			for(int i = 0; i < subFile.length; i++){
				// 是否是目錄
				if (Utility.isCategoryDirectory(subFile[i].getAbsolutePath())) {
					continue;
				} else {
					if(Utility.isBookFolder(subFile[i].getAbsoluteFile())){
						bookCount++;
					} else {
						continue;
					}
				}
			}
		}
		// Child titles get a leading corner mark; both forms end with the book count in
		// parentheses, such as "Novels (3)".
		if(categoryData.getParentID().equals("-1")){
			category.setText(categoryName + " (" + bookCount + ")");
		} else {
			category.setText("└" + categoryName + " (" + bookCount + ")");
		}
		category.setLayoutParams(categoryPar);
		// The row and its title carry the same tag: the name and the category ID joined by a fixed
		// separator.
		category.setTag(categoryName + "-=??=-" + categoryData.getCategoryID());
		// 分類名稱顏色
		category.setTextColor(Color.BLACK);
		// 分類文字大小
		category.setTextSize(fontSize);
		category.setGravity(Gravity.CENTER);
		sec.addView(category);
		// 如果該分類名稱等於中選的分類名稱
		if (GlobalSetting.latestSelectedBookCaseCategoryID
				.equals(categoryData.getCategoryID())) {
			DebugMessage.informationLog(DEV, "createCategoryView", "所選的分類");
			// The row that matches GlobalSetting.latestSelectedBookCaseCategoryID gets a bold
			// title and a right-aligned icon. Its background is tinted only outside edit mode.
			if(showCurrent == false){
				// 設定所選分類的背景顏色
				sec.setBackgroundColor(Color.parseColor(CurrentCategorybackGroundColor));
			}
			// 設定粗體
			category.setTypeface(null, Typeface.BOLD);

			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
					selectBookIconSize,
					selectBookIconSize);
			par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Replaced for every matching row, so the field refers to the icon of the last
			// matching row.
			whichCategory = new ImageView(context);
			// 設定圖片背景顏色
			whichCategory.setBackgroundColor(Color.TRANSPARENT);
			// 設定圖片縮放方式
			whichCategory.setScaleType(ScaleType.CENTER);
			// If category.png cannot be loaded, the icon view is still added, but with no image.
			Bitmap bmp = LoadAssetsImage.loadBitmap("category.png");
			if (bmp != null) {
				Bitmap scaledBmp = BitmapOperation.createScaledBitmap(
						bmp, selectBookIconSize,
						selectBookIconSize, true);
				whichCategory.setImageBitmap(scaledBmp);
			}
			sec.addView(whichCategory, par);
		}
		// Advanced only for rows that were actually added, so the next row's top margin follows
		// directly on this one.
		categoryNum++;
	}
	
	// 掃描該路徑下的分類資料夾，資料庫中沒有的分類則新增
	private void writeCategoryToDataBase(File currentDirectory, ArrayList<SellingCategoryData> categoryDataList) {
		// Recursive scan of category folders. Every level compares against the same list passed in
		// by the first call, so folders inserted during this scan are not in it.
		File[] subFile = currentDirectory.listFiles();

		if (subFile != null) {
			for (int i = 0; i < subFile.length; i++) {
				// 只處理分類資料夾
				if (!Utility.isCategoryDirectory(subFile[i].getAbsolutePath()) || subFile[i].getAbsolutePath().equals(Config.ZipRootDirectoryPath)) {
					// Skips anything that is not a category folder, and the zip root folder, which
					// is matched by its absolute path.
					continue;
				} else {
					// A folder is inserted only after the last database entry has been compared
					// without a match. With an empty list every folder is inserted. Passing the
					// folder name as both arguments sends newCreateCate into its root-category
					// branch.
					if (categoryDataList.isEmpty()) {
						newCreateCate(subFile[i].getName(), subFile[i].getName());
					}
					for (int j = 0; j < categoryDataList.size(); j++) {
						// 分類資料庫中是否存在相同資料夾
						if (categoryDataList.get(j).getFoldName().equals(subFile[i].getName())) {
							break;
						} else if (j == categoryDataList.size() - 1) {
							newCreateCate(subFile[i].getName(), subFile[i].getName());
						}
					}
					// Recurses into every category folder, whether or not it was just inserted, so
					// nested category folders are checked as well.
					writeCategoryToDataBase(subFile[i], categoryDataList);
				}
			}
		}
	}

	/**
	 * Acts only when Config.isNewCategorySource is false. Entering edit mode puts a placeholder
	 * File "NEWDIRECTORY" at the front; leaving it drops element 0. Example: [x, y] becomes
	 * [NEWDIRECTORY, x, y] and then [x, y] again. booklistfile must be set, and the leaving branch
	 * needs at least one element, since the new array is one shorter.
	 */
	public void modifyBooklistfile() {
		if (!Config.isNewCategorySource) {
			if (currentEditState == editState.on) {
				File[] filelist;
				filelist = new File[booklistfile.length + 1];
				for (int i = booklistfile.length - 1; i > -1; i--) {
					filelist[i + 1] = booklistfile[i];
				}
				filelist[0] = new File("NEWDIRECTORY");
				booklistfile = filelist;
			} else {
				File[] filelist;
				filelist = new File[booklistfile.length - 1];
				for (int i = booklistfile.length - 1; i > 0; i--) {
					filelist[i - 1] = booklistfile[i];
				}
				booklistfile = filelist;
			}
		}
	}

	/**
	 * 建立新增分類的輸入列與選擇父分類按鈕
	 * 
	 * @param categoryNum
	 *            目前分類位數
	 */
	private void addNewCategory(int categoryNum) {
		// 新增分類layout
		newCategoryLayout = new RelativeLayout(context);
		// 新增分類layout設定
		newCategoryLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Builds the input row: an edit field as wide as the row and one row height tall, with the
		// parent-select button over its right end. The row is kept in newCategoryLayout, and
		// initialBookCategorySectionV2 adds it to the section.
		Log.d("category", "NEWDIRECTORY");
		// 設定新增分類的參數設定
		RelativeLayout.LayoutParams WidgetPar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				categoryViewHeight);
		Log.i("afsfsdfs", "logoBarHeight=" + FliperBookCase.logoBarHeight+ " categoryNum=" + categoryNum
						+ " categoryViewHeight=" + categoryViewHeight + " gap="+ gap);
		// 設定新增分類的輸入框
		editText = new CustomEditText(context);
		// 設定輸入框的背景顏色
		editText.setBackgroundColor(Color.parseColor(EditbackGroundColor));
		// 設定編輯框的補白
		editText.setPadding(1, 1, 1, 1);
		// 設定輸入框的文字布局
		editText.setGravity(Gravity.CENTER);
		// 設定輸入框的字型大小
		editText.setTextSize(fontSize);
		// 輸入提示文字
		editText.setHint(Config.StringsDic.get("keyInCategoryNameMsg"));
		// 設定完成輸入後、按下的按鈕事件
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					// When a key event comes with the action, editEnd runs only on its
					// ACTION_DOWN, so the matching key-up cannot create a second category. Without
					// an event, only the IME Done action counts. Anything else returns false and
					// the default handling runs.
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if(event != null) {  
							Log.i("editText", "getAction = " + event.getAction()+"  actionId="+actionId);
					        if (event.getAction() == KeyEvent.ACTION_DOWN) {  
					        	editEnd();  
					            return true;  
					        }  
					    } else {
					    	Log.i("editText", "  actionId="+actionId);
					    	if (actionId == EditorInfo.IME_ACTION_DONE) {  
					    		editEnd();  
					    		return true;  
					    	}  
					    }  
				
					       return false;  
					}
					
				});
		newCategoryLayout.addView(editText, WidgetPar);
		
		// 選擇父分類按鈕 s---
		parentCategorySelectButton = new BlackTextButton(context, "父分類 : 無");
		parentCategorySelectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap toggles select mode; turning it on shows a prompt. While it is on,
				// getIsParentCategorySelectStatus reports true, and
				// updateNewCategoryParentCategoryData can end it and store the chosen ID as this
				// button's tag. Tapping again ends it instead and rebuilds the label from the tag,
				// showing "none" when the tag is missing or names no category.
				if (isParentCategorySelectStatus) {
					isParentCategorySelectStatus = false;
					if (v.getTag() != null) {
						SellingCategoryData categoryData = SellingDataOperator.Category
								.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, v.getTag().toString());
						if (categoryData != null) {
							((BlackTextButton) v).setText("父分類 : " + categoryData.getName());
						} else {
							((BlackTextButton) v).setText("父分類 : 無");
						}
					} else {
						((BlackTextButton) v).setText("父分類 : 無");
					}
				} else {
					isParentCategorySelectStatus = true;
					((BlackTextButton) v).setText("請選擇分類清單作為父分類");
				}
			}
		});
		// 設定選擇父分類按鈕參數
		RelativeLayout.LayoutParams backButtonPar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Aligned to the right of newCategoryLayout, over the end of the full-width edit field.
		backButtonPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 將選擇父分類按鈕加入新增分類
		newCategoryLayout.addView(parentCategorySelectButton, backButtonPar);
		// 選擇父分類按鈕 e ---
	}

	// 當完成編輯後
	public void editEnd() {
		// Swaps the bar buttons back to Add. A non-empty name goes to newCreateCate with an empty
		// folder name, which takes its user branch, creates the folder and rebuilds. An empty name
		// cancels: edit mode goes off, booklistfile is trimmed, the keyboard is hidden and the
		// list is rebuilt without the input row.
		String categoryName = editText.getText().toString();
		Log.d("category",
				"newDirectory="
						+ new File(Config.SDCardRoot + File.separator
								+ Config.ModifyRootDirectoryPath + File.separator
								+ categoryName + "/"));
		finishCategoryButton.setVisibility(View.GONE);
		addCategoryButton.setVisibility(View.VISIBLE);
		if ((!categoryName.equals("")) && categoryName != null) {
			// 新增分類書架
			newCreateCate(categoryName, "");
		} else {
			Log.i(DEV, "No Add Cate");
			currentEditState = editState.off;
			modifyBooklistfile();
			editText.setFocusable(false);
			editText.clearFocus();
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// 重刷新主功能頁面
			initialBookCategorySectionV2();
		}
	}
	
	/**
	 * 建立新的分類
	 * @param bookCaseTitleName (分類標題)
	 * @param folderName ("")
	 */
	private void newCreateCate(String bookCaseTitleName, String folderName){
		// A non-empty folderName comes from the storage scan, where it equals the title. That
		// branch stores a root record with the folder name in the first, second and thirteenth
		// constructor arguments; it creates nothing on disk and does not refresh, because the scan
		// already runs inside a refresh. An empty or null folderName, as passed by editEnd, builds
		// the record from a random UUID, creates its folder and refreshes.
		DebugMessage.functionLog(DEV, "newCreateCate");
		String newCateDate2 = UUID.randomUUID().toString();

		if (folderName != null && !folderName.equals("")) {
			DebugMessage.informationLog(DEV, "newCreateCate", "有設定folderName: " + folderName);
			//適用於設定選單預設分類名稱
			// 新增至分類資料庫中的EBOOK_CATEGORY
			SellingCategoryData categoryData = new SellingCategoryData(
				bookCaseTitleName,
				bookCaseTitleName,
				"",
				"",
				Config.defaultBookCaseCategoryType, 
				0, 
				"N", 
				"", 
				Config.depCode, 
				"", 
				"-1", // parentID父分類ID
				-1, //treeDepth深度	, 
				bookCaseTitleName,
				"Y",
				"Y",
				GlobalSetting.Account);
			SellingDataOperator.Category.insertEBookCate(
					GlobalSetting.dataOpenHelper, categoryData);
		} else {// 建立新的分類A
			DebugMessage.informationLog(DEV, "newCreateCate", "沒有設定folderName");
			// 新增至分類資料庫中的EBOOK_CATEGORY
			String selectCategoryID = "-1";
			// The parent comes from the select button's tag, set by
			// updateNewCategoryParentCategoryData. With no button or no tag, the new category is a
			// root ("-1").
			if (parentCategorySelectButton != null && parentCategorySelectButton.getTag() != null) {
				selectCategoryID = parentCategorySelectButton.getTag().toString();
			}
			String newFolderName = "_Category_";
			SellingCategoryData categoryData = null;
			// A root category uses the bare UUID and a child uses "_Category_" plus the UUID, in
			// both its first and thirteenth constructor arguments. The folder name below is chosen
			// the same way.
			if (selectCategoryID.equals("-1")) {
				categoryData = new SellingCategoryData(newCateDate2, bookCaseTitleName, "", "",
						Config.defaultBookCaseCategoryType, 0, "N", "", Config.depCode, "", 
						selectCategoryID, // parentID父分類ID
						-1, //treeDepth深度	
						newCateDate2, 
						"Y", "Y", GlobalSetting.Account);
			} else {
				categoryData = new SellingCategoryData(newFolderName + newCateDate2, bookCaseTitleName, "", "",
							Config.defaultBookCaseCategoryType, 0, "N", "", Config.depCode, "", 
						selectCategoryID, // parentID父分類ID
						-1, //treeDepth深度	
						newFolderName + newCateDate2,
						"Y", "Y", GlobalSetting.Account);
			}
			SellingDataOperator.Category.insertEBookCate(
					GlobalSetting.dataOpenHelper, categoryData);
			String pathPost = "";
			//找出該分類前面的路徑
			String currentCategoryID = selectCategoryID;
			// This walk starts at the chosen parent and includes it, prepending each record's own
			// ID until a missing record or ID "-1". Example: parent b under root a gives "a/b/",
			// so the folder is .../a/b/_Category_ followed by the UUID; with no parent the path is
			// empty and the folder is the UUID under the root.
			while (!currentCategoryID.equals("-1")) {
				SellingCategoryData selectCategoryData = SellingDataOperator.Category
					.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, currentCategoryID);
				if (selectCategoryData == null || selectCategoryData.getCategoryID().equals("-1")) {
					currentCategoryID = "-1";
					continue;
				} else {
					pathPost = selectCategoryData.getCategoryID() 
							   + File.separator + pathPost;
					currentCategoryID = selectCategoryData.getParentID();
				}
			}
			// 建置路徑的資料夾
			final String newDirectoryPath = Config.SDCardRoot
					+ File.separator + Config.ModifyRootDirectoryPath
					+ File.separator + pathPost + (selectCategoryID.equals("-1") ? 
							"" : newFolderName) + newCateDate2;
			final File newDirectory = new File(newDirectoryPath);
			// Created only if missing; mkdirs also creates any missing parent folders on the path.
			if (!newDirectory.exists()) {
				Log.i(DEV, "Create new mkdirs is :"
						+ newDirectoryPath);
				// 建立新的資料夾
				newDirectory.mkdirs();
			}
			// 將目前選擇的分類代碼記錄在記憶體中
			GlobalSetting.bookCaseTitleName = bookCaseTitleName;
			// Marks the new category as the selected one, so the rebuild below highlights it.
			GlobalSetting.latestSelectedBookCaseCategoryID = ""
					+ categoryData.getCategoryID();
			// 新增完分類書櫃後再次將狀態設定為off
			editText.setFocusable(false);
			editText.clearFocus();
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			bookCategorySection.removeView(editText);
			// 重刷新主功能頁面
			
			((BookCategoryMain) context).currentEditState = editState.off;
			// Edit mode is switched off before the rebuild, so the refreshed list has no input
			// row.
			initialBookCategorySectionV2();
		}
	}

	// 當編輯狀態中，使用者新增的分類已存在則顯示Dialog
	public void showCategoryMsg(String categoryName) {
		// 清除輸入框文字
		editText.setText("");
		// Clears the input and shows a dialog naming the category, with one button that only
		// dismisses it. Then it makes Finish visible and hides Add, the reverse of the swap in
		// editEnd, so the page stays in edit mode.
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(context);
		msgDialog.setTitle(Config.StringsDic.get("categoryMsg") + " "
				+ categoryName + " " + Config.StringsDic.get("existMsg"));
		msgDialog.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
		msgDialog.show();
		finishCategoryButton.setVisibility(View.VISIBLE);
		addCategoryButton.setVisibility(View.GONE);
	}

	/**
	 * 初始化返回鈕
	 */
	private void initialBackButton() {
		// The null guard matters because buildBookCase runs again on every configuration change;
		// without it the button would be added again each time.
		if (popButton == null) {
			popButton = Utility.createBarButton(context, topBarLayout, 
					Utility.getString("back", "返回"), backToCaseListener, leftTopBarLayout);
		}
	}

	/**
	 * 初始化分類鈕
	 */
	private void initialCategoryButton() {
		// Same once-only guard for both buttons in the right-hand bar. Add starts visible and
		// Finish hidden; editEnd and showCategoryMsg swap them.
		if (addCategoryButton == null) {
			addCategoryButton = Utility.createBarButton(context, 
				topBarLayout, Utility.getString("addCategoryMsg", "新增分類"), categoryEventFunction.AddNewCategoryBook, rightTopBarLayout);
		}
		if (finishCategoryButton == null) {
			finishCategoryButton = Utility.createBarButton(context, 
				topBarLayout, Utility.getString("finishCategoryMsg", "完成"), categoryEventFunction.FinishAddCategory, rightTopBarLayout);
			finishCategoryButton.setVisibility(View.GONE);
		}
	}
	
	private OnClickListener backToCaseListener = new OnClickListener() {
		public void onClick(View v) {
			backToBookcase();
		}
	};

	/**
	 * 建置整個頁面
	 */
	public void buildBookCase() {
		// Bar versions "5", "10" and "17" show a text title. Any other version shows
		// library_logo.png scaled to logoWidth by logoBarHeight and centred. Either one is created
		// only once; the back button, the add and finish buttons when Config allows, and the bar
		// background follow.
		if (Config.bookCaseBarVersion.equals("5")
				|| Config.bookCaseBarVersion.equals("10")
				|| Config.bookCaseBarVersion.equals("17")) {
			if (logoText == null) {
				logoText = new TextView(context);
				logoText.setText(Utility.getString("categoryBookcase", "分類書櫃"));
				logoText.setTextSize(23);
				logoText.setTextColor(Config.bookcaseTitleTextColor);
				logoText.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams logoTextParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, FliperBookCase.logoBarHeight);
				topBarLayout.addView(logoText, logoTextParams);
			}
		} else {
			if (logo == null) {
				logo = new ImageView(context);
				Bitmap bm = LoadAssetsImage.loadBitmap("library_logo.png");
				bm = BitmapOperation.createScaledBitmap(bm, FliperBookCase.logoWidth,
						FliperBookCase.logoBarHeight, true);
				//設置logo
				logo.setBackground(new BitmapDrawable(null, bm));
				// logo參數設定
				logoParams = new RelativeLayout.LayoutParams(FliperBookCase.logoWidth,
						FliperBookCase.logoBarHeight);
				logo.setLayoutParams(logoParams);
				topBarLayout.addView(logo);
			}
			// Runs on every call, even when the logo already exists; adding the same rule again
			// leaves the position unchanged.
			logoParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 置中
		}

		initialBackButton();
		if (Config.addDeleteCategoryEnable == true) {
			initialCategoryButton();
		}
		changeBackgroundType();
	}

	/**
	 * Rebuilds only the top bar. The once-only guards keep the title, logo and buttons from being
	 * duplicated, while changeBackgroundType applies the background again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		buildBookCase();
	}

	// 設定變更時保留booklistfile
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes booklistfile on to the next instance when the activity is recreated for a
		// configuration change.
		return booklistfile;
	}

	// 重設分類區域
	private void setBookCategorySection() {
		// Measures the screen again, clears the rows and baseLayout, and puts back only the scroll
		// view, so the top bar is no longer in the layout afterwards.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		SceenWidth = display.getWidth();
		SceenHeight = display.getHeight();
		// 清除所有之前新增分類
		bookCategorySection.removeAllViews();
		baseLayout.removeAllViews();
		// 顯示ScrollView
		baseLayout.addView(scrollView);
	}

	/**
	 * The back key leaves through backToBookcase and is consumed; other keys, or a null event, go
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backToBookcase();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens FliperBookCase with isShowNetworkAlertEnabled set to false and finishes this activity,
	 * so it is no longer on the back stack.
	 */
	private void backToBookcase() {
		Intent homeAct = new Intent();

		Bundle b = new Bundle();
		b.putBoolean("isShowNetworkAlertEnabled", false);
		homeAct.putExtras(b);
		homeAct.setClass(context, FliperBookCase.class); 
		context.startActivity(homeAct);
		((Activity)context).finish();
	}

	/**
	 * 更換標題列背景
	 */
	public void changeBackgroundType() {
		// Probes the assets for drawable/bookcaseBg/type1/bar.jpg; if it cannot be opened, the bar
		// keeps its current background. Only the type1 file is probed. After that, the stored
		// style (default 1) picks the folder, so style 3 loads bookcaseBg/type3/bar.jpg through
		// LoadAssetsImage.
		try {
			Config.assetManager.open("drawable"+File.separator+"bookcaseBg"+File.separator+"type1"+File.separator+"bar.jpg").close();
		} catch (IOException e) {
			return;
		}
		SharedPreferences settings = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		int backgroundStyle = settings.getInt("bookCaseBackgroundStyle", 1);
		topBarLayout
			.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg"
						+ File.separator + "type" + Integer.toString(backgroundStyle)
						+ File.separator + "bar.jpg")));
	}

	/**
	 * Same reset check as in onCreate, run each time the page returns to the foreground. Nothing
	 * follows it here, so no early return is needed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
		}
	}
	
	/**
	 * Tells whether the parent-select button is waiting for the user to pick a category.
	 */
	public boolean getIsParentCategorySelectStatus() {
		return isParentCategorySelectStatus;
	}

	/**
	 * Ends parent-select mode with the given category ID. A known ID goes into the button's tag
	 * and label. An unknown one stores "-1", which newCreateCate treats as no parent. Does nothing
	 * more if the input row has not been built yet.
	 */
	public void updateNewCategoryParentCategoryData(String parentCategoryID) {
		isParentCategorySelectStatus = false;
		if (parentCategorySelectButton != null) {
			SellingCategoryData categoryData = SellingDataOperator.Category
					.getCategoryByCategoryID(GlobalSetting.dataOpenHelper,
							parentCategoryID);
			if (categoryData != null) {
				parentCategorySelectButton.setTag(parentCategoryID);
				parentCategorySelectButton.setText("父分類 : "
						+ categoryData.getName());
			} else {
				parentCategorySelectButton.setTag("-1");
				parentCategorySelectButton.setText("父分類 : 無");
			}
		}
	}
}
