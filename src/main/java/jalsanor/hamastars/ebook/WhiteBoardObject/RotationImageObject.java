/*
 * Shows a sequence of images as one rotatable picture on a page. Horizontal finger movement steps
 * through the frames, and in edit mode the same view can be long-pressed and dragged, pinched to
 * resize, and hit-tested for deletion. intital stores the parent size and calls parseXml, which
 * turns the dictionary's bounds into fractions of the initial target size, places the view, shows
 * a spinner and starts a background thread that decodes every listed file. The loader posts
 * Load_Complete or Load_Failed to a main-thread Handler, which builds the
 * RotationImageEventFunction that draws frames and may start autoplay. Placement is kept both as
 * pixel margins and as scale fractions, and reScaling rebuilds the pixels from the fractions.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.RotationImageEventFunction;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Implements both gesture listener interfaces itself, so the GestureDetector built after loading
 * routes taps and long presses back into this same object.
 */
public class RotationImageObject extends RelativeLayout implements GestureDetector.OnGestureListener ,
		GestureDetector.OnDoubleTapListener,ScaleAbleObject,ReleaseAbleObject,SyncAbleObject,UserCreateObject,LayerAbleChangedObject,WhiteboardObject,ActionObject{
	Context context;
	/**
	 * Self reference for the anonymous Handlers and inner classes, where this would name the inner
	 * object.
	 */
	private RotationImageObject rotationImageObject;
    final String DEV = "RotationImageObject";
    /**
     * Set through setAttributeDictionary before intital; getAttribute and setLayerIndex write back
     * into this same map, so the caller's map changes in place.
     */
    protected HashMap<String,Object> attributeDictionary;
    public RelativeLayout.LayoutParams layoutParams;
    public float lastX;
    public float lastY;
    public String FormatterType;
    public ImageSection imageSection;
    /**
     * Maps a file key to its frame's position in bitmapDrawable2. The loader thread fills it while
     * jumpToImagePath may read it from another thread, so both sides lock on the map itself.
     */
    public HashMap<String,Integer> XFileNameDic;
    public int sliceIndex;
    public String procdureSliceType;
    public IntroductionViewVer3 introductionViewVer3;
    public int page;
    public int parentWidth = 0;
    public int parentHeight = 0;
    /**
     * When true, dragging wraps past the last frame back to the first; when false, the frame
     * follows the finger's position across the view. The attribute accepts true or 1.
     */
    private boolean Looping = true;
    /**
     * Copied once from GlobalSetting.isEditBook. thisRect exists only when this is true, so every
     * use of thisRect is guarded by it.
     */
    private boolean editEnable = false;
    public String identifier;

    private boolean shouldDelete;
    /**
     * Frame last shown by touch, autoplay or jumpToIndex, as an index into the loaded frames.
     */
    public int currentImage = 0;
    /**
     * Bounds in parent pixels that hitTest compares against the erase rectangle.
     */
    Rect thisRect;
    /**
     * Left, top, width and height as fractions of the parent size; these, not the margins, are
     * what survive a parent resize.
     */
    public double scaleX;
    public double scaleY;
    public double scaleW;
    public double scaleH;

    /**
     * Last settled margins, subtracted when raw screen coordinates are turned into parent
     * coordinates for a pinch.
     */
    public int iniLeftMargin;
    public int iniTopMargin;
    /**
     * Offsets added to the bounds location before dividing, so setOutXY must run before intital to
     * affect placement.
     */
    double outX = 0;
    double outY = 0;
    
	ProgressBar progressBarInverse;
	RelativeLayout.LayoutParams proLayoutInverse;

    boolean useGestureDetector=true;
    /**
     * Null until loading succeeds; until then onTouchEvent returns the superclass result.
     */
    GestureDetector GestureDetector;
    
    /**
     * Only the frames that decoded, in list order, with no null entries; its length is the frame
     * count handed to the event function.
     */
    BitmapDrawable[] bitmapDrawable2;
    
  //圖片拖移--------------------------------------------------------------------------------------------------------
    public PointF start = new PointF();
    PointF mid = new PointF();
    PointF oldmid = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger distance when the second finger went down; each pinch move divides the current
     * distance by it.
     */
    float oldDist = 1f;
    private float scale;
    /**
     * X in view pixels at the last frame step, and at the latest move.
     */
    private int preX,currentX;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int FLIN = 3;
    /**
     * FLIN steps frames, DRAG moves the view, ZOOM resizes it, and NONE ignores moves.
     */
    private int mode = NONE;
    /**
     * Fractions captured at pinch start, so each move scales from the start instead of
     * compounding.
     */
    public double currentScaleW ;
    public double currentScaleH ;  
    /**
     * Screen position of the parent's origin, found as raw minus local touch minus the settled
     * margin; subtracted from raw pinch midpoints.
     */
    public double modifypositionX = 0;
    public double modifypositionY = 0;
    //---------------------------------------------------------------------------------------------------------------
 
    RotationImageEventFunction rotationImageEventFunction;
    
    boolean useLoadImage = true;
    public boolean doubleTapEnable = false;
    /**
     * When false, parseXml adds a spinner and the handler removes it once loading ends, whether it
     * worked or not.
     */
    boolean loadV2 = false;

    /**
     * String flags compared with 1: Autoplay 1 starts the frame timer after loading, PinchZoom 1
     * turns on doubleTapAction.
     */
    String Autoplay = "0";
    String AutoplayInterval;
    String PinchZoom  = "0";
   
    private AutoPlayingRunnable autoPlayingRunnable = null;
	private Thread autoPlayingThread = null;
	/**
	 * Volatile because the worker thread reads it in its loop while startAction and stopAction
	 * write it from another thread.
	 */
	private volatile boolean isAutoPlaying = false;
    
    
	/**
	 * Field initializers create two Handlers bound to the constructing thread's looper, so the
	 * view must be built on a looper thread, normally the UI thread.
	 */
	public RotationImageObject(Context context) {
		super(context);   	
		DebugMessage.functionLog(DEV, "RotationImageObject Constructor");
		this.context = context;
		rotationImageObject = this;
        XFileNameDic = new HashMap<String,Integer>();
    	if(GlobalSetting.isEditBook){
    		editEnable = true;
    	}                     	
	}

	@Override
	public void setAttributeDictionary(HashMap<String,Object> dictionary) {
		this.attributeDictionary = dictionary;
	}

	/**
	 * Must be called once and after setAttributeDictionary, because parseXml starts the single
	 * loadImage thread.
	 */
	public void intital(int parentWidth,int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}
	
	public void parseXml() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bounds become fractions of the size they were authored against; for example X 200 in
        // target width 800 gives scaleX 0.25, so a 1200-wide parent puts the left margin at 300.
        this.scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX)
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());// 比例值
        this.scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY)
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        this.scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        this.scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        DebugMessage.informationLog(DEV, "parseXml", attributeDictionary.toString());
        if(attributeDictionary.containsKey("Looping")){
        	Looping = attributeDictionary.get("Looping").toString().equals("true") ||
        			attributeDictionary.get("Looping").toString().equals("1")?true:false;
        }
        if(attributeDictionary.containsKey("Rotate")){
        	// Rotate is a float in degrees applied to the whole view.
        	this.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }
        
        layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		layoutParams.bottomMargin = Integer.MIN_VALUE + 1;
		// Identifier is required; a missing key throws here before the spinner or loader start.
		identifier = attributeDictionary.get("Identifier").toString();			
		// The settled margins start as the initial placement, and thisRect starts at the same
		// bounds.
		if(editEnable){
			thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,
					layoutParams.leftMargin + layoutParams.width,
					layoutParams.topMargin + layoutParams.height);
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
		}
		   
		if(!loadV2){
            // A 50 by 50 spinner centred in the view; 25 is half its size, so a 300 by 200 view
            // puts it at left 125, top 75.
            progressBarInverse =  new ProgressBar(context,null,android.R.attr.progressBarStyleInverse);        
		    proLayoutInverse = new RelativeLayout.LayoutParams(50, 50);
		    proLayoutInverse.topMargin = layoutParams.height/2-25;
		    proLayoutInverse.leftMargin = layoutParams.width/2-25;
		    progressBarInverse.setLayoutParams(proLayoutInverse);
		    this.addView(progressBarInverse);
		}
		
        this.setLayoutParams(layoutParams);
        
        if (attributeDictionary.containsKey("Autoplay")) {
        	Autoplay = attributeDictionary.get("Autoplay").toString();
		}
		if (attributeDictionary.containsKey("AutoplayInterval")) {
			AutoplayInterval = attributeDictionary.get("AutoplayInterval").toString();
		}
		
        if (attributeDictionary.containsKey("PinchZoom")) {
        	PinchZoom = attributeDictionary.get("PinchZoom").toString();
        	if (PinchZoom.equals("1")) {
        		doubleTapEnable = true;
			}
        }
        // Frames decode off the UI thread, and the spinner stays until the handler gets the
        // result.
        loadImage.start();
	}
	  private Thread loadImage = new Thread() {
	        @Override
	        public void run() {
	            // Lowers this thread's priority so frame decoding competes less with UI work.
	            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // XFileNameList holds one map per frame with an XFileName entry; without the list
                // the thread ends without posting a message.
                ArrayList<HashMap<String,Object>> fileNameList = (ArrayList<HashMap<String,Object>>) attributeDictionary.get("XFileNameList");
                if(fileNameList == null)
                {
                    return;
                }
	        	BitmapDrawable[] bitmapDrawable = new BitmapDrawable[fileNameList.size()];
	        	int index = 0;
	        	
	        	
	            try
	            {
	                // First pass decodes each file through Main.loader and counts the successes in
	                // index, leaving null where decoding gave nothing.
	                for (int i = 0; i < bitmapDrawable.length; i++)
	                {
	                    Bitmap bitmap = Main.loader.LoadImage(fileNameList.get(i).get("XFileName").toString());
	                    if (bitmap == null)
	                    {
	                        DebugMessage.informationLog(DEV, "loadImage", "bitmap===null  i=" + i);
	                        bitmapDrawable[i] = null;
	                    }
	                    else
	                    {
                            bitmapDrawable[i] = new BitmapDrawable(bitmap);
                            index++;
	                    }
	                }
	                // keep only the images that loaded, and map each file name to its compacted index
	                bitmapDrawable2 = new BitmapDrawable[index];
	                index = 0;
	                // Example: entries A, B, C where B fails to decode give frames 0 and 1, with A
	                // mapped to 0 and C mapped to 1.
	                for (int i = 0; i < bitmapDrawable.length; i++)
	                {
	                	
	                	if(bitmapDrawable[i] != null){
		                	bitmapDrawable2[index] = bitmapDrawable[i];
		                	
                            synchronized (XFileNameDic) {
                            if(Config.isPictureScrollDetailEnable)
                            {
                            	XFileNameDic.put(fileNameList.get(i).get("XFileName").toString(), index);
                            }
                            else
                            {
                            	XFileNameDic.put(fileNameList.get(i).toString(), index);                            	
                            }
                            }
	                		index++;
	                	}
	                }
	                // Success needs at least one decoded frame; any exception during decoding
	                // reports failure instead.
	                sendMessage(index > 0 ? "Load_Complete" : "Load_Failed");   
	            }
	            catch (Exception x)
	            {
	                sendMessage("Load_Failed");
	                return;
	            }
	            
	        }
	  };
	  /**
	   * Runs on the thread that built the view, so the view changes made here happen on the UI
	   * thread.
	   */
	  private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.getData().get("data").toString().equals("Load_Complete"))
	            {
		            // Built only after frames exist, so every touch path checks
		            // rotationImageEventFunction for null before stepping frames.
		            rotationImageEventFunction = new RotationImageEventFunction(
		            		context,layoutParams,identifier,page,XFileNameDic);
		                 
		            rotationImageEventFunction.ScaleAble = editEnable;
		            rotationImageEventFunction.parentWidth  = parentWidth;
		            rotationImageEventFunction.parentHeight = parentHeight;
		            rotationImageEventFunction.setView(rotationImageObject);          	
		            rotationImageEventFunction.setLoopingEnalbe(Looping);
		            rotationImageEventFunction.introductionViewVer3 = introductionViewVer3;            	
		            rotationImageEventFunction.setBitmapDrawable(bitmapDrawable2,bitmapDrawable2.length);
	                // Created here, so double tap, single tap and long press only reach this
	                // object after a successful load.
	                GestureDetector = new GestureDetector(rotationImageObject); 
		          

		            if(!loadV2)
					{
						rotationImageObject.removeView(progressBarInverse);
					}
			
					// Autoplay can begin only now, since startAction also needs the event function
					// just built.
					if (Autoplay.equals("1") && !isAutoPlaying) {
						startAction();
					}
	            }
	            else if (msg.getData().get("data").toString().equals("Load_Failed")) {
	            	if(!loadV2)
					{
						rotationImageObject.removeView(progressBarInverse);
					}
				}
	        }
	    };
	    
	    /**
	     * Wraps a status string in a Bundle under the key data, the key handleMessage reads.
	     */
	    private void sendMessage(String msg)
	    {
	        android.os.Message message = new android.os.Message();
	        Bundle b = new Bundle();
	        b.putString("data", msg);
	        message.setData(b);
	        handler.sendMessage(message);
	    }	
	@Override
	public void reScaling(int parentWidth,int parentHeight){
		layoutParams.leftMargin = (int) (scaleX * parentWidth);
		layoutParams.topMargin = (int) (scaleY * parentHeight);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		DebugMessage.informationLog(DEV,"reScaling","reScaling w="+layoutParams.width+
				" h="+layoutParams.height+" scaleW="+
				scaleW+"  scaleH="+scaleH);
		proLayoutInverse.topMargin = layoutParams.height/2-25;
		proLayoutInverse.leftMargin = layoutParams.width/2-25;
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
        if(rotationImageEventFunction != null)
        {
        	rotationImageEventFunction.block = layoutParams.width / bitmapDrawable2.length;
        }
		if(editEnable){
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
	    this.requestLayout();   
	}	

	public void setOutXY(double outX ,double outY){
		this.outX = outX;
		this.outY = outY;
	}
	
    /**
     * Stops autoplay first so no queued step draws a recycled frame, then empties the name map and
     * recycles every loaded bitmap; frames must not be shown after this.
     */
    @Override
    public void release()
    {
        
        stopAction();
        
        XFileNameDic.clear();
        
        if(bitmapDrawable2 != null)
        {
            for(int i = 0 ; i<bitmapDrawable2.length ; i++ )
            {
                bitmapDrawable2[i].getBitmap().recycle();
            }
        }
        

    }

	/**
	 * XFileName: is 10 characters, so XFileName:a.png jumps by the key a.png. FULLSCREEN_MODE and
	 * NORMAL_MODE each set a picture mode and call doubleTapAction, which needs a completed load.
	 */
	@Override
	public void startSync(String param) 
	{
        DebugMessage.informationLog(DEV, "startSync", "params=" + param);
		if(param.indexOf("XFileName:") != -1){

			String XFileName = param.substring(param.indexOf("XFileName:")+10, param.length());
			jumpToImagePath(XFileName);
		}
        else if(param.equals("FULLSCREEN_MODE"))
        {
            GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
            rotationImageEventFunction.doubleTapAction();
        }
        else if(param.equals("NORMAL_MODE"))
        {
            GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;

            rotationImageEventFunction.doubleTapAction();
        }
	}
	
	/**
	 * Keys not in the map are only logged; the lock matches the loader thread's writes.
	 */
	public void jumpToImagePath(String path) {
		DebugMessage.informationLog(DEV, "jumpToImagePath", "jumpToImagePath XFileName=" + path);
		synchronized (XFileNameDic) {
			if (XFileNameDic.containsKey(path)) {
				jumpToIndex(XFileNameDic.get(path).intValue());
			} else {
				DebugMessage.informationLog(DEV, "jumpToImagePath", "jumpToImagePath XFileNameDic does not containKey " + path);
			}
		}
	}
	
	/**
	 * Horizontal movement in view pixels that counts as one frame step while looping.
	 */
	private int dif = 15;
    /**
     * Sets the frame directly as the view background without the event function; an index at or
     * past the frame count is ignored, and callers must pass a non-negative one.
     */
    public void jumpToIndex(int index)
    {
        DebugMessage.informationLog(DEV, "jumpToIndex", "jumpToIndex index=" + index);
        if(bitmapDrawable2 != null && bitmapDrawable2.length > index)
        {
        	rotationImageObject.setBackgroundDrawable(bitmapDrawable2[index]);
        	currentImage=index;
        }
    }
	
	@Override
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Writes pixel bounds and the current parent size back, so parsing the same map again gives
	 * the same fractions; left 300 in parent 1200 gives 0.25 again.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X"
				, this.layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y"
				, this.layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width"
				, this.layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height"
				, this.layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width"
				, parentWidth);
		attributeDictionary.put("InitialTargetSize.Height"
				, parentHeight);
		return attributeDictionary;
	}
	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete;
	}

	/**
	 * Clears both the mark and the dimming that hitTest applied.
	 */
	@Override
	public void cancleDelete() {
		shouldDelete = false;
		this.clearAnimation();
	}
	
	/**
	 * Outside edit mode nothing happens. Otherwise overlap with the rectangle marks the view,
	 * dimmed to 70 percent by a zero-length animation kept by fillAfter; no overlap clears both.
	 */
	@Override
	public void hitTest(Rect hitRect){
		if(editEnable){
			shouldDelete = Rect.intersects(hitRect, thisRect);
			if(shouldDelete){
				AlphaAnimation animation = new AlphaAnimation(0.7f, 0.7f); 
		        animation.setDuration(0); 
		        animation.setFillAfter(true);  
		        this.startAnimation(animation); 
			}else{
				this.clearAnimation();
			}
		}
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if(GlobalSetting.isEditBook){
    		if(mode != ZOOM){
            	mode = DRAG;
            	AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f); 
    	        animation.setDuration(0); 
    	        animation.setFillAfter(true);  
    	        rotationImageObject.startAnimation(animation);
    		}
		}
	}		
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
        DebugMessage.informationLog(DEV, "onSingleTapUp", " InnerScrollView onSingleTapUp");
		if(GlobalSetting.isEditBook){
			Main.controller.layerChangeView.setView(rotationImageObject);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();
			return false;
		}else{ 
			return true;
		}
	}		
	
	@Override   
	public boolean onTouchEvent(MotionEvent event) { 	
		switch (event.getAction()& MotionEvent.ACTION_MASK){   
		case MotionEvent.ACTION_DOWN:
			// Keeps the page's scroll view from moving until up or cancel.
			Main.ScrollView.setScrollEnable(false);

			start.set(event.getRawX(), event.getRawY());
			lastX = start.x;
			lastY = start.y;
			// Each touch starts in frame-stepping mode; a long press later turns it into DRAG.
			mode =FLIN;

			// 圖片拖移===================================================
			modifypositionX = event.getRawX() - event.getX() - iniLeftMargin ;
			modifypositionY = event.getRawY() - event.getY() - iniTopMargin ;
			// A drag counts from where this finger went down.
			preX = currentX = (int) event.getX();
            // Without looping the finger picks the frame at once: with block 25, a touch at x 130
            // shows frame 5.
            if (!Looping && rotationImageEventFunction != null)
            {

            	currentImage = (int) (event.getX() / rotationImageEventFunction.block);
                preX =  currentX;
            	rotationImageEventFunction.updateBackground(currentImage);
            }
            // ======================================================= 
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only when the fingers are over 10 pixels apart, so the divisor in the
			// scale is never near zero.
			oldDist =spacing(event);
            if (oldDist > 10f) {
            	mode = ZOOM;  		
            	currentScaleW = scaleW;
            	currentScaleH = scaleH;
                DebugMessage.informationLog(DEV,"onTouchEvent","curr="+currentScaleW+", "+currentScaleH);
            	// 圖片拖移 ========================================
            	midPoint(oldmid,event);
            	OuttermidPoint(new PointF(),event);
            	// =================================================					       			
            }
			break;
			
		case MotionEvent.ACTION_POINTER_UP: 
			// Lifting one finger ends the pinch, and moves are ignored until the next down.
			mode = NONE;
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);

    		// After an edit gesture the view is pulled back inside the parent and its new margins
    		// become the settled ones.
    		if(GlobalSetting.isEditBook){
				autoFitToBound();
    			iniLeftMargin = layoutParams.leftMargin;
    			iniTopMargin = layoutParams.topMargin;
				rotationImageObject.clearAnimation();
    		}
			mode = NONE;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(mode == FLIN && rotationImageEventFunction != null)
			{
				currentX = (int) event.getX();
				if (Looping)
				{
					// At most one frame per move event, and the reference resets only on a step;
					// from preX 100, a move to x 118 steps right and sets preX to 118.
					if(currentX - preX > dif)
					{						
		                DebugMessage.informationLog(DEV, "onTouchEvent", "rotationImage = right");
						
						preX =  currentX;
						currentImage++;
						// Modulo bound wraps forward from the last frame to 0; the left branch
						// wraps below 0 to bound - 1.
						currentImage%= rotationImageEventFunction.bound;
	                	rotationImageEventFunction.updateBackground(currentImage);
					}
					else if(preX - currentX > dif)
					{					
		                DebugMessage.informationLog(DEV, "onTouchEvent", "rotationImage = left");
						preX =  currentX;
						currentImage--;
						if(currentImage < 0){
							currentImage = rotationImageEventFunction.bound -1;
						}
	                	rotationImageEventFunction.updateBackground(currentImage);
					}
				}
				else
				{
					DebugMessage.informationLog(DEV, "onTouchEvent", "rotationImage = not Looping");	
		        		// currentImage stays at the frame picked on down, and the offset is whole
		        		// blocks of movement from there. With block 25 and frame 5, a 60 pixel
		        		// move right shows frame 7; results outside 0 to bound - 1 are skipped.
		        		if(currentImage + (currentX - preX)/rotationImageEventFunction.block < rotationImageEventFunction.bound &&
		        				currentImage + (currentX - preX)/rotationImageEventFunction.block > -1)
		            		rotationImageEventFunction.updateBackground(currentImage + (currentX - preX)/rotationImageEventFunction.block);
				}
				
				

			}
			
			else if(mode == DRAG)
			{
				// Raw screen deltas are used because the view itself moves, which would shift
				// coordinates given relative to it.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				
				layoutParams.topMargin+=dy;
				layoutParams.leftMargin+=dx;
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				
				// Fractions follow the margins so reScaling and getAttribute keep the dragged
				// position.
				scaleX = (double)(layoutParams.leftMargin)/parentWidth;
				scaleY = (double)(layoutParams.topMargin)/parentHeight;		
				if(editEnable){
					thisRect.offsetTo(layoutParams.leftMargin, layoutParams.topMargin);
				}
				this.requestLayout();
				

			}
			else if (mode==ZOOM)
			{
				// 圖片拖移 ====================================================================			
				scale =spacing(event)/oldDist;	
			
				//圖片縮放
				if(GlobalSetting.isEditBook){	 
					OuttermidPoint(midPoint,event);			
					// Keeps the pinch centre fixed: left is the centre in parent coordinates minus
					// its start offset times scale. Centre 400, offset 100, scale 1.5 and
					// modifypositionX 0 give 250.
					layoutParams.leftMargin = (int)(midPoint.x - oldmid.x*scale - modifypositionX);
					layoutParams.topMargin = (int)(midPoint.y - oldmid.y*scale - modifypositionY);
					//確認縮放後比例				                            
					scaleW = currentScaleW * scale ;
					scaleH = currentScaleH * scale;
					scaleX = (double)(layoutParams.leftMargin)/parentWidth;
					scaleY = (double)(layoutParams.topMargin)/parentHeight;		// 比例值
					reScaling(parentWidth, parentHeight);
				}
				else if(doubleTapEnable && rotationImageEventFunction != null) {
					rotationImageEventFunction.doubleTapAction();
					mode = NONE;
				}
				// Pinch moves return here, so the GestureDetector never sees them.
				return true;
			}		
			break;
	    }
		if(GestureDetector != null)
			return GestureDetector.onTouchEvent(event);
		else
			return super.onTouchEvent( event );
	}
    
    /**
     * Acts only when the view sticks out. If a side is larger than the parent it first shrinks by
     * the smaller parent ratio, keeping the aspect; a 1000 by 400 view in an 800 by 600 parent
     * becomes 800 by 320. Then it slides the view inside.
     */
    protected void autoFitToBound()
    {
    	if(!GlobalSetting.isEditBook){
			return;
    	}
    	int left = layoutParams.leftMargin;
    	int top = layoutParams.topMargin;
    	int width = layoutParams.width;
    	int height = layoutParams.height;
		DebugMessage.informationLog(DEV, "autoFitToBound", 				 		  
		  "pre "+left+"," +top+","+
		  width+","+height+"   ratio="+(double)(layoutParams.width)/(double)(layoutParams.height));
		if( left < 0  ||(left+width) > parentWidth ||top < 0  ||(top+height) > parentHeight){
			if((width>parentWidth)||(height > parentHeight)){
				double rateW = Math.min((double)parentWidth/(double)width, (double)parentHeight/(double)height);
				width = (int)((double)width*rateW);
				height = (int)((double)height*rateW);
				layoutParams.width = width;
				layoutParams.height = height;
				scaleW = (double)layoutParams.width/parentWidth;	
				scaleH = (double)layoutParams.height/parentHeight; 	

			}
			if(left < 0) left = 0;
			if(top < 0) top = 0;
			// These run after the left and top clamps, and the size already fits, so the result
			// lies within the parent.
			if((left+width) > parentWidth) left = parentWidth-width;
			if((top+height) > parentHeight) top = parentHeight-height;		
			layoutParams.leftMargin =left;
			layoutParams.topMargin =top;	
			DebugMessage.informationLog(DEV, "autoFitToBound", 				 		  
					  "aft "+left+"," +top+","+
					  width+","+height+"   ratio="+(double)(layoutParams.width)/(double)(layoutParams.height));
			scaleX = (double)(layoutParams.leftMargin)/parentWidth;
			scaleY = (double)(layoutParams.topMargin)/parentHeight;
			DebugMessage.informationLog(DEV, "autoFitToBound", 				 		  
					  "aft parentWidth="+parentWidth+" parentHeight="+parentHeight);
			// Rebuilds the pixels from the fractions just set, making them the stored state.
			reScaling(parentWidth, parentHeight);
		}
    }
    /** 計算兩指間距離 **/
    private float spacing(MotionEvent event) {
    	// Distance between the first two pointers in view coordinates; offsets 30 and 40 give 50.
    	float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    /** 計算兩指間方位 **/
    private PointF spacingPoint(MotionEvent event) {
    	PointF spacing =new PointF();
        spacing.x = event.getX(0) - event.getX(1);
        spacing.y= event.getY(0) - event.getY(1);
        return spacing;
    }
    
    /** 計算兩指間中點 **/
    private void midPoint(PointF point, MotionEvent event) {
        // Pinch centre relative to the view at pinch start, used as the offset scaled in each zoom
        // move.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    } 
    
    private void OuttermidPoint(PointF point, MotionEvent event) {
    	PointF Innerspacing =new PointF();
    	// getRawX gives only the first pointer, so half the second pointer's offset from the first
    	// is added to reach the pinch centre in screen coordinates.
    	Innerspacing.x = (event.getX(1) - event.getX(0)) / 2;
    	Innerspacing.y = (event.getY(1) - event.getY(0)) / 2;
        point.set(event.getRawX()+ Innerspacing.x, event.getRawY()+ Innerspacing.y);
    } 

//---手勢事件--------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		// Reachable only after loading, since the detector exists only then; with PinchZoom on it
		// calls doubleTapAction.
		if(doubleTapEnable)
		  rotationImageEventFunction.doubleTapAction();
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) { return false;}		
	@Override
	public boolean onDown(MotionEvent e) { return true;}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { return false;}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) { return true;}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {return false;} 
