/*
 * Draws a framed strip of five images and shows messages fetched from a web service inside it,
 * each opening its link when tapped. initial sizes the frame and builds the text host: a single
 * RelativeLayout for the animation move type, or a scroll view holding a LinearLayout for
 * Translation. It then starts a background thread that saves the reply to marquee.xml, or reuses
 * the saved file when the reply is "false" or "Error", parses it into marqueeList and posts a
 * message to mHandler. On the UI thread, message 2 cycles one TextView at a time through chained
 * slide-in and slide-out animations, and message 1 fills the scroll row and starts a 20 ms tick
 * thread that drives doScrow. orientation and moveType must be set before initial, because it
 * branches on them.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.MarqueeXMLParser;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * A RelativeLayout that paints its frame drawables in dispatchDraw beneath its children; the
 * drawables, sizes and layout params stay unset until initial runs, and reSize, reInitial and
 * dispatchDraw all rely on them.
 */
public class MarqueeLayer extends RelativeLayout{
	
	
	/**
	 * Chooses the axis of motion in both move types: horizontal moves along x and vertical along
	 * y. It is read when initial builds the views and again at every animation or scroll step.
	 */
	public Orientation orientation;
	public static enum Orientation {
		vertical ,horizontal
	} 
	
	/**
	 * animation shows one entry at a time inside relativeLayout, and Translation scrolls every
	 * entry in one row or column inside a scroll view. The web thread reads it to decide between
	 * message 2 and message 1.
	 */
	public MoveType moveType;
	public static enum MoveType{
		Translation ,  animation
	} 
	
	String DEV = "MarqueeLayer";
	private int count = -1;
	/**
	 * Entry being read in the loops of setTextAnimation and addViewToScroll; its Message and Link
	 * keys give the text and the tag.
	 */
	private HashMap <String,Object> marquee;
	/**
	 * Written by the web thread in parseReceivedXML and read on the UI thread only after mHandler
	 * receives the message sent after parsing.
	 */
	private List <Object> marqueeList;
	Context context;
	String returnXML;
	Drawable LayerLeft,LayerRight;
	Drawable LayerCenterLeft,LayerCenterRight,LayerCenterCenter;
	/**
	 * Base width of each outer cap, multiplied by ratio to give pixels; for example, ratio 1.5
	 * gives caps of 21 px each.
	 */
	int layerSideWidth = 14;
	/**
	 * Unscaled widths of the inner side pieces; with scale 0.5, initial turns them into 13 and 7.
	 */
	int innerSideWidthL = 27,innerSideWidthR = 14;
	private RelativeLayout.LayoutParams layoutParams,textLayoutParams;
	/**
	 * scale is the share of a 996 px reference that lies between the two outer caps.
	 */
	private double ratio,scale;
	int width,height;
	RelativeLayout.LayoutParams textParams;
	TextView marqueeText;
	private ScrollView textScrollView;
	private HorizontalScrollView horizontalTextScrollView;
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	
	/**
	 * Pause, in ms, before an entry that has fully slid in starts to slide out.
	 */
	final int delayTime = 3000;
	/**
	 * Length, in ms, of each slide; one entry's full cycle takes 8000 + 3000 + 8000 = 19000 ms.
	 */
	final int durationMillis = 8000;
	/**
	 * Index into textList of the entry on show; it wraps to 0 after the last entry.
	 */
	int currentI;
	ArrayList<TextView> textList;
	TextView textView;
	TimerLoop timer;
	
