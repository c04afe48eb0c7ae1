/*
 * Provides the editable text area of a sticky note and mirrors its text into a shared attribute
 * map under "Contents". Every edit rewrites that key and, if an image section has been attached,
 * asks it to send the page note. setAttributeDictionary must be called before the user types or
 * before initial or initialFromDic run, because all of these use the map. reScaling fits the
 * editor inside a window by scaling insets taken from a 400x326 reference frame.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class StickyTextView extends RelativeLayout {
	final String DEV = "StickyTextView";
	private RelativeLayout.LayoutParams layout;
	private CustomEditText editText;
	/**
	 * top, left, right, bottom, width and height describe the 400x326 reference frame and its
	 * insets, which reScaling turns into ratios; width also sets the editor's first width.
	 */
	private int top = 42;
	private int left = 12;
	private int right = 12;
	private int bottom =16;
	private int width = 400;
	private int height = 326; 
	Context context;
	ImageSection imageSection;
	private String text;
	protected HashMap<String, Object> attributeDictionary;

	public StickyTextView(Context context) {
		super(context);
		this.context = context;

		editText = new CustomEditText(context);
		layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.width = width;
		layout.height = 300;
		layout.topMargin = 10;
		layout.leftMargin = 10;
		editText.setHeight(layout.height);
		editText.setWidth(layout.width);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setText("");
		editText.setGravity(Gravity.TOP);

		// Only the value "RightToLeft" changes the alignment, to top-right; a null or any other
		// value keeps top-left.
		if (Main.controller.LayoutDirection != null) {
			if (Main.controller.LayoutDirection.equals("RightToLeft")) {
				editText.setGravity(Gravity.TOP|Gravity.RIGHT);
			}
		}

		setLayoutParams(layout);
		addView(editText);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				text = editText.getText().toString();
				// This runs on every text change and needs attributeDictionary to be set already.
				attributeDictionary.put("Contents", text);
				DebugMessage.informationLog(DEV, "addTextChangedListener.afterTextChanged", "afterTextChanged="+text);
				
				// Syncing is optional: until setImageSection is called, edits only update the map.
				if(imageSection!=null){
					imageSection.sendSinglePageNote();
				}
			}
		});
	}
	public void setImageSection(ImageSection object){
		imageSection = object;
	}

	public void reScaling(int windowWidth, int windowHeight) {
		// Example: ratioW = 376/400 = 0.94, ratioH = 268/326, ratioX = 12/400 = 0.03 and ratioY =
		// 42/326. For an 800x652 window these give a 752x536 editor at left 24 and top 84.
		float ratioW = (float) (width-left-right)/width;// 變動後的 width / 原始的width
		float ratioH = (float) (height-top-bottom)/height;// 變動後的 height / 原始的height
		float ratioX = (float)left/width;
		float ratioY = (float)top/height;
		int newWidth = (int)(windowWidth*ratioW);
		int newHeight = (int)(windowHeight*ratioH);
		int newLeft = (int)(ratioX*windowWidth);
		int newTop = (int)(ratioY*windowHeight);		
		layout.leftMargin = newLeft;
		layout.topMargin = newTop;
		layout.width = newWidth;
		layout.height = newHeight;
		editText.setHeight(layout.height);
		editText.setWidth(layout.width);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	public void initial(){
		text = editText.getText().toString();
		attributeDictionary.put("Contents", text);
	}
	
	public void initialFromDic() {
		text = (String)attributeDictionary.get("Contents");
		editText.setText(text);
	}

	public void release(){

	}

	/**
	 * Returns true for any non-empty text, including whitespace only.
	 */
	public boolean getNeedAsk(){
		String text = editText.getText().toString();
		if(text.equals("")){
			return false;
		}else{
			return true;
		}
	}
}
