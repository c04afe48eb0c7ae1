/*
 * Places a scrolling picture region on a whiteboard page and turns taps on it into open or close
 * actions on linked objects. The caller sets the parent size with intital, hands over the
 * attribute dictionary, then calls parseXml, which turns the stored bounds into ratios of a
 * reference page size and then into pixel margins. reScaling and autoFitToBound rebuild the pixel
 * layout from those ratios, and getAttribute writes the bounds back in a 1024x768 space. In edit
 * mode thisRect mirrors the pixel bounds so that hitTest can mark the view for deletion; the
 * protected helpers hold the shared tap, long press and pinch logic.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * A RelativeLayout that carries the whiteboard interfaces; the public fields are read and written
 * by outside code, so their units matter: ratios for the scale fields, pixels for the layout
 * params.
 */
public class PictureScrollObjectBase extends RelativeLayout implements UserCreateObject, LayerAbleChangedObject, SyncAbleObject, WhiteboardObject {
	//------ Properties ------
	final String DEV="PictureScrollObjectBase";
	/**
	 * Copied from the "Identifier" attribute in parseXml and used as the prefix of every sync
	 * message this view sends.
	 */
	public String identifier;
	/**
	 * Kept as the raw attribute string; nothing here parses it.
	 */
	public String PlayingInterval;
	
	protected Context context;
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	protected RelativeLayout.LayoutParams ImageParams;
	/**
	 * Pixel size of the parent; zero until intital or reScaling sets it, and parseXml multiplies
	 * by it, so it must be set first.
	 */
	public int parentWidth=0;
	public int parentHeight=0;
	/**
	 * Margins as first laid out by parseXml; reScaling and autoFitToBound do not update them.
	 */
	public int iniLeftMargin;
	public int iniTopMargin;
	public double currentScaleW;
	public double currentScaleH;
	public ImageSection imageSection;
	public int page;
	public IntroductionViewVer3 introductionViewVer3;
	
	/**
	 * Stays -1 until the first reScaling call.
	 */
	protected int currentWidth = -1;
	protected int currentHeight = -1;
	
	protected String path = null;
	protected List<PictureObjectImageView> ImageList;
	
	
	/**
	 * Added to tap coordinates in singleTapAction, so a tap lands in content space rather than
	 * view space.
	 */
	protected int verticalScrollPosition = 0;
	protected int horizontalScrollPosition = 0;
	/**
	 * Index 0 is the source width and index 1 the height; singleTapAction reads it whenever
	 * XFileNameList is set.
	 */
	protected int[] originalImageSize = null;
	/**
	 * -1 means no paging; otherwise it multiplies the visible length along the scroll axis in
	 * singleTapAction.
	 */
	public double pagingSize = -1;
	/**
	 * Only the exact value "horizontal" counts as horizontal; any other value is treated as
	 * vertical.
	 */
	protected String Orientation = "horizontal";
	public String MoveDirection = "left";
	
	protected boolean useXFileNameList = false;
	protected List<Object> XFileNameList = null;
	/**
	 * Each entry is read as a map with integer strings under X, Y, W and H, and an optional
	 * RectID.
	 */
	protected List<Object> rectList = null;
	protected boolean isScrollBarShowEnable = true;
	protected boolean TapZoom = false;
	protected boolean PinchZoom = false;
	
	protected PictureObjectImageView Image;
	protected MyLinearLayout linearLayout;
	protected RelativeLayout.LayoutParams linearLayoutParams;
	
	protected boolean AdditionFileEnable = false;
	protected boolean IntroductionEnable = false;
	protected boolean SetLocationObjectIDEnable = false;
	protected String AdditionalFileObjectID;
	protected String IntroductionObjectID;
	protected String SetLocationObjectID;
	protected String bigPicXFileName = "";
	
	
	//----- Drawing -----
	protected float scale;
	public float lastX;
	public float lastY;
	
	public PointF start = new PointF();
	public PointF mid = new PointF();
	
