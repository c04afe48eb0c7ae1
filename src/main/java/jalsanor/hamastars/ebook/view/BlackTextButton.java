package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * A button with white words on the black button picture (R.drawable.blackbuttonbg).
 *
 * Inside a dialog it scales with the dialog: setParentSize gives the dialog size, setParentBoundedSize
 * the largest size the dialog may take (-1 means the screen), setButtonWidth the width at scale 1,
 * and setSize applies CheckDeviceLayout.scaledRatioOfView to width, height and text size. Until
 * setSize runs the button keeps its words' own size.
 */
public class BlackTextButton extends Button {

	/** Text size (sp) and height (px) at scale 1. */
	private static final float TEXT_SIZE = 18;
	private static final int BUTTON_HEIGHT = 40;

	private float parentWidth = -1, parentHeight = -1;
	private int boundedWidth = -1, boundedHeight = -1;
	/** Width at scale 1; a value of 0 or less keeps the button as wide as its words. */
	private int buttonWidth = -1;

	public BlackTextButton(Context context, String text) {
		super(context);
		setBackgroundResource(R.drawable.blackbuttonbg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setEllipsize(TruncateAt.END);
		setPadding(10, 1, 10, 1);
		setText(text);
	}

	public void setParentSize(float width, float height) {
		parentWidth = width;
		parentHeight = height;
	}

	public void setParentBoundedSize(int width, int height) {
		boundedWidth = width;
		boundedHeight = height;
	}

	public void setButtonWidth(int width) {
		buttonWidth = width;
	}

	/**
	 * Scales the button to the parent size set before: index 0 of the ratio scales the words,
	 * index 1 the width and height (as PaletteView does for its own elements).
	 */
	public void setSize() {
		float[] ratio = CheckDeviceLayout.scaledRatioOfView(parentWidth, parentHeight, boundedWidth, boundedHeight);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE * ratio[0]);

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = buttonWidth > 0 ? (int) (buttonWidth * ratio[1]) : ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = (int) (BUTTON_HEIGHT * ratio[1]);
		setLayoutParams(params);
	}

	/** The button picture folder's pictures, for the button and for it switched on. */
	private static final String PICTURE = "button.png", PICTURE_ON = "button_on.png";
	private String pictureFolder = null;

	/**
	 * A button with the black words on the pictures of the asset folder pictureFolder (drawable/,
	 * e.g. "blueButton/"), as the sync lobby's buttons are.
	 */
	public BlackTextButton(Context context, String text, String pictureFolder) {
		this(context, text);
		this.pictureFolder = pictureFolder;
		setTextColor(Color.BLACK);
		setBackground(new android.graphics.drawable.BitmapDrawable(context.getResources(), jalsanor.hamastars.ebook.utility.LoadAssetsImage.loadBitmap(pictureFolder + PICTURE)));
	}

	/** The button's width in pixels, whatever its words and layout ask. */
	public void setButtonTotalWidth(int width) {
		setWidth(width);
		setMinimumWidth(0);
	}

	/** The button's height in pixels, whatever its words and layout ask. */
	public void setButtonTotalHeight(int height) {
		setHeight(height);
		setMinimumHeight(0);
	}

	/** Shows the button switched on (its "on" picture); it takes no more taps. */
	public void setOn() {
		setEnabled(false);
		if (pictureFolder != null)
			setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), jalsanor.hamastars.ebook.utility.LoadAssetsImage.loadBitmap(pictureFolder + PICTURE_ON)));
	}
}
