/*
 * Shows a picture as a scratch-off cover that finger strokes erase, sizes it as fractions of its
 * parent, and mirrors strokes to a paired screen. The caller must call setAttributeDictionary,
 * setOutXY if an offset is needed, and assign imageSection before initial(), which parses the
 * attributes into a layout; then restore() or the first reScaling() builds the cover bitmap that
 * DrawingView.onDraw needs. onTouch turns a one-finger stroke into mPath in view coordinates, and
 * onDraw maps it through revMatrix onto mBitmap, which stays at the size it was built at. Each
 * finger-up sends the stroke's points, and startSync rebuilds a received stroke. In edit mode a
 * long press drags, two fingers scale and rotate, and a tap opens the layer dialog.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ErasingPictureObject extends RelativeLayout implements  View.OnTouchListener,
																	UserCreateObject,
																	ScaleAbleObject,
																	ReleaseAbleObject,
																	SyncAbleObject,
																	LayerAbleChangedObject,
																	WhiteboardObject,
																	GestureDetector.OnGestureListener{
	/**
	 * Log tag passed to DebugMessage.
	 */
	final String DEV = "ErasingPictureObject";
	
	/**
	 * Parent size in pixels; the scale fractions are multiplied by it to get the layout.
	 */
	public int parentWidth , parentHeight;
	public int isPartialBackground;

	/**
	 * Source of the bounds, identifier, picture name, rotation, visibility and layer index;
	 * getAttribute writes the current layout back into it.
	 */
	protected HashMap<String, Object> attributeDictionary;
	public String identifier;
	public int page;
	public RelativeLayout.LayoutParams layoutParams;
	
	/**
	 * Set by hitTest when this object overlaps the delete rectangle.
	 */
	private boolean shouldDelete;
	/**
	 * Holds this object so the layer dialog can be given it in onSingleTapUp.
	 */
	private ErasingPictureObject erasingPictureObject = null;
	
	/**
	 * Picture the cover is made from, scaled down in parseXml so neither side exceeds 2048.
	 */
	public Bitmap backgroundBitmap;
	public ImageSection imageSection;
	FullScreenViewController fullScreenViewController;
	protected String patheffectname;
	
	// Painting Setting
	private Paint      mPaint;
	/**
	 * Current stroke in this view's coordinates; reset on each ACTION_DOWN and on each finger-up
	 * in erasing mode.
	 */
	private Path       mPath; 
	/**
	 * Cover pixels at INIT_SCREEN_W × INIT_SCREEN_H; erased areas build up here and persist across
	 * redraws.
	 */
	private Bitmap     mBitmap;
    /**
     * Draws strokes into mBitmap.
     */
    private Canvas     mCanvas;
   
    /**
     * mPath mapped by revMatrix into mBitmap's coordinates, refilled on every draw.
     */
    private Path  transformedPath;
    
    
      
    /**
     * matrix scales mBitmap from its built size to the current view size when drawn, and revMatrix
     * is its inverse for mapping strokes back.
     */
    Matrix matrix;
    Matrix revMatrix;
    /**
     * Child that paints the cover; during a pinch it carries the rotation.
     */
    private DrawingView drawingView = null;
    private LayoutParams drawingViewLayoutParams = null;

    /**
     * Last accepted touch point; it is the control point of the next quadTo.
     */
    private float mX, mY;  
    /**
     * A move shorter than 4 px on both axes is ignored, so neither the path nor the sync point
     * list grows.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Current size of the object; INIT_SCREEN_W/H are the size mBitmap was built at, and their
     * ratio gives sW and sH.
     */
    private  int SCREEN_W ;
    private  int SCREEN_H ;
    private  int INIT_SCREEN_W ;
    private  int INIT_SCREEN_H ;
    float sW, sH;
    /**
     * Offset added to the stored location in parseXml only.
     */
    private double outX = 0, outY = 0;

    
    private static final int NONE = 0; 
    private static final int ZOOM = 1; 
    private static final int ERASING = 2;  
    private static final int DRAG = 3;  
    /**
     * Starts as NONE; ACTION_DOWN sets ERASING, onLongPress sets DRAG, a second finger sets ZOOM
     * in edit mode.
     */
    private int mode = NONE; 
    /**
     * In DRAG, the last raw screen position, so each move applies only the delta since the
     * previous event.
     */
    private double startTouchedRawX = 0, startTouchedRawY = 0;
    private double initialPointLeftMargin=0, initialPointTopMargin=0;
    private double motherBoardX; 
    private double motherBoardY;
    private double originalDistanceOfPoints = 0;//初始两指间的距离
	/**
	 * Layout at the moment the second finger went down, the base that the pinch scale multiplies.
	 */
	private double initialLeftMargin=0, initialTopMargin=0;
	private double initialWidth=0, initialHeight=0;
    
	private double initailAngle=0;//图片初始角度
	private double currentAngleOfPoints=0;//当前两指摆动的角度
	private double originalPointsAngle=0;//初始两指摆动的角度
	private double angleDiff=0;//当前两指摆动相对于初始两指摆动的角度变化值
	
    /**
     * Points of the current stroke in view coordinates, serialised and sent on ACTION_UP.
     */
    private List<Float> touchedPointXList;
    private List<Float> touchedPointYList;
    /**
     * Bounds in parent coordinates used by hitTest; collapsed to (-1,-1,-1,-1) when Visibility is
     * "false".
     */
    private Rect thisRect;
    int i=0;
    
    //for reScaling
	private double scaleW;
	/**
	 * scaleX/Y/W/H are the left, top, width and height as fractions of the parent size, so
	 * reScaling can rebuild pixels for any parent size.
	 */
	private double scaleH;
	private double scaleX;
	private double scaleY;
    /**
     * Receives every event after onTouch's own handling and supplies the long press and single
     * tap.
     */
    private GestureDetector gestureDetector;
    //context
    private Context context;//context
    String XFileName;
    
    /**
     * Registers itself both as its own touch listener and as the gesture listener.
     */
    public ErasingPictureObject(Context context) {
    	super(context);
    	this.context = context;
    	this.erasingPictureObject = this;
    	
		this.setOnTouchListener(this);
		gestureDetector = new GestureDetector(null, ErasingPictureObject.this);
    }
    
	/**
	 * Calls parseXml, which reads attributeDictionary and imageSection, so both must be set first.
	 */
	public void initial(int parentWidth,int parentHeigth){
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeigth;
		parseXml();		
	}
	
	@Override
	public void setAttributeDictionary(HashMap<String,Object> attributeDictionary){
		this.attributeDictionary = attributeDictionary;
	}

    /**
     * Converts stored bounds into fractions of InitialTargetSize and applies them to the current
     * parent; e.g. X=100 and InitialTargetSize.Width=1000 give scaleX 0.1, so a 2000 px parent
     * gives leftMargin 200, and Width 300 gives a width of 600.
     */
    public void parseXml(){
    	layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		double X = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		double Y = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		double Width = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		double Height = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		double initialTargetSizeWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double initialTargetSizeHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = (X+outX)/initialTargetSizeWidth;
		scaleY = (Y+outY)/initialTargetSizeHeight;
		scaleW = Width/initialTargetSizeWidth;
		scaleH = Height/initialTargetSizeHeight;
		identifier = attributeDictionary.get("Identifier").toString();
		
		layoutParams.leftMargin = (int)(parentWidth*scaleX);
		layoutParams.topMargin = (int)(parentHeight*scaleY);
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height = (int)(parentHeight*scaleH);
		this.setLayoutParams(layoutParams);
		
		thisRect = new Rect(layoutParams.leftMargin,
							layoutParams.topMargin,
							layoutParams.leftMargin+layoutParams.width,
							layoutParams.topMargin+layoutParams.height);
		
		DebugMessage.informationLog(DEV, "parseXml","parseXml:"+layoutParams.leftMargin+", "+layoutParams.topMargin+", "+layoutParams.width+", "+layoutParams.height );
		
		
		if(attributeDictionary.containsKey("Rotate")){
			this.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
		}
		
			// The picture is loaded only when the SAX parser is configured and XFileName is
			// non-empty; otherwise backgroundBitmap stays null.
			if((Config.useSAXPaser == true) && (attributeDictionary.get("XFileName").toString().equals("") == false) && (attributeDictionary.get("XFileName").toString() != null)){
				XFileName = attributeDictionary.get("XFileName").toString();
				backgroundBitmap = Main.loader.LoadImage(XFileName);
				
				// A picture that does not load leaves an empty, transparent cover.
				if(backgroundBitmap == null ){
					backgroundBitmap = Bitmap.createBitmap(1, 1, Config.BitmapPreferredConfig);
					}
				 // Shrinks the longer side to 2000 keeping the aspect ratio, e.g. 4000×3000
				 // becomes 2000×1500, then recycles the original.
				 if((backgroundBitmap.getWidth() > 2048)||(backgroundBitmap.getHeight() > 2048)){
					 Bitmap tempNewBitmap;
					 if(backgroundBitmap.getWidth() > backgroundBitmap.getHeight()){
						 tempNewBitmap = Bitmap.createScaledBitmap(backgroundBitmap, 2000, (int)(2000*((double)backgroundBitmap.getHeight()/(double)backgroundBitmap.getWidth())), true);
					 }else{
						 tempNewBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int)(2000*((double)backgroundBitmap.getWidth()/(double)backgroundBitmap.getHeight())), 2000, true);
					 }
					 backgroundBitmap.recycle();
					 backgroundBitmap = tempNewBitmap;
				 }
			}
		
		// some important setting
		this.setFocusable(true);
		// The cover's current size starts equal to the layout size.
		setScreenWH();
		setPaint();
		matrix = new Matrix();
		revMatrix = new Matrix();
		drawingView = new DrawingView(context);
		// drawingView takes the same pixel size as this object.
		drawingViewLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
		drawingViewLayoutParams.rightMargin=Integer.MIN_VALUE+1;
		drawingViewLayoutParams.bottomMargin=Integer.MIN_VALUE+1;
		drawingView.setLayoutParams(drawingViewLayoutParams);
		this.addView(drawingView);
		drawingView.setBackgroundColor(Color.TRANSPARENT);//set drawingView transparent.		
		// Turning off clipping on this layout and on imageSection lets the scaled or rotated
		// drawingView draw past its bounds.
		setClipChildren(false);
		imageSection.setClipChildren(false); 
    }


    
    private void setScreenWH(){
    	SCREEN_W = layoutParams.width;
        SCREEN_H = layoutParams.height;
	}

	/**
	 * Alpha 0 with DST_IN keeps destination pixels multiplied by the source alpha, so wherever the
	 * stroke lands the cover becomes transparent. New Path objects also drop any pending stroke.
	 */
	private void setPaint(){
    	mPaint = new Paint();   
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
    	mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(80);  
        
        mPath = new Path();
        
        transformedPath = new Path();
    }   
    
    /**
     * Builds a fresh SCREEN_W × SCREEN_H cover and draws the picture into it through revMatrix,
     * which is the identity when called from restore or the first reScaling.
     */
    private void setCoverBitmap(Bitmap _bitmap){
    	mBitmap = Bitmap.createBitmap(SCREEN_W, SCREEN_H, Config.BitmapPreferredConfig);
        mCanvas = new Canvas();   
        mCanvas.setBitmap(mBitmap);
		mCanvas.drawBitmap(_bitmap, revMatrix, null);
    }
    
    /**
     * Picture scaled to the layout size; while it is null, reScaling builds the cover instead of
     * only rescaling it.
     */
    Bitmap bm;
	/**
	 * Resets the cover to the unerased picture at the current size and makes that size the new
	 * base for the matrices. An exception stops the remaining steps and is not propagated.
	 */
	public void restore(){
		try{
		setPaint();
		matrix.setScale(1f, 1f);
		revMatrix.setScale(1f, 1f);
			
			bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true) ;
			setCoverBitmap(bm);
			INIT_SCREEN_W = SCREEN_W;
			INIT_SCREEN_H = SCREEN_H;
		
		}catch(Exception ex){

		}
	}
    
    /**
     * Mirrors the layout into thisRect; a hidden object's rect at (-1,-1) cannot meet a delete
     * rectangle whose left and top are non-negative.
     */
    private void updateThisRectParams(){
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		
		if(attributeDictionary.containsKey("Visibility")){
			if(attributeDictionary.get("Visibility").equals("false"))
			{
				thisRect.left = -1;
				thisRect.right = -1;
				thisRect.bottom = -1;
				thisRect.top = -1;
			}
		}
    }
	
	/**
	 * Rebuilds the pixel layout from the stored fractions. Stroke width is 60 × width / stored
	 * Width, e.g. 60 × 600 / 300 = 120. The first call builds the cover at this size. Later calls
	 * keep mBitmap as it is and only stretch it: INIT width 600 and new width 900 give sW 1.5 and
	 * an inverse of about 0.667.
	 */
	@Override
	public void reScaling(int parentWidth,int parentHeight){
		
		//重新设置xml中参数值。
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;

		layoutParams.leftMargin = (int)(parentWidth*scaleX);
		layoutParams.topMargin = (int)(parentHeight*scaleY);
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height = (int)(parentHeight*scaleH);
		SCREEN_W = layoutParams.width;
        SCREEN_H = layoutParams.height;
		
        
        mPaint.setStrokeWidth((int)(60*layoutParams.width/Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())));
        drawingViewLayoutParams.width = layoutParams.width;
        drawingViewLayoutParams.height = layoutParams.height;
		drawingViewLayoutParams.rightMargin=Integer.MIN_VALUE+1;
		drawingViewLayoutParams.bottomMargin=Integer.MIN_VALUE+1;
		if(bm == null){
			matrix.setScale(1f, 1f);
			revMatrix.setScale(1f, 1f);
			bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true) ;
			setCoverBitmap(bm);
			INIT_SCREEN_W = SCREEN_W;
	        INIT_SCREEN_H = SCREEN_H;
		}else{
			sW = (float)SCREEN_W/(float)INIT_SCREEN_W ;
	        sH = (float)SCREEN_H/(float)INIT_SCREEN_H ;
	        matrix.reset();
	        matrix.setScale(sW, sH);
	        revMatrix.setScale((float)INIT_SCREEN_W/SCREEN_W, (float)INIT_SCREEN_H/SCREEN_H);
		}
		
		updateThisRectParams();
		
		//此时如visibility 为false， 则又重回最初不显示。
		if(attributeDictionary.containsKey("Visibility")){
			if(attributeDictionary.get("Visibility").equals("false"))
			{
				thisRect.left = -1;
				thisRect.right = -1;
				thisRect.bottom = -1;
				thisRect.top = -1;
			}
		}
		// Redraws so the new matrix takes effect.
		drawingView.invalidate();
	}
	
	/**
	 * Removes drawingView and recycles the picture, so restore() afterwards has no picture to
	 * scale.
	 */
	@Override
	public void release() {
		this.removeAllViews();
		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * x and y are relative to this view. Every event still goes to gestureDetector, whose onDown
	 * returns true, so ACTION_DOWN is consumed and the rest of the gesture arrives.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();  
        float y = event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Every gesture starts as an erase stroke; a later long press can switch it to DRAG.
		case MotionEvent.ACTION_DOWN:
			mPath.reset();   
            mPath.moveTo(x, y);
            mX = x; mY = y;
			startTouchedRawX = event.getRawX();
			startTouchedRawY = event.getRawY();
			mode = ERASING;
			// Lists are created lazily and cleared per stroke, so a sync message carries only this
			// stroke.
			if (touchedPointXList == null) {
				touchedPointXList = new ArrayList<Float>();
			} else {
				touchedPointXList.clear();
			}
			if (touchedPointYList == null) {
				touchedPointYList = new ArrayList<Float>();
			} else {
				touchedPointYList.clear();
			}
			
			touchedPointXList.add(x);
			touchedPointYList.add(y);
			
            break;
            
		// In edit mode a second finger switches to ZOOM. During the gesture the rotation is moved
		// from this layout onto drawingView, and ACTION_POINTER_UP or ACTION_CANCEL moves it back.
		case MotionEvent.ACTION_POINTER_DOWN:
			// Scrolling is disabled so the parent scroll view does not take the pinch.
			if (GlobalSetting.isEditBook == true) {
				mode = ZOOM;
				Main.ScrollView.setScrollEnable(false);

				drawingView.setRotation(getRotation());
				this.setRotation(0);

				// Finger distance and midpoint are the base for scale and position; the midpoint
				// is in this view's coordinates.
				originalDistanceOfPoints = Utility.getDistance(event.getX(0),
						event.getY(0), event.getX(1), event.getY(1));
				initialLeftMargin = layoutParams.leftMargin;
				initialTopMargin = layoutParams.topMargin;
				initialWidth = layoutParams.width;
				initialHeight = layoutParams.height;

				startTouchedRawX = (event.getX(0) + event.getX(1)) / 2f
						+ motherBoardX + layoutParams.leftMargin;
				startTouchedRawY = (event.getY(0) + event.getY(1)) / 2f
						+ motherBoardY + layoutParams.topMargin;

				initialPointLeftMargin = (event.getX(0) + event.getX(1)) / 2f;
				initialPointTopMargin = (event.getY(0) + event.getY(1)) / 2f;
				initailAngle = drawingView.getRotation();
				currentAngleOfPoints = Utility.getAngle(new Point(
						(int) event.getX(0), (int) event.getY(0)), new Point(
						(int) event.getX(1), (int) event.getY(1)));
				originalPointsAngle = currentAngleOfPoints;
				angleDiff = 0;
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// The curve ends at the midpoint with the previous point as control, e.g. mX=10 and
			// x=20 end the segment at 15, which smooths the line.
			if (mode == ERASING) {
				float dx = Math.abs(x - mX);
				float dy = Math.abs(y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
					mX = x;
					mY = y;
					touchedPointXList.add(x);
					touchedPointYList.add(y);
				}
			} else if(mode == DRAG){
				// Raw screen coordinates are used because view coordinates shift as the view
				// itself moves.
				double newTouchedSourceX = event.getRawX();
				double newTouchedSourceY = event.getRawY();
				double xOffset = newTouchedSourceX - startTouchedRawX;
				double yOffset = newTouchedSourceY - startTouchedRawY;
				startTouchedRawX = event.getRawX();
				startTouchedRawY = event.getRawY();
				
				layoutParams.topMargin += (int)yOffset;
				layoutParams.leftMargin += (int)xOffset;
				// Updating the fractions keeps the dragged position across later reScaling calls.
				scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
				scaleY = (double) layoutParams.topMargin / (double) parentHeight;
				updateThisRectParams();

				requestLayout();
				
			} else if (mode == ZOOM) {
				// 缩放旋转
				double curPointsLeftMargin = (event.getX(0) + event.getX(1)) / 2f;
				double curPointsTopMargin = (event.getY(0) + event.getY(1)) / 2f;//两指中点
				double currentDistanceOfPoints = Utility.getDistance(
						event.getX(0), event.getY(0), event.getX(1),
						event.getY(1));
				// E.g. fingers going from 200 px to 300 px apart give scale 1.5, turning an
				// initial width of 400 into 600.
				double scale = currentDistanceOfPoints / originalDistanceOfPoints;
				
				// Shifts the margin by the current midpoint minus the starting midpoint times the
				// scale; motherBoardX is added and subtracted, so it cancels.
				layoutParams.leftMargin = (int) (motherBoardX + layoutParams.leftMargin
						+ curPointsLeftMargin - (initialPointLeftMargin * scale)
						- motherBoardX);
				layoutParams.topMargin = (int) (motherBoardY + layoutParams.topMargin
						+ curPointsTopMargin - (initialPointTopMargin * scale)
						- motherBoardY);
				layoutParams.width = (int) (initialWidth * scale);
				layoutParams.height = (int) (initialHeight * scale);
				drawingViewLayoutParams.width = layoutParams.width;
		        drawingViewLayoutParams.height = layoutParams.height;

				// 旋转
				currentAngleOfPoints = Utility.getAngle(new Point(
						(int) event.getX(0), (int) event.getY(0)), new Point(
						(int) event.getX(1), (int) event.getY(1)));
				// Adding 360 before the modulo keeps a wrap-around positive, e.g. an original
				// angle of 350 and a current angle of 10 give (10 − 350 + 360) % 360 = 20.
				angleDiff = (currentAngleOfPoints - originalPointsAngle + 360) % 360;
				drawingView.setRotation((float) ((initailAngle + angleDiff + 360) % 360));
				
				
				scaleW = (double) layoutParams.width / (double) parentWidth;
				scaleH = (double) layoutParams.height / (double) parentHeight;
				scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
				scaleY = (double) layoutParams.topMargin / (double) parentHeight;
				
				// mBitmap keeps its built size; only the matrices change so the cover stretches
				// with the new layout.
				SCREEN_W = layoutParams.width;
		        SCREEN_H = layoutParams.height;
		        sW = (float)SCREEN_W/(float)INIT_SCREEN_W ;
		        sH = (float)SCREEN_H/(float)INIT_SCREEN_H ;

		        matrix.reset();
		        revMatrix.reset();
		        matrix.setScale(sW, sH);
		        revMatrix.setScale((float)INIT_SCREEN_W/SCREEN_W, (float)INIT_SCREEN_H/SCREEN_H);
				this.requestLayout();
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// Resetting the path after the stroke has already been drawn leaves the erased pixels
			// in mBitmap and stops the next draw from repeating the stroke.
			if(mode == ERASING){
	            mPath.reset();
			}else if(mode == DRAG){
				clearAnimation();
			}
			// Builds "x:y;" pairs followed by "width:height", e.g. "10.0:20.0;15.0:22.0;600:400",
			// the format that startSync parses. It is sent for every mode, not only erasing.
			String xys = "";
			for (int i = 0; i < touchedPointXList.size(); i++) {
				xys += String.valueOf(touchedPointXList.get(i)) + ":"
						+ String.valueOf(touchedPointYList.get(i)) + ";";
			}
			xys += layoutParams.width + ":" + layoutParams.height;
			sendBookSyncMessage(xys);
			mode = NONE;
			break;
		// A cancel falls through to ACTION_POINTER_UP only during a pinch; otherwise nothing is
		// undone.
		case MotionEvent.ACTION_CANCEL:
			if (mode != ZOOM)
				break;
		case MotionEvent.ACTION_POINTER_UP:
			if (GlobalSetting.isEditBook == true) {
				mode = NONE;
				Main.ScrollView.setScrollEnable(true);
				
				// Hands the rotation back from drawingView to this layout, ending the swap made on
				// ACTION_POINTER_DOWN.
				this.setRotation(drawingView.getRotation());
				drawingView.setRotation(0);
				
				//自適應
				autoFitToBound();//超出边界自适应

				updateThisRectParams();
		    
			    scaleW = (double)layoutParams.width/(double)parentWidth;
			    scaleH = (double)layoutParams.height/(double)parentHeight;
			    scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
			    scaleY = (double)layoutParams.topMargin/(double)parentHeight;  
			}
			break;
		default:
			break;
		}
		// Both views are redrawn after every event so onDraw applies the latest path and matrix.
		drawingView.invalidate();
		imageSection.invalidate();
		
		return gestureDetector.onTouchEvent(event);	
	}
	
	/**
	 * Paints the cover, so it can be rotated on its own during a pinch while this layout stays
	 * unrotated.
	 */
	private class DrawingView extends RelativeLayout{

		public DrawingView(Context context) {
			super(context);
		}
		
		/**
		 * Needs mBitmap and mCanvas from restore() or the first reScaling(). The path is applied
		 * before the bitmap is drawn, so a stroke (or a received one) shows at once. Repainting the
		 * same path is harmless because clearing already-cleared pixels changes nothing.
		 */
		@Override 
		protected void onDraw(Canvas canvas)  {          
	        mPath.transform(revMatrix, transformedPath);
	        mCanvas.drawPath(transformedPath, mPaint);	
	        canvas.drawBitmap(mBitmap, matrix, null);
	        super.onDraw(canvas);
	         }


	}
	
	/**
	 * Only read in parseXml, so it must be called before initial().
	 */
	public void setOutXY(double outX, double outY){
		this.outX = outX;
		this.outY = outY;
	}
	
	/**
	 * Only acts when the object leaves the parent. It first shrinks uniformly if a side is too
	 * big, e.g. parent 1000×800 and object 1200×600 give ratio min(0.833, 1.333), so 1000×500.
	 * Then it clamps the position, e.g. X=-50 becomes 0. It stores the fractions and lets
	 * reScaling rebuild the layout and matrices from them.
	 */
	private void autoFitToBound(){
		int X,Y,W,H;
		X = layoutParams.leftMargin;
		Y = layoutParams.topMargin;
		W = layoutParams.width;
		H = layoutParams.height;
		if (X < 0 || X + W > this.parentWidth || Y < 0 || Y + H > this.parentHeight) {
			// 如果过大，尝试缩小。
			if ((W > parentWidth || H > parentHeight)) {
				double ratioToFit = Math.min((double) parentWidth / (double) W,(double) parentHeight / (double) H);
				W = (int) (W * ratioToFit);
				H = (int) (H * ratioToFit);
				layoutParams.width = W;
				layoutParams.height = H;
				
				scaleW = (double) layoutParams.width / (double) parentWidth;
				scaleH = (double) layoutParams.height / (double) parentHeight;
			}
			// 为了避免还是超出边界，再做一次边界修改。
			if (X < 0) {
				X = 0;
			}
			if (Y < 0) {
				Y = 0;
			}
			if ((X+ W > this.parentWidth)) {
				X = this.parentWidth - W;
			}
			if ((Y + H > this.parentHeight)) {
				Y = this.parentHeight - H;
			}
			layoutParams.leftMargin = X;
			layoutParams.topMargin = Y;
			
			scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
			scaleY = (double) layoutParams.topMargin / (double)parentHeight;
			
			reScaling(parentWidth, parentHeight);
		} 
	}


	/**
	 * Reads the dictionary each time rather than the identifier field.
	 */
	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	/**
	 * Returns 0 when no LayerIndex has been stored.
	 */
	@Override
	public int getLayerIndex() {
		if(attributeDictionary.containsKey("LayerIndex")){
			return Integer.parseInt((attributeDictionary.get("LayerIndex").toString()));
		}
		return 0;
	}
	

	/**
	 * Sends "page,identifier,state" only when screen sync is enabled and this device is the sender
	 * or observable.
	 */
	@Override
	public void sendBookSyncMessage(String state) {
		DebugMessage.informationLog(this.DEV, "sendBookSyncMessage", "Identifier=" + getIdentifier() + " state=" + state);
		if (Config.screenSynchronousEnable == true
				&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {//如果本地是双屏同步的状态，则将信息发给对方。
				Main.controller.sendBookSyncMessage(this.page+"," + getIdentifier() + "," + state);

		}		
	}
	
	/**
	 * Replays a stroke from the ACTION_UP format. It needs at least three entries, i.e. two points
	 * plus the size. Points are scaled by local size over sender size, e.g. sender 600×400, local
	 * 900×600 and point 10:20 give 15:30. Malformed entries are skipped; if entry 0 is skipped,
	 * the path is not reset and the next quadTo continues from the previous mX/mY.
	 */
	@Override
	public void startSync(String pointsXY) {
		String state[] = pointsXY.split(";");
		int length = state.length - 1;
		if (state.length < 3) {
			return;
		}
		// the last entry carries the sender's width:height
		String[] excursion = state[length].split(":");
		if (excursion.length < 2) {
			return;
		}
		float excursionX;
		float excursionY;
		try {
			excursionX = Float.parseFloat(excursion[0]);
			excursionY = Float.parseFloat(excursion[1]);
		} catch (NumberFormatException ex) {
			return;
		}
		for (int i = 0; i < length; i++) {
			
			if (!state[i].contains(":")) {
				continue;
			} else if (state[i].split(":").length < 2) {
				continue;
			}

			float touchX;
			float touchY;
			try {
				touchX = Float.parseFloat(state[i].split(":")[0]) * layoutParams.width / excursionX;
				touchY = Float.parseFloat(state[i].split(":")[1]) * layoutParams.height / excursionY;
			} catch (NumberFormatException ex) {
				continue;
			}

			if (i == 0) {
				mPath.reset();
				mPath.moveTo(touchX, touchY);
				mX = touchX;
				mY = touchY;
			} else {
				mPath.quadTo(mX, mY, (touchX + mX) / 2, (touchY + mY) / 2);
				mX = touchX;
				mY = touchY;
			}
		}
		drawingView.invalidate();
		imageSection.invalidate();
	}


	/**
	 * Stores the current pixel layout together with the current parent size as InitialTargetSize,
	 * so parseXml later recovers the same fractions. It also changes the Width that reScaling uses
	 * for stroke width.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		attributeDictionary.put("Rotate", this.getRotation());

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
	 * Also removes the translucency set by hitTest.
	 */
	@Override
	public void cancleDelete() {
		this.shouldDelete = false;
		this.clearAnimation();
	}
	
	/**
	 * Only in edit mode: an overlapping object is held at 0.7 opacity by a zero-length animation
	 * kept with fillAfter.
	 */
	@Override
	public void hitTest(Rect deleteRect) {
		if(GlobalSetting.isEditBook == false){return;}
		this.shouldDelete = Rect.intersects(deleteRect, this.thisRect);
		if(shouldDelete){
			AlphaAnimation aa = new AlphaAnimation(0.7f, 0.7f);
			aa.setDuration(0);
			aa.setFillAfter(true);
			this.startAnimation(aa);
		}else{
			this.clearAnimation();
		}		
	}


	@Override
	public void erase() {
		this.release();
	}

	@Override
	public String getXFileName() {
		return XFileName;
	}

	@Override
	public void setXFileName(String XFileName) {
		this.XFileName = XFileName;
	}

	/**
	 * Returning true here is what makes onTouch consume ACTION_DOWN.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Switches the ongoing gesture to dragging and holds the view at half opacity until ACTION_UP
	 * clears the animation.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if(GlobalSetting.isEditBook == false){return ;}
    	mode = DRAG;
    	AlphaAnimation aa = new AlphaAnimation(0.5f, 0.5f);
    	aa.setDuration(0);
    	aa.setFillAfter(true);
        this.startAnimation(aa);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	/**
	 * In edit mode a tap opens the layer-change view for this object; outside edit mode the tap is
	 * consumed and nothing happens.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(GlobalSetting.isEditBook == false){return true;}
		Main.controller.layerChangeView.setView(erasingPictureObject);
		Main.controller.layerChangeView.setImageSection(imageSection);
		Main.controller.layerChangeView.show();
		return true;
	}

	@Override
	public void setLayerIndex(int index) {
		// Stored in the dictionary so getLayerIndex and getAttribute report it.
		attributeDictionary.put("LayerIndex", index);
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}




}
