/*
 * A single picture inside an animation overlay. It places itself from fractional bounds, can load
 * a background from a resource id or an image file, passes its attributes to the base class, and
 * reports back to its owning MutableAnimationView when it stops. The call order is
 * setMutableAnimationPictureObject, setAttributeDictionary, then intital, because intital parses
 * the dictionary and stopAnimating calls back to the view. parseXml also fills parentParams and
 * animationStartParams, which are inherited from WhiteBoardObjectBase, and reScaling keeps them in
 * step with the current parent size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class MutableAnimationPictureObject extends  WhiteBoardObjectBase implements ScaleAbleObject,ReleaseAbleObject,AnimationObject{
	Context context;
	final String DEV="MutableAnimationPictureObject";
	protected HashMap<String,Object>attributeDictionary;
	public String identifier;
	String XFileName;
	public int parentWidth=0,parentHeight=0;
	ArrayList<HashMap<String, Object>>pictureArray;
	public FrameLayout.LayoutParams layoutParams;
	/**
	 * Bounds divided by InitialTargetSize. For example, location 100 on a target width of 400
	 * gives 0.25, which becomes a 300 px margin in a 1200 px parent.
	 */
	private double scaleX,scaleY,scaleW,scaleH;
	Bitmap backgroundBitmap;
	RelativeLayout.LayoutParams areaParams;
	MutableAnimationView mutableAnimationView;
public MutableAnimationPictureObject(Context context,RelativeLayout.LayoutParams areaParams){
	super(context);
	this.context=context;
	this.areaParams=areaParams;
}
public void intital(int parentWidth,int parentHeight){
	this.parentWidth=parentWidth;
	this.parentHeight=parentHeight;
	parseXml();
}
public void setAttributeDictionary(HashMap<String, Object> attributeDictionary){
	this.attributeDictionary=attributeDictionary;
}
public HashMap<String,Object> getAttributeDictionary(){
	return attributeDictionary;
}
public void parseXml(){
	layoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	
	double locationX=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
	double locationY=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
	double sizeWidth=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
	double sizeHeight=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
	double InitialTargetSizeWidth=Double.parseDouble(
			attributeDictionary.get("InitialTargetSize.Width").toString());
	double InitialTargetSizeHeight=Double.parseDouble(
			attributeDictionary.get("InitialTargetSize.Height").toString());
	scaleX = locationX / InitialTargetSizeWidth;
	scaleY = locationY / InitialTargetSizeHeight;
	scaleW = sizeWidth / InitialTargetSizeWidth;
	scaleH = sizeHeight / InitialTargetSizeHeight;
	// Identifier is required; if it is missing, toString throws before any layout is applied.
	identifier = attributeDictionary.get("Identifier").toString();
	layoutParams.leftMargin = (int) (parentWidth * scaleX); 
	layoutParams.topMargin = (int) (parentHeight * scaleY); 
	layoutParams.width = (int) (parentWidth  * scaleW); 
	layoutParams.height = (int) (parentHeight * scaleH); 
	setLayoutParams(layoutParams);
	// parentParams spans the whole parent, and animationStartParams copies the computed box, the
	// picture's resting place before any animation.
	parentParams=new FrameLayout.LayoutParams(
			parentWidth,
			parentHeight);
	animationStartParams=new FrameLayout.LayoutParams(
			layoutParams.width, 
			layoutParams.height);
	animationStartParams.leftMargin=layoutParams.leftMargin;
	animationStartParams.topMargin=layoutParams.topMargin;
	animationStartParams.width=layoutParams.width; 
	animationStartParams.height=layoutParams.height; 
	
	// The background is loaded only when Config.useSAXPaser is set; otherwise the view keeps its
	// default background, but its attributes are still applied at the end.
	if (Config.useSAXPaser) {
		// An empty XFileName leaves the view transparent with no image.
		if (!attributeDictionary.get("XFileName").toString().equals("")
				&&attributeDictionary.get("XFileName").toString()!=null){
			XFileName = attributeDictionary.get("XFileName").toString();
			
			// "drawable:<id>" refers to a resource id instead of an image file
			if (XFileName.length() > 9 && XFileName.substring(0, 9).equals("drawable:")){
				XFileName = XFileName.substring(9, XFileName.length());
				int id = Integer.parseInt(XFileName);
				setBackgroundResource(id);
			}
			else{

				// If loading fails, the view is made transparent and parseXml exits early.
				backgroundBitmap=Main.loader.LoadImage(XFileName);
				if(backgroundBitmap==null){
					this.setBackgroundColor(Color.TRANSPARENT);
					DebugMessage.informationLog(DEV, "parseXml", "no background");
					// setAttributes is applied here because returning skips the end of parseXml.
					setAttributes(attributeDictionary);
					return;
				}
				// downscale oversized bitmaps, keeping the aspect ratio
				if(backgroundBitmap.getWidth()>2048||
				   backgroundBitmap.getHeight()>2048){
					Bitmap temp=null;
					if(backgroundBitmap.getWidth()>backgroundBitmap.getHeight()){
						temp = Bitmap.createScaledBitmap(backgroundBitmap, 2000,
					         (int)( (double)backgroundBitmap.getHeight()/backgroundBitmap.getWidth()*2000),
					                  true);
					}
					else{
						temp = Bitmap.createScaledBitmap(backgroundBitmap,(int)( (double)backgroundBitmap.getWidth()/backgroundBitmap.getHeight()*2000), 
				         2000,
				                   true);
					}
					// The original is recycled only after the scaled copy exists; the two sizes
					// differ, so the copy is a separate bitmap.
					backgroundBitmap.recycle();
					backgroundBitmap=temp;
				}
				setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
			}
		}
		else{
			this.setBackgroundColor(Color.TRANSPARENT);
			DebugMessage.informationLog(DEV, "parseXml", "no background");
		}
	}
	// Applied on every path that does not return early, including when no background is loaded.
	setAttributes(attributeDictionary);
}
public void startAnimation(String animationType){
	super.startAnimation(animationType);
}
public void startGroupAnimation(String identifierString){
	super.startGroupAnimation(identifierString);
}
public void stopAnimation(){
	super.stopAnimation();
}
/**
 * Detaches this object from its parent; the animation view goes when its last picture has
 * stopped.
 */
