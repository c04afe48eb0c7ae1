/*
 * Places one book video on a page as a RelativeLayout sized by fractions of its parent, plays it
 * in a fixed-size VideoView, and can overlay a seek-bar strip, a center play/pause button and a
 * close button. setParent must come before either parseXml, which turns the stored attributes into
 * fractions and pixel margins; reScaling, setSize, dragging and pinching later rewrite margins and
 * fractions together. Playback runs through startVideo, stopVideo and pauseVideo, with onPrepared
 * and the completion listener finishing each step, while HideBarThread and mHandler hide the
 * controls after idle time. fullScreenLevelOne moves the view into the controller's full-screen
 * container and origin moves it back, each broadcasting sync commands that startSync replays.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSectionDrawView;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.VideoEditConfirmLayout;

public class VideoObjectV3 extends RelativeLayout implements LayerAbleChangedObject,UserCreateObject,GestureDetector.OnGestureListener,VideoObjectInterface, ScaleAbleObject,ReleaseAbleObject,SyncAbleObject, MediaPlayer.OnPreparedListener,WhiteboardObject
{
	/**
	 * Attribute map read by parseXml and rewritten by getAttribute; it must be set through
	 * setAttributeDictionary before parseXml, hitTest, getLayerIndex or a touch move, since each
	 * reads it directly.
	 */
	public HashMap<String, Object> attributeDictionary;
	final String DEV="VideoObjectV3";
	/**
	 * parentWidth and parentHeight are the parent's pixel size; every fraction-to-pixel step
	 * multiplies by them and every pixel-to-fraction step divides by them, so they stay 0 until
	 * setParent or reScaling supplies real values.
	 */
	public int page,parentWidth=0,parentHeight=0;
	public String videopath;
	/**
	 * File name from the VideoFileName attribute; parseXml turns it into videopath through
	 * Main.loader.LoadMedia.
	 */
	private String XFileName;
	
	public float Volume=1.0f;

	public String identifier;
	GestureDetector mGestureDetector;
	private Context activity;
	/**
	 * Self reference so the anonymous listeners and the handler can reach the outer view.
	 */
	VideoObjectV3 videoObjectV3;
	/**
	 * Frame at time 0, taken with MediaMetadataRetriever and shown as a background while the video
	 * is not playing.
	 */
	Bitmap firstFrameBg=null;

	/**
	 * Root layout handed to the second parseXml; it is hidden in full screen, on close, on release
	 * and on a fade-out completion, and shown again by origin.
	 */
	RelativeLayout backgroundLayout;

	/**
	 * Null until initialVideoView runs and again after release or removeVideoView, which is why
	 * nearly every use is null-checked and startVideo rebuilds it on demand.
	 */
	public ScaleVideoView videoView;
	/**
	 * Created by the first center-button click under the new controller and stopped in release.
	 */
	HideBarThread hideBarThread;
	Handler handler;
	public Uri uri;
	public ImageSection imageSection;
	/**
	 * When this equals Main.controller.fullScreenView the object already lives in the full-screen
	 * container, so the full-screen toggles only swap layout params instead of moving the view
	 * between parents.
	 */
	public View initialParentView = null;

	public String getXFileName() {
		return XFileName;
	}

	public void setXFileName(String xFileName) {
		XFileName = xFileName;
	}

	ProgressDialog pd;

	/**
	 * Touch modes kept in mode: DRAG comes only from a long press in edit mode, ZOOM from a second
	 * finger landing more than 10 px from the first, NONE after a finger lifts.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Screen position of the parent, found on ACTION_DOWN as raw minus local touch coordinate
	 * minus the starting margin; subtracting it turns raw screen points into parent margins.
	 */
	private double modifypositionX, modifypositionY;
	int preheight, prewidth;
	private float scale;

	/**
	 * Width and height fractions captured when a pinch starts; each move multiplies these by the
	 * pinch ratio, so scaling does not compound across moves.
	 */
	private double currentScaleW, currentScaleH;

	/**
	 * Set from the AutoPlay attribute only when its value is "1"; read by AutoPlay().
	 */
	private boolean AutoPlay = false;
	/**
	 * Whether the seek-bar strip is built; only the old controller lets the SliderBar attribute
	 * turn it off.
	 */
	private boolean isSliderBar = true;
	/**
	 * When true, completion hides the whole object rather than rewinding it; set when Fadeout is
	 * "true" or "1".
	 */
	private boolean isFadeout = false;
	/**
	 * Requested playback state, set before the player actually starts; onPrepared starts the video
	 * when it is true, and HideBarThread only hides controls while it is true.
	 */
	boolean isPlaying = false;

	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Defaults that the constructor raises on tablets: high density gives 240 and 192, extra high
	 * 320 and 256; the center button is later shrunk to 80% of the view's shorter side when that
	 * is smaller.
	 */
	int topImageSize = 160;
	private RelativeLayout.LayoutParams topImageParams;
	int centerBtnSize = 128;
	private RelativeLayout.LayoutParams centerButtonParams;

	/**
	 * closeButtonEnable gates the close button in the second parseXml, showCloseBtn in the first.
	 */
	public boolean closeButtonEnable = true;
	public boolean showCloseBtn = false;

	ImageButton btnFullScreen,btnPause;
	private RelativeLayout.LayoutParams videoCloseBtnParams;

	/**
	 * Object bounds in parent pixels, tested by hitTest against the eraser rectangle; only the
	 * first parseXml creates it, so updateThisRectParams and hitTest rely on that call.
	 */
	Rect thisRect;
	private boolean shouldDelete;

	/**
	 * Starts the video when the AutoPlay attribute asked for it and reports whether it did; page
	 * music is stopped first so the two do not play together. Under the new controller the
	 * controls are hidden at once because playback begins without a tap.
	 */
	public boolean AutoPlay() {
		DebugMessage.functionLog(DEV, "AutoPlay");

		if(Config.newVideoController) {
			if (AutoPlay)
			{
				Main.controller.keepAllMusicAndStop();

				startVideo();
				mHandler.sendEmptyMessage(msg_InVisible);
				return true;
			} else
			{
				DebugMessage.informationLog(DEV, "AutoPlay", "Not AutoPlay");
				return false;
			}
		}else
		{
			if (AutoPlay)
			{
				Main.controller.keepAllMusicAndStop();

				startVideo();

				return true;
			} else
			{
				return false;
			}
		}
	}

	/**
	 * Writes the current pixel bounds and parent size back into the map so a later parseXml yields
	 * the same fractions; for example left 200 in a 1000 px parent reads back as 0.2.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);

		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean delete) {
		this.shouldDelete = delete;
	}

	/**
	 * Undoes the hitTest mark: 255 restores full opacity after the 178 used to flag deletion.
	 */
	@Override
	public void cancleDelete() {
		shouldDelete = false;
		if (getBackground() != null)
			getBackground().setAlpha(255);
	}

	/**
	 * Eraser check: objects marked isAddedFromEditMode = "1" cannot be erased outside edit mode;
	 * otherwise any overlap with rect marks the object and dims its background to 178 of 255,
	 * about 70% opacity.
	 */
	@Override
	public void hitTest(Rect rect) {
		if(this.attributeDictionary.containsKey("isAddedFromEditMode") && !GlobalSetting.isEditBook && this.attributeDictionary.get("isAddedFromEditMode").equals("1") ){
			return;
		}
		shouldDelete = Rect.intersects(rect, thisRect);
		if (shouldDelete) {
			if (getBackground() != null)
				getBackground().setAlpha(178);
		} else {
			this.clearAnimation();
		}
	}

	/**
	 * release stops playback and removes the video and scroll bar; removeAllViews then clears the
	 * remaining buttons.
	 */
	@Override
	public void erase() {
		
		release();
		this.removeAllViews();
	}

	/**
	 * Falls back to layer 0 when no index is stored; the value is parsed from its string form, so
	 * an Integer or a numeric String both work.
	 */
	@Override
	public int getLayerIndex() {
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		else
			return 0;
	}

	@Override
	public void setLayerIndex(int layerindex) {
		attributeDictionary.put("LayerIndex", layerindex);
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	@Override
	public boolean isPowerCam() {
		
		return false;
	}

	/**
	 * Returning true makes the detector's result for ACTION_DOWN true, so onTouchEvent keeps
	 * receiving the rest of the gesture and taps and long presses can be recognised.
	 */
	@Override
	public boolean onDown(MotionEvent arg0)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		// Only in edit mode does a long press arm DRAG, which ACTION_MOVE then follows.
		if (GlobalSetting.isEditBook) {
			mode = DRAG;
			// Zero duration with fillAfter holds the view at 50% alpha until clearAnimation on
			// ACTION_UP or ACTION_CANCEL.
			AlphaAnimation alphaMod = new AlphaAnimation(0.5f, 0.5f);
			alphaMod.setDuration(0);
			alphaMod.setFillAfter(true);
			VideoObjectV3.this.startAnimation(alphaMod);
		}
	}

	/**
	 * Every recognised single tap goes to videoClick, which decides between showing controls,
	 * starting or stopping.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		videoClick();
		return true;

	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {

		return true;
	}

	/**
	 * Builds only the bare container: black background until a first frame is set, WRAP_CONTENT
	 * params that parseXml replaces, and density-dependent control sizes; children are added later
	 * by parseXml and initialVideoView.
	 */
	public VideoObjectV3(Context t)
	{
		super(t);
		activity = t;
		this.setBackgroundColor(Color.BLACK);
		videoObjectV3 = this;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		centerPoint = new PointF();
		mGestureDetector = new GestureDetector(this);
			
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
				topImageSize = 240;
				centerBtnSize = 192;
			}
			if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
				topImageSize = 320;
				centerBtnSize = 256;
			}
		}

		// Both sizes use the same formula; for example scaledRatio 2 and a device size of 10 give
		// 2 × 35 × 10 / 10 = 70 px.
		fullScreenSize = (int) (scaledRatio * 35.0f * CheckDeviceLayout.getDeviceSize(activity) / 10.0);
		scrollBarHeight = (int) (scaledRatio * 35.0f * CheckDeviceLayout.getDeviceSize(activity) / 10.0);
	}

	@Override
	public void setAttributeDictionary(HashMap<String, Object> a) {
		this.attributeDictionary = a;
	}

	public List<VideoObjectV2> VideoObjectListV2;

	/**
	 * List that the close button removes entries from; it may stay null.
	 */
	public void setVideoObjectListV2(List<VideoObjectV2> videoObjectList) {
		VideoObjectListV2 = videoObjectList;

	}
	public void setPage(int pageNum) {
		DebugMessage.informationLog(DEV,"setPage", "setPage page="+pageNum);
		page = pageNum;
	}

	public String getIdentifier() {
		
		return identifier;
	}
	/**
	 * Position and size as fractions of the parent; pixels are always parent size times fraction,
	 * so these survive parent resizes.
	 */
	private double scaleX = 0.5, scaleY = 0.5, scaleW = 0.5, scaleH = 0.5;
	/**
	 * Offsets added to the stored X and Y before dividing in parseXml; set them through setOutXY
	 * before that call.
	 */
	double outX = 0, outY = 0;
	/**
	 * Margins at the start of a drag, the baseline that ACTION_MOVE adds finger travel to;
	 * refreshed on finger up, setSize and parseXml.
	 */
	private int iniLeftMargin;
	private int iniTopMargin;

	/**
	 * Builds the object from attributeDictionary: fractions, identifier, file, rotation,
	 * first-frame background, flags, pixel layout, control buttons and finally the video view.
	 * setParent must have been called, since pixels come from parentWidth and parentHeight.
	 */
	public void parseXml()
	{
		// Location.X becomes a fraction: (300 + outX 0) / InitialTargetSize.Width 1200 = 0.25.
		// Missing location keys give 0 and missing size keys 1.0, but present keys need
		// InitialTargetSize too.
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X"))
		{
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		} else
			scaleX=0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y"))
		{
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		} else
			scaleY=0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width"))
		{
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		} else
			scaleW=1.0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height"))
		{
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		} else
			scaleH=1.0;
		// Identifier and VideoFileName must exist; toString on a missing entry throws
		// NullPointerException.
		identifier = attributeDictionary.get("Identifier").toString();
		XFileName = attributeDictionary.get("VideoFileName").toString();

		if(attributeDictionary.containsKey("Rotate")){
			float rotate = Float.parseFloat(attributeDictionary.get("Rotate").toString());
			this.setRotation(rotate);
		}

		
		videopath = Main.loader.LoadMedia(XFileName);

		DebugMessage.informationLog(DEV, "parseXml", "parseXml videopath="+videopath);

		// MediaMetadataRetriever needs API 10 or later; on failure the retriever is still released
		// and the black background stays.
		if (Config.osVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			DebugMessage.informationLog(DEV, "parseXml", "vp="+videopath);

			try {
				mmr.setDataSource(videopath);
				firstFrameBg = mmr.getFrameAtTime(0);
				mmr.release();
				this.setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "parseXml", "MediaMetadataRetriever error "+e.toString());
				try { mmr.release(); } catch (Exception ignored) { }
			}
		}
		
		// Flags accept different strings as true: AutoPlay only "1", SliderBar only "true",
		// Fadeout either.
		if (attributeDictionary.containsKey("AutoPlay"))
			AutoPlay = attributeDictionary.get("AutoPlay").toString().equals("1") ? true : false;
		if(!Config.newVideoController)
			if (attributeDictionary.containsKey("SliderBar"))
				isSliderBar = attributeDictionary.get("SliderBar").toString().equals("true") ? true : false;
		if (attributeDictionary.containsKey("Fadeout"))
			isFadeout = attributeDictionary.get("Fadeout").toString().equals("true")||attributeDictionary.get("Fadeout").toString().equals("1");

		RelativeLayout.LayoutParams lp = layoutParams;
		
		// Example: parent 1000 x 600 with fractions 0.1, 0.2, 0.5, 0.5 gives left 100, top 120 and
		// 500 x 300.
		lp.leftMargin = (int) (parentWidth * scaleX);
		lp.topMargin = (int) (parentHeight * scaleY);
		lp.width =(int) (parentWidth * scaleW);
		lp.height = (int) (parentHeight * scaleH);

		// Hugely negative right and bottom margins give RelativeLayout room past the parent's
		// edges, so a view placed or dragged near an edge keeps its full width and height instead
		// of being squeezed.
		lp.rightMargin = -Integer.MAX_VALUE;
		lp.bottomMargin = -Integer.MAX_VALUE;

		// Bounds for eraser hit tests, in the same parent pixels as the margins.
		thisRect = new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
		DebugMessage.informationLog(DEV, "parseXml", lp.leftMargin + ", " + lp.topMargin + ",  w=" + lp.width + ", h=" + lp.height);

		topImageSize = 160;
		topImageParams = new RelativeLayout.LayoutParams(topImageSize, topImageSize);
		if (lp.width * 0.8 < topImageSize || lp.height * 0.8 < topImageSize) {
			double ratio = Math.min((lp.width * 0.8)  / topImageSize,
					(lp.height * 0.8) / topImageSize);
			topImageParams.width = (int) (topImageSize * ratio);
			topImageParams.height = (int) (topImageSize * ratio);
			topImageParams.topMargin = lp.height / 2
					- (int) (topImageSize * ratio) / 2;
			topImageParams.leftMargin = lp.width / 2
					- (int) (topImageSize * ratio) / 2;
		} else {
			topImageParams.topMargin = lp.height / 2 - topImageSize / 2;
			topImageParams.leftMargin = lp.width / 2 - topImageSize / 2;
		}
		// Only the new controller draws its own buttons; the close button appears only when
		// showCloseBtn is set.
		if(Config.newVideoController) {
			if(showCloseBtn) {
				int closeBtnSize = 32;
				Bitmap closeBtnBitmap = LoadAssetsImage.loadBitmap("videoclose.png");
				// Both density tests can hold, so the bitmap may be scaled 1.5 then 2 times while
				// closeBtnSize takes the later 64; the background is stretched to closeBtnSize
				// anyway.
				if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
					if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
						closeBtnBitmap = BitmapOperation.createScaledBitmap(closeBtnBitmap, (int) (closeBtnBitmap.getWidth() * 1.5), (int) (closeBtnBitmap.getHeight() * 1.5), true);
						closeBtnSize = 48;
					}
					if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
						closeBtnBitmap = BitmapOperation.createScaledBitmap(closeBtnBitmap, closeBtnBitmap.getWidth() * 2, closeBtnBitmap.getHeight() * 2, true);
						closeBtnSize = 64;
					}
				}
				videoCloseBtn = new ImageView(activity);
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(closeBtnBitmap));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				this.videoCloseBtnParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
				videoCloseBtnParams.topMargin = 0;
				// Pins the close button to the top-right corner, e.g. 500 - 48 = 452.
				videoCloseBtnParams.leftMargin = lp.width - closeBtnSize;
				videoCloseBtn.setLayoutParams(this.videoCloseBtnParams);
				addView(videoCloseBtn);
			}

			Bitmap centerBtnBitmap = LoadAssetsImage.loadBitmap("videostart.png");
			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
				// else-if here, so only one scale factor ever applies to the start icon.
				if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
					centerBtnBitmap = BitmapOperation.createScaledBitmap(centerBtnBitmap, centerBtnBitmap.getWidth() * 2, centerBtnBitmap.getHeight() * 2, true);
				}else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
					centerBtnBitmap = BitmapOperation.createScaledBitmap(centerBtnBitmap, (int) (centerBtnBitmap.getWidth() * 1.5), (int) (centerBtnBitmap.getHeight() * 1.5), true);
				}
			}
			centerButton = new ImageView(activity);
			centerButton.setBackgroundDrawable(new BitmapDrawable(centerBtnBitmap));
			centerButton.setOnClickListener(centerButtonListener);

			centerButtonParams = new RelativeLayout.LayoutParams(centerBtnSize, centerBtnSize);

			// Keeps the button within 80% of the shorter side: a 200 x 150 view gives min(160/128,
			// 120/128) = 0.9375, so the 128 px button becomes 120 px.
			if (lp.width * 0.8 < centerBtnSize || lp.height * 0.8 < centerBtnSize) {
				double ratio = Math.min((lp.width * 0.8)  / centerBtnSize,
						(lp.height * 0.8) / centerBtnSize);
				centerButtonParams.width = (int) (centerBtnSize * ratio);
				centerButtonParams.height = (int) (centerBtnSize * ratio);
			} else {
				centerButtonParams.width = centerBtnSize;
				centerButtonParams.height = centerBtnSize;
			}
			centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerButton.setLayoutParams(centerButtonParams);
			addView(centerButton);
		}

		// The video view is sized from layoutParams, so this must follow the pixel layout above.
		initialVideoView();

		// initialVideoView adds the video after the button, so the button is raised back above it.
		if(centerButton != null)
		centerButton.bringToFront();

		// The drag baseline starts at the parsed position.
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
	}

	/**
	 * Finger distance at pinch start; each move divides the current distance by it to get the
	 * scale.
	 */
	float oldDist = 1.0f;
	private float scaledRatio = 1.0f;
	/**
	 * start holds the raw touch position at ACTION_DOWN, oldmid the local pinch midpoint at pinch
	 * start, and midPoint the screen midpoint on each pinch move.
	 */
	PointF start = new PointF(), mid = new PointF(), oldmid = new PointF(),midPoint=new PointF(),oldDistPoint=new PointF();
	/**
	 * Spacing between seek-bar parts, reset by the VideoScrollBar constructor from scaledRatio.
	 */
	int gap=3,PaintWidth=3;
	/**
	 * Applies a rectangle in parent pixels to the view, the video and the scroll bar, resets the
	 * drag baseline, and recomputes the size fractions so later reScaling keeps this size.
	 */
	public void setSize(Rect rect)
	{
		layoutParams.width = rect.width();
		layoutParams.height = rect.height();
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		if(videoView!=null)
			videoView.setSize(rect.width(), rect.height());
		if (scrollBar!=null)
			scrollBar.setSize(rect.width());
		iniLeftMargin = rect.left;
		iniTopMargin = rect.top;
		scaleW = (double)rect.width()/(double)parentWidth;
		scaleH = (double)rect.height()/(double)parentHeight;
		this.requestLayout();
	}

	/**
	 * Removes the media file at videopath if it exists; a failed delete is not reported.
	 */
	public void deleteSourceFile() {
		DebugMessage.informationLog(DEV, "deleteSourceFile", "deleteSourceFile filePath="+videopath);
		File file = new File(videopath);
		if (file.exists()) {
			if (file.delete()) {
				DebugMessage.informationLog(DEV, "deleteSourceFile", "delete success");
			}
		}
	}

	/**
	 * Second set-up path with precomputed fractions; they are adopted only when Config.useSAXPaser
	 * is on, otherwise the fields already set are used. It creates no video view and no thisRect,
	 * so startVideo builds the video on first play.
	 */
	public void parseXml(double scaleX,double scaleY,double scaleW,double scaleH,String videopath, RelativeLayout relRootLayout)
	{
		backgroundLayout = relRootLayout;
		if (Config.useSAXPaser) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.scaleW = scaleW;
			this.scaleH = scaleH;
			this.videopath = videopath;
		}
		
		RelativeLayout.LayoutParams lp = layoutParams;
		lp.leftMargin = (int) (parentWidth * this.scaleX);
		lp.topMargin = (int) (parentHeight * this.scaleY);
		lp.width =(int) (parentWidth * this.scaleW);
		lp.height = (int) (parentHeight * this.scaleH);

		lp.rightMargin = -Integer.MAX_VALUE;
		lp.bottomMargin = -Integer.MAX_VALUE;

		if(attributeDictionary.containsKey("Fadeout"))
			isFadeout = attributeDictionary.get("Fadeout").toString().equals("true")||attributeDictionary.get("Fadeout").toString().equals("1");

		if (Config.newVideoController) {
			if(closeButtonEnable){
				int closeBtnSize = 32;
				videoCloseBtn = new ImageView(activity);
				Bitmap closeBtnBitmap = LoadAssetsImage.loadBitmap("videoclose.png");
				if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
					if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
						closeBtnBitmap = BitmapOperation.createScaledBitmap(closeBtnBitmap, (int) (closeBtnBitmap.getWidth() * 1.5), (int) (closeBtnBitmap.getHeight() * 1.5), true);
						closeBtnSize = 48;
					}
					if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
						closeBtnBitmap = BitmapOperation.createScaledBitmap(closeBtnBitmap, closeBtnBitmap.getWidth() * 2, closeBtnBitmap.getHeight() * 2, true);
						closeBtnSize = 64;
					}
				}
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(closeBtnBitmap));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				this.videoCloseBtnParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
				videoCloseBtnParams.topMargin = 0;
				videoCloseBtnParams.leftMargin = lp.width - closeBtnSize;
				videoCloseBtn.setLayoutParams(this.videoCloseBtnParams);
				addView(videoCloseBtn);
			}

			// Fixed center-button size for the stop icon: 126 x 128, 189 x 192 at high density,
			// 252 x 256 at extra high; the second test overrides the first when both hold.
			int w = 126, h = 128;

			centerButton = new ImageView(activity);
			Bitmap centerBtnBitmap = LoadAssetsImage.loadBitmap("videostop.png");
			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
				if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
					centerBtnBitmap = BitmapOperation.createScaledBitmap(centerBtnBitmap, (int) (centerBtnBitmap.getWidth() * 1.5), (int) (centerBtnBitmap.getHeight() * 1.5), true);
					h = 192;
					w = 189;
				}
				if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
					centerBtnBitmap = BitmapOperation.createScaledBitmap(centerBtnBitmap, centerBtnBitmap.getWidth() * 2, centerBtnBitmap.getHeight() * 2, true);
					h = 256;
					w = 252;
				}
			}
			centerButton.setBackgroundDrawable(new BitmapDrawable(centerBtnBitmap));
			centerButton.setOnClickListener(centerButtonListener);
			centerButtonParams = new RelativeLayout.LayoutParams(w, h);
			centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerButton.setLayoutParams(centerButtonParams);
			// Hidden until mHandler's msg_Visible shows the controls.
			centerButton.setVisibility(INVISIBLE);
			addView(centerButton);
		}

		DebugMessage.informationLog(DEV, "parseXml(X)", "left,top,w,h="+lp.leftMargin+", "+lp.topMargin+", "+lp.width+", "+lp.height);
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
	}
	/**
	 * Must run before either parseXml, since it supplies the pixel size every fraction multiplies.
	 */
	public void setParent(int parentWidth, int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}
	/**
	 * These exist only under the new controller and stay null otherwise.
	 */
	public ImageView videoCloseBtn,centerButton;
	/**
	 * Creates the ScaleVideoView, wires the prepared and completion listeners, sizes it from
	 * layoutParams, adds the scroll bar when enabled, loads the URI and shows the first frame.
	 */
	private void initialVideoView() {
		videoView = new ScaleVideoView(activity);

		videoView.setOnPreparedListener(this);
		// A fade-out completion hides everything, so rebuilding after it makes the object visible
		// again.
		if (isFadeout) {
			videoObjectV3.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);
			if(isSliderBar){
				if(scrollBar!=null)
					scrollBar.setVisibility(View.VISIBLE);
			}
		}
		videoView.setOnCompletionListener(videoCompletion);

		int videoWidth = 0;
		int videoHeight = 0;

		// Only the old controller with a slider subtracts scrollBarHeight so the bar sits below
		// the picture; the new controller lays the bar over it.
		if(Config.useVideoController) {
			if (isSliderBar) {
				if(Config.newVideoController) {
					videoWidth = layoutParams.width;
					videoHeight = layoutParams.height;
				}else{
					videoWidth = layoutParams.width;
					videoHeight = layoutParams.height - scrollBarHeight;
				}

				addView(videoView);

				// The bar is created once and reused, and re-added only if detached; its
				// constructor reads videoView.getDuration, so the video view must exist first.
				if (scrollBar == null)
					scrollBar = new VideoScrollBar(activity, layoutParams.width);
				if (scrollBar.getParent() == null)
					addView(scrollBar);

				
			} else {
				videoWidth = layoutParams.width;
				videoHeight = layoutParams.height;

				addView(videoView);
			}
		}else{
			videoWidth = layoutParams.width;
			videoHeight = layoutParams.height;

			addView(videoView);
		}

		videoView.setSize(videoWidth, videoHeight);
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth, videoHeight));
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;

		setVideoURI();
		setVideoFirstFrame(true);

		if(videoCloseBtn!=null){
			videoCloseBtn.bringToFront();
		}

	}

	/**
	 * Chooses the source: a single-book build without expansion files reads the file through
	 * FileOperation.readFileFromAssets, a cipher build uses the URI from Config.lcde.get_uri, and
	 * otherwise a plain file is used. In the asset and plain-file cases a missing file sets no
	 * URI.
	 */
	private void setVideoURI() {
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
			DebugMessage.informationLog(DEV, "setVideoURI", "videopath = " + videopath);
			File fp = FileOperation.readFileFromAssets(this.videopath);
			if (fp.exists()) {
				videoView.setVideoURI(Uri.fromFile(fp));
				DebugMessage.informationLog(DEV, "setVideoURI", "fp.exists");
			}
		}else{
			DebugMessage.informationLog(DEV, "setVideoURI", "videopath=" + this.videopath);
			File fp = new File(this.videopath);
			if(Config.isLeadconnCipher){
				DebugMessage.informationLog(DEV, "setVideoURI", "lcde path =" + Config.lcde.get_uri(this.videopath));
				videoView.setVideoURI(Uri.parse(Config.lcde.get_uri(this.videopath)));
			}else {
				if (fp.exists()) {
					videoView.setVideoURI(Uri.fromFile(fp));
					DebugMessage.informationLog(DEV, "setVideoURI", "fp.exists");
				} else
					DebugMessage.informationLog(DEV, "setVideoURI", "fp.not.exists");
			}
		}
	}

	/**
	 * true puts the first frame on the video view as a placeholder; false clears it, and every
	 * start path clears it before start so the placeholder does not cover the playing picture.
	 */
	private void setVideoFirstFrame(boolean isBgFirstFrame){
		if(isBgFirstFrame){
			if (Config.osVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				DebugMessage.informationLog(DEV, "setVideoFirstFrame", "vp="+videopath);
				try {
					mmr.setDataSource(videopath);
					firstFrameBg = mmr.getFrameAtTime(0);
					mmr.release();

					videoView.setBackground(new BitmapDrawable(null,firstFrameBg));
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "setVideoFirstFrame", "MediaMetadataRetriever error "+e.toString());
					try { mmr.release(); } catch (Exception ignored) { }
				}
			}
		}else {
			videoView.setBackgroundDrawable(null);
		}
	}

	/**
	 * Keeps the hit-test rectangle equal to the current margins and size.
	 */
	private void updateThisRectParams() {
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
	}

	/**
	 * Recomputes pixels from fractions against a new parent size, e.g. scaleW 0.5 in a 2000 px
	 * parent gives 1000 px, then stores that size as the parent size. It also moves the edit
	 * rectangle, shrinks the center button by the 80% rule, re-pins the close button, and resizes
	 * the video and scroll bar.
	 */
	@Override
	public void reScaling(int prewidth, int preheight) {

		this.prewidth = prewidth;
		this.preheight = preheight;

		RelativeLayout.LayoutParams lp = layoutParams;
		lp.leftMargin = (int) (prewidth * scaleX);
		lp.topMargin = (int) (preheight * scaleY);
		lp.width = (int) (prewidth * scaleW);
		lp.height = (int) (preheight * scaleH);

		parentWidth = prewidth;
		parentHeight = preheight;

		DebugMessage.informationLog(DEV, "reScaling", "reScaling  " + lp.leftMargin + ", " + lp.topMargin + ",  w=" + lp.width + ", h=" + lp.height);
		updateThisRectParams();

		// In edit mode a visible red edit rectangle follows the object as it moves or scales.
		if (GlobalSetting.isEditBook && Main.controller.imageSection.imageSectionDrawView != null
				&& Main.controller.imageSection.imageSectionDrawView.getVisibility() == View.VISIBLE) {
			Main.controller.imageSection.screenshotRect = new Rect(thisRect);
			Main.controller.imageSection.drawScreenshotSection(thisRect);
		}

		if(centerButtonParams!=null) {
			if (lp.width * 0.8 < centerBtnSize || lp.height * 0.8 < centerBtnSize) {
				double ratio = Math.min((lp.width * 0.8) / centerBtnSize,
						(lp.height * 0.8) / centerBtnSize);
				centerButtonParams.width = (int) (centerBtnSize * ratio);
				centerButtonParams.height = (int) (centerBtnSize * ratio);
			} else {
				centerButtonParams.width = centerBtnSize;
				centerButtonParams.height = centerBtnSize;
			}
			if(videoCloseBtnParams != null)
			 	videoCloseBtnParams.leftMargin = layoutParams.width - videoCloseBtnParams.width;
		}

		// When videoView exists under this configuration, the scroll bar was created with it in
		// initialVideoView, so reScale has a bar to act on.
		if(videoView!=null)
			if(Config.useVideoController) {
				if (isSliderBar) {
					if(Config.newVideoController) {
						videoView.setSize(layoutParams.width, layoutParams.height);
					}else {
						videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
					}
					scrollBar.reScale(layoutParams.width, scrollBarHeight);
				} else
					videoView.setSize(layoutParams.width, layoutParams.height);
			}else{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}

		this.requestLayout();
	}
	/**
	 * VideoView that ignores the measure specs and the video's aspect ratio, always measuring to
	 * the size set by setSize so the picture fills the object's box; it measures 0 x 0 until
	 * setSize runs.
	 */
	public class ScaleVideoView extends VideoView
	   {
	    private int Width;
	    private int Height;

	    public ScaleVideoView(Context context)
	    {
	      super(context);
	    }

	    public void setSize(int width, int height)
	    {
	      Width = width;
	      Height = height;
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	    {
	      setMeasuredDimension(Width, Height);
	    }
	  }
	
	/**
	 * Single-tap handling. Under the new controller the tap stamps finalTouchTime so HideBarThread
	 * waits, starts the video if no view exists yet, opens the edit rectangle in edit mode when
	 * the video is not playing, then shows the controls. The old controller simply toggles play
	 * and stop.
	 */
	public void videoClick() {
		DebugMessage.functionLog(DEV, "videoClick");

		if (Config.newVideoController) {
			finalTouchTime = System.nanoTime();
			if (videoView==null)
			{
				startVideo();
				mHandler.sendEmptyMessage(msg_InVisible);
			}
			else
			{
				if(GlobalSetting.isEditBook && (videoView == null || !videoView.isPlaying())){
					Rect screenshotRect = new Rect();
					screenshotRect.left = layoutParams.leftMargin;
					screenshotRect.right = layoutParams.leftMargin + layoutParams.width;
					screenshotRect.top = layoutParams.topMargin;
					screenshotRect.bottom = layoutParams.topMargin + layoutParams.height;
					buildEditRect(screenshotRect);
				}

				mHandler.sendEmptyMessage(msg_Visible);
			}
		}else{
			if(videoView==null || !videoView.isPlaying()){
				startVideo();
			}else{
				stopVideo();
			}
		}
	}

	/**
	 * Shows the red edit rectangle around the video on imageSection. The draw view, the eight
	 * adjustment handles and the confirm layout are built once and reused; later calls only show
	 * them and move the rectangle.
	 */
	public void buildEditRect(Rect screenshotRect) {
		Main.controller.buttonController.buttonImageControl(null);
		Main.controller.buttonController.setBookStateByToolBarButtonState(null);

		if (this.imageSection.imageSectionDrawView == null) {
			this.imageSection.imageSectionDrawView = new ImageSectionDrawView(activity);
			this.imageSection.addView(this.imageSection.imageSectionDrawView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		this.imageSection.imageSectionDrawView.setVisibility(View.VISIBLE);

		if (this.imageSection.layoutForRectAdjustmentPoint == null) {
			this.imageSection.layoutForRectAdjustmentPoint = new RelativeLayout(activity);
			this.imageSection.addView(this.imageSection.layoutForRectAdjustmentPoint, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			this.imageSection.rectAdjustmentPoints = new ImageView[8];
			// Maps each handle view back to its index 0 to 7.
			this.imageSection.indexOfRectAdjustmentPoints = new HashMap<>();
			for (int i = 0; i < this.imageSection.rectAdjustmentPoints.length; i++) {
				this.imageSection.rectAdjustmentPoints[i] = new ImageView(activity);

				this.imageSection.rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
				this.imageSection.rectAdjustmentPoints[i].setScaleType(ImageView.ScaleType.FIT_XY);
				this.imageSection.rectAdjustmentPoints[i].setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
				this.imageSection.layoutForRectAdjustmentPoint.addView(this.imageSection.rectAdjustmentPoints[i]);
				this.imageSection.indexOfRectAdjustmentPoints.put(imageSection.rectAdjustmentPoints[i], i);
			}
			// The shared handle listener is told which video it edits when the handles are
			// created.
			Main.controller.rectAdjustmentPointEventFunction.setVideoObject(this);
		}

		this.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);

		// stroke scale factor by screen dpi
		float scaleFactor = 1.5f;

		// Stroke is 3 px times a density factor, e.g. extra high gives 6 px and extra-extra high
		// 12 px.
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			scaleFactor = 4.0f;
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			scaleFactor = 2.0f;
		else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			scaleFactor = 1.5f;
		this.imageSection.imageSectionDrawView.rect = new Rect(screenshotRect);
		this.imageSection.imageSectionDrawView.setStrokeWidth((int) (scaleFactor * 3));
		this.imageSection.imageSectionDrawView.setColor(Color.RED);
		this.imageSection.imageSectionDrawView.bringToFront();
		this.imageSection.layoutForRectAdjustmentPoint.bringToFront();
		this.imageSection.drawScreenshotSection(this.imageSection.imageSectionDrawView.rect);
		this.imageSection.screenshotRect = new Rect(this.imageSection.imageSectionDrawView.rect);

		// The confirm layout is created once, added to Main.mainLayout, and pointed at this video
		// on each call.
		if (Main.controller.videoEditConfirmLayout == null) {
			Main.controller.videoEditConfirmLayout = new VideoEditConfirmLayout(activity);
			Main.mainLayout.addView(Main.controller.videoEditConfirmLayout);
		}

		Main.controller.videoEditConfirmLayout.setVideoObject(this);
		Main.controller.videoEditConfirmLayout.setVisibility(View.VISIBLE);
		InitialLayoutView.getSelf().replaceVideoEditConfirmLayout();
	}
	/**
	 * Toggles full screen outside edit mode, updating the controller flag and the full-screen
	 * button icon; under the new controller btnFullScreen must exist, which needs the scroll bar.
	 */
	public void videoDoubleClick() {
		if (!GlobalSetting.isEditBook) {
			if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
			{
				Main.controller.videoFullscreenMode =true;
				if (Config.newVideoController)
					btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
				fullScreenLevelOne();
			} else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
			{
				Main.controller.videoFullscreenMode = false;
				if (Config.newVideoController)
					btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
				origin();
			}
		}
	}

	/**
	 * Message codes for mHandler: 1 shows the controls, 0 hides them.
	 */
	public final int msg_Visible = 1;
	public final int msg_InVisible = 0;
	/**
	 * Receives message 0 after every close-button click.
	 */
	public Handler finishCloseHandler;
	/**
	 * Created with the no-argument Handler, it runs on the thread that built this object, so
	 * HideBarThread's messages change views on that thread. Each message also sets the center icon
	 * to stop while playing and to start otherwise, and disables the button while hidden.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msg_InVisible:
					DebugMessage.informationLog(DEV, "mHandler", "msg_InVisible");
					isBarShowing = false;
					if(scrollBar!=null)
						scrollBar.setVisibility(View.INVISIBLE);
					if(centerButton!=null) {
						centerButton.setVisibility(View.INVISIBLE);
						centerButton.setEnabled(false);
						if(videoView!=null && videoView.isPlaying())
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
						else
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
					}
					break;
				case msg_Visible:
					DebugMessage.informationLog(DEV, "mHandler", "msg_Visible");
					isBarShowing = true;
					if(scrollBar!=null)
						scrollBar.setVisibility(View.VISIBLE);
					if(centerButton!=null) {
						centerButton.setVisibility(View.VISIBLE);
						centerButton.setEnabled(true);
						centerButton.bringToFront();
						if(videoView!=null && videoView.isPlaying())
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
						else
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
					}
					break;
			}
		}
	};
	/**
	 * Leaves full screen: shows the close button and background, broadcasts NORMAL_MODE, pauses
	 * while remembering position and play state, moves or resizes the view back, resizes the
	 * video, then seeks and resumes or stays paused. originParent comes from fullScreenLevelOne,
	 * so this must follow it.
	 */
	public void origin() {
		DebugMessage.functionLog(DEV, "origin");

		int curTime = 0;
		boolean lastIsFullScreen = Config.newVideoController;
		if(videoCloseBtn!=null)
			videoCloseBtn.setVisibility(View.VISIBLE);
		if(backgroundLayout!=null)
			backgroundLayout.setVisibility(VISIBLE);

		// Sync messages are "page,identifier,COMMAND", e.g. "3,v1,NORMAL_MODE", sent only when
		// this device sends or is observable.
		if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			Main.controller.sendBookSyncMessage("" + page + "," + identifier + "," + "NORMAL_MODE");

		if (videoView!=null &&  videoView.isPlaying())
		{
			videoView.pause();

			curTime = videoView.getCurrentPosition();
			isPlaying = true;
		}else if(Config.newVideoController)		{
			if(videoView!=null) {
				curTime = videoView.getCurrentPosition();
			}
			isPlaying = false;
		}

		// Already in the full-screen container: reapply the page-size params and re-pin the close
		// button instead of reparenting.
		if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
			setLayoutParams(layoutParams);
			videoCloseBtnParams.leftMargin = layoutParams.width - videoCloseBtnParams.width;
			videoCloseBtn.requestLayout();
		}else {
			Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.setVisibility(View.GONE);
			Main.controller.fullScreenView.removeView(videoObjectV3);
			originParent.addView(videoObjectV3, layoutParams);
		}

		if(Config.useVideoController) {
			if (isSliderBar) {
				if(Config.newVideoController) {
					if(videoView!=null)
						videoView.setSize(layoutParams.width, layoutParams.height);
				}else {
					if(videoView!=null)
						videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
				}
				scrollBar.reScale(layoutParams.width, scrollBarHeight);
			} else {
				if(videoView!=null)
					videoView.setSize(layoutParams.width, layoutParams.height);
			}
		}else{
			if(videoView!=null)
				videoView.setSize(layoutParams.width, layoutParams.height);
		}
		
		this.invalidate();
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		// The seek comes first so resuming or staying paused continues from the saved position.
		if (isPlaying)
		{
			if(videoView!=null) {
				videoView.seekTo(curTime);
				setVideoFirstFrame(false);
				videoView.start();
			}
		}else {
			if(videoView!=null)
				videoView.seekTo(curTime);
			pauseVideo();
		}
	}

	/**
	 * Controls count as shown until msg_InVisible clears this; HideBarThread only hides them while
	 * it is true.
	 */
	boolean isBarShowing = true;
	private LayoutParams originParams;
	/**
	 * Parent recorded by fullScreenLevelOne so origin can put the view back.
	 */
	private ViewGroup originParent;

	/**
	 * Enters full screen: under the new controller hides the close button unless already in the
	 * full-screen container, broadcasts FULLSCREEN_MODE, pauses while remembering position, moves
	 * the view into Main.controller.fullScreenView at an aspect-preserving centered size, resizes
	 * the video and bar, then seeks and resumes or stays paused.
	 */
	public void fullScreenLevelOne() {
		DebugMessage.functionLog(DEV, "fullScreenLevelOne");

		if(Config.newVideoController) {
			if(initialParentView == null || initialParentView != Main.controller.fullScreenView) {
				if(videoCloseBtn!=null)
					videoCloseBtn.setVisibility(View.INVISIBLE);
			}
		}
		if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			Main.controller.sendBookSyncMessage("" + page + "," + identifier + "," + "FULLSCREEN_MODE");

		if(initialParentView == null || initialParentView != Main.controller.fullScreenView)
			if(backgroundLayout!=null)
				backgroundLayout.setVisibility(GONE);

		int curTime = 0;
		if(videoView!=null && videoView.isPlaying()){
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "prevideoView is play");
			videoView.pause();

			curTime = videoView.getCurrentPosition();
			isPlaying = true;

		}
		else{
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "prevideoView is pause");
			curTime = videoView!=null ? videoView.getCurrentPosition() : 0;
			isPlaying = false;
		}

		if (initialParentView != null && initialParentView == Main.controller.fullScreenView){
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
		} else {
			Main.controller.motherBoardContainer.setVisibility(View.GONE);
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		}

		LayoutParams or = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Recorded before removal so origin can restore the view to it.
		originParent = (ViewGroup) getParent();

		if (initialParentView == null || initialParentView != Main.controller.fullScreenView) {
			originParent.removeView(videoObjectV3);
		}


		// Tablets lose the system bar height. Example: 1280 x 800 with a 48 px bar gives h 752; a
		// 640 x 360 video scales by min(2, 2.09) = 2 to 1280 x 720, with top (752 - 720) / 2 = 16
		// and left 0.
		int w = Config.ScreenWidth;
		int h = 0;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			h = (Config.ScreenHeight - Config.systemBarHeight);
		} else {
			h = Config.ScreenHeight;
		}
		float scaleSize = Math.min((float)w / (float)layoutParams.width, (float)h / (float)layoutParams.height);
		int scaledW = (int) (layoutParams.width * scaleSize);
		int scaledH = (int) (layoutParams.height * scaleSize);
		or.width = scaledW;
		or.height = scaledH;
		or.topMargin = (h-scaledH)/2;
		or.leftMargin = (w-scaledW)/2;

		if(Config.newVideoController)
			centerButton.requestLayout();
		 // In the full-screen container itself, the new params are centered by rule and applied in
		 // place; otherwise the view joins the container at the computed margins.
		 if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
			or.leftMargin = 0;
			or.rightMargin = 0;
			or.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoCloseBtnParams.leftMargin = or.width - videoCloseBtnParams.width;
			videoCloseBtn.requestLayout();
			setLayoutParams(or);
		}else {
			Main.controller.fullScreenView.addView(videoObjectV3, or);
		}

		// In full screen the video fills the whole box under both controllers; the bar only gets
		// the new width.
		if (Config.useVideoController) {
			if (isSliderBar) {
					if (videoView != null) {
						videoView.setSize(or.width, or.height);
						scrollBar.reScale(or.width, scrollBarHeight);
					}

			} else {
				if(videoView!=null)
					videoView.setSize(or.width, or.height);
			}
		}else{
			if(videoView!=null)
				videoView.setSize(or.width, or.height);
		}

		this.invalidate();

		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;

		if (videoView!=null){
			videoView.seekTo(curTime);
		}
		if (isPlaying) {
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "fullScreenLevelOne isPlaying");
			if(videoView!=null) {
				setVideoFirstFrame(false);
				videoView.start();
			}
		} else {
			if (Config.newVideoController) {
				DebugMessage.informationLog(DEV, "fullScreenLevelOne", "fullScreenLevelOne isPausing");
				if(videoView!=null)
				   videoView.pause();
            }
		}
	}

	/**
	 * Builds the video view if it is missing, broadcasts START, hides the page-turn effect, sets
	 * isPlaying before starting so onPrepared can start a video still preparing, reloads the URI
	 * after a completion, starts seek-bar updates and stops page music.
	 */
	public void startVideo()
	{
		if(videoView==null) {
			DebugMessage.informationLog(DEV, "startVideo", "videoView is null");
			initialVideoView();
		}
		try {
			
			if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
				Main.controller.sendBookSyncMessage("" + page + "," + identifier + "," + "START");

			if (Config.showPageTurnEffect) {
				Main.controller.pageTurnEffrect.setVisibility(View.GONE);
			}

			DebugMessage.informationLog(DEV, "startVideo", "video starVideo");
			isPlaying = true;
			if(videoView!=null) {
				// After a completion the source is set again before start.
				if (videoCompletionTAG) {
					setVideoFirstFrame(false);
					setVideoURI();
					videoView.start();
				} else {
					setVideoFirstFrame(false);
					videoView.start();
				}
				videoCompletionTAG = false;
			}

			if(Config.useVideoController) {
				if (isSliderBar) {
					scrollBar.upDateSeekBar();
				}
			}

			
			Main.controller.keepAllMusicAndStop();
			
		}
		catch (WindowManager.BadTokenException  e)
		{
			
			DebugMessage.errorLog(DEV, "startVideo", "BadTokenException = "+e.toString());
		}		
	}

	/**
	 * Pauses only: isPlaying, sync and music are left alone, which suits the mode switches that
	 * restore state themselves.
	 */
	public void pauseVideo(){
		DebugMessage.functionLog(DEV, "pauseVideo");
			if(videoView!=null)
			    videoView.pause();
	}

	/**
	 * Pauses and records the stopped state, broadcasts PAUSE when syncing, and lets page music
	 * resume.
	 */
	public void stopVideo()
	{
		DebugMessage.functionLog(DEV, "stopVideo");
		if(videoView!=null)
		   videoView.pause();
		isPlaying=false;
		sendBookSyncMessage("PAUSE");

		if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			Main.controller.sendBookSyncMessage("" + page + "," + identifier + "," + "PAUSE");

		Main.controller.resumeAllMusic();
	}

	/**
	 * Stops and detaches the player; the next startVideo rebuilds it through initialVideoView.
	 */
	public void removeVideoView(){
		if(videoView!=null){
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
		}
	}

	/**
	 * Stops the hide thread, stops and removes the player, hides the remaining children, releases
	 * the scroll bar, drops the close-button reference and resets the center button to a hidden
	 * start icon.
	 */
	@Override
	public void release() {

		DebugMessage.functionLog(DEV, "release");

		if(hideBarThread!=null) {
			// Suspending and interrupting ends the loop, whether it is sleeping or parked in
			// wait().
			hideBarThread.suspendThread();
			hideBarThread.interrupt();
			hideBarThread = null;
			mHandler.removeCallbacks(hideBarThread);
		}
		if(videoView!=null){
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
			// The other children are hidden only when a player existed.
			for(int i=0;i<this.getChildCount();i++){
				this.getChildAt(i).setVisibility(View.GONE);
			}
		}

		if(Config.useVideoController) {
			if (isSliderBar) {
				if (scrollBar != null) {
					scrollBar.release();
					this.removeView(scrollBar);
					scrollBar = null;
				}
			}

			if (videoCloseBtn != null) {
				videoCloseBtn = null;
			}

			if (this.centerButton != null) {
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
				centerButton.setVisibility(View.GONE);
			}

			if(backgroundLayout!=null){
				backgroundLayout.setVisibility(GONE);
			}
		}
	}

	/**
	 * playState 1 plays, anything else stops a playing video. The new controller skips the start
	 * when isPlaying is already true and hides the controls; the old controller always calls
	 * startVideo.
	 */
	public void playVideo(int playState) {
		DebugMessage.functionLog(DEV, "playVideo");

		if (Config.newVideoController) {
			if (playState == 1) {
				DebugMessage.informationLog(DEV, "playVideo", "isPlaying = " + isPlaying);
				if (!isPlaying) {
					Main.controller.keepAllMusicAndStop();
					startVideo();
				}
				mHandler.sendEmptyMessage(msg_InVisible);
			} else {
				if (videoView != null && videoView.isPlaying())
					stopVideo();
			}
		} else {
			if (playState == 1) {
				Main.controller.keepAllMusicAndStop();
				startVideo();
			} else {
				if (videoView != null && videoView.isPlaying())
					stopVideo();
			}
		}
	}

	/**
	 * Called when the source finishes preparing; the video starts only if a start was requested,
	 * so a start issued before preparation is not lost.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		DebugMessage.functionLog(DEV, "onPrepared");

		if (isPlaying) {
			setVideoFirstFrame(false);
			videoView.start();
		}
	}

	/**
	 * Only affects the next parseXml().
	 */
	public void setOutXY(double outX, double outY)
	{
		this.outX = outX;
		this.outY = outY;
	}

	/**
	 * Replays a sync command: "JUMP...:n" seeks to the number after the last colon, e.g.
	 * "JUMP:4500" to 4500 ms through the scroll bar, which must exist; START, PAUSE,
	 * FULLSCREEN_MODE and NORMAL_MODE map to play, stop and the two screen modes, pausing first
	 * for the mode switches.
	 */
	@Override
	public void startSync(String params) {
		DebugMessage.informationLog(DEV, "startSync", "params=" + params);

		if (params.indexOf("JUMP") != -1) {
			int position = Integer.parseInt(params.substring(params.lastIndexOf(":") + 1, params.length()));
			scrollBar.playAtTime(position);
		} else if (params.equals("START")) {
			playVideo(1);
		} else if (params.equals("PAUSE")) {
			stopVideo();
		} else if (params.equals("FULLSCREEN_MODE")) {
			pauseVideo();
			Main.controller.videoFullscreenMode = true;
			if (Config.newVideoController)
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
			fullScreenLevelOne();
		} else if (params.equals("NORMAL_MODE")) {
			pauseVideo();
			Main.controller.videoFullscreenMode = false;
			if (Config.newVideoController)
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
			origin();
		}
	}

	/**
	 * Control strip aligned to the bottom of the object: elapsed time, a 0 to 100 seek bar, total
	 * time and the full-screen button, laid out left to right by margins.
	 */
	public class VideoScrollBar extends RelativeLayout {
		int ButtonHeight, ButtonWidth;
		public TextView nowPlayTime,allTime;
		public SeekBar seekBar;
		RelativeLayout.LayoutParams StopParam, PauseParam;
		private RelativeLayout.LayoutParams ScrollBarParam = null;
		int pausebtnSize = 0;
		RelativeLayout.LayoutParams seekBarParam, nowPlayTimeParam, allTimeParam;
		int seekBarWidth = 400,TimeTextWidth=80,textSize;
		int unitWidth;
		private SeekBarHandler seekBarHandler;
		
		RelativeLayout.LayoutParams btnFullScreenParams;

		/**
		 * Text sizes and widths differ by platform, and the outer gap field is overwritten here;
		 * reading videoView.getDuration needs the video view to exist.
		 */
		public VideoScrollBar(Context context,int width) {
			super(context);
			this.setBackgroundColor(Color.BLACK);
			if (Config.platForm == GlobalSetting.PlatForm.Phone) {
				textSize = 16;
				TimeTextWidth = (int) (40*scaledRatio);
				gap = (int) (1*scaledRatio);
			} else {
				textSize = 20;
				TimeTextWidth = (int) (45*scaledRatio);
				gap = (int) (2*scaledRatio);
			}
			// Alpha 150 of 255 leaves the black strip partly see-through.
			this.getBackground().setAlpha(150);
			
			nowPlayTime = new TextView(context);
			nowPlayTime.setTextColor(Color.WHITE);
			nowPlayTime.setTextSize(textSize);
			nowPlayTime.setGravity(Gravity.CENTER);
			nowPlayTime.setText("00:00");
			this.addView(nowPlayTime);
			
			seekBar = new SeekBar(context);
			Bitmap videoScrollPlaybtn = LoadAssetsImage.loadBitmap("videoscrollplaybtn.png");

			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
				if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
					videoScrollPlaybtn = BitmapOperation.createScaledBitmap(videoScrollPlaybtn, videoScrollPlaybtn.getWidth() * 4, videoScrollPlaybtn.getHeight() * 4, true);
				}else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
					videoScrollPlaybtn = BitmapOperation.createScaledBitmap(videoScrollPlaybtn, videoScrollPlaybtn.getWidth() * 2, videoScrollPlaybtn.getHeight() * 2, true);
				}
			}
			seekBar.setThumb(new BitmapDrawable(videoScrollPlaybtn));
			this.addView(seekBar);
			
			allTime = new TextView(context);
			allTime.setTextSize(textSize);
			allTime.setTextColor(Color.WHITE);
			allTime.setGravity(Gravity.CENTER);
			allTime.setText(ShowTime(videoView.getDuration()));

			allTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
			allTimeParam.leftMargin = TimeTextWidth + gap + seekBarWidth + gap;
			this.addView(allTime);
			
			// Assigns the outer btnFullScreen, which videoDoubleClick and startSync use for its
			// icon.
			btnFullScreen = new ImageButton(context);
			btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
			btnFullScreen.setOnClickListener(btnFullScreenListener);
			this.addView(btnFullScreen);
			
			// The bar works in percent; seek and progress math convert with the duration.
			this.seekBar.setMax(100);
			this.seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);

			seekBarHandler = new SeekBarHandler();
			setSize(width);
		}

		/**
		 * Rebuilds all params for width. Example with gap 4, TimeTextWidth 90, height 70 and width
		 * 800: seek bar 800 - (12 + 180 + 70) = 538, total time at 636, button at 730, ending
		 * exactly at 800.
		 */
		public void setSize(int width)
		{
			ScrollBarParam = new RelativeLayout.LayoutParams(width, scrollBarHeight);
			ScrollBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			setLayoutParams(ScrollBarParam);
			nowPlayTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
			
			nowPlayTime.setLayoutParams(nowPlayTimeParam);
			
			seekBarWidth = width-(gap*3+TimeTextWidth*2+scrollBarHeight);
			seekBarParam = new RelativeLayout.LayoutParams(seekBarWidth, scrollBarHeight);
			seekBarParam.leftMargin = TimeTextWidth + gap;
			seekBar.setLayoutParams(seekBarParam);
			
			allTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
			allTimeParam.leftMargin = TimeTextWidth + gap + seekBarWidth + gap;
			allTime.setLayoutParams(allTimeParam);
			
			btnFullScreenParams = new RelativeLayout.LayoutParams(scrollBarHeight, scrollBarHeight);
			btnFullScreenParams.leftMargin = TimeTextWidth + gap + seekBarWidth + gap + TimeTextWidth + gap;
			btnFullScreen.setLayoutParams(btnFullScreenParams);
			
			this.requestLayout();
		}
		
		/**
		 * Drops pending progress updates; the new controller also clears the children.
		 */
		public void release()
		{
			
			seekBarHandler.removeCallbacks(SeekBarUpdater);
			seekBarHandler.removeMessages(0);
			if(Config.newVideoController)
				this.removeAllViews();
		}

		private void SetSize(RelativeLayout.LayoutParams param, int w, int h)
		{
			param.width = w;
			param.height = h;
		}
		private void SetMargin(RelativeLayout.LayoutParams param, int l, int t)
		{
			param.leftMargin = l;
			param.topMargin = t;
		}
		/**
		 * Same layout as setSize but edits the existing params in place and reserves
		 * fullScreenSize, which the constructor sets equal to scrollBarHeight, for the button.
		 */
		public void reScale(int width, int height)
		{
			
			SetSize(ScrollBarParam, width, height);
			seekBarWidth = width-(gap*3+TimeTextWidth*2+fullScreenSize);
			SetSize(seekBarParam, seekBarWidth, height);
			
			SetMargin(seekBarParam, TimeTextWidth + gap, 0);
			SetMargin(allTimeParam, TimeTextWidth + gap + seekBarWidth + gap, 0);
			SetMargin(btnFullScreenParams, TimeTextWidth + gap + seekBarWidth + gap + TimeTextWidth + gap, 0);
			this.invalidate();
		}

		/**
		 * Milliseconds to mm:ss; minutes wrap at 60, so 83,500 ms shows 01:23 and 3,725,000 ms
		 * shows 02:05.
		 */
		public String ShowTime(int currTime)
		{
			
			int second = currTime / 1000;
			int min = second / 60;
			second %= 60;
			min %= 60;
			
			return (String.format("%02d:%02d", min, second));
		}

		
		private Runnable SeekBarUpdater = new Runnable() {
			
			public void run()
			{
				seekBarHandler.sendEmptyMessage(0);

				if(Config.newVideoController && videoView!=null)
				{
					nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
					allTime.setText(ShowTime(videoView.getDuration()));
				}
			}
		};

		/**
		 * Begins the 300 ms progress loop in SeekBarHandler.
		 */
		public void upDateSeekBar() 
		{
			
			try
			{
				seekBarHandler.start();
			} catch (Exception ex)
			{
				DebugMessage.errorLog(DEV, "upDateSeekBar", "Exception = "+ex.toString());
			}
		}

		/**
		 * Clears the loop flag so the next message ends the loop.
		 */
		public void stopSeekBar()
		{
			seekBarHandler.stop();
		}

		/**
		 * Seeks; any exception, such as from a missing video view, is ignored.
		 */
		public void playAtTime(int curMsec)
		{
			
			try
			{
				videoView.seekTo(curMsec);
			} catch (Exception ex)
			{
				
			}
		}
		public View.OnClickListener btnFullScreenListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				videoDoubleClick();
			}
		};

		/**
		 * Dragging pauses a playing video and remembers that, seeks on release, and resumes only
		 * if it was playing.
		 */
		SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener() {
			private boolean currentPlaying;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Percent to milliseconds in integer steps: 40 × (95,000 / 100) = 38,000 ms.
				int curMsec = seekBar.getProgress() * (videoView.getDuration() / 100);
				DebugMessage.informationLog(DEV, "seekBarChangeEvent.onStopTrackingTouch", "curMsec="+curMsec);
				videoView.seekTo(curMsec);

				if (currentPlaying) {
					DebugMessage.informationLog(DEV, "seekBarChangeEvent.onStopTrackingTouch", "seekBarChangeEvent currentPlaying");
					setVideoFirstFrame(false);

					videoView.start();

				} else {
					DebugMessage.informationLog(DEV, "seekBarChangeEvent.onStopTrackingTouch", "seekBarChangeEvent pause");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				currentPlaying = videoView.isPlaying();

				if (currentPlaying) {
					videoView.pause();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Only user moves count: they keep the controls shown and, when syncing, send JUMP
				// with progress / 100 × duration, e.g. 40 / 100 × 95,000 = 38,000.
				if (Config.newVideoController && fromUser) {
					finalTouchTime = System.nanoTime();
					DebugMessage.functionLog(DEV, "seekBarChangeEvent.onProgressChanged");

					if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
						long position = (long) (progress / 100F * videoView.getDuration());
						Main.controller.sendBookSyncMessage("" + page + "," + identifier + "," + "JUMP" + ":" + position);
					}
				}
			}

		};
		/**
		 * Self-rescheduling loop on its own messages; updateing gates each step, so stop takes
		 * effect at the next message.
		 */
		class SeekBarHandler extends Handler {
			private boolean updateing = false;
			int preProgress=-1;

			public void start() {
				updateing = true;
				sendEmptyMessage(0);
			}

			public void stop() {
				
				updateing = false;
			}

			@Override
			public void handleMessage(Message msg) {
				if (updateing && videoView!=null) {
					// Percent plus one, e.g. 47,500 × 100 / 95,000 + 1 = 51; the views are redrawn
					// only when it changes, and the loop ends once it reaches exactly 100.
					int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration() + 1;
					if(progress!=preProgress) {
						DebugMessage.informationLog(DEV, "SeekBarHandler.handleMessage", "seekBar setProgress " + progress);
						seekBar.setProgress(progress);
						nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
						allTime.setText(ShowTime(videoView.getDuration()));
						preProgress = progress;
					}
					if (progress != 100) {
						sendEmptyMessageDelayed(0, 300);
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the view inside the parent after a touch: inside bounds it only refreshes the position
	 * fractions; otherwise it shrinks an oversize view by its aspect ratio, clamps the edges,
	 * refreshes fractions and calls reScaling. Example: parent 1000 x 600, view 1200 x 300 at left
	 * -50 scales by min(0.833, 2) to 1000 x 250 and moves to left 0.
	 */
	private void autoFitToBound() {
		int left = layoutParams.leftMargin;
		int top = layoutParams.topMargin;
		int w = layoutParams.width;
		int h = layoutParams.height;
		DebugMessage.informationLog(DEV, "autoFitToBound", "pre "+ left + "," + top + "," + w + "," + h + "   ratio=" + (double)layoutParams.width/(double)layoutParams.height);

		{
			if (left >= 0 && left + w <= parentWidth && top >= 0 && top + h <= parentHeight)
			{
				scaleX = layoutParams.leftMargin / (double) parentWidth;
				scaleY = layoutParams.topMargin / (double) parentHeight;
				return;
			}
			if (w > parentWidth || h > parentHeight)
			{
				double ratio1 = parentWidth / (double) w;
				double ratio2 = parentHeight / (double) h;
				double ratio = Math.min(ratio1, ratio2);
				w = (int) (w * ratio);
				h = (int) (h * ratio);
				layoutParams.width = w;
				layoutParams.height = h;
				scaleW = layoutParams.width / (double) parentWidth;
				scaleH = layoutParams.height / (double) parentHeight;
			}
			if (left < 0)
			{
				left = 0;
			}
			if (top < 0)
			{
				top = 0;
			}
			if (left + w > parentWidth)
			{
				left = parentWidth - w;
			}
			if (top + h > parentHeight)
			{
				top = parentHeight - h;
			}
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;

			DebugMessage.informationLog(DEV, "autoFitToBound", "aft "+ left + "," + top + "," + w + "," + h + "   ratio=" + (double)layoutParams.width/(double)layoutParams.height);
			
		}
		scaleX = layoutParams.leftMargin / (double) parentWidth;
		scaleY = layoutParams.topMargin / (double) parentHeight;
		
		reScaling(parentWidth,parentHeight);
	}

	/**
	 * Local midpoint of the first two pointers.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Screen midpoint: the first pointer's raw position plus half the local vector to the second
	 * pointer.
	 */
	private void OuttermidPoint(PointF point, MotionEvent event)
	{
		float x = (event.getX(1) - event.getX(0)) / 2;
		float y = (event.getY(1) - event.getY(0)) / 2;
		PointF p = new PointF();
		p.x = x;
		p.y = y;
		point.set(event.getRawX() + p.x, event.getRawY() + p.y);
	}
	private PointF spacingPoint(MotionEvent event)
	{
		PointF p = new PointF();
		p.x = event.getX(0) - event.getX(1);
		p.y = event.getY(0) - event.getY(1);
		return p;
	}

	/**
	 * Straight-line distance between the first two pointers.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private int mode = NONE;

	/**
	 * Handles drag and pinch by hand and passes every event on to the gesture detector for taps
	 * and long presses. Page scrolling is off while a finger is down and back on at the end, when
	 * the view is fitted to its parent and the drag baseline and hit rectangle are refreshed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		DebugMessage.informationLog(DEV, "onTouchEvent", "VideoObjectV3 onTouchEvent catch the event on onTouchEvent " + action);
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_DOWN");
			Main.ScrollView.setScrollEnable(false);
			start.set(event.getRawX(), event.getRawY());

			modifypositionX = event.getRawX() -event.getX() - iniLeftMargin;
			modifypositionY = event.getRawY() -event.getY() - iniTopMargin;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_UP");
			Main.ScrollView.setScrollEnable(true);
			autoFitToBound();
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			updateThisRectParams();
			this.clearAnimation();
			
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_POINTER_UP");
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_POINTER_DOWN");
			Main.ScrollView.setScrollEnable(false);
			oldDist = spacing(event);
			oldDistPoint = spacingPoint(event);
			// Fingers 10 px apart or closer do not start a pinch.
			if (oldDist > 10f)
			{
				mode = ZOOM;
				currentScaleW = scaleW;
				currentScaleH = scaleH;
				DebugMessage.informationLog(DEV, "onTouchEvent", "curr=" + currentScaleW + ", " + currentScaleH);
				midPoint(oldmid, event);
				PointF midPoint2 = new PointF();
				OuttermidPoint(midPoint2, event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_MOVE");

			// Objects added in edit mode cannot be moved outside edit mode.
			if(this.attributeDictionary.containsKey("isAddedFromEditMode") && !GlobalSetting.isEditBook && this.attributeDictionary.get("isAddedFromEditMode").equals("1")){
				return true;
			}
			if (mode == ZOOM) {
				DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_MOVE  ZOOM");
				// Ratio of current to starting distance, e.g. 100 to 150 px gives 1.5.
				scale = spacing(event) / oldDist;
				DebugMessage.informationLog(DEV, "onTouchEvent", "scale="+scale);
				oldDistPoint = spacingPoint(event);
				OuttermidPoint(midPoint, event);

				centerPoint.x = midPoint.x - oldmid.x * scale
						- (float)modifypositionX + (float)(currentScaleW * scale * parentWidth) / 2f;
				centerPoint.y = midPoint.y - oldmid.y * scale - (float)modifypositionY
						+ (float)(currentScaleH * scale * parentHeight) / 2f;

				scale(scale, midPoint);
			} else if (mode == DRAG)
			{
				// Drag: baseline plus raw finger travel, e.g. 200 + (560 - 500) = 260.
				layoutParams.leftMargin = (int) (event.getRawX() - start.x + iniLeftMargin);
				layoutParams.topMargin = (int) (event.getRawY() - start.y + iniTopMargin);
				this.requestLayout();

			}
			break;
		}
		// imageSection must be set before touches arrive.
		imageSection.invalidate();
		return mGestureDetector.onTouchEvent(event);
	}
	private PointF centerPoint;

	/**
	 * Places the view so the scaled starting midpoint stays under the fingers: left = 600 - 100 ×
	 * 1.5 - 50 = 400. Size fractions scale from the pinch-start snapshot, 0.3 × 1.5 = 0.45, then
	 * reScaling turns them into pixels.
	 */
	public void scale(double scale, PointF point)
	{
		layoutParams.leftMargin = (int) (point.x - oldmid.x * scale - modifypositionX);
		layoutParams.topMargin = (int) (point.y - oldmid.y * scale - modifypositionY);

		scaleW = currentScaleW * scale;
		scaleH = currentScaleH * scale;
		
		scaleX = layoutParams.leftMargin / (double) parentWidth;
		scaleY = layoutParams.topMargin / (double) parentHeight;
		
		reScaling(parentWidth,parentHeight);
	}


	public void sendBookSyncMessage(String str) {

	}


	/**
	 * Polls every 500 ms and asks mHandler to hide the controls when they are shown, the video is
	 * playing and at least 500 ms have passed since finalTouchTime; e.g. a last touch 1.2 s ago
	 * gives 1200 ≥ 500. suspendThread parks it in wait until resumeThread, and an interrupt ends
	 * it.
	 */
	class HideBarThread extends Thread {
		public boolean threadSuspend;

		@Override
		public void run() {
			while (true) {
				synchronized (this) {
					while (threadSuspend) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
				try {
					Thread.sleep(500);
					DebugMessage.informationLog(DEV, "HideBarThread", "dif="+((System.nanoTime() - finalTouchTime) / 1000000)+"  isBarShowing="+isBarShowing);
					// The nanoTime difference divided by 1,000,000 gives milliseconds.
					if (isBarShowing && ((System.nanoTime() - finalTouchTime) / 1000000) >= 500) {
						if(isPlaying)
							mHandler.sendEmptyMessage(msg_InVisible);
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "HideBarThread", "Exception e="+e.toString());
				}
			}
		}

		public void suspendThread() {
			threadSuspend = true;
		}

		public void resumeThread() {
			synchronized (this) {
				threadSuspend = false;
				notify();
			}
		}
	}
	/**
	 * System.nanoTime of the last tap or seek; HideBarThread measures idle time from it.
	 */
	public long finalTouchTime=0;
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	private int fullScreenSize=35;
	public int scrollBarHeight=35;
	public VideoScrollBar scrollBar;
	/**
	 * Set on completion so the next startVideo sets the source again before playing.
	 */
	boolean videoCompletionTAG = false;


	/**
	 * On completion playback is marked stopped and page music resumes. With fade-out the object
	 * leaves full screen and hides everything; otherwise the new controller shows a start icon and
	 * the controls, and the video rewinds to 0, through the scroll bar when it exists.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			DebugMessage.informationLog(DEV, "videoCompletion", "videoCompletion 影片播完 isFadeout="+isFadeout);
			videoCompletionTAG = true;
			isPlaying = false;
			if (isFadeout) {
				Main.controller.videoFullscreenMode = false;
				Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
				Main.controller.fullScreenView.setVisibility(View.GONE);
				Main.controller.fullScreenView.removeView(videoObjectV3);
				videoObjectV3.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				if(scrollBar!=null)
					scrollBar.setVisibility(View.GONE);
				if(backgroundLayout!=null)
				   backgroundLayout.setVisibility(GONE);
			}else {
				if(Config.newVideoController) {
					Bitmap centerBtnBitmap = LoadAssetsImage.loadBitmap("videostart.png");
					if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
						if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
							centerBtnBitmap = BitmapOperation.createScaledBitmap(centerBtnBitmap, (int) (centerBtnBitmap.getWidth() * 1.5), (int) (centerBtnBitmap.getHeight() * 1.5), true);
						}
						if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
							centerBtnBitmap = BitmapOperation.createScaledBitmap(centerBtnBitmap, centerBtnBitmap.getWidth() * 2, centerBtnBitmap.getHeight() * 2, true);
						}
					}
					centerButton.setBackgroundDrawable(new BitmapDrawable(centerBtnBitmap));

					mHandler.sendEmptyMessage(msg_Visible);
				}
				finalTouchTime = System.nanoTime();
				if(scrollBar!=null)
				    scrollBar.playAtTime(0);
				else if(videoView!=null)
					videoView.seekTo(0);
			}

			Main.controller.resumeAllMusic();
		}
	};

	/**
	 * Starts HideBarThread on the first click under the new controller, stamps the touch time, and
	 * toggles play and stop with the matching icon.
	 */
	public OnClickListener centerButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Config.newVideoController) {
				if (hideBarThread==null){
					hideBarThread = new HideBarThread();
					hideBarThread.start();
				}
			}
			
			finalTouchTime = System.nanoTime();
			if(videoView!=null && videoView.isPlaying()) {
				stopVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
			}else {
				startVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
			}
		}
	};

	/**
	 * Closes the video only from page mode with a player present: hides it and the background,
	 * stops, releases and resumes music. finishCloseHandler is notified in every case.
	 */
	public OnClickListener videoCloseBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(videoView!=null && videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin){
				if(backgroundLayout!=null)
					backgroundLayout.setVisibility(GONE);
				if(VideoObjectListV2!=null)
				   VideoObjectListV2.remove(this);
				videoView.setVisibility(View.GONE);
				videoObjectV3.setVisibility(View.GONE);
				videoObjectV3.stopVideo();
				videoObjectV3.release();
				Main.controller.resumeAllMusic();
			}

			if(finishCloseHandler !=null)
			    finishCloseHandler.sendEmptyMessage(0);
		}
	};

}
