package jalsanor.hamastars.ebook.utility;

import android.content.Context;

/**
 * Conversions between sp and pixels with the display's scaledDensity (density times the user's
 * font scale).
 */
public class UnitOperation {

	/**
	 * sp to pixels, rounded: 10 sp at scaledDensity 1.5 gives 15.
	 */
	public static int spToPixel(Context context, float sp) {
		return (int) (sp * getScaledDensity(context) + 0.5f);
	}

	/**
	 * pixels to sp, not rounded, ready for TextView.setTextSize(float): 24 px at scaledDensity 1.5
	 * gives 16.
	 */
	public static float pixel2Sp(Context context, float pixel) {
		return pixel / getScaledDensity(context);
	}

	// 1 when there is no context or the metrics report nothing usable.
	private static float getScaledDensity(Context context) {
		if (context == null)
			return 1f;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return scaledDensity > 0 ? scaledDensity : 1f;
	}
}
