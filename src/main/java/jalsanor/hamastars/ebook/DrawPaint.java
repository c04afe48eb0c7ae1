package jalsanor.hamastars.ebook;

import android.graphics.Color;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * The pen the user draws with (Main.controller.drawPaint).
 */
public class DrawPaint {
	public int color = Color.BLACK;
	/** Stroke width; -1 until the palette sets the pen. */
	public int fontSize = -1;

	/** The palette's first pen: black, as wide as the device's own pen. */
	public void setDefaultPalettePen() {
		color = Color.BLACK;
		fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
	}
}
