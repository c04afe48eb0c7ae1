package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * A dialog box over a dimmed screen: a title over the content (getContent()), in a white box in
 * the middle. The screen behind takes no touches while it shows.
 *
 * Its user fills the content at the device's scale, then calls calculateNonScaledSize(): the box's
 * size at scale 1 (getDialogWidth/Height) is what CheckDeviceLayout.scaledRatioOfView fits to the
 * screen; setSize() sizes the box, its title and its padding by that ratio.
 */
public class BasicDialogView extends RelativeLayout {

	/** Title size (sp) and the box's padding (px) at scale 1. */
	private static final float TITLE_SIZE = 22;
	private static final int PADDING = 16;

	private LinearLayout box;
	private TextView title;
	private FrameLayout content;
	private float dialogWidth = 0, dialogHeight = 0;

	public BasicDialogView(Context context) {
		super(context);
		setBackgroundColor(0x80000000);
		// Touches on the dimmed screen stop here.
		setClickable(true);

		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 }, null, null));
		background.getPaint().setColor(Color.WHITE);
		box.setBackground(background);
		box.setClickable(true);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, boxParams);

		title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		box.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A frame, not a linear layout: one view filling it is measured once, at its own height, so
		// a view in it that fills the rest of its parent takes no more than it needs.
		content = new FrameLayout(context);
		box.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scale(1, CheckDeviceLayout.scaledRatioByDpi());
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** What the dialog shows under its title. */
	public ViewGroup getContent() {
		return content;
	}

	/**
	 * Measures the box as filled now and keeps its size at scale 1: as wide as its widest view,
	 * a row that fills its parent counting with the views in it.
	 */
	public void calculateNonScaledSize() {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		box.measure(unspecified, unspecified);
		float deviceFactor = CheckDeviceLayout.scaledRatioByDpi();
		dialogWidth = Math.max(widest(content), title.getMeasuredWidth()) / deviceFactor + 2 * PADDING;
		dialogHeight = box.getMeasuredHeight() / deviceFactor;
	}

	/** The widest of view and the views in it, each measured on its own at its own size. */
	private static int widest(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = view.getMeasuredWidth();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				width = Math.max(width, widest(((ViewGroup) view).getChildAt(i)));
		return width;
	}

	public float getDialogWidth() {
		return dialogWidth;
	}

	public float getDialogHeight() {
		return dialogHeight;
	}

	/** Scales the box's width, its title and its padding so the box fits the screen. */
	public void setSize() {
		float[] ratio = CheckDeviceLayout.scaledRatioOfView(dialogWidth, dialogHeight, -1, -1);
		scale(ratio[0], ratio[1]);
		box.getLayoutParams().width = (int) (dialogWidth * ratio[1]);
		box.requestLayout();
	}

	private void scale(float textRatio, float sizeRatio) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE * textRatio);
		int padding = (int) (PADDING * sizeRatio);
		box.setPadding(padding, padding, padding, padding);
		title.setPadding(0, 0, 0, padding);
	}
}