	public PointF oldmid = new PointF();
	public PointF midPoint = new PointF();
	
	
	public float oldDist = 1f;
	protected static final int NONE = 0;       // 初始狀態
	protected static final int DRAG = 1;       // 拖動
	protected static final int ZOOM = 2;       // 縮放
	protected static final int FLIN = 3;       // 快速滑動
	/**
	 * longPressAction switches this to DRAG unless a zoom is under way.
	 */
	protected int mode = NONE;
	public double modifypositionX=0;			//放大縮小後要回推的定位點
	public double modifypositionY=0;
	
	protected GestureDetector gestureDetector = null;

	
	public double initailAngle = 0;
	public double currentAngleOfPoints = 0;
	public double originalPointsAngle = 0;
	public double angleDiff = 0;
	public String StartFromEnd = "0";
	protected double posX ;
	protected double posY ;
	
	/**
	 * Position and size as fractions of the reference page; reScaling rebuilds the pixel layout
	 * from these, so they must stay in step with any manual layout change.
	 */
	protected double scaleX ;
	protected double scaleY ;
	protected double scaleW ;
	protected double scaleH ;
	
	/**
	 * Offsets added to the stored location before it is divided into a ratio in parseXml.
	 */
	protected double outX = 0;
	protected double outY = 0;
	
    
	
	
	protected double imageScaleRateWH;
	protected double imageScaleRateHW;
	
	protected double detailScaleW;
	protected double detailScaleH;
	protected String detailPath;
	
	protected GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	/**
	 * Set by hitTest and cleared by cancleDelete.
	 */
	private boolean shouldDelete;
	
	/**
	 * Holds a 1x1 placeholder until edit mode fills it; outside edit mode it is never updated.
	 */
	public Rect thisRect;
    
	
	/**
	 * Starts in the origin video full-screen mode; the layout stays empty until parseXml runs.
	 */
	public PictureScrollObjectBase( Context context ) {
		super( context );
		this.context = context;
		
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		thisRect = new Rect(0, 0, 1, 1);
	}
	
	/**
	 * Must run before parseXml, because the margins are computed from these sizes.
	 */
	public void intital( int parentWidth, int parentHeight ){
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}
	
	public void setAttributeDictionary( HashMap<String, Object> dic ){
		this.attributeDictionary = dic;
	}
	
