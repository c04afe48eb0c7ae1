/*
 * A whiteboard text box built on RectangleObject: it holds an editable MyEditText, a read-only
 * TextView shown when editing is off, and a small icon button that hands the box to
 * Main.controller.editBoardView. initial builds these children from attributeDictionary, and
 * getAttribute writes the current bounds and text settings back into that same map. One finger
 * drags the box and two fingers pinch-scale it, both by writing layoutParams and the
 * scaleX/scaleY/scaleW/scaleH ratios. On release, autoFitToBound pulls the box back inside the
 * parent, and reScaling refreshes the hit rectangle, child sizes and text size. setImageSection
 * must be called before any text change or touch release, because resetEditState then sends a page
 * note through that section.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class EditTextObject extends RectangleObject implements
		UserCreateObject, LayerAbleChangedObject, WhiteboardObject{
	// parameters
	private final String DEV = "EditTextObject" ;
	/**
	 * Kept for creating child views, loading fonts from assets and reaching the input method
	 * service.
	 */
	private Context context ;
	public int currentColor = Color.BLACK;
	/**
	 * Base text size before device scaling. It is replaced by a stored ContentsSize in initial and
	 * written back as a Float by getAttribute.
	 */
	public float currentSize = 24;
	/**
	 * Cap on scale times currentSize in reScaling. For example, size 24 with a board ratio of 10
	 * gives 240, which is over 200, so the text is drawn at 200.
	 */
	final float sizeMax = 200;
	/**
	 * Key into getTypefaceByString. Any name it does not know falls back to Typeface.DEFAULT.
	 */
	public String currentSytle = "DEFAULT";
	/**
	 * Base name of the text snapshot file. An empty string or a single space means there is no
	 * file, and deleteSourceFile then returns at once.
	 */
	public String charSetImg = "" ;
	public long finalTouchTime = (long) 0 ;
	boolean isBarShowing = false ;
	/**
	 * Box position at the end of the last drag step or touch. ACTION_DOWN subtracts it to find
	 * where the parent sits on screen.
	 */
	private int iniLeftMargin, iniTopMargin ;
	/**
	 * Set true only while MyEditText.scale calls reScaling, so the text size stays unchanged
	 * during a pinch and is recomputed on the next reScaling after the flag is cleared.
	 */
	private boolean isScale  = false ;
	/**
	 * Set by hitTest when the eraser rectangle overlaps this box, and cleared by cancleDelete.
	 */
	private boolean shouldDelete ;
	String text ;
	String Identifier ;
	int initialWidth ;
	/**
	 * Shared by two paths: reScaling stores the board container ratio here, while a pinch move
	 * stores the finger-distance ratio.
	 */
	float scale = 1.0f ;
	
	// UI component
	public MyEditText editText ;
	/**
	 * Read-only copy of the contents, shown instead of editText when editing is disabled. It gets
	 * its text only in initial.
	 */
	private TextView textText ;
	/**
	 * Must be set before resetEditState runs, otherwise the sendSinglePageNote call throws
	 * NullPointerException.
	 */
	private ImageSection imageSection ;
	
	// layout
	RelativeLayout.LayoutParams thisEditTextParams ;
	
	// hit test
	public Rect thisRect ;
	
	// control 
	GestureDetector GestureDetector;
	/**
	 * In NONE, MyEditText behaves as a normal EditText. In DRAG and ZOOM, the touch also goes to
	 * GestureDetector, and its result is returned.
	 */
	final int NONE = 0;
	final int DRAG = 1;
	final int ZOOM = 2;
	private int mode = NONE;
	
	// ends the editing when the editor action is triggered
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		// Any editor action ends editing and consumes the event by returning true.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			endFocus();
			return true;
		}
	};
	
	// reference
	EditTextObject editTextObject ;
	
	// componment
	ImageButton editIcon ;
	/**
	 * Its leftMargin is kept at the box width minus the icon width, which pins the icon to the
	 * top-right corner. reScaling recomputes it.
	 */
	RelativeLayout.LayoutParams iconParams ;
	
	/***
	 * Constructor
	 */
	public EditTextObject(Context context) {
		super(context);
		this.context = context ;
		// Lets the anonymous listeners and the inner class reach the outer view explicitly.
		this.editTextObject = this ;
	}
	
	/***
	 * setter
	 */
	public void setImageSection(ImageSection s){
		this.imageSection = s ;
	}
	
	/***
	 * initial
	 */
	public void initial(int parentWidth, int parentHeight){
		// The code below reads layoutParams and the parent sizes, so the superclass setup runs
		// first.
		super.initial(parentWidth, parentHeight);
		
		initialWidth = layoutParams.width ;
		
		// set the EditText
		editText = new MyEditText(context);
		editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;
		editText.setPadding(1, 1, 1, 1);
		editText.setGravity(Gravity.TOP|Gravity.LEFT);
		// Size is scaledRatioOfText(currentSize) times the ratio of board size to maximum board
		// size. currentSize still holds the default 24 here, so a stored ContentsSize read below
		// only takes effect at the next reScaling.
		editText.setTextSize(
				CheckDeviceLayout.scaledRatioOfText(context, currentSize)
				*((float)(CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight)
				/CheckDeviceLayout.getMaxMotherBoardSize(context, this.parentWidth, this.parentHeight)))
		);
		editText.setHint("文字輸入區");
		editText.setBackgroundColor(Color.TRANSPARENT);
		// Kept equal to the box size; reScaling copies the new width and height into it.
		thisEditTextParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
		addView(editText, thisEditTextParams);
		
		// set the TextView
		textText = new TextView(context);
		textText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		textText.setPadding(1, 1, 1, 1);
		textText.setGravity(Gravity.TOP|Gravity.LEFT);
		textText.setTextSize(
				CheckDeviceLayout.scaledRatioOfText(context, currentSize)
				*((float)(CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight)
				/CheckDeviceLayout.getMaxMotherBoardSize(context, this.parentWidth, this.parentHeight)))
		);
		// MATCH_PARENT makes the read-only view follow the box without resizing. It stays hidden
		// unless editing is off.
		addView(textText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textText.setVisibility(View.GONE);
		
		// set the little button
		editIcon = new ImageButton(context) ;
		int iconSize =(int) ((40)*CheckDeviceLayout.scaledRatioByDpi()/10
				* CheckDeviceLayout.getDeviceSize(context));
		iconParams = new RelativeLayout.LayoutParams(
				iconSize,
				iconSize);
		// Places the icon at the right edge of the box.
		iconParams.leftMargin = layoutParams.width - iconParams.width ;
		addView(editIcon, iconParams);
		Bitmap bitmap = LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png") ;
		bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
		editIcon.setImageBitmap(bitmap);
		editIcon.setBackground(null);
		// Hidden and not clickable until a touch or text change shows it through the touch
		// listener or resetEditState.
		editIcon.setVisibility(View.GONE) ;
		editIcon.setClickable(false);
		
		
		// load the attribute
		if(attributeDictionary.containsKey("Contents")){
			// Text is set before setEvent attaches the TextWatcher, so loading stored contents
			// does not call resetEditState.
			editText.setText(attributeDictionary.get("Contents").toString());
			textText.setText(attributeDictionary.get("Contents").toString());
		}
		if(attributeDictionary.containsKey("ContentsSize")) {
			// Parsing through toString accepts either the Float put by getAttribute or a stored
			// string.
			this.currentSize = Float.parseFloat(attributeDictionary.get("ContentsSize").toString()) ;
		}
		if(attributeDictionary.containsKey("ContentsColor")) {
			// Parsed as a signed decimal int, so ARGB colors with the high bit set, such as black,
			// arrive as negative numbers and parse normally.
			this.currentColor = Integer.valueOf(attributeDictionary.get("ContentsColor").toString()) ;
			editText.setTextColor(currentColor) ;
			textText.setTextColor(currentColor);
		}
		if(attributeDictionary.containsKey("ContentsStyle")) {
			this.currentSytle = attributeDictionary.get("ContentsStyle").toString() ;
			editText.setTypeface(getTypefaceByString(currentSytle)) ;
		}
		if(attributeDictionary.containsKey("CharSetImg")){
			this.charSetImg = attributeDictionary.get("CharSetImg").toString() ;
		}

		// Read without a containsKey check, so a map without Identifier throws
		// NullPointerException here.
		this.Identifier = attributeDictionary.get("Identifier").toString();
		
		// set the Event
		if(!GlobalSetting.isEditBook&&!Config.isTeachingCloud){
			editText.setEnabled(false);
			DebugMessage.informationLog(DEV, "initial", "can not edit");
			textText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
		} else {
			DebugMessage.informationLog(DEV, "initial", "can edit");
			setEvent();
		}
		
		// hit test
		thisRect = new Rect(
				layoutParams.leftMargin,
				layoutParams.topMargin,
				layoutParams.leftMargin+layoutParams.width,
				layoutParams.topMargin+layoutParams.height);
		
		// start position
		iniLeftMargin = layoutParams.leftMargin ;
		iniTopMargin = layoutParams.topMargin ;
	}
	
	/***
	 * End focus
	 */
	public void endFocus(){
		// Undoes the visual edit state set by resetEditState and the touch listener, then hides
		// the soft keyboard.
		editTextObject.clearFocus();
		editTextObject.setBackgroundColor(Color.TRANSPARENT);
		editIcon.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextObject.getWindowToken(), 0);
	}
	
	/***
	 * Set the event
	 */
	private void setEvent(){
		// AfterTextChanged
		editText.addTextChangedListener(new TextWatcher() {  
            //該方法是在textview被改變后被調用  
            public void afterTextChanged(Editable s) {  
            	// Storing under Contents means the next getAttribute carries the latest text.
            	text = editText.getText().toString() ;
            	attributeDictionary.put("Contents",  text);
            	DebugMessage.informationLog(DEV, "setEvent.editText.addTextChangedListener.afterTextChanged", "afterTextChanged="+ text);
            }
            //該方法是在textview重寫后和改變前調用  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }  
            //該方法是在textview重寫時被調用。 
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            	// Every keystroke reshows the edit icon and white background and sends a page note
            	// through imageSection.
            	resetEditState();
            } 
        });  
		
		// setOnTouchListener
		editText.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				DebugMessage.functionLog(DEV, "setEvent.editText.setOnTouchListener.onTouch");
				
				// when touch
				editIcon.setVisibility(View.VISIBLE);
				editIcon.setClickable(true);
				editIcon.bringToFront();
				editTextObject.setBackgroundColor(Color.WHITE);
				return false;
			}
		});
		
		// setOnFocusChangeListener
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		// setOnClickListener
		editIcon.setOnClickListener(new View.OnClickListener(){
			// Passes this box to the edit board, opens the board, and hides the keyboard so the
			// board is not covered.
			public void onClick(View v) {
				// setEdittext
				Main.controller.editBoardView.setEditText(editTextObject);
				// open edit board 
				Main.controller.editBoardView.show();
				InputMethodManager imm = (InputMethodManager)context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
	}

	/***
	 * delete charsetimg sourcefile
	 */
	public void deleteSourceFile(){
		// An empty or single-space name means no snapshot was saved, so there is nothing to
		// delete.
		if(charSetImg.equals("")||charSetImg.equals(" ")){
			return;
		}
		// The stored name is resolved to a full path by the loader. A missing file, or a failed
		// delete, is silently ignored.
		String filePath = Main.loader.LoadMedia(charSetImg) ;
		DebugMessage.informationLog(DEV, "deleteSourceFile", "deleteSourceFile filePath=" + filePath);
		File tempFile =new File(filePath);
		if(tempFile.exists()){
			if(tempFile.delete()){
				DebugMessage.informationLog(DEV, "deleteSourceFile", "delete success");
			}
		}
	}
	
	/***
	 * save the name
	 */
	public void saveTextImg(){
		
		// Snapshot of the whole box as currently drawn, background and icon included if they are
		// visible.
		Bitmap bitmap = FileOperation.loadBitmapFromView(editTextObject);//以editTextObject截圖
		String targetDirectoryPath = Config.getTargetDirectoryPath()
				+File.separator
				+Config.ResourceDirectoryPath
				+File.separator ;
		DebugMessage.informationLog(DEV, "saveTextImg", "editText Img:" + targetDirectoryPath) ;

		if(attributeDictionary.containsKey("CharSetImg")) {
			// it has
			charSetImg = attributeDictionary.get("CharSetImg").toString() ;
			// Strips everything from the first dot; for example "3_ab.png" becomes "3_ab". A
			// stored name with no dot makes indexOf return -1 and substring throw.
			charSetImg = charSetImg.substring(0, charSetImg.indexOf(".")) ;
			DebugMessage.informationLog(DEV, "saveTextImg", "have CharSetImg:" + charSetImg);
		}else {
			// new
			charSetImg = Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() ;
			attributeDictionary.put("CharSetImg", charSetImg + ".png");
			DebugMessage.informationLog(DEV, "saveTextImg", "New fileName:" + charSetImg);
		}
		
		// save the bitmap
		BitmapOperation.saveBitmapToFile(bitmap, targetDirectoryPath, charSetImg+".dat") ;
	}
	
	/***
	 * reScaling
	 */
	public void reScaling(int parentWidth, int parentHeight){
		// The superclass updates layoutParams first; the lines below copy the result into the hit
		// rectangle, editText size and icon position.
		super.reScaling(parentWidth, parentHeight);
		
		// re-scale
		this.parentWidth = parentWidth ;
		this.parentHeight = parentHeight ;
		thisRect.left = layoutParams.leftMargin ;
		thisRect.top = layoutParams.topMargin ;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		thisEditTextParams.width = layoutParams.width ;
		thisEditTextParams.height = layoutParams.height ;
		iconParams.leftMargin = layoutParams.width - iconParams.width;
		requestLayout();
		
		// Skipped while MyEditText.scale is running, so a pinch changes only the bounds until the
		// gesture ends and autoFitToBound calls this again.
		if(!isScale){
			scale = (float)Main.controller.motherBoardContainer.getScaleRatio() ;
			DebugMessage.informationLog(DEV, "reScaling", "scale=" + scale) ;
			// The board ratio only picks between two sizes: currentSize, or sizeMax when the
			// product exceeds it. The ratio itself is not multiplied into the text size.
			if(scale * currentSize > sizeMax){
				editText.setTextSize(
					CheckDeviceLayout.scaledRatioOfText(context, sizeMax)
					*((float)(CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight)
					/CheckDeviceLayout.getMaxMotherBoardSize(context, this.parentWidth, this.parentHeight)))
				);
				textText.setTextSize(
						CheckDeviceLayout.scaledRatioOfText(context, sizeMax)
						*((float)(CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight)
						/CheckDeviceLayout.getMaxMotherBoardSize(context, this.parentWidth, this.parentHeight)))
				);
			} else {
				editText.setTextSize(
					CheckDeviceLayout.scaledRatioOfText(context, currentSize)
					*((float)(CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight)
					/CheckDeviceLayout.getMaxMotherBoardSize(context, this.parentWidth, this.parentHeight)))
				);
				textText.setTextSize(
						CheckDeviceLayout.scaledRatioOfText(context, currentSize)
						*((float)(CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight)
						/CheckDeviceLayout.getMaxMotherBoardSize(context, this.parentWidth, this.parentHeight))));
			}
		}
	}
	
	/***
	 * get attribute
	 */
	public HashMap<String, Object> getAttribute(){
		// bounds of object
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		// Bounds are stored in pixels together with the parent size they were measured against.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		// some of paramenrs
		attributeDictionary.put("ContentsSize",currentSize);
		attributeDictionary.put("ContentsColor",currentColor);
		attributeDictionary.put("ContentsStyle",currentSytle);
		// return 
		return attributeDictionary; 
	}
	
	/***
	 * boolean shouldDelete
	 */
	public boolean shouldDelete() {
		return shouldDelete ;
	}
	
	/***
	 * set shouldDelete
	 */
	public void setShouldDelete(boolean val) {
		shouldDelete = val ;
	}
	
	/***
	 * cancle Delete
	 */
	public void cancleDelete() {
		// Also removes the 0.7 alpha marker that hitTest applied.
		shouldDelete = false ;
		clearAnimation(); 
	}
	
	/***
	 * Hit test
	 * @param rect 
	 */
	public void hitTest(Rect rect){
		// In read-only mode this returns early, so shouldDelete keeps its previous value.
		if(!Config.isTeachingCloud && !GlobalSetting.isEditBook){
			return ;
		}
		
		AlphaAnimation alphaAnimation;

		// Rect.intersects needs a real overlap; rectangles that only share an edge do not mark the
		// box.
		shouldDelete = Rect.intersects(rect, thisRect);
		
		if (shouldDelete) {//alpha透明 0為全透明
			// A zero-length animation with fillAfter holds the box at 0.7 alpha as a
			// marked-for-delete cue until clearAnimation runs.
			alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
			alphaAnimation.setDuration(0);// 0 millisecond
			alphaAnimation.setFillAfter(true);// 結束後保持透明度
			startAnimation(alphaAnimation);
		} else {
			clearAnimation();// clears all the running animations for this
								// transform, and applys the current
								// matrix to the content.
		}
	}

	/***
	 * erase
	 */
	public void erase(){
		// Removes only the child views; the box itself stays in its parent.
		removeAllViews();
	}
	
	@Override
	public boolean deleteAsk(){
		return true;
	}
	
	public String getIdentifier() {
		return Identifier;
	}
	
	/***
	 * getTypefaceByString
	 */
	public Typeface getTypefaceByString(String s){
		// Each call to createFromAsset loads the font file again; names not listed here fall back
		// to DEFAULT.
		if(s.equals("DEFAULT")){
			return Typeface.DEFAULT;
		}else if(s.equals("kaiu")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
		}else if(s.equals("msjh")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/msjh.ttf"); //msjh
		}else if(s.equals("arial")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}
		return Typeface.DEFAULT ;
	}
	
	public void setLayerIndex(int index) {
		
		// Stored as a boxed int; getLayerIndex parses it through toString and returns 0 when the
		// key is absent.
		attributeDictionary.put("LayerIndex", index);
		
	}

	@Override
	public int getLayerIndex() {
		if(attributeDictionary.containsKey("LayerIndex")){
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		else{
			return 0;
		}
		
	}
	/**
	 * Shared by the text watcher and touch release. It needs editIcon from initial and
	 * imageSection from setImageSection.
	 */
	public void resetEditState(){

		editIcon.setVisibility(View.VISIBLE);
		editIcon.setClickable(true);
		editIcon.bringToFront();
		editTextObject.setBackgroundColor(Color.WHITE);
		imageSection.sendSinglePageNote();
	}
	
	/**
	 * No X file name is kept: the getter always returns null and the setter ignores its argument.
	 */
	public String getXFileName() {
		return null;
	}
	
	public void setXFileName(String s) {
	}
	
	/***
	 * Inner class
	 */
	public class MyEditText extends EditText implements GestureDetector.OnGestureListener{
		//parameters
		PointF start = new PointF();
		PointF mid = new PointF();
		/**
		 * Midpoint of the two fingers in view coordinates at pinch start. scale() uses it as the
		 * anchor point.
		 */
		PointF oldmid = new PointF();
		PointF midPoint = new PointF();
		/**
		 * Finger distance at pinch start. ZOOM is entered only when it exceeds 10 px, which keeps
		 * the move ratio away from division by a tiny number.
		 */
		float oldDist = 1f;
		PointF oldDistPoint = new PointF();
		private float firstScale;
		private float lastX, lastY;
		Point prePoint1, prePoint2, point3, point4;
		/**
		 * Screen position of the parent's origin, computed at ACTION_DOWN so that raw screen
		 * coordinates can be turned into margins.
		 */
		private double modifypositionX = 0 ;
		private double modifypositionY = 0 ;
		double preAngle = 0;
		double currentAngle = 0;
		double angle = 0 ;
		double totalangle = 0;
		/**
		 * scaleW and scaleH captured at pinch start. Each move multiplies these rather than the
		 * previous step's values, so the scale is always relative to the start.
		 */
		private double currentScaleW, currentScaleH ;
		private PointF centerPoint = new PointF();
		
		/***
		 * Constructor
		 */
		public MyEditText(Context context) {//constructor
			super(context);
			this.setTextColor(Color.BLACK);
			// Assigns the outer class's GestureDetector field; this view is its listener.
			GestureDetector = new GestureDetector(this); // 手勢
		}

		/***
		 * Touch event
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "EditTextObject onTouchEvent catch the event on onTouchEvent");

			// Masking removes the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:// 單點touch
				DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "onTouchEvent ACTION_DOWN");
				// Page scrolling is off for the whole gesture and turned back on at ACTION_UP or ACTION_CANCEL.
				Main.ScrollView.setScrollEnable(false);
				start.set(event.getRawX(), event.getRawY());
				lastX = start.x;
				lastY = start.y;
				mode = NONE;
			  // rawX minus x gives the view's screen left, and subtracting the margin leaves the
			  // parent's screen left. For example, a touch at raw 350 and local 50 with leftMargin
			  // 100 gives 200.
			  modifypositionX = event.getRawX() - event.getX() - iniLeftMargin ;
			  modifypositionY = event.getRawY() - event.getY() - iniTopMargin ;
		      currentAngle = 0;
		      // Any first finger starts a drag; mode is only briefly NONE here.
		      mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_UP:// 離開多重touch
				// Lifting either finger of a pinch stops all movement until the next ACTION_DOWN;
				// the remaining finger does not resume dragging.
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:// 進入多重touch
				oldDist = spacing(event);
				oldDistPoint = spacingPoint(event);
				// If the fingers are 10 px apart or less, mode stays DRAG from ACTION_DOWN and the
				// gesture keeps dragging.
				if (oldDist > 10f) {
					mode = ZOOM;
					currentScaleW = scaleW ;
					currentScaleH = scaleH ;
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "curr=" + currentScaleW +", "+ currentScaleH) ;
					midPoint(oldmid, event);
					OuttermidPoint(new PointF(), event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "ACTION_MOVE");
				if (mode == DRAG) { //移動
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "onTouchEvent ACTION_MOVE  DRAG");
						int dx = (int) (event.getRawX() - lastX);
						int dy = (int) (event.getRawY() - lastY);
						lastX = event.getRawX();
						lastY = event.getRawY();
						// Moves by the raw-screen delta since the last event, so the box follows
						// the finger however the view itself shifts.
						layoutParams.topMargin += dy;
						layoutParams.leftMargin += dx;
						
						// centerPoint
						centerPoint.x = layoutParams.leftMargin + layoutParams.width / 2f ;
						centerPoint.y = layoutParams.topMargin + layoutParams.height / 2f ;
						
						// following(no animation)
						iniLeftMargin = layoutParams.leftMargin ;
						iniTopMargin = layoutParams.topMargin ;
						
						// re-measure the scale
						scaleX = (double)layoutParams.leftMargin / (double)parentWidth ;
						scaleY = (double)layoutParams.topMargin / (double)parentHeight ;
						
						// A drag only relayouts; it does not call reScaling, so the hit rectangle
						// is refreshed at ACTION_UP through autoFitToBound.
						isScale = false; 
						requestLayout() ;
				} else if (mode == ZOOM) { //縮放
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "onTouchEvent ACTION_MOVE  ZOOM");
					float newDist = spacing(event);
					// Ratio to the starting distance; for example, fingers moving from 100 to 150
					// px apart give 1.5.
					scale = (newDist / oldDist);
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "scale=" + scale) ;
					oldDistPoint = spacingPoint(event);
					OuttermidPoint(midPoint, event);
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", 
							layoutParams.leftMargin + "  " +
							layoutParams.topMargin + "  " +
							layoutParams.width + "  " +
							layoutParams.height) ;
					centerPoint.x = (float) (midPoint.x - oldmid.x * scale - modifypositionX) + (float)(currentScaleW * scale * parentWidth) / 2f ;
					centerPoint.y = (float) (midPoint.y - oldmid.y * scale - modifypositionY) + ((float)(currentScaleH * scale * parentHeight)) / 2f ;
					scale(scale, midPoint);
					// Cleared after scale() so that the reScaling from autoFitToBound at release
					// recomputes the text size.
					isScale = false; 
				}
				
				break;
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:
		    	Main.ScrollView.setScrollEnable(true);
				// Fitting runs before the start margins are saved, so the next gesture starts from
				// the corrected position.
				autoFitToBound();
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				
				resetEditState();
		           break;
			}
			
			// In NONE, the EditText's own result is returned, which keeps cursor and selection
			// handling. Otherwise the EditText still sees the event, but the detector's result is
			// returned. mode is not reset at ACTION_UP, so a release after a drag takes this
			// second branch.
			if(mode == NONE){
				return super.onTouchEvent(event);
			}else{
				super.onTouchEvent(event);
				return GestureDetector.onTouchEvent(event);
			}
		}
		
		/***
		 * ratoteZoom
		 */
		public void scale(double downRatio, PointF zoomCenter){
			// Keeps the finger midpoint fixed relative to the box. For example, oldmid (50,40),
			// ratio 2, zoomCenter (400,300) and offset (200,100) give margins 100 and 120.
			isScale = true;
			layoutParams.leftMargin = (int) (zoomCenter.x - oldmid.x * downRatio - modifypositionX);
		    layoutParams.topMargin = (int) (zoomCenter.y - oldmid.y * downRatio - modifypositionY );
		    // After the ratios are set, reScaling runs with isScale true, so the bounds, hit
		    // rectangle and icon update but the text size does not.
		    scaleW = currentScaleW * downRatio;
		    scaleH = currentScaleH * downRatio;
		    scaleX = (double)layoutParams.leftMargin/(double)parentWidth ;
			scaleY = (double)layoutParams.topMargin/(double)parentHeight ;
			reScaling(parentWidth, parentHeight);
		}
		
		//計算兩點距離
		private float spacing(MotionEvent event) {
			// Only pointers 0 and 1 are measured; a third finger is ignored.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		
		//縮放兩點距離
		private PointF spacingPoint(MotionEvent event) {
			PointF point = new PointF();
			point.x = event.getX(0) - event.getX(1);
			point.y = event.getY(0) - event.getY(1);
			return point;
		}
		
		//取中點
		private void midPoint(PointF point, MotionEvent event) {
			// Average of the two pointers in view coordinates.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
		
		//對角線中點位置
		private void OuttermidPoint(PointF point, MotionEvent event){
			PointF RawPoint = new PointF() ;
			// Adds half the vector from pointer 0 to pointer 1 to pointer 0's raw position, giving
			// the screen midpoint. For example, raw (300,200) with a local difference of (60,-20)
			// gives (330,190).
			RawPoint.x = (event.getX(1) - event.getX(0))/2 ;
			RawPoint.y = (event.getY(1) - event.getY(0))/2 ;
			point.set(event.getRawX() + RawPoint.x, event.getRawY() + RawPoint.y);
		}
		
		//auto to fit Bound
		private void autoFitToBound(){
			int preX = layoutParams.leftMargin;
			int preY = layoutParams.topMargin; 
			int preWidth = layoutParams.width;
			int preHeight = layoutParams.height;
			int afterX, afterY, afterWidth, afterHeight;
			DebugMessage.informationLog(DEV, "MyEditText.autoFitToBound", "pre "+preX+","+preY+","+preWidth+","+preHeight + "   ratio=" + ((double)layoutParams.width)/((double)layoutParams.height));
			// A box already fully inside the parent is only rescaled in place, then returns.
			if(preX >= 0 && preX + preWidth <= parentWidth
					&& preY >= 0 && preY + preHeight <= parentHeight){ //在畫布內
				reScaling(parentWidth, parentHeight);
				return;
			}
			if(preWidth > parentWidth || preHeight > parentHeight){ //大於畫布，等比例縮小
				double maximumInBoundRatio ;
				// Uniform shrink by the smaller ratio keeps the aspect. For example, a 1000x300
				// box in an 800x600 parent gives r1 = 2 and r2 = 0.8, so it becomes 800x240.
				double r1 = (double)parentHeight/(double)preHeight ;
				double r2 = (double)parentWidth/(double)preWidth ;
				maximumInBoundRatio = Math.min(r1, r2) ;
				afterWidth = (int)(maximumInBoundRatio*preWidth) ;
				afterHeight = (int)(maximumInBoundRatio*preHeight) ;
				layoutParams.width = afterWidth ;
				layoutParams.height = afterHeight ;
				scaleW = (double)layoutParams.width/(double)parentWidth ;
				scaleH = (double)layoutParams.height/(double)parentHeight ;
			}
			
			// re-measure
			afterX = layoutParams.leftMargin;
			afterY = layoutParams.topMargin;
			afterWidth = layoutParams.width;
			afterHeight = layoutParams.height;
			
			// re-set
			if(afterX < 0){
				afterX = 0;
			}
			if(afterY < 0){
				afterY = 0 ;
			}
			if(afterX + afterWidth > parentWidth){
				afterX = parentWidth - afterWidth ;
			}
			if(afterY + afterHeight > parentHeight){
				afterY = parentHeight - afterHeight ;
			}
			layoutParams.leftMargin = afterX;
			layoutParams.topMargin = afterY;
			DebugMessage.informationLog(DEV, "MyEditText.autoFitToBound", "aft " + afterX+","+afterY+","+afterWidth+","+afterHeight + "   ratio=" + ((double)layoutParams.width)/((double)layoutParams.height));
			// re-scaleX
			
			scaleX = (double)layoutParams.leftMargin/(double)parentWidth ;
			scaleY = (double)layoutParams.topMargin/(double)parentHeight ;
			reScaling(parentWidth, parentHeight);
			
		}
		
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for down makes the detector keep tracking the rest of the gesture.
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return true;
		}
	}

}
