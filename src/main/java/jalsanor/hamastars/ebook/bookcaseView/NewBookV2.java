/*
 * Builds a full-screen, dimmed form with four text inputs and OK and Cancel buttons, then copies
 * what was typed into the shared new-book fields. The constructor lays out every view once. After
 * that the owner calls reset and show to open the form, setOKListener to decide what OK does, and
 * callEditDone to copy the inputs out. hide dismisses the soft keyboard and takes the form out of
 * layout, and it does not clear the inputs.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * The first step of "new book": a form over the whole bookcase for the book's name, author,
 * purpose (outline) and introduction. OK runs the listener the bookcase gives (it calls
 * callEditDone, hides the form and opens the template picker); Cancel hides the form.
 * callEditDone puts the four values in GlobalSetting.newBookName, newBookAuthor, newBookPurpose and
 * newBookIntroduction.
 */
public class NewBookV2 extends RelativeLayout {
	/**
	 * Size in scale-independent pixels, shared by every label and input, so all rows follow the
	 * user's font-size setting together.
	 */
	private static final float TEXT_SIZE = 20;

	/**
	 * Kept for the view helpers and for hide, which needs it to dismiss the keyboard.
	 */
	private Context context;
	private CustomEditText nameInput, authorInput, purposeInput, introductionInput;
	/**
	 * Kept as a field so setOKListener can attach a handler after construction; the cancel
	 * button's handler is fixed in the constructor, so it needs no field.
	 */
	private BlackTextButton okButton;

	public NewBookV2(Context context) {
		super(context);
		this.context = context;
		// Fills the parent so the dimmed backdrop covers the whole bookcase.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 160 of 255 leaves the bookcase faintly visible behind the form.
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		// Returning true consumes every touch on the backdrop, so taps outside the box never reach
		// the views underneath while the form is shown.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.rgb(238, 240, 222));
		box.setPadding(20, 10, 20, 10);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Half the longer screen side, at least 320 px, capped at the screen width: 1080x1920
		// gives 960; 480x800 gives 400; 240x320 gives 160, which is raised to 320 and then capped
		// at 240.
		int boxWidth = Math.min(Math.max((int) (Math.max(screenWidth, screenHeight) * 0.5f), 320), screenWidth);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(boxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, boxParams);

		// The title row spans the box's full width, so centred gravity centres the text in the
		// box.
		TextView title = newLabel("新增書籍");
		title.setGravity(Gravity.CENTER);
		box.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Each label is added before newInput adds its field, so the order of these calls is the
		// top-to-bottom order of the rows.
		box.addView(newLabel("書名："));
		nameInput = newInput(box, true);
		box.addView(newLabel("作者："));
		authorInput = newInput(box, true);
		box.addView(newLabel("大綱："));
		purposeInput = newInput(box, false);
		box.addView(newLabel("簡介："));
		introductionInput = newInput(box, false);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		// No click handler is set here; it is attached later through setOKListener.
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		buttonLayout.addView(okButton);
		BlackTextButton cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		buttonLayout.addView(cancelButton);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.topMargin = 10;
		box.addView(buttonLayout, buttonLayoutParams);
	}

	private TextView newLabel(String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.BLACK);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		return label;
	}

	/** A white input row; the outline and introduction take up to three lines. */
	private CustomEditText newInput(LinearLayout box, boolean singleLine) {
		CustomEditText input = new CustomEditText(context);
		input.setTextColor(Color.BLACK);
		input.setBackgroundColor(Color.WHITE);
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		// Top-left gravity keeps text at the top of the taller multi-line fields instead of
		// centring it vertically.
		input.setGravity(Gravity.LEFT | Gravity.TOP);
		if (singleLine) {
			// Name and author stay on one line, so Enter does not insert a line break into them.
			input.setSingleLine(true);
		} else {
			input.setMinLines(2);
			input.setMaxLines(3);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 5;
		// Unlike newLabel, this helper adds its own view to box, so the caller must not add the
		// returned field again.
		box.addView(input, params);
		return input;
	}

	public void setOKListener(View.OnClickListener listener) {
		// A view holds one click listener, so each call replaces the previous handler.
		okButton.setOnClickListener(listener);
	}

	/** Empties the form; the author starts as the signed-in account. */
	public void reset() {
		nameInput.setText("");
		authorInput.setText(GlobalSetting.Account);
		purposeInput.setText("");
		introductionInput.setText("");
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Raises the form above sibling views, so the backdrop receives touches ahead of them.
		bringToFront();
	}

	public void hide() {
		// Dismissed here, so the keyboard does not stay open after the form, whether Cancel or the
		// OK handler hides it.
		Utility.hideKeyboard(context);
		setVisibility(View.GONE);
	}

	/** Hands the typed values to the new book (GlobalSetting.newBook*). */
	public void callEditDone() {
		// Values are read untrimmed, and empty inputs give empty strings; hide leaves the text in
		// place, so this works before or after hiding.
		GlobalSetting.newBookName = nameInput.getText().toString();
		GlobalSetting.newBookAuthor = authorInput.getText().toString();
		GlobalSetting.newBookPurpose = purposeInput.getText().toString();
		GlobalSetting.newBookIntroduction = introductionInput.getText().toString();
	}
}
