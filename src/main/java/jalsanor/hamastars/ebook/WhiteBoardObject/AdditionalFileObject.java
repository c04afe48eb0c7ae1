/*
 * Turns a whiteboard hotspot into a launcher for an attached file. Pictures open in an overlay
 * layout, GIFs in a GifView, SWF in a WebView container, mp4 in a VideoObjectV2 inside a black
 * frame, and mp3 through the shared addition music controller. AdditionalFileInitial reads
 * attributeDictionary and attaches a click or touch listener. Those listeners call
 * openAdditionalFile or closeAdditionalFile depending on isOpening, the shared toggle flag.
 * Placement is kept as fractions of InitialTargetSize or of the parent, and reScaling turns them
 * back into pixels. Each open or close sends a TAP or CLOSE sync message, startSync replays
 * incoming ones, and release removes whatever views were built.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Works on inherited state it does not declare: layoutParams, attributeDictionary, parentWidth,
 * parentHeight, scaleX to scaleH, isdrawingDefaultRect and animationName. The setters for
 * parentView, imageSection, thisRelativeLayout and the video list should be called before a file
 * is opened, because the open paths use those references directly.
 */
public class AdditionalFileObject extends RectangleObject implements
		UserCreateObject, ReleaseAbleObject, SyncAbleObject, WhiteboardObject,
		ActionObject {

	/**
	 * WebView that plays the swf. startSWF creates it the first time and WebViewContainer.start
	 * loads it; release and the close button set it back to null.
	 */
	public WebView FlashView;
	/**
	 * Built on the first startGIFPicture call; later calls and its own click listener only switch
	 * its visibility.
	 */
	public GifView GIFpictureView;
	/**
	 * Copied from the required "Identifier" attribute. It names this object in sync messages and
	 * in the sequence play list.
	 */
	public String Identifier;
	/**
	 * Video player for mp4 files. openMovie creates it and closeMovie, openMovie's close path and
	 * release set it back to null.
	 */
	public VideoObjectV2 additionalVideoObject;
	/**
	 * Container that holds FlashView and its close button. Its visibility decides whether startSWF
	 * starts or stops playback.
	 */
	public WebViewContainer viewView;
	public Context context;
	Utility utility;
	ViewGroup parentView;
	/**
	 * Section that receives new views when Config.isParentViewMethodEnable is false. Its
	 * layoutParams also give the screen offset used while dragging.
	 */
	private ImageSection imageSection;
	FullScreenViewController fullScreenViewController;

	/**
	 * Tag passed to every DebugMessage call in this class.
	 */
	private String DEV = "AdditionalFileObject";
	/**
	 * Points to this instance so the anonymous listeners can reach outer fields such as
	 * highlightView and playingStateHitBrushColor.
	 */
	private AdditionalFileObject additionalFileObject = null;
	// SAX parser
	private int LayerIndex = -1;
	/**
	 * Default swf box of 400 by 300 in InitialTargetSize units. startSWF uses it when W is 0 or
	 * -1, and centres the box when no usable X and Y were given.
	 */
	private double swfDefaultWeight = 400, swfDefaultHeight = 300;// dafault
																	// width and
																	// height of
																	// swf
	private double swfDefaultX = 10, swfDefaultY = 20;

	// mp4 data
	private double movieDefaultWeight = 400, movieDefaultHeight = 300;// dafault
																		// width
																		// and
																		// height
																		// of
																		// mp4
	private double movieDefaultX = 10, movieDefaultY = 10;// dafault x and y of
															// mp4
	private double X = 0, Y = 0, W = 0, H = 0, R = 0;
	/**
	 * Chooses the frame thickness: border is 3 when true and 0 when false. It also decides whether
	 * MyPictureView and WebViewContainer draw a frame.
	 */
	private boolean isBackground = true;
	/**
	 * Only the value "1.1" changes behaviour. With that version and IsSetLocation false, the click
	 * goes to the controller's outer-app handler instead of opening the file in place.
	 */
	private String AdditionalFileObjectXmlVersion = "1.0";


	int duration = 500;

	// end of SAX parser

	public String filePath;
	/**
	 * When true and the layer feature is off, openPicture puts the picture in front of all of
	 * imageSection's existing children.
	 */
	private boolean ChangeLayer = false;
	/**
	 * True only when the XML gave non-zero W and H. It selects explicit placement from X/Y/W/H
	 * instead of automatic placement next to the hotspot.
	 */
	private boolean useByXML = false;

	/**
	 * When true, opening this object first releases every other single-select sibling in
	 * thisRelativeLayout. The value is also stored as the tag of each view it opens.
	 */
	public boolean isSingleSelect = true;
	// Sequense play list
	private ArrayList<String> SequensePlayIdentifierList = null;

	// brush value that stands for a transparent background
	private final int JALSANOR_TRANSPARENT_COLOR = 0xFFFFFF;
	/**
	 * When true, the hotspot is tinted while its mp3 plays and the default rectangle is not drawn.
	 */
	public boolean isShowPlayingState = false;
	/**
	 * The hit brush comes from "Brush" as a decimal integer, so for example "16744448" is
	 * 0xFF8000. The open paths turn it into a faint tint.
	 */
	private int playingStateHitBrushColor = 0;
	private int playingStateHitBorderColor = 0;
	private int playingStateHitBorderWidth = 0;
	/**
	 * Initial colours captured from the hotspot's own background in AdditionalFileInitial. A
	 * finished mp3 puts the background back to the initial brush colour.
	 */
	private int playingStateInitBrushColor = 0;
	private int playingStateInitBorderColor = 0;
	private int playingStateInitBorderWidth = 0;
	/**
	 * Frame thickness in pixels. It is drawn by MyPictureView and subtracted on each side of the
	 * video inside backgroundLayout, so a 400-wide frame holds a 394-wide video.
	 */
	int border = 3;
	GlobalSetting.VideoFullScreenMode videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
	boolean closeButtonEnable = true;
	
	/**
	 * Map of views by layer number, stored only through setViewLayerList.
	 */
	public HashMap<Integer, View> viewLayerHash;
	public int page;
	public IntroductionViewVer3 introductionViewVer3;
	public List<VideoObjectInterface> VideoObjectListV2;

	public void setViewLayerList(HashMap<Integer, View> viewLayerHash) {
		this.viewLayerHash = viewLayerHash;
	}

	/**
	 * Adds a full-size, centred highlight image over the hotspot and hides it. The touch listener
	 * later shows it on finger-down and hides it on finger-up.
	 */
	private void initailHighlightView() {
		highlightView = new ImageView(this.context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage
				.loadBitmap("clickhighlight.png"));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(highlightView, layoutParams);
		highlightView.setVisibility(View.GONE);
	}

	/**
	 * Black frame that holds the mp4 player. It is rebuilt on every openMovie and removed by
	 * closeMovie.
	 */
	RelativeLayout backgroundLayout;
	LayoutParams bgParams;

	/**
	 * Creates the highlight overlay only when Config.clickHighlight is on, which is the same flag
	 * that later selects the touch listener over the click listener.
	 */
	public AdditionalFileObject(Context context) {
		super(context);
		this.context = context;
		additionalFileObject = this;
		utility = new Utility();
		if(Config.clickHighlight){
			initailHighlightView();
		}
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	public void setVideoObjectListV2(List<VideoObjectInterface> videoObjectListV2) {
		VideoObjectListV2 = videoObjectListV2;
	}

	public void setCloseButtonDisable() {
		closeButtonEnable = false;
	}

	/**
	 * Must run after attributeDictionary, layoutParams, parentHeight and outX/outY are set. It
	 * computes placement and picks the tap handler, and thisRect is sized from the current
	 * layoutParams at the end.
	 */
	public void AdditionalFileInitial() {
		// Compares the hotspot's top with half of parentHeight, so parentHeight must already be
		// known or every hotspot counts as lying in the lower half.
		location = checkLocation();
		// With the SAX parser the settings come from attributeDictionary. Otherwise only the path
		// is taken from the book decoder and every other field keeps its default.
		if (Config.useSAXPaser) {
			if (attributeDictionary.containsKey("PathFileName")){
				filePath = attributeDictionary.get("PathFileName").toString();
			}
			if (attributeDictionary.containsKey("PlayingStateShow")) {
				this.isShowPlayingState = attributeDictionary.get(
						"PlayingStateShow").toString().equals("1");
			}
			if (attributeDictionary.containsKey("Brush")) {
				// Integer.parseInt is not wrapped in a try, so a non-integer Brush value throws
				// NumberFormatException out of this method.
				this.playingStateHitBrushColor = Integer
						.parseInt(attributeDictionary.get("Brush").toString());
			}
			if (attributeDictionary.containsKey("BorderColor")) {
				this.playingStateHitBorderColor = Integer
						.parseInt(attributeDictionary.get("BorderColor")
								.toString());
			}
			if (attributeDictionary.containsKey("BorderWidth")) {
				// The width is parsed as a double and truncated, so "2.7" becomes 2.
				this.playingStateHitBorderWidth = (int) Double
						.parseDouble(attributeDictionary.get("BorderWidth")
								.toString());
			}

			// SAX parser
			if (attributeDictionary.containsKey("X")) {
				// outX and outY are added here, so setOutXY has to be called before this method
				// for the offset to apply.
				X = Double.parseDouble(attributeDictionary.get("X").toString())
						+ this.outX;
			}
			if (attributeDictionary.containsKey("Y")) {
				Y = Double.parseDouble(attributeDictionary.get("Y").toString())
						+ this.outY;
			}
			if (attributeDictionary.containsKey("W")) {
				W = Double.parseDouble(attributeDictionary.get("W").toString());
			}
			if (attributeDictionary.containsKey("H")) {
				H = Double.parseDouble(attributeDictionary.get("H").toString());
			}
			if (attributeDictionary.containsKey("R")) {
				R = Double.parseDouble(attributeDictionary.get("R").toString());
			}
			if (attributeDictionary.containsKey("Background")) {
				isBackground = attributeDictionary.get("Background").toString()
						.equals("true")
						|| attributeDictionary.get("Background").toString()
								.equals("1");
			}
			if (attributeDictionary.containsKey("AdditionalFileObjectXmlVersion")) {
				// IsSetLocation is read only when the version key is present, and the code then
				// expects the "IsSetLocation" key to exist as well.
				AdditionalFileObjectXmlVersion = attributeDictionary.get("AdditionalFileObjectXmlVersion").toString();
				IsSetLocation = attributeDictionary.get("IsSetLocation").toString()
								.equals("true")
								|| attributeDictionary.get("IsSetLocation").toString()
										.equals("1");
			}

			if (attributeDictionary.containsKey("SingleSelect")) {
				this.isSingleSelect = attributeDictionary.get("SingleSelect")
						.toString().equals("1")
						|| attributeDictionary.get("SingleSelect").toString()
								.equals("true");
			}
			if (attributeDictionary.containsKey("LayerIndex")) {
				LayerIndex = Integer.valueOf(attributeDictionary.get(
						"LayerIndex").toString());
			}
			if (attributeDictionary.containsKey("AudioPathFileName")) {
				this.additionBackgroundMusicFile = attributeDictionary.get("AudioPathFileName").toString();
			}
			if (attributeDictionary.containsKey("Rotate")) {
				this.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
			}
			DebugMessage.informationLog(DEV, "AdditionalFileInitial", "AdditionalBackgroundMusic = " 
					+ (additionBackgroundMusicFile==null?"backgroundMusicFileName null":additionBackgroundMusicFile));
			// end of SAX parser
			this.Identifier = attributeDictionary.get("Identifier").toString();
			// A zero width or height means there is no explicit box. X and Y are moved off screen
			// to -10000, and the open paths use automatic placement next to the hotspot instead.
			if (W == 0 || H == 0) {
				X = -10000;
				Y = -10000;
				useByXML = false;
			} else {
				useByXML = true;
			}
			if (attributeDictionary.containsKey("ChangeLayer")) {
				ChangeLayer = attributeDictionary.get("ChangeLayer").toString().equals("true");
			}

		} else {
			filePath = Main.bookXmlDecoder.getWhiteboardObjectPathFileName();
		}

		// isBackground defaults to true, so the 3-pixel frame is used unless the XML disables it.
		if (isBackground) {
			border = 3;
		} else {
			border = 0;
		}
		// With no path, no listener is attached and the remaining setup, including thisRect, is
		// skipped.
		if(filePath==null){
			return;
		}
		
		// mp3 files always count as located. Under XML version 1.1 they therefore play in place
		// instead of being handed to the outer-app handler. This check is case-sensitive, unlike
		// extName below.
		if(filePath.endsWith("mp3")){
			this.IsSetLocation = true;
		}

		this.setTag(filePath);
		// Takes the text after the last dot and lowercases it. For example "Media/Clip.MP4" gives
		// "mp4"; a path with no dot gives the whole lowercased path.
		String extName = filePath.substring(filePath.lastIndexOf(".") + 1)
				.trim().toLowerCase();
		
		// Supported types open in place, through the touch listener when highlighting is on and
		// the click listener otherwise. Version "1.1" without IsSetLocation, and any other
		// extension, goes to the controller's outer-app handler.
		if(extName.endsWith("swf") || extName.endsWith("jpg") || extName.endsWith("bmp") || extName.endsWith("png") || extName.endsWith("gif") || extName.endsWith("mp3") || extName.endsWith("mp4")){
			if(AdditionalFileObjectXmlVersion.equals("1.1")){
				if(IsSetLocation){
					if(Config.clickHighlight){
						setOnTouchListener(additionalFileOpenTouchListener);
					}else{
						setOnClickListener(additionalFileOpenListener);
					}
				}else{
					setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
				}
			}else{
				if(Config.clickHighlight){
					setOnTouchListener(additionalFileOpenTouchListener);
				}else{
					setOnClickListener(additionalFileOpenListener);
				}
			}
		}else{
			setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
		}
		if (isShowPlayingState) {
			this.isdrawingDefaultRect = false;
		}
		// Only a PaintDrawable background has a readable paint colour. Any other drawable type
		// throws ClassCastException, and the catch resets the initial values to 0.
		if (this.getBackground() != null) {
			try {
				this.playingStateInitBrushColor = ((PaintDrawable) this
						.getBackground()).getPaint().getColor();
			} catch (Exception e) {
				this.playingStateInitBrushColor = 0;
				this.playingStateInitBorderColor = 0;
				this.playingStateInitBorderWidth = 0;
			}
		} else {
			this.playingStateInitBrushColor = 0;
			this.playingStateInitBorderColor = 0;
			this.playingStateInitBorderWidth = 0;
		}
		
		// Hit box in parent coordinates, used by hitTest. For example leftMargin 100, topMargin 50
		// and size 80 by 40 give the rectangle from (100,50) to (180,90). reScaling keeps it
		// current.
		thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
	}
	
	/**
	 * Layout that shows the opened picture as its background and, when isBackground is set, draws
	 * a translucent black frame over it.
	 */
	class MyPictureView extends RelativeLayout {

		public MyPictureView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// 繪圖事件
			super.onDraw(canvas);
			if (isBackground) {
				Paint Brush = new Paint();
				Brush.setColor(Color.BLACK);
				Brush.setAlpha(100);
				// The top strip spans the full width and the other three strips start below or
				// beside it, so corners are not painted twice. With border 3 on a 200 by 100 view,
				// left covers x 0 to 3 and y 3 to 100, and bottom covers x 3 to 197 and y 97 to
				// 100.
				canvas.drawRect(0, 0, getWidth(), border, Brush); // up
				canvas.drawRect(0, border, border, getHeight(), Brush); // left
				canvas.drawRect(getWidth() - border, border, getWidth(),
						getHeight(), Brush); // right
				canvas.drawRect(border, getHeight() - border, getWidth()
						- border, getHeight(), Brush); // buttom
			}
		}
	}

	/**
	 * Black container for the swf WebView and its close button. Its position and size come from
	 * the outer SWFscale fractions and the current parent size.
	 */
	class WebViewContainer extends RelativeLayout {
		/**
		 * Gap in pixels between the container edge and the WebView on every side.
		 */
		private int breadth = 3;
		private String WebUrl;
		private int Width, Height;
		private RelativeLayout.LayoutParams ContainerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		private RelativeLayout.LayoutParams videoCloseBtnParams = new RelativeLayout.LayoutParams(
				40, 40);
		private RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		public WebViewContainer(Context context) {
			super(context);
			this.setBackgroundColor(Color.BLACK);
			this.setLayoutParams(ContainerParam);
		}

		/**
		 * Writes into ContainerParam, the same params object set on this view in the constructor,
		 * so the new size takes effect on the next layout pass.
		 */
		public void setSize(int Width, int Height) {
			this.Width = Width;
			this.Height = Height;
			this.ContainerParam.width = this.Width;
			this.ContainerParam.height = this.Height;
			this.invalidate();
		}

		public void setXY(int Left, int Top) {
			this.ContainerParam.leftMargin = Left;
			this.ContainerParam.topMargin = Top;
		}

		/**
		 * Example: with parentWidth 1000, SWFscaleX 0.1 and SWFscaleW 0.4, the container sits at
		 * left 100 and is 400 wide. The WebView is 394 wide at offset (3,3), and the close
		 * button's left margin becomes 394 - 40 - 3 = 351.
		 */
		public void reScaling(int parentWidth, int parentHeight) {
			int Left = (int) (parentWidth * SWFscaleX);
			int Top = (int) (parentHeight * SWFscaleY);
			int Width = (int) (parentWidth * SWFscaleW);
			int Height = (int) (parentHeight * SWFscaleH);
			para.leftMargin = breadth;
			para.topMargin = breadth;
			para.width = Width - breadth * 2;
			para.height = Height - breadth * 2;
			this.setXY(Left, Top);
			this.setSize(Width, Height);

			videoCloseBtnParams.leftMargin = para.width - 40 - breadth;
			DebugMessage
					.informationLog(
							DEV,
							"WebViewContainer.reScaling",
							"left=" + Left + "  top=" + Top + "  Width="
									+ Width + "  Height=" + Height);
			this.invalidate();
		}

		public void setUrl(String url) {
			this.WebUrl = url;
		}

		public void start() {
			try {
				videoCloseBtn = new ImageView(context);
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("videoclose.png")));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				// At start the button sits at para.width - 40 with no inset; reScaling later moves
				// it in by breadth.
				videoCloseBtnParams.topMargin = 0;
				videoCloseBtnParams.leftMargin = para.width - 40;

				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				viewView.addView(videoCloseBtn);
				WebUrl = "file://" + WebUrl.substring(0, WebUrl.lastIndexOf(".") + 1);
				WebUrl += "swf";
				FlashView.loadUrl(WebUrl);
				FlashView.setLayoutParams(para);
				// Detaches any earlier WebView and button, including the button just added above,
				// before re-adding them. Adding a view that already has a parent throws
				// IllegalStateException.
				this.removeAllViews();
				this.addView(FlashView);
				this.addView(videoCloseBtn);
				videoCloseBtn.bringToFront();
				FlashView.setVisibility(View.VISIBLE);
			} catch (ClassCastException exception) {
				DebugMessage.errorLog(DEV, "start", "ClassCastException = "
						+ exception.toString());
			}
		}

		/**
		 * Stops loading and replaces the page with an empty black document, so the swf stops and
		 * the container shows black.
		 */
		public void stop() {
			FlashView.stopLoading();
			FlashView
					.loadData("<html><body bgcolor=\"#000000\"></body></html>",
							"text/html", "utf-8");
		}

		/**
		 * Draws the same translucent frame as MyPictureView, but with a fixed thickness of 2
		 * pixels instead of border.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			// 繪圖事件
			super.onDraw(canvas);
			if (isBackground) {
				Paint Brush = new Paint();
				Brush.setColor(Color.BLACK);
				Brush.setAlpha(100);
				canvas.drawRect(0, 0, getWidth(), 2, Brush); // up
				canvas.drawRect(0, 2, 2, getHeight(), Brush); // left
				canvas.drawRect(getWidth() - 2, 2, getWidth(), getHeight(),
						Brush); // right
				canvas.drawRect(2, getHeight() - 2, getWidth() - 2,
						getHeight(), Brush); // buttom
			}
		}
	}

	/**
	 * Upper means the opened content goes above the hotspot, chosen when the hotspot lies in the
	 * lower half of the parent; Down means it goes below.
	 */
	public enum Location {
		Upper, Down
	};

	/**
	 * Set to "TAP" by startSync around a replayed open and null otherwise. The open paths stop
	 * early when it is "CLOSE", and startGIFPicture uses it to choose show or hide.
	 */
	public String SyncState = null;

	/**
	 * Hides the picture instead of removing it, so a later openPicture only has to make it visible
	 * again. It also clears SyncState.
	 */
	public void closePicture() {
		isOpening = false;
		if (pictureView == null) {
			return;
		}
		pictureView.setVisibility(View.INVISIBLE);
		SyncState = null;
		// Invalidates the two ancestors above parentView. A missing or non-ViewGroup ancestor
		// throws here, and the catch only logs it.
		try {
			((ViewGroup) parentView.getParent()).invalidate();
			((ViewGroup) ((ViewGroup) parentView.getParent()).getParent())
					.invalidate();
		} catch (Exception ex) {
			DebugMessage.errorLog(DEV, "closePicture", "Exception = "
					+ ex.toString());
		}
	}

	private boolean IsSetLocation;
	// initial
	public RelativeLayout pictureView;
	/**
	 * Picture or GIF placement as fractions; reScaling multiplies them by the current parent size.
	 */
	private double JPGscaleW, JPGscaleH, JPGscaleX, JPGscaleY;
	private double SWFscaleW, SWFscaleH, SWFscaleX, SWFscaleY;
	/**
	 * MOVIEOutscale holds the black frame and MOVIEscale holds the video inset by border; both are
	 * fractions of InitialTargetSize.
	 */
	private double MOVIEscaleW, MOVIEscaleH, MOVIEscaleX, MOVIEscaleY;
	private double MOVIEOutscaleW, MOVIEOutscaleH, MOVIEOutscaleX, MOVIEOutscaleY;
	// end of initial

	RelativeLayout.LayoutParams layoutParams2;

	Bitmap bitmap;

	/**
	 * Builds the picture overlay on the first call and only shows it again on later calls. It
	 * positions the picture next to the hotspot or at the XML box, applies rotation and alpha, and
	 * then adds it to the right container.
	 */
	public void openPicture(String pathFileName) {
		DebugMessage.functionLog(DEV, "openPicture");

		// isOpening is cleared while single-select siblings are released and set again afterwards.
		isOpening = false;
		if (isSingleSelect) {
			releaseViewsOfParent();
		}
		isOpening = true;
		if (pictureView == null) {
			try {
				// A replayed CLOSE arriving before the picture exists cancels the open without
				// building anything.
				if (SyncState != null && SyncState.equals("CLOSE")) {
					isOpening = false;
					return;
				}
				bitmap = Main.loader.LoadImage(pathFileName);

				pictureView = new MyPictureView(context);
				pictureView.setOnTouchListener(new PictureOnTouchListener());
				pictureView.setTag(isSingleSelect);

				// An image that fails to load gets 1 by 1 params, so the size arithmetic below
				// does not dereference a null bitmap.
				if (bitmap == null) {
					layoutParams2 = new LayoutParams(1, 1);
				} else {
					layoutParams2 = new LayoutParams(bitmap.getWidth(),
							bitmap.getHeight());
				}
				fullScreenViewController = new FullScreenViewController(
						layoutParams2);
				fullScreenViewController.setParentLayout(imageSection);
				fullScreenViewController.setThisLayout(pictureView);

				// Automatic placement keeps a 5-pixel left margin and shrinks the picture to fit.
				// For example, with parentWidth 1000, a 1200 by 600 bitmap and the hotspot's top
				// at 700 (Upper): scaleW is 990/1200 = 0.825, the top 700-600-10 = 90 is not
				// negative so scaleH is 1, and the picture becomes 990 by 495 with its top at
				// 700-495-10 = 195.
				if (!useByXML) {
					layoutParams2.leftMargin = 5;
					double scaleW = (double) (parentWidth - 10)
							/ (double) layoutParams2.width;
					double scaleH;
					if (location == Location.Upper) {
						layoutParams2.topMargin = layoutParams.topMargin
								- layoutParams2.height - 10;
						if (layoutParams2.topMargin < 0) {
							scaleH = (double) (layoutParams.topMargin - 20)
									/ (double) layoutParams2.height;
						} else {
							scaleH = 1;
						}
						if (scaleW < 1 || scaleH < 1) {
							layoutParams2.height = (int) (layoutParams2.height * Math
									.min(scaleW, scaleH));
							layoutParams2.width = (int) (layoutParams2.width * Math
									.min(scaleW, scaleH));
							layoutParams2.topMargin = layoutParams.topMargin
									- layoutParams2.height - 10;
						}
					} else {
						// Below the hotspot the picture starts 10 pixels under it. If its bottom
						// would pass parentHeight, scaleH becomes the remaining height minus a
						// 20-pixel margin, divided by the picture's height.
						layoutParams2.topMargin = layoutParams.topMargin
								+ layoutParams.height + 10;
						if (layoutParams2.topMargin
								+ layoutParams2.height > parentHeight) {
							scaleH = (double) (parentHeight
									- layoutParams2.topMargin - 20)
									/ (double) layoutParams2.height;
						} else {
							scaleH = 1;
						}
						if (scaleW < 1 || scaleH < 1) {
							layoutParams2.height = (int) (layoutParams2.height * Math
									.min(scaleW, scaleH));
							layoutParams2.width = (int) (layoutParams2.width * Math
									.min(scaleW, scaleH));
							layoutParams2.topMargin = layoutParams.topMargin
									+ layoutParams.height + 10;
						}
					}

					DebugMessage.informationLog(DEV, "openPicture",
							"picture scaleH=" + scaleH + "   scaleW="
									+ scaleW + "    w="
									+ layoutParams2.width + "  h="
									+ layoutParams2.height);

					// The position is stored relative to the parent and the size relative to
					// InitialTargetSize, and both are turned back into pixels below.
					JPGscaleX = layoutParams2.leftMargin
							/ (double) parentWidth;
					JPGscaleY = layoutParams2.topMargin
							/ (double) parentHeight;
					JPGscaleW = layoutParams2.width
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
					JPGscaleH = layoutParams2.height
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());
				} else {
					// XML placement stores every value relative to InitialTargetSize, falling back
					// to the bitmap's own size when W or H is 0.
					JPGscaleX = X
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
					JPGscaleY = Y
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());
					if (W != 0) {
						JPGscaleW = W
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					} else {
						JPGscaleW = bitmap.getWidth()
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					}

					if (H != 0) {
						JPGscaleH = H
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					} else {
						JPGscaleH = bitmap.getHeight()
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					}
				}

				// Turns the fractions into pixels for the current parent. For example JPGscaleX
				// 0.1 with parentWidth 1200 gives leftMargin 120.
				layoutParams2.leftMargin = (int) (JPGscaleX * parentWidth);
				layoutParams2.topMargin = (int) (JPGscaleY * parentHeight);
				layoutParams2.width = (int) (JPGscaleW * parentWidth);
				layoutParams2.height = (int) (JPGscaleH * parentHeight);
				pictureView.setRotation((float)R);
				pictureView.setLayoutParams(layoutParams2);
				pictureView
						.setBackgroundDrawable((new BitmapDrawable(bitmap)));

				// A zero-length ObjectAnimator sets the alpha at once on API levels above 10.
				// Older levels use an AlphaAnimation with fillAfter so the faded state stays after
				// it ends.
				if (attributeDictionary.containsKey("Alpha")) {
					 ObjectAnimator anim;
					 AlphaAnimation anim2;
					 float Alpha = Float.parseFloat(attributeDictionary.get("Alpha").toString());
					 if(Config.osVersion>Build.VERSION_CODES.GINGERBREAD_MR1){
						 anim = ObjectAnimator.ofFloat(pictureView, "alpha",  0.0f,Alpha);
						 anim.setDuration(0);
						 anim.start();
					 }else{
						 anim2 = new AlphaAnimation(0.0f, Alpha);
						 anim2.setFillAfter(true);
						 pictureView.setAnimation(anim2);
						 anim2.start();
					 }
				}
				
				DebugMessage.informationLog(DEV, "openPicture",
						"layoutParams2.leftMargin= "
								+ layoutParams2.leftMargin + ", t="
								+ layoutParams2.topMargin);
				DebugMessage.informationLog(DEV, "openPicture",
						"JPGscaleX,Y,W,H= " + JPGscaleX + ", " + JPGscaleY
								+ ", " + JPGscaleW + ", " + JPGscaleH);
				// With layering on, an ImageSection parent places the picture by its layer
				// attributes and then re-orders its layers. Any other parent just appends the
				// picture.
				if (Config.additionalObjectLayerEnable) {
					if (parentView instanceof ImageSection) {
						((ImageSection) parentView).addViewByLayer(
								pictureView, attributeDictionary);
						((ImageSection) parentView)
								.adjustLayerByBringToFront();
					} else {
						parentView.addView(pictureView);
						parentView.invalidate();
					}

				} else {
					// Re-adds all existing children after the picture, keeping their order, so the
					// picture becomes imageSection's first child.
					if (ChangeLayer) {
						ArrayList<View> views = new ArrayList<View>();
						for (int i = 0; i < imageSection.getChildCount(); i++) {
							views.add(imageSection.getChildAt(i));
						}
						imageSection.removeAllViews();
						imageSection.addView(pictureView);
						for (int i = 0; i < views.size(); i++) {
							imageSection.addView(views.get(i));
						}
					} else {
						parentView.addView(pictureView);
						parentView.invalidate();
						DebugMessage.informationLog(DEV, "openPicture",
								"addView pictureView");
					}
				}

				pictureView.setVisibility(View.VISIBLE);
				pictureView.bringToFront();
				DebugMessage.informationLog(DEV, "openPicture",
						"pictureView VISIBLE");
				isOpening = true;

			} catch (OutOfMemoryError err) {
				DebugMessage.errorLog(DEV, "openPicture",
						"OutOfMemoryError = " + err.toString());
				err.printStackTrace();
				isOpening = false;
			}
		} else {
			pictureView.setVisibility(View.VISIBLE);
		}

		try {
			((ViewGroup) parentView.getParent()).invalidate();
			((ViewGroup) ((ViewGroup) parentView.getParent()).getParent())
					.invalidate();
		} catch (Exception ex) {
			DebugMessage.errorLog(DEV, "openPicture", "Exception = "
					+ ex.toString());
		}
	}

	BufferedInputStream bufferStream;
	FileInputStream inputStream;

	RelativeLayout thisRelativeLayout;

	boolean needSendBookSyncMsg;

	RelativeLayout.LayoutParams videoCloseBtnParams;
	public ImageView videoCloseBtn;

	/**
	 * Builds the GIF view on the first call. Later calls show or hide it depending on its current
	 * visibility and SyncState, which is how closeAdditionalFile closes a GIF.
	 */
	public void startGIFPicture(String pathFileName) {
		if (isSingleSelect) {
			releaseViewsOfParent();
		}
		if (GIFpictureView == null) {
			try {
				if (SyncState != null && SyncState.equals("CLOSE")) {
					isOpening = false;
					return;
				}
				String path = Main.loader.getFilePath(pathFileName);
				File file = new File(path);
				// The raw file bytes feed the GIF decoder, and the bitmap is decoded only to read
				// its width and height.
				byte[] imgbytes = utility.getBytesFromFile(file);
				bitmap = Main.loader.LoadImage(pathFileName);

				GIFpictureView = new GifView(context);

				GIFpictureView.setBackgroundColor(Color.BLUE);
				GIFpictureView.setGifImage(imgbytes);
				GIFpictureView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
				GIFpictureView.setOnClickListener(GIFpictureOnClickListener);
				GIFpictureView.setTag(isSingleSelect);

				layoutParams2 = new LayoutParams(bitmap.getWidth(),
						bitmap.getHeight());
				// Automatic placement puts the GIF 20 pixels from the left, above or below the
				// hotspot. A bitmap larger than the parent is capped at the parent's width or
				// height before it is turned into a fraction.
				if (!useByXML) {
					layoutParams2.leftMargin = 20;
					if (location == Location.Upper) {
						layoutParams2.topMargin = layoutParams.topMargin
								- layoutParams2.height - 10;
					} else {
						layoutParams2.topMargin = layoutParams.topMargin
								+ layoutParams.height + 10;
					}
					JPGscaleX = layoutParams2.leftMargin
							/ (double) parentWidth;
					JPGscaleY = layoutParams2.topMargin
							/ (double) parentHeight;
					if (bitmap.getWidth() > parentWidth) {
						JPGscaleW = parentWidth
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					} else {
						JPGscaleW = bitmap.getWidth()
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					}
					if (bitmap.getHeight() > parentHeight) {
						JPGscaleH = parentHeight
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					} else {
						JPGscaleH = bitmap.getHeight()
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					}
				} else {
					JPGscaleX = X
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
					JPGscaleY = Y
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());

					if (W != 0) {
						JPGscaleW = W
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					} else {
						JPGscaleW = bitmap.getWidth()
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					}

					if (H != 0) {
						JPGscaleH = H
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					} else {
						JPGscaleH = bitmap.getHeight()
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					}

				}

				layoutParams2.leftMargin = (int) (JPGscaleX * parentWidth);
				layoutParams2.topMargin = (int) (JPGscaleY * parentHeight);
				layoutParams2.width = (int) (JPGscaleW * parentWidth);
				layoutParams2.height = (int) (JPGscaleH * parentHeight);

				GIFpictureView.setRotation((float)R);
				GIFpictureView.setLayoutParams(layoutParams2);
				DebugMessage.informationLog(DEV, "startGIFPicture",
						"layoutParams2.leftMargin= "
								+ layoutParams2.leftMargin + ", "
								+ layoutParams2.topMargin);
				// The container chosen here has to match the one release removes from, and both
				// use Config.isParentViewMethodEnable.
				if (Config.isParentViewMethodEnable) {
					parentView.addView(GIFpictureView);
				} else {
					imageSection.addView(GIFpictureView);
				}

				GIFpictureView.setVisibility(View.VISIBLE);
				GIFpictureView.bringToFront();

				sendBookSyncMessage("TAP");
				isOpening = true;

			} catch (OutOfMemoryError err) {
				DebugMessage.errorLog(DEV, "startGIFPicture",
						"OutOfMemoryError = " + err.toString());
				err.printStackTrace();
				isOpening = false;
			}

		} else {
			DebugMessage.informationLog(DEV, "startGIFPicture",
					"GIFpictureView!=null");
			if (GIFpictureView.getVisibility() == View.VISIBLE) {
				if (SyncState != null && SyncState.equals("TAP")) {
					GIFpictureView.setVisibility(View.VISIBLE);
					sendBookSyncMessage("TAP");
					isOpening = true;
				} else if (SyncState != null && SyncState.equals("CLOSE")) {
					GIFpictureView.setVisibility(View.INVISIBLE);
					sendBookSyncMessage("CLOSE");
					isOpening = false;
				} else {
					GIFpictureView.setVisibility(View.INVISIBLE);
					sendBookSyncMessage("CLOSE");
					isOpening = false;
				}
			} else if (GIFpictureView.getVisibility() == View.INVISIBLE) {
				if (SyncState != null && SyncState.equals("TAP")) {
					GIFpictureView.setVisibility(View.VISIBLE);
					sendBookSyncMessage("TAP");
					isOpening = true;
				} else if (SyncState != null && SyncState.equals("CLOSE")) {
					GIFpictureView.setVisibility(View.INVISIBLE);
					sendBookSyncMessage("CLOSE");
					isOpening = false;
				} else {
					GIFpictureView.setVisibility(View.VISIBLE);
					sendBookSyncMessage("TAP");
					isOpening = true;
				}

			}
		}

		try {
			((ViewGroup) parentView.getParent()).invalidate();
			((ViewGroup) ((ViewGroup) parentView.getParent()).getParent())
					.invalidate();
		} catch (Exception ex) {
			DebugMessage.errorLog(DEV, "startGIFPicture",
					"Exception = " + ex.toString());
		}
	}

	/**
	 * Distance between the finger and the hotspot's top-left at finger-down. Dragging subtracts it
	 * so the hotspot does not jump under the finger.
	 */
	private float diffTouchedX = 0, diffTouchedY = 0;
	
	/**
	 * Tapping the GIF only flips its visibility and changes neither isOpening nor sync state.
	 */
	private OnClickListener GIFpictureOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (GIFpictureView == null)
				return;
			if (GIFpictureView.getVisibility() == View.VISIBLE) {
				GIFpictureView.setVisibility(View.INVISIBLE);
			} else if (GIFpictureView.getVisibility() == View.INVISIBLE) {
				GIFpictureView.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Passes filePath to the controller's releaseAdditionalFileObject when an animation using this
	 * listener ends.
	 */
	private Animation.AnimationListener pictureAnimation = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Main.controller.releaseAdditionalFileObject(filePath);

		}
	};

	/**
	 * Toggles the swf. The first call builds a hidden container, and the check at the end then
	 * starts it; a later call on a visible container stops it and turns the page sound back on.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void startSWF(File fullFilePath) {
		if (viewView == null) {
			if (location == Location.Upper) {
				swfDefaultY = layoutParams.topMargin - layoutParams.height - 10;
			} else {
				swfDefaultY = layoutParams.topMargin + layoutParams.height + 10;
			}
			DebugMessage.informationLog(DEV, "startSWF", "flash top="
					+ swfDefaultY);
			// With neither X nor Y given, the default 400 by 300 box is centred. For
			// InitialTargetSize 1024 by 768 that gives X = 512-200 = 312 and Y = 384-150 = 234,
			// and SWFscaleX = 312/1024, about 0.305.
			if (!attributeDictionary.containsKey("X")
					&& !attributeDictionary.containsKey("Y")) {
				swfDefaultX = Double
						.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString())
						/ 2
						- swfDefaultWeight / 2;
				swfDefaultY = Double
						.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString())
						/ 2
						- swfDefaultHeight / 2;
				SWFscaleX = swfDefaultX
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				SWFscaleY = swfDefaultY
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
				DebugMessage.informationLog(DEV, "startSWF", "swfDefaultX="
						+ swfDefaultX + "   swfDefaultY=" + swfDefaultY);
			} else {
				// An X or Y of 0 or below counts as unset here, so the box is centred as above.
				if (X > 0 && Y > 0) {
					SWFscaleX = X
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
					SWFscaleY = Y
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());
				} else {
					swfDefaultX = Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString())
							/ 2
							- swfDefaultWeight / 2;
					swfDefaultY = Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString())
							/ 2
							- swfDefaultHeight / 2;
					SWFscaleX = swfDefaultX
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
					SWFscaleY = swfDefaultY
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());
				}
			}
			// A W of 0 or -1 falls back to the default 400 by 300 size; otherwise both W and H are
			// taken from the XML.
			if (W == -1 || W == 0) {
				SWFscaleW = swfDefaultWeight
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				SWFscaleH = swfDefaultHeight
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
			} else {
				SWFscaleW = W
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				SWFscaleH = H
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
			}
		
				viewView = new WebViewContainer(context);
				viewView.reScaling(parentWidth, parentHeight);
				FlashView = new WebView(context);

				FlashView.setWebViewClient(new WebViewClient());
				FlashView.getSettings().setJavaScriptEnabled(true);
				FlashView.getSettings().setAllowFileAccess(true);
				// JavaScript and file access are turned on for the local swf page, and the WebView
				// is drawn on a hardware layer with a transparent background.
				FlashView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				FlashView.setBackgroundColor(0x00000000);  //透明底
				
				DebugMessage.informationLog(DEV, "startSWF",
						"swf path=" + fullFilePath.getAbsolutePath());
				// With the cipher option on, the URL comes from Config.lcde for this path instead
				// of the raw file path.
				if (Config.isLeadconnCipher) {
					viewView.setUrl(Config.lcde
							.get_path_content_text(fullFilePath.getAbsolutePath()));
				} else {
					viewView.setUrl(fullFilePath.getAbsolutePath());
				}
				// Starts hidden so that the visibility check below takes the start branch on the
				// first call.
				viewView.setVisibility(View.INVISIBLE);
				if (Config.isParentViewMethodEnable) {
					parentView.addView(viewView);
				} else {
					imageSection.addView(viewView);
				}
			
		}

		// Playing the swf mutes the page's background music, and stopping it turns the sound back
		// on.
		if (viewView.getVisibility() == View.VISIBLE) {
			viewView.setVisibility(View.GONE);
			videoCloseBtn.setVisibility(View.GONE);
			viewView.stop();
			Main.controller.backgroundMusicController.turnOnSound();
		} else if (viewView.getVisibility() != View.VISIBLE)  {
			viewView.start();
			viewView.setVisibility(View.VISIBLE);
			videoCloseBtn.setVisibility(View.VISIBLE);
			Main.controller.backgroundMusicController.turnOffSound();
		}

	}

	/**
	 * Everything beyond releasing siblings runs only when Config.videoWithBorder is on. A repeated
	 * call on a video that is still registered closes it; otherwise any old frame is torn down and
	 * a fresh one is built and started.
	 */
	public void openMovie(File path) {
		if (isSingleSelect) {
			releaseViewsOfParent();
		}
		if (Config.videoWithBorder) {
			// A player still in the shared list means it is open, so this call acts as a close.
			// When no list was supplied this check cannot match, and a repeated call rebuilds the
			// player instead.
			if (VideoObjectListV2 != null && additionalVideoObject != null
					&& VideoObjectListV2.contains(additionalVideoObject)) {
				DebugMessage.informationLog(DEV, "openMovie",
						"VideoObjectListV2.contains this");
				backgroundLayout.setVisibility(View.GONE);
				additionalVideoObject.setVisibility(View.GONE);
				additionalVideoObject.stopVideo();
				additionalVideoObject.release();
				VideoObjectListV2.remove(additionalVideoObject);
				additionalVideoObject = null;
				removeBackgroundLayout();
				backgroundLayout = null;
				isOpening = false;
				return;
			}

			if (backgroundLayout != null) {
				backgroundLayout.setVisibility(View.GONE);
				if (additionalVideoObject != null) {
					additionalVideoObject.setVisibility(View.GONE);
					additionalVideoObject.stopVideo();
					additionalVideoObject.release();
					additionalVideoObject = null;
				}
				removeBackgroundLayout();
				backgroundLayout = null;
			}
			if (backgroundLayout == null) {
				
				// With no X, the 400-wide default is centred in the parent, so parentWidth 1000
				// gives X = 300. The same holds for Y with height 300.
				if (!attributeDictionary.containsKey("X")) {
					movieDefaultX = ((this.parentWidth / 2) - movieDefaultWeight / 2);
					MOVIEscaleX = movieDefaultX / this.parentWidth;
					X = movieDefaultX;
				} else {
					MOVIEscaleX = X
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
				}
				if (!attributeDictionary.containsKey("Y")) {
					movieDefaultY = ((this.parentHeight / 2) - movieDefaultHeight / 2);
					MOVIEscaleY = movieDefaultY / this.parentHeight;
					Y = movieDefaultY;
				} else {
					MOVIEscaleY = Y
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());
				}
				// With no W attribute both sides use the defaults. A W or H attribute of "0" uses
				// the default for that side only.
				if (!attributeDictionary.containsKey("W")) {
					MOVIEscaleW = movieDefaultWeight
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Width").toString());
					MOVIEscaleH = movieDefaultHeight
							/ Double.parseDouble(attributeDictionary.get(
									"InitialTargetSize.Height").toString());
					W = movieDefaultWeight;
					H = movieDefaultHeight;
				} else {
					if (Double.parseDouble(attributeDictionary.get("W")
							.toString()) == 0) {
						MOVIEscaleW = movieDefaultWeight
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
						W = movieDefaultWeight;
					} else {
						MOVIEscaleW = W
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
					}
					if (Double.parseDouble(attributeDictionary.get("H")
							.toString()) == 0) {
						MOVIEscaleH = movieDefaultHeight
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
						H = movieDefaultHeight;
					} else {
						MOVIEscaleH = H
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
					}
					DebugMessage.informationLog(DEV, "openMovie", "(X,Y,W,H) = "
							+ X + "," + Y + "," + W + "," + H);

				}

				// Registers the new player in the shared list, so the next openMovie or closeMovie
				// finds it and tears it down.
				additionalVideoObject = new VideoObjectV2(context);
				additionalVideoObject.introductionViewVer3 = introductionViewVer3;/*for intruduction view*/
				additionalVideoObject.setVideoObjectListV2(VideoObjectListV2);
				additionalVideoObject.setPage(page);/*for intruduction view*/
				additionalVideoObject.setParent(this.parentWidth,
						this.parentHeight);
				additionalVideoObject.closeButtonEnable = true;
				additionalVideoObject.setTag(isSingleSelect);
				additionalVideoObject.CloseHandler = videoCloseHandler;
				if(VideoObjectListV2 != null)VideoObjectListV2.add(additionalVideoObject);
				backgroundLayout = new RelativeLayout(context);
				bgParams = new LayoutParams((int) W, (int) H);
				backgroundLayout.setLayoutParams(bgParams);
				backgroundLayout.setBackgroundColor(Color.BLACK);
				
				// Outer frame in pixels. For example X 300 and W 400 with InitialTargetSize.Width
				// 1000 and parentWidth 1200 give leftMargin 360 and width 480.
				MOVIEOutscaleX = X
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				MOVIEOutscaleY = Y
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
				MOVIEOutscaleW = W
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				MOVIEOutscaleH = H
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
								
				bgParams.leftMargin = (int) (MOVIEOutscaleX * this.parentWidth);
				bgParams.topMargin = (int) (MOVIEOutscaleY * this.parentHeight);
				bgParams.width = (int) (MOVIEOutscaleW * this.parentWidth);
				bgParams.height = (int) (MOVIEOutscaleH * this.parentHeight);

				// The video sits inside the frame, inset by border on each side. With border 3 and
				// W 400, its width fraction is 394 divided by InitialTargetSize.Width.
				MOVIEscaleX = border
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				MOVIEscaleY = border
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
				MOVIEscaleW = (W - border * 2)
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Width").toString());
				MOVIEscaleH = (H - border * 2)
						/ Double.parseDouble(attributeDictionary.get(
								"InitialTargetSize.Height").toString());
				DebugMessage.informationLog(DEV, "openMovie",
						"(ScaleX, ScaleY, ScaleW, ScaleH) = " + MOVIEscaleX
								+ "," + MOVIEscaleY + "," + MOVIEscaleW + ","
								+ MOVIEscaleH);
				additionalVideoObject.setAttributeDictionary(attributeDictionary);
				DebugMessage.informationLog(DEV, "openMovie", "1");
				additionalVideoObject.parseXml(MOVIEscaleX, MOVIEscaleY,
						MOVIEscaleW, MOVIEscaleH, path.toString(), backgroundLayout);
				DebugMessage.informationLog(DEV, "openMovie", "2");
				additionalVideoObject.startVideo();
				DebugMessage.informationLog(DEV, "openMovie", "startVideo");
				// With the new controller, the scroll bar and centre button are hidden when the
				// video opens.
				if (Config.newVideoController) {
					additionalVideoObject.scrollBar.setVisibility(View.INVISIBLE);
					additionalVideoObject.centerButton
							.setVisibility(View.INVISIBLE);
				}
				additionalVideoObject.setVisibility(View.INVISIBLE);
				backgroundLayout.setVisibility(View.INVISIBLE);
				backgroundLayout.addView(additionalVideoObject);
				if (Config.additionalObjectLayerEnable) {
					if (parentView instanceof ImageSection) {
						((ImageSection) parentView).addViewByLayer(
								backgroundLayout, attributeDictionary);
						((ImageSection) parentView)
								.adjustLayerByBringToFront();
					} else {
						parentView.addView(backgroundLayout);
						parentView.invalidate();
					}
				} else {
					if (Config.isParentViewMethodEnable) {
						parentView.addView(backgroundLayout);
					} else {
						imageSection.addView(backgroundLayout);
					}
				}
				
				isOpening = true;
			}
			
			// The frame built above is always invisible at this point, so this block shows it,
			// mutes page music and starts playback.
			if(backgroundLayout.getVisibility() != View.VISIBLE) {
				backgroundLayout.setVisibility(View.VISIBLE);
				additionalVideoObject.setVisibility(View.VISIBLE);
				additionalVideoObject.bringToFront();
				Main.controller.backgroundMusicController.turnOffSound();
				additionalVideoObject.videoView.start();
				isOpening = true;
			}
			SyncState = null;
		}

	}

	/**
	 * Uses the same teardown as openMovie's close path. It only runs if the player is registered
	 * or a frame still exists.
	 */
	public void closeMovie(){
		DebugMessage.functionLog(DEV, "closeMovie");
		isOpening = false;
		if (VideoObjectListV2 != null && additionalVideoObject != null
				&& VideoObjectListV2.contains(additionalVideoObject)) {
			DebugMessage.informationLog(DEV, "closeMovie",
					"VideoObjectListV2.contains this");
			backgroundLayout.setVisibility(View.GONE);
			additionalVideoObject.setVisibility(View.GONE);
			additionalVideoObject.stopVideo();
			additionalVideoObject.release();
			VideoObjectListV2.remove(additionalVideoObject);
			additionalVideoObject = null;
			removeBackgroundLayout();
			backgroundLayout = null;
			isOpening = false;
			return;
		}

		if (backgroundLayout != null) {
			backgroundLayout.setVisibility(View.GONE);
			if (additionalVideoObject != null) {
				additionalVideoObject.setVisibility(View.GONE);
				additionalVideoObject.stopVideo();
				additionalVideoObject.release();
				additionalVideoObject = null;
			}
			removeBackgroundLayout();
			backgroundLayout = null;
		}
	}

	/**
	 * Needs a non-null backgroundLayout; it does nothing when the frame is already detached.
	 */
	private void removeBackgroundLayout() {
		ViewGroup bgParent = (ViewGroup) backgroundLayout.getParent();
		if (bgParent != null) {
			bgParent.removeView(backgroundLayout);
		}
	}
	/**
	 * Handed to the video player as its CloseHandler. When the player closes itself, this handler
	 * marks the object closed and sends CLOSE.
	 */
	Handler videoCloseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isOpening = false;
			sendBookSyncMessage("CLOSE");
		}
	};
	
	/**
	 * Tapping the close button while the swf shows hides and stops it, restores sound, and drops
	 * both references so the next startSWF builds a new container.
	 */
	public OnClickListener videoCloseBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (viewView.getVisibility() == View.VISIBLE) {
				viewView.setVisibility(View.GONE);
				videoCloseBtn.setVisibility(View.GONE);
				viewView.stop();
				Main.controller.backgroundMusicController.turnOnSound();
				viewView = null;
				FlashView = null;
				isOpening = false;
				return;
			}

			if (viewView.getVisibility() != View.VISIBLE) {
				viewView.setVisibility(View.VISIBLE);
				videoCloseBtn.setVisibility(View.VISIBLE);
				viewView.start();
				Main.controller.backgroundMusicController.turnOffSound();
				return;
			}
		}
	};

	/**
	 * Hides the video player when playback completes.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			DebugMessage.informationLog(DEV, "videoCompletion", "影片播完");
			additionalVideoObject.setVisibility(View.GONE);
		}
	};

	/**
	 * Placeholder until AdditionalFileInitial sets it through checkLocation.
	 */
	Location location = Location.Upper;

	/**
	 * Shared open/closed flag. The tap listeners use it to choose open or close, the open and
	 * close methods use it as a guard, and completion handlers reset it.
	 */
	public boolean isOpening = false;

	/**
	 * Keeps its own copy of the offset, which AdditionalFileInitial adds to the XML X and Y.
	 */
	@Override
	public void setOutXY(double x, double y) {
		super.setOutXY(x, y);
		this.outX = x;
		this.outY = y;
	}

	double outX = 0;
	double outY = 0;
	/**
	 * Applies the colour in arg1 through a Handler message, so the change runs on the handler's
	 * looper thread.
	 */
	private Handler setBackgroundColorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setBackgroundColor(msg.arg1);
		}
	};

	/**
	 * Takes down every view this object built, from the container that
	 * Config.isParentViewMethodEnable selects. It also stops the addition music when that music is
	 * kept aside.
	 */
	@Override
	public void release() {
		DebugMessage.functionLog(DEV, "release");
		if (Config.additionalObjectLayerEnable) {
			DebugMessage.informationLog(DEV, "release",
					"Config.additionalObjectLayerEnable:"
							+ Config.additionalObjectLayerEnable);
			if (parentView instanceof ImageSection) {
				DebugMessage.informationLog(DEV, "release",
						" Is ImageSection");
				((ImageSection) parentView).removeViewFromLayerDic(
						pictureView, attributeDictionary);
			}
		}
		isOpening = false;
		if(Config.keepAsideAudioOnOpeningAdditionMusic && Main.controller.additionMusicController.SoundPlayer!=null){
			Main.controller.additionMusicController.SoundPlayer.stop();
		}
		if (pictureView != null) {
			// The bitmap is recycled before its view is removed. pictureView and GIFpictureView
			// share this one bitmap field.
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (Config.isParentViewMethodEnable) {
				parentView.removeView(pictureView);
			} else {
				imageSection.removeView(pictureView);
			}
			pictureView = null;
		}
		if (backgroundLayout != null) {
			backgroundLayout.removeAllViews();
			if (Config.isParentViewMethodEnable) {
				parentView.removeView(backgroundLayout);
			} else {
				imageSection.removeView(backgroundLayout);
			}
		}
		if (viewView != null) {
			viewView.stop();
			viewView.removeAllViews();
			if (Config.isParentViewMethodEnable) {
				parentView.removeView(viewView);
			} else {
				imageSection.removeView(viewView);
			}
			// The WebView is destroyed only after its container has been emptied and detached.
			FlashView.destroy();
			viewView = null;
		}
		if (additionalVideoObject != null) {
			if (Config.isParentViewMethodEnable) {
				parentView.removeView(additionalVideoObject);
			} else {
				imageSection.removeView(additionalVideoObject);
			}
			additionalVideoObject.release();
			additionalVideoObject = null;

		}

		if (GIFpictureView != null) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (Config.isParentViewMethodEnable) {
				parentView.removeView(GIFpictureView);
			} else {
				imageSection.removeView(GIFpictureView);
			}
			GIFpictureView = null;
		}
		FlashView = null;
	}

	/**
	 * Re-applies every stored fraction for a new parent size. For example scaleX 0.25 with
	 * parentWidth 800 gives leftMargin 200. With automatic placement the picture's top is taken
	 * again from the hotspot so it stays attached above or below it.
	 */
	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		layoutParams.leftMargin = (int) (scaleX * parentWidth);
		layoutParams.topMargin = (int) (scaleY * parentHeight);
		layoutParams.width = (int) (scaleW * parentWidth);
		layoutParams.height = (int) (scaleH * parentHeight);
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		if (bitmap != null) {
			layoutParams2.leftMargin = (int) (JPGscaleX * parentWidth);
			layoutParams2.width = (int) (parentWidth * JPGscaleW);
			layoutParams2.height = (int) (JPGscaleH * parentHeight);
			if (!useByXML) {
				if (location == Location.Upper) {
					layoutParams2.topMargin = layoutParams.topMargin
							- layoutParams2.height - 10;
				} else {
					layoutParams2.topMargin = layoutParams.topMargin
							+ layoutParams.height + 10;
				}
			} else {
				layoutParams2.topMargin = (int) (parentHeight * JPGscaleY);
			}
		}
		// The container is rescaled only when a WebView exists.
		if (FlashView != null) {
			viewView.reScaling(parentWidth, parentHeight);
		}
		if (Config.videoWithBorder) {
			if (bgParams != null) {
				bgParams.leftMargin = (int) (MOVIEOutscaleX * this.parentWidth);
				bgParams.topMargin = (int) (MOVIEOutscaleY * this.parentHeight);
				bgParams.width = (int) (MOVIEOutscaleW * this.parentWidth);
				bgParams.height = (int) (MOVIEOutscaleH * this.parentHeight);
				if (additionalVideoObject != null) {
					additionalVideoObject.reScaling(parentWidth, parentHeight);
				}
			}
		}
		// Keeps the hit box in step with the new layout for hitTest.
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
	}

	/**
	 * For example, with parentHeight 768 a hotspot at top 500 is past 384 and returns Upper, so
	 * content opens above it. A top of exactly 384 returns Down.
	 */
	public Location checkLocation() {
		if (layoutParams.topMargin > parentHeight / 2) {
			return Location.Upper;
		} else {
			return Location.Down;
		}
	}

	/**
	 * Releases every sibling AdditionalFileObject in thisRelativeLayout that is single-select,
	 * skipping this instance by reference. If thisRelativeLayout is unset, the exception is logged
	 * and nothing is released.
	 */
	private void releaseViewsOfParent(){
		try {
			for (int i = 0; i < thisRelativeLayout.getChildCount(); i++) {
				if (thisRelativeLayout.getChildAt(i) instanceof AdditionalFileObject) {
	
					if ((AdditionalFileObject) thisRelativeLayout.getChildAt(i) == this) {
						DebugMessage.informationLog(DEV, "releaseViewsOfParent",
								"skip self");
					} else {
						if (((AdditionalFileObject) thisRelativeLayout
								.getChildAt(i)).isSingleSelect) {
							DebugMessage
									.informationLog(
											DEV,
											"releaseViewsOfParent",
											"releaseViewsOfParent "
													+ ((AdditionalFileObject) thisRelativeLayout
															.getChildAt(i))
															.getIdentifier());
							((AdditionalFileObject) thisRelativeLayout
									.getChildAt(i)).release();
	
						}
					}
	
				}
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "releaseViewsOfParent",
					"releaseViewsOfParent = " + e.toString());
		}
		
	}
	
	public void setThisRelativeLayout(RelativeLayout me) {
		thisRelativeLayout = me;
	}

	/**
	 * Prefers the loader's media path and falls back to the resource directory under the target
	 * directory when that file does not exist.
	 */
	private File getRealFile(String fileName) {
		String movie = Main.loader.LoadMedia(fileName);

		File f = new File(movie);
		if (!f.exists()) {
			f = new File(Config.getTargetDirectoryPath() + File.separator
					+ Config.ResourceDirectoryPath + File.separator + fileName);
		}
		DebugMessage.informationLog(DEV, "getRealFile", "AdditionalFileOpen = "
				+ f.getPath());
		return f;
	}

	/**
	 * Optional music played with a picture or GIF, read from "AudioPathFileName".
	 */
	public String additionBackgroundMusicFile = null;

	/**
	 * Finger-down time in nanoseconds, used to tell a tap from a long press.
	 */
	long downTime ;
	
	
	/**
	 * Does nothing without a file. Otherwise it pauses other music through keepAllMusicAndStop,
	 * then loads and plays this file; any exception is only logged.
	 */
	public void openBackgroundMusicWithAdditionalImage(){
		if (additionBackgroundMusicFile != null && additionBackgroundMusicFile.length()>0) {
			try{
				DebugMessage.informationLog(DEV, "openBackgroundMusicWithAdditionalImage", "backgroundMusicFileName start -> " + additionBackgroundMusicFile);
				Main.controller.keepAllMusicAndStop();
				Main.controller.additionMusicController.loadSound(additionBackgroundMusicFile);
				Main.controller.additionMusicController.playSound(false);
			}catch(Exception e){
				DebugMessage.errorLog(DEV, "openBackgroundMusicWithAdditionalImage", "AdditionalBackgroundMusic Exception = "+e.getMessage());
			}
		}
	}
	
	/**
	 * Stops the music only if the addition player is still playing, then resumes the page's music.
	 */
	public void stopBackgroundMusicWithAdditionalImage(){
		if (additionBackgroundMusicFile != null && additionBackgroundMusicFile.length()>0) {
			if (Main.controller.additionMusicController.SoundPlayer.isPlaying()) {
				Main.controller.additionMusicController.SoundPlayer.stop();
				Main.controller.resumeAllMusic(page);
			}
		}
	}

	/**
	 * Plays the linked animation even when already open. It opens only a closed object and marks
	 * it open before dispatching. Files are opened by type only when
	 * Config.additionalFileNotUseIntent is on; otherwise the call just marks the object open and
	 * sends TAP.
	 */
	public void openAdditionalFile(boolean needSendBookSyncMsg){
		animationPlay();
		DebugMessage.informationLog(DEV, "openAdditionalFile", "openAdditionalFile: current opening = " + isOpening);
		this.needSendBookSyncMsg = needSendBookSyncMsg;
		DebugMessage.informationLog(DEV, "openAdditionalFile", "filePath = " + filePath);
		if (filePath != null && !isOpening) {
			String extName = filePath.substring(filePath.lastIndexOf(".") + 1)
					.trim().toLowerCase();
			isOpening = true;
			DebugMessage.informationLog(DEV, "openAdditionalFile", "onClick:  fileName = " + filePath);
			DebugMessage.informationLog(DEV, "openAdditionalFile", "onClick:  extName = " + extName);
			sendBookSyncMessage("TAP");
			if (Config.additionalFileNotUseIntent) {
				if (extName.compareTo("swf") == 0) {
					DebugMessage.informationLog(DEV, "openAdditionalFile", "click swf");
					startSWF(getRealFile(filePath));
				} else if (extName.equals("jpg") || extName.equals("bmp") || extName.equals("png")) {
					DebugMessage.informationLog(DEV, "openAdditionalFile", "startPicture");
					// The TinCan record types are 1 for pictures and GIFs, 3 for mp3 and 2 for
					// mp4.
					upLoadTinCanRecode(1,attributeDictionary.get("PathFileName").toString());
					openPicture(filePath);
					openBackgroundMusicWithAdditionalImage();
				} else if (extName.equals("gif")) {
					DebugMessage.informationLog(DEV, "openAdditionalFile", "click gif");
					upLoadTinCanRecode(1,attributeDictionary.get("PathFileName").toString());
					startGIFPicture(filePath);
					openBackgroundMusicWithAdditionalImage();
				} else if (extName.equals("mp3")) {
					DebugMessage.informationLog(DEV, "openAdditionalFile", "click mp3");
					DebugMessage.informationLog(DEV, "openAdditionalFile", "isShowPlayingState = " + isShowPlayingState);
					DebugMessage.informationLog(DEV, "openAdditionalFile", "audioIsCompleted = " + audioIsCompleted);
					upLoadTinCanRecode(3,attributeDictionary.get("PathFileName").toString());
					try {
						// If something is playing it is stopped first. Tapping the same file that
						// is playing leaves it stopped, so the tap works as a toggle; a different
						// file is loaded and played.
						if (Main.controller.additionMusicController.SoundPlayer.isPlaying()) {
							DebugMessage.informationLog(DEV, "openAdditionalFile", "SoundPlayer isPlaying.");
							String currentFileName = Main.controller.additionMusicController.currentFileName();
							Main.controller.additionMusicController.stopAdditionalMusic();
							if (currentFileName != null && currentFileName.equals(filePath)) {
							}else{
								Main.controller.additionMusicController.loadSound(filePath);
								// With the playing state shown, the completion event restores the
								// hotspot colour and resets isOpening when the track ends.
								if(isShowPlayingState){
									Main.controller.additionMusicController.playSound(additionMusicCompleteEvent,this);
								}else{
									Main.controller.additionMusicController.playSound(false);
								}
							}
						} else {
							Main.controller.additionMusicController.loadSound(filePath);
							if(isShowPlayingState){
								Main.controller.additionMusicController.playSound(additionMusicCompleteEvent,this);
							}else{
								Main.controller.additionMusicController.playSound(false);
							}
						}
						// Unless aside audio is kept, the page's media player is stopped so two
						// tracks do not play at once.
						if(!Config.keepAsideAudioOnOpeningAdditionMusic){
							if (Main.controller.mediaPlayController.SoundPlayer.isPlaying()) {
								Main.controller.mediaPlayController.SoundPlayer.stop();
							}
						}
						// The tint applies when there is no BackgroundXFileName, or when it is
						// empty and the playing state is shown.
						if (!attributeDictionary.containsKey("BackgroundXFileName") 
								|| (attributeDictionary.get("BackgroundXFileName").equals("") && isShowPlayingState)) {
							int brush = playingStateHitBrushColor;
							// A hit brush equal to JALSANOR_TRANSPARENT_COLOR means no tint and
							// becomes fully transparent. Any other brush keeps its RGB and gets a
							// fixed alpha of 0x1A (26/255, about 10% opacity). For example,
							// 0xFF8000 gives "ff", "80" and "00", so the result is #1Aff8000.
							if(brush == JALSANOR_TRANSPARENT_COLOR){
								brush = Color.TRANSPARENT;
							}else{
								String transparent,red, green, blue;
								transparent = "1A";
								red = String.format("%2s", Integer.toHexString(Color.red(brush))).replace(' ', '0');
								green = String.format("%2s", Integer.toHexString(Color.green(brush))).replace(' ', '0');
								blue = String.format("%2s", Integer.toHexString(Color.blue(brush))).replace(' ', '0');
								String A_R_G_B = transparent + red + green + blue;
								brush = Color.parseColor("#" + A_R_G_B);
							}
							audioIsCompleted = false;
							Message msg = new Message();
							msg.arg1 = brush;
							// The colour change goes through setBackgroundColorHandler instead of
							// being set directly.
							setBackgroundColorHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						DebugMessage.errorLog(DEV, "openAdditionalFile", "Exception e: " + e.toString());
					}
				} else if (extName.equals("mp4")) {
					DebugMessage.informationLog(DEV, "openAdditionalFile", "click mp4");
					upLoadTinCanRecode(2,attributeDictionary.get("PathFileName").toString());
					openMovie(getRealFile(filePath));
				}
			}
		}
	}
	
	/**
	 * Plays only mp3 files, and each finished track asks imageSection for the next entry in the
	 * list. The extension is not lowercased here, so "MP3" does not match.
	 */
	public void openAdditionalFileBySequensePlay(boolean needSendBookSyncMsg,ArrayList<String> SequensePlayIdentifierList){
		this.SequensePlayIdentifierList = SequensePlayIdentifierList; 
		animationPlay();
		DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "openAdditionalFile: current opening = " + isOpening);
		this.needSendBookSyncMsg = needSendBookSyncMsg;
		DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "filePath = " + filePath);
		if (filePath != null && !isOpening) {
			String extName = filePath.substring(filePath.lastIndexOf(".") + 1)
					.trim();
			isOpening = true;
			DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "onClick:  fileName = " + filePath);
			DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "onClick:  extName = " + extName);
			sendBookSyncMessage("TAP");
			if (Config.additionalFileNotUseIntent) {
				if (extName.equals("mp3")) {
					DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "click mp3");
					DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "isShowPlayingState = " + isShowPlayingState);
					DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "audioIsCompleted = " + audioIsCompleted);
					upLoadTinCanRecode(3,attributeDictionary.get("PathFileName").toString());
					try {
						if (Main.controller.additionMusicController.SoundPlayer.isPlaying()) {
							DebugMessage.informationLog(DEV, "openAdditionalFileBySequensePlay", "SoundPlayer isPlaying.");
							String currentFileName = Main.controller.additionMusicController.currentFileName();
							Main.controller.additionMusicController.stopAdditionalMusic();
							if (currentFileName!=null && currentFileName.equals(filePath)) {
								
							}else{
								Main.controller.additionMusicController.loadSound(filePath);
								Main.controller.additionMusicController.playSound(sequensePlayAdditionMusicCompleteEvent,this);
							}
						} else {
							Main.controller.additionMusicController.loadSound(filePath);
							Main.controller.additionMusicController.playSound(sequensePlayAdditionMusicCompleteEvent,this);
						}
						if(!Config.keepAsideAudioOnOpeningAdditionMusic){
							if (Main.controller.mediaPlayController.SoundPlayer.isPlaying()) {
								Main.controller.mediaPlayController.SoundPlayer.stop();
							}
						}
						if (!attributeDictionary.containsKey("BackgroundXFileName") 
								|| (attributeDictionary.get("BackgroundXFileName").equals("") && isShowPlayingState)) {
							int brush = playingStateHitBrushColor;
							if(brush == JALSANOR_TRANSPARENT_COLOR){
								brush = Color.TRANSPARENT;
							}else{
								String transparent,red, green, blue;
								transparent = "1A";
								red = String.format("%2s", Integer.toHexString(Color.red(brush))).replace(' ', '0');
								green = String.format("%2s", Integer.toHexString(Color.green(brush))).replace(' ', '0');
								blue = String.format("%2s", Integer.toHexString(Color.blue(brush))).replace(' ', '0');
								String A_R_G_B = transparent + red + green + blue;
								brush = Color.parseColor("#" + A_R_G_B);
							}
							audioIsCompleted = false;
							Message msg = new Message();
							msg.arg1 = brush;
							setBackgroundColorHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						DebugMessage.errorLog(DEV, "openAdditionalFile",
								"Exception e: " + e.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Creates the shared uploader the first time it is needed. Records are sent only when
	 * Config.TinCanRecode is on, tagged with the current slice and the type code.
	 */
	private void upLoadTinCanRecode(int type,String filePath){
		if(Config.TinCanRecode){
			if(Main.controller.tinCanUpLoader == null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			BooksJsonObject book = new BooksJsonObject(Main.controller.CurrentSlice, type, filePath);
			Main.controller.tinCanUpLoader.upLoadRecode("BooksClick", book);
		}
	}
	
	/**
	 * Plays the named animation on the current slice when one is set.
	 */
	public void animationPlay(){
		if(animationName!=null){
			
			Main.controller.currentProcedureSlice().playAnimation(animationName);
		}	
	}
	
	/**
	 * Mirror of openAdditionalFile: it acts only on an open object, marks it closed and sends
	 * CLOSE. The swf and GIF branches call the same toggling start methods, which hide a visible
	 * view.
	 */
	public void closeAdditionalFile(boolean needSendBookSyncMsg){
		DebugMessage.informationLog(DEV, "closeAdditionalFile", "closeAdditionalFile: current opening = " + isOpening);
		this.needSendBookSyncMsg = needSendBookSyncMsg;
		DebugMessage.informationLog(DEV, "closeAdditionalFile", "filePath = " + filePath);
		if (filePath != null && isOpening) {
			String extName = filePath.substring(filePath.lastIndexOf(".") + 1)
					.trim().toLowerCase();
			isOpening = false;
			DebugMessage.informationLog(DEV, "closeAdditionalFile", "onClick:  fileName = " + filePath);
			DebugMessage.informationLog(DEV, "closeAdditionalFile", "onClick:  extName = " + extName);
			sendBookSyncMessage("CLOSE");
			if (Config.additionalFileNotUseIntent) {
				if (extName.compareTo("swf") == 0) {
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "click swf");
					startSWF(getRealFile(filePath));
				} else if (extName.equals("jpg") || extName.equals("bmp") || extName.equals("png")) {
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "startPicture");
					closePicture();
					stopBackgroundMusicWithAdditionalImage();
				} else if (extName.equals("gif")) {
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "click gif");
					startGIFPicture(filePath);
					
				} else if (extName.equals("mp3")) {
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "click mp3");
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "isShowPlayingState = " + isShowPlayingState);
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "audioIsCompleted = " + audioIsCompleted);
					// Stops the track if it is still playing, and resumes the page's music unless
					// aside audio is kept.
					if (Main.controller.additionMusicController.SoundPlayer.isPlaying()) {
						DebugMessage.informationLog(DEV, "closeAdditionalFile", "SoundPlayer isPlaying.");
						Main.controller.additionMusicController.stopAdditionalMusic();
					}
					if(!Config.keepAsideAudioOnOpeningAdditionMusic){
						Main.controller.resumeAllMusic(page);
					}
					if (!attributeDictionary.containsKey("BackgroundXFileName")) {
						int brush = additionalFileObject.playingStateHitBrushColor;
						if(brush == JALSANOR_TRANSPARENT_COLOR){
							brush = Color.TRANSPARENT;
						}else{
							String transparent,red, green, blue;
							transparent = "1A";
							red = String.format("%2s", Integer.toHexString(Color.red(brush))).replace(' ', '0');
							green = String.format("%2s", Integer.toHexString(Color.green(brush))).replace(' ', '0');
							blue = String.format("%2s", Integer.toHexString(Color.blue(brush))).replace(' ', '0');
							String A_R_G_B = transparent + red + green + blue;
							brush = Color.parseColor("#" + A_R_G_B);
						}
						// Sets the tint when the audio had already completed and the initial brush
						// while it was still playing. It then marks the audio completed.
						additionalFileObject.setBackgroundColor(additionalFileObject.audioIsCompleted
								? brush : additionalFileObject.playingStateInitBrushColor);
					}
					audioIsCompleted = true;
				} else if (extName.equals("mp4")) {
					DebugMessage.informationLog(DEV, "closeAdditionalFile", "click mp4");
					closeMovie();
				}
			}
		}
	}
	
	/**
	 * Sends only when sync is enabled and this device is the sender or observable. For example
	 * page 3, Identifier "A1" and TAP give "3,A1,TAP". With a parentParams of "G:" the message is
	 * "3,G:A1:TAP", so parentParams has to carry its own separator.
	 */
	@Override
	public void sendBookSyncMessage(String state) {
		DebugMessage.informationLog(DEV, "sendBookSyncMessage",
				"Identifier=" + Identifier + " state=" + state);
		if (Config.screenSynchronousEnable) {
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
					|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
				if (!parentParams.equals("")) {
					Main.controller.sendBookSyncMessage(page + ","
							+ parentParams + Identifier + ":" + state);
				} else {
					Main.controller.sendBookSyncMessage(page + "," + Identifier
							+ "," + state);
				}
			}
		}
	}

	@Override
	public void startAction() {
	}

	/**
	 * Stops only an mp3 that is still playing and not yet completed, and marks it completed. The
	 * extension check here is case-sensitive.
	 */
	@Override
	public void stopAction() {
		if (filePath != null && filePath.contains(".")
				&& filePath.substring(filePath.lastIndexOf(".") + 1).trim().equals("mp3")
				&& Main.controller.additionMusicController.SoundPlayer.isPlaying()
				&& !audioIsCompleted) {
			Main.controller.additionMusicController.stopAdditionalMusic();
			audioIsCompleted = true;
		}
	}

	/**
	 * A replayed TAP opens with SyncState set to "TAP" so the open paths do not cancel, then
	 * clears it. A CLOSE closes. Anything else is passed to the video player if one exists.
	 */
	@Override
	public void startSync(String params) {
		DebugMessage.informationLog(DEV, "startSync", "params=" + params);
		if (params.indexOf("TAP") == 0) {
			SyncState = "TAP";
			openAdditionalFile(false);
			SyncState = null;
		} else if (params.indexOf("CLOSE") == 0) {
			closeAdditionalFile(false);
		}else{
			if(additionalVideoObject!=null){
				additionalVideoObject.startSync(params);
			}
		}
	}

	@Override
	public String getXFileName() {
		return attributeDictionary.get("PathFileName").toString();
	}

	@Override
	public void setXFileName(String xFileName) {
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	public int getPlayingStateInitBrushColor() {
		return playingStateInitBrushColor;
	}

	public int getPlayingStateInitBorderColor() {
		return playingStateInitBorderColor;
	}

	public int getPlayingStateInitBorderWidth() {
		return playingStateInitBorderWidth;
	}

	public boolean getIsShowPlayingState() {
		return isShowPlayingState;
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	private ImageView highlightView;

	/**
	 * True once the mp3 has finished or been stopped; it controls stopAction and the tint choice
	 * on close.
	 */
	boolean audioIsCompleted = false;


	/**
	 * Clears the current section's isPlayingAdditionalFileObject flag, then toggles open or close
	 * from isOpening.
	 */
	public OnClickListener additionalFileOpenListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DebugMessage.informationLog(DEV, "additionalFileOpenListener.onClick",
					DEV + ".additionalFileOpenListener.onClick isOpening = " + isOpening);
			if(Config.clickHighlight){
				ClickOperation.playClickHighLight(additionalFileObject.highlightView);
			}
			Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice).isPlayingAdditionalFileObject = false;
			if(isOpening){
				closeAdditionalFile(true);
			}else{
				openAdditionalFile(true);
			}
		}
	};
	/**
	 * Consumes every event. A finger-up inside the view within 500 ms of finger-down toggles the
	 * file, so an up after 320 ms opens or closes and one after 600 ms does nothing. In edit mode
	 * a move drags the hotspot.
	 */
	public OnTouchListener additionalFileOpenTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DebugMessage.informationLog(DEV, "additionalFileOpenTouchListener.onTouch",
					DEV + ".additionalFileOpenTouchListener.onTouch isOpening = " + isOpening);
			Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice).isPlayingAdditionalFileObject = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downTime = System.nanoTime();
				ClickOperation.showHighLight(additionalFileObject.highlightView);
				// Raw screen coordinates minus the section's and hotspot's margins give the
				// finger's offset inside the hotspot.
				diffTouchedX = event.getRawX()
						- (imageSection.layoutParams.leftMargin + layoutParams.leftMargin);
				diffTouchedY = event.getRawY()
						- (imageSection.layoutParams.topMargin + layoutParams.topMargin);
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (GlobalSetting.isEditBook) {
					layoutParams.leftMargin = (int) (event.getRawX()
							- imageSection.layoutParams.leftMargin - diffTouchedX);
					layoutParams.topMargin = (int) (event.getRawY()
							- imageSection.layoutParams.topMargin - diffTouchedY);
					additionalFileObject.requestLayout();
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				ClickOperation.hideHighLight(additionalFileObject.highlightView);
				float upx = event.getX();
				float upy = event.getY();
				if (upx > -1 && upx <= v.getLayoutParams().width
						&& upy > -1 && upy <= v.getLayoutParams().height) {
					// Nanoseconds divided by 1,000,000 give milliseconds.
					long duration = (System.nanoTime() - downTime)/1000000;
					if(duration<500){
						if(isOpening){
							closeAdditionalFile(true);
						}else{
							openAdditionalFile(true);
						}
					}
				}
			}	
			return true;
		}
	};


	/**
	 * Marks the track finished and closed and restores the initial background colour.
	 */
	public MediaPlayer.OnCompletionListener additionMusicCompleteEvent = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			DebugMessage.informationLog(DEV, "additionMusicCompleteEvent.onCompletion",
					DEV + ".additionMusicCompleteEvent.onCompletion isOpening = " + isOpening +", Identifier = "+ Identifier);
			audioIsCompleted = true;
			isOpening = false;
			setBackgroundColor(playingStateInitBrushColor);
		}
	};
	
	/**
	 * Does the same as additionMusicCompleteEvent, then asks imageSection to play the entry after
	 * this Identifier in the sequence list.
	 */
	public MediaPlayer.OnCompletionListener sequensePlayAdditionMusicCompleteEvent = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			DebugMessage.informationLog(DEV, "additionMusicCompleteEvent.onCompletion",
					DEV + ".sequensePlayAdditionMusicCompleteEvent.onCompletion isOpening = " + isOpening +", Identifier = "+ Identifier);
			audioIsCompleted = true;
			isOpening = false;
			setBackgroundColor(playingStateInitBrushColor);
			if(imageSection!=null){
				//For playing next additionalFileObject of SequensePlayList to music player if it has.
				imageSection.playAdditionalFileObject(SequensePlayIdentifierList,Identifier);
			}
		}
	};

	/**
	 * Prefix placed before Identifier in sync messages; empty selects the plain
	 * "page,Identifier,state" form.
	 */
	public String parentParams = "";

	

	/**
	 * Handles taps on the opened picture. A double tap toggles full screen, and a confirmed single
	 * tap hides the picture, stops its music, leaves level-one full screen and sends CLOSE. Since
	 * this class implements OnDoubleTapListener, GestureDetector also uses it for double-tap
	 * callbacks.
	 */
	class PictureOnTouchListener implements OnTouchListener,
			GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
		GestureDetector mGestureDetector;

		public PictureOnTouchListener() {
			mGestureDetector = new GestureDetector(this);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			DebugMessage.functionLog(DEV, "PictureOnTouchListener.onDoubleTap");
			fullScreenViewController.doubleTapEvent();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			DebugMessage.functionLog(DEV, "PictureOnTouchListener.onSingleTapConfirmed");
			if (pictureView == null) {
				DebugMessage.informationLog(DEV,
						"PictureOnTouchListener.onSingleTapConfirmed",
						"pictureView = null");
				return true;
			} else if (pictureView.getVisibility() == View.VISIBLE) {
				pictureView.setVisibility(View.INVISIBLE);
				stopBackgroundMusicWithAdditionalImage();
				if(GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne){
					fullScreenViewController.doubleTapEvent();
				}
			}
			
			needSendBookSyncMsg = true;
			sendBookSyncMessage("CLOSE");
			isOpening = false;
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DebugMessage.functionLog(DEV, "PictureOnTouchListener.onTouch");
			return mGestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		/**
		 * Returning true on finger-down makes onTouchEvent return true, so the view keeps getting
		 * the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}
	
	private boolean shouldDelete = false;
	
	/**
	 * Writes the current bounds and the section size into attributeDictionary and returns that
	 * same map, so callers see and share the updated values.
	 */
	@Override
	public HashMap<String, Object> getAttribute(){
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", imageSection.layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", imageSection.layoutParams.height);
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

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();
	}
	
	private Rect thisRect = null;
	/**
	 * Only in edit mode: a hotspot that overlaps the given rectangle is marked for deletion and
	 * dimmed to 70% alpha by a zero-length animation kept with fillAfter. cancleDelete or a later
	 * miss clears it.
	 */
	@Override
	public void hitTest(Rect rect) {
		if(GlobalSetting.isEditBook){
			shouldDelete = Rect.intersects(rect, thisRect);
			if(shouldDelete){
				AlphaAnimation anim = new AlphaAnimation(0.7f, 0.7f);    
				anim.setDuration(0);
				anim.setFillAfter(true);
				startAnimation(anim);
			}else{
				this.clearAnimation();
			}
		}
		
	}

	/**
	 * Erasing removes all opened views through release.
	 */
	@Override
	public void erase() {
		release();
	}

}
