/*
 * Turns horizontal finger drags on a rotation image view into frame changes, showing one of a set
 * of bitmaps as the view's background. In looping mode each drag step of dif pixels moves one
 * frame and wraps around. Otherwise the frame comes from where the finger presses and how far it
 * then drags, in whole block widths, kept within 0 to bound - 1. Page scrolling is switched off
 * while a finger is down, and every frame shown goes through updateBackground, which also
 * broadcasts matching file names for screen sync. setView must come before setBitmapDrawable or
 * any touch, and setLoopingEnalbe before setBitmapDrawable, since that flag decides whether block
 * or dif is computed.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;

public class RotationImageEventFunction implements 	OnGestureListener,
														OnDoubleTapListener,
														OnTouchListener{

	/**
	 * Built with this object as the listener; because the class also implements
	 * OnDoubleTapListener, the detector reports double taps to onDoubleTap as well.
	 */
	GestureDetector gestureDetector;
	
	public IntroductionViewVer3 introductionViewVer3;
	public int parentHeight;
	public int parentWidth;
	
	RotationImageObject rotationImageObject;
	boolean looping;
	/**
	 * Width in pixels of the strip that maps to one frame in non-looping mode: view width divided
	 * by frame count.
	 */
	public int block;
	/**
	 * Frame count, used for wrapping in looping mode and as the exclusive upper limit in
	 * non-looping mode.
	 */
	public int bound;
	
	RelativeLayout.LayoutParams layoutParams;
	
	private int preCurrentImage;
	private int currentX;
	/**
	 * X of the last step point in looping mode, or of the press in non-looping mode; drag
	 * distances are measured from here.
	 */
	private int preX;
	
	final String DEV = "RotationImageEventFunction";
	
	String identifier;
	int page;
	HashMap<String, Integer> XFileNameDic;
	
	/**
	 * Pixels of drag per frame in looping mode; setBitmapDrawable replaces it with view width
	 * divided by frame count.
	 */
	private int dif = 15;
	
	FullScreenViewController fullScreenViewController;
	
	public boolean ScaleAble = false;
	public boolean doubleTapEnable = false;
	
	public RotationImageEventFunction(
			Context context, 
			LayoutParams layoutParams,
			String identifier,
			int page,
			HashMap<String, Integer> XFileNameWithPage){
		
		
		this.layoutParams = layoutParams;
		this.identifier = identifier;
		this.page = page;
		this.XFileNameDic = XFileNameWithPage;
		
		gestureDetector = new GestureDetector( this );
		fullScreenViewController = new FullScreenViewController(layoutParams);
		
	}

	BitmapDrawable[] bitmapDrawable;
	
	
	float lastX, lastY;
	/*
	 * 用於手動浮動旋轉圖片的切換(手指移動式)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Read before the mode split because both modes and the step check compare it with preX.
		this.currentX = (int) event.getX();
		
		if(this.looping){
			
			int touchAction = event.getAction() & MotionEvent.ACTION_MASK;

			switch( touchAction ){
				// Page scrolling is held off from DOWN to UP or CANCEL so that a drag turns the
				// image instead of moving the page.
				case MotionEvent.ACTION_DOWN:
					// save the event's raw coords and object's layout params
										
					Main.ScrollView.setScrollEnable(false);

					
					this.preX = this.currentX;
					rotationImageObject.start.set(event.getRawX(), event.getRawY());
					rotationImageObject.lastX = rotationImageObject.start.x;
					rotationImageObject.lastY = rotationImageObject.start.y;
					
					// Raw minus local coordinates give the view's left and top edge on screen; the
					// initial margins are subtracted and the result is kept on the image object.
					rotationImageObject.modifypositionX = event.getRawX() - event.getX() - rotationImageObject.iniLeftMargin;
					rotationImageObject.modifypositionY = event.getRawY() - event.getY() - rotationImageObject.iniTopMargin;
						
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					
					
					Main.ScrollView.setScrollEnable(true);

					
					break;
				case MotionEvent.ACTION_MOVE:
		
			}
			
			// Each move of more than dif pixels from the last step point turns one frame, wrapping
			// at both ends. preX moves only on the press and when a step is taken, so slow drags
			// still add up.
			if(this.currentX - this.preX > this.dif){
					Log.d("rotationImage", "right");	
					this.preX = this.currentX;
					
					rotationImageObject.currentImage ++;
					// With bound 24, frame 23 plus one gives 24, which wraps to 0.
					rotationImageObject.currentImage %= this.bound;
					this.updateBackground(rotationImageObject.currentImage);
				
			}
			else if(this.preX - this.currentX  > this.dif){
					Log.d("rotationImage", "left");
					this.preX = this.currentX;
					
					rotationImageObject.currentImage --;
					
					if(rotationImageObject.currentImage < 0){
						// Going left from frame 0 wraps to the last frame.
						rotationImageObject.currentImage = bound - 1;
					}
					this.updateBackground(rotationImageObject.currentImage);
			}
			else{
				Log.d("rotationImage", "none");
			}
		}
		else{
			
			int touchAction = event.getAction() & MotionEvent.ACTION_MASK;

			switch( touchAction ){
				case MotionEvent.ACTION_DOWN:
					Main.ScrollView.setScrollEnable(false);

					// The press position picks the frame: with block 40, x = 130 gives frame 3.
					rotationImageObject.currentImage = (int) (event.getX() / this.block);
					
					// preX holds the press point for the whole gesture, so each move measures
					// total drag from here; moves never change currentImage.
					this.preX = this.currentX;
					preCurrentImage = rotationImageObject.currentImage;
					this.updateBackground(rotationImageObject.currentImage);
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					
					
					Main.ScrollView.setScrollEnable(true);

					
					break;
				case MotionEvent.ACTION_MOVE:
		
					// Shown frame is the start frame plus the drag in whole blocks, truncated
					// toward zero. With block 40 and start frame 2, a drag of +90 shows frame 4,
					// while -130 gives -1, which fails the check, so the last shown frame stays.
					if(rotationImageObject.currentImage + (this.currentX - this.preX) / this.block < this.bound
						&& rotationImageObject.currentImage + (this.currentX - this.preX) / this.block > -1 ){
						this.updateBackground(rotationImageObject.currentImage + (this.currentX - this.preX) / this.block);
					}
				}
			
		}

		// pass the events to the gesture detector
		// a return value of true means the detector is handling it
		// a return value of false means the detector didn't
		// recognize the event
		return gestureDetector.onTouchEvent( event );

	}
	
	
	/**
	 * Moves the object when a touch lands in the 50 by 50 pixel top-left corner of the view,
	 * returning true there and false elsewhere. Each move adds the raw finger delta to the margins
	 * and stores them as fractions of the parent size; for example, leftMargin 200 in a parent 800
	 * wide gives scaleX 0.25.
	 */
	private boolean doScaleAction(View v, MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		
		
		if ((x<50.0f)&&(y<50.0f)){
			int touchAction = event.getAction() & MotionEvent.ACTION_MASK;
			
			switch( touchAction ){
			case MotionEvent.ACTION_DOWN:
				Main.ScrollView.setScrollEnable(false);
				
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
				
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				Log.d("RotationImageEventFunction", "ACTION_MOVE");
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				
				lastX = event.getRawX();
				lastY = event.getRawY();
				
				layoutParams.leftMargin += dx;
				layoutParams.topMargin += dy;
				
				rotationImageObject.scaleX = (double)layoutParams.leftMargin/this.parentWidth;
				rotationImageObject.scaleY = (double)layoutParams.topMargin/this.parentHeight;
				
				rotationImageObject.requestLayout();
				
				break;
			}		
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Stores the frames, shows the current one, and derives pixels per frame from the layout
	 * width: with width 600 and 24 frames, block or dif becomes 25. bound is taken as given and is
	 * not checked against the array length.
	 */
	public void setBitmapDrawable(BitmapDrawable[] bitmapDrawable, int bound){
		
		
		this.bound = bound;
		this.bitmapDrawable = bitmapDrawable;
		
		updateBackground(rotationImageObject.currentImage);

		if(this.looping == false ){
			this.block = layoutParams.width / bitmapDrawable.length;
		}
		else{
			this.dif = layoutParams.width / bitmapDrawable.length;
		}
		
	}
	
	/**
	 * Shows frame index as the background, or a transparent background when no frames are set or
	 * index is past the end; in that case nothing is synced.
	 */
	public void updateBackground(int index){
		
		if(this.bitmapDrawable == null || this.bitmapDrawable.length <= index){
			rotationImageObject.setBackgroundColor(Color.TRANSPARENT);
			return;
		}
		else{
			rotationImageObject.setBackgroundDrawable(this.bitmapDrawable[index]);
		}
		

		// Sync is sent only when it is enabled and this device is the sender or is observable.
		if( Config.screenSynchronousEnable == true )
			if( GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable ){
			// Every file name whose mapped number equals index is sent, one message each; the
			// message format depends on whether an IntroductionViewVer3 is attached.
			for(String XFileName:this.XFileNameDic.keySet()){				
				if(XFileNameDic.get(XFileName).intValue()==index){
					if(this.introductionViewVer3 != null)	//傳統教育匣
						this.introductionViewVer3.sendBookSyncMessage(this.identifier + ":XFileName:" + XFileName);
					else //新型教育匣
						Main.controller.sendBookSyncMessage(this.page + "," + this.identifier + ",XFileName:" + XFileName);
				}
			}
		}
	}
	
	/**
	 * Must be called before setBitmapDrawable or any touch, since both use the image object.
	 */
	public void setView(RotationImageObject imageObject) {
		this.rotationImageObject = imageObject;
		fullScreenViewController.setThisLayout(imageObject);
		
	}	
	
	/**
	 * Toggles full screen only when doubleTapEnable is set, then recomputes block from the
	 * controller's new width in non-looping mode. Unlike doubleTapAction it sends no sync message,
	 * and it returns true in every case.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent arg0) {

		Log.d("RotationImageEventFunction", "onDoubleTap");
		
		if(doubleTapEnable){
			Log.d("RotationImageEventFunction", "fullScreenViewController.doubleTapEvent");
			fullScreenViewController.doubleTapEvent();
			if(GlobalSetting.pictureFullscreenMode==GlobalSetting.VideoFullScreenMode.origin){
				if (this.looping ==false)
					this.block =fullScreenViewController.layoutParams.width /  bitmapDrawable.length;
			}
			else {
				if (this.looping ==false)
					this.block =fullScreenViewController.layoutParams.width /  bitmapDrawable.length;
			}
		}
		
		
		return true;
	}
	
	/**
	 * Toggles full screen, recomputes block in non-looping mode, and announces the resulting mode
	 * to synced screens: NORMAL_MODE when the mode is origin after the toggle, FULLSCREEN_MODE
	 * otherwise.
	 */
	public void doubleTapAction() {

		fullScreenViewController.doubleTapEvent();
		
		if(GlobalSetting.pictureFullscreenMode==GlobalSetting.VideoFullScreenMode.origin){
			if (this.looping ==false)
				this.block =fullScreenViewController.layoutParams.width /  bitmapDrawable.length;
			
			if( Config.screenSynchronousEnable == true )
				if( GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable ){
					if(this.introductionViewVer3 != null)	//傳統教育匣
						this.introductionViewVer3.sendBookSyncMessage(this.identifier + ":NORMAL_MODE");
					else //新型教育匣
						Main.controller.sendBookSyncMessage(this.page + "," + this.identifier + ",NORMAL_MODE");
				}
		}
		else {
			if (this.looping ==false)
				this.block =fullScreenViewController.layoutParams.width /  bitmapDrawable.length;
			
			if( Config.screenSynchronousEnable == true )
				if( GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable ){
					if(this.introductionViewVer3 != null)	//傳統教育匣
						this.introductionViewVer3.sendBookSyncMessage(this.identifier + ":FULLSCREEN_MODE");
					else //新型教育匣
						Main.controller.sendBookSyncMessage(this.page + "," + this.identifier + ",FULLSCREEN_MODE");
				}
		}
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return true;
	}

	/**
	 * Returning true lets the detector claim the down event, so onTouch returns true and the view
	 * keeps getting the rest of the gesture, which double-tap detection needs.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}

	/**
	 * Call before setBitmapDrawable, which picks block or dif by this flag.
	 */
	public void setLoopingEnalbe(boolean b) {
		this.looping = b;
		
	}
}
