/*
 * Shows a list of images as a slideshow box on a page, advancing automatically, on a single tap or
 * on a fling, and in edit mode lets the user drag, pinch-scale and rotate the box. intital stores
 * the parent size and calls parseXml. parseXml turns the attribute dictionary into position and
 * size fractions, reads the play options and starts a background thread that loads the bitmaps.
 * That thread posts to a main-thread handler, which builds the gesture detector and image views
 * and then calls startAction. Auto mode runs a sleeping thread that posts to a second handler,
 * which calls nextPage. Image changes and fullscreen toggles are sent as sync messages, and
 * startSync applies the ones received.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class SlideshowObject extends RelativeLayout implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, ScaleAbleObject, ReleaseAbleObject, SyncAbleObject, UserCreateObject,
		LayerAbleChangedObject, ActionObject
{
	/**
	 * Log tag passed to DebugMessage.
	 */
	private final String DEV = "SlideshowObject";
	public ImageSection imageSection = null;
	/**
	 * Margins recorded in edit mode and refreshed after each drag and release; ACTION_DOWN
	 * subtracts them to find the screen offset of the parent.
	 */
	private int iniLeftMargin; // 初始位置
	private int iniTopMargin; // 初始位置
	private RelativeLayout baseLayout = null;// 绘制图像的基底
	private int parentWidth = 0; // 初始长度
	private int parentHeight = 0; // 初始宽度
	private android.widget.RelativeLayout.LayoutParams layoutParams; // 此物件的LayoutParams
	private ProgressBar progressBarInverse; // 进度条
	private android.widget.RelativeLayout.LayoutParams proLayoutInverse;
	private boolean editEnable = false; // 是否向容许编辑
	protected HashMap<String, Object> attributeDictionary; // 所有的Dictionary
	private String identifier; // 此物的Identifier
	/**
	 * Position and size as fractions of the parent; reScaling multiplies them by a new parent
	 * size, e.g. X 100 over initial width 1000 gives 0.1, so a parent 800 wide puts the left
	 * margin at 80.
	 */
	private double scaledWidthRate, scaledHeightRate;
	private double scaledX, scaledY;
	private android.widget.RelativeLayout.LayoutParams relativeLayoutParams;
	private boolean loadV2 = false;
	private Rect thisRect;
	private boolean shouldDelete; // 判定要不要刪除此物件

	private String playMode = "Auto"; // 播放模式
	/**
	 * Kept as text and parsed in every autoplay cycle; unparsable text or null falls back to 500
	 * ms.
	 */
	private String autoplayInterval = "500"; // 自動播放間隔
	private String cutscenes = "Fadeout"; // 換頁的動畫效果
	/**
	 * In Fadeout mode this is both the animation length and an addition to the autoplay wait, so
	 * the defaults give 500 + 500 = 1000 ms per page.
	 */
	private int fadeoutInterval = 500; // 換頁淡出的時間
	private boolean looping = true; // 是否允許循環播放
	private GestureDetector gestureDetector = null; // 滑動事件料想
	private int page;
	/**
	 * Written by the loading thread and read on the main thread only after Load_Complete, which
	 * needs at least one entry.
	 */
	private BitmapDrawable[] bitmapDrawableList; // 圖片列表
	private int mode = NONE; // 编辑模式
	private int currentImageIndex = 0; // 当前要显示图片的索引
	/**
	 * The In view always shows the current image; the Out view exists only for Fadeout and holds
	 * the previous image while it fades away.
	 */
	private ImageView imageViewForFadeoutIn;
	private ImageView imageViewForFadeoutOut;
	// 编辑用
	private final static int NONE = 0; // 点击模式
	private final static int DRAG = 1; // 拖动模式
	private final static int ZOOM = 2; // 缩放模式

	private float currentRawX; // 目前設定的中心點
	private float currentRawY; // 目前設定的中心點
	/**
	 * Screen position of the parent's origin, computed on ACTION_DOWN; zoom subtracts it to turn a
	 * raw screen midpoint back into a margin.
	 */
	private double modifypositionX = 0.0; // 真实座标和虚拟座标的差距
	private double modifypositionY = 0.0; // 真实座标和虚拟座标的差距
	/**
	 * Replaced on ACTION_POINTER_DOWN, which is also the only place that sets ZOOM, so zoom never
	 * divides by this starting value.
	 */
	private float originalDistanceBetweenTwoTouchPoints = 1.0f; // 兩起手點距離
	private float scaleRate; // 宣告縮放率
	private PointF originalMiddlePointsBetweenTwoTouchPoints = new PointF();
	private PointF middlePointBetweenTwoTouchPoints = new PointF();
	/**
	 * Size fractions saved at the start of a pinch; each move multiplies these, not the already
	 * scaled values, so scaling does not compound between events.
	 */
	private double currentScaledWidthRate; // 真實的寬度比
	private double currentScaledHeightRate; // 真實的高度比
	/**
	 * Volatile because the autoplay thread reads both the thread field and the flag while the main
	 * thread changes them.
	 */
	private volatile Thread autoPlayingThread; // 自動播放的thread
	private AutoPlayingRunnable autoPlayingRunnable;
	private volatile boolean isAutoPlaying = false; // 是否在自動播放中
	/**
	 * Rotation of baseLayout when the pinch starts; the finger angle change is added to it.
	 */
	private double initailAngle = 0.0; // 起始角度
	private double currentAngleOfPoints = 0.0; // 计算两点角度变化值
	private double originalPointsAngle = 0.0; // 起始角度
	private double angleDiff = 0.0; // 和初始角度的角度差

	Context context;
	/**
	 * Reference to this view for the anonymous handlers and thread, where this means the inner
	 * object.
	 */
	private SlideshowObject slideshowObject;

	/**
	 * for picture scroll detail use
	 */
	private HashMap<String, Integer> XFileNameDic;

	/**
	 * Images and rotation go on baseLayout, which fills this view, so rotating it leaves this
	 * view's layout box unrotated; editing is enabled only when the global edit flag is set.
	 */
	public SlideshowObject(Context context)
	{
		super(context);
		DebugMessage.functionLog(DEV, "SlideshowObject");
		this.context = context; // 初始化context
		slideshowObject = this; // 以便传参数使用
		baseLayout = new RelativeLayout(context);// 绘制页面背景
		this.addView(baseLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		XFileNameDic = new HashMap<String, Integer>();
		if (GlobalSetting.isEditBook)
			editEnable = true;
	}

	/**
	 * 对图片处理和初始化列表
	 */
	private Thread loadImageThread = new java.lang.Thread()
	{
		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			ArrayList<Object> imageNameList = (ArrayList<Object>) attributeDictionary.get("XFileNameList");
			if (imageNameList == null)
				return;

			int imageNum = imageNameList.size();
			try
			{
				List<BitmapDrawable> imageDrawableList = new ArrayList<BitmapDrawable>();
				List<Integer> loadedIndexList = new ArrayList<Integer>();
				String xFileNameTmp;
				for (int i = 0; i < imageNum; i++)
				{
					xFileNameTmp = ((HashMap<String, Object>) imageNameList.get(i)).get("XFileName").toString();

					File imageFile = new File(Config.getTargetDirectoryPath() + File.separator
							+ Config.ResourceDirectoryPath + File.separator + xFileNameTmp);
					// A name with no dot makes substring throw, which the outer catch turns into
					// Load_Failed for the whole slideshow.
					File imageDatFile = new File(Config.getTargetDirectoryPath() + File.separator
							+ Config.ResourceDirectoryPath + File.separator
							+ xFileNameTmp.substring(0, xFileNameTmp.lastIndexOf(".")) + ".dat");
					if (imageFile.exists() || imageDatFile.exists())
					{
						Bitmap bitmap = Main.loader.LoadImage(xFileNameTmp);
						BitmapDrawable myBitmapDrawable = new BitmapDrawable(null, bitmap);
						imageDrawableList.add(myBitmapDrawable);
						loadedIndexList.add(i);
					}
				}

				// Sized to the loaded count, not the listed count, so indices skip missing files.
				bitmapDrawableList = new BitmapDrawable[imageDrawableList.size()];
				synchronized (XFileNameDic)
				{
				for (int i = 0; i < imageDrawableList.size(); i++)
				{
					bitmapDrawableList[i] = imageDrawableList.get(i);
					// With picture scroll detail on, the key is the file name; otherwise it is the
					// text form of the whole entry at the original position.
					if (Config.isPictureScrollDetailEnable)
						XFileNameDic.put(((HashMap<String, Object>) imageNameList.get(loadedIndexList.get(i))).get("XFileName")
								.toString(), i);
					else
						XFileNameDic.put(imageNameList.get(loadedIndexList.get(i)).toString(), i);
				}
				}
				imageDrawableList.clear();
				// An empty result is reported as a failure, so the handler never indexes an empty
				// array.
				sendMessage(bitmapDrawableList.length > 0 ? "Load_Complete" : "Load_Failed");
			}
			catch (Exception e)
			{
				sendMessage("Load_Failed");
			}
		}
	};

	/**
	 * Wraps the text in a bundle under data so the loading thread can hand the result to
	 * imageLoadingHandler.
	 */
	private void sendMessage(String message)
	{
		Message msg = new Message();
		Bundle b = new Bundle();// 存放数据
		b.putString("data", message);
		msg.setData(b);
		imageLoadingHandler.sendMessage(msg);
	}

	/**
	 * 藉由 Handler 來處裡 ImageView 的設定，在 thread 迴圈中直接更改 UI 會出錯
	 */
	private Handler imageLoadingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.getData().get("data").toString().equals("Load_Complete"))
			{
				currentImageIndex = 0;
				gestureDetector = new GestureDetector(context, slideshowObject);
				fullScreenViewController = new FullScreenViewController(layoutParams);
				fullScreenViewController.setThisLayout(slideshowObject); // 處理double
																					// tap
																					// full
																					// screen
																					// 的事件
				imageViewForFadeoutIn = new ImageView(context);
				imageViewForFadeoutIn.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[0]);
				relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				baseLayout.addView(imageViewForFadeoutIn, relativeLayoutParams);
				// Added after the In view, so the fading old image draws on top of the new one.
				if (cutscenes.equals("Fadeout"))
				{
					imageViewForFadeoutOut = new ImageView(context);
					imageViewForFadeoutOut.setScaleType(ImageView.ScaleType.FIT_XY);
					baseLayout.addView(imageViewForFadeoutOut, relativeLayoutParams);
				}
				// The progress bar exists only when loadV2 is false, matching parseXml.
				if (!loadV2)
					slideshowObject.removeView(progressBarInverse); // 移除讀取動畫
				// Called last so autoplay only starts once the views and array are ready.
				startAction();
			}
			else if (msg.getData().get("data").toString().equals("Load_Failed"))
			{
				if (!loadV2)
					slideshowObject.removeView(progressBarInverse); // 移除讀取動畫
			}
		}
	};

	// 页面的显示处理
	private Handler autoPlayingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				nextPage();
			}
			catch (Exception e)
			{
			}
		}
	};

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary)
	{
		this.attributeDictionary = attributeDictionary;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getPage()
	{
		return page;
	}

	/**
	 * Call after setAttributeDictionary and after imageSection is set, since parseXml reads both.
	 */
	public void intital(int parentWidth, int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml()
	{
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each bound is divided by the initial target size, giving fractions that reScaling can
		// reapply to any parent size.
		scaledX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaledY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaledWidthRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaledHeightRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		DebugMessage.informationLog("SlideshowObject", "parseXml", attributeDictionary.toString());
		// ************設定位置與大小***********
		layoutParams.leftMargin = (int) (parentWidth * scaledX);
		layoutParams.topMargin = (int) (parentHeight * scaledY);
		layoutParams.width = (int) (parentWidth * scaledWidthRate);
		layoutParams.height = (int) (parentHeight * scaledHeightRate);
		layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		layoutParams.bottomMargin = Integer.MIN_VALUE + 1;

		if (attributeDictionary.containsKey("Rotate"))
		{
			baseLayout.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
		}
		// A missing Identifier makes toString throw on null, so this key is required.
		identifier = attributeDictionary.get("Identifier").toString();
		// thisRect is built only in edit mode; hitTest and reScaling touch it only under the same
		// flag.
		if (editEnable)
		{
			thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin
					+ layoutParams.width, layoutParams.topMargin + layoutParams.height);
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
		}
		// ************設定位置與大小結束***********
		// ******等待動畫********
		if (!loadV2)
		{
			progressBarInverse = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
			proLayoutInverse = new android.widget.RelativeLayout.LayoutParams(50, 50);
			// Centres the 50 by 50 bar, e.g. a box 300 wide gives a left margin of 125.
			proLayoutInverse.topMargin = layoutParams.height / 2 - 25;
			proLayoutInverse.leftMargin = layoutParams.width / 2 - 25;
			progressBarInverse.setLayoutParams(proLayoutInverse);
			this.addView(progressBarInverse);
		}
		// *******等待動畫結束********
		this.setLayoutParams(layoutParams);
		// ************設定參數***********
		if (attributeDictionary.containsKey("Looping"))
			looping = (attributeDictionary.get("Looping").toString().equals("true") || attributeDictionary
					.get("Looping").toString().equals("1"));
		if (attributeDictionary.containsKey("PlayMode"))
			playMode = attributeDictionary.get("PlayMode").toString();
		if (attributeDictionary.containsKey("AutoplayInterval"))
			autoplayInterval = attributeDictionary.get("AutoplayInterval").toString();
		if (attributeDictionary.containsKey("Cutscenes"))
			cutscenes = attributeDictionary.get("Cutscenes").toString();
		// ************設定參數結束***********
		imageSection.setClipChildren(false);
		loadImageThread.start();
	}

	/**
	 * Shows the current image, and when this screen sends or is observable, sends one sync message
	 * for each key mapped to the current index.
	 */
	public void updateImage()
	{
		if (bitmapDrawableList != null && bitmapDrawableList.length > currentImageIndex)
		{
			imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[currentImageIndex]);
			// 這裡要發送調適訊息給所有的螢幕
			if (Config.screenSynchronousEnable
					&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			{
				for (String each : XFileNameDic.keySet())
				{
					if (XFileNameDic.get(each) == currentImageIndex)
					{
						Main.controller.sendBookSyncMessage(page + "," + identifier + ",XFileName:" + each);
					}
				}
			}
		}
		else
			imageViewForFadeoutIn.setImageDrawable(null);
	}

	/**
	 * Looping wraps, e.g. 3 images at index 2 gives 0; without looping it stops at 2, which equals
	 * the current index and stops autoplay in Auto mode. With one looping image (0 + 1) % 1 is 0,
	 * so Auto mode stops as well.
	 */
	private void nextPage()
	{
		int newImageIndex;
		if (looping)
			newImageIndex = (currentImageIndex + 1) % bitmapDrawableList.length;
		else
		{
			int sub = currentImageIndex + 1;
			newImageIndex = Math.min(sub, bitmapDrawableList.length - 1);
		}
		// 最後一張要怎怎要看有沒有開啟播放控制
		if (currentImageIndex != newImageIndex) // 首尾不相等
		{
			// 如果有fade out動畫效果
			if (cutscenes.equals("Fadeout"))
			{
				// Resets view alpha, since animations change drawn alpha only; fill after keeps
				// each view at its final alpha.
				imageViewForFadeoutOut.setAlpha(1f);
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0);
				fadeOut.setDuration(fadeoutInterval);
				fadeOut.setFillAfter(true);
				imageViewForFadeoutOut.setImageDrawable(bitmapDrawableList[currentImageIndex]);
				imageViewForFadeoutOut.startAnimation(fadeOut);

				imageViewForFadeoutIn.setAlpha(1f);
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1.0f);
				fadeIn.setDuration(fadeoutInterval);
				fadeIn.setFillAfter(true);
				imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[newImageIndex]);
				imageViewForFadeoutIn.startAnimation(fadeIn);
			}
			// updateImage sets the same new image on the In view again and sends the sync message.
			currentImageIndex = newImageIndex;
			updateImage();
		}
		// 去除自動播放判定
		else if (playMode.equals("Auto"))
			stopAction();
	}

	/**
	 * Reads pointers 0 and 1, so it is only valid while two fingers are down.
	 */
	private float distanceBetweenTwoTouchPoints(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void setMiddlePointBetweenTwoTouchPoints(PointF point, MotionEvent event)
	{
		float x = (event.getX(0) + event.getX(1)) / 2;
		float y = (event.getY(0) + event.getY(1)) / 2;
		point.set(x, y);
	}

	/**
	 * getRawX gives pointer 0 on screen; adding half the local gap to pointer 1 gives the screen
	 * midpoint, because raw and local coordinates differ by a fixed offset.
	 */
	private void setRawMiddlePointBetweenTwoTouchPoints(PointF point, MotionEvent event)
	{
		PointF diff = new PointF();
		diff.x = (event.getX(1) - event.getX(0)) / 2;
		diff.y = (event.getY(1) - event.getY(0)) / 2;

		float x = event.getRawX() + diff.x;
		float y = event.getRawY() + diff.y;
		point.set(x, y);
	}

	private FullScreenViewController fullScreenViewController;

	/**
	 * After the controller toggles, a mode of origin means the box went back to normal size, so
	 * NORMAL_MODE is sent; otherwise FULLSCREEN_MODE.
	 */
	private void doubleTapAction() // 双击放大平移
	{
		fullScreenViewController.doubleTapEvent(); // 执行全屏幕动作
		if (GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.origin) // 原始大小
		{
			if (Config.screenSynchronousEnable
					&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			{
				Main.controller.sendBookSyncMessage(page + "," + identifier + ",NORMAL_MODE");
			}
		}
		else
		{
			if (Config.screenSynchronousEnable
					&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			{
				Main.controller.sendBookSyncMessage(page + "," + identifier + ",FULLSCREEN_MODE");
			}
		}
	}

	/**
	 * The gesture has began
	 */
	public boolean onDown(MotionEvent e)
	{
		// Returning true on down lets the detector follow the rest of the gesture to report taps
		// and flings.
		return true;
	}

	/**
	 * Handles finger scrolling event
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
		// Long press starts a drag unless a pinch is active; the fixed half alpha marks the box
		// until release clears it.
		if (GlobalSetting.isEditBook && mode != ZOOM)
		{
			mode = DRAG;
			AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			this.startAnimation(animation);
		}
	}

	/**
	 * One finger one time
	 */
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// Tap mode advances a page; in edit mode the same tap also opens the layer panel for this
		// view.
		if (playMode.equals("Tap"))
			nextPage();
		if (GlobalSetting.isEditBook)
		{
			Main.controller.layerChangeView.setView(this);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();
		}
		return false;
	}

	/**
	 * One finger, two times
	 */
	public boolean onDoubleTap(MotionEvent e)
	{
		doubleTapAction();
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A fling in any direction advances one page.
		if (playMode.equals("Swipe"))
			nextPage();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			// Stops the outer scroll view while a finger is down; ACTION_UP and ACTION_CANCEL turn
			// it back on.
			Main.ScrollView.setScrollEnable(false);
			currentRawX = event.getRawX();// 起始位置
			currentRawY = event.getRawY();// 起始位置
			if (GlobalSetting.isEditBook)
			{
				// Raw minus local is the view's screen left; minus its margin gives the parent's
				// screen left, e.g. 500 − 100 − 300 = 100.
				modifypositionX = event.getRawX() - event.getX() - iniLeftMargin; // 将誤差計算出來便於統一管理
				modifypositionY = event.getRawY() - event.getY() - iniTopMargin; // 将誤差計算出來便於統一管理
			}
			break;
		// 有另一隻手指搭上screen
		case MotionEvent.ACTION_POINTER_DOWN:
			if (GlobalSetting.isEditBook)
			{
				// Saves the pinch start: finger distance, size fractions, local midpoint, box
				// rotation and finger angle.
				originalDistanceBetweenTwoTouchPoints = distanceBetweenTwoTouchPoints(event);
				mode = ZOOM;
				currentScaledWidthRate = scaledWidthRate;
				currentScaledHeightRate = scaledHeightRate;
                setMiddlePointBetweenTwoTouchPoints(this.originalMiddlePointsBetweenTwoTouchPoints, event);
                initailAngle = baseLayout.getRotation(); // 起始角度
                currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0)),
                        new Point((int) event.getX(1), (int) event.getY(1)));
                originalPointsAngle = currentAngleOfPoints;
                angleDiff = 0.0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG)
			{
				// Moves by the change since the last event, e.g. raw x going from 400 to 410 adds
				// 10 to the left margin.
				int xDrag = (int) (event.getRawX() - currentRawX);
				int yDrag = (int) (event.getRawY() - currentRawY);
				currentRawX = event.getRawX(); // 改變位置
				currentRawY = event.getRawY(); // 改變位置
				layoutParams.topMargin += yDrag; // 顯示位置
				layoutParams.leftMargin += xDrag; // 顯示位置
				iniLeftMargin = layoutParams.leftMargin; // 真實位置
				iniTopMargin = layoutParams.topMargin; // 真實位置
				scaledX = (double) (layoutParams.leftMargin) / (double) parentWidth;
				scaledY = (double) (layoutParams.topMargin) / (double) parentHeight;
				requestLayout();
			}
			else if (mode == ZOOM)
			{
				// Scale is relative to the pinch start, e.g. 100 to 150 px gives 1.5; the margin
				// keeps the start midpoint under the fingers' current midpoint.
				scaleRate = distanceBetweenTwoTouchPoints(event) / originalDistanceBetweenTwoTouchPoints;
				setRawMiddlePointBetweenTwoTouchPoints(middlePointBetweenTwoTouchPoints, event);
				layoutParams.leftMargin = (int) (middlePointBetweenTwoTouchPoints.x
						- originalMiddlePointsBetweenTwoTouchPoints.x * scaleRate - modifypositionX);
				layoutParams.topMargin = (int) (middlePointBetweenTwoTouchPoints.y
						- originalMiddlePointsBetweenTwoTouchPoints.y * scaleRate - modifypositionY);

				scaledWidthRate = currentScaledWidthRate * scaleRate;
				scaledHeightRate = currentScaledHeightRate * scaleRate;

                scaledX = (double) (layoutParams.leftMargin) / (double) parentWidth;
                scaledY = (double) (layoutParams.topMargin) / (double) parentHeight;
                reScaling(parentWidth, parentHeight);

                // 向量的角度
                currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0)),
                        new Point((int) event.getX(1), (int) event.getY(1)));

                // 与初始角度差距
                angleDiff = (currentAngleOfPoints - originalPointsAngle + 360) % 360;

                // 现在角度变化
                baseLayout.setRotation((float) ((initailAngle + angleDiff + 360) % 360));
                // Returns early so the gesture detector does not see pinch moves.
                return true;

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);
			Log.e("mode", mode + "");
			// After a drag or pinch the box is pulled back inside the parent, its margins saved
			// and the edit alpha removed.
			if (GlobalSetting.isEditBook && mode != NONE)
			{
				autoFitToBound();
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				this.clearAnimation();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}

		// Until loading finishes or after release, touches go to the default handling.
		if (gestureDetector != null)
			return gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Leaves a box fully inside the parent unchanged. A box larger than the parent shrinks by the
	 * smaller ratio, keeping its shape, then is shifted inside; e.g. 1000 by 500 at left −50 in
	 * 800 by 600 scales by 0.8 to 800 by 400 at left 0.
	 */
	protected void autoFitToBound()
	{
		if (!GlobalSetting.isEditBook)
		{
			return;
		}
		// 不允许拖动物件超出边界 改同时调整长宽比 矫正
		int left = layoutParams.leftMargin; // 起始位置
		int top = layoutParams.topMargin; // 起始位置
		int width = layoutParams.width; // 宽度
		int height = layoutParams.height; // 高度
		if (left >= 0 && left + width <= parentWidth && top >= 0 && top + height <= parentHeight)
			return;
		if (width > parentWidth || height > parentHeight)
		{
			double ratioByWidth = (double) parentWidth / (double) width;
			double ratioByheight = (double) parentHeight / (double) height;
			double ratio = Math.min(ratioByWidth, ratioByheight);
			width = (int) ((double) width * ratio);
			height = (int) ((double) height * ratio);
			layoutParams.width = width;
			layoutParams.height = height;
			scaledWidthRate = (double) layoutParams.width / (double) parentWidth;
			scaledHeightRate = (double) layoutParams.height / (double) parentHeight;
		}
		if (left < 0)
			left = 0;
		if (top < 0)
			top = 0;
		if (left + width > parentWidth) // 超出螢幕右方
			left = parentWidth - width;
		if (top + height > parentHeight) // 超出螢幕下方
			top = parentHeight - height;

		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
		scaledY = (double) layoutParams.topMargin / (double) parentHeight;
		reScaling(parentWidth, parentHeight);
	}

	@Override
	public void erase()
	{
	}

	@Override
	public void startAction()
	{
		// Runs only for the page currently shown, so off-screen slideshows do not autoplay.
		if (Main.controller == null || page != Main.controller.CurrentSlice)
			return;
		if (imageViewForFadeoutOut != null)
			imageViewForFadeoutOut.setImageDrawable(null);
		// 判定是否應該自動轉換頁
		if (playMode.equals("Auto") && !isAutoPlaying)
		{
			isAutoPlaying = true;
			autoPlayingRunnable = new AutoPlayingRunnable();
			autoPlayingThread = new Thread(autoPlayingRunnable);
			autoPlayingThread.start();
		}
	}

	@Override
	public void stopAction()
	{
		// Clears the flag before interrupting, so the sleeping thread wakes into the catch,
		// rechecks the flag and exits; pending messages with what 0, the default for new messages,
		// are removed.
		autoPlayingHandler.removeCallbacks(autoPlayingRunnable);
		if (autoPlayingThread != null)
		{
			isAutoPlaying = false;
			autoPlayingThread.interrupt();
		}
		autoPlayingHandler.removeMessages(0);
	}

	private class AutoPlayingRunnable implements Runnable
	{
		private int playingInterval;

		public void run()
		{
			// Also stops when a newer thread has replaced this one in autoPlayingThread.
			while (isAutoPlaying && autoPlayingThread == Thread.currentThread())
			{
				try
				{
					if (autoplayInterval != null)
					{
						try
						{
							playingInterval = Integer.parseInt(autoplayInterval);
						}
						catch (NumberFormatException nfe)
						{
							playingInterval = 500;
						}
					}
					else
						playingInterval = 500;
					// 如果有fade out動畫效果
					if (cutscenes.equals("Fadeout"))
						playingInterval += fadeoutInterval;
					Thread.sleep(playingInterval);
					Message message = new Message();
					// Checked again after the sleep so no page turn is posted once stopped.
					if (isAutoPlaying && autoPlayingThread == Thread.currentThread())
						autoPlayingHandler.sendMessage(message);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * for picture scroll detail use
	 * returns template XFileName
	 */
	@Override
	public String getXFileName()
	{
		return null;
	}

	@Override
	public void setXFileName(String xFileName)
	{

	}

	@Override
	public boolean deleteAsk()
	{
		return true; // 按下刪除時還是會先詢問
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	public int getLayerIndex()
	{
		// Defaults to layer 0 when the key is absent.
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		return 0;
	}

	@Override
	public void setLayerIndex(int layerIndex)
	{
		attributeDictionary.put("LayerIndex", layerIndex);
	}

	@Override
	public HashMap<String, Object> getAttribute()
	{
		// Writes back pixel bounds and the current parent size, so parseXml's divisions reproduce
		// the same fractions on the next load.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		attributeDictionary.put("Rotate", baseLayout.getRotation());
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete()
	{
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean delete)
	{
		shouldDelete = delete;
	}

	@Override
	public void cancleDelete()
	{
		shouldDelete = false;
		this.clearAnimation();
	}

	@Override
	public void hitTest(Rect rect)
	{
		if (editEnable)
		{
			// Marks the box for deletion when the selection rect overlaps it and dims it to 0.7
			// alpha; otherwise clears the dim.
			shouldDelete = Rect.intersects(rect, thisRect);
			if (shouldDelete)
			{
				AlphaAnimation animation = new AlphaAnimation(0.7f, 0.7f);
				animation.setDuration(0);
				animation.setFillAfter(true);
				this.startAnimation(animation);
			}
			else
			{
				this.clearAnimation();
			}
		}
	}

	@Override
	public void sendBookSyncMessage(String syncMessageParams)
	{
	}

	@Override
	public void startSync(String params)
	{
		DebugMessage.informationLog(DEV, "startSync", "params=" + params);
		// params: XFileName:xxxxx
		if (params.indexOf("XFileName:") != -1)
		{
			// Takes the text after the 10 characters of XFileName: as the image key.
			String XFileName = params.substring(params.indexOf("XFileName:") + 10, params.length());
			jumpToImagePath(XFileName);
		}
		else if (params.equals("FULLSCREEN_MODE"))
		{
			// Sets the global mode to origin for FULLSCREEN_MODE and to fullScreenLevelOne for
			// NORMAL_MODE, then runs the same path as a local double tap, which also sends its own
			// sync message when this screen is a sender or observable.
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
			doubleTapAction();
		}
		else if (params.equals("NORMAL_MODE"))
		{
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
			doubleTapAction();
		}
	}

	public void jumpToImagePath(String path)
	{
		DebugMessage.functionLog(DEV, "jumpToImagePath");
		synchronized (XFileNameDic)
		{
			// Unknown keys are ignored.
			if (XFileNameDic.containsKey(path))
				jumpToIndex(XFileNameDic.get(path));
		}
	}

	/**
	 * Switches image with no animation and no sync message, unlike nextPage; an index past the end
	 * is ignored.
	 */
	public void jumpToIndex(int index)
	{
		DebugMessage.functionLog(DEV, "jumpToIndex");
		if (bitmapDrawableList != null && bitmapDrawableList.length > index)
		{
			imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[index]);
			currentImageIndex = index;
		}
	}

	@Override
	public void release()
	{
		// Drops the detector so later touches use default handling, recycles each loaded bitmap
		// and stops autoplay.
		XFileNameDic.clear();
		gestureDetector = null;
		if (bitmapDrawableList != null)
		{
			for (int i = 0; i < bitmapDrawableList.length; i++)
			{
				if (bitmapDrawableList[i].getBitmap() != null)
					bitmapDrawableList[i].getBitmap().recycle();
			}
		}
		stopAction();
	}

	@Override
	public void reScaling(int targetWidth, int targetHeight)
	{
		// Recomputes bounds from the stored fractions and then stores the target size as the new
		// parent size, so later drags and bound checks use it.
		layoutParams.leftMargin = (int) (targetWidth * scaledX);
		layoutParams.topMargin = (int) (targetHeight * scaledY);
		layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		layoutParams.bottomMargin = Integer.MIN_VALUE + 1;
		layoutParams.width = (int) (targetWidth * scaledWidthRate);
		layoutParams.height = (int) (targetHeight * scaledHeightRate);
		proLayoutInverse.topMargin = layoutParams.height / 2 - 25;
		proLayoutInverse.leftMargin = layoutParams.width / 2 - 25;
		parentWidth = targetWidth;
		parentHeight = targetHeight;
		if (editEnable)
		{
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		requestLayout();
	}
}
