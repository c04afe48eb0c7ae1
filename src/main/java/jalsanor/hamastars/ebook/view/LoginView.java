package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The sign-in form drawn over the screen (the in-layout twin of LoginDialog). It covers its parent,
 * dims what lies below and keeps the touches from it.
 *
 * OK copies the two fields into GlobalSetting.Account and GlobalSetting.PassWord, hides the form
 * and sends what=1 to the handler; Cancel hides it and sends what=2. The handler does the sign-in
 * (FliperBookCase starts a LoginThread, LoginHandle calls the web service and shows the form
 * again while it works).
 */
public class LoginView extends RelativeLayout {
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	private final float TEXT_SIZE = 20;

	private Context context;
	private RelativeLayout parent;
	private Handler handler;
	private int screenWidth, screenHeight;

	private LinearLayout box;
	private TextView title;
	private TextView accountLabel, passwordLabel;
	private CustomEditText accountEditText, passwordEditText;
	private BlackTextButton okButton, cancelButton;

	public LoginView(Context context) {
		super(context);
		this.context = context;
	}

	public void setParent(RelativeLayout parent) {
		this.parent = parent;
	}

	public void setScreenWidthAndHeight(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public CustomEditText getAccountEditText() {
		return accountEditText;
	}

	public CustomEditText getPasswordEditText() {
		return passwordEditText;
	}

	/**
	 * Builds the form, fills it from GlobalSetting and adds it to the parent as its top child.
	 */
	public void build() {
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		// Touches on the dimmed part must not reach the bookcase below.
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

		title = new TextView(context);
		title.setText(Utility.getString("loginTitle", "登入"));
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE + 2);
		box.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		accountLabel = new TextView(context);
		accountLabel.setText(Utility.getString("account", "帳號"));
		accountLabel.setTextColor(Color.BLACK);
		accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		box.addView(accountLabel);
		accountEditText = new CustomEditText(context);
		accountEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		accountEditText.setSingleLine(true);
		accountEditText.setTextColor(Color.BLACK);
		accountEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		accountEditText.setBackgroundColor(Color.WHITE);
		accountEditText.setText(GlobalSetting.Account);
		box.addView(accountEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		passwordLabel = new TextView(context);
		passwordLabel.setText(Utility.getString("password", "密碼"));
		passwordLabel.setTextColor(Color.BLACK);
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		box.addView(passwordLabel);
		passwordEditText = new CustomEditText(context);
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordEditText.setSingleLine(true);
		passwordEditText.setTextColor(Color.BLACK);
		passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		passwordEditText.setBackgroundColor(Color.WHITE);
		passwordEditText.setText(GlobalSetting.PassWord);
		box.addView(passwordEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalSetting.Account = accountEditText.getText().toString();
				GlobalSetting.PassWord = passwordEditText.getText().toString();
				close();
				handler.sendEmptyMessage(LOGIN_OK);
			}
		});
		buttonLayout.addView(okButton);
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				handler.sendEmptyMessage(LOGIN_CANCEL);
			}
		});
		buttonLayout.addView(cancelButton);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.topMargin = 10;
		box.addView(buttonLayout, buttonLayoutParams);

		addView(box);
		setSize();
		parent.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		bringToFront();
	}

	/**
	 * Sizes the form to the screen size given before: 60% of the shorter side wide (at least 300
	 * px, at most the screen width), centred.
	 */
	public void setSize() {
		int boxWidth = Math.min(Math.max((int) (Math.min(screenWidth, screenHeight) * 0.6f), 300), screenWidth);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(boxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		box.setLayoutParams(boxParams);
		bringToFront();
	}

	/** Hides the form and the keyboard. */
	private void close() {
		Utility.hideKeyboard(context);
		setVisibility(View.GONE);
	}
}
