package jalsanor.hamastars.ebook.EventFunction;

import android.view.View;

import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;

/**
 * The tap listeners the reader's page objects set on their views, kept on
 * Main.controller.clickFunction.
 */
public class ClickFunction {
	/** Set on a FlashObject: a tap starts its clip. */
	public View.OnClickListener StarFlash = new View.OnClickListener() {
		public void onClick(View v) {
			((FlashObject) v).starVideo();
		}
	};
}
