/*
 * Shows one photo on a whiteboard page as a RelativeLayout inside an ImageSection, with its
 * placement kept as fractions of the parent size (scaleX, scaleY, scaleW, scaleH) so it can be
 * laid out again at any resolution. setAttributeDictionary and the imageSection field must be set
 * before initial, because parseXml reads the map and calls into the section. Touch input drags
 * with one finger, zooms around the finger midpoint with two, and previews rotation on
 * borderLayout until the fingers lift. Lifting then clamps the view into the parent and asks the
 * section to send the note. getAttribute writes the pixel geometry back into the same shared map,
 * and thisRect is the rectangle used by the eraser hit test.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class PhotoObject extends RelativeLayout implements UserCreateObject,ReleaseAbleObject, GestureDetector.OnGestureListener,ScaleAbleObject,LayerAbleChangedObject,WhiteboardObject
{
	//觸控模式
	static final int NONE=0;
	/**
	 * Values for mode; NONE is also set when a second finger lifts, which stops the remaining
	 * finger from dragging.
	 */
	static final int DRAG=1;
	static final int ZOOM=2;
	static final int ROTATE=3;
	
	public int isPartialBackground=0;
	
	//原始螢幕resolution
	public int parentWidth=0;
	public int parentHeight=0;
	
	/**
	 * Offsets added to the stored location in parseXml before it is turned into fractions.
	 */
	double outX=0;
	double outY=0;
	
	float RotationAngle=0;
	/**
	 * Set by getAngle1 to record which side of the first point the second point lies on, which
	 * picks the sign of the returned angle.
	 */
	enum OriType
	{
		upper,down
	}
	OriType oriType;
	
	public String Identifier;
	
	/**
	 * Set by hitTest and cleared by cancleDelete; read through shouldDelete().
	 */
	private boolean shouldDelete;
	
	//內顯背景
	private String XFileName;
	/**
	 * Loaded once in parseXml, or decoded from embedded Base64 data, and recycled by erase and
	 * release.
	 */
	public Bitmap backgroundBitmap;
	Bitmap fullscreenBackgroundBitmap;
	Drawable background;
	
	//單點 雙點與旋轉點參數
	int initialx;
	int initialy;	
	Point point3;
	Point point4;
	/**
	 * Copy of thisRect taken by reScaling and hideToBackGround; showFromBackGround copies it back.
	 */
	Rect preRect;
	/**
	 * Hit-test rectangle in parent pixels; a hidden object has all four sides set to -1.
	 */
	Rect thisRect;
	boolean isZoom;
	private float lastX;
	private float lastY;

	private int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Midpoint of the two fingers in the view's own coordinates, taken at ACTION_POINTER_DOWN and
	 * used by scale() as the content point to keep under the fingers.
	 */
	PointF oldmid = new PointF();
	Point prePoint1,prePoint2;	
	/**
	 * Midpoint of the two fingers in screen coordinates, refreshed on every zoom move by
	 * OuttermidPoint.
	 */
	PointF midPoint=new PointF();
	
	/**
	 * Finger spacing at ACTION_POINTER_DOWN; the zoom ratio is the current spacing divided by this
	 * value.
	 */
	float oldDist = 1f;
	private float scale;	

	
	
	//真正縮放參數
	protected double scaleX;
	protected double scaleY;
	protected double scaleW;
	protected double scaleH;
	/**
	 * scaleW and scaleH as they were when the second finger went down, so each zoom move scales
	 * from the same base instead of compounding.
	 */
	private double currentScaleW;
	private double currentScaleH;
	
	/**
	 * Screen position of margin zero, computed on ACTION_DOWN as raw minus local minus margin; it
	 * turns screen points back into margins.
	 */
	private double modifypositionX;
	private double modifypositionY;
	
	PointF oldDistPoint=new PointF();
	/**
	 * View rotation when the second finger went down; the committed rotation is this plus the
	 * preview angle.
	 */
	float preAngle=0;
	double currentAngle=0;
	double angle=0.0;
	
	//實作canvas所需要參數
	public RelativeLayout.LayoutParams layoutParams;
	private int iniLeftMargin;
	private int iniTopMargin;
	/**
	 * Centre of the view in parent pixels, updated during drag and zoom.
	 */
	private PointF centerPoint;
	
	//是否被Gesture
	boolean inRotate=false;
	
	double totalangle=0;
	
	/**
	 * False while a two-finger gesture may leave a rotation preview to commit; set true once
	 * committed so the commit runs only once.
	 */
	boolean alreadyDoneUpAction=false;
	
	PhotoObject photoObject;
	
	/**
	 * Parses the stored value through toString, so an Integer written by setLayerIndex and a
	 * String from parsed data both work.
	 */
	public int getLayerIndex()
	{
		return Integer.valueOf( attributeDictionary.get("LayerIndex").toString() );
	}
	public void setLayerIndex(int li)
	{
		attributeDictionary.put("LayerIndex",li);		
	}
	
	/**
	 * Must be set before initial; onTouchEvent calls invalidate on it without a null check.
	 */
	public ImageSection imageSection;
	
	//手勢
	GestureDetector GestureDetector;
	PhotoObject thisView;
	
	//旋轉用參數
	double initailAngle=0;

	public String getXFileName() {
		return XFileName;
	}
	public void setXFileName(String s) {
		XFileName=s;
	}
	
	public RelativeLayout.LayoutParams borderLayoutlayoutParams;
	/**
	 * Rotation preview; it shares the image and layout params with thisBG, is hidden normally, and
	 * is shown rotated while thisBG is hidden.
	 */
	ImageView borderLayout;
	ImageView thisBG;
	/**
	 * Adds borderLayout and then thisBG as children and registers this view as the gesture
	 * listener; clipping is turned off so rotated content can draw past the bounds.
	 */
	public PhotoObject(Context context)
	{
		super(context);
		photoObject=this;
		this.context=context;
		thisView=this;
		setWillNotDraw(false);
		setClipChildren(false);
		centerPoint =new PointF();
		GestureDetector = new GestureDetector(this);
		borderLayout=new ImageView(context);
		addView(borderLayout); 		
		
		thisBG=new ImageView(context);
		addView(thisBG);		
	}
	Context context;
	public HashMap<String,Object> attributeDictionary;
	
	
	/**
	 * Stores the current parent size, then lays the view out from the attribute map.
	 */
	public void initial(int parentWidth,int parentHeight)
	{
		this.parentWidth=parentWidth;
		this.parentHeight=parentHeight;
		parseXml();
	}
	
	public void setAttributeDictionary(HashMap<String,Object> drawingSection)
	{
		attributeDictionary=drawingSection;
	}
	
	/**
	 * Converts the stored location and size into fractions of InitialTargetSize, then into pixels
	 * for the current parent; for example X 100 over a target width of 1000 gives scaleX 0.1, and
	 * an 800 px parent gives leftMargin 80.
	 */
	public void parseXml()
	{
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		double iniMarginX=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX;
		double iniMarginY=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY;
		double iniWidth=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		double iniHeight=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		
		double parentTargetWidth=Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double parentTargetHeight=Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		
		scaleX=  iniMarginX /parentTargetWidth;
		scaleY=  iniMarginY /parentTargetHeight;
		scaleW=  iniWidth /parentTargetWidth;
		scaleH=  iniHeight /parentTargetHeight;
		
		DebugMessage.informationLog("PhotoObject", "parseXml", "scale="+scaleX+","+scaleY+","+scaleW+","+scaleH);
		
		layoutParams.leftMargin = (int) (parentWidth * scaleX);	
		layoutParams.topMargin = (int) (parentHeight * scaleY);				
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		
		layoutParams.rightMargin=-2147483647;
		layoutParams.bottomMargin=-2147483647;					
		setLayoutParams(layoutParams);
		// One params object is shared by both child views, so reScaling resizes both by changing
		// its width and height.
		borderLayoutlayoutParams=new RelativeLayout.LayoutParams(layoutParams.width,layoutParams.height);
		
		borderLayoutlayoutParams.rightMargin=-2147483647;
		borderLayoutlayoutParams.bottomMargin=-2147483647;	
		
		borderLayout.setLayoutParams(borderLayoutlayoutParams);
		
		thisBG.setLayoutParams(borderLayoutlayoutParams);
		
		thisView.setClipChildren(false);
		imageSection.setClipChildren(false);
		// Both rectangles start as the laid-out bounds; preRect is the copy restored by
		// showFromBackGround.
		thisRect=new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
		preRect=new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
		
		Identifier=attributeDictionary.get("Identifier").toString();
		
		// Image, visibility and rotation are applied only in this mode; otherwise only geometry
		// and the identifier are set.
		if(Config.useSAXPaser)
		{
			if(!attributeDictionary.get("XFileName").toString().equals("") && attributeDictionary.get("XFileName").toString()!=null)
			{
				XFileName=attributeDictionary.get("XFileName").toString();
				DebugMessage.informationLog("PhotoObject", "parseXml", "XFileName="+XFileName+", "+layoutParams.width+", "+layoutParams.height);
				
				// A bitmap already present is kept, so calling parseXml again does not load it
				// twice.
				if(backgroundBitmap==null)
				{
					backgroundBitmap=Main.loader.LoadImage(XFileName);
				}
				
				if(backgroundBitmap!=null)
				{
					DebugMessage.informationLog("PhotoObject", "parseXml", "backgroundBitmap not null");
				}
				else
				{
					DebugMessage.informationLog("PhotoObject", "parseXml", "backgroundBitmap is null");
					if(Config.noteXMLExtendSource)
					{
						// Fallback to image data embedded in the map, decoded and then scaled to
						// the view's pixel size.
						if(attributeDictionary.containsKey("XFileNameBase64"))
						{
							//以內嵌的Base64圖片資料取代
							byte[] decodedString = Base64.decode(attributeDictionary.get("XFileNameBase64").toString(), Base64.DEFAULT);
							
							backgroundBitmap=BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
							backgroundBitmap=BitmapOperation.createScaledBitmap(backgroundBitmap,layoutParams.width,layoutParams.height, true);
						}
						
					}
				}
				
				// Both children show the same drawable; the preview child stays GONE until a
				// rotation gesture starts.
				if(backgroundBitmap!=null)
				{
					background=new BitmapDrawable(null,backgroundBitmap);	
	
					thisBG.setBackground(background);	
					borderLayout.setBackground(background);
					borderLayout.setVisibility(View.GONE);					
					
					setBackgroundColor(Color.TRANSPARENT);
				}
				else
				{
					setBackgroundColor(Color.TRANSPARENT);
					// Without an image the object stays transparent. Visibility, Rotate and the
					// rest margins are still applied below.
				}
			}
			else
			{
				setBackgroundColor(Color.TRANSPARENT);
				DebugMessage.informationLog("PhotoObject", "parseXml", "no background");
				
			}
			
			//隱藏功能
			if(attributeDictionary.containsKey("Visibility"))
			{
				if(attributeDictionary.get("Visibility").equals("false"))
				{
					hideToBackGround();
				}
				else
				{
					showFromBackGround();
				}
				
			}
			else
			{
				attributeDictionary.put("Visibility", "true");
			}
			
			//旋轉功能
			if(attributeDictionary.containsKey("Rotate"))
			{
				// Applies the stored angle in degrees to the whole view, rotating both children
				// with it.
				RotationAngle=Float.valueOf(attributeDictionary.get("Rotate").toString() );
				setRotation(RotationAngle);
			}
		}	
		
			// Baseline margins used on ACTION_DOWN to compute modifypositionX and modifypositionY.
			iniLeftMargin=layoutParams.leftMargin;
			iniTopMargin=layoutParams.topMargin;	
			
		
	}
	
	/**
	 * Draws the view's own background only when it is a BitmapDrawable, at the origin and
	 * unscaled; parseXml sets a transparent colour instead, which is skipped here.
	 */
	protected void onDraw(Canvas canvas)
	{
		Drawable background = this.getBackground();
		final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		
			if(background!=null && background instanceof BitmapDrawable)
			{
				Bitmap bitmap=((BitmapDrawable)background).getBitmap();
				
				if(bitmap!=null)
				{
					canvas.save();
					canvas.drawBitmap(bitmap,0, 0, mPaint);
					canvas.restore();
				}
			}
		
		
	}
	
	/**
	 * Rebuilds thisRect from the margins and size, then replaces it with -1 on every side when
	 * Visibility is "false", so the eraser hit test treats hidden objects differently.
	 */
	private void updateThisRectParams()
	{
		thisRect.left=layoutParams.leftMargin;		
		thisRect.top=layoutParams.topMargin;
		thisRect.right=layoutParams.leftMargin+layoutParams.width;
		thisRect.bottom=layoutParams.topMargin+layoutParams.height;	
		
		if(attributeDictionary.containsKey("Visibility"))
		{
			if(attributeDictionary.get("Visibility").equals("false") )
			{
				thisRect.left=-1;		
				thisRect.top=-1;
				thisRect.right=-1;
				thisRect.bottom=-1;
			}
		}	
	}
	
	/**
	 * Recomputes pixels from the fractions; top and height round up while left and width truncate,
	 * so scaleY 0.1234 with a 1000 px parent gives topMargin 124.
	 */
	public void reScaling(int parentWidth,int parentHeight)
	{
		layoutParams.leftMargin = (int) (scaleX * parentWidth);
		layoutParams.topMargin = (int) Math.ceil(scaleY * parentHeight);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) Math.ceil(parentHeight * scaleH);
		layoutParams.rightMargin=-2147483647;
		layoutParams.bottomMargin=-2147483647;
		this.parentWidth=parentWidth;
		this.parentHeight=parentHeight;
		
	    updateThisRectParams();
	    // preRect receives thisRect after the visibility check inside updateThisRectParams, so it
	    // holds -1 values while the object is hidden.
	    saveRect(preRect,thisRect);
	    
	    if(attributeDictionary.containsKey("Visibility"))
		{
			if(attributeDictionary.get("Visibility").equals("false") )
			{
				thisRect.left=-1;		
				thisRect.top=-1;
				thisRect.right=-1;
				thisRect.bottom=-1;
			}
		}	    
	    
	    // The children share these params, so resizing them here keeps the image and the preview
	    // matched to the view.
	    borderLayoutlayoutParams.width=layoutParams.width;
	    borderLayoutlayoutParams.height=layoutParams.height;
	   	
	   	requestLayout();
	}
	/**
	 * Removes the image file that the loader resolves for XFileName, if it exists.
	 */
	public void deleteSourceFile()
	{
		File FILE_DIRECTORY=new File(Main.loader.getFilePath(XFileName));
        if (FILE_DIRECTORY.exists()) 
        {
            if(FILE_DIRECTORY.delete())
            {
            	DebugMessage.informationLog("PhotoObject", "deleteSourceFile", "delete success");
            }
        }
	}	
	
	/**
	 * Drops the children and recycles both bitmaps; after this the view has no image to draw.
	 */
	@Override
	public void erase()
	{
		removeAllViews();
		if(backgroundBitmap!=null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap=null;		
		}	
		setBackgroundDrawable(null);
		background=null;
		if(fullscreenBackgroundBitmap!=null)
	    {
	    	fullscreenBackgroundBitmap.recycle();
	    	fullscreenBackgroundBitmap=null;
	    }		
	}

	/**
	 * Performs the same teardown as erase, with a function log first.
	 */
	@Override
	public void release() {
		DebugMessage.functionLog("PhotoObject", "release");
		
		removeAllViews();
		if(backgroundBitmap!=null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap=null;		
		}	
		setBackgroundDrawable(null);
		background=null;
		if(fullscreenBackgroundBitmap!=null)
	    {
	    	fullscreenBackgroundBitmap.recycle();
	    	fullscreenBackgroundBitmap=null;
	    }			
	}
	
	


	/**
	 * Stores the current pixel geometry together with the current parent size as
	 * InitialTargetSize, so parseXml on another screen gets back the same fractions; values are
	 * boxed numbers, which parseXml reads through toString.
	 */
	@Override
	public HashMap<String,Object> getAttribute() 
	{
		//Location
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);				
		//Size
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",layoutParams.height);	
		//InitialTargetSize 螢幕解析度
		attributeDictionary.put("InitialTargetSize.Width",parentWidth);
		attributeDictionary.put("InitialTargetSize.Height",parentHeight);
		//Rotate
		attributeDictionary.put("Rotate",getRotation());
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean should) {
		shouldDelete=should;		
	}

	/**
	 * Clears the mark and removes the translucent effect set by hitTest.
	 */
	@Override
	public void cancleDelete() {
		shouldDelete=false;
	    this.clearAnimation();			
	}
	/**
	 * Marks the object when the eraser rectangle intersects thisRect; a zero-length alpha
	 * animation with fill-after leaves it at 0.7 opacity as a visual mark.
	 */
	public void hitTest(Rect eraseRect)
	{
		shouldDelete=Rect.intersects(eraseRect, thisRect);
	    if(shouldDelete)
	    {	        
	        final AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
	        alpha.setDuration(0); 
	        alpha.setFillAfter(true); 
	        startAnimation(alpha); 	        
	    }
	    else
	    {
	    	this.clearAnimation();
	    }
	}
	
	/**
	 * Runs only when the view extends past the parent. If it is also larger than the parent, it is
	 * shrunk by the smaller fit ratio before being moved inside. Example: parent 800x600 and view
	 * 1000x400 at left -50 give ratio min(0.8, 1.5) = 0.8, so the size becomes 800x320, and left
	 * is clamped to 0.
	 */
	private void autoFitToBound()
	{
		int left=layoutParams.leftMargin;
		int top=layoutParams.topMargin;
		int width=layoutParams.width;
		int height=layoutParams.height;
		
		if(! (left>=0 && left+width<=parentWidth) || !(top>=0 && top+height<=parentHeight) )
		{
			if( width>parentWidth || height>parentHeight)
			{				
				double ratio_1=(double)parentWidth/(double)width;
				double ratio_2=(double)parentHeight/(double)height;
				double ratio= Math.min(ratio_1,ratio_2);
				width=(int) (width*ratio);
				height=(int) (height*ratio);
				
				//variable resize				
				layoutParams.width=width;
				layoutParams.height=height;	
				
				//真正縮放參數更新			
				scaleW=layoutParams.width  / (double)parentWidth;
				scaleH=layoutParams.height  / (double)parentHeight;
			}
			
			if(left<0) left=0;
			if(top<0)  top=0;
			if(left+width >parentWidth)   left=parentWidth-width;
			if(top+height >parentHeight)   top=parentHeight-height;
			
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;	
			
			DebugMessage.informationLog("PhotoObject", "autoFitToBound","aft "+left+","+top+","+width+","+height+"   ratio="+((double)layoutParams.width/(double)layoutParams.height));
			
			//transfer to public variable 
			scaleX=(double)layoutParams.leftMargin/(double)parentWidth;
			scaleY=(double)layoutParams.topMargin/(double)parentHeight;
			
			// Applies the new fractions through reScaling, which also refreshes thisRect and the
			// child sizes.
			reScaling(parentWidth,parentHeight);
			
		}
	}
	/**
	 * Handles drag, zoom and rotation directly, then passes every event to the GestureDetector for
	 * tap handling.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		DebugMessage.functionLog("PhotoObject", "onTouchEvent");
		// Returning false while another touch mode is active lets that mode handle the touch
		// instead of this object.
		if(!Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.none))	return false;		
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		    case MotionEvent.ACTION_DOWN:
		    	DebugMessage.informationLog("PhotoObject", "onTouchEvent", "onTouchEvent ACTION_DOWN");
		    	// Page scrolling is disabled while the object is touched and enabled again on
		    	// ACTION_UP or ACTION_CANCEL.
		    	Main.ScrollView.setScrollEnable(false);
		    	// A single-finger touch has no rotation preview, so there is nothing to commit on
		    	// up.
		    	alreadyDoneUpAction=true;
		    	
		    	isZoom=false;		    	 
		    	start.set(event.getRawX(), event.getRawY());
		        lastX = start.x;
		        lastY = start.y;
		       	mode=DRAG;
		    	// Raw minus local gives the view's screen left, and subtracting its margin gives
		    	// the screen position of margin zero.
		    	modifypositionX=event.getRawX()-event.getX()-this.iniLeftMargin;	
		    	modifypositionY=event.getRawY()-event.getY()-this.iniTopMargin;
		    	currentAngle=0;
		    	
		    	
		    	break;
		    case MotionEvent.ACTION_MOVE:
		    {
		    	// Any move stops the section's screenshot timer.
		    	if(imageSection!=null)
		    		imageSection.stopScreenShotTimer();
		    	if(mode==DRAG)
		    	{
		    		DebugMessage.informationLog("PhotoObject", "onTouchEvent", "onTouchEvent ACTION_MOVE  DRAG");
		    		// Raw coordinates are used because local coordinates shift as the view itself
		    		// moves.
		    		int dx = (int) (event.getRawX() - lastX);
		            int dy = (int) (event.getRawY() - lastY);
		    		
		            lastX = event.getRawX();
		            lastY = event.getRawY();
		            
		            //內顯參數
		            layoutParams.topMargin +=dy;
		            layoutParams.leftMargin +=dx;
		            
		            centerPoint.x=layoutParams.leftMargin+layoutParams.width/2.0f;
		            centerPoint.y=layoutParams.topMargin+layoutParams.height/2.0f;
		            
		            //Point Of DownAction
		            iniLeftMargin = layoutParams.leftMargin;
		        	iniTopMargin = layoutParams.topMargin;	
		        	scaleX=(double)layoutParams.leftMargin/(double)parentWidth;
		        	scaleY=(double)layoutParams.topMargin/(double)parentHeight;
		        	
		        	requestLayout();
		    	}
		    	else if(mode==ZOOM)
		    	{
		    		DebugMessage.informationLog("PhotoObject", "onTouchEvent", "onTouchEvent ACTION_MOVE  ZOOM");
					// Ratio of current to initial finger spacing; fingers 200 px apart at the
					// start and 300 px now give 1.5.
					scale= spacing(event)/oldDist;
					DebugMessage.informationLog("PhotoObject", "onTouchEvent", "scale="+scale);
					
					
		    		oldDistPoint=spacingPoint(event);
		    		OuttermidPoint(midPoint,event); 
		    		//center 更正
		    		centerPoint.x = (float)((midPoint.x-oldmid.x*scale-modifypositionX))+(float)(currentScaleW*scale*parentWidth)/2.0f;
		    		centerPoint.y = (float)((midPoint.y-oldmid.y*scale-modifypositionY))+(float)(currentScaleH*scale*parentHeight)/2.0f;	    		
					
		    		scale( scale,midPoint);		    		
					
					
					DebugMessage.informationLog("PhotoObject", "onTouchEvent", "scale="+scale);
					// Once the ratio leaves 0.8 to 1.2, isZoom stays true until the next
					// ACTION_DOWN, and rotation detection is skipped for the rest of the gesture.
					if(scale>1.2 || scale<0.8)
					{
						isZoom=true;
					}
					
					if(!isZoom)
					{
						float x0=event.getX(0);
						float y0=event.getY(0);
						float x1=event.getX(1);
						float y1=event.getY(1);
						
						DebugMessage.informationLog("PhotoObject", "onTouchEvent", "rotateEnable3 : ("+x0 +","+y0+")  ("+x1 +","+y1+")"  );
						
						
						// The first move records the finger-line angle; later moves switch to
						// ROTATE once it has turned more than 5 degrees.
						if(initailAngle==0)
						{		
							double	preAngle=getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0,(int)y0),new Point((int)x1,(int)y1));						
							initailAngle=preAngle;
						}
						else
						{
							currentAngle=getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0,(int)y0),new Point((int)x1,(int)y1));							
							if(Math.abs((int)(currentAngle-initailAngle))>5)
							{
								mode=ROTATE;		
								// Reset so the ROTATE branch captures a fresh baseline and the
								// preview starts from zero.
								initailAngle=0;
							}						 
						}						
						
					}

				}
		    	else if(mode==ROTATE)
		    	{	
		    		float x0=event.getX(0);
		    		float y0=event.getY(0);
		    		float x1=event.getX(1);
		    		float y1=event.getY(1);
					
					// Only the preview child is rotated during the gesture; the view's own
					// rotation and geometry stay unchanged until the fingers lift.
					if(initailAngle==0)
					{		
						double	preAngle=getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0,(int)y0),new Point((int)x1,(int)y1));						
						initailAngle=preAngle;
					}
					else
					{
						currentAngle=getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0,(int)y0),new Point((int)x1,(int)y1));						
						float ff=(float) (currentAngle-initailAngle);
						//旋轉中以外框預覽
						borderLayout.setRotation(ff);
						borderLayout.setVisibility(View.VISIBLE);
						thisBG.setVisibility(View.GONE);
					}
					
		    	}
		    	
		    	
		    }
		    	break;
		    // Clamps the view into the parent first, then commits any pending rotation as the
		    // rotation at pointer-down plus the preview angle, and resets the preview.
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:
		    	
		    	Main.ScrollView.setScrollEnable(true);		    	
		    	
		    	autoFitToBound();		    	
		    	
		    	if(!alreadyDoneUpAction)
		    	{
		    		thisView.setRotation(preAngle+borderLayout.getRotation()); 
		    		borderLayout.setRotation(0);
		    		borderLayout.setVisibility(View.GONE);
		    		thisBG.setVisibility(View.VISIBLE);
					alreadyDoneUpAction=true;
		    	}
		    	
		    		iniLeftMargin = layoutParams.leftMargin;
		        	iniTopMargin  = layoutParams.topMargin;	        	
		        	updateThisRectParams();
		        	
		        	// The note is sent after the final geometry and hit rectangle are set.
		        	if(imageSection!=null)
		        	{
		        		imageSection.sendSinglePageNote();
		        	}
		        	      	
		    	break;				    
		    // A second finger resets rotation detection and saves the current rotation. Zoom
		    // starts only when the fingers are more than 10 px apart, taking a snapshot of the
		    // size fractions and the local midpoint.
		    case MotionEvent.ACTION_POINTER_DOWN:	
		    	initailAngle=0;
		    	preAngle=thisView.getRotation();
		    	alreadyDoneUpAction=false;		    	
		        oldDist = spacing(event);
		        oldDistPoint=spacingPoint(event);
		        if (oldDist > 10f) 
		        {
		            mode = ZOOM;
		            currentScaleW=scaleW;
		            currentScaleH=scaleH;
		            midPoint(oldmid, event);
		            OuttermidPoint( new PointF(),event);
		        }
		        break;
		    // Lifting one of two fingers commits the rotation preview the same way ACTION_UP does.
		    case MotionEvent.ACTION_POINTER_UP:
	        	
		    	mode = NONE;
		    	if(!alreadyDoneUpAction)
		    	{
		    		thisView.setRotation(preAngle+borderLayout.getRotation());
		    		borderLayout.setRotation(0);
		    		borderLayout.setVisibility(View.GONE);
		    		thisBG.setVisibility(View.VISIBLE);
		    		alreadyDoneUpAction=true;
		    	}		    	
		    	
			    break;   	
	    }	    
	    // The section is redrawn after every event. On ACTION_DOWN the detector returns onDown's
	    // true, so the view keeps receiving the rest of the gesture.
	    imageSection.invalidate();
	    return GestureDetector.onTouchEvent(event);     
	}
	/**
	 * Distance between pointers 0 and 1; offsets of 3 and 4 give 5.
	 */
	private float spacing(MotionEvent event) 
	{
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float) Math.sqrt(x * x + y * y);
	}	   
	
	/**
	 * Vector from pointer 1 to pointer 0 in view coordinates.
	 */
	private PointF spacingPoint(MotionEvent event) 
	{
		PointF point=new PointF();
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    point.x=x;point.y=y;
	    return point;
	}
	
	/**
	 * Average of the two pointers in view coordinates, written into the given point.
	 */
	private void midPoint(PointF point, MotionEvent event) 
	{
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	}
	
	/**
	 * Screen midpoint: pointer 0's raw position plus half the vector to pointer 1. Raw (500,300)
	 * with local pointers (100,50) and (300,150) gives (600,350).
	 */
	private void OuttermidPoint(PointF point, MotionEvent event) 
	{
		PointF dist=new PointF();
		dist.x=(event.getX(1)-event.getX(0) )/2;
		dist.y=(event.getY(1)-event.getY(0) )/2;		
	    point.set(event.getRawX()+dist.x, event.getRawY()+dist.y);
	}
	
	//兩向量(origin->axis 與 first->second)夾角, 以度為單位, second在first上方為正
	private double getAngle1(Point origin,Point axis,Point first,Point second)
	{
		int offsetX=first.x-origin.x;
		int offsetY=first.y-origin.y;
		first.x-=offsetX;
		first.y-=offsetY;
		second.x-=offsetX;
		second.y-=offsetY;
		
		if(second.y>=first.y)
		{
			oriType=OriType.upper;
		}
		else
		{
			oriType=OriType.down;
		}
		
		double ax=origin.x-axis.x;
		double ay=origin.y-axis.y;
		double bx=first.x-second.x;
		double by=first.y-second.y;
		
		double cos=(ax*bx+ay*by)/(Math.sqrt(ax*ax+ay*ay)*Math.sqrt(bx*bx+by*by));
		
		//修正浮點誤差造成的超出範圍
		double value=1.0;
		if(cos<-1.0 && cos>-2.0)
		{
			value=-1.0;
		}
		else if(!(cos>1.0) || !(cos<2.0))
		{
			value=cos;
		}
		
		double degree=Math.acos(value)*180.0/Math.PI;
		return oriType==OriType.down ? -degree : degree;
	}
	
	/**
	 * Places the view so the content point oldmid, scaled by rate, sits under the screen point.
	 * With oldmid (100,50), rate 2, point (600,350) and modifyposition (400,250), both margins
	 * become 0.
	 */
	public void scale(double rate,PointF point)
	{
        layoutParams.leftMargin = (int) (point.x - oldmid.x*rate-modifypositionX);
        layoutParams.topMargin = (int) (point.y - oldmid.y*rate-modifypositionY);      
        scaleW = currentScaleW*rate;
        scaleH = currentScaleH*rate;

        scaleX=(double)layoutParams.leftMargin /(double)parentWidth;
    	scaleY=(double)layoutParams.topMargin /(double)parentHeight;
    	// Width and height come from the new fractions through reScaling; the margins are
    	// recomputed there from scaleX and scaleY.
    	reScaling(parentWidth,parentHeight);
	}
	
	/**
	 * Returning true makes onTouchEvent return true on ACTION_DOWN, so later events of the gesture
	 * reach this view.
	 */
	@Override
	public boolean onDown(MotionEvent event) 
	{
		return true;	
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) 
	{
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,float distanceX, float distanceY) 
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) 
	{
	}
	
	/**
	 * In edit mode, a tap opens the layer-change panel for this object and its section.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		if(GlobalSetting.isEditBook)
		{
			Main.controller.layerChangeView.setView(photoObject);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();
		}
		return true;
	}
	
	/**
	 * Reads the map directly rather than the Identifier field set in parseXml.
	 */
	public String getIdentifier()
	{
		return attributeDictionary.get("Identifier").toString();
	}
	
	
	protected void init()
	{
	}
	
	/**
	 * Saves the current rectangle, moves the hit rectangle to -1 and records Visibility "false"
	 * before hiding the view.
	 */
	public void hideToBackGround()
	{
		saveRect(preRect,this.thisRect);		
		
		thisRect.left=-1;		
		thisRect.top=-1;
		thisRect.right=-1;
		thisRect.bottom=-1;	
		
		attributeDictionary.put("Visibility", "false");		
		setVisibility(View.GONE);
		this.invalidate();
	}
	
	/**
	 * Visibility is set to "true" before reScaling, so updateThisRectParams rebuilds a real
	 * rectangle rather than the -1 one.
	 */
	public void showFromBackGround()
	{
		attributeDictionary.put("Visibility", "true");
		
		saveRect(thisRect,preRect);		
		reScaling(parentWidth,parentHeight);			
		
		setVisibility(View.VISIBLE);		
		this.invalidate();
	}
	
	/**
	 * Copies the four sides into the existing target without allocating a new Rect.
	 */
	private void saveRect(Rect target,Rect source)
	{
		target.top=source.top;
		target.bottom=source.bottom;
		target.left=source.left;
		target.right=source.right;
	}	
	
	/**
	 * Always agrees to deletion.
	 */
	public boolean deleteAsk()
	{
		return true;
	}

}