	/**
	 * Needs the Identifier, XFileName, bounds and InitialTargetSize keys; a missing key makes
	 * toString throw. Example: Location.X 256 with InitialTargetSize.Width 1024 gives scaleX 0.25,
	 * so a parent 800 wide gets leftMargin 200.
	 */
	public void parseXml(){
		
		layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		this.setLayoutParams( layoutParams );

		scaleX = ( Double.parseDouble( attributeDictionary.get( "BoundaryPoint.Bounds.Location.X" ).toString() ) + outX ) / Double.parseDouble( attributeDictionary.get( "InitialTargetSize.Width" ).toString() );
		scaleY = ( Double.parseDouble( attributeDictionary.get( "BoundaryPoint.Bounds.Location.Y" ).toString() ) + outY ) / Double.parseDouble( attributeDictionary.get( "InitialTargetSize.Height" ).toString() );
		
		scaleW = Double.parseDouble( attributeDictionary.get( "BoundaryPoint.Bounds.Size.Width" ).toString() ) / Double.parseDouble( attributeDictionary.get( "InitialTargetSize.Width" ).toString() );
		scaleH = Double.parseDouble( attributeDictionary.get( "BoundaryPoint.Bounds.Size.Height" ).toString() ) / Double.parseDouble( attributeDictionary.get( "InitialTargetSize.Height" ).toString() );
		
		layoutParams.leftMargin = (int) ( parentWidth * scaleX );
		layoutParams.topMargin = (int) ( parentHeight * scaleY );
		layoutParams.width = (int) ( parentWidth * scaleW );
		layoutParams.height = (int) ( parentHeight * scaleH );
		layoutParams.rightMargin = Integer.MIN_VALUE+1;
		layoutParams.bottomMargin = Integer.MIN_VALUE+1;
		
		
		// Taken after the margins are computed, so they match the first layout.
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
		
		
		if(GlobalSetting.isEditBook){
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		identifier = attributeDictionary.get( "Identifier" ).toString( );
		
		// A non-empty Orientation also resets MoveDirection to its default, "left" for horizontal
		// and "up" otherwise. The explicit MoveDirection check below must follow it so that it can
		// override that default.
		if ( attributeDictionary.get( "Orientation" ) != null && !attributeDictionary.get( "Orientation" ).equals("")){
			Orientation = attributeDictionary.get( "Orientation" ).toString();
			if ( Orientation.equals("horizontal")){
				MoveDirection = "left";
			}
			else{
				MoveDirection = "up";
			}
		}
		if ( attributeDictionary.get( "MoveDirection" ) != null && !attributeDictionary.get( "MoveDirection" ).equals(""))
			MoveDirection = attributeDictionary.get( "MoveDirection" ).toString();
		if ( attributeDictionary.get( "PlayingInterval" ) != null && !attributeDictionary.get( "PlayingInterval" ).equals(""))
			PlayingInterval = attributeDictionary.get( "PlayingInterval" ).toString();	
		
		// An unchecked cast; entries are cast again to maps when a tap is tested.
		if( attributeDictionary.containsKey( "RectList" )){
			rectList = (List<Object>) attributeDictionary.get( "RectList" );
		}
		
		// Only the key's presence turns this on, even if the list is empty.
		if( attributeDictionary.containsKey( "XFileNameList" )){
			useXFileNameList = true;
			XFileNameList = (List<Object>) attributeDictionary.get( "XFileNameList" );
		}
		
		// "true" or "1" enables the bar; any other value disables it, while TapZoom and PinchZoom
		// accept only "1".
		if (attributeDictionary.containsKey("ScrollBarShow")) {
			isScrollBarShowEnable = (attributeDictionary.get("ScrollBarShow").toString().equals("true") || attributeDictionary.get("ScrollBarShow").toString().equals("1")) ? true : false;
		}
		
		if (attributeDictionary.containsKey("TapZoom")) {
			TapZoom = attributeDictionary.get("TapZoom").toString().equals("1") ? true : false;
		}
		
		if (attributeDictionary.containsKey("PinchZoom")) {
			PinchZoom =  attributeDictionary.get("PinchZoom").toString().equals("1") ? true : false;
		}
		
		// Required key; a missing XFileName throws here, after most fields have already been set.
		bigPicXFileName = attributeDictionary.get("XFileName").toString();
		
		if(attributeDictionary.containsKey("StartFromEnd")){
			StartFromEnd = attributeDictionary.get("StartFromEnd").toString();
		}	
		
		ImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		
		// The wrapper only gets its wrap-content params here; parseXml does not add it as a child.
		linearLayout = new MyLinearLayout(this.context);
		linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearLayoutParams);
		
	}
	
    /**
     * Never intercepts touches, so its children get them first. In onTouchEvent it copies its own
     * tag onto its parent before the default handling, so the parent's tag names the strip that
     * was last touched.
     */
    class MyLinearLayout extends LinearLayout{
        
		@Override
	    public boolean onInterceptTouchEvent(MotionEvent event) {	    	
	    	// 不攔截觸摸事件
	        return false;
	    }
		
		@Override
		public boolean onTouchEvent(MotionEvent motionevent)
		{
			if(this.getTag() != null){
				View temp =(View)this.getParent();
				temp.setTag(this.getTag());
			}
			return super.onTouchEvent(motionevent);
		}
		