public void stopAnimating(){
	// Detach first, then clear the flag, then notify the view, which releases this picture's
	// bitmap. mutableAnimationView must already be set, or this call throws.
	DebugMessage.functionLog(DEV, "stopAnimating");
	try{
		((ViewGroup)getParent()).removeView(this);
	}
	catch (Exception e) {
	}
	animating=false;
	mutableAnimationView.animationEnd(this);
}
/**
 * The existing params objects are changed in place, so views holding them see the new values
 * without new params being set.
 */
public void reScaling(int parentWidth,int parentHeight){
	layoutParams.leftMargin = (int) (parentWidth * scaleX); 
	layoutParams.topMargin = (int) (parentHeight * scaleY); 
	layoutParams.width = (int) (parentWidth  * scaleW); 
	layoutParams.height = (int) (parentHeight * scaleH);
	
	this.parentWidth=parentWidth;
	this.parentHeight=parentHeight;
	parentParams.width=parentWidth;
	parentParams.height=parentHeight;
	animationStartParams.leftMargin=layoutParams.leftMargin;
	animationStartParams.topMargin=layoutParams.topMargin;
	animationStartParams.width=layoutParams.width; 
	animationStartParams.height=layoutParams.height; 
}
public void release(){
	removeAllViews();
	// Nulling the field after recycling lets a second release call skip the recycle.
	if(backgroundBitmap!=null){
		backgroundBitmap.recycle();
		backgroundBitmap=null;
	}
}
public void setMutableAnimationPictureObject(MutableAnimationView mutableAnimationView){
	this.mutableAnimationView=mutableAnimationView;
}
public boolean isAnimating(){
	return false	;
}
}
