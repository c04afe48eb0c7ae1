/*
 * A page rectangle that reacts to a single tap by placing an overlay centred on the tap and
 * playing a list of picture animations inside it. Its position and size come from attribute
 * strings given as parts of an initial target size, so setAttributeDictionary must be called
 * before intital, which parses them into layout params. Each tap builds a new MutableAnimationView
 * the size of the parent, adds it to this view's parent, and gives it the picture attribute list
 * and this area's layout params. The overlay calls mutableAnimationViewAnimationEnd when its last
 * picture ends, and this object then detaches it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class MutableAnimationAreaObject extends WhiteBoardObjectBase
		implements View.OnTouchListener, GestureDetector.OnGestureListener,
		ScaleAbleObject, AnimationObject {
Context context;
final String DEV="MutableAnimationAreaObject";
public HashMap<String,Object>attributeDictionary;
public int parentWidth=0,parentHeight=0;
/**
 * Position and size as fractions of InitialTargetSize, so they can be reapplied to any parent
 * size: X=100 on a target width of 400 gives scaleX 0.25, which is a 300 px left margin in a 1200
 * px parent.
 */
public double scaleX,scaleY,scaleW,scaleH;

public RelativeLayout.LayoutParams layoutParams;
/**
 * Params of the most recently spawned overlay only; reScaling resizes that one overlay and no
 * earlier ones.
 */
RelativeLayout.LayoutParams mutableAnimationViewparams; 
FrameLayout.LayoutParams textParams;
ArrayList<HashMap<String, Object>>MutableAnimationPictureObjectArray;
GestureDetector GestureDetector;
public MutableAnimationAreaObject(Context context) {
	super(context);
	this.context=context;
	// This object is both the touch listener and the gesture listener, so raw touches go into the
	// detector, which calls back onDown, onSingleTapUp and the rest.
	GestureDetector=new GestureDetector(this);
	setOnTouchListener(this); 

}
public void setAttributeDictionary(HashMap<String, Object> attributeDictionary){
	this.attributeDictionary=attributeDictionary;
}
/**
 * setAttributeDictionary must come first: parseXml reads the dictionary and throws if it is null
 * or a required key is missing.
 */
public void intital(int parentWidth,int parentHeight){
	this.parentWidth=parentWidth;
	this.parentHeight=parentHeight;
	parseXml();
}

public void parseXml(){
	DebugMessage.functionLog(DEV, "parseXml");
	layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	
	// A missing key makes toString throw a NullPointerException, and a non-numeric value makes
	// parseDouble throw a NumberFormatException.
	scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
	scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
	
	scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
	
	scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
	
	layoutParams.leftMargin =(int)(parentWidth*scaleX);
	layoutParams.topMargin = (int)(parentHeight*scaleY);
	layoutParams.width = (int)(parentWidth*scaleW);
	layoutParams.height = (int)(parentHeight*scaleH);
	setLayoutParams(layoutParams);

	// Unchecked cast; if the key is absent the field is null and startPictureAnimation does
	// nothing on a tap.
	MutableAnimationPictureObjectArray=(ArrayList<HashMap<String, Object>>)attributeDictionary.get("MutableAnimationPictureObjectArray");
	
	
}
@Override
public void reScaling(int parentWidth,int parentHeight){

	// The params object already attached to this view is changed in place, so no new
	// setLayoutParams call is made here.
	layoutParams.leftMargin = (int)(parentWidth * scaleX);
	layoutParams.topMargin  =(int)(parentHeight*scaleY);
	layoutParams.width = (int)(parentWidth * scaleW);
	layoutParams.height = (int)(parentHeight*scaleH) ;
	this.parentWidth=parentWidth;
	this.parentHeight=parentHeight;
	if(mutableAnimationViewparams!=null){
	mutableAnimationViewparams.width = parentWidth;
	mutableAnimationViewparams.height =parentHeight;
	}
}
@Override
public boolean onTouch(View view, MotionEvent event) {
	DebugMessage.functionLog(DEV, "onTouch");
	return GestureDetector.onTouchEvent(event);
}

/**
 * Returning true claims the gesture; otherwise onTouchEvent returns false on the down event, later
 * events are not delivered, and onSingleTapUp never fires.
 */
public boolean onDown(MotionEvent event) {
	return true;
}

public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX,
		float velocityY) {
	return false;
}

public void onLongPress(MotionEvent event) {
	
}
public void startPictureAnimation(Point point){
	
	if(MutableAnimationPictureObjectArray!=null){
		MutableAnimationView mutableAnimationView=new MutableAnimationView(context);
		mutableAnimationView.setMutableAnimationAreaObject(this);
		mutableAnimationView.intital(parentWidth,parentHeight);
		
		// center the animation view on the touched point
		mutableAnimationViewparams=new RelativeLayout.LayoutParams(parentWidth, parentHeight);
		// The tap point is relative to this view, so the area's margins are added to move it into
		// parent coordinates, and half the overlay size is subtracted to centre it. For a tap at
		// (50,40), margins (300,200) and a 1200×800 parent: left = 350−600 = −250, top = 240−400 =
		// −160.
		mutableAnimationViewparams.leftMargin =point.x+layoutParams.leftMargin- mutableAnimationViewparams.width/2;
		mutableAnimationViewparams.topMargin = point.y+layoutParams.topMargin-mutableAnimationViewparams.height/2;
		if(getParent() instanceof ImageSection){
			((ImageSection)getParent()).addView(mutableAnimationView,mutableAnimationViewparams);
		}
		else{
			((ViewGroup)getParent()).addView(mutableAnimationView,mutableAnimationViewparams);
		}
		// The pictures are created only after the overlay is attached, and this area's params go
		// to them as areaParams.
		mutableAnimationView.startPicturesAnimation(
				MutableAnimationPictureObjectArray, 
				layoutParams);
	
	}
}
public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX,
		float distanceY) {
	DebugMessage.functionLog(DEV, "onScroll");
	return false;
}
public void onShowPress(MotionEvent event) {
	
}
public boolean onSingleTapUp(MotionEvent event) {
	DebugMessage.functionLog(DEV, "onSingleTapUp");
	// Every tap starts a new overlay, even while earlier ones are still playing.
	startPictureAnimation(new Point((int)event.getX(),(int)event.getY()));
	return true;
}

public boolean isAnimating(){
	return false;
}
public void mutableAnimationViewAnimationEnd(MutableAnimationView mutableAnimationView){
	// Exceptions are swallowed, including the NullPointerException raised when the overlay is
	// already detached and getParent returns null.
	try{
	((ViewGroup)mutableAnimationView.getParent()).removeView(mutableAnimationView);
	}
	catch(Exception e){}
	
}
}