//-----------------------------------------------------------------------------------------------------------------------



	@Override
	public void setLayerIndex(int index) {
		// Kept in the attribute dictionary so getAttribute carries it; getLayerIndex gives 0 when
		// unset.
		attributeDictionary.put("LayerIndex", index);
	}
	
	@Override
	public int getLayerIndex(){
		if(attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		else
			return 0;
	}
	
	@Override
	public void startAction() {
		// Starts at most one worker, and only when Autoplay is 1 and frames are loaded.
		if (Autoplay.equals("1") && !isAutoPlaying && rotationImageEventFunction != null) {
			isAutoPlaying = true;
			autoPlayingRunnable = new AutoPlayingRunnable();
			autoPlayingThread = new Thread(autoPlayingRunnable);
			autoPlayingThread.start();
		}
	}

	@Override
	public void stopAction() {
		// Clearing the flag ends the loop after its current sleep. interrupt cuts that sleep
		// short and ends the loop.
		isAutoPlaying = false;
		// Drops step messages already queued, so none runs after stopping.
		if(autoPlayingHandler != null) {
			autoPlayingHandler.removeCallbacks(autoPlayingRunnable);
			autoPlayingHandler.removeMessages(0);
			autoPlayingRunnable = null;
		}
		if(autoPlayingThread != null) {
			autoPlayingThread.interrupt();
			autoPlayingThread = null;
			isAutoPlaying = false;
		}
	}
	private Handler autoPlayingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One frame per message on the UI thread. Direction left steps back, adding bound
			// before the modulo so 0 becomes bound - 1; any other value steps forward and wraps to
			// 0.
			if(attributeDictionary.containsKey("Direction") && attributeDictionary.get("Direction").toString().equals("left")){
				rotationImageObject.currentImage--;
				rotationImageObject.currentImage = (rotationImageObject.currentImage+rotationImageEventFunction.bound)%rotationImageEventFunction.bound;
			}else{
				rotationImageObject.currentImage++;
				rotationImageObject.currentImage = rotationImageObject.currentImage%rotationImageEventFunction.bound;
			}		
			rotationImageEventFunction.updateBackground(rotationImageObject.currentImage);
		}
	};
	private class AutoPlayingRunnable implements Runnable {

		@Override
		public void run() {
			while (isAutoPlaying) {

				try {
					if (AutoplayInterval != null) {
						// AutoplayInterval is the sleep in milliseconds between steps; 100 when
						// unset.
						Thread.sleep(Integer.parseInt(AutoplayInterval));
					}
					else {
						Thread.sleep(100);
					}

					autoPlayingHandler.sendEmptyMessage(0);

				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {}

			}
		}
	};
	
	@Override
	public boolean deleteAsk() {
		return true;
	}		
	@Override
	public void erase() {}

	@Override
	public void sendBookSyncMessage(String param){
		
	}

	/**
	 * Section handed to the layer panel on a single tap in edit mode.
	 */
	public void setImageSection(ImageSection section)
	{
		this.imageSection = section;
	}

    @Override
    public String getXFileName()
    {
        // No single file name belongs to this view, so this returns null.
        return null;
    }

    @Override
    public void setXFileName(String XFileName)
    {

    }
}
