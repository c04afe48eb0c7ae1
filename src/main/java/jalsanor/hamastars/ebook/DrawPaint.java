package jalsanor.hamastars.ebook;

import android.graphics.Color;

/**
 * The pen the user draws with (Main.controller.drawPaint).
 */
public class DrawPaint {
	public int color = Color.BLACK;
	/** Stroke width; -1 until the palette sets the pen. */
	public int fontSize = -1;
}
