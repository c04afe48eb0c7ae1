/*
 * A parent-sized overlay that builds one MutableAnimationPictureObject per attribute map, starts
 * each with the "Auto" animation, and drops each picture as it reports finishing. When the list is
 * empty it asks the owning area object to detach the overlay. The call order is
 * setMutableAnimationAreaObject, intital, then startPicturesAnimation, because the pictures are
 * sized from parentWidth and parentHeight and finishing calls back to the area object. reScaling
 * and release both walk the current picture list.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;

public class MutableAnimationView extends FrameLayout implements
		ScaleAbleObject, ReleaseAbleObject {
	Context context;
	final String DEV = "MutableAnimationView";
	public int parentWidth = 0, parentHeight = 0;
	Bitmap backgroundBitmap;
	public String identifier;
	FullScreenViewController fullScreenViewController;
	private double scaleX, scaleY, scaleW, scaleH;
	/**
	 * Holds only pictures that have not yet reported their end; animationEnd removes each one, and
	 * an empty list signals that the whole overlay is done.
	 */
	ArrayList<Object> pictureArray;
	RelativeLayout.LayoutParams areaParams;
	public LayoutParams layoutParams;
	protected HashMap<String, Object> attributeDictionary;
	MutableAnimationAreaObject mutableAnimationAreaObject;
	

	public MutableAnimationView(Context context) {
		super(context);
		this.context = context;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	public void startPicturesAnimation(
			ArrayList<HashMap<String, Object>> MutableAnimationPictureObjectArray,
			RelativeLayout.LayoutParams areaParams) {
		this.areaParams = areaParams;
		loadImage(MutableAnimationPictureObjectArray);
		startAnimation();

	}

	public void loadImage(
			ArrayList<HashMap<String, Object>> MutableAnimationPictureObjectArray) {
		pictureArray = new ArrayList<Object>();
		DebugMessage.informationLog(DEV, "loadImage", "pictures size="
				+ MutableAnimationPictureObjectArray.size());

		// For each picture: link it back to this view, give it its attributes, parse and size it
		// against the parent, attach it, reset its animation, then record it so startAnimation can
		// reach it.
		for (int i = 0; i < MutableAnimationPictureObjectArray.size(); i++) {
			HashMap<String, Object> pictureAttributeDictionary = MutableAnimationPictureObjectArray
					.get(i);
			MutableAnimationPictureObject mutableAnimationPictureObject = new MutableAnimationPictureObject(
					context, areaParams);
			mutableAnimationPictureObject.setMutableAnimationPictureObject(this);
			mutableAnimationPictureObject
					.setAttributeDictionary(pictureAttributeDictionary);
			mutableAnimationPictureObject.intital(parentWidth, parentHeight);
			addView(mutableAnimationPictureObject);
			mutableAnimationPictureObject.resetAnimation();
			pictureArray
					.add(mutableAnimationPictureObject);
		}
		invalidate();
		requestLayout();
	}

	public void startAnimation() {
		DebugMessage.functionLog(DEV, "startAnimation");
		// Every picture starts in the same pass, so they play together.
		for (int i = 0; i < pictureArray.size(); i++) {
			((MutableAnimationPictureObject) pictureArray
					.get(i))
					.startAnimation("Auto");
		}
	}

	public void animationEnd(
			MutableAnimationPictureObject mutableAnimationPictureObject) {
		try {
			// The bitmap is released before the picture is detached. Any exception is swallowed,
			// so the picture is still removed from the list below.
			mutableAnimationPictureObject.release();
			((ViewGroup) mutableAnimationPictureObject.getParent())
					.removeView(mutableAnimationPictureObject);
		} catch (Exception e) {
		}

		pictureArray.remove(mutableAnimationPictureObject);
		// The view leaves the page when its last picture has finished.
		if (pictureArray.isEmpty())
		mutableAnimationAreaObject.mutableAnimationViewAnimationEnd(this);
	}

	/**
	 * The area object keeps this overlay's own place (layoutParams is never set here); the
	 * pictures follow the new size.
	 */
	public void reScaling(int parentWidth, int parentHeight) {
		if (layoutParams != null) {
			layoutParams.leftMargin = (int) (parentWidth * scaleX);
			layoutParams.topMargin = (int) (parentHeight * scaleY);
			layoutParams.width = (int) (parentWidth * scaleW);
			layoutParams.height = (int) (parentHeight * scaleH);
		}
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		// pictureArray stays null until loadImage runs, so a resize before the first tap is
		// skipped.
		if (pictureArray != null) {
			for (Object picture : pictureArray) {
				((MutableAnimationPictureObject) picture).reScaling(parentWidth, parentHeight);
			}
		}
	}
	public void setMutableAnimationAreaObject(MutableAnimationAreaObject mutableAnimationAreaObject){
		this.mutableAnimationAreaObject=mutableAnimationAreaObject;
	}
	public void release() {
		if (pictureArray != null) {
			// The loop runs over a copy, so it is not affected if the list changes while pictures
			// are being released.
			for (Object picture : new ArrayList<Object>(pictureArray)) {
				((MutableAnimationPictureObject) picture).release();
			}
		}
		removeAllViews();
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

	}

}
