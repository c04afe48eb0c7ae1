/*
 * Shows a dimmed settings panel that is built lazily on its first open and kept in step with the
 * setup file. The Setup listener builds the views once and reads setup.dat once into the static
 * setupData. It then copies those values into the controls and shows the panel. On OK, save copies
 * the controls back, writes the file, and pushes the result to Config, the shared preferences and
 * the bookcase. setParentLayout and setScreenSize must run before the first click, because build
 * adds the panel to that parent and sizes the box from the screen; paseFliperBookCase must run
 * before the first OK.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * The bookcase settings panel, opened by the bar's setting button (Setup). It edits the three
 * values of setupData: the page-turn effect, the view shown first (shelves or detail list) and the
 * shelf picture set 1-5. OK saves them to the setup file, sets Config's page-turn flags, stores the
 * style in the preference "bookCaseBackgroundStyle" (which FliperBookCase reads) and redraws the
 * shelves; Cancel leaves everything as it was.
 */
public class SettingView extends RelativeLayout {
	/**
	 * Static, so every SettingView shares one file object and one loaded copy of the settings;
	 * once setupData is loaded it is never re-read, and save edits it in place.
	 */
	public static SetupFile setup;
	public static SetupFile.SetupData setupData;

	/**
	 * Also the highest radio-button id in styleGroup, because each style button's id is its style
	 * number.
	 */
	private static final int STYLE_COUNT = 5;
	private static final float TEXT_SIZE = 20;

	private Context context;
	private RelativeLayout parentLayout;
	private FliperBookCase fliperBookCase;
	/**
	 * Both are zero until setScreenSize runs; with zeros, build's width becomes max(0, 320) = 320
	 * and is then capped to 0.
	 */
	private int screenWidth, screenHeight;

	private LinearLayout box;
	private CheckBox pageTurnEffectCheck;
	private RadioButton shelvesButton, detailButton;
	private RadioGroup styleGroup;

	public SettingView(Context context) {
		super(context);
		this.context = context;
	}

	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void paseFliperBookCase(FliperBookCase fliperBookCase) {
		this.fliperBookCase = fliperBookCase;
	}

	/** Opens the panel over the parent layout, showing the saved values. */
	public View.OnClickListener Setup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The views are built on the first click only; later clicks reuse them and their last
			// state.
			if (box == null)
				build();
			if (setup == null)
				setup = new SetupFile();
			if (setupData == null)
				setupData = setup.readFile();
			pageTurnEffectCheck.setChecked(setupData.bookFlipperEffectDefaultEnable);
			// Any nonzero state counts as shelves, so exactly one of the two buttons is checked.
			shelvesButton.setChecked(setupData.BookCaseCategoryState != 0);
			detailButton.setChecked(setupData.BookCaseCategoryState == 0);
			// Works because the style buttons carry ids 1 to 5; a stored style outside that range
			// matches no button, and none appears checked.
			styleGroup.check(setupData.bookCaseBackgroundStyle);
			setVisibility(View.VISIBLE);
			bringToFront();
		}
	};

	private void build() {
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		// Consumes every touch on the backdrop, so the shelves beneath get none while the panel is
		// open.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.rgb(238, 240, 222));
		box.setPadding(20, 10, 20, 10);
		// Seven tenths of the shorter side, at least 320 px, capped at the screen width: 720x1280
		// gives 504; 400x300 gives 210, which is raised to 320 and stays 320 because the width is
		// 400.
		int boxWidth = Math.min(Math.max((int) (Math.min(screenWidth, screenHeight) * 0.7f), 320), screenWidth);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(boxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, boxParams);

		TextView title = newText(Utility.getString("setting", "設定"));
		title.setGravity(Gravity.CENTER);
		box.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		pageTurnEffectCheck = new CheckBox(context);
		pageTurnEffectCheck.setText("翻頁效果");
		pageTurnEffectCheck.setTextColor(Color.BLACK);
		pageTurnEffectCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		box.addView(pageTurnEffectCheck);

		box.addView(newText("預設書櫃模式"));
		RadioGroup viewGroup = new RadioGroup(context);
		viewGroup.setOrientation(RadioGroup.HORIZONTAL);
		// RadioGroup tracks its checked button by id, so each button needs an id of its own for
		// the two to exclude each other.
		shelvesButton = newRadioButton(View.generateViewId(), "書架");
		viewGroup.addView(shelvesButton);
		detailButton = newRadioButton(View.generateViewId(), Utility.getString("outlineDetail", "大綱"));
		viewGroup.addView(detailButton);
		box.addView(viewGroup);

		// The button ids are the style numbers 1 to 5.
		box.addView(newText("書櫃背景"));
		styleGroup = new RadioGroup(context);
		styleGroup.setOrientation(RadioGroup.HORIZONTAL);
		// Ids 1 to 5 double as the stored style values, so save can store getCheckedRadioButtonId
		// directly.
		for (int style = 1; style <= STYLE_COUNT; style++)
			styleGroup.addView(newRadioButton(style, String.valueOf(style)));
		box.addView(styleGroup);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		BlackTextButton okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves before hiding, so settings, Config and the shelves are updated by the time
				// the panel is gone.
				save();
				setVisibility(View.GONE);
			}
		});
		buttonLayout.addView(okButton);
		BlackTextButton cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel skips save; any edits in the controls are replaced from setupData on the
				// next open.
				setVisibility(View.GONE);
			}
		});
		buttonLayout.addView(cancelButton);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.topMargin = 10;
		box.addView(buttonLayout, buttonLayoutParams);

		// Runs only once, because build is reached only while box is null; adding the same view to
		// a parent a second time would throw.
		parentLayout.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private TextView newText(String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		return textView;
	}

	private RadioButton newRadioButton(int id, String text) {
		RadioButton button = new RadioButton(context);
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.BLACK);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		return button;
	}

	private void save() {
		setupData.bookFlipperEffectDefaultEnable = pageTurnEffectCheck.isChecked();
		// Writes 0 for the detail list and 1 otherwise, so any other nonzero value read from the
		// file becomes 1 after a save.
		setupData.BookCaseCategoryState = detailButton.isChecked() ? 0 : 1;
		// getCheckedRadioButtonId returns -1 when nothing is checked, and in that case the stored
		// style is kept.
		if (styleGroup.getCheckedRadioButtonId() >= 1)
			setupData.bookCaseBackgroundStyle = styleGroup.getCheckedRadioButtonId();
		// The returned success flag is not checked; the in-memory settings and the values set
		// below change either way.
		setup.writeFile(setupData);

		// The same two flags FliperBookCase sets from the setup when it builds its bar.
		Config.PageTurnEffectSmooth = !setupData.bookFlipperEffectDefaultEnable;
		// Exactly one of the two flags is true: with the effect on, showPageTurnEffect is true and
		// PageTurnEffectSmooth is false.
		Config.showPageTurnEffect = setupData.bookFlipperEffectDefaultEnable;

		SharedPreferences.Editor editor = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).edit();
		editor.putInt("bookCaseBackgroundStyle", setupData.bookCaseBackgroundStyle);
		// commit stores the style synchronously, before changeBackgroundType runs.
		editor.commit();
		fliperBookCase.changeBackgroundType();
	}
}
