/*
 * A tappable rectangle on a book page that opens an introduction panel over the page. initial
 * stores the parent size and calls parseXml, which turns the XML bounds into fractions of
 * InitialTargetSize, lays the object out, and picks a tap handler from Version and AR. For Version
 * 3.0, open and close add or remove an IntroductionViewVer3 in parentView, play the attached
 * audio, and send TAP or CLOSE sync messages that startSync replays on other devices. Other
 * versions add a plain IntroductionView. setParentView must be called before the first tap,
 * because every open path adds the panel to parentView.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 顯示flash工具組件Introduction的互動物件
 * XML範例
 * 		<Introduction Identifier="Introduction_0_4" Rotate="0.0" AudioPathFileName="AUDIO.mp3" Version="3.0">
			<BoundaryPoint>
				<Bounds>
					<Location X="11.0" Y="135.512" />
					<Size Width="59.0" Height="33.0" />
				</Bounds>
			</BoundaryPoint>
			<InitialTargetSize Width="1028.9417" Height="609.4667" />
		</Introduction>
 * 
 * Version為3.0時，以IntroductionViewVer3顯示文字、圖片及聲音；其他版本以IntroductionView顯示。
 * 若有AudioPathFileName，開啟時先停止目前的聲音，再播放其聲音。
 * @see IntroductionViewVer3
 */
public class IntroductionObject extends RectangleObject implements ScaleAbleObject, SyncAbleObject, WhiteboardObject {
	// 基本物件變數
	final String DEV="IntroductionObject";
	/**
	 * Last size given to initial or reScaling; reScaling divides by the old values before
	 * replacing them.
	 */
	public int parentWidth=0, parentHeight=0;
	/**
	 * Outer parent size handed to the Ver3 panel; reScaling scales it by the same ratio as the
	 * parent.
	 */
	public int outParentWidth=0, outParentHeight=0;
	int parentWidth2, parentHeight2;
	/**
	 * True while this object's panel is open; every tap handler toggles on it.
	 */
	public boolean visible=false;
	/**
	 * Position and size as fractions of InitialTargetSize, so layout can be rebuilt for any parent
	 * size without parsing the XML again.
	 */
	private double scaleX, scaleY;      //控制該區域的物件的地方
	private double scaleW, scaleH;

	// Ver3的介紹視窗
	IntroductionViewVer3 introductionView;

	public RelativeLayout.LayoutParams layoutParams;
	public ViewGroup parentView;

	protected String patheffectname;

	/**
	 * Offsets added to the XML location in parseXml, so setOutXY only has an effect if it is
	 * called before initial.
	 */
	double outX=0, outY=0;

	public String Identifier="";
	public String parentIdentifier="";
	private String Version;
	private String audioPathFileName="";
	public int page;
	public List<VideoObjectInterface> VideoObjectListV2;
	public ImageSection imageSection=null;
	
	private ImageView highlightView;
	Context context;
	/**
	 * The highlight overlay exists only when Config.clickHighlight is on, and the touch handler
	 * assumes the same setting.
	 */
	public IntroductionObject(Context context) {
		super(context);
		this.context=context;
		if(Config.clickHighlight){
			initailHighlightView();
		}
		this.introductionObject=this;
	}

	/**
	 * The overlay fills the whole object and stays GONE until a touch shows it.
	 */
	private void initailHighlightView() {
		highlightView=new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
		RelativeLayout.LayoutParams vP=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		vP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(highlightView,vP);
		highlightView.setVisibility(View.GONE);
	}

	@Override
	public void initial(final int parentWidth, final int parentHeight) {
		// The size is stored before parseXml because parseXml multiplies the fractions by
		// parentWidth and parentHeight.
		super.initial(parentWidth, parentHeight);

		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;

		parseXml();
	}

	public void setParentView(ViewGroup parentView){
		this.parentView=parentView;
	}

	public void setVideoObjectListV2(List<VideoObjectInterface> videoObjectList) {
		this.VideoObjectListV2 = videoObjectList;
	}

