/*
 * Shows one image or a list of images inside a horizontal or vertical scroll view that snaps to
 * pages the size of the object's own layout box, and mirrors its state to synchronised screens.
 * parseXml builds the scroll view that matches Orientation and starts background bitmap loads,
 * whose results later resize the images; most other methods then use that scroll view. Touches
 * pass from onTouchEvent into touchEventAction, which scrolls, snaps to currentPage on release
 * and, in edit mode, drags, pinch-zooms and rotates the object. Double taps move the scroll view
 * between this object and the controller's full-screen view, and the Handler's numbered messages
 * replay scrolls and sync reports after short delays.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.VideoFullScreenMode;
import jalsanor.hamastars.ebook.utility.Utility;

public class PictureScrollPagingObject extends PictureScrollObjectBase  implements ScaleAbleObject, ReleaseAbleObject ,SyncAbleObject, ActionObject,OnGestureListener,OnDoubleTapListener {
	/**
	 * Detail dialog opened by showPictureDialog; it is kept so that a TAP_ZOOM_CLOSE sync message
	 * can cancel it.
	 */
	Dialog dialog;
	final String DEV = "PictureScrollPagingObject";
	/**
	 * parseXml creates only the scroll view that matches Orientation and leaves the other null, so
	 * code that uses one first branches on Orientation or checks for null.
	 */
	private InnerHorizontalScrollView horizontalScrollView;
	private InnerScrollView scrollView;
	/**
	 * Never changed in this class; true selects image sizes based on pagingSize instead of sizes
	 * taken from the loaded bitmap's aspect ratio.
	 */
	private boolean useSize = true;
	boolean newVersion = false;
	/**
	 * Index of the page the view last snapped to. calculateCurrentPage and calculateScroll write
	 * it, and it is used to restore the scroll after switching between inline and full screen.
	 */
	int currentPage = 0;
	/**
	 * Set to this in the constructor and passed to the inner scroll views and to the layer change
	 * view.
	 */
	private PictureScrollPagingObject pictureScrollObject;
	/**
	 * Finger coordinate on the scroll axis at ACTION_DOWN; the page-turn check measures the drag
	 * from this point.
	 */
	float preP;
	float postP;
	/**
	 * Finger position of the previous event, so each ACTION_MOVE scrolls only by the change since
	 * that event.
	 */
	float downX,downY;
	/**
	 * Page shown when the finger went down; the page-turn check fires only when this is the first
	 * or the last page.
	 */
	int downPage;
	/**
	 * Set for 500 ms after a double tap, and message 0 clears it, so the release of that tap does
	 * not snap the scroll back to a page.
	 */
	boolean isdoubleTapEvent = false;
	/**
	 * Running sums of the drag distances along each axis.
	 */
	int ScrollX = 0;
	int ScrollY = 0;
	final int dif = 10;

	/**
	 * Message codes: 0 clears the double-tap flag, 1 re-applies posX/posY, 2 snaps posX/posY to a
	 * page and reports it, 3 jumps to the last page, 4 reports the current scroll, 5 scrolls fully
	 * to the end. Sending them with a delay lets them run after layout has caught up.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		String functionName = "handler";

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					isdoubleTapEvent = false;
					break;
				case 1:
					// Re-applies the position that fullScreen or origin saved in posX/posY.
					// ScrollView and HorizontalScrollView clamp scrollTo to the child's current
					// size, so an earlier call can stop short until layout finishes.
					if (Orientation.equals("horizontal"))
						horizontalScrollView.scrollTo((int)posX, (int)posY);
					else
						scrollView.scrollTo((int)posX, (int)posY);
					break;
				case 2:
					DebugMessage.informationLog(DEV, functionName, "detectScroll");
					if (Orientation.equals("horizontal")) {
						// Snaps posX to the nearest page start, which also updates currentPage,
						// then sends the new scroll as a fraction of the content width. For
						// example, scrollX 400 in 1200 px of content sends SCROLLTO:0.333...;0,
						// and receivers multiply that by their own content width.
						horizontalScrollView.scrollTo(calculateScroll((int)posX,0), 0);
						
						double value = horizontalScrollView.getScrollX() ;
						double value1 = horizontalScrollView.getChildAt(0).getWidth();
						value = value / value1;
						DebugMessage.informationLog(DEV, functionName, "handler " + horizontalScrollView.getX() + " " + horizontalScrollView.getWidth());
						sendSynMessage("SCROLLTO:"+value+";0");
					}else{
						scrollView.scrollTo(0, calculateScroll(0,(int)posY));
						
						double value = scrollView.getScrollY() ;
						double value1 = scrollView.getChildAt(0).getHeight();
						value = value / value1;
						sendSynMessage("SCROLLTO:0;"+value);
					}
					break;
				case 3:
					if (StartFromEnd.equals("0")) {
						DebugMessage.informationLog(DEV, functionName, "StartFromEnd 0");
						break;
					}
					
					// The last page starts at one page length times pagingSize-1. With a 400 px
					// wide box and Size 3 that is 800.
					if (Orientation.equals("horizontal")) {
						DebugMessage.informationLog(DEV, functionName, "StartFromEnd horizontal");
						horizontalScrollView.scrollTo((int)(layoutParams.width * (pagingSize-1)),0);
					}else {
						DebugMessage.informationLog(DEV, functionName, "StartFromEnd vertical");
						scrollView.scrollTo(0,(int)(layoutParams.height * (pagingSize-1)));
					}
					break;
				case 4:
					// report the scroll position as a fraction of the content size
					if (Orientation.equals("horizontal")){
						double value1 = horizontalScrollView.getChildAt(0).getWidth();
						double value = horizontalScrollView.getScrollX();
						DebugMessage.informationLog(DEV, functionName, "handler " + horizontalScrollView.getScrollX() + " " + value1);
						sendSynMessage("SCROLLTO:" + value / value1 + ";0");
					}else {
						double value1 = scrollView.getChildAt(0).getHeight();
						double value = scrollView.getScrollY();
						sendSynMessage("SCROLLTO:0;" + value / value1);
					}
					break;
				case 5:
					// Only a horizontal view moving right or a view moving down is handled. The
					// fullScroll is posted to the view's queue, so it runs after the work already
					// queued there.
					if (Orientation.equals("horizontal") && MoveDirection.equals("right")){
						horizontalScrollView.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
							}
						});
					}else if(MoveDirection.equals("down")){
						scrollView.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
					break;
					
			}
			return true;
		}
		});

	/**
	 * The detector is given this object as its listener. Because the object also implements
	 * OnDoubleTapListener, GestureDetector registers it for double-tap callbacks as well.
	 */
	public PictureScrollPagingObject(Context context) {
		super(context);
		this.context = context;
		pictureScrollObject = this;
		gestureDetector = new GestureDetector(context, (OnGestureListener) this);
	}

	/**
	 * Must run before the scroll, touch and sync methods, because it creates the scroll view they
	 * use. The Size attribute becomes pagingSize, the content length in multiples of the box; for
	 * example, Size 3 on a 400 px wide box gives 1200 px of scrollable content.
	 */
	@Override
	public void parseXml() {
		super.parseXml();
		
		originalImageSize = Main.loader.getImageSize(bigPicXFileName);

		if (attributeDictionary.get("Size") != null)
			pagingSize = Double.parseDouble(attributeDictionary.get("Size").toString());
		pagingSize = pagingSize;
		
		DebugMessage.informationLog(DEV, "parseXml", "Size="+pagingSize);

		// A list splits the content evenly: each of N images gets the box length × pagingSize / N.
		// Six images with Size 3 on a 400 px box are 200 px each, still 1200 px in total.
		if (useXFileNameList){
			ImageList = new ArrayList<PictureObjectImageView>();
			DebugMessage.informationLog(DEV, "parseXml", "useXFileNameList");

			if (Orientation.equals("horizontal")) {
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			}else {
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			}
			
			for (int i=0;i<XFileNameList.size();i++){
				PictureObjectImageView img;
				if (Orientation.equals("horizontal")) {
					img = LoadImage(XFileNameList.get(i), (int)(layoutParams.width * (pagingSize/(double)XFileNameList.size())), layoutParams.height);
				}else
					img = LoadImage(XFileNameList.get(i), layoutParams.width, (int)(layoutParams.height * (pagingSize/(double)XFileNameList.size())));
				if (img == null)
					continue;
				ImageList.add(img);
				linearLayout.addView(img);
			}

			// Only the horizontal branch passes StartFromEnd on to its scroll view.
			if (Orientation.equals("horizontal")) {
				horizontalScrollView = new InnerHorizontalScrollView(context, pictureScrollObject);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				horizontalScrollView.setLayoutParams(layoutParams);
				horizontalScrollView.addView(linearLayout);
				horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
				horizontalScrollView.StartFromEnd = this.StartFromEnd;
				addView(horizontalScrollView);
			}else {
				scrollView = new InnerScrollView(context, pictureScrollObject);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				scrollView.setLayoutParams(layoutParams);
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.addView(linearLayout);
				addView(scrollView);
			}
			
		}else{
			// When no path was set earlier through setPath, the XFileName attribute supplies the
			// single image. If Image is still null after this, no scroll view is built in this
			// branch.
			if (path == null){
				if (attributeDictionary.get("XFileName") != null && !attributeDictionary.get("XFileName").toString().equals("")){
					path = attributeDictionary.get("XFileName").toString();
					detailPath = attributeDictionary.get("XFileName").toString();
					Image = LoadImage(attributeDictionary.get("XFileName").toString(), layoutParams.width, layoutParams.height);
				}else{
					DebugMessage.informationLog(DEV, "parseXml", "no XFileName path");
				}
			}
			
			if (Image != null){
				DebugMessage.informationLog(DEV, "parseXml", "path by PictureScroll");
				if (Orientation.equals("horizontal")) {
					
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					horizontalScrollView = new InnerHorizontalScrollView(context, pictureScrollObject);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams(layoutParams);
					linearLayout.addView(Image);
					horizontalScrollView.addView(linearLayout);
					horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
					addView(horizontalScrollView);
				}else {

					linearLayout.setOrientation(LinearLayout.VERTICAL);
					scrollView = new InnerScrollView(context, pictureScrollObject);
					// The vertical single-image scroll view fills its parent, unlike the
					// WRAP_CONTENT used in the other three cases.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					scrollView.setLayoutParams(layoutParams);
					linearLayout.addView(Image);
					scrollView.setVerticalFadingEdgeEnabled(false);
					scrollView.addView(linearLayout);
					addView(scrollView);
				}
			}
		}
		
		
		
		// Rotation is applied to the scroll view, not to this object; getAttribute writes it back
		// under the same key.
		if (attributeDictionary.containsKey("Rotate")){
			if (Orientation.equals("horizontal")) {
				horizontalScrollView.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
			}else {
				scrollView.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
			}
		}
		
		if (isScrollBarShowEnable == false){
			if (Orientation.equals("horizontal")) {
				horizontalScrollView.setHorizontalScrollBarEnabled(false);
			}else {
				scrollView.setVerticalScrollBarEnabled(false);
			}
		}
		
		// Queues the jump to the last page when StartFromEnd asks for it.
		StartFromEnd();
	}

	/**
	 * Scrolls fully to the end on a later handler turn; see message 5.
	 */
	public void MoveToEnd(){
		handler.sendEmptyMessage(5);
	}

	/**
	 * When StartFromEnd equals "0", nothing is queued and the view keeps its current position.
	 */
	public void StartFromEnd(){
		DebugMessage.informationLog(DEV, "StartFromEnd", "functionName: " +StartFromEnd);
		if (StartFromEnd.equals("0") == true)
			return;
		
		// repeated because the content may not be laid out yet
		handler.sendEmptyMessageDelayed(3,1);
		// Eight jumps between 1 and 800 ms. Each one recomputes its target from layoutParams and
		// pagingSize, so a run after layout has settled lands on the correct offset.
		handler.sendEmptyMessageDelayed(3,10);
		handler.sendEmptyMessageDelayed(3,50);
		handler.sendEmptyMessageDelayed(3,100);
		handler.sendEmptyMessageDelayed(3,200);
		handler.sendEmptyMessageDelayed(3,300);
		handler.sendEmptyMessageDelayed(3,500);
		handler.sendEmptyMessageDelayed(3,800);
	}
	
	/**
	 * A path set before parseXml skips the XFileName lookup there, and parseXml then does not load
	 * that single image itself.
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * Starts a background load and returns the view at once without a bitmap; LoadBitmapTask fills
	 * and resizes it later. With detail enabled, obj is a map giving XFileName or else ImagePath,
	 * or any other object whose toString is the path; a map with neither key leaves the path null.
	 * detailPath ends up as the path of the last image loaded, which is the one showPictureDialog
	 * opens.
	 */
	public PictureObjectImageView LoadImage(Object obj,int w,int h){
		PictureObjectImageView PImage = new PictureObjectImageView(context);
		PImage.setParent(this);
		String path = null;
		if (Config.isPictureScrollDetailEnable){
			try {
				HashMap<String,Object> singleImageHash = (HashMap<String,Object>)obj;
				if (singleImageHash.containsKey("XFileName"))
					path = singleImageHash.get("XFileName").toString();
				else if (singleImageHash.containsKey("ImagePath"))
					path = singleImageHash.get("ImagePath").toString();
			} catch (ClassCastException e) {
				// An entry that is not a map is used by its string form.
				path = obj.toString();
			}
		}else{
			path = obj.toString();
		}
		detailPath = path;
		DebugMessage.informationLog(DEV, "LoadImage", "LoadImage useSize="+useSize+"   w="+w+"  h="+h+"   detailPath="+detailPath);
		LoadBitmapTask task = new LoadBitmapTask();
		task.PImage = PImage;
		// The sizes travel as strings because the task's parameter type is String.
		task.execute(path,String.valueOf(w),String.valueOf(h));
		if (Config.isPictureScrollDetailEnable){
			PImage.setHash(obj);
		}
		return PImage;
	}

	/**
	 * Scales with a matrix so the result is exactly newWidth × newHeight; for example, 1000×500 to
	 * 500×250 uses the factors 0.5 and 0.5. The input bitmap is recycled, so callers must not use
	 * it afterwards.
	 */
	private static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    bitmap.recycle();
	    return resizedBitmap;
	}

	/**
	 * Moves the scroll view into the controller's full-screen view, fitted to the screen minus the
	 * system bar, with its aspect ratio kept and centred. With a 1920×1200 screen, a 48 px bar and
	 * a 400×300 box, the scales are 4.8 and 3.84; the smaller one wins, giving 1536×1152 at left
	 * margin 192 and top 0.
	 */
	public void fullScreen() {
		DebugMessage.functionLog(DEV, "fullScreen");
		DebugMessage.informationLog(DEV, "fullScreen", "currentPage=" + currentPage);
		Main.controller.motherBoardContainer.setVisibility(android.view.View.GONE);
		Main.controller.fullScreenView.setVisibility(android.view.View.VISIBLE);
		videoFullScreenMode = VideoFullScreenMode.fullScreenLevelOne;

		float yscale,xscale,prefervalue;
		int iniVisualWidth = Config.ScreenWidth;
		int iniVisualHeight = Config.ScreenHeight - Config.systemBarHeight;
		RelativeLayout.LayoutParams originParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		originParams.width = layoutParams.width;
		originParams.height = layoutParams.height;
		originParams.leftMargin = layoutParams.leftMargin;
		originParams.topMargin = layoutParams.topMargin;
		
		xscale = (float) iniVisualWidth / originParams.width ;
		yscale = (float) iniVisualHeight / originParams.height ;
		
		prefervalue = Math.min(xscale, yscale);
		int leftMarginPadding = 0;
		int topMarginPadding = 0;

		originParams.width = (int)(originParams.width * prefervalue);
		originParams.height = (int)(originParams.height * prefervalue);

		topMarginPadding = (iniVisualHeight - originParams.height) / 2;
		originParams.topMargin =  topMarginPadding ;
		leftMarginPadding = (iniVisualWidth - originParams.width) / 2;
		originParams.leftMargin = leftMarginPadding;

		// The per-image size follows the same rule as reScalingImage but uses the full-screen
		// size; in the list case each image still gets an equal share of width × pagingSize.
		if (Orientation.equals("horizontal")) {
			if (useSize)
				if (useXFileNameList)
					ImageParams.width = (int)(originParams.width * (pagingSize/(double)XFileNameList.size()));
				else
					ImageParams.width = (int)(originParams.width * pagingSize);
			else
				ImageParams.width = (int)(originParams.height * imageScaleRateWH);
			ImageParams.height = originParams.height;

		}else {
			if (useSize)
				if (useXFileNameList)
					ImageParams.height = (int)(originParams.height * (pagingSize/(double)XFileNameList.size()));
				else
					ImageParams.height = (int)(originParams.height * pagingSize);
			else
				ImageParams.height = (int)(originParams.width * imageScaleRateHW);
			ImageParams.width = originParams.width;
		}


		if (useXFileNameList)
			for(int i=0;i<ImageList.size();i++){
				ImageList.get(i).reScaling(ImageParams.width , ImageParams.height);
			}
		else if(Image != null)
			Image.reScaling(ImageParams.width , ImageParams.height);
		
		// The view must leave its current parent before addView, which rejects a child that
		// already has one. originParams become its layout params, which calculateScroll and
		// calculateCurrentPage read while in full screen.
		if (Orientation.equals("horizontal")) {
			if (horizontalScrollView.getParent() != null)
				((ViewGroup)horizontalScrollView.getParent()).removeView(horizontalScrollView);
			Main.controller.fullScreenView.addView(horizontalScrollView,originParams);
		}else{
			if (scrollView.getParent() != null)
				((ViewGroup)scrollView.getParent()).removeView(scrollView);
			Main.controller.fullScreenView.addView(scrollView,originParams);
		}
		
		// Registers this object as the full-screen view's current child.
		Main.controller.fullScreenView.childObject = this;
		
		// Keeps the same page by scrolling to currentPage times the new page size; for example,
		// page 2 of 1536 px pages starts at 3072.
		if (Orientation.equals("horizontal")) {
			posX = originParams.width * currentPage;
			posY = 0;
			DebugMessage.informationLog(DEV, "fullScreen", currentPage + "  scrollTo=" + posX + "   originParams.width=" + originParams.width);
			horizontalScrollView.scrollTo((int)posX, 0);
		}else {
			posX = 0;
			posY = originParams.height * currentPage;
			scrollView.scrollTo(0, (int)posY);
		}

		// Re-applies that position three times through message 1, in case the first scrollTo was
		// clamped before layout.
		handler.sendEmptyMessageDelayed(1,100);
		handler.sendEmptyMessageDelayed(1,200);
		handler.sendEmptyMessageDelayed(1,300);
		
	}

	/**
	 * Snaps and reports after 300 ms through message 2, which uses posX/posY rather than the live
	 * scroll offset.
	 */
	public void detectScroll(){
		DebugMessage.functionLog(DEV, "detectScroll");
		handler.sendEmptyMessageDelayed(2,300);
	}
	
	/**
	 * Reverses fullScreen. It shows the page container again, resizes the images to the box's own
	 * size, moves the scroll view back under this object with WRAP_CONTENT params, and scrolls to
	 * currentPage using box-sized pages, re-applied once after 300 ms.
	 */
	public void origin() {
		DebugMessage.functionLog(DEV, "origin");
		DebugMessage.informationLog(DEV, "origin", "currentPage=" + currentPage);
		Main.controller.motherBoardContainer.setVisibility(android.view.View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(android.view.View.GONE);
		videoFullScreenMode = VideoFullScreenMode.origin;

			if (Orientation.equals("horizontal")) {
				if (useSize)
					if (useXFileNameList)
						ImageParams.width = (int)(layoutParams.width * (pagingSize/(double)XFileNameList.size()));
					else
						ImageParams.width = (int)(layoutParams.width * pagingSize);
				else
					ImageParams.width = (int)(layoutParams.height * imageScaleRateWH);
				ImageParams.height = layoutParams.height;
			}else {
				if (useSize)
					if (useXFileNameList)
						ImageParams.height = (int)(layoutParams.height * (pagingSize/(double)XFileNameList.size()));
					else
						ImageParams.height = (int)(layoutParams.height * pagingSize);
				else
					ImageParams.height = (int)(layoutParams.width * imageScaleRateHW);
				ImageParams.width = layoutParams.width;
			}
			
			if (useXFileNameList)
				for(int i=0;i<ImageList.size();i++){
					ImageList.get(i).reScaling(ImageParams.width , ImageParams.height);
				}
			else if (Image != null)
				Image.reScaling(ImageParams.width , ImageParams.height);
		
		if (Orientation.equals("horizontal")) {
			Main.controller.fullScreenView.removeView(horizontalScrollView);
			pictureScrollObject.addView(horizontalScrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			horizontalScrollView.invalidate();
		}else{
			Main.controller.fullScreenView.removeView(scrollView);
			pictureScrollObject.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			scrollView.invalidate();
		}
		
		if (Orientation.equals("horizontal")) {
			posX = layoutParams.width * currentPage;
			posY = 0;
			horizontalScrollView.scrollTo((int)posX, 0);
		}else {
			posX = 0;
			posY = layoutParams.height * currentPage;
			scrollView.scrollTo(0, (int)posY);
		}
		
		handler.sendEmptyMessageDelayed(1,300);
		
		DebugMessage.informationLog(DEV, "origin", "end origin");
	}
	/**
	 * Replaces the layout params of whichever scroll view this orientation uses.
	 */
	public void setScrollParams(RelativeLayout.LayoutParams params) {
		if (Orientation.equals("horizontal")) {
			horizontalScrollView.setLayoutParams(params);
		}else {
			scrollView.setLayoutParams(params);
		}
		
	}
	/**
	 * Sizes the images from the given params and the aspect ratios of the last loaded bitmap,
	 * without pagingSize; for example, height 300 with imageScaleRateWH 4.0 gives 1200×300.
	 */
	public void reScalingImageByParams(RelativeLayout.LayoutParams params) {
		if (Orientation.equals("horizontal")) {
			ImageParams.width = (int)(params.height * imageScaleRateWH);
			ImageParams.height = params.height;
		}else {
			ImageParams.height = (int)(params.width * imageScaleRateHW);
			ImageParams.width = params.width;
		}
		if (useXFileNameList)
			for(int i=0;i<ImageList.size();i++){
				ImageList.get(i).reScaling(ImageParams.width , ImageParams.height);
			}
		else if (Image != null)
			Image.reScaling(ImageParams.width , ImageParams.height);
	}
	/**
	 * Scrolls to currentPage using the given params as the page size, without changing
	 * currentPage.
	 */
	public void scrollviewGoToCurrentPage(RelativeLayout.LayoutParams params) {
		if (Orientation.equals("horizontal")) {
			posX = params.width * currentPage;
			posY = 0;
			horizontalScrollView.scrollTo((int)posX, 0);
		}else {
			posX = 0;
			posY = params.height * currentPage;
			scrollView.scrollTo(0, (int)posY);
		}
	}


	/**
	 * Loads and sizes one bitmap off the UI thread, then hands it to its PictureObjectImageView on
	 * the UI thread; each LoadImage call runs its own task.
	 */
	class LoadBitmapTask extends AsyncTask<String,Integer,Bitmap> {

		/**
		 * Target view, set by LoadImage before execute.
		 */
		public PictureObjectImageView PImage;
		/**
		 * Display size computed in doInBackground and applied in onPostExecute.
		 */
		int loadedW, loadedH;
		/**
		 * params are the path, the width and the height. Returns null when the loader gives no
		 * bitmap, and the view then stays empty.
		 */
		@SuppressWarnings("unused")
		@Override
		protected Bitmap doInBackground(String... params) {
			String path = params[0];
			int w = Integer.valueOf(params[1]);
			int h = Integer.valueOf(params[2]);
			Bitmap bitmap = Main.loader.LoadImage(path);
			if (bitmap == null)
				return null;
			DebugMessage.informationLog(DEV, "LoadBitmapTask.doInBackground", "path=" + path);

			int bitmapW;
			int bitmapH;
			if (Orientation.equals("horizontal")) {
				bitmapH = h;
				bitmapW = bitmap.getWidth()*h / bitmap.getHeight();
			}else {
				bitmapW = w;
				bitmapH = bitmap.getHeight() * w / bitmap.getWidth();
			}
			
			// Width along the scroll: a list image keeps its share from LoadImage, a single image
			// is stretched to pagingSize box widths, and without useSize the width follows the
			// bitmap's aspect ratio. For example, a 2000×500 bitmap at height 300 gives 1200.
			if (Orientation.equals("horizontal")) {
				if (useSize)
					if (useXFileNameList)
						{}
					else
						w = (int)(w * pagingSize);
				else 
				w = bitmap.getWidth() * h / bitmap.getHeight() ;
			}else {
				// Vertically, the height is multiplied by pagingSize in both the list and the
				// single case, and the bitmap itself is rescaled to w × h; for example, w 400, h
				// 300 and Size 3 give a 400×900 bitmap.
				if (useSize){
					h = (int)(h * pagingSize);
					bitmap = BitmapOperation.createScaledBitmap(bitmap, w, h, true);
				}else {
					h = bitmap.getHeight() * w / bitmap.getWidth();
				}
			}
			
			if (bitmap==null)
				return null;
			
			// keep the bitmap within 2048 px on each side
			if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048){
				// The long side becomes 2000 and the other side keeps the ratio: 3000×1500 becomes
				// 2000×1000, and 1500×3000 becomes 1000×2000. Only the pixel data shrinks; loadedW
				// and loadedH still carry the display size.
				if (bitmap.getWidth() > bitmap.getHeight()){
					int newW = 2000;
					int newH = (int) ((double)bitmap.getHeight()/(double) bitmap.getWidth() * 2000);
					Bitmap tmpBM = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
					bitmap.recycle();
					bitmap = tmpBM;
				}else{
					int newW = (int) ((double)bitmap.getWidth()/(double) bitmap.getHeight() * 2000);
					int newH = 2000;
					Bitmap tmpBM = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
					bitmap.recycle();
					bitmap = tmpBM;
				}
			}			
			
			DebugMessage.informationLog(DEV, "LoadBitmapTask.doInBackground", "LoadImage bitmap.getWidth()=" + bitmap.getWidth() + " bitmap.getHeight()=" + bitmap.getHeight());
			
			// The size is kept here; onPostExecute applies it on the UI thread to the shared
			// ImageParams and aspect ratios, with the size of the image loaded most recently.
			loadedW = w;
			loadedH = h;
			
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

			@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the view and the shared sizes untouched.
			if (result != null) {
				ImageParams.width = loadedW;
				ImageParams.height = loadedH;
				PImage.imageLayoutParams.width = loadedW;
				PImage.imageLayoutParams.height = loadedH;
				// For example, a loaded size of 1200×300 gives imageScaleRateWH 4.0 and
				// imageScaleRateHW 0.25, which reScalingImageByParams and the branches without
				// useSize use.
				imageScaleRateWH = ImageParams.width / (double) ImageParams.height;
				imageScaleRateHW = ImageParams.height / (double) ImageParams.width;
				PImage.setImage(result);
				// This runs on the UI thread after the bitmap arrives. Sizes are recomputed from
				// the current layout and the ratios set above.
				reScalingImage(currentWidth, currentHeight);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Resizes through the base class, resizes the images, then snaps the current scroll to the
	 * nearest page start, because the old offset no longer lines up with the new page size.
	 */
	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		super.reScaling(parentWidth, parentHeight);
		reScalingImage(parentWidth, parentHeight);
		if (Orientation.equals("horizontal")) {
			horizontalScrollView.scrollTo(calculateScroll(horizontalScrollView.getScrollX(), 0), 0);
		}else {
			scrollView.scrollTo(0, calculateScroll(0, scrollView.getScrollY()));
		}
		requestLayout();
	}
	
	/**
	 * The image size comes from layoutParams, the object's box. Horizontally with useSize, a
	 * single image is the box width × pagingSize and each list image gets that divided by the list
	 * size, with the box height; a 400×300 box, Size 3 and six images give 200×300 each. The
	 * vertical case does the same on the height.
	 */
	public void reScalingImage(int parentWidth, int parentHeight){
		if (Orientation.equals("horizontal")) {
			if (useSize)
				if (useXFileNameList)
					ImageParams.width = (int)(layoutParams.width * (pagingSize/(double)XFileNameList.size()));
				else
					ImageParams.width = (int)(layoutParams.width * pagingSize);
			else
				ImageParams.width = (int)(layoutParams.height * imageScaleRateWH);
			ImageParams.height = layoutParams.height;
		}else {
			if (useSize)
				if (useXFileNameList)
					ImageParams.height = (int)(layoutParams.height * (pagingSize/(double)XFileNameList.size()));
				else
					ImageParams.height = (int)(layoutParams.height * pagingSize);
			else
				ImageParams.height = (int)(layoutParams.width * imageScaleRateHW);
			ImageParams.width = layoutParams.width;
		}

		if (useXFileNameList)
			for(int i=0;i<ImageList.size();i++){
				ImageList.get(i).reScaling(ImageParams.width , ImageParams.height);
			}
		else if (Image != null)
			Image.reScaling(ImageParams.width , ImageParams.height);

		DebugMessage.informationLog(DEV, "reScalingImage", "reScaling Image width="+ImageParams.width + " height="+ImageParams.height);

	}

	/**
	 * Nothing happens for a null or empty detailPath. The TAP_ZOOM message goes out before the
	 * bitmap loads, so peers are told even when the local load fails.
	 */
	public void showPictureDialog(){
		DebugMessage.informationLog(DEV, "showPictureDialog", "showPictureDialog detailPath=" + detailPath);
		if (detailPath == null || detailPath.equals(""))
			return;

		sendBookSyncMessage("TAP_ZOOM:"+detailPath);
		
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses do not cancel it; a tap on the image or a TAP_ZOOM_CLOSE sync message
		// closes it.
		dialog.setCancelable(false);
		ImageView imageView = new ImageView(context);
		imageView.setTag(dialog);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Dialog)v.getTag()).cancel();
				// Tells peers to close their copies of the dialog.
				sendBookSyncMessage("TAP_ZOOM_CLOSE");
			}
		});
		Bitmap b = Main.loader.LoadImage(detailPath);
		if (b == null)
			return;
		Bitmap scaleBitmap;
		
		// detailScaleW and detailScaleH are fractions of the current size, so 2.0 on a 400 px wide
		// object gives 800 px. If either is zero, the bitmap is shown at its own size.
		if (detailScaleW != 0 && detailScaleH != 0)
			scaleBitmap = Bitmap.createScaledBitmap(b, (int)(detailScaleW * currentWidth), (int)(detailScaleH * currentHeight), true);
		else
			scaleBitmap = b;
		
		// Bitmap.createScaledBitmap can return the source itself when the size already matches, so
		// the original is recycled only when a new bitmap was made.
		if (scaleBitmap != b)
			b.recycle();
		if (scaleBitmap == null)
			return;
		imageView.setImageBitmap(scaleBitmap);
		dialog.getWindow().setContentView(imageView);
		dialog.show();	
	}
	
	/**
	 * The scroll offsets are stored before the base class handles the tap; when the base class
	 * returns false, the tap is consumed with no further action. In edit mode the layer change
	 * view opens for this object; otherwise the detail dialog opens if it is enabled.
	 */
	@Override
	protected boolean singleTapAction(MotionEvent event) {

		if (horizontalScrollView != null)
		horizontalScrollPosition = horizontalScrollView.getScrollX();
		if (scrollView != null)
		verticalScrollPosition = scrollView.getScrollY();

		if (!super.singleTapAction(event))
			return true;
		if (GlobalSetting.isEditBook){

			Main.controller.layerChangeView.setView(pictureScrollObject);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();
		}else{
			if (Config.isPictureScrollDetailEnable){
				showPictureDialog();
			}
		}
		return true;
	}

	/**
	 * Finds the page whose span holds the viewport centre, the offset plus half a page. With 400
	 * px pages, offset 250 gives 450, which lies between 400 and 800, so page 1. The test is
	 * strict at both ends, so offset 200 (centre exactly 400) matches no page and currentPage
	 * keeps its old value. In full screen the page size comes from the scroll view's params set by
	 * fullScreen.
	 */
	void calculateCurrentPage(int x,int y) {
		RelativeLayout.LayoutParams layoutParams;
		if (videoFullScreenMode == VideoFullScreenMode.fullScreenLevelOne){
			if (Orientation.equals("horizontal")) {
				layoutParams =	(RelativeLayout.LayoutParams)horizontalScrollView.getLayoutParams();
			}else {
				layoutParams =	(RelativeLayout.LayoutParams)scrollView.getLayoutParams();
			}
			DebugMessage.informationLog(DEV, "calculateCurrentPage", " calculateCurrentPage fullScreenLevelOne "+layoutParams.width + " " +layoutParams.height);
		}else
			layoutParams = this.layoutParams;
		int w = layoutParams.width;
		int h = layoutParams.height;
		
		if (Orientation.equals("horizontal")) {
			// i runs while it is below pagingSize, so a fractional Size such as 2.5 still checks
			// pages 0, 1 and 2.
			for (int i=0;i<pagingSize;i++){
				if ( x+(w/2) >i*w  &&   x+(w/2) < (i+1)*w )
					currentPage = i;
			}
		}else {
			for (int i=0;i<pagingSize;i++){
				if ( y+(h/2) >i*h  &&   y+(h/2) < (i+1)*h )
					currentPage = i;
			}
			DebugMessage.informationLog(DEV, "calculateCurrentPage", "calculateCurrentPage = "+currentPage);
		}
	}
	
	// snaps the position to the nearest page start; returns it unchanged when no page matches
	int calculateScroll(int x,int y) {
		// Uses the same centre test as calculateCurrentPage and also returns the start of the
		// matched page: with 400 px pages and at least three pages, x 650 gives centre 850, which
		// is page 2, so it returns 800.
		DebugMessage.informationLog(DEV, "calculateScroll", "calculateScroll "+x+" "+y);
		
		int xDest = x;
		int yDest = y;
		RelativeLayout.LayoutParams layoutParams;
		if (videoFullScreenMode == VideoFullScreenMode.fullScreenLevelOne){
			DebugMessage.informationLog(DEV, "calculateScroll", " calculateScroll fullScreenLevelOne");
			if (Orientation.equals("horizontal")) {
				layoutParams =	(RelativeLayout.LayoutParams)horizontalScrollView.getLayoutParams();
			}else {
				layoutParams =	(RelativeLayout.LayoutParams)scrollView.getLayoutParams();
			}
		}else
			layoutParams = this.layoutParams;
		int w = layoutParams.width;
		int h = layoutParams.height;
		
		if (Orientation.equals("horizontal")) {
			for (int i=0;i<pagingSize;i++){
				if ( x+(w/2) >i*w  &&   x+(w/2) < (i+1)*w ){
					currentPage = i;
					xDest = i*w;
				}
			}
			DebugMessage.informationLog(DEV, "calculateScroll", "calculateScroll = "+currentPage);
			return xDest;
		}else {
			for (int i=0;i<pagingSize;i++){
				if (y+(h/2) >i*h  &&  y+(h/2)< (i+1)*h ){
					currentPage = i;
					yDest = i*h;
				}
			}
			DebugMessage.informationLog(DEV, "calculateScroll", "calculateScroll = "+currentPage);
			return yDest;
		}
	}

	/**
	 * Toggles between inline and full screen, tells peers which mode was entered, and keeps
	 * isdoubleTapEvent set for 500 ms. Any other mode value only sets the flag.
	 */
	public void doubleTapEvent(){
		DebugMessage.functionLog(DEV, "doubleTapEvent");
		isdoubleTapEvent = true;
		if (videoFullScreenMode == VideoFullScreenMode.origin){
			Main.controller.videoFullscreenMode = true;
			fullScreen();
			sendSynMessage("FULLSCREEN_MODE");
		}else if(videoFullScreenMode == VideoFullScreenMode.fullScreenLevelOne){
			Main.controller.videoFullscreenMode = false;
			origin();
			sendSynMessage("NORMAL_MODE");
		}
		
		handler.sendEmptyMessageDelayed(0,500);
	}

	/**
	 * Called with every touch from onTouchEvent before the gesture detector sees it. Returns true
	 * for a move in ZOOM mode and for the release of a double tap, and false otherwise;
	 * onTouchEvent does not use the value.
	 */
	public boolean touchEventAction(View v, MotionEvent event) {
		double distTmp;

		// Masking removes the pointer index, so secondary fingers show up as ACTION_POINTER_DOWN
		// and ACTION_POINTER_UP.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The page's outer scroll view is locked while a finger is down here. ACTION_UP or
			// ACTION_CANCEL unlocks it, and that happens before the double-tap early return.
			Main.ScrollView.setScrollEnable(false);

			if (Orientation.equals("horizontal")) {
				preP = event.getX();
				downX = event.getX();
			}else {
				preP = event.getY();
				downY = event.getY();
			}
			downPage = currentPage;
			start.set(event.getRawX(), event.getRawY());
		    
			lastX = start.x;
		    lastY = start.y;
		    // drag
		    mode = FLIN;

			// The view's tag must be a map or null for this cast; onTouchEvent passes this object.
			clickInitial((HashMap<String,Object>)v.getTag());
			
			if (GlobalSetting.isEditBook){
				// Offset between screen and view coordinates minus the starting margins; the zoom
				// step subtracts it so the margins are computed in the parent's coordinates.
				modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
				modifypositionY = event.getRawY() - event.getY() - iniTopMargin;
				
			}
		    break;
		// Lifting one of two fingers ends the zoom, and the remaining finger does not resume
		// scrolling.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);

			if (isdoubleTapEvent)
				return true;

			// Snaps to the page whose span holds the viewport centre; if no page matches,
			// currentPage stays the same and the view returns to that page's start.
			if (Orientation.equals("horizontal")) {
				calculateCurrentPage(horizontalScrollView.getScrollX(),horizontalScrollView.getScrollY());
				DebugMessage.informationLog(DEV, "touchEventAction", "ACTION_UP  " + currentPage + " scrollTo=" + (currentPage*this.layoutParams.width) + "  layoutParams.width="+this.layoutParams.width);
				RelativeLayout.LayoutParams layoutParams;
				if (videoFullScreenMode == VideoFullScreenMode.fullScreenLevelOne)
					layoutParams =	(RelativeLayout.LayoutParams)horizontalScrollView.getLayoutParams();
				else
					layoutParams = this.layoutParams;
				
				horizontalScrollView.scrollTo(currentPage*layoutParams.width, 0);
			}else {
				calculateCurrentPage(scrollView.getScrollX(),scrollView.getScrollY());
				DebugMessage.informationLog(DEV, "touchEventAction", "ACTION_UP  " + currentPage + " scrollTo=" + (currentPage*this.layoutParams.width) + "  layoutParams.width="+this.layoutParams.width);
				RelativeLayout.LayoutParams layoutParams;
				if (videoFullScreenMode == VideoFullScreenMode.fullScreenLevelOne)
					layoutParams =	(RelativeLayout.LayoutParams)scrollView.getLayoutParams();
				else
					layoutParams = this.layoutParams;
				scrollView.scrollTo(0,currentPage*layoutParams.height);
			}

			// Reports the snapped position to peers after the scroll has settled.
			handler.sendEmptyMessageDelayed(4,200);
			mode = NONE;

			// In edit mode the object is fitted back into its bounds, and its new margins become
			// the starting point for the next drag.
			if (GlobalSetting.isEditBook){
				autoFitToBound();
				iniLeftMargin = this.layoutParams.leftMargin;
				iniTopMargin = this.layoutParams.topMargin;
				v.clearAnimation();
			}

			break;


		// A second finger in edit mode starts a pinch: the distance, midpoint, scale and rotation
		// are captured as the baseline for ACTION_MOVE.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (GlobalSetting.isEditBook ) {

				oldDist = spacing(event);
				// zoom
				mode = ZOOM;


				currentScaleW = scaleW;
				currentScaleH = scaleH;

				DebugMessage.informationLog(DEV, "touchEventAction", "curr="+currentScaleW+", "+currentScaleH);
				midPoint(oldmid, event);

				OuttermidPoint(new PointF(), event);

				if (Orientation.equals("horizontal")) {
					initailAngle = horizontalScrollView.getRotation();
				}else {
					initailAngle = scrollView.getRotation();
				}

				currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0))
						, new Point((int) event.getX(1), (int) event.getY(1)));
				originalPointsAngle = currentAngleOfPoints;
				angleDiff = 0;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			
			if (mode == FLIN) {
				
				if (Orientation.equals("horizontal")) {
					// Scrolls by the change since the previous event; the value is positive when
					// the finger moves left, which moves the content towards later pages.
					ScrollX+=downX-event.getX();
					horizontalScrollView.smoothScrollBy((int)(downX-event.getX()),0);
					downX = event.getX();
					if (introductionViewVer3 == null){
						
						// dragging past the first or last page turns the book page
						distTmp = preP - event.getX();
						// A drag of more than 40 px from the start point turns to the next book
						// page when it starts on the last page, or to the previous one when it
						// starts on the first page. This is checked only when introductionViewVer3
						// is null.
						if (downPage == pagingSize-1 && distTmp >40) {
							Main.controller.nextPageWithCustomBehavior();
						}else if(downPage == 0 && distTmp <-40){
							Main.controller.prevPageWithCustomBehavior();
						}
					}
				}else {
					ScrollY+=downY-event.getY();
					scrollView.smoothScrollBy(0,(int)(downY - event.getY()));
					downY = event.getY();
				}
			}
			else if (mode == DRAG) {

				// Moves the whole object by the raw finger delta and stores its margins as
				// fractions of the parent; for example, leftMargin 100 in a 1000 px parent is 0.1.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
		    	lastX = event.getRawX();
		        lastY = event.getRawY();

				layoutParams.topMargin += dy;
				layoutParams.leftMargin += dx;

				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				
				scaleX = layoutParams.leftMargin / (double) parentWidth;
				scaleY = layoutParams.topMargin / (double) parentHeight;

		        
				requestLayout();
				

			}
			else if (mode == ZOOM) {
				DebugMessage.informationLog(DEV, "touchEventAction", "ZOOM");
				// The scale is the current finger distance over the starting one, so 200 px
				// growing to 300 px gives 1.5, applied to the scale captured at
				// ACTION_POINTER_DOWN. The margins keep the midpoint under the fingers.
				scale = (spacing(event) / oldDist);
	            OuttermidPoint(midPoint,event);

		        
		        layoutParams.leftMargin = (int)(midPoint.x - (oldmid.x * scale) - modifypositionX);
		        layoutParams.topMargin = (int)(midPoint.y - (oldmid.y * scale)  - modifypositionY);

				scaleW = currentScaleW * scale;
				scaleH = currentScaleH * scale;


		        
		        scaleX = layoutParams.leftMargin / (double) parentWidth;
		        scaleY = layoutParams.topMargin / (double) parentHeight;
		        
				reScaling(parentWidth, parentHeight);


				currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0))
						, new Point((int) event.getX(1), (int) event.getY(1)));
				// Adding 360 before % keeps the angle between 0 and 360 when the fingers turn
				// backwards; for example, 10 − 30 + 360 gives 340.
				angleDiff = (currentAngleOfPoints - originalPointsAngle + 360) % 360;
				if (Orientation.equals("horizontal")) {
					horizontalScrollView.setRotation((float) ((initailAngle + angleDiff + 360) % 360));
				}else {
					scrollView.setRotation((float) ((initailAngle + angleDiff + 360) % 360));
				}
				return true;
			}
			break;
		}

		return false;
	}
	

	/**
	 * Only logs; no views or bitmaps are freed here.
	 */
	@Override
	public void release() {
		DebugMessage.functionLog(DEV, "release");
	}
	public void setOutXY(double outX, double outY) {
		this.outX = outX;
		this.outY = outY;
	}
	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	/**
	 * Applies a message from a peer. SCROLLTO carries fractions of the content size, so screens of
	 * different sizes land on the same spot: 0.5 with 1200 px of content scrolls to 600 and sets
	 * currentPage from that offset. For mode changes, the opposite mode is set first so that
	 * doubleTapEvent toggles into the requested one.
	 */
	@Override
	public void startSync(String str) {
		DebugMessage.informationLog(DEV, "startSync", "params=" + str);
		if (str.indexOf("SCROLLTO:" ) != -1){
			// The text after the tag is split on ';' into the x and y fractions; both must be
			// present and numeric.
			String [] paramss = str.substring(str.indexOf("SCROLLTO:" )+ ("SCROLLTO:").length(),str.length()).split(";");
	        double sx,sy;
	        sx = Double.parseDouble(paramss[0]);
	        sy = Double.parseDouble(paramss[1]);

			if (Orientation.equals("horizontal")) {
				int xx = (int)(horizontalScrollView.getChildAt(0).getWidth() * sx);
				DebugMessage.informationLog(DEV, "startSync", "horizontalScrollView scrollTo " + xx + ",0" + "  " + pagingSize);
				horizontalScrollView.scrollTo(xx, 0); 
				calculateCurrentPage(xx, 0);
			}else {
				int yy = (int)(scrollView.getChildAt(0).getHeight() * sy);
				DebugMessage.informationLog(DEV, "startSync", "scrollView scrollTo 0," + yy);
				scrollView.scrollTo(0,yy); 
				calculateCurrentPage(0, yy);
			}
		} else if (str.equals("FULLSCREEN_MODE")){
			videoFullScreenMode = VideoFullScreenMode.origin;
			doubleTapEvent();
		} else if (str.equals("NORMAL_MODE")){
			videoFullScreenMode = VideoFullScreenMode.fullScreenLevelOne;
			doubleTapEvent();
		} else if (str.indexOf("TAP_ZOOM:") != -1){
        	// The peer's path replaces detailPath before the dialog opens.
        	detailPath = str.substring(str.indexOf("TAP_ZOOM:")+("TAP_ZOOM:").length(),str.length());
        	showPictureDialog();
        } else if (str.equals("TAP_ZOOM_CLOSE")){
        		if (dialog!=null){
        			dialog.cancel();
        			dialog = null;
        		}
        }
        
	}

	/**
	 * Sends only when synchronisation is enabled and this device is the sender or observable.
	 * Inside an introductionViewVer3 the message is identifier:str; otherwise it is
	 * page,identifier,str through the controller.
	 */
	public void sendSynMessage(String str) {
		if (Config.screenSynchronousEnable){
			if ((GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender) || (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable)){
				if (introductionViewVer3 != null){
					introductionViewVer3.sendBookSyncMessage(identifier+":"+str);
				}else
					Main.controller.sendBookSyncMessage(page+","+identifier+","+str);
			}
		}
	}
	@Override
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * Adds the scroll view's current rotation, so a saved attribute set restores it through the
	 * Rotate key in parseXml.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		super.getAttribute();

		if (Orientation.equals("horizontal")) {
			attributeDictionary.put("Rotate", horizontalScrollView.getRotation());
		}else {
			attributeDictionary.put("Rotate", scrollView.getRotation());
		}

		return attributeDictionary;
	}
	/**
	 * The object's action is to scroll to the end.
	 */
	@Override
	public void startAction() {
		this.MoveToEnd();
	}
	@Override
	public void stopAction() {
		
	}



	/**
	 * Takes every touch away from the child views while rectList has entries; otherwise the
	 * children see touches first.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		if (rectList != null && rectList.size()>0 )
			return true;
		else
			return false;
	}



	/**
	 * Each event goes to touchEventAction for scrolling and paging, then to the gesture detector,
	 * whose result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		touchEventAction(this, ev);
		return gestureDetector.onTouchEvent(ev);
	}



	/**
	 * Returning true on ACTION_DOWN lets onTouchEvent claim the gesture, so the later events and
	 * tap callbacks arrive.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	/**
	 * With PinchZoom set, a double tap only enters full screen; this callback never switches back.
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		if (PinchZoom){
			isdoubleTapEvent = true;
			Main.controller.videoFullscreenMode = true;
			fullScreen();
			sendSynMessage("FULLSCREEN_MODE");
			handler.sendEmptyMessageDelayed(0,500);
		}
		return false;
	}

	/**
	 * Called only when no second tap followed, so a double tap does not also open the dialog or
	 * the layer view.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		singleTapAction(e);

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}




	/**
	 * Passes long presses to the base class handling.
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {
		longPressAction((View) this);
	}





	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}




	@Override
	public void onShowPress(MotionEvent e) {
		
	}




	/**
	 * arg2 and arg3 are the distances since the previous scroll callback, positive for leftward or
	 * upward finger motion; scrollBy applies them directly.
	 */
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// A drag (mode 3) is already scrolled by touchEventAction.
		if (mode == 3)
			return false;
		if (Orientation.equals("horizontal")) {
			horizontalScrollView.scrollBy((int)arg2, (int)arg3);
		}else {
			scrollView.scrollBy((int)arg2, (int)arg3);
		}
		return false;
	}

	
}
