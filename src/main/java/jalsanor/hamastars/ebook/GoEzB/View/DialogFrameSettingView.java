package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;

/**
 * The text settings of a dialog frame in the book editor, laid over the whole reader: a row with
 * smaller and larger text and a few text colours for the frame it is shown for. A tap beside the
 * row closes it.
 */
public class DialogFrameSettingView extends RelativeLayout {
	/** The text colours offered, in order. */
	private static final int[] COLORS = { Color.BLACK, Color.BLUE, Color.RED };
	/** How much one tap on "A-" or "A+" changes the frame's ContentsSize. */
	private static final float SIZE_STEP = 4;
	private static final float MIN_SIZE = 8;

	private DialogFrameObject dialogFrameObject = null;

	public DialogFrameSettingView(Context context) {
		super(context);
	}

	/** Makes the row of settings; call once, before show. */
	public void build() {
		setBackgroundColor(0x80000000);
		setVisibility(View.GONE);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		LinearLayout row = new LinearLayout(getContext());
		row.setBackgroundColor(Color.WHITE);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// The row takes its own taps, so only a tap beside it closes the view.
		row.setClickable(true);
		int side = (int) (48 * getResources().getDisplayMetrics().density);
		row.addView(choice("A-", Color.WHITE, new View.OnClickListener() {
			public void onClick(View v) {
				dialogFrameObject.currentSize = Math.max(MIN_SIZE, dialogFrameObject.currentSize - SIZE_STEP);
				dialogFrameObject.resetFontStyle();
			}
		}), new LinearLayout.LayoutParams(side, side));
		row.addView(choice("A+", Color.WHITE, new View.OnClickListener() {
			public void onClick(View v) {
				dialogFrameObject.currentSize += SIZE_STEP;
				dialogFrameObject.resetFontStyle();
			}
		}), new LinearLayout.LayoutParams(side, side));
		for (final int color : COLORS) {
			row.addView(choice("", color, new View.OnClickListener() {
				public void onClick(View v) {
					dialogFrameObject.currentColor = color;
					dialogFrameObject.resetFontStyle();
				}
			}), new LinearLayout.LayoutParams(side, side));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(row, params);
	}

	private TextView choice(String text, int background, View.OnClickListener listener) {
		TextView choice = new TextView(getContext());
		choice.setText(text);
		choice.setTextColor(Color.BLACK);
		choice.setGravity(Gravity.CENTER);
		choice.setBackgroundColor(background);
		choice.setOnClickListener(listener);
		return choice;
	}

	/** The frame whose text the settings change. */
	public void setFocuseDialogFrameObject(DialogFrameObject dialogFrameObject) {
		this.dialogFrameObject = dialogFrameObject;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}
}
