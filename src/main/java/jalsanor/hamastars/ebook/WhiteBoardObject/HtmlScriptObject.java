package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class HtmlScriptObject extends RelativeLayout implements ActionObject, ScaleAbleObject,ReleaseAbleObject,WhiteboardObject{

	public int parentWidth = 0;	// 畫布寬度
	public int parentHeight = 0;// 畫布高度
	String DEV = "HtmlScriptObject";
	
	
	/**
	 * Each scale is a fraction of the authored target size, so multiplying it by the canvas size
	 * gives pixels. For example, X=200 on a 1000-wide target gives 0.2, and 0.2 × 1280 gives a 256
	 * px left margin.
	 */
	private double scaleX;	// HtmlXML到此物件的X向比例
	private double scaleY;	// HtmlXML到此物件的Y向比例
	private double scaleW;	// HtmlXML到此物件的寬度比例
	private double scaleH;	// HtmlXML到此物件的高度比例
	
	
	/**
	 * Values are read through toString and then parsed, so any object whose text is numeric works.
	 * A missing key makes get return null, and the toString call then throws NullPointerException.
	 */
	protected HashMap<String, Object> attributeDictionary;// 物件的dictionary資料
	
	
	WebView webview;
	public android.widget.RelativeLayout.LayoutParams layoutParams;
	Context context;
	private String htmlDocument;
	
	
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}
	
	
	/**
	 * Must run before parseXml, because the margins and size there are multiplied by parentWidth
	 * and parentHeight. With the default of 0 for both, the WebView gets zero size.
	 */
	public void intital(int parentWidth,int parentHeight)// 物件初始化
	{	
		 if (progressDialogEnable)
		 {
			 initialHandler();
		 }
		 this.parentWidth=parentWidth;
	 	 this.parentHeight = parentHeight; 
	}
	
	
	/**
	 * Offsets added to the authored location before dividing. They are set through setOutXY and
	 * only take effect if set before the no-argument parseXml.
	 */
	double outX = 0 ;
	double outY = 0;
	private boolean progressDialogEnable = false;
	public HtmlScriptObject(Context ctx) {
		super(ctx);
		this.context = ctx;
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundResource(Color.TRANSPARENT);
	}
	
	
	
	public void parseXml()
	{
		 // When the flag is off, the scale fractions are not recomputed. On a first call they are
		 // still 0, so the view sits at the origin with zero size.
		 layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	     if(Config.useSAXPaser==true)
	 	 { 	
	    	 // For example, location X=100 with outX=50 on a 1000-wide target gives (100+50)/1000
	    	 // = 0.15.
	    	 scaleX = (Double.parseDouble(attributeDictionary
	    		.get("BoundaryPoint.Bounds.Location.X").toString())+ outX)
	    		/ Double.parseDouble(attributeDictionary.get(
					"InitialTargetSize.Width").toString());
	    		
	    	 scaleY = (Double.parseDouble(attributeDictionary
	    		.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY)
	    		/ Double.parseDouble(attributeDictionary.get(
					"InitialTargetSize.Height").toString());
	    		
	    	 scaleW = Double.parseDouble(attributeDictionary
					.get("BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
	    	 
	    	 scaleH = Double.parseDouble(attributeDictionary
					.get("BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
	    	 
	    	 htmlDocument = attributeDictionary.get("htmlDocument").toString();
	 	  }

		 // The int cast truncates: 0.15 × 1281 = 192.15 becomes 192.
		 layoutParams.leftMargin = (int)(parentWidth * scaleX) ;
		 layoutParams.topMargin = (int)(parentHeight * scaleY) ;
		 layoutParams.width = (int)(parentWidth * scaleW);
		 layoutParams.height = (int)(parentHeight * scaleH); 
		 setWebView();
	}
	
	
	/**
	 * Works like the other parseXml, but the bounds and HTML come from the arguments and outX/outY
	 * are not added. Only the target size is still read from the dictionary. When the flag is off,
	 * the htmlDocument argument is not stored.
	 */
	public void parseXml( double width,double height ,double x,double y,String htmlDocument)
	{
		 layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	     if(Config.useSAXPaser==true)
	 	 { 		     
	    	 scaleX = x/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
	    		
	    	 scaleY =y/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
	    		
	    	 scaleW = width / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
	    	 
	    	 scaleH = height  / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
	    	 
	    	 this.htmlDocument = htmlDocument;	    	
	 	  }

		 layoutParams.leftMargin = (int)(parentWidth * scaleX) ;
		 layoutParams.topMargin = (int)(parentHeight * scaleY) ;
		 layoutParams.width = (int)(parentWidth * scaleW);
		 layoutParams.height = (int)(parentHeight * scaleH); 
		 setWebView();
	}
	
	/**
	 * Uses the caller's layout parameters as they are and sets no scale fractions. A later
	 * reScaling therefore uses whatever fractions remain from earlier calls.
	 */
	public void parseXml( android.widget.RelativeLayout.LayoutParams layoutParams, String htmlDocument )
	{	
		this.layoutParams = layoutParams;
		this.htmlDocument = htmlDocument;
		setWebView();
	}
	
	
	/**
	 * Each call creates a new WebView and adds it as a child, while the webview field keeps only
	 * the newest one.
	 */
	public void setWebView()
	{
		webview = new WebView(context); 			
		webview.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings =webview.getSettings();
		
		 webSettings.setJavaScriptEnabled(true);
		 webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		 webSettings.setSupportZoom(true);
		 webview.setClickable(true);
		 DebugMessage.informationLog(DEV, "setWebView", "file://"+Config.getTargetDirectoryPath());
		addView(webview, layoutParams);
		
		
		 // Links clicked in the page are loaded in this same WebView through loadurl. Returning
		 // true tells the WebView that the click has been handled here.
		 webview.setWebViewClient(  
		        new WebViewClient(){  
		            @Override  
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {     
		                loadurl(view,url);
		                DebugMessage.informationLog(DEV, "setWebView.setWebViewClient", "url="+url);
		                return true;  
		            }        
		        }  );   
		  
		 webview.setWebChromeClient( new WebChromeClient()
		 {
		       
			 public void onProgressChanged(WebView view, int progress) 
			 { 			        
				 	// Progress 100 means the page has finished loading, so message 1 hides the
				 	// dialog that loadurl showed with message 0.
				 	if (progress==100)
				 	{
				 		if (progressDialogEnable)
				 			handler.sendEmptyMessage(1);
				 	}
			       super.onProgressChanged(view, progress);
			             
			 }
		  }
		 ); 		                   
		
		if (progressDialogEnable)
		{
			pd = new ProgressDialog(context);			
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(Utility.getString("loadingpleasewait","載入中，請稍候！"));
		}
		
	}

	
	/**
	 * Returns the text between the first src=" and the next double quote, or null when the string
	 * has no src=. For <iframe src="a/b" width="1"> the result is a/b.
	 */
	public String DecodeUtobeUrl( String string ) throws SAXException, ParserConfigurationException, IOException 
	{				
		
		DebugMessage.informationLog(DEV, "DecodeUtobeUrl", "1 string="+string);
		String str = null;
		if (string.contains("src="))
		{

		int point = string.indexOf("src=\"");
		String str2 = string.substring(point+5, string.length());
		DebugMessage.informationLog(DEV, "DecodeUtobeUrl", "2 str="+str2);
		str = str2.substring(0, str2.indexOf("\""));
		DebugMessage.informationLog(DEV, "DecodeUtobeUrl", "str="+str);
		}
		return str;
	}   
	
	
	public void loadurl(final WebView view,final String url)
	{
		// Posting to the view's queue runs the load on the UI thread, after the click callback has
		// returned true.
		view.post(new Runnable()
		{
			public void run() 
			{
				if (progressDialogEnable)
				handler.sendEmptyMessage(0);
			view.loadUrl(url);
			}
		});  
	}
	
	
	Handler handler;
	ProgressDialog pd;
	@SuppressLint("HandlerLeak")
	public void initialHandler() 
	{
		// Message 0 shows the dialog and message 1 hides it. pd is created in setWebView, so this
		// handler relies on setWebView having run first.
		handler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				
				if(!Thread.currentThread().isInterrupted())
				{
					switch (msg.what)
					{
					case 0:	
						pd.show();
						break;
					case 1: 
						pd.hide(); 
						break;
					}
					
				}
				super.handleMessage(msg);
			}
		};// end-handler
	}
	
	
	/**
	 * Stops loading, removes the WebView's own children and drops both references. The WebView
	 * itself stays a child of this layout.
	 */
	@Override
	public void release() {
		if(webview!=null){			
			webview.stopLoading();
			webview.removeAllViews();
			webview = null;
		}
		if(pd!=null){
			pd.dismiss();			
			pd = null;
		}
	}
	
	
	/**
	 * Recomputes the pixel bounds from the stored fractions by changing the shared layoutParams
	 * object in place. No requestLayout call is made here.
	 */
	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		layoutParams.leftMargin = (int)(parentWidth * scaleX );
		layoutParams.topMargin = (int)(parentHeight * scaleY) ;
		layoutParams.width = (int)(parentWidth * scaleW );
		layoutParams.height = (int)(parentHeight * scaleH) ;
	}
	
	
	public void setOutXY(double x,double y )
	{
		outX = x;
		outY = y;
	}



	/**
	 * Throws NullPointerException if the dictionary has no Identifier entry.
	 */
	@Override
	public String getIdentifier() {
		return this.attributeDictionary.get("Identifier").toString();
	}

	/**
	 * A missing LayerIndex gives layer 0. A non-integer value throws NumberFormatException.
	 */
	@Override
	public int getLayerIndex() {
	if(this.attributeDictionary.containsKey("LayerIndex"))
		return Integer.parseInt(this.attributeDictionary.get("LayerIndex").toString());
	else
		return 0;
	}
	
	/**
	 * For a YouTube embed, allowfullscreen is removed and the src URL is loaded with ?autoplay=1
	 * appended. If no src is found or extraction throws, the raw HTML is rendered with a null base
	 * URL. webview must already exist from setWebView.
	 */
	@Override
	public void startAction() {
	        String url = "";
	        if (htmlDocument.contains("www.youtube.com"))
	        {
	            String result = htmlDocument.replace("allowfullscreen", "");
	            
	            try {
	                url = DecodeUtobeUrl(result);
	            } catch (Exception e) {
	                url = null;
	            }	            
	        }
	        if (htmlDocument.contains("www.youtube.com") && url!=null)
	        {
				webview.loadUrl(url+"?autoplay=1");
	        }
	        else
	        {
	        	webview.loadDataWithBaseURL(null, htmlDocument, "text/html", "utf-8", null);
	        }
	}

	@Override
	public void stopAction() {
	}
	/**
	 * On tablets, a YouTube document is reduced to its src URL and the WebView switches to a
	 * hardware layer before loading. In every other case the empty string from the start is what
	 * gets loaded.
	 */
	public View.OnClickListener CloseView = new View.OnClickListener() 
	{		
			public void onClick(View v) 
			{
				 String url = "";
				if(htmlDocument.contains("www.youtube.com"))
	                {
	                    if(Config.platForm == GlobalSetting.PlatForm.Tablet)
	                    	
	                       {
	                          String result = htmlDocument.replace("allowfullscreen", "");
	                          url = result;
	                          
	                           try {
	                             url = DecodeUtobeUrl(result);
	                           DebugMessage.informationLog(DEV, "CloseView", "Url = "+url);
	                          }catch (Exception e) {
	                             e.printStackTrace();
	                             DebugMessage.informationLog(DEV, "CloseView",  "Error");
	                          }
	                          
	                         webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	                       }
	                }
	
				webview.loadUrl(url);
			}
		};	
private Button CloseButton;

}
