package jalsanor.hamastars.ebook.view;

/**
 * The colour picker's callback: ColorPickerView tells its listener the colour the finger picked.
 */
public class ColorPickerDialog {

	public interface OnColorChangedListener {
		/** color is an opaque ARGB colour. */
		void colorChanged(int color);
	}
}
