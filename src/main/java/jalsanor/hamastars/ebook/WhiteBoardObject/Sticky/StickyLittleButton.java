/*
 * Builds the small icon view for a sticky note. The type picks the background image: "stickyDraw"
 * loads the drawing icon and "stickyText" the text icon; these are the only two values that load
 * one. The base size is computed once from the icon's pixels, the DPI ratio and the device size.
 * The base size is then multiplied by the board container's current scale ratio, both here and
 * again in reScaling.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class StickyLittleButton extends RelativeLayout implements ScaleAbleObject {
	final String DEV = "StickyLittleButton";
	private RelativeLayout.LayoutParams layout;
	// index 0: width, index 1: height
	private int[] iconSize = null;
	protected HashMap<String, Object> attributeDictionary;
	public StickyLittleButton(Context context,String type) {
		super(context);
		iconSize = new int[2];
		Bitmap icon = null;
		if(type.equals("stickyDraw")){
			icon =  LoadAssetsImage.loadBitmap("objectIcon"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"stickyNote.png");
		}else if(type.equals("stickyText")){
			icon =  LoadAssetsImage.loadBitmap("objectIcon"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"stickyText.png");
		}
			
		this.setBackground(new BitmapDrawable(null,icon));
		
		// The icon width is halved with integer division before the float factors apply, so an odd
		// width of 101 contributes 50. The result is kept as the unscaled base that reScaling
		// reuses.
		iconSize[0] = (int) (icon.getWidth()/2*CheckDeviceLayout.scaledRatioByDpi()/(10.0f)*(float) CheckDeviceLayout.getDeviceSize(context));
		iconSize[1] = (int) (icon.getHeight()/2*CheckDeviceLayout.scaledRatioByDpi()/(10.0f)*(float) CheckDeviceLayout.getDeviceSize(context));
		
		layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.leftMargin = 0;
		layout.topMargin = 0;
		// The MATCH_PARENT values given above are replaced at once by explicit sizes. These are
		// the base size times the board's current scale ratio.
		layout.width = (int)(iconSize[0]*Main.controller.motherBoardContainer.getScaleRatio());
		layout.height  = (int)(iconSize[1]*Main.controller.motherBoardContainer.getScaleRatio());
		
		this.setLayoutParams(layout);
	}
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}
	@Override
	public void reScaling(int windowWidth, int windowHeight) {
		// The window arguments are not used. The size is recomputed from the stored base and the
		// board's current scale ratio, written into the LayoutParams object that the constructor
		// attached to this view.
		layout.width = (int)(iconSize[0]*Main.controller.motherBoardContainer.getScaleRatio());
		layout.height  = (int)(iconSize[1]*Main.controller.motherBoardContainer.getScaleRatio());
	}
}
