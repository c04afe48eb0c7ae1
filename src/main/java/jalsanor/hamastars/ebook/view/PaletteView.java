/*
 * Builds a dialog for choosing the drawing pen's color, transparency and stroke size, with a live
 * preview, and writes the choice back to the shared Main.controller.drawPaint. The constructor
 * reads the current pen, build() creates the widget tree, and setSize() then re-lays it out from
 * the measured dialog size. The size bar, alpha bar, eight swatches, color picker and hex field
 * all update the same fields, currentColor, currentAlpha and currentFontSize. Each color source
 * also rewrites the hex field, whose watcher parses it back into currentColor. Only the OK button
 * copies these fields into drawPaint; cancel just hides the view.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Reached through Main.controller.paletteView by the OK and cancel listeners, which hide it with
 * View.GONE instead of removing it from its parent.
 */
public class PaletteView extends FrameLayout{
	/**
	 * Tag passed as the first argument of every DebugMessage log call in this class.
	 */
	final String DEV = "PaletteView";
	
	private Context context = null;
	
	/**
	 * Dialog frame whose getContent() holds all widgets; its measured width and height drive every
	 * scaled size in setSize().
	 */
	private BasicDialogView dialogView = null;
	
	private LinearLayout contentLayout = null;
	
	private Button commonButton1 = null;
	private Button commonButton2 = null;
	private Button commonButton3 = null;
	private Button commonButton4 = null;
	private Button commonButton5 = null;
	private Button commonButton6 = null;
	private Button commonButton7 = null;
	private Button commonButton8 = null;

	private BlackTextButton okBtn = null;
	private BlackTextButton cancelBtn = null;
	private RelativeLayout editObjectLayout = null;
	private ColorPickerView colorPickerView = null;
	private ImmediatePaintView immediatePaintView = null;

	private TextView fontSizeText = null;
	private TextView fontAlphaText = null;
	private SeekBar fontSizeBar = null;
	private SeekBar fontAlphaBar = null;
	private TextView commonColorText = null;
	private TextView editColorText = null;
	private TextView colorWordText = null;
	private CustomEditText colorEditText = null;
	private LinearLayout colorWordAndcolorEditLayout = null;
	private LinearLayout buttonLayout = null;
	
	/**
	 * Base text size, multiplied by the element scale ratio in setSize().
	 */
	private float textViewSize = 20;
	private int weight = 1;
	/**
	 * The base pixel sizes below are multiplied by scaledRatioOfView[1] in build() and setSize();
	 * for example 130 becomes 195 at a ratio of 1.5.
	 */
	private int colorEditTextWidth = 130;
	private int colorEditTextHeight = 40;
	private int commonButtonWidth = 60;
	private int commonButtonHeight = 26;
	private int buttonWidth = 100;
	/**
	 * Only the preview's width is scaled; its height stays a fixed 40 in both build() and
	 * setSize().
	 */
	private int immediateViewParamsWidth = 350;
	private int colorPickerViewWidth = 280;
	private int colorPickerViewHeight = 200;
	/**
	 * Working ARGB pen color, changed by the swatches, picker, hex field and alpha bar, and copied
	 * to drawPaint only by the OK button.
	 */
	private int currentColor = Color.BLACK;
	/**
	 * Starts at 255, is set from drawPaint.color in the constructor, and is then updated by the
	 * alpha bar listener. The swatches and the picker apply this alpha.
	 */
	private int currentAlpha = 255;
	/**
	 * Stroke width from the size bar, in the range 0 to 80 set by its maximum; committed by the OK
	 * button.
	 */
	private int currentFontSize = 0;
	private int seekBarHeight = 33;
	private int seekBarWidth = 180;

	/**
	 * 調整字型大小
	 */
	SeekBar.OnSeekBarChangeListener fontSizeBarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The preview stroke follows the bar at once, while drawPaint keeps its old size until
			// OK is pressed.
			immediatePaintView.setStrokeWidth(progress);
			
