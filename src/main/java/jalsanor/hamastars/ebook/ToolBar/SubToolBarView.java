/*
 * Builds a floating, draggable secondary toolbar: a horizontal strip with a dotted drag-handle
 * image followed by a container of toolbar buttons, drawn over a rounded rectangle in the panel
 * color. build() moves the shared buttons registered in GlobalSetting.toolBarButtonId into the
 * container, ordered by the given id list. It then calls setSize(), which re-measures the strip
 * and resizes the handle and background to match. A touch listener drags the whole view by
 * rewriting its RelativeLayout margins, so the view must sit inside a RelativeLayout.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * 次選單。
 */
public class SubToolBarView extends LinearLayout {
	private static final String TAG = "SubToolBarView";
	/** 父按鈕 */
	private TextImageButton parentButton = null;
	/** 放按鈕用的容器 */
	private RelativeLayout buttonContainer = null;
	/** 放移動虛框排單用的圖示 */
	private FrameLayout moveDottedBar = null;
	/** 移動虛框排單用的圖示 */
	private int moveDottedBarWidth = 0, moveDottedBarHeight = 0;
	/** 次選單背景 shape */
	private ShapeDrawable shapeDrawable = null;
	/**
	 * Corner radius before scaling; the constructor multiplies it by the DPI ratio once, so a
	 * ratio of 2 gives 12-pixel corners.
	 */
	private float shapeRadius = 6;
	
