/*
 * Builds a draggable popup window for an e-book page from an attribute dictionary: a title, a body
 * text, a close button and a picture strip drawn over a background image. A caller sets the
 * dictionary, and sets the parent view and the IntroductionObject before any close tap. It then
 * calls initial, which records the parent size, runs parseXml to turn attributes into layout
 * parameters, and runs buildWindow to create the child views. Version "2.0" dictionaries give
 * every position as a fraction of InitialTargetSize, while any other version uses fixed built-in
 * layouts shrunk to fit. reScaling recomputes the layout from stored fractions when the parent
 * size changes, and onTouchEvent moves the window with a finger while keeping it inside the
 * parent.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

//XML DICTIONARY
//Version
//Looping
//Size
//Window.Location.X
//Window.Location.Y
//Window.Size.Width
//Window.Size.Height
//Identifier
//PathFileName
//Title
//TitleFontSize
//Title.Location.X
//Title.Location.Y
//Title.Size.Width
//Title.Size.Height
//TitleFontColor
//CloseButton.Location.X
//CloseButton.Location.Y
//CloseButton.Size.Width
//CloseButton.Size.Height
//Image.Location.X
//Image.Location.Y
//Image.Size.Width
//Image.Size.Height
//Text
//Text.Location.X
//Text.Location.Y
//Text.Size.Width
//Text.Size.Height
//Paging
//BackgroundImage
//CloseButtonImage

public class IntroductionView extends RelativeLayout implements ScaleAbleObject, GestureDetector.OnGestureListener
{
	RelativeLayout.LayoutParams Arrow1Layout;
	RelativeLayout.LayoutParams Arrow2Layout;
	IntroductionObject intro;
	
	/**
	 * Tag passed to every DebugMessage log call in this class.
	 */
	final String DEV="IntroductionView";
	/**
	 * Attribute map read by parseXml and handed unchanged to HtmlScriptObject and
	 * PictureScrollObject. It must be set before initial, or parseXml fails on its first lookup.
	 */
	protected HashMap <String, Object> attributeDictionary;
	/**
	 * Layout of the whole window inside its parent. Its margins are rewritten by parseXml, by
	 * reScaling and by each drag step.
	 */
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth=0;
	/**
	 * Parent width at the time of initial. reScaling divides the new width by it to get scaX, the
	 * factor for fonts and, outside version 2.0, for every inner element.
	 */
	private int initialParentWidth=0;
	public int parentHeight=0;
	private boolean Looping=false;
	/**
	 * When true, parseXml forces Looping off, so a paging window always gets the non-looping
	 * layout.
	 */
	private boolean Paging;
	/**
	 * Read from "Size" as a double and truncated, so "3.0" gives 3. A value of 0 makes buildWindow
	 * disable the picture strip's use-size option in the non-looping case.
	 */
	private int Size;
	/**
	 * These hold dictionary units on the 2.0 path, and built-in design units on the other path,
	 * possibly shrunk by scaleWindow.
	 */
	private double WindowX;
	private double WindowY;
	private double WindowWidth;
	private double WindowHeight;
	private String Title;
	private String Identifier;
	private String Text;
	private String Version="1.0";
	private String PathFileName;
	private double TitleFontSize;
	private double TitleX;
	private double TitleY;
	private double TitleWidth;
	private double TitleHeight;
	/**
	 * Color int parsed from the dictionary; a parsed 0 becomes black.
	 */
	private int    TitleFontColor;
	private int    TitleGravity;
	private double CloseButtonX;
	private double CloseButtonY;
	private double CloseButtonWidth;
	private double CloseButtonHeight;
	private double ImageX;
	private double ImageY;
	private double ImageWidth;
	private double ImageHeight;
	/**
	 * Starting size for the phone TextView. scaleOtherPara shrinks it along with the layout.
	 */
	private double TextFontSize=14;
	private double TextX;
	private double TextY;
	private double TextWidth;
	private double TextHeight;
	private String BackgroundImage;
	private String CloseButtonImage;
	public  ViewGroup parentView;

	/**
	 * Each scale field is a position or size divided by a reference dimension: InitialTargetSize
	 * for 2.0, the parent for the legacy window. Multiplying by the parent size gives pixels at
	 * any size. For example, X 100 over width 1000 is 0.1, which becomes a left margin of 200 in a
	 * 2000-pixel parent.
	 */
	private double scaleX;
	private double scaleY;
	private double scaleW;
	private double scaleH;
	/**
	 * The title, text, close-button and image fractions are filled only on the 2.0 path. Elsewhere
	 * they stay 0, and the non-2.0 branch of reScaling does not read them.
	 */
	private double scaleTitleX;
	private double scaleTitleY;
	private double scaleTitleW;
	private double scaleTitleH;
	private double scaleTextX;
	private double scaleTextY;
	private double scaleTextW;
	private double scaleTextH;
	private double scaleCloseX;
	private double scaleCloseY;
	private double scaleCloseW;
	private double scaleCloseH;
	private double scaleImageX;
	private double scaleImageY;
	private double scaleImageW;
	private double scaleImageH;
	
	/**
	 * The context is kept for creating child views in buildWindow and setTextView.
	 */
	public IntroductionView(Context context)
	{
		super(context);
		this.context=context;
	}

	/**
	 * Entry point after setAttributeDictionary. The parent size is stored both as the bound used
	 * by dragging and as the baseline for later rescaling, then parseXml builds the whole window.
	 */
	public void initial(int parentWidth, int parentHeight)
	{
		this.parentWidth=parentWidth;
		this.parentHeight=parentHeight;
		this.currentWidth=parentWidth;
		this.currentHeight=parentHeight;
		this.initialParentWidth=parentWidth;
		parseXml();

	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary)
	{
		this.attributeDictionary=attributeDictionary;
	}

	public void setParentView(ViewGroup parentView)
	{
		this.parentView=parentView;
	}
	
	/**
	 * The IntroductionObject whose visible flag the close button clears. It must be set before the
	 * first close tap.
	 */
	public void setIntro(IntroductionObject introUIobj)
	{
		this.intro=introUIobj;
	}
	
	/**
	 * Stores the bitmap in the shared GlobalSetting cache only when no entry exists for the key,
	 * so an existing bitmap for that key is kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
        if (getBitmapFromMemCache(key) == null)
        {
        	GlobalSetting.mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key)
    {
        return GlobalSetting.mMemoryCache.get(key);
    }
	
    /**
     * Both branches fill layoutParams, titleLayout and closeButtonLayout. Afterwards the method
     * tags the view with Identifier, applies the window layout and calls buildWindow. It therefore
     * must run after the dictionary is set, and it creates all child views.
     */
    public void parseXml()
	{
		// Default child layouts. On the non-2.0 path, textLayout keeps the 314 by 163 size given
		// here, because that branch never writes its width or height.
		this.layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.titleLayout= new LayoutParams(627, 36);
		this.closeButtonLayout = new LayoutParams(40, 40);
		this.textLayout= new LayoutParams(314, 163);
		if( attributeDictionary.get("Version")!= null){
			this.Version=attributeDictionary.get("Version").toString();
		}
		
		// Looping is true only for the exact string "true"; any other value, including "True",
		// gives false.
		if( attributeDictionary.get("Looping")!= null){
			this.Looping=attributeDictionary.get("Looping").toString().equals("true");
		}
		if (attributeDictionary.get("Paging") != null)
		{
			this.Paging = attributeDictionary.get("Paging").toString().equals("true");
		}
		if (attributeDictionary.get("Size") != null)
		{
			this.Size = (int) Double.parseDouble(attributeDictionary.get("Size").toString());
		}
		
		// Paging takes precedence over Looping.
		if (Paging)
		{
			this.Looping = false;
		}
		
		// On the version 2.0 path every key read below must be present, including
		// InitialTargetSize.Width and Height. An absent key returns null, and its toString call
		// throws. Numeric values must parse as doubles, and TitleFontColor must be an integer
		// string.
		if(Version.equals("2.0"))
		{
			DebugMessage.informationLog(DEV, "parseXml", "版本2");
			// Window position and size become fractions of the design size InitialTargetSize. The
			// same design size is used for every element below.
			scaleX=Double.parseDouble(attributeDictionary.get("Window.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY=Double.parseDouble(attributeDictionary.get("Window.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW=Double.parseDouble(attributeDictionary.get("Window.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH=Double.parseDouble(attributeDictionary.get("Window.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			
			Identifier=attributeDictionary.get("Identifier").toString();
			PathFileName=attributeDictionary.get("PathFileName").toString();
			WindowX=Double.parseDouble(attributeDictionary.get("Window.Location.X").toString());
			WindowY=Double.parseDouble(attributeDictionary.get("Window.Location.Y").toString());
			WindowWidth=Double.parseDouble(attributeDictionary.get("Window.Size.Width").toString());
			WindowHeight=Double.parseDouble(attributeDictionary.get("Window.Size.Height").toString());

			// A zero or negative X or Y is treated as a request to center. The window is centered
			// using its raw size, and scaleX and scaleY are recomputed against the current parent.
			// Example: a 1000-wide parent and a 400-wide window give WindowX 300 and scaleX 0.3.
			// The width and height fractions still come from InitialTargetSize.
			if ( (Double.parseDouble(attributeDictionary.get("Window.Location.X").toString()) <=0 )||( Double.parseDouble(attributeDictionary.get("Window.Location.Y").toString()) <=0  ))
			{
				WindowX=parentWidth/2.0-(WindowWidth)/2;			
				WindowY=parentHeight/2.0-(WindowHeight)/2;
				
				scaleX=(WindowX)/ parentWidth;
				scaleY=(WindowY)/ parentHeight;
				
				
			}
			
			
			Title=attributeDictionary.get("Title").toString();
			TitleFontSize=Double.parseDouble(attributeDictionary.get("TitleFontSize").toString());
			// A title size of 0 falls back to 20.
			if(TitleFontSize==0){
				TitleFontSize=20;
				DebugMessage.informationLog(DEV, "parseXml","TitleFontSize="+TitleFontSize);
			}else{
				DebugMessage.informationLog(DEV, "parseXml","TitleFontSize="+TitleFontSize);
			}
			
			TitleX=Double.parseDouble(attributeDictionary.get("Title.Location.X").toString());
			TitleY=Double.parseDouble(attributeDictionary.get("Title.Location.Y").toString());
			TitleWidth=Double.parseDouble(attributeDictionary.get("Title.Size.Width").toString());
			TitleHeight=Double.parseDouble(attributeDictionary.get("Title.Size.Height").toString());
			TitleFontColor=Integer.parseInt(attributeDictionary.get("TitleFontColor").toString());
			// Version 2.0 titles are always left aligned; no attribute changes this.
			TitleGravity=Gravity.LEFT;
			if(TitleFontColor==0){
				TitleFontColor=Color.BLACK;
			}
			// The title, image, text and close fractions all use the design size, so each element
			// keeps its relative place when the parent size differs from the design.
			scaleTitleX=TitleX/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleTitleY=TitleY/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleTitleW=TitleWidth/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleTitleH=TitleHeight/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            ImageX = Double.parseDouble(attributeDictionary.get("Image.Location.X").toString());
            ImageY = Double.parseDouble(attributeDictionary.get("Image.Location.Y").toString());
            ImageWidth = Double.parseDouble(attributeDictionary.get("Image.Size.Width").toString());
            ImageHeight = Double.parseDouble(attributeDictionary.get("Image.Size.Height").toString());

            scaleImageX = ImageX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleImageY = ImageY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleImageW = Double.parseDouble(attributeDictionary.get("Image.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleImageH = Double.parseDouble(attributeDictionary.get("Image.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            Text = attributeDictionary.get("Text").toString();
            TextX = Double.parseDouble(attributeDictionary.get("Text.Location.X").toString());
            TextY = Double.parseDouble(attributeDictionary.get("Text.Location.Y").toString());
            TextWidth = Double.parseDouble(attributeDictionary.get("Text.Size.Width").toString());
            TextHeight = Double.parseDouble(attributeDictionary.get("Text.Size.Height").toString());

            scaleTextX = TextX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleTextY = TextY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleTextW = Double.parseDouble(attributeDictionary.get("Text.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleTextH = Double.parseDouble(attributeDictionary.get("Text.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            CloseButtonX = Double.parseDouble(attributeDictionary.get("CloseButton.Location.X").toString());
            CloseButtonY = Double.parseDouble(attributeDictionary.get("CloseButton.Location.Y").toString());
            CloseButtonWidth = Double.parseDouble(attributeDictionary.get("CloseButton.Size.Width").toString());
            CloseButtonHeight = Double.parseDouble(attributeDictionary.get("CloseButton.Size.Height").toString());

            scaleCloseX = CloseButtonX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleCloseY = CloseButtonY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleCloseW = CloseButtonWidth / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleCloseH = CloseButtonHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			
			// Paths that buildWindow later loads through setBackGroud.
			BackgroundImage=attributeDictionary.get("BackgroundImage").toString();
			CloseButtonImage=attributeDictionary.get("CloseButtonImage").toString();

			
			// Fractions become pixels for the current parent, truncated toward zero.
			layoutParams.leftMargin= (int) (parentWidth*scaleX);
			layoutParams.topMargin= (int) (parentHeight*scaleY);
			layoutParams.width=(int) (parentWidth*scaleW);
			layoutParams.height=(int) (parentHeight*scaleH);
			layoutParams.rightMargin=Integer.MAX_VALUE;
			layoutParams.bottomMargin=Integer.MAX_VALUE;
			
			
			titleLayout.leftMargin=(int) (parentWidth*scaleTitleX);
			titleLayout.topMargin=(int) (parentHeight*scaleTitleY);
			titleLayout.width=(int) (parentWidth*scaleTitleW);
			titleLayout.height=(int) (parentHeight*scaleTitleH);
			DebugMessage.informationLog(DEV, "parseXml", "titleLayout:" + titleLayout.leftMargin+", "+ titleLayout.topMargin+", "+ titleLayout.width+", "+ titleLayout.height);
			
			closeButtonLayout.leftMargin=(int) (parentWidth*scaleCloseX);
			closeButtonLayout.topMargin=(int) (parentHeight*scaleCloseY);
			closeButtonLayout.width=(int) (parentWidth*scaleCloseW);
			closeButtonLayout.height=(int) (parentHeight*scaleCloseH);
			DebugMessage.informationLog(DEV, "parseXml", "closeButton:" + closeButtonLayout.leftMargin+", "+ closeButtonLayout.topMargin+", "+ closeButtonLayout.width+", "+ closeButtonLayout.height);
			
			textLayout.leftMargin=(int) (parentWidth*scaleTextX);
			textLayout.topMargin=(int) (parentHeight*scaleTextY);
			textLayout.width=(int) (parentWidth*scaleTextW);
			textLayout.height=(int) (parentHeight*scaleTextH);
			
			// ImageX through ImageHeight are overwritten with pixel values truncated to whole
			// numbers. buildWindow passes these pixel values to the picture strip.
			ImageX=(int) (parentWidth*scaleImageX);
			ImageY=(int) (parentHeight*scaleImageY);
			ImageWidth=(int) (parentWidth*scaleImageW);
			ImageHeight=(int) (parentHeight*scaleImageH);
		}else{
			// Other versions use fixed design sizes: a wide window for the looping picture strip
			// and a narrow one otherwise.
			if (Looping)
			{
				WindowWidth = 865;
				WindowHeight = 659;
			}
			else
			{
				WindowWidth = 400;
				WindowHeight = 496;
			}

			double scale = 1;
			// 縮放前的視窗寬度
			double originalWidth = WindowWidth;
			// The window must leave at least 50 pixels of the parent free on each axis; otherwise
			// the smaller of the two ratios shrinks it uniformly. Example: a looping window in an
			// 800 by 600 parent gives 750/865 ≈ 0.867 and 550/659 ≈ 0.835. The scale is therefore
			// about 0.835, and the window becomes about 722 by 550.
			if (WindowWidth > (parentWidth - 50) || WindowHeight > (parentHeight - 50) )
            {
				double widthScale = (parentWidth - 50) / WindowWidth ;
				double heightScale = (parentHeight - 50) / WindowHeight ;

				scale = Math.min(widthScale, heightScale);

				scaleWindow(scale);
            }
			
            // The window is centered after any shrink; in the 800 by 600 example WindowX ≈ 39 and
            // WindowY ≈ 25. The fractions are stored against the parent so reScaling can restore
            // the center at another size.
            WindowX = (parentWidth / 2.0 - WindowWidth / 2);
			WindowY = (parentHeight / 2.0 - WindowHeight / 2);

            scaleX = WindowX / parentWidth;
            scaleY = WindowY / parentHeight;

            scaleW = WindowWidth / parentWidth;
            scaleH = WindowHeight / parentHeight;
            
            
            Identifier=attributeDictionary.get("Identifier").toString();
            Text=attributeDictionary.get("Text").toString();
			Title=attributeDictionary.get("Title").toString();
			// Non-2.0 titles are always black.
			TitleFontColor=Color.BLACK;
			// The positions below are margins inside this window, in unshrunk design units. The
			// looping layout sets no text area, so TextX through TextHeight stay at 0 there.
			if (Looping)
            {
				TitleX = 117;
				TitleY = 86;
				TitleWidth = 627;
				TitleHeight = 36;
				TitleFontSize = 24;
				TitleGravity = Gravity.CENTER;

				CloseButtonX = 786;
				CloseButtonY = 21;
				CloseButtonWidth = 40;
				CloseButtonHeight = 40;

                ImageX = 57;
                ImageY = 142;
                ImageWidth = 744;
                ImageHeight = 435;
            }
            else
            {
                TitleX = 43;
                TitleY = 70;
                TitleWidth = 314;
                TitleHeight = 32;
                TitleFontSize = 18;
                TitleGravity = Gravity.LEFT;

                CloseButtonX = 324;
                CloseButtonY = 18;
                CloseButtonWidth = 41;
                CloseButtonHeight = 41;

                TextX = 43;
                TextY = 112;
                TextWidth = 314;
                TextHeight = 163;
				
                ImageX = 43;
                ImageY = 283;
                ImageWidth = 314;
                ImageHeight = 131;
            }

			// The title, button, text and image are scaled whenever the window was shrunk, on
			// either axis.
			if (scale != 1)
            {
                // Applying the same factor keeps the inner layout proportional to the shrunk
                // window.
                scaleOtherPara(scale);
			}
			
			// PathFileName is the source path handed to the picture strip in buildWindow.
			PathFileName=attributeDictionary.get("PathFileName").toString();
            Title = attributeDictionary.get("Title").toString();

            // Legacy layouts are written as truncated pixels. The text area is positioned later,
            // by setTextView or by the tablet web object.
            layoutParams.leftMargin = (int) WindowX;
            layoutParams.topMargin = (int) WindowY;
            layoutParams.width = (int) WindowWidth;
            layoutParams.height = (int) WindowHeight;

            closeButtonLayout.leftMargin = (int) CloseButtonX;
            closeButtonLayout.topMargin = (int) CloseButtonY;
            closeButtonLayout.width = (int) CloseButtonWidth;
            closeButtonLayout.height = (int) CloseButtonHeight;

            titleLayout.leftMargin = (int) TitleX;
            titleLayout.topMargin = (int) TitleY;
            titleLayout.width = (int) TitleWidth;
            titleLayout.height = (int) TitleHeight;
		}

		
		this.setTag(Identifier);
		
		this.setLayoutParams(layoutParams);
		
		buildWindow();
	}
	
		
    /**
     * Phone path for the body text. It maps em and strong tags to i and b, renders the text as
     * HTML in a black TextView, and wraps that in a ScrollView so long text scrolls within
     * textLayout.
     */
    private void setTextView()
    {

		Text = Text.replace("<em>", "<i>");
		Text = Text.replace("</em>", "</i>");
		Text = Text.replace("<strong>", "<b>");
		Text = Text.replace("</strong>", "</b>");

        DebugMessage.informationLog(DEV, "setTextView", "" + Text);

        // The ScrollView takes textLayout itself, and reScaling edits that same object in place.
        ScrollView scrollView = new ScrollView(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(Html.fromHtml(Text));
        textView.setTextSize((float)TextFontSize);

        // Legacy versions set only the margins here, from TextX and TextY; version 2.0 keeps the
        // margins parseXml scaled. Width and height come from whatever parseXml left in textLayout.
        if (!Version.equals("2.0"))
        {
            textLayout.leftMargin = (int) TextX;
            textLayout.topMargin = (int) TextY;
        }
        scrollView.setLayoutParams(textLayout);

        scrollView.addView(textView);
		addView(scrollView);
	}
    
    /**
     * Loads an image through Main.loader and caps its size. If either side exceeds 2048, the image
     * is rescaled so its longer side is 2000 with the aspect ratio kept, and the original bitmap
     * is recycled. Example: 4000 by 3000 becomes 2000 by 1500. The loader must return a bitmap,
     * since the size check calls getWidth on it. The method only returns the drawable; callers
     * apply it themselves.
     */
    public BitmapDrawable setBackGroud(String image)
	{
        DebugMessage.informationLog(DEV, "setBackGroud", "path=" + image);
        Bitmap bitmap = Main.loader.LoadImage(image);
        if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048)
        {
            Bitmap temp;
            if (bitmap.getWidth() > bitmap.getHeight())
                temp = Bitmap.createScaledBitmap(bitmap, 2000, (int) (2000.0 * ((double) bitmap.getHeight() / (double) (bitmap.getWidth()))), true);
            else
                temp = Bitmap.createScaledBitmap(bitmap, (int) (2000.0 * ((double) bitmap.getWidth() / (double) (bitmap.getHeight()))), 2000, true);
			
            bitmap.recycle();
            bitmap = temp;
        }
		
		
		return new BitmapDrawable(bitmap);
	}
	

	
	/**
	 * Children are created in a fixed order: background, title, body text, close button, picture
	 * strip. Each addView places its view above the earlier ones. parseXml calls this once all
	 * layouts exist.
	 */
	public void buildWindow()
	{
		// Non-2.0 windows use bundled asset images chosen by Looping; 2.0 windows load
		// BackgroundImage by path.
		if (Version != null && !Version.equals("2.0"))
		{
            if (Looping)
				this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("loopviewbg.png")));
			else
				this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("introviewbg.png")));
		}
		else
		{
			this.setBackgroundDrawable(setBackGroud(BackgroundImage));
		}
		
		titleView=new TextView(context);
		titleView.setText(Title);
		// The font size is truncated to a whole number before use; for example, 24 × 0.835 ≈ 20.04
		// gives 20.
		titleView.setTextSize((int) TitleFontSize);
		titleView.setGravity(TitleGravity);
		titleView.setTypeface(null,Typeface.BOLD);
		titleView.setTextColor(TitleFontColor);
		
		titleView.setLayoutParams(titleLayout);
		this.addView(titleView);

		// Tablets render the body text in an HtmlScriptObject sized from TextX through TextHeight;
		// other platforms use the ScrollView from setTextView. Only one of webObject and textView
		// is created, and reScaling null-checks both.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			webObject = new HtmlScriptObject(context);
			webObject.setAttributeDictionary(attributeDictionary);
			webObject.intital(parentWidth, parentHeight);
			webObject.parseXml(TextWidth, TextHeight, TextX, TextY, Text);
			this.addView(webObject);
			webObject.startAction();
		}
		else
		{
			setTextView();
		}

		ImageView close=new ImageView(context);
		close.setLayoutParams(closeButtonLayout);
		if (Version != null && !Version.equals("2.0"))
		{
			close.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("introclosebtn.png")));
		}
		else
		{
			close.setBackgroundDrawable(setBackGroud(CloseButtonImage));
		}
		
		// Tapping the close button runs removeIntroductionView.
		close.setOnClickListener(removeIntroductionView);	
		this.addView(close);
		
		// The looping strip always has use-size disabled and is put into looping mode. The
		// non-looping strip has use-size disabled only when Size is 0. Both strips receive ImageX
		// through ImageHeight, which are pixels on the 2.0 path and shrunk design units otherwise.
		if (Looping)
		{
			DebugMessage.informationLog(DEV, "buildWindow", "Looping");

            pictureScrollObject = new PictureScrollObject(context);

            pictureScrollObject.setUseSizeDisable();
			
			pictureScrollObject.setAttributeDictionary(attributeDictionary);
			pictureScrollObject.setPath(PathFileName);
			
			pictureScrollObject.intital(parentWidth, parentHeight);	
			pictureScrollObject.parseXml(ImageX ,ImageY, ImageWidth, ImageHeight);
			pictureScrollObject.setLooping();
			this.addView(pictureScrollObject);
        }
        else
        {
            DebugMessage.informationLog(DEV, "buildWindow", "not Looping");
            pictureScrollObject = new PictureScrollObject(context);

			pictureScrollObject.setAttributeDictionary(attributeDictionary);
			pictureScrollObject.setPath(PathFileName);
			
			//判斷是否使用Size決定要不要停用use size
			if (Size == 0)
			{
				pictureScrollObject.setUseSizeDisable();	
			}
			
			pictureScrollObject.intital(parentWidth, parentHeight);
            DebugMessage.informationLog(DEV, "buildWindow", " ---  ImageWidth=" + ImageWidth + "  ImageHeight=" + ImageHeight);
			pictureScrollObject.parseXml(ImageX ,ImageY, ImageWidth, ImageHeight);
			this.addView(pictureScrollObject);
        }
		
        // The strip is rescaled to the current parent right after it is created.
        pictureScrollObject.reScaling(parentWidth, parentHeight);
				
	}
	
	/**
	 * Called when the parent size changes. The window is placed from its fractions, so a position
	 * set by dragging is kept in proportion. Version 2.0 children are placed from design fractions
	 * on each axis separately. Other versions multiply their pixel layout by the width ratio
	 * alone, so they keep their aspect ratio. Example: initial width 1000 and new width 1500 give
	 * scaX 1.5, so a close button at 786 moves to 1179 and a 24-point title becomes 36.
	 * buildWindow must have run first, since titleView is used without a null check.
	 */
	@Override
	public void reScaling(int parentWidth,int parentHeight)
	{
			this.parentWidth=parentWidth;
			this.parentHeight=parentHeight;
			layoutParams.leftMargin= (int) (parentWidth*scaleX);
			layoutParams.topMargin= (int) (parentHeight*scaleY);
			layoutParams.width=(int) (parentWidth*scaleW);
			layoutParams.height=(int) (parentHeight*scaleH);
			layoutParams.rightMargin=-2147483647;
			layoutParams.bottomMargin=-2147483647;
			currentWidth=parentWidth;
			currentHeight=parentHeight;
		
		if(Version.equals("2.0")){
			scaX = (double)parentWidth / (double)(this.initialParentWidth);
		
			closeButtonLayout.leftMargin=(int) (parentWidth*scaleCloseX);
			closeButtonLayout.topMargin=(int) (parentHeight*scaleCloseY);
			closeButtonLayout.width=(int) (parentWidth*scaleCloseW);
			closeButtonLayout.height=(int) (parentHeight*scaleCloseH);
			
			titleLayout.leftMargin=(int) (parentWidth*scaleTitleX);
			titleLayout.topMargin=(int) (parentHeight*scaleTitleY);
			titleLayout.width=(int) (parentWidth*scaleTitleW);
			titleLayout.height=(int) (parentHeight*scaleTitleH);
			// The title font follows only the width ratio and is truncated to an int.
			titleView.setTextSize((int)(TitleFontSize*scaX));
			
			textLayout.leftMargin=(int) (parentWidth*scaleTextX);
			textLayout.topMargin=(int) (parentHeight*scaleTextY);
			textLayout.width=(int) (parentWidth*scaleTextW);
			textLayout.height=(int) (parentHeight*scaleTextH);
			
			// Child objects rescale themselves from the same parent size.
			if (pictureScrollObject != null)			
			{
				pictureScrollObject.reScaling(parentWidth, parentHeight);
			}
			if (webObject != null)
			{
				webObject.reScaling(parentWidth, parentHeight);
			}
			
			// 平板使用 webObject，不會建立 textView
			if(textLayout!=null && textView!=null){
				// The phone text size is recomputed from a base of 14, scaled by the width ratio
				// and truncated; a ratio of 0.9 gives 12.
				textView.setTextSize((int) (14*scaX));
			}
		} else {
			scaX = (double)parentWidth / (double)(this.initialParentWidth);
			
			closeButtonLayout.leftMargin=(int) (CloseButtonX*scaX);
			closeButtonLayout.topMargin=(int) (CloseButtonY*scaX);
			closeButtonLayout.width=(int) (CloseButtonWidth*scaX);
			closeButtonLayout.height=(int) (CloseButtonHeight*scaX);
			
			DebugMessage.informationLog(DEV, "reScaling", "scaX="+scaX+"  close: "+closeButtonLayout.leftMargin+", "+ closeButtonLayout.topMargin);
            
            
			titleLayout.leftMargin=(int) (TitleX*scaX);
			titleLayout.topMargin=(int) (TitleY*scaX);
			titleLayout.width=(int) (TitleWidth*scaX);
			titleLayout.height=(int) (TitleHeight*scaX);
			
			titleView.setTextSize((int)(TitleFontSize * scaX));
			
			if (pictureScrollObject != null)
			{
				pictureScrollObject.reScaling(parentWidth, parentHeight);
			}
			if (webObject != null)
			{
				webObject.reScaling(parentWidth, parentHeight);
			}
			
			// parseXml always creates textLayout, so this block runs for every non-2.0 window. It
			// resizes the text area even when the tablet web object is shown instead of textView.
			if(textLayout!=null){
				textLayout.leftMargin=(int) (TextX*scaX);
				textLayout.topMargin=(int) (TextY*scaX);
				textLayout.width=(int) (TextWidth*scaX);
				textLayout.height=(int) (TextHeight*scaX);
				if (textView != null)
				{
					textView.setTextSize((int) (14*scaX));
				}
			}
		}
		
	}

	/**
	 * This changes only the window size. The inner elements are scaled separately by
	 * scaleOtherPara, with the same factor.
	 */
	public void scaleWindow(double scale)
	{
		WindowWidth *= scale;
		WindowHeight *= scale;
	}
	
	/**
	 * Multiplies every title, close-button, text and image coordinate, and both font sizes, by one
	 * factor. parseXml calls it once, after scaleWindow, with the factor used for the window.
	 */
	public void scaleOtherPara(double scale)
	{
		TitleX *= scale;
        TitleY *= scale;
        TitleWidth *= scale;
        TitleHeight *= scale;
        TitleFontSize *= scale;

        CloseButtonX *= scale;
        CloseButtonY *= scale;
        CloseButtonWidth *= scale;
        CloseButtonHeight *= scale;

        TextX *= scale;
        TextY *= scale;
        TextWidth *= scale;
        TextHeight *= scale;
        TextFontSize *= scale;

        ImageX *= scale;
        ImageY *= scale;
        ImageWidth *= scale;
        ImageHeight *= scale;
	}
	
	/**
	 * textLayout, titleLayout and closeButtonLayout are created in parseXml and kept so reScaling
	 * can edit them in place.
	 */
	RelativeLayout.LayoutParams textLayout;
	TextView  textView;
	RelativeLayout.LayoutParams titleLayout;
	TextView  titleView;
	public PictureScrollObject pictureScrollObject;
	private HtmlScriptObject   webObject;

	Context     context;
	/**
	 * The last in-bounds margins, saved when a drag first crosses the parent edge. ACTION_UP
	 * restores them if the window is still marked out of bounds.
	 */
	private int reboundY;
	private int reboundX;
	
	/**
	 * Set when a drag step crosses the parent edge, and cleared once the window lies fully inside
	 * again.
	 */
	private boolean touchBound;
	
	
	/**
	 * Raw screen coordinates of the previous touch event, so each move applies only the change
	 * since then.
	 */
	private float  lastX;
    private float  lastY;
	RelativeLayout.LayoutParams closeButtonLayout;
	/**
	 * Bounds that onTouchEvent keeps the window inside; set by initial and by reScaling.
	 */
	public int currentWidth;
	public int currentHeight;
	
	/**
	 * Close handler. It clears intro.visible, then removes every IntroductionView in parentView,
	 * not only this one. Before removing each one, it sends message what 2 to that view's
	 * picture-strip handler. Finally it releases this view's own strip. parentView and intro must
	 * be set before the tap.
	 */
	public View.OnClickListener removeIntroductionView = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	//移除自己
			intro.visible = false;

            for (int i = 0; i < parentView.getChildCount(); i++)
        	{			
                if (parentView.getChildAt(i) instanceof IntroductionView)
                {
                    DebugMessage.informationLog(DEV, "removeIntroductionView", "release childAt " + i + " because it it a IntroductionObject");
                    Message msg = new Message();
                    if (((IntroductionView) parentView.getChildAt(i)).pictureScrollObject != null)
                    {
                        // 通知 PictureScrollObject 移除其執行緒
                        msg.what = 2;
                        ((IntroductionView) parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(msg);
                    }
                    // Removing a child shifts the later children down by one, so i is decremented
                    // to check the child that moved into this slot.
                    parentView.removeViewAt(i);
                    i--;
        		}
        	}

            if (pictureScrollObject != null)
            {
                pictureScrollObject.release();
            }
        }
    };


	/**
	 * scaX is the ratio of the current parent width to the initial one, set on every reScaling.
	 */
	double scaX,scaY;

	//觸碰功能
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		
		
		switch (action & MotionEvent.ACTION_MASK)
		{

		// ACTION_DOWN records the starting raw position and clears any earlier bound state.
		case MotionEvent.ACTION_DOWN:
            // The main scroll view is locked while a finger is down, so dragging the window does
            // not also scroll the page. It is unlocked on ACTION_UP or ACTION_CANCEL.
            Main.ScrollView.setScrollEnable(false);
			lastX = event.getRawX();
			lastY = event.getRawY();
		    touchBound=false;
		        break;
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:
	    		Main.ScrollView.setScrollEnable(true);
		    	if(touchBound)
		    	{
		    		layoutParams.leftMargin=reboundX;
		    		layoutParams.topMargin=reboundY;
		    	}
		    	requestLayout();
		    	break;
		    // Each move adds the change since the last event to the margins. While the window is
		    // inside, a step that would cross any parent edge is undone, and the last inside
		    // position is saved as the rebound point. Example: a 1000-wide parent, a 400-wide
		    // window at left 590 and a move of +20 give 610 + 400 = 1010 > 1000. The margin
		    // therefore returns to 590, and reboundX becomes 590.
		    case MotionEvent.ACTION_MOVE:
		    	
		    	int tempDeltaX = (int) (event.getRawX() - lastX);
		    	int tempDeltaY = (int) (event.getRawY() - lastY);
		    	    
		    	lastX = event.getRawX();
		    	lastY = event.getRawY();
		    	
		    	layoutParams.topMargin =layoutParams.topMargin+tempDeltaY;
		    	layoutParams.leftMargin =layoutParams.leftMargin+tempDeltaX;
		    
		    	// Once the bound is hit, further moves are applied without checks, so the window
		    	// may go past the edge. touchBound clears when the window is fully inside again;
		    	// if it is still set at ACTION_UP, the window snaps back to the rebound point.
		    	if(touchBound)
		    	{
		    		if(layoutParams.topMargin + layoutParams.height <= currentHeight&&layoutParams.topMargin >=0)
		            {
		            	if(layoutParams.leftMargin +layoutParams.width <= currentWidth&&layoutParams.leftMargin >=0){
		                   	touchBound=false;
		                	DebugMessage.informationLog(DEV,"onTouchEvent","not to the bound");
		                }
		            }
		    	}else{
		    		if(layoutParams.topMargin + layoutParams.height >currentHeight||layoutParams.topMargin <0
		    				||layoutParams.leftMargin +layoutParams.width > currentWidth||layoutParams.leftMargin <0)
		            {
		                DebugMessage.informationLog(DEV,"onTouchEvent","touch the bound");
		                touchBound=true;
		                layoutParams.topMargin -=tempDeltaY;
		                layoutParams.leftMargin -=tempDeltaX;
		                reboundY=layoutParams.topMargin;
		                reboundX=layoutParams.leftMargin;
		            }
		    	}
		    	
		    	// Keeps the fractions in step with the dragged position, so reScaling leaves the
		    	// window where the user put it.
		    	scaleX=(double)layoutParams.leftMargin / (double)parentWidth;
		    	scaleY=(double)layoutParams.topMargin / (double)parentHeight;

		        requestLayout();
		        break;
		    }

		// Every touch that reaches this view is consumed, so the rest of a drag gesture keeps
		// coming here.
		return true;
	}


	/**
	 * The gesture callbacks are empty, returning false or doing nothing; dragging is handled
	 * entirely in onTouchEvent.
	 */
	@Override
	public boolean onDown(MotionEvent event)
	{
		return false;
	}


	@Override
	public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX,
						   float velocityY)
	{
		return false;
	}


	@Override
	public void onLongPress(MotionEvent event)
	{
		
	}


	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX,
			float distanceY)
	{
		return false;
	}


	@Override
	public void onShowPress(MotionEvent event)
	{
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		return false;
	}

}