		public MyLinearLayout(Context context)
		{
			super(context);
		}
    }
	/**
	 * Rebuilds the pixel bounds from the stored ratios, not from the old pixels, so repeated
	 * resizes do not pile up rounding. Example: scaleW 0.5 at a new width of 1000 gives width 500.
	 * The right and bottom margins are left as they are.
	 */
	public void reScaling( int newParentWidth, int newParentHeight ){
		DebugMessage.functionLog(DEV, "reScaling");
		currentWidth = newParentWidth;
		currentHeight = newParentHeight;

		parentWidth = newParentWidth;
		parentHeight = newParentHeight;
		layoutParams.leftMargin = (int) ( currentWidth * scaleX );
		layoutParams.topMargin = (int) ( currentHeight * scaleY );
		layoutParams.width = (int) ( currentWidth * scaleW );
		layoutParams.height = (int) ( currentHeight * scaleH );
		
		if(GlobalSetting.isEditBook){
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		this.requestLayout();
	}

	/**
	 * Converts the pixel bounds back to a 1024x768 page. Example: a parent 800 wide with
	 * leftMargin 200 stores 256, and InitialTargetSize becomes 1024 by 768. The values are stored
	 * as Float; parseXml reads them through toString, so they load again. With a parent size of 0
	 * the float ratios become infinite.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		float Like768RateW = 1024f / parentWidth;
		float Like768RateH = 768f / parentHeight;
		attributeDictionary.put( "BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin * Like768RateW );
		attributeDictionary.put( "BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin * Like768RateH );
		attributeDictionary.put( "BoundaryPoint.Bounds.Size.Width", layoutParams.width * Like768RateW );
		attributeDictionary.put( "BoundaryPoint.Bounds.Size.Height", layoutParams.height * Like768RateH );
		attributeDictionary.put("InitialTargetSize.Width" , parentWidth * Like768RateW );
		attributeDictionary.put("InitialTargetSize.Height" , parentHeight * Like768RateH );
		return attributeDictionary;
	}
	
	@Override
	public void erase() {
	
	}
	
	public boolean shouldDelete() {
		return shouldDelete;
	}
	
	public void setShouldDelete(boolean b) {
		shouldDelete = b;
	}
	
	/**
	 * Works only in edit mode; clears the flag and removes the dimming that hitTest applied.
	 */
	public void cancleDelete(){
		if (!GlobalSetting.isEditBook)
			return;
		
		shouldDelete = false;
		this.clearAnimation();
	}
	
	/**
	 * Always answers false, so no confirmation is asked.
	 */
	public boolean deleteAsk() {
		return false;
	}
	
	/**
	 * Works only in edit mode, where thisRect tracks the bounds. A zero-length alpha animation
	 * with fill-after keeps the view at 70% opacity as a deletion mark, and clearing it restores
	 * full opacity.
	 */
	public void hitTest(Rect rect) {
		if (!GlobalSetting.isEditBook)
			return;
		
		shouldDelete = Rect.intersects(rect, thisRect);
		if (shouldDelete) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
			alphaAnimation.setDuration(0);//设置动画持续时间
			alphaAnimation.setFillAfter(true);
			this.startAnimation(alphaAnimation);
		} else {
			this.clearAnimation();
		}
	}
	
	/**
	 * Reads the dictionary, not the identifier field; the two differ only if one of them is
	 * changed after parseXml.
	 */
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	/**
	 * A null map leaves every field as it was. Each of the three link IDs falls back to "" and is
	 * disabled when absent, so links from an earlier item do not carry over. Detail sizes are
	 * divided by this object's InitialTargetSize.
	 */
	protected void clickInitial(HashMap<String, Object> attr){
		
		if(attr != null){
			if(attr.containsKey("DetailXFileName")){
				detailPath = attr.get("DetailXFileName").toString();
				detailScaleW = Double.valueOf( attr.get( "BoundaryPoint.Bounds.Size.Width" ).toString() ) / Double.parseDouble( attributeDictionary.get( "InitialTargetSize.Width" ).toString() );
				detailScaleH = Double.valueOf( attr.get( "BoundaryPoint.Bounds.Size.Height" ).toString() ) / Double.parseDouble( attributeDictionary.get( "InitialTargetSize.Height" ).toString() );
			}
			else{
				detailPath = attr.get("XFileName").toString();
				detailScaleW = detailScaleH = 0;
			}

			
			
			if( attr.containsKey( "AdditionalFileObjectID" )){
				AdditionalFileObjectID = attr.get("AdditionalFileObjectID").toString();
				AdditionFileEnable = true;
			}
			else{
				AdditionalFileObjectID = "";
				AdditionFileEnable = false;
			}
			if( attr.containsKey( "SetLocationObjectID" )){
				SetLocationObjectID = attr.get("SetLocationObjectID").toString();
				SetLocationObjectIDEnable = true;
			}
			else{
				SetLocationObjectID = "";
				SetLocationObjectIDEnable = false;
			}
			if( attr.containsKey( "IntroductionObjectID" )){
				IntroductionObjectID = attr.get("IntroductionObjectID").toString();
				IntroductionEnable = true;
			}
			else{
				IntroductionObjectID = "";
				IntroductionEnable = false;
			}
			
			
		}

	}
	
