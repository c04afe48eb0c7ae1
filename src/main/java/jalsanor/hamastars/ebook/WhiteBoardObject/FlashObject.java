/*
 * Shows a Flash file inside a WebView as a whiteboard object that can be started and stopped on
 * demand. parseXml reads the position ratios, identifier, media path and autoplay flag, then
 * places the object as a fraction of its parent. intital builds the visible parts: a black
 * background, a WebViewContainer sized to the object, a WebView that is not yet attached, and an
 * icon overlay with the controller's click handler. starVideo sets the URL, hides the icon and
 * makes the container swap in the WebView. stopVideo and release replace the page with a blank
 * black one. setAttributeDictionary and intital must come before reScaling, starVideo or
 * stopVideo, since those use viewView, FlashView and layoutParams created there.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class FlashObject extends RelativeLayout implements ScaleAbleObject,WhiteboardObject{
	final String DEV="FlashObject";
	private Context activity;
	protected HashMap<String, Object> attributeDictionary;
	public WebViewContainer viewView;
	public String identifier;
	/**
	 * Ratios of offset and size to the initial target size. The outer reScaling and
	 * WebViewContainer.reScaling both read them.
	 */
	private double scaleX,scaleY,scaleW,scaleH;
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * Values greater than zero make AutoPlay start playback.
	 */
	private int autoplay;
	public ImageView flashIcon;
	public int parentWidth=0,parentHeight=0;
	//flash影片位址
	public String videopath;
	//flash連結
	public Uri uri;
	//音量大小
	public float Volume=1;
	public WebView FlashView;
	boolean set=false;
	public FlashObject(Context context){
		super(context);
		activity=context;
	}
	
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}
	/**
	 * Stores the parent size before calling parseXml, because parseXml builds layoutParams from
	 * it, and the container and icon are sized from those params.
	 */
	public void intital(final int ParentWidth, final int ParentHeight){
		parentWidth=ParentWidth;
		parentHeight=ParentHeight;
		parseXml();
		this.setBackgroundColor(Color.BLACK);
		viewView=new WebViewContainer(activity);
		// setSize edits ContainerParam, the same params object the container set on itself in its
		// constructor, so the new size applies to that instance.
		viewView.setSize(layoutParams.width, layoutParams.height);
		FlashView = new WebView(activity);
		RelativeLayout.LayoutParams param=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FlashView.setLayoutParams(param);
		// With a plain WebViewClient, page loads stay inside this WebView.
		FlashView.setWebViewClient(new WebViewClient());
		FlashView.getSettings().setJavaScriptEnabled(true);
		FlashView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		addView(viewView);
		setOnClickListener(Main.controller.clickFunction.StarFlash);
		flashIcon = new ImageView(activity);
		RelativeLayout.LayoutParams icon = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The icon covers the whole object, and CENTER_INSIDE keeps the image inside that box.
		icon.width=layoutParams.width;
		icon.height= layoutParams.height;
		flashIcon.setLayoutParams(icon);
		flashIcon.setImageBitmap(LoadAssetsImage.loadBitmap("flashicon.png"));
		flashIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(flashIcon);
	}
		@Override
		public String getIdentifier() {
			return identifier;
		}
		
		public void parseXml() {
			this.layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (Config.useSAXPaser) { // 如果是用SAX解析
				this.scaleX= Double.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				this.scaleY= Double.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()); //Y的比例
				this.scaleW= Double.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()); //寬度的比例
				this.scaleH=Double.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());		//高度的比例
				this.identifier=attributeDictionary.get("Identifier").toString();
				// LoadMedia turns FlashFileName into the path that starVideo later uses.
				this.videopath=Main.loader.LoadMedia(attributeDictionary.get("FlashFileName").toString());
				// A missing AutoPlay sets 0. A present but empty value leaves autoplay unchanged,
				// which is 0 on a new object.
				if(attributeDictionary.containsKey("AutoPlay")){
					String tmp=attributeDictionary.get("AutoPlay").toString();
					if(tmp!=null&&!tmp.equals("")){
						this.autoplay=Integer.parseInt(tmp);
					}
				}else{
					this.autoplay=0;
				}
	        }else{ //使用DOM解析
				this.scaleX= Main.bookXmlDecoder.getWhiteboardObjectX()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
				this.scaleY= Main.bookXmlDecoder.getWhiteboardObjectY()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
				this.scaleW= Main.bookXmlDecoder.getWhiteboardObjectWidth()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
				this.scaleH=Main.bookXmlDecoder.getWhiteboardObjectHeight()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
				this.identifier=Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
				this.videopath=Main.loader.LoadMedia(Main.bookXmlDecoder.getWhiteboardObjectFlashFileName());
				this.autoplay=Main.bookXmlDecoder.getWhiteboardObjectAutoPlay();
	        }
			layoutParams.leftMargin=(int) (parentWidth*(this.scaleX)); //偏移值X
			layoutParams.topMargin=(int) (parentHeight*(this.scaleY)); //偏移值Y
			layoutParams.width=(int) (parentWidth*(this.scaleW)); //寬度
			layoutParams.height=(int) (parentHeight*(this.scaleH)); //高度
			setLayoutParams(layoutParams);
		}
		
		public class WebViewContainer extends RelativeLayout{
			private RelativeLayout.LayoutParams ContainerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			private int Width,Height;
	        private String WebUrl;
			public WebViewContainer(Context context) {
				super(context);
				this.setLayoutParams(ContainerParam);
			}
			public void setSize(int width, int height)
			{
				Width = width;
				Height = height;
				ContainerParam.width = Width;
				ContainerParam.height = Height;
			}
			
			/**
			 * Receives the parent size and applies the outer object's width and height ratios, for
			 * example 1000 * 0.25 = 250.
			 */
			public void reScaling(int width, int height)
			{
				width = (int)((double)width * scaleW);
				height = (int)((double)height * scaleH);
				setSize(width,height);
				DebugMessage.informationLog(DEV, "WebViewContainer.reScaling",
						"  Width="+width+"  Height="+height);
				invalidate();
			}
			
			public void setUrl(String url)
	        {
	            WebUrl = url;
	        }
			
			public void start()
			{
				DebugMessage.functionLog(DEV, "WebViewContainer.start");
				try
				{
					WebUrl = "file://"+WebUrl.substring(0, WebUrl.lastIndexOf(".")+1)+"swf";	
					DebugMessage.informationLog(DEV, "WebViewContainer.start","start WebUrl="+WebUrl);
					FlashView.loadUrl(WebUrl);
					// Clears the container before adding the WebView, so the WebView is its only
					// child while playing.
					removeAllViews();
					addView(FlashView);
					FlashView.setVisibility(View.VISIBLE);
				}
				catch (ClassCastException e)
				{
					// Only ClassCastException is caught and logged here.
					DebugMessage.errorLog(DEV, "WebViewContainer.start", "ClassCastException");
				}
			}
			
			public void stop()
			{
				DebugMessage.functionLog(DEV, "WebViewContainer.stop");
				FlashView.stopLoading();
				// Loads an empty black page so the previous Flash content is no longer shown.
				FlashView.loadData("<html><body bgcolor=\"#000000\"></body></html>", "text/html", "utf-8");
	        }
		}
		
		
		
		@Override
		public void reScaling(int ParentWidth, int ParentHeight) {
			// Edits the same layoutParams instance that parseXml created, then resizes the
			// container and the icon from the new width and height.
			layoutParams.leftMargin=(int) (ParentWidth*(this.scaleX)); //偏移值X
			layoutParams.topMargin=(int) (ParentHeight*(this.scaleY)); //偏移值Y
			layoutParams.width=(int) (ParentWidth*(this.scaleW)); //寬度
			layoutParams.height=(int) (ParentHeight*(this.scaleH)); //高度
			viewView.reScaling(ParentWidth, ParentHeight);
			flashIcon.getLayoutParams().width = layoutParams.width;
			flashIcon.getLayoutParams().height = layoutParams.height;
			
		}
		
		public void starVideo(){
				DebugMessage.functionLog(DEV, "starVideo");
				// When the cipher flag in Config is set, the path goes through Config.lcde before
				// being handed to the container.
				if (Config.isLeadconnCipher) {
					viewView.setUrl(Config.lcde.get_path_content_text(Uri
							.parse(videopath).toString()));
				}else{
					viewView.setUrl(Uri
							.parse(videopath).toString());					
				}
			//隱藏圖示
			flashIcon.setVisibility(View.INVISIBLE);
			//開始播放
			viewView.start(); ;
		}
		public void stopVideo(){
			DebugMessage.functionLog(DEV, "stopVideo");
			FlashView.setVisibility(View.INVISIBLE);
			// Blanks the page and shows the icon again. The WebView stays attached to the
			// container, so a later start reloads into it.
			FlashView.loadData("<html><body bgcolor=\"#000000\"></body></html>", "text/html", "utf-8");
			flashIcon.setVisibility(View.VISIBLE);
		}
		public void release() {
			DebugMessage.functionLog(DEV, "release");
			// Unlike stopVideo, this also stops any load in progress and leaves the icon hidden.
			viewView.stop();
			FlashView.setVisibility(View.INVISIBLE);
		}
		
		public boolean AutoPlay(){
			// Starts playback immediately and reports true only when autoplay is positive.
			if(autoplay>0){
				starVideo();
				return true;
			}else{
				return false;
			}
		}
		@Override
		public int getLayerIndex() {
			// A missing LayerIndex means layer 0.
			if (attributeDictionary.containsKey("LayerIndex")) {
				return Integer.parseInt(attributeDictionary.get("LayerIndex")
						.toString());
			} else {
				return 0;
			}
		}
}
