/*
 * Builds and rebuilds the main toolbar UI held in the shared Main.controller fields.
 * initialToolBar() detaches the old bars and flipper, then creates a side bar and a top bar with
 * fresh view IDs and recreates the expand button when one exists. It fills the bars through
 * initialButtons() and puts everything into one RelativeLayout inside the flipper, offset toward
 * the edge chosen by Config.buttonSide. initialButtons() picks the button order from the edit and
 * login state, but builds the shared button arrays only while GlobalSetting.toolBarButtonArrays is
 * null. resetToolBar() chooses the side from the screen orientation and runs the whole build
 * again.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.TeachingCloudLoginType;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 管理工具選單
 *
 */
public class ToolBarController {
	private static final String TAG = "ToolBarController";
	/* Context */
	private  Context context = null;
	/** 縮放比 */
	private float scaledRatio = 1;
	
	public ToolBarController(Context context) {
		this.context = context;
		// The DPI ratio is read once here and reused by toolBarDisplayInitial for every size and
		// margin.
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
	}

	
	/**
	 * 初始化工具選單
	 */
	public void initialToolBar() {
		DebugMessage.functionLog(TAG, "initialToolBar");
		
		// 將所有東西清空
		if (Main.controller.toolBar != null) {
			// Old views are emptied and detached from their parents first, because the flipper is
			// reused and a view still attached elsewhere cannot be added to a new parent.
			Main.controller.toolBar.removeAllViews();
			if (Main.controller.toolBar.getParent() != null)
				((ViewGroup) Main.controller.toolBar.getParent()).removeView(Main.controller.toolBar);
		}
		if (Main.controller.topToolBar != null) {
			Main.controller.topToolBar.removeAllViews();
			if (Main.controller.topToolBar.getParent() != null)
				((ViewGroup) Main.controller.topToolBar.getParent()).removeView(Main.controller.topToolBar);
		}
		if (Main.controller.toolBarFlipper != null) {
			Main.controller.toolBarFlipper.removeAllViews();
			if (Main.controller.toolBarFlipper.getParent() != null)
				((ViewGroup) Main.controller.toolBarFlipper.getParent()).removeView(Main.controller.toolBarFlipper);
			// With hideToolBar set, the reused flipper stays GONE, so the rest of the build still
			// runs but nothing shows.
			if (Config.hideToolBar)
				Main.controller.toolBarFlipper.setVisibility(View.GONE);
		}

		// --------------------------------------------------------------------------------------
		
		// 主要按鈕選單
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		Main.controller.toolBar = new RelativeLayout(context);
		// Generated IDs let toolBarDisplayInitial anchor the expand button with RIGHT_OF and BELOW
		// rules, so both bars must exist before it runs.
		Main.controller.toolBar.setId(View.generateViewId());
		Main.controller.toolBar.setLayoutParams(layoutParams);
		
		// 老師版設定顏色
		if (Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			// In the teaching-cloud reader outside edit mode, only teacher and manager logins get
			// the regular panel color; every other login gets a fixed color string instead.
			if (GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.Teacher || 
				GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.SchoolManager||
				GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.SystemManager) {
				Main.controller.toolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
			} else { 
				Main.controller.toolBar.setBackgroundColor(Color.parseColor("#B22E4454"));
			}
		} else {
			Main.controller.toolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		}

		
		// 主要按鈕選單(上)
		RelativeLayout.LayoutParams topToolBarLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Main.controller.topToolBar = new RelativeLayout(context);
		Main.controller.topToolBar.setId(View.generateViewId());
		Main.controller.topToolBar.setLayoutParams(topToolBarLayoutParams);
		
		// 老師版設定顏色
		if (Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			if (GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.Teacher || 
				GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.SchoolManager||
				GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.SystemManager) {
				Main.controller.topToolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
			} else { 
				Main.controller.topToolBar.setBackgroundColor(Color.parseColor("#B22E4454"));
			}
		} else {
			Main.controller.topToolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		}
		

		// 工具選單栏的擴張按鈕
		if (Main.controller.toolBarDisplayButton != null) {
			Main.controller.toolBarDisplayButton.removeAllViews();
			if (Main.controller.toolBarDisplayButton.getParent() != null)
				((ViewGroup) Main.controller.toolBarDisplayButton.getParent()).removeView(Main.controller.toolBarDisplayButton);
			
			// The expand button is replaced only when one already exists, yet later steps read its
			// layout params, so it has to be non-null by then.
			Main.controller.toolBarDisplayButton = new ToolBarDisplayButton(context);
			toolBarDisplayInitial();
		}
		
		// 如果按鈕位置在右邊就先留出按鈕的位置按鈕
		if (Config.buttonSide == ButtonSide.right)
			layoutParams.leftMargin = Main.controller.toolBarDisplayButton.getLayoutParams().width;

		// initialButtons clears and sizes the bars through the Main.controller fields, so the new
		// bars must already be assigned there.
		Main.controller.toolBarController.initialButtons();

		// The order of addView sets stacking: the expand button is drawn first, then the side bar
		// and the top bar over it.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.addView(Main.controller.toolBarDisplayButton);
		relativeLayout.addView(Main.controller.toolBar);
		relativeLayout.addView(Main.controller.topToolBar);
		
		Main.controller.toolBarFlipper.addView(relativeLayout);
		RelativeLayout.LayoutParams toolFlipperLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// On the left, the flipper is shifted left by the full button grid width, so only the
		// expand button, placed right of the bar, shows; e.g. buttonSize 60 and 2 columns give
		// leftMargin -120.
		if (Config.buttonSide == ButtonSide.left) { 
			// 如果在左邊
			toolFlipperLayoutParams.leftMargin = - (Config.buttonSize * Config.buttonColumnNum);
			toolFlipperLayoutParams.topMargin = 0;
		} else if (Config.buttonSide == ButtonSide.right) { 
			// 如果在右邊
			toolFlipperLayoutParams.leftMargin = Config.ScreenWidth - Main.controller.toolBarDisplayButton.getLayoutParams().width;
			toolFlipperLayoutParams.rightMargin = -2147483647;
			toolFlipperLayoutParams.topMargin = 0;
		} else { 
			// 如果在上面
			toolFlipperLayoutParams.leftMargin = 0;
			// The top bar is measured first so the flipper can be raised by exactly its height,
			// leaving only the expand button below it visible.
			Main.controller.topToolBar.measure(0, 0);
			toolFlipperLayoutParams.topMargin = -Main.controller.topToolBar.getMeasuredHeight();
		}
		
		Main.mainLayout.addView(Main.controller.toolBarFlipper, toolFlipperLayoutParams);
		// bringToFront keeps the flipper above views added to mainLayout earlier.
		Main.controller.toolBarFlipper.bringToFront();
		
		// 設定顯示或是隱藏
		if (Config.toolBarShowDefault){
			// When the toolbar should start open, the expand button is hidden and its tap handler
			// is run directly with a null event.
			Main.controller.toolBarDisplayButton.setVisibility(View.GONE);
			Main.controller.toolBarDisplayButton.onSingleTapUp(null);
		}
	}

	
	/**
	 * 初始化按鈕
	 */
	public void initialButtons() {
		DebugMessage.functionLog(TAG, "initialButtons");
		
		// 清空原有按鈕
		if (Main.controller.topToolBar != null)
			Main.controller.topToolBar.removeAllViews();
		if (Main.controller.toolBar != null)
			Main.controller.toolBar.removeAllViews();
		
		// 依目前狀態決定按鈕排列
		if (GlobalSetting.isEditBook) { // 編輯狀態使用的按鈕
			// Each branch overwrites the shared Config.buttonOrder; when no branch matches, the
			// order already in Config is kept.
			Config.buttonOrder = Config.buttonOrderForGoEzB;
		} else if (GlobalSetting.doneEditBook) { // 編輯完章節的按鈕
			if (Config.isTeachingCloud) {
				Config.buttonOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
			} else {
				Config.buttonOrder = "-1:2-3-6-5-51-30-105-22;51:21-17-33-19-18-36-20";
			}
		} else if ((Config.isTeachingCloud || Config.isNptu) && !GlobalSetting.isEditBook) { // 老師版按鈕
			if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student) {
				Config.buttonOrder = Config.buttonStudentOrder;
			} else {
				Config.buttonOrder = Config.buttonTeacherOrder;
			}
		}
		DebugMessage.informationLog(TAG, "initialButtons", "按鈕排列 = " + Config.buttonOrder);
		
