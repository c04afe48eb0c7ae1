/*
 * A RelativeLayout that shows one question's text split into its number and its content, placed as
 * fractions of its parent. parseXml reads ratios, font size, color and an optional bundled
 * background from the attribute map. MakeText then picks the text for the current language, splits
 * it at the first dot, and stacks two TextViews at the same top-left corner; the content view's
 * left padding leaves room for the number. reScaling moves and resizes the layout and scales the
 * font by the new width over the original parent width. switchLanguage re-picks and re-splits the
 * text in the existing views, and release removes them and frees the background bitmap.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TextViewObject extends RelativeLayout implements ScaleAbleObject {

	String DEV = "TextViewObject";
	String text;
	int paddingValue;
	public LayoutParams layoutParams;
	protected HashMap<String, Object> attributeDictionary;
	public LayoutParams tlayout;
	public int parentWidth = 0;
	public int parentHeight = 0;
	/**
	 * Both defaults are replaced in the constructor by platform: text 20 with padding 10 on
	 * phones, and 27 with 25 otherwise.
	 */
	int textSize = 27;
	int textColor = Color.BLACK;
	public int color; // question text border color
	Context context;
	private double scaleX, scaleY, scaleW, scaleH;
	/**
	 * Left padding that reserves room for the number in the content view; it starts at 40, changes
	 * with the number's length, and becomes 0 when there is no number.
	 */
	private int questionNumberWidth;
	public TextView questionNumberView;
	public TextView contentTextView;

	/**
	 * Font size at layout time, the base that reScaling multiplies.
	 */
	int textInitialSize;
	int gravity;
	Bitmap backgroundBitmap;

	public TextViewObject(Context context) {
		super(context);
		this.context = context;
		if (Config.platForm == GlobalSetting.PlatForm.Phone) {
			textSize = 20;
			textInitialSize = textSize;
			paddingValue = 10;
		} else {
			textSize = 27;
			textInitialSize = textSize;
			paddingValue = 25;
		}
	}

	public void setAttributeDictionary(HashMap<String, Object> hm) {
		this.attributeDictionary = hm;
	}

	public void intital(int width, int height) {
		this.parentWidth = width;
		this.parentHeight = height;
		parseXml();
	}

	public void parseXml() {
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// BorderColor is parsed as a decimal integer into color. The ratios keep their default 0
		// if useSAXPaser is false.
		if (Config.useSAXPaser) {
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			color = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
		}

		layoutParams.leftMargin =(int)(this.parentWidth * this.scaleX);
		layoutParams.topMargin = (int)(this.parentHeight * this.scaleY);
		layoutParams.width = (int) (this.parentWidth * this.scaleW);
		layoutParams.height = (int) (this.parentHeight * this.scaleH);
		
		// A FontSize entry overrides the platform default, and textInitialSize is set afterward so
		// that reScaling scales from the final value.
		if (attributeDictionary.containsKey("FontSize")) {
			textSize = Integer.parseInt(attributeDictionary.get("FontSize").toString());
		}
		textInitialSize = textSize;
		if (attributeDictionary.containsKey("Color")) {
			textColor = Integer.parseInt(attributeDictionary.get("Color").toString());

		}

		if (attributeDictionary.containsKey("XFileName")) {
			if ((attributeDictionary.get("XFileName").toString()).equals("")
					|| attributeDictionary.get("XFileName").toString() == null) {

			} else {
				String xFileName = attributeDictionary.get("XFileName")
						.toString();
				String tempWordsBackZipFilePath = "";
				// "drawable:<resource id>" names a bundled background image
				if (xFileName.startsWith("drawable:")) {
					// The prefix is nine characters, so substring(9) leaves only the resource id;
					// a remainder that is not numeric makes parseInt throw. Names without the
					// prefix leave no background.
					tempWordsBackZipFilePath = xFileName.substring(9,
							xFileName.length());
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(),
							Integer.parseInt(tempWordsBackZipFilePath));
					this.setBackgroundDrawable(new BitmapDrawable(
							backgroundBitmap));
				}
			}

		}

		// The layout params are applied before MakeText adds the child views.
		setLayoutParams(layoutParams);

		MakeText();
	}

	@Override
	public void reScaling(int width, int height) {
		// Top and height round up with Math.ceil while left and width truncate, so height 1001 *
		// 0.1 = 100.1 gives 101.
		layoutParams.leftMargin = (int)(width * this.scaleX);
		layoutParams.topMargin = (int)Math.ceil(height * this.scaleY);
		layoutParams.width = (int) (width * this.scaleW);
		layoutParams.height = (int) Math.ceil(height * this.scaleH);
		// parentWidth is never updated, so each call scales from the first layout: base 27 at
		// width 1000 resized to 1280 gives 27 * 1.28 = 34.56, which becomes 34. intital must have
		// run with a nonzero width.
		textSize = (int) (textInitialSize * ((double) width / (double) parentWidth));

		// Both views are null when MakeText found no text, so they are checked before use.
		if (contentTextView != null) {
			contentTextView.setTextSize(textSize);
		}
		if (questionNumberView != null) {
			questionNumberView.setTextSize(textSize);
		}
	}

	public void MakeText() {

		setTextByLanguage();
		questionNumberWidth = 40;
		// Null or empty text creates no child views, and both view fields stay null.
		if ((text != null) && (!text.equals(""))) {
			questionNumberView = new TextView(context);
			contentTextView = new TextView(context);
			// updateText has to run before the padding is chosen, because it sets
			// questionNumberWidth to 0 when the text has no number.
			updateText(text);
			contentTextView.setTextSize(textSize);
			questionNumberView.setTextSize(textSize);

			questionNumberView.setTextColor(textColor);
			questionNumberView.setSingleLine(false);
			questionNumberView.setPadding(0, 0, 0, 0);

			LayoutParams questionLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			questionLayoutParams.topMargin = 0;
			questionLayoutParams.leftMargin = 0;
			addView(questionNumberView, questionLayoutParams);

			contentTextView.setTextColor(textColor);
			contentTextView.setSingleLine(false);

			if (questionNumberWidth == 0) {
				contentTextView.setPadding(0, 0, 0, 0);
			} else {
				// A three-character number part such as "12." gets 50 and a four-character one
				// gets 63, each times scaledTextValue, so 1.5 gives 75 and 94. Other lengths keep
				// 40.
				if (questionNumberView.getText().toString().length() == 3) { // for one number and one dot.
					questionNumberWidth = (int) (50 * Config.scaledTextValue);
				} else if (questionNumberView.getText().toString().length() == 4) { // for two numbers.
					questionNumberWidth = (int) (63 * Config.scaledTextValue);
				}
				// The right padding is fixed at 15 and the bottom padding comes from the platform.
				contentTextView.setPadding(
						questionNumberWidth, 
						0,
						15, 
						paddingValue);
			}

			LayoutParams contentLayoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT, 
								LayoutParams.WRAP_CONTENT);

			contentLayoutParams.topMargin = 0;
			contentLayoutParams.leftMargin = 0;
			addView(contentTextView, contentLayoutParams);

			// The Gravity value is parsed as an integer flag and applied to both views so the
			// number and content line up.
			if (attributeDictionary.containsKey("Gravity")) {
				contentTextView.setGravity(Integer.parseInt(attributeDictionary.get("Gravity").toString()));
				questionNumberView.setGravity(Integer.parseInt(attributeDictionary.get("Gravity").toString()));
			} else {
				contentTextView.setGravity(Gravity.LEFT);
				questionNumberView.setGravity(Gravity.LEFT);
			}

			// Sets one left margin on both layout param objects after they are added, so the
			// number and content shift together.
			if (attributeDictionary.containsKey("OffsetX")) {
				questionLayoutParams.leftMargin = contentLayoutParams.leftMargin = Integer
						.parseInt(attributeDictionary.get("OffsetX").toString());
			}
		}
	}

	/**
	 * Nulling the field after recycle means a second call does nothing further with the bitmap.
	 */
	public void release() {
		this.removeAllViews();
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Reuses the views MakeText created, so it needs non-empty text at layout time; the padding is
	 * not recalculated for the new number.
	 */
	public void switchLanguage() {

		setTextByLanguage();

		updateText(text);
		contentTextView.invalidate();
		questionNumberView.invalidate();
	}

	private void updateText(String text) { // Divide question text into
											// question number and question
											// content. For align purpose.
		String questionNumber = text.substring(0, text.indexOf(".") + 1); // get
																			// the
																			// question
																			// number
		String questionContent = text.substring(text.indexOf(".") + 1,
				text.length()); // get question content
		questionNumberView.setText(questionNumber);
		contentTextView.setText(questionContent);

		// This reset only changes the padding when called from MakeText, before the padding is
		// set.
		if (questionNumber.equals("")) { // if there is no question number,
											// don't make space for it.
			questionNumberWidth = 0;
		}
	}

	/**
	 * For Taiwan only Text is used; other languages prefer Text2 and fall back to Text. If neither
	 * key exists, text keeps its previous value.
	 */
	private void setTextByLanguage() {
		if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
			if (attributeDictionary.containsKey("Text")
					&& attributeDictionary.get("Text") != null) {
				text = attributeDictionary.get("Text").toString();
			}
		}else {
			if (attributeDictionary.containsKey("Text2")) {
				text = attributeDictionary.get("Text2").toString();
			} else if (attributeDictionary.containsKey("Text")) {
				text = attributeDictionary.get("Text").toString();
			}
		}
	}
}