	/**
	 * Works only in edit mode; the 50% opacity marks the pressed view as being dragged, and a
	 * running zoom blocks the switch to DRAG.
	 */
	protected void longPressAction(View lastPressView){
		
		if ( !GlobalSetting.isEditBook )
			return;

		if ( mode != ZOOM ) {
			mode = DRAG;
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.5f);
			alphaAnimation.setDuration(0);//设置动画持续时间
			alphaAnimation.setFillAfter(true);
			lastPressView.startAnimation(alphaAnimation);
		}
		
		
		
	}
	
	/**
	 * With a rect list, the tap is mapped to content space and tested against every rect, and each
	 * rect that matches acts, since the loop never stops early; this path always returns false.
	 * Without one, a single linked action runs, with the additional file first, then introduction,
	 * then set location, and otherwise TapZoom. Only TapZoom can return true, and only when the
	 * video is not full screen.
	 */
	protected boolean singleTapAction(MotionEvent e){
		if(rectList != null && rectList.size() > 0){
			HashMap<String, Object> rectInformation;
			int x , y;

			double tempScale = 1;
			double tempScaleH = 1;
			double tempScaleW = 1;

			// Example: horizontal scroll 700 plus a tap at x 50 gives a content x of 750.
			x = (int) (horizontalScrollPosition + e.getX());
			y = (int) (verticalScrollPosition + e.getY());
			
			// For a list of files the rect coordinates are in source-image pixels, so they are
			// scaled to the shown size and the tap is wrapped into one image tile.
			if(XFileNameList != null){
				
				if ( pagingSize != -1){
					if ( Orientation.equals("horizontal") ){						
						tempScaleH = (double) layoutParams.height / (double) originalImageSize[1];
						tempScaleW = ( layoutParams.width * pagingSize ) / (double) originalImageSize[0];
					}
					else{						
						tempScaleH = ( layoutParams.height * pagingSize ) / (double) originalImageSize[1];
						tempScaleW = (double) layoutParams.width / (double) originalImageSize[0];
					}
				}
				else{
					// Example: a shown height of 300 over a source height of 600 gives tempScale
					// 0.5, so a source width of 1000 makes a tile 500 wide.
					if ( Orientation.equals("horizontal") ){
						tempScale = (double) layoutParams.height / (double) originalImageSize[1];
					}
					else{
						tempScale = (double) layoutParams.width / (double) originalImageSize[0];
					}
					tempScaleH = tempScaleW = tempScale;
				}
				
				// Continuing the example, 750 % 500 = 250. A rect with X 400 and W 200 scales to
				// 200..300 and is hit. The scaled tile must be at least one pixel, or the modulo
				// divides by zero.
				x = x % (int) (tempScaleW * originalImageSize[0]);
				y = y % (int) (tempScaleH * originalImageSize[1]);
				
			}
			
			for(int i = 0; i < rectList.size(); i++){
				rectInformation = (HashMap<String, Object>) rectList.get(i);
				if(( x >= (int) (Integer.parseInt(rectInformation.get( "X" ).toString()) * tempScaleW ) ) &&
				   ( x <= (int) (Integer.parseInt(rectInformation.get( "X" ).toString()) * tempScaleW ) + ((int) (Integer.parseInt(rectInformation.get( "W" ).toString()) * tempScaleW ) )) &&
				   ( y >= (int) (Integer.parseInt(rectInformation.get( "Y" ).toString()) * tempScaleH ) ) &&
				   ( y <= (int) (Integer.parseInt(rectInformation.get( "Y" ).toString()) * tempScaleH ) + ((int) (Integer.parseInt(rectInformation.get( "H" ).toString()) * tempScaleH ) ))){
					// A matching rect without a RectID does nothing.
					if(rectInformation.containsKey("RectID")){
						WhiteboardObject control = imageSection.getWhiteBoardObjectByObjectID(rectInformation.get("RectID").toString());
						
						String objectName = rectInformation.get("RectID").toString();
						
						// Only additional file toggles send a sync message; introduction and
						// hyperlink actions do not.
						if (control instanceof AdditionalFileObject) {
							AdditionalFileObject tmpAdditionalFileObject = (AdditionalFileObject) control;
							if(tmpAdditionalFileObject.isOpening)
							{
								imageSection.closeAdditionalFileObject(objectName);
								sendBookSyncMessage("CLOSE_AdditionalFileObject:" + objectName);
							}
							else
							{
								imageSection.openAdditionalFileObject(objectName);
								sendBookSyncMessage("TAP_AdditionalFileObject:" + objectName);
							}
						}
						else if (control instanceof IntroductionObject) {
							
							IntroductionObject tmpIntroductionObject = (IntroductionObject) control;
							
							if(tmpIntroductionObject.visible == true)
							{
								imageSection.closeIntroductionObject(objectName, false);
							}
							else						
							{
								imageSection.openIntroductionObject(objectName, false);
							}
							
						}
						else if(control instanceof HyperLinkObject) {
							HyperLinkObject tmpHyperLinkObject  = (HyperLinkObject)control;
							
							// Passes on the original tap event, whose coordinates are relative to
							// this view.
							tmpHyperLinkObject.onTouchEvent(e);
						}
						else if(control == null && introductionViewVer3 != null)
						{
							AdditionalFileObject additionalFileObject = introductionViewVer3.getAdditionalFileObjectByID(objectName);

							if(additionalFileObject != null)
							{
								if(additionalFileObject.isOpening == true)
								{
									introductionViewVer3.closeAdditionalFileObject(objectName, false);
								}
								else						
								{
									introductionViewVer3.openAdditionalFileObject(objectName, false);
								}
							}
							else
							{
								if(introductionViewVer3.getIntroductionObjectState(objectName) == true)
								{
									introductionViewVer3.closeIntroductionObject(objectName, false);
								}
								else						
								{
									introductionViewVer3.openIntroductionObject(objectName, false);
								}
							}
						}
					}
				}
			}
		}
		else{
			// The toggle needs a non-empty ID and an image section; otherwise the tap does
			// nothing.
			if(AdditionFileEnable)
			{
				if(imageSection != null && AdditionalFileObjectID != null && !AdditionalFileObjectID.equals(""))
				{
					boolean isOpening = imageSection.getAdditionalFileObjectState(AdditionalFileObjectID);
					
					if(isOpening)
					{
						imageSection.closeAdditionalFileObject(AdditionalFileObjectID);
					}
					else
					{
						imageSection.openAdditionalFileObject(AdditionalFileObjectID);
					}
				}
			}
			else if(IntroductionEnable)
			{
				// Both the image section and the introduction view are toggled when both are
				// present, each from its own visibility state.
				if(imageSection != null)
				{
					boolean visible = imageSection.getIntroductionObjectState(IntroductionObjectID);
					
					if(visible)
					{
						imageSection.closeIntroductionObject(IntroductionObjectID, false);
					}
					else
					{
						imageSection.openIntroductionObject(IntroductionObjectID, false);
					}
				}
				if(introductionViewVer3 != null)
				{
					boolean visible = introductionViewVer3.getIntroductionObjectState(IntroductionObjectID);
					
					if(visible)
					{
						introductionViewVer3.closeIntroductionObject(IntroductionObjectID, false);
					}
					else
					{
						introductionViewVer3.openIntroductionObject(IntroductionObjectID, false);
					}
				}
			}
			else if(SetLocationObjectIDEnable)
			{
				if(introductionViewVer3 != null)
				{
					// Despite the set-location name, this toggles an additional file with that ID
					// in the introduction view.
					boolean visible = introductionViewVer3.getAdditionalFileObjectState(SetLocationObjectID);
					
					if(visible)
					{
						introductionViewVer3.closeAdditionalFileObject(SetLocationObjectID, false);
					}
					else
					{
						introductionViewVer3.openAdditionalFileObject(SetLocationObjectID, false);
					}
				}
			}
			else if(TapZoom){
				return !Main.controller.videoFullscreenMode;
			}
		}
		return false;
	}
	
	/**
	 * Distance between the first two pointers, so the event needs at least two. Example: offsets
	 * of 3 and 4 give 5.
	 */
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
    }
	
	/**
	 * The result is in view coordinates, because getX and getY are relative to this view.
	 */
	protected void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
    }
	
	/**
	 * getRawX and getRawY give the first pointer in screen coordinates. Adding half the offset to
	 * the second pointer gives the midpoint in screen space. Example: pointers at 100 and 140 with
	 * raw x 500 give 520.
	 */
	protected void OuttermidPoint(PointF point, MotionEvent event) {
		PointF distance = new PointF();
		distance.x = (event.getX(1) - event.getX(0)) / 2;
		distance.y = (event.getY(1) - event.getY(0)) / 2;
		point.set(event.getRawX() + distance.x, event.getRawY() + distance.y);
    }
	
	/**
	 * Works only in edit mode. A box that spills out is first shrunk by one factor, which keeps
	 * its aspect ratio, then moved inside the parent. The ratios are updated before reScaling,
	 * which would otherwise rebuild the old bounds. Example: a 1000x500 box in an 800x600 parent
	 * gets min(0.8, 1.2) = 0.8 and becomes 800x400.
	 */
	protected void autoFitToBound( ) {
		
		if ( !GlobalSetting.isEditBook )
			return;
		
		
		int currentLeft = layoutParams.leftMargin;
		int currentTop = layoutParams.topMargin;
		int width = layoutParams.width;
		int height = layoutParams.height;
		DebugMessage.informationLog( DEV, "autoFitToBound", "pre "+currentLeft+","+currentTop+","+width+","+height+"   ratio="+(double)layoutParams.width/(double)layoutParams.height );
		
		if ( currentLeft < 0 || currentLeft + width > parentWidth
				|| currentTop < 0 || currentTop + height > parentHeight) {
			
			if ( width > parentWidth || height > parentHeight ) { // resize into parent size
				
				double scaleByWidth = (double)parentWidth / (double)width;
				double scaleByHeight = (double)parentHeight / (double)height;
				double finalScale = Math.min( scaleByWidth, scaleByHeight);
				width = (int) (width * finalScale);
				height = (int) (height * finalScale );
				layoutParams.width = width;
				layoutParams.height = height;
				scaleW = (double)layoutParams.width/(double)parentWidth;
				scaleH = (double)layoutParams.height/(double)parentHeight;
			}
			
			// Left and top are clamped first, so a box as large as the parent ends up at 0, not at
			// a negative margin.
			if ( currentLeft < 0 ) // reset into parent bound
				currentLeft = 0;
			
			if ( currentTop < 0 ) // reset into parent bound
				currentTop = 0;
			
			if ( currentLeft + width > parentWidth ) // reset into parent bound
				currentLeft = parentWidth - width;
			
			if ( currentTop + height > parentHeight ) // reset into parent bound
				currentTop = parentHeight - height;
			
			layoutParams.leftMargin = currentLeft;
			layoutParams.topMargin = currentTop;
			scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
			scaleY = (double)layoutParams.topMargin/(double)parentHeight;

			reScaling(parentWidth,parentHeight);
			
		}
		
	}
	
	
	/*
	 * Interface UserCreateObject
	 */
	public void setXFileName( String value ) {
	
	}
	
	/**
	 * Always returns null.
	 */
	public String getXFileName() {
		return null;
	}
	
	/*
	 * Interface LayerAbleChangedObject
	 */
	public int getLayerIndex() {
		// Needs the LayerIndex key; reading it through toString works whether setLayerIndex stored
		// an Integer or the parser stored a string.
		return Integer.valueOf( attributeDictionary.get("LayerIndex").toString() );
	}
	
	public void setLayerIndex( int layerIndex ) {
		attributeDictionary.put("LayerIndex", layerIndex);
	}
	
	/**
	 * Sends only when this device is a sync sender or observable and the config allows sync.
	 * Inside an introduction view the message becomes "identifier:message"; otherwise it goes to
	 * the main controller as "page,identifier,message".
	 */
	public void sendBookSyncMessage(String message)
	{
		if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
			if(Config.screenSynchronousEnable)
			{
				if(introductionViewVer3 != null)
				{
					introductionViewVer3.sendBookSyncMessage(identifier + ":" + message);
				}
				else
				{
					Main.controller.sendBookSyncMessage(page + "," + identifier + "," + message);
				}
			}
	}
	
	/**
	 * Does nothing; incoming sync data is not handled here.
	 */
	public void startSync(String extraData)
	{
		
	}
	
	
}