		// 初始化按鈕陣列
		boolean createToolBarButtonArrays = false;
		// Button arrays and button objects are built only while GlobalSetting.toolBarButtonArrays
		// is null, so a changed buttonOrder takes effect only when that field is null again;
		// sizing below runs on every call.
		if (GlobalSetting.toolBarButtonArrays==null) {
			createToolBarButtonArrays = true;
			GlobalSetting.toolBarButtonArrays = new HashMap<>();
			Utility.setToolBarButtonArrays(Config.buttonOrder, GlobalSetting.toolBarButtonArrays);
			Main.controller.buttonController.initToolBarButtons(Main.controller.toolBarButtonClickFunction);
		}

		// 設定按鈕大小
		Main.controller.buttonController.setToolBarButtonSize(
				Main.controller.topToolBar,
				Main.controller.toolBar);

		// 設定按鈕狀態
		if (createToolBarButtonArrays)
			Main.controller.buttonController.buttonImageControl(null);
	}

	
	/**
	 * 工具面板栏的擴張按鈕初始化
	 */
	public void toolBarDisplayInitial() {
		float sR = scaledRatio;
		// The 50x50 starting values are overwritten in both branches below.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(50, 50);
		
		String toolBarDisplayButtonPath = "toolBarDisplayButton" + File.separator +
										  "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator;
		if (Config.buttonSide == ButtonSide.top) { // 上面
			// The top placement uses a wide, short tab below the top bar; e.g. with ratio 2 it is
			// 150x44 px, 40 px from the left.
			layoutParams.width = (int) (75 * sR);
			layoutParams.height = (int) (22 * sR);
			layoutParams.leftMargin = (int) (20 * sR);
			layoutParams.topMargin = 0;
			layoutParams.addRule(RelativeLayout.BELOW, Main.controller.topToolBar.getId());
			Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap(toolBarDisplayButtonPath + "topOut.png")));
		} else { // 右邊or左邊
			// Side placements use a tall, narrow tab 20 scaled px from the top. Only the left one
			// is anchored right of the side bar; the right one relies on the flipper margins set
			// in initialToolBar.
			layoutParams.width = (int) (22 * sR);
			layoutParams.height = (int) (75 * sR);
			if (Config.buttonSide == ButtonSide.right) { // 右邊
				Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null,
						LoadAssetsImage.loadBitmap(toolBarDisplayButtonPath + "rightOut.png")));
			} else { // 左邊
				layoutParams.addRule(RelativeLayout.RIGHT_OF, Main.controller.toolBar.getId());
				Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null,
						LoadAssetsImage.loadBitmap(toolBarDisplayButtonPath + "leftOut.png")));
			}
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = (int) (20 * sR);
		}
		
		// initial() receives the finished params; initialToolBar later reads their width to offset
		// the side bar when buttons are on the right.
		Main.controller.toolBarDisplayButton.initial(layoutParams);
		Main.controller.toolBarDisplayButton.setParentWH(Config.ScreenHeight, Config.ScreenWidth);
	}
	
	
	/**
	 * 重新設置工具面板
	 */
	public void resetToolBar() {
		// 螢幕寬大於高時工具選單放左邊，否則放上面
		if (Config.ScreenWidth > Config.ScreenHeight)
			Config.buttonSide = ButtonSide.left;
		else
			Config.buttonSide = ButtonSide.top;
		// The side is chosen from the orientation before the rebuild, and the shown flag is reset
		// because the rebuilt flipper is placed at its hidden offset.
		Main.controller.toolBarIsShowed = false;
		
		// 重新產生 toolBar
		initialToolBar();
	}
}
