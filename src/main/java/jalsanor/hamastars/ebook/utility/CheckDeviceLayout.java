/*
 * Reads the activity's screen configuration and display metrics once, in the constructor, and
 * writes the results into shared static fields of Config, GlobalSetting and FliperBookCase. The
 * static helpers then either read those fields (scaledRatioByDpi, scaledRatioOfView and
 * getPenSizeByDeviceDpi use Config.device_screenLayoutDpiType) or query the default display again
 * to measure a screen diagonal in inches. The constructor should run before those helpers.
 * Config.platForm and Config.systemBarHeight must already be set, because they feed the scale
 * factors.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

public class CheckDeviceLayout {

	Context context;
	final String DEV = "checkDeviceLayout";

	public CheckDeviceLayout(Context _context) {
		context = _context;

		Configuration config = context.getResources().getConfiguration();
		// The size bits are masked out of screenLayout; if none of the listed sizes match, the
		// final else only logs, and Config.device_screenLayoutSize keeps its previous value.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// device type is Normal.
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"SCREENLAYOUT_SIZE_NORMAL");

		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			// device type is Small.
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"SCREENLAYOUT_SIZE_SMALL");

		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// device type is X-LARGE
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"SCREENLAYOUT_SIZE_XLARGE");

		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// device type is Large.
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"SCREENLAYOUT_SIZE_LARGE");

		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			// device type is undefined.

			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;

			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"SCREENLAYOUT_SIZE_UNDEFINED");
		} else {
			//OTHER

			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"OTHER");
		}
	
		//*****set local Config.scaledTextValue*****//
		Config.scaledTextValue = context.getResources().getDisplayMetrics().scaledDensity;
		
		// cap high scaled density values to 1.5
		if(Config.scaledTextValue >1.5)
			Config.scaledTextValue =1.5F;
		
		DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
				"scaledDensity = Config.scaledTextValue = "+Config.scaledTextValue);

		// The cast needs context to be an Activity; a plain application Context throws
		// ClassCastException here.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		Config.device_screenLayoutDpi = dm.densityDpi;
		// Both fields receive the same dpi; only the "Type" field is read by the static helpers
		// below.
		Config.device_screenLayoutDpiType = dm.densityDpi;
		
		DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
				"config.screenLayout = "+config.screenLayout);
		DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
				"dm.densityDpi = "+dm.densityDpi);
        
        // For example, 480 dpi (XXHIGH) gives 440/110 and 320 dpi (XHIGH) gives 340/80, while
        // anything below 320 leaves the FliperBookCase values untouched.
        if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
        	FliperBookCase.layerHeight = 440;
        	FliperBookCase.buttonWidth = 110;
        }else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
        {
        	FliperBookCase.layerHeight = 340;
        	FliperBookCase.buttonWidth = 80;
        }

		// set global parameter
	     //device display Long and Wide
		GlobalSetting.displayLong = Math.max(dm.heightPixels, dm.widthPixels);
		// Taking max and min makes displayLong and displayWide independent of the current
		// orientation.
		GlobalSetting.displayWide = Math.min(dm.heightPixels, dm.widthPixels);

		// Tablets scale against a 1280x800 landscape base and phones against a 480x800 portrait
		// base, with the system bar taken off the short side. For example, a 1920x1200 tablet with
		// a 48-pixel bar gives scaleWidth 1.5 and scaleHeight 1152/800 = 1.44.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			// new mother borad
			GlobalSetting.scaleWidth = GlobalSetting.displayLong / 1280.0;
			GlobalSetting.scaleHeight = (GlobalSetting.displayWide - Config.systemBarHeight) / 800.0;
			 
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"Tablet GlobalSetting.displayLong="+GlobalSetting.displayLong 
					+" GlobalSetting.displayWide="+GlobalSetting.displayWide);  
		}
		else
		{
			// new mother borad

			GlobalSetting.scaleWidth = (GlobalSetting.displayWide - Config.systemBarHeight) / 480.0;
			GlobalSetting.scaleHeight = GlobalSetting.displayLong / 800.0;
			
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor",
					"Phone GlobalSetting.displayLong="+GlobalSetting.displayLong 
					+" GlobalSetting.displayWide="+GlobalSetting.displayWide);  
		}    
			
		}

	/**
	 * Ratio of the stored dpi to the 160 dpi baseline, so 480 dpi gives 3.0.
	 */
	public static float scaledRatioByDpi() {
		return (float) Config.device_screenLayoutDpiType / (float) 160;
	}

	//return new font size in sp
	public static float scaledRatioOfText(Context context, float originFontSize) {
		
		// The converted size is divided by 10 and multiplied by the screen diagonal in inches,
		// then converted back. The result gains 0.6 for each inch below 10 (and loses 0.6 for each
		// inch above), so a 5-inch screen adds 3.0.
		double fontSize = UnitOperation.spToPixel(context, originFontSize) / 10.0F;
		double newfontSize = fontSize * getDeviceSize(context);
		double diff = 10.0 - getDeviceSize(context);
		
		return UnitOperation.pixel2Sp(context, (int)newfontSize) + (float)diff*6.0F/10.0F;
	}
	
	public static double getDeviceSize(Context context) {
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Each axis is converted to inches with its own dpi, and the diagonal comes from
		// Pythagoras: 1080/432 = 2.5 and 1920/432 ≈ 4.44 give about 5.1 inches.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);// 屏幕尺寸

		return screenInches;
	}
	
	//get inch according to width and height(pixel)
	public static double getMotherBoardSize(Context context,int width, int height) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Same diagonal formula as getDeviceSize, but for the given pixel size, measured with the
		// current display's dpi.
		double x = Math.pow(width/dm.xdpi,2);
		double y = Math.pow(height/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);// 屏幕尺寸
		return screenInches;
	}

	public static double getMaxMotherBoardSize(Context context,int width, int height) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		double x,y,screenInches;
		
		// Fits a box with the width:height aspect into the display: first it stretches along the
		// short display side, then it clamps to the long side if it overflows. For example,
		// 800x480 on 1080x1920 gives x = 1080 and y = 1800, which fits, so no clamp is needed.
		if(width> height){
			//original Phone Layout
			 x=	Math.min(dm.widthPixels, dm.heightPixels); 
			 y = x *(double)width /(double)height; 
			//if > real display position,get max display position for y
			if(y > Math.max(dm.widthPixels, dm.heightPixels)){
				y= Math.max(dm.widthPixels, dm.heightPixels);
				x = y *(double)height /(double)width;
			}
		}else{//original Tablet Layout
			 // Here width <= height; for example, 480x800 on 1080x1920 gives y = 1080 and x =
			 // 1800.
			 y=	Math.min(dm.widthPixels, dm.heightPixels); 
			 x = y *(double)height /(double)width;
			 
			//if > real display position,get max display position for x
			if(x > Math.max(dm.widthPixels, dm.heightPixels)){
				x= Math.max(dm.widthPixels, dm.heightPixels);
				y= x *(double)width /(double)height;
			}
		}
		
	    // x is always measured with xdpi and y with ydpi, whichever display side they were fitted
	    // to.
	    x = Math.pow(x/dm.xdpi,2);
		y = Math.pow(y/dm.ydpi,2);
		screenInches = Math.sqrt(x+y);// 屏幕尺寸
		return screenInches;
	}  
	
	public static float[] scaledRatioOfView(float originWidth, float originHeight,float maxWidth,float maxHeight) {
		float ratioWidth,ratioHeight;
		
		float deviceFactor = scaledRatioByDpi();
		
		originWidth = originWidth * deviceFactor; 
		originHeight = originHeight * deviceFactor; 

			// A non-positive origin gives 999 so that axis never limits the minimum. A negative
			// max falls back to Config.ScreenWidth or ScreenHeight. Each ratio is capped at 1, so
			// views are only shrunk.
			if(originWidth <= 0)
				ratioWidth = 999F;
			else if (maxWidth <0)
				ratioWidth = Math.min((float)Config.ScreenWidth/originWidth, 1);
			else
				ratioWidth = Math.min(maxWidth/originWidth, 1);
			
			if(originHeight <= 0)
				ratioHeight = 999F;
			else if(maxHeight <0)
				ratioHeight = Math.min((float)Config.ScreenHeight/originHeight, 1);
			else
				ratioHeight = Math.min(maxHeight/originHeight, 1);
			
		float    temp_ratio = Math.min(ratioHeight, ratioWidth);
		
		
		//[final ratio[0] , and [1]DeviceFactor]
		return new float[]{Math.min(ratioHeight, ratioWidth),deviceFactor*temp_ratio};

	}
		
	public static int getPenSizeByDeviceDpi()
	{	
		int profile;
		// Below HIGH (240 dpi): dpi of 160 or more gives 4, dpi of 120 or more gives 3, and lower
		// dpi gives 4. At 240 dpi or above the result is 5.
		if(Config.device_screenLayoutDpiType  < DisplayMetrics.DENSITY_XHIGH  && Config.device_screenLayoutDpiType<DisplayMetrics.DENSITY_HIGH)
		{
			if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_MEDIUM)
				profile =4;
			else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_LOW)
				profile =3;
			else
				profile =4;
		}
		else
			profile =5;
		
		return profile;
	}
}