			currentFontSize = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			

		}
		
	};
	
	/**
	 * 調整透明度
	 */
	SeekBar.OnSeekBarChangeListener fontAlphaBarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Alpha comes straight from the bar, whose maximum is 255.
			currentAlpha = progress;
			
			// Progress 0 is raised to 1, so the bar itself never produces a fully transparent
			// color.
			if(currentAlpha <= 0 ){
				currentAlpha = 1;
			}
			
			// Replaces only the alpha byte: with progress 128 and opaque red 0xFFFF0000 the result
			// is 0x80FF0000.
			currentColor = getColorInteger(currentAlpha, currentColor);
			updatePaintView();
			// setText fires colorEditWatcher, which parses "80FF0000" back into the same value and
			// refreshes the preview again.
			colorEditText.setText(String.format("%08X", currentColor));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			

		}
		
	};
	
	/**
	 * Takes its starting color, alpha and size from Main.controller.drawPaint, so Main.controller
	 * must already exist when this view is created.
	 */
	public PaletteView(Context context) {
		super(context);
		

		this.context = context;
		
		// A font size of -1 marks a pen with no palette settings yet; the default pen is loaded
		// before any of its values are read.
		if(Main.controller.drawPaint.fontSize == -1)
			Main.controller.drawPaint.setDefaultPalettePen();
		
		currentColor = Main.controller.drawPaint.color;
		// currentAlpha is taken from the color's top byte, so swatches and the picker keep the
		// pen's existing transparency until the alpha bar moves.
		currentAlpha = Color.alpha(currentColor);
		currentFontSize = Main.controller.drawPaint.fontSize;
		
		// build() ends by calling setSize(), so the view is fully laid out when the constructor
		// returns.
		build();

		
	}

	/**
	 * Creates every widget, gives each a provisional scaled size, wires the listeners and then
	 * calls setSize() for the final sizes; setSize() depends on the fields assigned here.
	 */
	public void build(){

		// Computed against a 1×1 parent because the dialog has not been measured yet; setSize()
		// recomputes the ratios from the real dialog size.
		float[] scaledRatioOfView = CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1, -1);
		
		// Clears earlier children so that a repeated call replaces the dialog instead of stacking
		// a second one.
		this.removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("chooceBrushColor", "選擇畫筆顏色"));
		
		LayoutParams paletteLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		this.addView(dialogView, paletteLayout);
		
		
		//content layout
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogView.getContent().addView(contentLayout, contentParams);
		
		//immediate view
		immediatePaintView = new ImmediatePaintView(context);
		LinearLayout.LayoutParams immediateViewParams = new LinearLayout.LayoutParams((int) (immediateViewParamsWidth*scaledRatioOfView[1]), 40);
		// The preview's stroke is drawn on its vertical middle: half of the fixed height of 40,
		// which is 20.
		immediatePaintView.centerY = immediateViewParams.height/2;
		immediatePaintView.setBackgroundColor(Color.WHITE);
		contentLayout.addView(immediatePaintView, immediateViewParams);
		
		// Masking with ~0 keeps all 32 bits, so the string has eight hex digits: two for alpha
		// followed by six for RGB.
		String hexColor = String.format("%08X", (Main.controller.drawPaint.color & ~0 ) );
		
		immediatePaintView.setStrokeWidth(Main.controller.drawPaint.fontSize);
		immediatePaintView.setPaintColor(Main.controller.drawPaint.color);
		
		LinearLayout barTextLayout = new LinearLayout(context);
		LinearLayout.LayoutParams barTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(barTextLayout, barTextLayoutParams);
		
        //font size text view
		fontSizeText = new TextView(context);
		fontSizeText.setText(Utility.getString("brushSize", "畫筆尺寸"));
		fontSizeText.setTextColor(Color.BLACK);
		fontSizeText.setTextSize(textViewSize);
		LinearLayout.LayoutParams fontSizeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barTextLayout.addView(fontSizeText, fontSizeTextParams);
		
		//font alpha text view
		fontAlphaText = new TextView(context);
		fontAlphaText.setText(Utility.getString("transparency", "透明度"));
		fontAlphaText.setTextColor(Color.BLACK);
		fontAlphaText.setTextSize(textViewSize);
		LinearLayout.LayoutParams fontAlphaTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barTextLayout.addView(fontAlphaText, fontAlphaTextParams);
		
		
		LinearLayout barLayout = new LinearLayout(context);
		LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.addView(barLayout, barLayoutParams);
		
		
		//font size seekbar
		fontSizeBar = new SeekBar(context); 
		// Caps the stroke width at 80.
		fontSizeBar.setMax(80);
		// The progress is set before the listener is attached, so this initial value does not
		// reach fontSizeBarListener.
		fontSizeBar.setProgress(Main.controller.drawPaint.fontSize);
		fontSizeBar.setOnSeekBarChangeListener(fontSizeBarListener);
		LinearLayout.LayoutParams fontSizeBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scaledRatioOfView[1]), (int)(seekBarHeight*scaledRatioOfView[1]));

		barLayout.addView(fontSizeBar, fontSizeBarParams);
		
		//font alpha seekbar
		fontAlphaBar = new SeekBar(context); 
        fontAlphaBar.setMax(255);
        // Takes the two leading hex digits, the alpha byte: "80FF0000" gives "80", which is 128.
        fontAlphaBar.setProgress(Integer.parseInt(hexColor.substring(0, hexColor.length()-6),16));
        
        // Attached after setProgress because the alpha listener writes to colorEditText, which is
        // still null at this point on the first build, so an earlier callback would throw a
        // NullPointerException.
        fontAlphaBar.setOnSeekBarChangeListener(fontAlphaBarListener);
        LinearLayout.LayoutParams fontAlphaBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scaledRatioOfView[1]), (int)(seekBarHeight*scaledRatioOfView[1]));
		
        barLayout.addView(fontAlphaBar, fontAlphaBarParams);
		
        LinearLayout textLayout = new LinearLayout(context);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(textLayout, textLayoutParams);
        
		//commonColorText view
		commonColorText = new TextView(context);
		commonColorText.setText(Utility.getString("commonColor", "常用色彩"));
		commonColorText.setTextColor(Color.BLACK);
		commonColorText.setTextSize(textViewSize);
		LinearLayout.LayoutParams commonColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout.addView(commonColorText, commonColorTextParams);
		
		//editColorText
		editColorText = new TextView(context);
		editColorText.setText(Utility.getString("editColor", "編輯色彩"));
		editColorText.setTextColor(Color.BLACK);
		editColorText.setTextSize(textViewSize);
		LinearLayout.LayoutParams editColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout.addView(editColorText, editColorTextParams);
		
		LinearLayout colorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(colorLayout, colorLayoutParams);
		
		
		LinearLayout commonColorLayout = new LinearLayout(context);
		commonColorLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams commonColorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLayout.addView(commonColorLayout, commonColorLayoutParams);
		
		GridLayout commonColorGridLayout = new GridLayout(context);
		// Two columns by four rows hold the eight swatches, one pair per row.
		commonColorGridLayout.setColumnCount(2);//設置列數
		commonColorGridLayout.setRowCount(4);//設置行數
		commonColorLayout.addView(commonColorGridLayout);
		
		commonButton1 = createButton(Color.BLACK);
		commonButton2 = createButton(Color.BLUE);
		// GridLayout.LayoutParams takes the row spec first and the column spec second, so this
		// places the swatch at row 0, column 0.
		GridLayout.LayoutParams commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonColorGridLayout.addView(commonButton1, commonButtonParams);
		
		commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		// Only right-column swatches get left and bottom margins, which space the columns apart
		// and, through the row height, the rows as well.
		commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonColorGridLayout.addView(commonButton2, commonButtonParams);
		
		commonButton3 = createButton(Color.CYAN);
		commonButton4 = createButton(Color.GRAY);
		commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
		commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonColorGridLayout.addView(commonButton3, commonButtonParams);
		
		commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
		commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonColorGridLayout.addView(commonButton4, commonButtonParams);
	    
	    commonButton5 = createButton(Color.RED);
	    commonButton6 = createButton(Color.MAGENTA);
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(0));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonColorGridLayout.addView(commonButton5, commonButtonParams);
	    
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(1));
	    commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
	    commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonColorGridLayout.addView(commonButton6, commonButtonParams);
	    
	    commonButton7 = createButton(Color.GREEN);
	    commonButton8 = createButton(Color.YELLOW);
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(0));
	    commonColorGridLayout.addView(commonButton7, commonButtonParams);
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(1));
	    commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
	    commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonColorGridLayout.addView(commonButton8, commonButtonParams);
	    
	    editObjectLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams editObjectLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLayout.addView(editObjectLayout, editObjectLayoutParams);
		
	    // Unscaled placeholder parameters; setSize() removes this picker and adds a new one at a
	    // scaled 550×350.
	    RelativeLayout.LayoutParams colorPickerViewParams = new RelativeLayout.LayoutParams(350, 350);
	    	    
	    // The two size arguments are the scaled base width and height; the final argument is
	    // passed as true.
	    colorPickerView = new ColorPickerView(context, (int)(colorPickerViewWidth*scaledRatioOfView[1]), (int)(colorPickerViewHeight*scaledRatioOfView[1]), true);
	    // Routes picker selections to mListener, which applies currentAlpha and updates the
	    // preview and the hex field.
	    colorPickerView.mListener = mListener;
	    editObjectLayout.addView(colorPickerView, colorPickerViewParams);
		 
		colorWordAndcolorEditLayout = new LinearLayout(context);
		LinearLayout.LayoutParams colorWordAndcolorEditLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		colorWordAndcolorEditLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The RGB label and hex field are added under the swatch grid in the same vertical column,
		// not beside the picker.
		commonColorLayout.addView(colorWordAndcolorEditLayout, colorWordAndcolorEditLayoutParams);
		
		colorWordText = new TextView(context);
		colorWordText.setTextColor(Color.BLACK);
		colorWordText.setTextSize(textViewSize);
		colorWordText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		colorWordText.setText(Utility.getString("rgbColorCode", "RGB"));
		LinearLayout.LayoutParams colorWordTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		colorWordAndcolorEditLayout.addView(colorWordText, colorWordTextParams);
		
		colorEditText = new CustomEditText(context);
		colorEditText.setTextColor(Color.BLACK);
		colorEditText.setTextSize(textViewSize);
		colorEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The starting text is set before the watcher is added, so filling the field does not
		// trigger a parse.
		colorEditText.setText(hexColor);
		colorEditText.addTextChangedListener(colorEditWatcher);
		// Handles the keyboard's action key by closing the keyboard instead of changing the color.
		colorEditText.setOnEditorActionListener(onEditorActionListener);
		LinearLayout.LayoutParams colorEditTextParams = new LinearLayout.LayoutParams((int)(colorEditTextWidth*scaledRatioOfView[1]), (int)(colorEditTextHeight*scaledRatioOfView[1]));
		colorEditTextParams.weight = weight;
		colorWordAndcolorEditLayout.addView(colorEditText, colorEditTextParams);
		
		buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(buttonLayout, buttonLayoutParams);
		
		okBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		// The buttons get a 1×1 parent size here; it is replaced by the dialog's size once
		// calculateNonScaledSize() has run.
		okBtn.setParentSize(1, 1);
		okBtn.setParentBoundedSize(-1, -1);
		okBtn.setButtonWidth(buttonWidth);
		okBtn.setOnClickListener(okBtnListener);
		buttonLayout.addView(okBtn);
		cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelBtn.setParentSize(1, 1);
		cancelBtn.setParentBoundedSize(-1, -1);
		cancelBtn.setButtonWidth(buttonWidth);
		cancelBtn.setOnClickListener(cancelBtnListener);
		buttonLayout.addView(cancelBtn);
		
		// Must run before getDialogWidth() and getDialogHeight() are read below, and before
		// setSize(), which scales everything from those values.
		dialogView.calculateNonScaledSize();
		okBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
		
	}
	
	/**
	 * Re-applies layout parameters to the widgets built in build(), scaling text by ratio index 0
	 * and sizes and margins by ratio index 1, both taken from the dialog's measured size; it must
	 * not run before build() has created the widgets.
	 */
	public void setSize() {

		// Index 0 of the returned array scales text sizes; index 1 scales widths, heights and
		// margins.
		float elementScaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[0];
		float[] scaledRatioOfView = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);
		
		LinearLayout.LayoutParams immediateViewParams = new LinearLayout.LayoutParams((int) (immediateViewParamsWidth*scaledRatioOfView[1]), 40);
		immediatePaintView.setLayoutParams(immediateViewParams);
		
        //font size text view
		LinearLayout.LayoutParams fontSizeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fontSizeText.setTextSize(textViewSize*elementScaledRatio);
		// A weight of 1 on both labels, and below on both bars, splits each row evenly between its
		// size and alpha halves.
		fontSizeTextParams.weight = weight;
		fontSizeTextParams.rightMargin = (int)(10*scaledRatioOfView[1]);
		fontSizeText.setLayoutParams(fontSizeTextParams);
		
		//font alpha text view
		LinearLayout.LayoutParams fontAlphaTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fontAlphaText.setTextSize(textViewSize*elementScaledRatio);
		fontAlphaTextParams.weight = weight;
		fontAlphaTextParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		fontAlphaText.setLayoutParams(fontAlphaTextParams);
		
		//font size seekbar

		LinearLayout.LayoutParams fontSizeBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scaledRatioOfView[1]), (int)(seekBarHeight*scaledRatioOfView[1]));
		fontSizeBarParams.weight = weight;
		fontSizeBarParams.rightMargin = (int)(10*scaledRatioOfView[1]);

		fontSizeBar.setLayoutParams(fontSizeBarParams);
		
		//font alpha seekbar

        LinearLayout.LayoutParams fontAlphaBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scaledRatioOfView[1]), (int)(seekBarHeight*scaledRatioOfView[1]));
        fontAlphaBarParams.weight = weight;
		fontAlphaBarParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		fontAlphaBar.setLayoutParams(fontAlphaBarParams);
		
		//commonColorText view
		LinearLayout.LayoutParams commonColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commonColorText.setTextSize(textViewSize*elementScaledRatio);
		commonColorTextParams.weight = weight;
		commonColorTextParams.rightMargin = (int)(10*scaledRatioOfView[1]);
		commonColorText.setLayoutParams(commonColorTextParams);
		
		//editColorText
		LinearLayout.LayoutParams editColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		editColorText.setTextSize(textViewSize*elementScaledRatio);
		editColorTextParams.weight = weight;
		editColorTextParams.leftMargin = (int)(10*scaledRatioOfView[1]);
			
		editColorText.setLayoutParams(editColorTextParams);
		
		// The swatches keep the same row and column specs they had in build(); only their sizes
		// and margins are rescaled.
		GridLayout.LayoutParams commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonButton1.setLayoutParams(commonButtonParams);
		
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
		commonButton2.setLayoutParams(commonButtonParams);
		
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonButton3.setLayoutParams(commonButtonParams);
		
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
	    commonButton4.setLayoutParams(commonButtonParams);
	    
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(0));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonButton5.setLayoutParams(commonButtonParams);
	    
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(1));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
	    commonButton6.setLayoutParams(commonButtonParams);
	    
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(0));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
	    commonButton7.setLayoutParams(commonButtonParams);
	    
	    commonButtonParams = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(1));
	    commonButtonParams.width = (int)(commonButtonWidth*scaledRatioOfView[1]);
		commonButtonParams.height = (int)(commonButtonHeight*scaledRatioOfView[1]);
		commonButtonParams.leftMargin = (int)(10*scaledRatioOfView[1]);
		commonButtonParams.bottomMargin = (int)(10*scaledRatioOfView[1]);
	    commonButton8.setLayoutParams(commonButtonParams);
	    
	    // The picker is discarded and rebuilt at the new scale rather than resized, so any state
	    // held inside the old picker is lost; mListener is attached again to the new one.
	    editObjectLayout.removeAllViews();
		// The picker's container is 550 by 350 scaled units, larger than the 280 by 200 size
		// passed to the picker itself.
		RelativeLayout.LayoutParams colorPickerViewParams = new RelativeLayout.LayoutParams((int) (550*scaledRatioOfView[1]), (int) (350*scaledRatioOfView[1]));
		
		colorPickerViewParams.topMargin = (int)(5*scaledRatioOfView[1]);
		colorPickerView = new ColorPickerView(context, (int)(colorPickerViewWidth*scaledRatioOfView[1]), (int)(colorPickerViewHeight*scaledRatioOfView[1]), true);
	    colorPickerView.mListener = mListener;
	    editObjectLayout.addView(colorPickerView, colorPickerViewParams);
	    
	    LinearLayout.LayoutParams colorWordAndcolorEditLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    colorWordAndcolorEditLayoutParams.topMargin = (int)(20*scaledRatioOfView[1]);
	    colorWordAndcolorEditLayout.setLayoutParams(colorWordAndcolorEditLayoutParams);
	    
		LinearLayout.LayoutParams colorWordTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorWordText.setTextSize(textViewSize*elementScaledRatio);
		colorWordText.setLayoutParams(colorWordTextParams);
		
		
		
		LinearLayout.LayoutParams colorEditTextParams = new LinearLayout.LayoutParams((int)(colorEditTextWidth*scaledRatioOfView[1]), (int)(colorEditTextHeight*scaledRatioOfView[1]));
		colorEditText.setTextSize(textViewSize*elementScaledRatio);
		colorEditText.setLayoutParams(colorEditTextParams);
		
	    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    buttonLayoutParams.topMargin = (int)(10*scaledRatioOfView[1]);
		buttonLayout.setLayoutParams(buttonLayoutParams);
		
		// The buttons resize against the parent size set in build() before the dialog applies its
		// own size.
		okBtn.setSize();

		cancelBtn.setSize();
		
		dialogView.setSize();
		
	 }
	
	/**
	 * Makes one swatch button: a rounded rectangle filled with buttonColor, whose click applies
	 * that color with the current alpha.
	 */
	private Button createButton(int buttonColor){
		Button button = new Button(context);
		
		// Eight radii are four corners, each given as an x and a y radius, all set to 10.
		float []outerR = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
//      圓角
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		
	
		ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
		shapeDrawable.getPaint().setColor(buttonColor);
		button.setBackgroundDrawable(shapeDrawable);
		
		// The color is stored as the view's tag so that the shared click handler can read it back
		// from the clicked view.
		button.setTag(buttonColor);
//      監聽器
		button.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view){
                int backColor = (Integer) view.getTag();
                
                // The swatch keeps its RGB but takes the slider's alpha: Color.BLUE with alpha 128
                // gives 0x800000FF.
                currentColor = getColorInteger(currentAlpha, backColor);
                updatePaintView();
                // Writing the field fires colorEditWatcher, which parses the same value back into
                // currentColor.
                colorEditText.setText(String.format("%08X", currentColor));
			}
		});
		
		button.setPadding(1, 1, 1, 1);

		return button;
	}
	
	/**
	 * Builds a color from alpha plus the RGB bytes of color, dropping color's own alpha: (64,
	 * 0xFF00FF00) gives 0x4000FF00.
	 */
	private int getColorInteger(int alpha, int color){
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * Only the preview shows the color; drawPaint stays unchanged until OK.
	 */
	private void updatePaintView(){
		immediatePaintView.setPaintColor(currentColor);
	}
	
	/**
	 * Parses the hex field after every edit; this runs for typed text and also for every setText
	 * made by the alpha bar, swatches and picker.
	 */
	TextWatcher colorEditWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			
    		try{
    			String s = colorEditText.getText().toString();

    			// A "#" is added unless the text already starts with one: "FF0000" becomes
    			// "#FF0000", while "FF#00", where indexOf returns 2, becomes "#FF#00" and fails to
    			// parse.
    			if(s.indexOf("#")!=0)
    				s = "#"+s;
				
    			// Color.parseColor accepts "#RRGGBB" as opaque and "#AARRGGBB" with its alpha; any
    			// other form, including empty text, throws IllegalArgumentException.
    			int color = Color.parseColor(s);
      		    
      		    DebugMessage.informationLog(DEV, "afterTextChanged", "RGB color="+color);
                // currentAlpha and the alpha bar are not updated here, so a later swatch or picker
                // choice uses the bar's alpha, not the alpha that was typed.
                currentColor = color;
                updatePaintView();

    		    
    		}catch(Exception e){
    			// Partial or invalid input only logs; currentColor and the preview keep their last
    			// valid value.
    			DebugMessage.errorLog(DEV, "afterTextChanged", "Exception = "+e.toString());
    		}
		}
	};
	/**
	 * Clears the field's focus and hides the soft keyboard when the keyboard's action key is
	 * pressed.
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener(){
		
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent keyEvent) {
			
			colorEditText.clearFocus();
			
	        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(colorEditText.getWindowToken(), 0);
	        
			// Returning true marks the action as handled, so the default handling for the action
			// key is skipped.
			return true;
		}
		
	};
	
	/**
	 * Commits the working color and size to the shared pen, hides the palette and makes sure
	 * drawing mode is active.
	 */
	View.OnClickListener okBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Main.controller.drawPaint.color = currentColor;
			Main.controller.drawPaint.fontSize = currentFontSize;
			
			// Hidden with View.GONE, so this instance and its working fields remain in place.
			Main.controller.paletteView.setVisibility(View.GONE);
			
			// Marks the pen color as the user's own choice rather than one of the preset draw
			// colors.
			Main.controller.drawColor = GlobalSetting.DrawColor.userDefined;
			
			// Outside drawing mode, this runs the toolbar's Draw click with drawButton_red so that
			// drawing mode starts with the new pen.
			if(Main.controller.currentTouchState != GlobalSetting.CurrentTouchState.draw){
				Main.controller.toolBarButtonClickFunction.Draw.onClick(Main.controller.buttonController.drawButton_red);
			}
			
		}
	};
	
	/**
	 * Hides the palette without touching drawPaint; the edited values stay only in this view's
	 * fields.
	 */
	View.OnClickListener cancelBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Main.controller.paletteView.setVisibility(View.GONE);
		}
	};	
	
	/**
	 * Receives colors chosen in the color picker.
	 */
	ColorPickerDialog.OnColorChangedListener mListener = new ColorPickerDialog.OnColorChangedListener() {
		
        public void colorChanged(int color) {
        	// The picker's own alpha is replaced by currentAlpha, so its RGB is combined with the
        	// alpha bar's transparency.
        	currentColor = getColorInteger(currentAlpha, color);
        	
        	updatePaintView();
        	
        	colorEditText.setText(String.format("%08X", currentColor));
        }
        
	};
}