	public SubToolBarView(Context context) {
		super(context);

		float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		setOrientation(LinearLayout.HORIZONTAL);
		
		shapeRadius *= scaledRatio;
		// All eight radii (x and y for each of the four corners) take the same value, and the null
		// inset arguments make the shape a solid filled rectangle.
		shapeDrawable = new ShapeDrawable(new RoundRectShape(
				new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, 
							shapeRadius, shapeRadius, shapeRadius, shapeRadius}, 
				null, null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		
		moveDottedBar = new FrameLayout(context);
		Bitmap bitmap = LoadAssetsImage.loadBitmap("panelButton" + File.separator + 
				"type"+ Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + 
				"moveDottedBar.png");
		// The bitmap's native size is kept only for its aspect ratio, which setSize() uses to
		// scale the handle to the strip's height.
		moveDottedBarWidth = bitmap.getWidth();
		moveDottedBarHeight = bitmap.getHeight();
		moveDottedBar.setBackground(new BitmapDrawable(null, bitmap));
		addView(moveDottedBar);
		
		buttonContainer = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (2 * scaledRatio);
		layoutParams.bottomMargin = (int) (5 * scaledRatio);
		layoutParams.rightMargin = layoutParams.topMargin;
		addView(buttonContainer, layoutParams);
		
		// ------------------------------------------------------------------------
		
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 觸點在螢幕上的位置
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Both margins at zero is treated as "never dragged", so the current spot is
					// turned into absolute margins: centered horizontally, with top = screen
					// height - bottom margin - height, e.g. 800 - 50 - 100 = 650.
					if (lParams.leftMargin==0 && lParams.topMargin==0) {
						int y = Config.ScreenHeight - lParams.bottomMargin - v.getHeight();
						lParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
						lParams.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
						lParams.topMargin = y;
						v.setLayoutParams(lParams);
					}
					// The offset between the finger and the view's top-left corner is kept so that
					// ACTION_MOVE moves the view without snapping its corner to the finger.
					deltaXForDrag = X - lParams.leftMargin;
					deltaYForDrag = Y - lParams.topMargin;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					layoutParams.leftMargin = X - deltaXForDrag;
					layoutParams.topMargin = Y - deltaYForDrag;
					// Huge negative right and bottom margins keep those edges from limiting the
					// view's size when it is dragged toward the parent's right or bottom edge.
					layoutParams.rightMargin = -2147483647;
					layoutParams.bottomMargin = -2147483647;
					v.setLayoutParams(layoutParams);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// A left margin of 0, together with a top margin of 0, would make the next
					// ACTION_DOWN reset the position, so it is nudged to 1.
					if (layoutParams.leftMargin == 0) {
						layoutParams.leftMargin = 1;
						v.setLayoutParams(layoutParams);
					}
				}
				// Consuming every event keeps the whole gesture, from down through move to up,
				// coming to this listener.
				return true;
			}
		});
		
		setSize();
	}
	
	
	/**
	 * 產生次選單
	 */
	public void build(List<Integer> buttonArray) {
		DebugMessage.functionLog(TAG, "build");
		
		// The gap is a tenth of a button; e.g. with buttonSize 60 the gap is 6, and the button at
		// list index 2 sits at x = 6 + 66 * 2 = 138.
		int gapX = (int) (Config.buttonSize*0.1);
		buttonContainer.removeAllViews();
		Iterator<Entry<TextImageButton, Integer>> iterator = GlobalSetting.toolBarButtonId.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<TextImageButton, Integer> entry = iterator.next();
			TextImageButton btn = entry.getKey();
			int id = entry.getValue();
			for (int i=0; i<buttonArray.size(); i++) {
				// Position comes from the button's index in buttonArray, not from map order. Ids
				// not in the list are skipped, and for a repeated id the first index wins because
				// of the break.
				if (id==buttonArray.get(i)) {
					btn.setLayout(gapX+(Config.buttonSize+gapX)*i, 0, Config.buttonSize, Config.buttonSize, false);
					btn.setButtonImage();
					btn.changeToUnPressedImage();
					
					// A view can have only one parent, so the shared button is detached from
					// wherever it was before being added here.
					if (btn.getParent()!=null)
						((ViewGroup)btn.getParent()).removeView(btn);
					
					buttonContainer.addView(btn);
					break;
				}
			}
		}
		
		setSize();
	}
	
	
	/**
	 * 設定大小
	 */
	public void setSize() {
		float wR = 1, hR = 1;
		float[] sizeR = CheckDeviceLayout.scaledRatioOfView(wR, hR, -1, -1);
		
		// Collapsing the handle to 0x0 first makes the next measure report the height of the
		// button container and its margins alone.
		moveDottedBar.setLayoutParams(new LinearLayout.LayoutParams(0,0));
		measure(0, 0);
		// The handle width keeps the bitmap's aspect ratio at that height; e.g. a 10x40 bitmap at
		// height 60 gives width 15.
		int w = (int) (((float) getMeasuredHeight())*moveDottedBarWidth/moveDottedBarHeight);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(w, getMeasuredHeight());
		linearLayoutParams.leftMargin  = (int) (5 * sizeR[1]);
		moveDottedBar.setLayoutParams(linearLayoutParams);
		// The second measure includes the sized handle, so the rounded background set next spans
		// the whole strip.
		measure(0, 0);

		shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// A fully transparent background leaves only the rounded shape drawn in onDraw visible
		// behind the children.
		setBackgroundColor(0x00000000);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		shapeDrawable.draw(canvas);
	}

	
	/**
	 * 顯示
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		bringToFront();
		InitialLayoutView.getSelf().replaceSubToolBarView();
	}

	
	/**
	 * 隱藏
	 */
	public void hide() {
		setVisibility(View.GONE);
		// Clearing the parent button makes getParentButton() return null until setParentButton is
		// called again before the next showing.
		parentButton = null;
	}


	
	// 移動相關 -----------------------------------------------------------------------
	
	/** 拖曳時觸點與次選單左上角的距離 */
	private int deltaXForDrag, deltaYForDrag;

	
	// getter $ setter ---------------------------------------------------------------------

	public void setParentButton(TextImageButton parentButton) {
		this.parentButton = parentButton;
	}
	
	public TextImageButton getParentButton() {
		return parentButton;
	}
	
}