	@Override
	public void parseXml() {
		super.parseXml();

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: X=11, outX=0, width 1028.9417 gives scaleX of about 0.0107, so a
		// 2000-pixel-wide parent puts the left margin at 21.
		scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX)
				/ Double.parseDouble(attributeDictionary
						.get("InitialTargetSize.Width").toString());
		scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY)
				/ Double.parseDouble(attributeDictionary
						.get("InitialTargetSize.Height").toString());
				
		scaleW = Double
				.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Size.Width")
						.toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());

		// The int casts truncate, so the margins and size can be up to one pixel short.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		setLayoutParams(layoutParams);
		
		if (attributeDictionary.containsKey("Rotate"))
			setRotation(Float.parseFloat(attributeDictionary.get("Rotate")
					.toString()));
		
		if(this.attributeDictionary.containsKey("AudioPathFileName")){
			audioPathFileName=this.attributeDictionary.get("AudioPathFileName").toString();
		}

		if (attributeDictionary.get("Version") != null) {
			Version = attributeDictionary.get("Version").toString();
		}

		if (attributeDictionary.get("Identifier") != null) {
			Identifier = attributeDictionary.get("Identifier").toString();
		}
		
		// AR defaults to 0 when absent. With AR=1, taps go to addIntroductionViewAR, whose onClick
		// has an empty body.
		int AR=0;
		if (attributeDictionary.get("AR") != null) {
			AR = Integer.parseInt(attributeDictionary.get("AR").toString());
		}
		
		setTag(Identifier);

		// The constant comes first so that a missing Version is not dereferenced; any other or
		// missing Version uses addIntroductionView.
		if ("3.0".equals(Version)) {
			if (AR == 1) {
				setOnClickListener(addIntroductionViewAR);
			} else {
				if(Config.clickHighlight){
					// A touch listener is used instead of a click listener so the highlight can
					// show for as long as the finger is down. Returning true consumes every event.
					this.setOnTouchListener(new OnTouchListener(){
						@Override
						public boolean onTouch(View clickImageView, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								downTime= System.nanoTime();
								ClickOperation.showHighLight(highlightView);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								ClickOperation.hideHighLight(highlightView);
								// 放開位置在物件內且按下未滿500毫秒才視為點擊
								if(event.getX()>-1.0F&& event.getX()<=clickImageView.getLayoutParams().width && event.getY()>-1.0F&& event.getY()<=clickImageView.getLayoutParams().height && (System.nanoTime()-downTime)/1000000<500){
									clickImageView.setTag(Identifier);
									if (!visible) {
										openIntroductionViewVer3(true);
									} else {
										closeIntroductionViewVer3(true);
									}
								}
							}
							return true;
						}
					});
				}else{
					setOnClickListener(addIntroductionViewVer3);
				}
			}
		} else {
			setOnClickListener(addIntroductionView);
		}
	}


	/**
	 * The layout is rebuilt from the stored fractions. Example: if the width goes from 1000 to
	 * 2000, rateX is 2 and outParentWidth 500 becomes 1000.
	 */
	@Override
	public void reScaling(final int parentWidth, final int parentHeight) {
		super.reScaling(parentWidth, parentHeight);

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		
		float rateX = (float) parentWidth / this.parentWidth;
		float rateY = (float) parentHeight / this.parentHeight;
		outParentWidth = (int) (outParentWidth * rateX);
		outParentHeight = (int) (outParentHeight * rateY);

		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	/**
	 * Legacy panel handler. The first tap releases any open introduction view through the
	 * controller, then builds a new one sized to parentView's current width and height. The next
	 * tap only releases it.
	 */
	public View.OnClickListener addIntroductionView = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!visible){
				Main.controller.releaseIntroductionView();
				v.setTag(Identifier);
				IntroductionView currentIntroductionView=new IntroductionView(context);
				currentIntroductionView.setAttributeDictionary(attributeDictionary);
				currentIntroductionView.initial(parentView.getWidth(), parentView.getHeight());
				currentIntroductionView.setParentView(parentView);
				currentIntroductionView.setIntro(introductionObject);
				parentView.addView(currentIntroductionView);
				visible=true;
			}else{
				Main.controller.releaseIntroductionView();
				visible=false;
			}
		}
	};

	/**
	 * Plays the highlight flash once, then toggles the Ver3 panel.
	 */
	public View.OnClickListener addIntroductionViewVer3 = new View.OnClickListener() {

		@Override
		public void onClick(View clickImageView) {
			clickImageView.setTag(Identifier);
			if(Config.clickHighlight){
				ClickOperation.playClickHighLight(highlightView);
			}
			if (!visible) {
				openIntroductionViewVer3(true);
			} else {
				closeIntroductionViewVer3(true);
			}
	}
	};
	
	public View.OnClickListener addIntroductionViewAR = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Does nothing if the panel is already open. Audio errors are logged rather than thrown, so
	 * the panel still opens when the sound fails to load.
	 */
	public void openIntroductionViewVer3(boolean bySelf) {
		DebugMessage.functionLog(DEV, "openIntroductionViewVer3");
		
		if (!visible) {
			//播放附加音樂及控制
			if(audioPathFileName!=null && !audioPathFileName.equals("")){
				try{
					//Stop the music that is currently playing.
					Main.controller.keepAllMusicAndStop();
					//load the music.
					Main.controller.additionMusicController.loadSound(audioPathFileName);
					//play the music.
					Main.controller.additionMusicController.playSound(false);
				}catch(Exception e){
					DebugMessage.errorLog(DEV,"openIntroductionViewVer3", "AdditionalBackgroundMusic Exception = "+e.getMessage());
				}
			}
			
			// 播放動畫
			Main.controller.currentProcedureSlice().playAnimation(animationName);
			
			// Clears every introduction panel in parentView. A legacy panel's picture scroller
			// gets message 2 before the panel is removed, and i-- keeps the loop from skipping the
			// child that shifts into the freed index.
			for (int i = 0; i < parentView.getChildCount(); i++){
				if (parentView.getChildAt(i) instanceof IntroductionViewVer3)
					((IntroductionViewVer3) parentView.getChildAt(i)).release();
				else if (parentView.getChildAt(i) instanceof IntroductionView){
					Message msg=new Message();
					if(((IntroductionView) parentView.getChildAt(i)).pictureScrollObject!=null){
						msg.what=2;
						((IntroductionView) parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(msg);
					}
					parentView.removeViewAt(i);
					i--;
				}
			}
			// The new panel is added to parentView first, then given its page, offsets, attributes
			// and level before initial, and startAction runs last.
			introductionView = new IntroductionViewVer3(context);
			introductionView.imageSection=imageSection;
			parentView.addView(introductionView);
			introductionView.page=page;
			introductionView.imageSection=imageSection;
			introductionView.IntroductionObject=this;
			introductionView.parentIdentifier=parentIdentifier;
			introductionView.setParentView(parentView);
			introductionView.setOutXY(outX, outY);
			introductionView.setOutParent(outParentWidth, outParentHeight);
			introductionView.setAttributeDictionary(attributeDictionary);
			introductionView.setLevel(level);
			introductionView.initial(parentWidth, parentHeight);
			introductionView.setIntro(introductionObject);
			introductionView.setVideoObjectListV2(VideoObjectListV2);
			introductionView.startAction();
			// TAP is sent only after the panel is built, so observers open the same panel once
			// this one is showing.
			sendBookSyncMessage("TAP");
			visible = true;
		}
	}

	/**
	 * Mirrors the cleanup in open. Clearing introductionView stops startSync from forwarding
	 * further commands to the closed panel.
	 */
	public void closeIntroductionViewVer3(boolean bySelf) {

		if (visible) {
			for (int i = 0; i < parentView.getChildCount(); i++){
				if (parentView.getChildAt(i) instanceof IntroductionViewVer3)
					((IntroductionViewVer3) parentView.getChildAt(i)).release();
				else if (parentView.getChildAt(i) instanceof IntroductionView){
					Message msg=new Message();
					if(((IntroductionView) parentView.getChildAt(i)).pictureScrollObject!=null){
						msg.what=2;
						((IntroductionView) parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(msg);
					}
					parentView.removeViewAt(i);
					i--;
				}
			}
			introductionView = null;
			sendBookSyncMessage("CLOSE");
			visible = false;
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Passed through to the Ver3 panel; defaults to 1.
	 */
	public int level = 1;
	@Override
	public void setOutXY(double X, double Y) {
		outX = X;
		outY = Y;
	}

	public void setOutParent(int W, int H) {
		outParentWidth = W;
		outParentHeight = H;
	}

	/**
	 * Sends only when sync is enabled and this device is a sender or observable. Example: page 4,
	 * empty parentIdentifier, Identifier Introduction_0_4 and TAP give "4,Introduction_0_4,TAP".
	 */
	@Override
	public void sendBookSyncMessage(String params){
		if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
			if(!parentIdentifier.equals("")){
				DebugMessage.informationLog(DEV, "sendBookSyncMessage", page+","+parentIdentifier+","+Identifier+","+params);
				Main.controller.sendBookSyncMessage(page+","+parentIdentifier+","+Identifier+","+params);
			}else{
				DebugMessage.informationLog(DEV, "sendBookSyncMessage", page+","+Identifier+","+params);
				Main.controller.sendBookSyncMessage(page+","+Identifier+","+params);
			}
		}
	}

	/**
	 * visible is forced to the opposite state first, so a remote TAP or CLOSE always runs whatever
	 * the local state. Other commands go to the open panel, and they are ignored unless Version is
	 * 3.0.
	 */
	@Override
	public void startSync(String params) {
		DebugMessage.informationLog(DEV, "startSync", "params="+params);
		if ("3.0".equals(Version)) {
			if (params.equals("TAP")) {
				visible = false;
				openIntroductionViewVer3(false);
			} else if (params.equals("CLOSE")) {
				visible = true;
				closeIntroductionViewVer3(false);
			} else if (introductionView != null) {
				introductionView.startSync(params);
			}
		}
	}
	
	@Override
	public String getIdentifier() {
		return Identifier;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex")
					.toString());
		}
		return 0;
	}
	
	/**
	 * Reference to this object, set in the constructor and handed to the panels through setIntro.
	 */
	IntroductionObject introductionObject;
	/**
	 * Set from System.nanoTime on ACTION_DOWN and compared on ACTION_UP for the 500 ms limit.
	 */
	long downTime;}
