package jalsanor.hamastars.ebook.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;

/**
 * Switches a page object's view between its own place on the page and the whole reader screen
 * (over Main.mainLayout), one switch per doubleTapEvent. GlobalSetting.pictureFullscreenMode
 * tells which one it is in after the switch: origin or fullScreenLevelOne.
 */
public class FullScreenViewController {
	/**
	 * The layout params the view has now: the ones given for its own place, or, while it fills
	 * the screen, ones of the screen's size.
	 */
	public RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams originLayoutParams;
	private View thisLayout = null;
	private ViewGroup originParent = null;
	private int originIndex = 0;

	/** layoutParams places the view on its page. */
	public FullScreenViewController(RelativeLayout.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
		this.originLayoutParams = layoutParams;
	}

	/** The view to switch. */
	public void setThisLayout(View thisLayout) {
		this.thisLayout = thisLayout;
	}

	public void doubleTapEvent() {
		if (GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.origin) {
			originParent = (ViewGroup) thisLayout.getParent();
			originIndex = originParent.indexOfChild(thisLayout);
			originParent.removeView(thisLayout);
			layoutParams = new RelativeLayout.LayoutParams(Main.mainLayout.getWidth(), Main.mainLayout.getHeight());
			Main.mainLayout.addView(thisLayout, layoutParams);
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
		} else {
			Main.mainLayout.removeView(thisLayout);
			layoutParams = originLayoutParams;
			originParent.addView(thisLayout, originIndex, layoutParams);
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
		}
	}

	/** The page section the view stands on while it is not full screen. */
	public jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection parentLayout = null;

	public void setParentLayout(jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection parentLayout) {
		this.parentLayout = parentLayout;
	}
}
