/*
 * Shows a web-search icon with a cue view beside it on the whiteboard, stores its position and
 * search data in a shared attribute dictionary, and opens a web view activity when it is tapped.
 * After construction, either the six-argument initial builds a new dictionary, or
 * setAttributeDictionary supplies one; then the two-argument initial builds the child views and
 * the layout. Position is kept as a ratio of the parent size (scaleX/scaleY), and reScaling turns
 * it back into RelativeLayout margins. Touch handling runs in a fixed order: onInterceptTouchEvent
 * seeds the last point, onTouchEvent drags or detects a tap, and the gesture detector catches long
 * presses. Outside edit mode, an object whose "isAddedFromEditMode" is "1" can't be dragged,
 * hit-tested or re-keyed.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 网页搜索对象
 */
public class WebSearchObject extends LinearLayout implements ScaleAbleObject,
		OnGestureListener, UserCreateObject, WhiteboardObject {

	private final String DEV = "WebSearchObject";
	
	// 图标大小
	private int[] iconSize;
	/**
	 * Created in the two-argument initial at 74×64 and resized in reScaling, so initial must run
	 * before any reScaling call.
	 */
	private LayoutParams iconImageViewParams = null;
	private ImageView iconImageView = null;
	
	/** 預設的繪圖物件的寬度 */
	final private int width = 74;
	/** 預設的繪圖物件的高度 */
	final private int height = 64;
	
	Context context;

	private RelativeLayout.LayoutParams layout;

	public HashMap<String, Object> attributeDictionary;

	/**
	 * Position as a fraction of the parent size; for example, X 163 in a width of 800 gives
	 * 0.20375, and a 1600-wide parent then gets leftMargin 326.
	 */
	private double scaleX, scaleY;

	/**
	 * Default object size as a fraction of the parent width and height.
	 */
	private double scaleW, scaleH;

	/** 父容器的寬度 */
	private int parentWidth;
	/** 父容器的高度 */
	private int parentHeight;

	/**
	 * Set by hitTest and cleared by cancleDelete or setShouldDelete; read through shouldDelete().
	 */
	private boolean shouldDelete;

	/**
	 * Recomputed from the margins on every drag step.
	 */
	private PointF centerPoint;

	WebSearchObject webSearchObject;
	
	ImageSection imageSection;

	/**
	 * The dictionary stays null until initial or setAttributeDictionary runs, so every
	 * dictionary-reading method must be called after one of them.
	 */
	public WebSearchObject(Context context, ImageSection imageSection) {
		super(context);
		this.context = context;
		webSearchObject = this;
		this.imageSection = imageSection;
		gestureDetector = new GestureDetector(this);
		shouldDelete = false;
		centerPoint = new PointF();
	}

	@Override
	public void setXFileName(String xFileName) {

	}

	public void release() {

	}

	@Override
	public void setAttributeDictionary(
			HashMap<String, Object> _attributeDictionary) {
		this.attributeDictionary = _attributeDictionary;
	}

	@Override
	public void hitTest(Rect rect) {
		// Objects added in edit mode are ignored outside edit mode, and the previous shouldDelete
		// value is kept.
		if(attributeDictionary.containsKey("isAddedFromEditMode"))
		{
			if(!GlobalSetting.isEditBook && attributeDictionary.get("isAddedFromEditMode").equals("1"))
				return;	
		}
		
		// The bounds come from the current margins plus the measured size, so they follow drags
		// and rescaling.
		shouldDelete = Rect.intersects(
				rect,
				new Rect(layout.leftMargin, layout.topMargin, layout.leftMargin
						+ getWidth(), layout.topMargin + getHeight()));
		
		if (shouldDelete) {
			// A zero-length 0.7→0.7 animation with fillAfter keeps the view dimmed as a delete
			// preview until clearAnimation.
			AlphaAnimation alpha = new AlphaAnimation(0.7F, 0.7F);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			startAnimation(alpha);
		} else {
			clearAnimation();
		}
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete;
	}

	@Override
	public void erase() {

	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();
	}

	@Override
	public HashMap<String, Object> getAttribute() {

		// Writes the live margins and parent size back, so the stored pixel location and
		// InitialTargetSize stay in step for the ratio rebuild in initial.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",
				layout.leftMargin);
		attributeDictionary
				.put("BoundaryPoint.Bounds.Location.Y", layout.topMargin);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		return attributeDictionary;
	}

	WebSearchCueView webSearchCueView;

	public void setSearchUrl(String url) {
		attributeDictionary.put("SearchUrl", url);
	}

	public void setName(String name) {
		attributeDictionary.put("SearchKey", name);
		// The cue view reads SearchKey from the same map, so refreshing it after the put shows the
		// new key.
		webSearchCueView.reSetText();
	}

	public String getName() {
		return attributeDictionary.get("SearchKey").toString();
	}

	public void initial(int parentWidth, int parentHeight, int currentX,
			int currentY, String searchKey, String searchUrl) {
		
		//計算初始繪圖的dictionary
		attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType",
				"Wellero.AddIns.Whiteboard.WebSearchObjectFormatter");
		// Subtracting 37 and 32 (half of 74×64) centers the icon on the touch point; a touch at
		// (200,150) stores (163,118).
		attributeDictionary.put(
				"BoundaryPoint.Bounds.Location.X",
				currentX-37);
		attributeDictionary.put(
				"BoundaryPoint.Bounds.Location.Y",
				currentY-32);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", height);
		// Every new object gets a fresh random identifier.
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("SearchKey", searchKey);
		attributeDictionary.put("SearchUrl", searchUrl);
		// Records whether the object was added in edit mode; hitTest, onLongPress and dragging
		// check this flag.
		if(GlobalSetting.isEditBook)
			attributeDictionary.put("isAddedFromEditMode", "1");
		else 
			attributeDictionary.put("isAddedFromEditMode", "0");
		initial(parentWidth, parentHeight);

	}

	TimerTask task;

	final Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			
			// Message 1 rescales, makes the icon the background of the whole object, removes the
			// cue view and cancels any pending task.
			if (msg.what == 1) {
				reScaling(parentWidth, parentHeight);
				webSearchObject
						.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("objectIcon" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "websearch.png")));
				if (webSearchCueView != null) {
					webSearchCueView.setVisibility(View.GONE);
					webSearchCueView = null;
				}
				if (task != null)
					task.cancel();
			}
			super.handleMessage(msg);
		}
	};

	public void initial(int parentWidth, int parentHeight) {

		setOrientation(LinearLayout.HORIZONTAL);

		layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Values are parsed through toString, so both numeric and string entries from a loaded
		// dictionary work.
		scaleX = (Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.X").toString()) / Double
				.parseDouble(attributeDictionary.get("InitialTargetSize.Width")
						.toString()));
		scaleY = (Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.Y").toString()) / Double
				.parseDouble(attributeDictionary.get("InitialTargetSize.Height")
						.toString()));
		scaleW = (width / Double.parseDouble(attributeDictionary.get(
				"InitialTargetSize.Width").toString()));
		scaleH = height / Double.parseDouble(attributeDictionary.get(
				"InitialTargetSize.Height").toString());

		// These margins are temporary; the reScaling call at the end replaces them with ratio ×
		// parent size.
		layout.leftMargin = (int) Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.X").toString());
		layout.topMargin = (int) Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.Y").toString());
		
		// 計算圖示尺寸
		Bitmap iconBitmap = LoadAssetsImage.loadBitmap("objectIcon" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "websearch.png");
		iconSize = new int [2];
		// Half the bitmap's pixel size, scaled by the dpi ratio, divided by 10 and multiplied by
		// the device size; a 100 px width with ratio 1 and device size 10 gives 50.
		iconSize[0] = (int) ((((iconBitmap.getWidth()/2) * CheckDeviceLayout.scaledRatioByDpi())/10.0F) * CheckDeviceLayout.getDeviceSize(context));
		iconSize[1] = (int) ((((iconBitmap.getHeight()/2) * CheckDeviceLayout.scaledRatioByDpi())/10.0F) * CheckDeviceLayout.getDeviceSize(context));
		
		// 取得圖示
		iconImageView = new ImageView(context);
		iconImageView.setBackgroundDrawable(new BitmapDrawable(iconBitmap));
		// The 74×64 size is only a start value; reScaling replaces it with iconSize times the
		// board scale.
		iconImageViewParams = new LayoutParams(width, height);
		addView(iconImageView, iconImageViewParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		webSearchCueView = new WebSearchCueView(context);
		webSearchCueView.setParams(params);
		// The cue view shares this map, not a copy, so later SearchKey changes reach it.
		webSearchCueView.setAttributeDictionary(attributeDictionary);
		webSearchCueView.initial(parentWidth, parentHeight);
		addView(webSearchCueView);
		
		setLayoutParams(layout);
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		// Applies the stored ratios to the current parent size and sets the icon size.
		reScaling(this.parentWidth, this.parentHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 紀錄按下的時間
			actionDownTime = Calendar.getInstance().getTimeInMillis();
			// Page scrolling is turned off while a finger is down, so dragging the object doesn't
			// also scroll the page.
			Main.ScrollView.setScrollEnable(false);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A release counts as a tap only if it comes within MAX_CLICK_DURATION (200 ms) of the
			// down and is not a cancel.
			Main.ScrollView.setScrollEnable(true);
			// 監別有沒有點選
			long endTime = Calendar.getInstance().getTimeInMillis();
			// 如果時間差小於規定的最大時間，則有點選的效果。
			if ((endTime - actionDownTime) < MAX_CLICK_DURATION && action != MotionEvent.ACTION_CANCEL) {
				// 開啟搜尋網頁
				final Intent intent = new Intent();
				// Opens the web view in edit mode, navigating to this object's SearchUrl.
				intent.setClass(context, SyncWebviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("object", "WebSearchObject");
				bundle.putString("action", "edit");
				bundle.putString("NAVIGATETO", attributeDictionary.get("SearchUrl").toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			// Runs on every release or cancel, whether or not it was a tap.
			if(imageSection != null)
				imageSection.sendSinglePageNote();
			break;
		case MotionEvent.ACTION_MOVE:
			
			// 編輯模式加入的物件在非編輯模式下不能移動
			if(!attributeDictionary.containsKey("isAddedFromEditMode")
					|| GlobalSetting.isEditBook
					|| !attributeDictionary.get("isAddedFromEditMode").equals("1"))
			{
				//紀錄改變的位移
				int dx = (int) (ev.getRawX() - lastX);
				// Raw screen coordinates keep the delta unaffected by the view's own movement;
				// lastX 300 and rawX 310 move leftMargin by 10.
				int dy = (int) (ev.getRawY() - lastY);
				//儲存現在的位移
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				layout.topMargin += dy;
				layout.leftMargin += dx;
				
				//儲存中心點位置
				centerPoint.x = layout.leftMargin + layout.width / 2.0F;
				centerPoint.y = layout.topMargin + layout.height / 2.0F;
				
				//儲存改變後的新位置
				scaleX = layout.leftMargin / (double) parentWidth;
				// Updating the ratios lets a later reScaling keep the dragged position instead of
				// snapping back.
				scaleY = layout.topMargin / (double) parentHeight;
				
				//更新layout
				requestLayout();
				iconImageView.requestLayout();
			}
			break;
		}
		
		// Every event reaches the detector, so long press and single tap still fire; returning
		// true from onDown keeps the rest of the gesture coming here.
		return this.gestureDetector.onTouchEvent(ev);
	}

	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		this.parentHeight = parentHeight;
		this.parentWidth = parentWidth;
		
		//設定佈局大小
		layout.rightMargin = -2147483647;
		layout.bottomMargin = -2147483647;
		layout.leftMargin = (int) (scaleX * this.parentWidth);
		layout.topMargin = (int) (scaleY * this.parentHeight);
		
		// The icon follows the board zoom; iconSize 50 at scale 1.5 gives 75.
		iconImageViewParams.width = (int) (iconSize[0] * Main.controller.motherBoardContainer.getScaleRatio());
		iconImageViewParams.height = (int) (iconSize[1] * Main.controller.motherBoardContainer.getScaleRatio());
		
		//更新layout
		requestLayout();
	}

	/** 計算是否為點擊事件 */
	private final int MAX_CLICK_DURATION = 200;
	/** 動作發生的時間 */
	private long actionDownTime;
	/** 上一個觸控點的X的座標 */
	private float lastX;
	/** 上一個觸控點的Y的座標 */
	private float lastY;
	private long cueViewTimer = 2000;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only records the down point and never intercepts, so lastX/lastY are seeded before the
		// first move delta.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 存取觸控點的位置
			start.set(ev.getRawX(), ev.getRawY());
			lastX = start.x;
			lastY = start.y;
			break;
		}
		return false;
	}

	@Override
	public String getIdentifier() {

		return null;
	}

	@Override
	public String getXFileName() {

		return null;
	}

	PointF start = new PointF();

	@Override
	public boolean onDown(MotionEvent arg0) {

		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		// Same edit-mode guard as dragging; a permitted long press opens the shared change-key
		// dialog for this object.
		if(attributeDictionary.containsKey("isAddedFromEditMode"))
		{
			if(!GlobalSetting.isEditBook && attributeDictionary.get("isAddedFromEditMode").equals("1"))
				return ;
		}
		Main.controller.webSearchChangeKeyDialogView.setWebSearchObject(webSearchObject);
		Main.controller.webSearchChangeKeyDialogView.show();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		if(imageSection != null)
			imageSection.sendSinglePageNote();
		return true;
	}

	GestureDetector gestureDetector;

	@Override
	public int getLayerIndex() {
		// An object without LayerIndex sits on layer 0.
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer
					.parseInt(attributeDictionary.get("LayerIndex").toString());
		return 0;
	}

}
