/*
 * Shows a picture, or a list of pictures, inside a vertical or horizontal scroll view on a book
 * page. Bitmaps load off the UI thread and are sized to keep their aspect ratio along the scroll
 * axis. parseXml builds the view tree from the parsed attributes, and each LoadBitmapTask then
 * fills one image and calls reScalingImage, which resizes all images and posts handler message 2
 * to jump to the end when MoveDirection asks for it. Touch handling broadcasts the scroll offset
 * as a fraction of the content length through sendSynMessage, and startSync applies the same
 * messages on a receiving device. A double tap moves the scroll view between this object and the
 * controller's full-screen container, rescaling the images and keeping the offset proportional;
 * the Orientation string decides which of the two scroll views exists, so most methods branch on
 * it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class PictureScrollNormalObject extends PictureScrollObjectBase implements ScaleAbleObject,ReleaseAbleObject, SyncAbleObject, WhiteboardObject, ActionObject, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	Dialog dialog;
	final String DEV = "PictureScrollNormalObject";
	/**
	 * Self reference that the inner scroll views use to reach calculateScroll and to re-add
	 * themselves in origin.
	 */
	private PictureScrollNormalObject pictureScrollObject = null;

	/**
	 * Only one of the two scroll views is created in parseXml, chosen by Orientation; the other
	 * stays null, so code must branch on Orientation before touching either.
	 */
	private InnerScrollView scrollView = null;
    private InnerHorizontalScrollView horizontalScrollView = null;
    /**
     * Shared by both inner scroll views: null means the current drag has not yet had an onScroll
     * callback. The first callback only records the point and does not move the content, and
     * ACTION_UP resets the field to null.
     */
    private float[] previousScrollPoint = null;
    /**
     * Set to the list size in list mode; otherwise it keeps the default of 1.
     */
    int totalPicNum = 1;

	public PictureScrollNormalObject(Context context) 
	{
		super(context);
		this.context = context;
		pictureScrollObject = this;
		 // This object listens to its own detector for taps, double taps and long presses; events
		 // reach the detector from onTouchEvent.
		 gestureDetector = new GestureDetector(context, this);
	}
	
    @Override
    public void parseXml()
    {
    	// The fields read below (Orientation, XFileNameList, path, attributeDictionary,
    	// layoutParams) are declared in the base class, and the base parsing runs before any of
    	// them are used here.
    	super.parseXml();


    	originalImageSize = Main.loader.getImageSize(bigPicXFileName);
           
        // List mode: one image view per entry, all placed in linearLayout, which is then wrapped
        // in a single scroll view.
        if(useXFileNameList){
        	ImageList = new ArrayList<PictureObjectImageView>();
        	DebugMessage.informationLog(DEV, "parseXml", "useXFileNameList");
        	
        	if(Orientation.equals("horizontal")){
        		this.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        		
        	}else{
        		this.linearLayout.setOrientation(LinearLayout.VERTICAL);
        	}
        	
        	totalPicNum = XFileNameList.size();
        	// LoadImage returns the view at once while its bitmap is still loading, so the views
        	// are added before their final sizes are known; each is sized later by LoadBitmapTask
        	// and reScalingImage.
        	for(int iii = 0; iii < XFileNameList.size(); iii++){
        		PictureObjectImageView s = null;
        		if(Orientation.equals("horizontal")){
            		 s = LoadImage(XFileNameList.get(iii),layoutParams.width,layoutParams.height);
            	}else{
            		 s = LoadImage(XFileNameList.get(iii),layoutParams.width,layoutParams.height);
            		 
            	}
        		
        		
        		if(s != null){
        			ImageList.add(s);
        			this.linearLayout.addView(s);
        		}
        		
        	}
        	
        	// The scroll view is built only after all image views are in linearLayout, and it
        	// wraps its content so it grows with the loaded images.
        	if(Orientation.equals("horizontal")){
        		horizontalScrollView = new InnerHorizontalScrollView(context);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            	horizontalScrollView.setLayoutParams(layoutParams);
            	horizontalScrollView.addView(linearLayout);
            	horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
            	this.addView(horizontalScrollView);
        	}else{
        		scrollView = new InnerScrollView(context);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            	scrollView.setLayoutParams(layoutParams);
            	scrollView.setVerticalFadingEdgeEnabled(false);
            	scrollView.addView(linearLayout);
            	this.addView(scrollView);
        	}
        	
        }else{
        	// Single-image mode: XFileName is read only when setPath has not already supplied a
        	// path, and both path and detailPath take that value.
        	if(path == null){
				if(attributeDictionary.get("XFileName").toString().equals("") || attributeDictionary.get("XFileName").toString() == null){
					DebugMessage.informationLog(DEV, "parseXml", "no XFileName path");
				}else{

					path = attributeDictionary.get("XFileName").toString();
					detailPath = attributeDictionary.get("XFileName").toString();
					Image = LoadImage(attributeDictionary.get("XFileName").toString(),layoutParams.width,layoutParams.height);
				}
			}
				      
			// The scroll view and its layout are built only when an image view exists for the
			// single-image case.
			if(Image != null){
				DebugMessage.informationLog(DEV, "parseXml", "path by PictureScroll");
				
				if(Orientation.equals("horizontal")){
					this.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    			horizontalScrollView = new InnerHorizontalScrollView(context);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	            	horizontalScrollView.setLayoutParams(layoutParams);
	            	linearLayout.addView(Image);
	            	horizontalScrollView.addView(linearLayout);
	            	horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
	            	this.addView(horizontalScrollView);
				}else{
					this.linearLayout.setOrientation(LinearLayout.VERTICAL);
	    			scrollView = new InnerScrollView(context);
					// Unlike the other three layouts, the vertical single-image scroll view fills
					// its parent instead of wrapping its content.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	            	scrollView.setLayoutParams(layoutParams);
	            	linearLayout.addView(Image);
	            	
	            	scrollView.setVerticalFadingEdgeEnabled(false);
	            	scrollView.addView(linearLayout);
	            	
	            	this.addView(scrollView);
				}
			}
        }
        
        
        if(!isScrollBarShowEnable){
        	if(Orientation.equals("horizontal")){
        		horizontalScrollView.setHorizontalScrollBarEnabled(false);
        	}else{
        		scrollView.setVerticalScrollBarEnabled(false);
        	}
        }
           
        // The rotation is applied to the scroll view rather than to this object; getAttribute
        // reads it back from the same view under the same key.
        if(attributeDictionary.containsKey("Rotate")){
        	if(Orientation.equals("horizontal")){
            	horizontalScrollView.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        	}else{
            	scrollView.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        	}
        	
     
		}

      // Runs last, so the scroll view it targets already exists when the delayed messages arrive.
      StartFromEnd();
    }
    /**
     * Message 1 restores posX/posY after fullScreen, message 2 scrolls to the end named by
     * MoveDirection, and message 0 does nothing. The handler is built with the Callback
     * constructor, so it uses the looper of the thread that creates this object.
     */
    Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch(msg.what){
				case 0:
					
					break;
				case 1:					
					if(Orientation.equals("horizontal")){
						horizontalScrollView.scrollTo((int) posX, (int) posY);
					}else{
						scrollView.scrollTo((int) posX, (int)posY);
					}
					
					DebugMessage.informationLog(DEV, "handler","currentPage : handler scroll to "+posX+" "+posY);
					break;
				case 2:
					if(Orientation.equals("horizontal") && MoveDirection.equals("right")){
						// fullScroll is posted to the view's queue so it runs after the pending
						// layout and uses the measured content size.
						horizontalScrollView.post(new Runnable() {
							
							@Override
							public void run() {
								horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
							}
						});
					}else if(MoveDirection.equals("down")){
						scrollView.post(new Runnable() {
							
							@Override
							public void run() {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
						});
					}
					
					break;
			}
			return true;
		}
	});
	
	/**
	 * A value of "0" keeps the scroll at the start. Any other value sends message 2 eight times
	 * between 1 and 800 ms, so the jump to the end repeats while bitmaps are still arriving and
	 * the content is still growing.
	 */
	public void StartFromEnd(){
		DebugMessage.informationLog(DEV,"StartFromEnd", "functionName: "+StartFromEnd);
		if(StartFromEnd.equals("0")){
			
		}else{
			handler.sendEmptyMessageDelayed(2, 1);
			handler.sendEmptyMessageDelayed(2, 10);
			handler.sendEmptyMessageDelayed(2, 50);
			handler.sendEmptyMessageDelayed(2, 100);
			
			handler.sendEmptyMessageDelayed(2, 200);
			
			handler.sendEmptyMessageDelayed(2, 300);
			handler.sendEmptyMessageDelayed(2, 500);
			handler.sendEmptyMessageDelayed(2, 800);
			
			
		}
	}
	
	
	/**
	 * Jumps to the end at once, without the delayed repeats; startAction uses it.
	 */
	public void MoveToEnd(){
		handler.sendEmptyMessage(2);
	}
	
	

	public void setPath(String path){
		this.path = path;
	}
	

	/**
	 * obj is either a path or, when detail view is enabled, a map. A map takes XFileName before
	 * ImagePath, and a non-map falls back to toString through the ClassCastException. If a map has
	 * neither key, path stays null and is passed to the task as null.
	 */
	public PictureObjectImageView LoadImage(Object obj,int width,int height){
		String path = null;
		
		final PictureObjectImageView P = new PictureObjectImageView(context);
		P.setParent(this);
		if(Config.isPictureScrollDetailEnable){
			try{
				if(((HashMap)obj).containsKey("XFileName")){
					path = ((HashMap)obj).get("XFileName").toString();
				}else if(((HashMap)obj).containsKey("ImagePath")){
					path = ((HashMap)obj).get("ImagePath").toString();
				}
			}catch(ClassCastException e){
				path = obj.toString();
			}
		}else{
			path = obj.toString();
		}
		
		// Each call overwrites detailPath, so in list mode it ends up holding the last entry's
		// path, which showPictureDialog opens.
		detailPath = path;
		
		LoadBitmapTask lB = new LoadBitmapTask();
		lB.PImage = P;
		if(Config.isPictureScrollDetailEnable){
			// Sizes travel as strings because the task's parameter type is String; doInBackground
			// parses them back. Only detail mode attaches the source map to the view.
			lB.execute(path,""+width,""+height);
			P.setHash(obj);
		}else{
			lB.execute(path,""+width,""+height);
		}
		
		return P;
	}
	
	
	/**
	 * Scales the object to fit the screen while keeping its shape, centers it, and moves the
	 * scroll view into the controller's full-screen container. Example: object 400x300 on a
	 * 1280x720 phone gives ratio min(3.2, 2.4) = 2.4, a size of 960x720, a top margin of 0 and a
	 * left margin of (1280-960)/2 = 160.
	 */
	public void fullScreen()
	{
		DebugMessage.functionLog(DEV, "fullScreen");
		
		Main.controller.motherBoardContainer.setVisibility(View.GONE);
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		
		int max_width =  Config.ScreenWidth;
		int max_height =  0;

		// On tablets the system bar height is subtracted so the centered view does not run under
		// the bar.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			max_height = Config.ScreenHeight - Config.systemBarHeight;
		}else{
			max_height = Config.ScreenHeight;
		}
		
		
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
																RelativeLayout.LayoutParams.WRAP_CONTENT,
																RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.width = this.layoutParams.width;
		layoutParams.height = this.layoutParams.height;


		layoutParams.leftMargin = this.layoutParams.leftMargin;
		layoutParams.topMargin = this.layoutParams.topMargin;
		
		int new_width = 0;
		int new_height = 0;
		
		float ratio = Math.min((float)max_width / (float)this.layoutParams.width, (float)max_height / (float)this.layoutParams.height);
		
		new_width = (int)(layoutParams.width * ratio);
		new_height = (int)(layoutParams.height * ratio);
		
		layoutParams.width = new_width;
		layoutParams.height = new_height;
		
		layoutParams.topMargin = (max_height - layoutParams.height) / 2 ;
		layoutParams.leftMargin = (max_width - layoutParams.width) / 2 ;
		
		// The current offset on the scroll axis is read before the resize and is scaled by the
		// size ratio below. Example: scrollX 200 with the width going from 400 to 960 gives posX =
		// 480.
		posX=0;
		posY=0;
		if(Orientation.equals("horizontal")){
			posX = horizontalScrollView.getScrollX();
			// Images follow the new cross-axis size, and the scroll-axis size comes from the
			// aspect rate stored by the last loaded bitmap.
			ImageParams.width =(int) (layoutParams.height * imageScaleRateWH);
			ImageParams.height =layoutParams.height;
		}else{
			posY = scrollView.getScrollY();
			
			ImageParams.height =(int) (layoutParams.width * imageScaleRateHW);
			ImageParams.width =layoutParams.width;
		}
		
		DebugMessage.informationLog(DEV, "fullScreen", "pre posX="+posX);
		if(useXFileNameList){
        	for(int ii = 0;ii < ImageList.size();++ii){
        		ImageList.get(ii).reScaling(ImageParams.width, ImageParams.height);
        	}
        }else{
        	if(Image != null)
			Image.reScaling(ImageParams.width, ImageParams.height);
        }
		
		
		if(Orientation.equals("horizontal")){
			posX = posX * ((float)layoutParams.width / this.layoutParams.width);
			// An Android view can have only one parent, so the scroll view is detached before
			// addView; adding it while still attached would throw.
			if(horizontalScrollView.getParent() != null)
				((ViewGroup)horizontalScrollView.getParent()).removeView(horizontalScrollView);
			Main.controller.fullScreenView.addView(horizontalScrollView, layoutParams);

	   
			// This scroll may run before the new layout is measured; message 1, sent at the end
			// with a 100 ms delay, repeats it with the same posX/posY.
			horizontalScrollView.scrollTo((int)posX, (int)posY  );
			horizontalScrollView.invalidate();
			
			DebugMessage.informationLog(DEV, "fullScreen", "post posX="+(int)(posX * ((float)layoutParams.width/((float)this.layoutParams.width)))
					+" "+horizontalScrollView.getScrollX());
			
		}else{
			posY = posY * ((float)layoutParams.height / this.layoutParams.height);
			if(scrollView.getParent() != null)
				((ViewGroup)scrollView.getParent()).removeView(scrollView);
	     
			Main.controller.fullScreenView.addView(scrollView, layoutParams);

			scrollView.scrollTo((int)posX, (int)posY  );
			scrollView.invalidate();
	   }
		
		
		// Registering this object and setting the mode lets the next double tap or NORMAL_MODE
		// message route back to origin.
		Main.controller.fullScreenView.childObject = this;
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
		
		handler.sendEmptyMessageDelayed(1,100);
	}
	
	
	/**
	 * After 300 ms, smooth-scrolls to the position from calculateScroll using the posX/posY
	 * fields, then broadcasts it as a fraction of the content length on the scroll axis.
	 */
	public void detectScroll(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(Orientation.equals("horizontal")){
					horizontalScrollView.smoothScrollTo(calculateScroll((int) posX,0),0);
					
					sendSynMessage("SCROLLTO:"+((double)calculateScroll((int) posX,0)/(double)horizontalScrollView.getChildAt(0).getWidth())+";0");
				}else{
					scrollView.smoothScrollTo(0, calculateScroll(0, (int) posY));
					
					sendSynMessage("SCROLLTO:0;"+((double)calculateScroll(0, (int) posY)/(double)scrollView.getChildAt(0).getHeight())+"");
				}
				
			}
		}, 300);

		
	}
	
	/**
	 * Reverse of fullScreen. The local posX/posY shadow the fields, and the local layoutParams
	 * holds the full-screen size read from the scroll view, which is used to scale the offset
	 * back. Example: scrollX 480 with the width going from 960 to 400 gives 480*400/960 = 200.
	 */
	public void origin()
	{
		RelativeLayout.LayoutParams layoutParams ;
		
		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(View.GONE);
		
		float posX = 0;
		float posY = 0;
		
		if(Orientation.equals("horizontal")){
			layoutParams = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
			posX = horizontalScrollView.getScrollX();
			ImageParams.width =(int) (this.layoutParams.height * imageScaleRateWH);
			ImageParams.height =this.layoutParams.height;
		}else{
			layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			posY = scrollView.getScrollY();
			
			ImageParams.height =(int) (this.layoutParams.width * imageScaleRateHW);
			ImageParams.width =this.layoutParams.width;
			
		}
		if(useXFileNameList){
        	for(int ii = 0;ii < ImageList.size();++ii){
        		ImageList.get(ii).reScaling(ImageParams.width, ImageParams.height);
        	}
        }else{
        	if(Image != null)
			Image.reScaling(ImageParams.width, ImageParams.height);
        }

		
		if(Orientation.equals("horizontal")){
			if(horizontalScrollView.getParent() != null)
				((ViewGroup)horizontalScrollView.getParent()).removeView(horizontalScrollView);
			// The view is re-added with WRAP_CONTENT in both orientations, whatever parseXml first
			// used.
			pictureScrollObject.addView(horizontalScrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT ));
			horizontalScrollView.scrollTo((int)(posX*this.layoutParams.width/((float)layoutParams.width)), (int)posY);
			horizontalScrollView.invalidate();
		}else{
			if(scrollView.getParent() != null)
				((ViewGroup)scrollView.getParent()).removeView(scrollView);
			pictureScrollObject.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT ));
			scrollView.scrollTo((int)posX, (int)(posY*this.layoutParams.height/((float)layoutParams.height)));
			scrollView.invalidate();
		}
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
	}
	
	/**
	 * Returns the coordinate on the scroll axis and drops the other one; callers use the result as
	 * the snap target after a drag ends.
	 */
	int calculateScroll(int x,int y){
		int ix = layoutParams.width;
		int iy = layoutParams.height;
		
		if(Orientation.equals("horizontal")){
			return x;
		}else{
			return y;
		}
	}
	
	/**
	 * The base class resizes the object first, so reScalingImage reads the updated layoutParams.
	 */
	@Override
	public void reScaling(int w,int h){
		super.reScaling(w, h);
		reScalingImage(w ,h);
		
		this.requestLayout();
	}
	
	public void setScrollParams(RelativeLayout.LayoutParams layoutParams){
		if(Orientation.equals("horizontal")){
			horizontalScrollView.setLayoutParams(layoutParams);
		}else{
			scrollView.setLayoutParams(layoutParams);
		}
		
	}
	
	/**
	 * Stores the scroll view's current rotation so that an edit made with two fingers is saved in
	 * the attributes and restored by parseXml.
	 */
	@Override
	public HashMap<String, Object> getAttribute()
	{
		super.getAttribute();
		if(Orientation.equals("horizontal")){
			attributeDictionary.put("Rotate", horizontalScrollView.getRotation());
		}else{
			attributeDictionary.put("Rotate", scrollView.getRotation());
		}
		
		return attributeDictionary;
	}
	/**
	 * Same sizing as reScalingImage but driven by the given params instead of layoutParams, and it
	 * does not post the jump-to-end message.
	 */
	public void reScalingImageByParams(RelativeLayout.LayoutParams paramaValues){
		if(Orientation.equals("horizontal")){
			ImageParams.width =(int) (paramaValues.height * imageScaleRateWH);
			ImageParams.height =paramaValues.height;
		}else{
			ImageParams.height =(int) (paramaValues.width * imageScaleRateHW);
			ImageParams.width =paramaValues.width;
		}
		if(useXFileNameList){
			// The totals add up the sizes LoadBitmapTask stored; images whose bitmap has not
			// arrived yet add whatever values they currently hold.
			int imageTotalWidth = 0;
			int imageTotalHeight = 0;
			for(int i = 0;i < ImageList.size();++i){
				imageTotalWidth += ImageList.get(i).imageWidth;
				imageTotalHeight += ImageList.get(i).imageHeight;
			}
        	for(int ii = 0;ii < ImageList.size();++ii){
        		if(Orientation.equals("horizontal")){
        			int w = ImageParams.width,h = ImageParams.height;
        			// When all images together are narrower than the target, each image gets a
        			// width from its own aspect ratio at the given height.
        			if(imageTotalWidth < ImageParams.width )
        				w = (int)((double)paramaValues.height * ((float)ImageList.get(ii).imageWidth/(float)ImageList.get(ii).imageHeight));
        			else
        				h = ImageParams.height;
        			
        			
        			ImageList.get(ii).reScaling(w,h);
        		}else{
        			int w = ImageParams.width,h = ImageParams.height;
        			if(imageTotalHeight < ImageParams.height)
        				h = (int)((double)paramaValues.width * ((float)ImageList.get(ii).imageHeight/(float)ImageList.get(ii).imageWidth));
        			else
        				h = ImageParams.height;
        			
        			ImageList.get(ii).reScaling(w, h);
        		}
        		
        	}
        }else{
        	if(Image != null)
			Image.reScaling(ImageParams.width, ImageParams.height);
        }
    }
	/**
	 * Derives the sizes from layoutParams, not from its arguments. The cross-axis size is fixed to
	 * the object's size, and the scroll-axis size comes from the last stored aspect rate.
	 */
	public void reScalingImage(int w,int h){
		if(Orientation.equals("horizontal")){		
			ImageParams.width =(int) (layoutParams.height * imageScaleRateWH);
			ImageParams.height =layoutParams.height;

		}else{
			ImageParams.height =(int) (layoutParams.width * imageScaleRateHW);
			ImageParams.width =layoutParams.width;
		}

		 if(useXFileNameList){
			int imageTotalWidth = 0;
			int imageTotalHeight = 0;
			for(int i = 0;i < ImageList.size();++i){
				imageTotalWidth += ImageList.get(i).imageWidth;
				imageTotalHeight += ImageList.get(i).imageHeight;
			}
        	for(int ii = 0;ii < ImageList.size();++ii){
        		if(Orientation.equals("horizontal")){
        			int width,height;
        			// Per-image widths from each image's own aspect ratio are used only when the
        			// combined width is smaller than the target width; otherwise every image gets
        			// the same ImageParams width.
        			if(imageTotalWidth < ImageParams.width )
        				width = (int)(ImageParams.height * ((float)ImageList.get(ii).imageWidth/(float)ImageList.get(ii).imageHeight));
        			else
        				width = ImageParams.width;
        			
        			height = ImageParams.height;
        			ImageList.get(ii).reScaling(width,height);
        		}else{
        			int width,height;
        			width = ImageParams.width;
        			// Vertical counterpart: a per-image height from its own ratio when the
        			// combined height is below the target height, otherwise the shared height.
        			if(imageTotalHeight < ImageParams.height)
        				height = (int)(ImageParams.width * ((float)ImageList.get(ii).imageHeight/(float)ImageList.get(ii).imageWidth));
        			else
        				height = ImageParams.height;
        			ImageList.get(ii).reScaling(width, height);
        		}
        		
        	}
        }else{
        	if(Image != null)
			Image.reScaling(ImageParams.width, ImageParams.height);
        }
        
		
		 DebugMessage.informationLog(DEV, "reScalingImage",
		 "reScaling Image width=" + ImageParams.width+" height="+ImageParams.height);
		 
		 // Resizing changes the content length, so the jump to the end is repeated to keep an
		 // end-anchored view at the end.
		 handler.sendEmptyMessage(2);
	}
	
	/**
	 * Opens the image at detailPath full size in a title-less dialog and tells synced devices to
	 * do the same. The back key cannot cancel the dialog; only a tap on the image closes it, and
	 * that tap also broadcasts the close.
	 */
	public void showPictureDialog(){
		DebugMessage.informationLog(DEV, "showPictureDialog",  "showPictureDialog detailPath="+detailPath);
		
		if(detailPath != null &&  !detailPath.equals("")){
			// The broadcast is sent before the bitmap is loaded, so it still goes out when loading
			// fails and the method returns early.
			this.sendBookSyncMessage("TAP_ZOOM"+":"+detailPath);
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			
            ImageView i = new ImageView(context);
            i.setTag(dialog);
            i.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					( (Dialog) v.getTag()).cancel();
					sendBookSyncMessage("TAP_ZOOM_CLOSE");
				}
			});
            Bitmap b = Main.loader.LoadImage(detailPath);
            Bitmap b2 = b;
			// Scaling applies only when both detail factors are non-zero. Example: detailScaleW
			// 1.5 with currentWidth 400 gives a width of 600 px.
			if (b != null && detailScaleW != 0 && detailScaleH != 0){
				b2 = Bitmap.createScaledBitmap(b, (int) (detailScaleW * (double)currentWidth), (int) (detailScaleH * (double)currentHeight), true);
			
				// createScaledBitmap may return the same bitmap, so the source is recycled only
				// when a new bitmap was made.
				if(b2 != b)
					b.recycle();
				if(b2 == null)
					return;
			    i.setImageBitmap(b2);
			}	
			else{
				if(b == null)
					return;
			      i.setImageBitmap(b);
			}
			
            dialog.getWindow().setContentView(i);
            dialog.show();
		}
	}

	/**
	 * Toggles between normal and full-screen view according to videoFullScreenMode. The controller
	 * flag is set before the layout changes, and the broadcast goes out after.
	 */
	public void doubleTapEvent()
	{
		if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
		{
			Main.controller.videoFullscreenMode = true;
			
			fullScreen();
			sendSynMessage("FULLSCREEN_MODE"); 
		}
		else if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
		{
			Main.controller.videoFullscreenMode = false;
			origin();
			sendSynMessage("NORMAL_MODE"); 
		}
	}

	/**
	 * Only logs; it frees no bitmaps or views.
	 */
	@Override
	public void release() {
		DebugMessage.functionLog(DEV, "release");
	}

	/**
	 * Raw X of the finger at ACTION_DOWN in horizontal mode; the page-turn check measures the drag
	 * distance from it.
	 */
	float preStartRawX;
	/**
	 * Stores both scroll offsets in the base-class fields before delegating. The detail dialog
	 * opens only when the base handler returns true, the book is not being edited, and detail view
	 * is enabled.
	 */
	@Override
	protected boolean singleTapAction(MotionEvent paramMotionEvent){
		
		
		if(horizontalScrollView != null){
			horizontalScrollPosition = horizontalScrollView.getScrollX();
		}
		if(scrollView != null){
			verticalScrollPosition = scrollView.getScrollY();
		}
		
		if(super.singleTapAction(paramMotionEvent)){
			if(!GlobalSetting.isEditBook)
				if(Config.isPictureScrollDetailEnable){
						showPictureDialog();
				}
		}
		
		
		return true;
	}
    /**
     * Count of consecutive ACTION_MOVE events during which the horizontal offset did not change;
     * preScrollX of -1 means nothing has been recorded since ACTION_DOWN.
     */
    int sameTimes = 0;
    int preScrollX = -1;
    // mode: FLIN while the content is scrolled, DRAG while the object is moved, ZOOM while it is scaled and rotated
    private boolean touchEventAction(View v, MotionEvent event) {

			// Called from both onInterceptTouchEvent and onTouchEvent to follow the gesture.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					
					// The book's outer scroll is turned off on ACTION_DOWN and back on here, so it
					// cannot take the drag away from this object.
					Main.ScrollView.setScrollEnable(true);
					mode=NONE;
					
					if(Orientation.equals("horizontal")){
						int width = this.horizontalScrollView.getChildAt(0).getWidth();
						DebugMessage.informationLog(DEV, "touchEventAction", "handler "+this.horizontalScrollView.getScrollX()+" "+(double)width);
						// The offset is sent as a ratio so a receiver with a different size lands
						// at the same place. Example: scrollX 300 of content width 1200 sends
						// "SCROLLTO:0.25;0".
						sendSynMessage("SCROLLTO:"+( (double)horizontalScrollView.getScrollX()/(double)width)+";0");
					}else{
						
						int height = this.scrollView.getChildAt(0).getHeight();
						sendSynMessage("SCROLLTO:0;"+( (double)scrollView.getScrollY()/(double)height)+"");
					}
					
					if(GlobalSetting.isEditBook==true)
					{
						// In edit mode the object is kept inside its bounds, and the resulting
						// margins become the base for the next drag.
						autoFitToBound();
						
						iniLeftMargin = layoutParams.leftMargin;
						iniTopMargin = layoutParams.topMargin;
						
						v.clearAnimation();
					}
					
					break;

				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;

				case MotionEvent.ACTION_DOWN:
					
					Main.ScrollView.setScrollEnable(false);
				
					start.set(event.getRawX(),event.getRawY());
					lastX = start.x; lastY = start.y;
					mode = FLIN;
					
					clickInitial((HashMap) v.getTag());
					
					if(Orientation.equals("horizontal")){
						preScrollX = -1;
						this.sameTimes = 0;
						
						preStartRawX = event.getRawX();
					}
					
					
					if(GlobalSetting.isEditBook==true)
					{
					
						// Offset between raw and view-local coordinates, less the saved margin;
						// ZOOM subtracts it to turn the finger midpoint into margins.
						modifypositionX=event.getRawX()-event.getX()-iniLeftMargin;
						modifypositionY=event.getRawY()-event.getY()-iniTopMargin;	
					}
					 
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger in edit mode starts ZOOM and records the starting finger
					// spacing, scale, midpoint, rotation and angle between the two fingers.
					if(GlobalSetting.isEditBook==true)
					{
						 oldDist = spacing(event);
						 
						 mode = ZOOM;
						 currentScaleW = scaleW;
						 currentScaleH = scaleH;
						 DebugMessage.informationLog(DEV, "touchEventAction", "curr="+currentScaleW+", "+currentScaleH);
						 midPoint( oldmid,event);
						 OuttermidPoint(new PointF(), event);
						 
						 if(Orientation.equals("horizontal")){
							 initailAngle = horizontalScrollView.getRotation();
						}else{
							initailAngle = scrollView.getRotation();
						}
						
						 currentAngleOfPoints = Utility.getAngle(new Point((int)event.getX(0),(int)event.getY(0)), new Point((int)event.getX(1),(int)event.getY(1)));
						 originalPointsAngle = currentAngleOfPoints;
						 
						 angleDiff = 0;
					}
					break;
					
				
				case MotionEvent.ACTION_MOVE:
					
					if(mode == FLIN){
						if(introductionViewVer3 == null){
							if(Orientation.equals("horizontal")){
									// turn the page when the scroll position stays at an edge while the finger keeps dragging
									if(horizontalScrollView.getScrollX() != preScrollX){
										preScrollX = horizontalScrollView.getScrollX();
										this.sameTimes = 0 ;
									}else{
										this.sameTimes ++;
									}
									DebugMessage.informationLog(DEV, "touchEventAction", "sameTimes="+this.sameTimes);
									// A turn needs more than 17 unchanged moves and more than 300
									// px of finger travel. Example: stuck at scrollX 800 with the
									// finger moved from 900 to 550 (350 px left) gives the next
									// page; stuck at 0 with the finger moved more than 300 px
									// right gives the previous page.
									if(sameTimes > 17){
										DebugMessage.informationLog(DEV, "touchEventAction", "preScrollX="+preScrollX+"  dif ="+(this.preStartRawX-event.getRawX()));
										if((preScrollX > 0 && this.preStartRawX-event.getRawX() > 300)){
											 Main.controller.nextPageWithCustomBehavior();
											 mode = 0;
										}else if((event.getRawX()-this.preStartRawX > 300 && preScrollX == 0)){
											
											 Main.controller.prevPageWithCustomBehavior();
											 mode = 0;
										}
									}
									
								}
						}
					}else if(mode == DRAG)
					{
					 	// Moves the object by the raw finger delta and stores its position as a
					 	// fraction of the parent. Example: leftMargin 150 in a 600 px parent gives
					 	// scaleX = 0.25.
					 	int dx = (int)(event.getRawX() - lastX);
						int dy = (int)(event.getRawY() - lastY);
				    
						lastX = event.getRawX(); lastY = event.getRawY(); 
							
				 		                
				 		layoutParams.topMargin += dy;
				 		layoutParams.leftMargin += dx;
					
				 		iniLeftMargin = layoutParams.leftMargin;
				 		iniTopMargin = layoutParams.topMargin;
					
					

				 		scaleX = ((double)layoutParams.leftMargin/(double)parentWidth);
				 		scaleY = ((double)layoutParams.topMargin /(double)parentHeight);
					
				 		this.requestLayout();		
					}else if(mode == ZOOM)
					{
						DebugMessage.informationLog(DEV, "touchEventAction", "ZOOM");
						
						// Scale is the current finger spacing over the starting spacing. Example:
						// 150/100 = 1.5 multiplies the starting scales by 1.5.
						scale = spacing(event) / oldDist;
						OuttermidPoint( midPoint,  event);
													 
						layoutParams.leftMargin=(int) ( midPoint.x  -(oldmid.x* scale) - modifypositionX);
						layoutParams.topMargin=(int) ( midPoint.y  -(oldmid.y * scale) - modifypositionY);
						
						scaleW = currentScaleW * scale;
						scaleH = currentScaleH * scale;
						
						scaleX = ((double)layoutParams.leftMargin/(double)parentWidth);
						scaleY = ((double)layoutParams.topMargin /(double)parentHeight);
						
						reScaling(parentWidth, parentHeight);
						
						 currentAngleOfPoints = Utility.getAngle(new Point((int)event.getX(0),(int)event.getY(0)), new Point((int)event.getX(1),(int)event.getY(1)));
						 // Adding 360 before the modulo keeps the difference positive for any
						 // difference above -360. Example: a start of 350 and a current angle of
						 // 10 give (10-350+360)%360 = 20.
						 angleDiff = (currentAngleOfPoints-originalPointsAngle+360)%360;
						 
						 if(Orientation.equals("horizontal")){
							 horizontalScrollView.setRotation((float) ((initailAngle+angleDiff+360)%360));
						}else{
							scrollView.setRotation((float) ((initailAngle+angleDiff+360)%360));
						}
						 // Only a ZOOM move reports the event as handled; every other path falls
						 // through to false.
						 return true;
					}
					
					break;
					
				default:
					break;
			}
			return false;

		
	}
   
	/**
	 * Stores the two values in the base-class fields outX and outY.
	 */
	public void setOutXY(double x,double y){
		outX = x;
   	 	outY = y;
	}
	
	public void setImageSection(ImageSection imageSection){
		this.imageSection = imageSection;
	}

    
	/**
	 * Loads one bitmap in the background and works out its display size, keeping the cross-axis
	 * size fixed. Example, horizontal: an 800x600 bitmap at height 300 gets width 800*300/600 =
	 * 400. Vertical: a 1000x2000 bitmap at width 500 gets height 1000.
	 */
	class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		  String functionName = "LoadBitmapTask";
		  
		  public PictureObjectImageView PImage;
		  /**
		   * Written in doInBackground and read in onPostExecute; AsyncTask makes results of the
		   * background step visible to onPostExecute on the UI thread.
		   */
		  int loadedWidth, loadedHeight;
		  @Override
		  protected Bitmap doInBackground(String... paths) {
		   String path = paths[0];
		   Bitmap bm = null;
		   int width=Integer.valueOf(paths[1]);
		   int height=Integer.valueOf(paths[2]);
		   bm = Main.loader.LoadImage(path);
		   if(bm == null)
			return null;
		   DebugMessage.informationLog(DEV, functionName, "path="+path);

		   if(Orientation.equals("horizontal")){
			    width = (bm.getWidth()*height)/bm.getHeight();
		   }else{
			    height = (bm.getHeight()*width)/bm.getWidth();
		   }
		   
		   DebugMessage.informationLog(DEV, functionName, "LoadImage bitmap.getWidth()="+bm.getWidth()+" bitmap.getHeight()="+bm.getHeight()+" ImageParams.width="+ImageParams.width+ "  ImageParams.height="+ImageParams.height);
		   
		   loadedWidth = width;
		   loadedHeight = height;
		   
		   return bm;
		  }
		@Override
		  protected void onPostExecute(Bitmap bitmap) {
			  // A null bitmap leaves the view empty and changes no sizes. Otherwise the shared
			  // ImageParams and aspect rates are overwritten by this image, so with several images
			  // the last one to finish sets the rates that reScalingImage uses for all of them.
			  if (bitmap != null) {
				   ImageParams.width = loadedWidth;
				   ImageParams.height = loadedHeight;
				   
				   this.PImage.imageLayoutParams.width=loadedWidth;
				   this.PImage.imageLayoutParams.height=loadedHeight;
				   this.PImage.imageWidth=loadedWidth;
				   this.PImage.imageHeight=loadedHeight;

				   imageScaleRateWH=(double)(ImageParams.width)/(double)(ImageParams.height);
				   imageScaleRateHW=(double)(ImageParams.height)/(double)(ImageParams.width);
				   this.PImage.setImage(bitmap);
				   reScalingImage(currentWidth, currentHeight);
			  }
		   
		  }
		
		  @Override
		  protected void onCancelled() {
		  } 
		  @Override
		  protected void onProgressUpdate(Integer... values) {
		  }
		  @Override
		  protected void onPreExecute() {
		  }    
		 }

	
	/**
	 * Enters full screen only when PinchZoom is set; returning to normal view is handled by the
	 * inner scroll views' double tap.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		if(PinchZoom)
		{
			Main.controller.videoFullscreenMode = true;
			fullScreen();
			sendSynMessage("FULLSCREEN_MODE"); 
		}
		
		return false;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{
		return false;
	}
	
	/**
	 * Returning true from onDown makes the detector report the gesture as handled, so this view
	 * keeps getting the rest of the event stream.
	 */
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) 
	{
		longPressAction(this);
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}
	
	/**
	 * Fires only after the double-tap timeout has passed, so a double tap never also counts as a
	 * single tap.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) 
	{
		singleTapAction(paramMotionEvent);
		
		return false;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	
	/**
	 * Sends only when sync is enabled and this device is a sender or observable. Through the
	 * introduction view the format is "identifier:content"; otherwise the controller gets
	 * "page,identifier,content".
	 */
	public void sendSynMessage(String content){
		if(Config.screenSynchronousEnable)
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
			{
				if(introductionViewVer3 != null){
					introductionViewVer3.sendBookSyncMessage(this.identifier+":"+content);
				}else{
					Main.controller.sendBookSyncMessage(this.page+","+this.identifier+","+content);
				}
					
			}
	}

	/**
	 * Applies commands received from another device: scroll ratios, full-screen toggles and
	 * opening or closing the detail dialog.
	 */
	@Override
	public void startSync(String content) {

		DebugMessage.informationLog(DEV, "startSync", "params="+content);
		if(content.indexOf("SCROLLTO:") != -1){
			
			content = content.substring(content.indexOf("SCROLLTO:")+"SCROLLTO:".length(), content.length());
			
			// Expects two numbers after the prefix. A missing part throws
			// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
			String[] array = content.split(";");
			double xRatio = Double.parseDouble(array[0]);
			double yRatio = Double.parseDouble(array[1]);
			
			if(Orientation.equals("horizontal")){
				int width = (int)(xRatio * (double)horizontalScrollView.getChildAt(0).getWidth());
				
				horizontalScrollView.scrollTo(width, 0);
			}else{
				int height = (int)(yRatio * (double)scrollView.getChildAt(0).getHeight());
				DebugMessage.informationLog(DEV, "startSync", "scrollView scrollTo "+"0,"+height);
				scrollView.scrollTo(0, height);
			}
		}else if(content.equals("FULLSCREEN_MODE")){
			// The mode is forced to the opposite state first, so doubleTapEvent enters the
			// requested mode whatever the current state. doubleTapEvent also broadcasts, subject
			// to sendSynMessage's checks.
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
			
			doubleTapEvent();
		}else if(content.equals("NORMAL_MODE")){
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
			
			doubleTapEvent();
		}else if(content.indexOf("TAP_ZOOM:") != -1){
			// Everything after the prefix is taken as the path; showPictureDialog then opens it
			// and broadcasts TAP_ZOOM itself.
			this.detailPath = content.substring(content.indexOf("TAP_ZOOM:")+("TAP_ZOOM:").length(), content.length());
			this.showPictureDialog();
		}else if(content.equals("TAP_ZOOM_CLOSE")){
			if(this.dialog != null){
				dialog.cancel();
				dialog = null;
			}
		}
		
	}

	/**
	 * Throws a NullPointerException when the attributes have no Identifier entry, because get
	 * returns null.
	 */
	@Override
	public String getIdentifier() {
		return this.attributeDictionary.get("Identifier").toString();
	}

	@Override
	public void startAction() {
		this.MoveToEnd();
	}

	@Override
	public void stopAction() {
		
	}
	
	/**
	 * In edit mode every event is intercepted, so the scroll views never scroll while the book is
	 * edited. Otherwise the gesture is followed, and events are intercepted only when rectList is
	 * non-empty.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		int action = event.getAction();
		
		if(GlobalSetting.isEditBook)
			return true;
		else
			this.touchEventAction(this, event);
		
		if(this.rectList != null && this.rectList.size() > 0)
    	{
			 return true;     
    	}else{
    		return false;
    	}
	}
	
	/**
	 * Follows the gesture for scroll sync and page turning first, then lets the detector decide
	 * whether the event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		this.touchEventAction(this, event);
		return this.gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Vertical scroll view whose movement comes from its own gesture detector and scrollBy instead
	 * of ScrollView's built-in touch scrolling, so it has no fling.
	 */
	class InnerScrollView extends ScrollView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
		
		InnerScrollView thisView = this;
		GestureDetector GestureDetector = null;
		public InnerScrollView(Context context) {
			super(context);
			this.GestureDetector = new GestureDetector(this);
		}
		@Override
		public boolean onTouchEvent(MotionEvent ev){
			if( ((ev.getAction()) & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			{
				PictureScrollNormalObject.this.previousScrollPoint = null;
				// On release, clears the shared first-scroll marker and snaps to the position from
				// calculateScroll.
				thisView.scrollTo(0, pictureScrollObject.calculateScroll(0, thisView.getScrollY()));
				
			}
			
			return GestureDetector.onTouchEvent(ev);
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Never intercepts, so touches reach the image views inside first.
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollX,
				float scrollY) {
			// The first callback of a drag only records the point. Later ones move by the
			// detector's distance, which is the previous position minus the current one, and the
			// int cast drops any fractional pixels on each event.
			if(previousScrollPoint == null){
				previousScrollPoint = new float[2];
				previousScrollPoint[0] = e2.getRawX();
				previousScrollPoint[1] = e2.getRawY();
			}else{
				thisView.scrollBy((int)scrollX, (int)scrollY);
			}
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			DebugMessage.functionLog(DEV, "InnerScrollView.onLongPress");
			// Passes the long press to the shared handler with this view as the source.
			longPressAction(thisView);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			// Returns to normal view when PinchZoom is set; the mode is not checked first.
			if(PinchZoom)
			{
				Main.controller.videoFullscreenMode = false;
				
				origin();
				sendSynMessage("NORMAL_MODE"); 
			}
			
			return false;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			PictureScrollNormalObject.this.singleTapAction(e);
			return false;
		}
	}
	
	/**
	 * Horizontal counterpart of InnerScrollView. Its onScroll returns false, its long press does
	 * nothing, and its confirmed single tap is not passed on to singleTapAction.
	 */
	class InnerHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
		private InnerHorizontalScrollView thisView = null;
		private GestureDetector gestureDetector = null;
		public InnerHorizontalScrollView(Context context) {
			super(context);
			
			thisView = this;
			this.gestureDetector = new GestureDetector(context,this);
		}
		
		
		
		@Override
		public boolean onTouchEvent(MotionEvent ev){
			if( ((ev.getAction()) & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP){
				PictureScrollNormalObject.this.previousScrollPoint = null;
				// On release, clears the shared first-scroll marker and snaps along X through
				// calculateScroll.
				thisView.scrollTo(pictureScrollObject.calculateScroll(thisView.getScrollX(),0),0);
			}
			
			return gestureDetector.onTouchEvent(ev);
			
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			if(PinchZoom)
			{
				Main.controller.videoFullscreenMode = false;
				
				origin();
				sendSynMessage("NORMAL_MODE"); 
			}
			return false;
			
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollX,
				float scrollY) {
			// Same first-callback rule as the vertical view: record the point, then scroll by the
			// distance on later callbacks.
			if(previousScrollPoint == null){
				previousScrollPoint = new float[2];
				previousScrollPoint[0] = e2.getRawX();
				previousScrollPoint[1] = e2.getRawY();
			}else{
				thisView.scrollBy((int)scrollX, (int)scrollY);
			}
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	}
}
