package jalsanor.hamastars.ebook;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Places the reader's panels that float over the pages on Main.mainLayout; getSelf() is the one
 * of the reader open now.
 */
public class InitialLayoutView {
	private static InitialLayoutView self = null;

	public InitialLayoutView() {
		self = this;
	}

	public static InitialLayoutView getSelf() {
		return self;
	}

	/**
	 * Puts the sub tool bar on top of the reader. Until it is dragged it stands centred along
	 * the bottom, a button's height up.
	 */
	public void replaceSubToolBarView() {
		ViewGroup.LayoutParams current = Main.controller.subToolBarView.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams;
		if (current instanceof RelativeLayout.LayoutParams) {
			layoutParams = (RelativeLayout.LayoutParams) current;
		} else {
			layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.bottomMargin = Config.buttonSize;
		}
		if (Main.controller.subToolBarView.getParent() != null)
			((ViewGroup) Main.controller.subToolBarView.getParent()).removeView(Main.controller.subToolBarView);
		Main.mainLayout.addView(Main.controller.subToolBarView, layoutParams);
	}

	/**
	 * Puts the mask's OK and Cancel bar on top of the reader, centred along the top, two
	 * buttons' height down so the top tool bar stays clear.
	 */
	public void replaceMaskConfirmLayout() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = 2 * Config.buttonSize;
		if (Main.controller.maskConfirmLayout.getParent() != null)
			((ViewGroup) Main.controller.maskConfirmLayout.getParent()).removeView(Main.controller.maskConfirmLayout);
		Main.mainLayout.addView(Main.controller.maskConfirmLayout, layoutParams);
	}

	/** Puts the OK and Cancel bar of a video's frame on top of the reader, as the mask's. */
	public void replaceVideoEditConfirmLayout() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = 2 * Config.buttonSize;
		if (Main.controller.videoEditConfirmLayout.getParent() != null)
			((ViewGroup) Main.controller.videoEditConfirmLayout.getParent()).removeView(Main.controller.videoEditConfirmLayout);
		Main.mainLayout.addView(Main.controller.videoEditConfirmLayout, layoutParams);
	}
}