	/**
	 * Attached to each slide-in. On start it copies the entry's link into relativeLayout's tag and
	 * makes the whole text area clickable, so a tap anywhere in it opens the entry on show. On end
	 * it starts the same entry's slide-out.
	 */
	private Animation.AnimationListener inListener =new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			relativeLayout.setTag(textList.get(currentI).getTag());
			relativeLayout.setOnClickListener(linkURL);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Animation aaa ;
			if(orientation == Orientation.horizontal){
				// Horizontal moves left by the full text-area width, so the entry ends past the
				// left edge; vertical moves up by height/3, the height of the text area.
				aaa = new TranslateAnimation(0,-(width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR)), 0, 0);
			}
			else{
               	aaa = new TranslateAnimation(0, 0, 0, -(height/3) );        		
	        }
			aaa.setFillAfter(true);
			// The start offset holds the entry still for delayTime before it moves.
			aaa.setStartOffset(delayTime);
			aaa.setDuration(durationMillis);
			aaa.setAnimationListener(outListener);
			textList.get(currentI).setAnimation(aaa);
			aaa.start();					
		}		
	};
	/**
	 * Attached to each slide-out; when it ends it swaps in the next entry and slides that entry
	 * in, which closes the cycle with inListener.
	 */
	private Animation.AnimationListener outListener =new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// With three entries the order runs 0, 1, 2, 0, and so on.
			currentI++;
			if(currentI == textList.size()){
				currentI = 0;
			}
			// Removing the old entry first keeps exactly one child in relativeLayout.
			relativeLayout.removeAllViews();
			relativeLayout.addView(textList.get(currentI));

			Animation aaa ;
			if(orientation == Orientation.horizontal){
				// Starts one text-area width to the right, or height/3 below, and ends at 0,
				// mirroring the slide-out.
				aaa = new TranslateAnimation(width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR), 0, 0, 0);        		
	        }
			else{
               	aaa = new TranslateAnimation(0, 0, height/3, 0 );        		
	        }
			aaa.setFillAfter(true);
			aaa.setDuration(durationMillis);
			textList.get(currentI).setAnimation(aaa);
			aaa.start();
			aaa.setAnimationListener(inListener);
		}		
	};	
	
	/**
	 * Defaults to horizontal animation mode; change orientation or moveType before calling
	 * initial.
	 */
	public MarqueeLayer(Context context) {
		super(context);
		this.context = context;
		orientation = Orientation.horizontal;
		moveType = MoveType.animation;
	}	

	public void initial(int width,int height,double ratio){
		// With width 1024 and ratio 1: (1024 - 28) / 996 = 1.0, so the inner widths stay at 27 and
		// 14.
		scale = (width - layerSideWidth * ratio * 2)/996.0;
		// Scales the fields in place from their current values; reInitial scales from 27 and 14
		// instead.
		innerSideWidthL = (int)(innerSideWidthL * scale);
		innerSideWidthR = (int)(innerSideWidthR * scale);
		this.ratio = ratio;
		this.width = width;
		this.height = height;
		layoutParams = new RelativeLayout.LayoutParams(width,height);
		this.setLayoutParams(layoutParams);
		
		LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_01.png"));
		// Pieces run left to right without gaps. With width 1024, ratio 1 and scale 1: cap 0–14,
		// inner left 14–41, center 41–996, inner right 996–1010, cap 1010–1024.
		LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

		LayerCenterLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_01.png"));
		LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
		
		LayerCenterCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_02.png"));
		LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

		LayerCenterRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_03.png"));
		LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);

		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_03.png"));
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0, width, height);
		
		// The text area covers the center and the middle third of the height. In the same example
		// it is 1024 - (28 + 27 + 14) = 955 px wide, starting at x 41 and y height/3.
		textLayoutParams = new RelativeLayout.LayoutParams(width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR), height/3);
		textLayoutParams.leftMargin = (int)(layerSideWidth * ratio) + innerSideWidthL;
		textLayoutParams.topMargin = height/3;
		
		if(moveType == MoveType.animation){
			relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(textLayoutParams);
			// textParams is kept so that reInitial can update its height.
			textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,height/3);
			addView(relativeLayout);
		}
		else{
			// The LinearLayout holds every entry in one line and is the only child of the scroll
			// view, which doScrow moves.
			linearLayout = new LinearLayout(context);
			if(orientation == Orientation.horizontal){
				horizontalTextScrollView = new HorizontalScrollView(context);
				horizontalTextScrollView.setLayoutParams(textLayoutParams);
				addView(horizontalTextScrollView);
				Log.d(DEV,"LinearLayout.HORIZONTAL");
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				horizontalTextScrollView.addView(linearLayout);
				// Scroll bars are hidden; only doScrow moves the view.
				horizontalTextScrollView.setHorizontalScrollBarEnabled(false);
				horizontalTextScrollView.setVerticalScrollBarEnabled(false);
			}
			else{
				textScrollView = new ScrollView(context);
				textScrollView.setLayoutParams(textLayoutParams);
				addView(textScrollView);
				Log.d(DEV,"LinearLayout.VERTICAL");
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				textScrollView.addView(linearLayout);
				textScrollView.setHorizontalScrollBarEnabled(false);
				textScrollView.setVerticalScrollBarEnabled(false);
			}
		}
			
		// The fetch runs off the UI thread, and its results reach the views only through mHandler.
		// A Thread can be started once, so initial may run only once per instance.
		marqueeWebServiceThread.start();
	}
	
	/**
	 * Recomputes every size for new dimensions by updating the layout params objects that initial
	 * created, so initial must run first; repeated calls with the same input give the same result.
	 */
	public void reInitial(int width,int height,double ratio){
		scale = (width - layerSideWidth * ratio * 2)/996.0;
		innerSideWidthL = (int)(27 * scale);
		innerSideWidthR = (int)(14 * scale);
		this.ratio = ratio;
		this.width = width;
		this.height = height;
		layoutParams.width = width;
		layoutParams.height= height;
		
		// Reloads the default frame images, so a style chosen through changeBackgroundType is
		// replaced here.
		LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_01.png"));
		LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

		LayerCenterLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_01.png"));
		LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);

		LayerCenterCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_02.png"));
		LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

		LayerCenterRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_03.png"));
		LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);

		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_03.png"));
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0, width, height);
		
		// The same text-area formula as in initial.
		textLayoutParams.width = width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR);
		textLayoutParams.height = height/3;
		textLayoutParams.leftMargin = (int)(layerSideWidth * ratio) + innerSideWidthL;
		textLayoutParams.topMargin = height/3;

		if(moveType == MoveType.animation){
			textParams.height = height/3;
		}
		else{
			if(orientation == Orientation.horizontal){
			}
		}
	}
	
	/**
	 * Replaces the five frame pieces with the images for bookCaseBackgroundStyle 1 to 5 and keeps
	 * the current bounds formulas; any other value leaves the pieces as they are. If an asset
	 * fails to open, the exception is logged, the pieces loaded before it stay replaced and
	 * requestLayout is skipped.
	 */
	public void changeBackgroundType(){
		try{
			switch (SettingView.setupData.bookCaseBackgroundStyle) {
			case 1:
				// Each style uses files _02 to _06 for the left cap, inner left, center, inner
				// right and right cap, in that order.
				LayerLeft = loadAssetDrawable("bookcasebg/bookcasebg_type1_02.jpg");
				LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

				LayerCenterLeft = loadAssetDrawable("bookcasebg/bookcasebg_type1_03.jpg");
				LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);

				LayerCenterCenter = loadAssetDrawable("bookcasebg/bookcasebg_type1_04.jpg");
				LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, this.width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

				LayerCenterRight = loadAssetDrawable("bookcasebg/bookcasebg_type1_05.jpg");
				LayerCenterRight.setBounds(this.width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, this.width - (int)(layerSideWidth * ratio), height);

				LayerRight = loadAssetDrawable("bookcasebg/bookcasebg_type1_06.jpg");
				LayerRight.setBounds(this.width - (int)(layerSideWidth * ratio), 0, this.width, height);
				break;
			case 2:
				LayerLeft = loadAssetDrawable("bookcasebg/bookcasebg_type2_02.jpg");
				LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

				LayerCenterLeft = loadAssetDrawable("bookcasebg/bookcasebg_type2_03.jpg");
				LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);

				LayerCenterCenter = loadAssetDrawable("bookcasebg/bookcasebg_type2_04.jpg");
				LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, this.width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

				LayerCenterRight = loadAssetDrawable("bookcasebg/bookcasebg_type2_05.jpg");
				LayerCenterRight.setBounds(this.width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, this.width - (int)(layerSideWidth * ratio), height);

				LayerRight = loadAssetDrawable("bookcasebg/bookcasebg_type2_06.jpg");
				LayerRight.setBounds(this.width - (int)(layerSideWidth * ratio), 0, this.width, height);
				break;
			case 3:
				LayerLeft = loadAssetDrawable("bookcasebg/bookcasebg_type3_02.jpg");
				LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

				LayerCenterLeft = loadAssetDrawable("bookcasebg/bookcasebg_type3_03.jpg");
				LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);

				LayerCenterCenter = loadAssetDrawable("bookcasebg/bookcasebg_type3_04.jpg");
				LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, this.width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

				LayerCenterRight = loadAssetDrawable("bookcasebg/bookcasebg_type3_05.jpg");
				LayerCenterRight.setBounds(this.width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, this.width - (int)(layerSideWidth * ratio), height);

				LayerRight = loadAssetDrawable("bookcasebg/bookcasebg_type3_06.jpg");
				LayerRight.setBounds(this.width - (int)(layerSideWidth * ratio), 0, this.width, height);
				break;
			case 4:
				LayerLeft = loadAssetDrawable("bookcasebg/bookcasebg_type4_02.jpg");
				LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

				LayerCenterLeft = loadAssetDrawable("bookcasebg/bookcasebg_type4_03.jpg");
				LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);

				LayerCenterCenter = loadAssetDrawable("bookcasebg/bookcasebg_type4_04.jpg");
				LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, this.width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

				LayerCenterRight = loadAssetDrawable("bookcasebg/bookcasebg_type4_05.jpg");
				LayerCenterRight.setBounds(this.width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, this.width - (int)(layerSideWidth * ratio), height);

				LayerRight = loadAssetDrawable("bookcasebg/bookcasebg_type4_06.jpg");
				LayerRight.setBounds(this.width - (int)(layerSideWidth * ratio), 0, this.width, height);
				break;
			case 5:
				LayerLeft = loadAssetDrawable("bookcasebg/bookcasebg_type5_02.jpg");
				LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);

				LayerCenterLeft = loadAssetDrawable("bookcasebg/bookcasebg_type5_03.jpg");
				LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);

				LayerCenterCenter = loadAssetDrawable("bookcasebg/bookcasebg_type5_04.jpg");
				LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, this.width - (int)(layerSideWidth * ratio + innerSideWidthR), height);

				LayerCenterRight = loadAssetDrawable("bookcasebg/bookcasebg_type5_05.jpg");
				LayerCenterRight.setBounds(this.width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, this.width - (int)(layerSideWidth * ratio), height);

				LayerRight = loadAssetDrawable("bookcasebg/bookcasebg_type5_06.jpg");
				LayerRight.setBounds(this.width - (int)(layerSideWidth * ratio), 0, this.width, height);
				break;
			}			
			requestLayout();
		}
		catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Opens and decodes the asset; the finally block closes the stream even when decoding throws.
	 */
	private Drawable loadAssetDrawable(String path) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			return new BitmapDrawable(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}
	private Thread marqueeWebServiceThread = new Thread(){
		@Override
		public void run() {
			WebService ws = new WebService(Config.marqueeURL,Config.marqueeMethod);
			// The reply is compared below against the strings "false" and "Error" to tell a failed
			// fetch from XML content.
			returnXML = ws.getWebServiceReportString("Body","1");
			Log.d(DEV, "returnXML = " + returnXML);
			if(returnXML.equals("false") || returnXML.equals("Error") ){
				// fall back to the previously saved marquee.xml
				parseReceivedXML(null,true);
				Message msg = new Message();
				// Both branches send the same message: 2 for animation and 1 for Translation, read
				// from moveType when the message is sent.
				if(moveType == MoveType.animation){
					msg.what = 2;
				}
				else{
					msg.what = 1;
				}
				mHandler.sendMessage(msg);
			}
			else{
				// Saves the reply to marquee.xml and then parses that file, so a later failed
				// fetch has a copy to fall back on.
				parseReceivedXML(returnXML,false);
				Message msg = new Message();
				if(moveType == MoveType.animation){
					msg.what = 2;
				}
				else{
					msg.what = 1;
				}
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created on the thread that builds this view, so handleMessage runs on the UI thread, where
	 * views may be changed; any other what value is ignored.
	 */
	public  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addViewToScroll();
				break;
			case 2:
				setTextAnimation();
				break;			
			}
		}
	};
	/**
	 * Opens the clicked view's tag as a URI with ACTION_VIEW. The tag is an entry's Link value, or
	 * in animation mode the link copied onto relativeLayout.
	 */
	private OnClickListener linkURL = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(DEV,"Marquee linkURL: " + v.getTag().toString() );
			Uri uri = Uri.parse(v.getTag().toString());
			Intent webActr = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(webActr);
			
		}
	};
	/**
	 * Builds one single-line TextView per entry, ellipsized at the end, and shows the first with a
	 * slide-in; inListener and outListener carry the cycle on from there.
	 */
	private void setTextAnimation(){
		
		textList = new ArrayList<TextView>();
		// A null marqueeList gives an empty textList, which the early return below turns into an
		// empty marquee.
		if(marqueeList != null){
			for(int i=0;i<marqueeList.size();i++){
				marquee = (HashMap <String,Object> ) marqueeList.get(i);
				TextView textView = new TextView(context);
				textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height/3));
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setText(marquee.get("Message").toString());
				textView.setTextColor(Color.WHITE);
				textView.setTag(marquee.get("Link").toString());
				textView.setOnClickListener(linkURL);
				
				// Phones get size 15 and other platforms get size 25.
				if(Config.platForm == GlobalSetting.PlatForm.Phone){
					textView.setTextSize(15);					
				}
				else{
					textView.setTextSize(25);
				}
				
				textList.add(textView);
			}
		}
		
		// The cycle always begins at the first entry.
		currentI = 0;
		
		Animation aaa ;
		if(orientation == Orientation.horizontal){
			aaa = new TranslateAnimation(width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR), 0, 0, 0);        		
		}
		else{
           	aaa = new TranslateAnimation(0, 0, height/3, 0);        		
        }
		aaa.setFillAfter(true);
		aaa.setDuration(durationMillis);
		// A reply with no entries leaves the marquee empty.
		if(textList.isEmpty()) return;
		textList.get(currentI).setAnimation(aaa);
		aaa.start();
		aaa.setAnimationListener(inListener);
		// The animation is attached before the view is added, so it runs on the view's first draw.
		relativeLayout.addView(textList.get(currentI));	
	}
	
	/**
	 * When fromLocal is false, it first writes the reply's bytes in the platform default charset
	 * to marquee.xml; write failures are only logged, so an older saved file may be parsed
	 * instead. In both cases the file at XMLPath is what gets parsed.
	 */
	private void parseReceivedXML(String returnXML,boolean fromLocal){
		File file = null;
		String XMLPath =Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath + "/marquee.xml";
		
		if(fromLocal == false){
			byte[] data = returnXML.getBytes(); 
		    try{
		        FileOutputStream out = new FileOutputStream (XMLPath); 
		        try {
		            out.write(data); 
		        } finally {
		            out.close(); 
		        }
		    }
		    catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }
		    catch (IOException e) {
		        e.printStackTrace();
		    }	
		}
		
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try{
                // Turns off external entity loading; if the factory rejects either feature, the
                // exception is logged and parsing goes ahead with default settings.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
                e.printStackTrace();
        }
        MarqueeXMLParser dxp = new MarqueeXMLParser(context);
        try{
                SAXParser sp = spf.newSAXParser();
                file = new File(XMLPath);
                // Parse errors are only logged, and marqueeList is still taken from dxp below.
                sp.parse(file,dxp);
        } catch (ParserConfigurationException e) {
                e.printStackTrace();
                Log.e(DEV, "ParserConfigurationException  " + e.toString());
        } catch (SAXException e) {
                e.printStackTrace();
                Log.e(DEV, "SAXException  " + e.toString());
        } catch (IOException e) {
                e.printStackTrace();
                Log.e(DEV, "IOException  " + e.toString());
        }
        marqueeList = dxp.getMarqueeList();
        Log.d(DEV, "marqueeList.size=" + marqueeList.size());       
	}
	// Cleared when the marquee leaves its window, which ends the tick loop.
	private volatile boolean ticking = true;
	/**
	 * Posts a tick every 20 ms until the marquee leaves its window or the thread is interrupted.
	 * At one pixel per tick this scrolls about 50 px per second.
	 */
	public class TimerLoop implements Runnable
	{
		@Override
		public void run() 
		{			
			// The flag is volatile, so the write in onDetachedFromWindow on the UI thread ends the
			// loop within one 20 ms sleep.
			while (ticking)
			{
				try
				{
					Thread.sleep(20);
					// Posting to the message Handler makes doScrow run on the UI thread instead of
					// this worker thread.
					message.sendEmptyMessage(0);						
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
					return;
				}					
			}
		}		
	}
	/**
	 * Every message, whatever its what value, triggers one scroll step.
	 */
	private Handler message = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			doScrow();
		}
	};
	/**
	 * The offset seen at the previous step, or -1 after a step found no movement; doScrow compares
	 * against it.
	 */
	int lastScrollPosition = 0;
	/**
	 * The row is a text-area-wide spacer, then the entries with 200 px gaps between them, then
	 * another text-area-wide spacer, so the last entry scrolls fully out of view before doScrow
	 * resets.
	 */
	private void addViewToScroll(){

		// leading spacer so the text scrolls in from the right edge
		RelativeLayout textSpacerLLL = new RelativeLayout(context);		
		textSpacerLLL.setLayoutParams(new RelativeLayout.LayoutParams(width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR), LayoutParams.FILL_PARENT));
		linearLayout.addView(textSpacerLLL);
		
		for (int i = 0; i < marqueeList.size(); i++) {
			marquee = (HashMap <String,Object> ) marqueeList.get(i);		
			
			TextView textView = new TextView(context);
			textView.setText(marquee.get("Message").toString());	
			textView.setTextColor(Color.WHITE);
			textView.setTag(marquee.get("Link").toString());
			textView.setOnClickListener(linkURL);
			
			// Both platforms use size 25 here, unlike the 15 for phones in setTextAnimation.
			if(Config.platForm == GlobalSetting.PlatForm.Phone){
				textView.setTextSize(25);					
			}
			else{
				textView.setTextSize(25);
			}
			
			linearLayout.addView(textView);
			
			RelativeLayout textSpacer = new RelativeLayout(context);		
			textSpacer.setLayoutParams(new RelativeLayout.LayoutParams(200, LayoutParams.FILL_PARENT));
			// No gap follows the last entry; the trailing spacer takes its place.
			if((i + 1) != marqueeList.size()){
				linearLayout.addView(textSpacer);
			}
		}
		
		RelativeLayout scrollSpacer = new RelativeLayout(context);
		scrollSpacer.setLayoutParams(new RelativeLayout.LayoutParams(width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR), LayoutParams.FILL_PARENT));
		linearLayout.addView(scrollSpacer);
				
		linearLayout.requestLayout();
		TimerLoop loop = new TimerLoop();
		// Each call starts another ticking thread.
		new Thread(loop).start();
		
	}	

	/**
	 * Clearing the flag stops the tick thread from posting scroll steps for a view that is no
	 * longer in a window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ticking = false;
	}
	
	/**
	 * Runs one step per tick. If the offset has not changed since the last step, it reapplies it
	 * and stores -1, so the next step moves again. Otherwise it resets to the start once the end
	 * is reached, or scrolls by 1 px and records the offset.
	 */
	public void doScrow() {
		if(orientation == Orientation.horizontal){
			int scrollPosition = horizontalTextScrollView.getScrollX();
			if (lastScrollPosition == scrollPosition) {
				horizontalTextScrollView.scrollTo(scrollPosition, 0);
				lastScrollPosition = -1;
			} 
			else{
				// The horizontal end test compares against the row width minus the visible text
				// width; a 3000 px row in a 955 px area resets at offset 2045.
				if (scrollPosition >= linearLayout.getWidth() - (width - (int)(layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR))){
					horizontalTextScrollView.scrollTo(0, 0);
				}
				else {
					horizontalTextScrollView.smoothScrollBy(1, 0);
					lastScrollPosition = scrollPosition;
				}
			}
		}
		else{
			int scrollPosition = textScrollView.getScrollY();
			if (lastScrollPosition == scrollPosition) {
				textScrollView.scrollTo(0, scrollPosition);
				lastScrollPosition = -1;
			} 
			else {
				// Resets once the visible window reaches the end of the content.
				if (scrollPosition >= linearLayout.getHeight() - textScrollView.getHeight()){
					textScrollView.scrollTo(0, 0);
				}
				else {
					textScrollView.smoothScrollBy(0, 1);
					lastScrollPosition = scrollPosition;
				}
			}
		}
		
	}
	
	/**
	 * Moves the frame pieces to the new size but keeps ratio, the inner widths and the text area
	 * unchanged; unlike reInitial, it reloads no images.
	 */
	public void reSize(int width, int height) {
		this.width = width;
		this.height = height;
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
		LayerLeft.setBounds(0,0, (int)(layerSideWidth * ratio), height);
		LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
		LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
		LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0, width, height);
	}

	/**
	 * Changes the margins on the shared layoutParams and relays out; gettopMargin reads the same
	 * object.
	 */
	public void setPosition(int x, int y) {
		layoutParams.topMargin = y;
		layoutParams.leftMargin = x;
		requestLayout();
	}
	
	public int gettopMargin(){
		return layoutParams.topMargin;
	}
	
	/**
	 * Paints the center first and the four narrower pieces over it, then the children, so the text
	 * appears above the frame.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		LayerCenterCenter.draw(canvas);
		LayerCenterLeft.draw(canvas);
		LayerCenterRight.draw(canvas);
		LayerLeft.draw(canvas);
		LayerRight.draw(canvas);
		super.dispatchDraw(canvas);
	}
	
}
