/*
 * Turns a rectangle whiteboard object into an exam-finish button. It places itself as a fraction
 * of its parent's size and strokes a coloured border over its children. A full-size child layout
 * carries any background picture and the click handler that shows the exam result. Position ratios
 * and colour come from one of three places: a linked picture dictionary found by identifier in the
 * page's object list, the object's own dictionary, or Main.bookXmlDecoder when SAX parsing is off.
 * setAttributeDictionary(list, index) must run before initial, because parseXml searches that
 * list. initial stores the parent size before parseXml reads it, and reScaling reuses the ratios
 * parseXml saved.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ExamFinishRectangleObject extends RectangleObject implements ScaleAbleObject,WhiteboardObject{
	Context mContext;
	private static final String TAG = "TextObject";
	public RelativeLayout.LayoutParams layoutParams;	
	public int color;
	protected HashMap<String, Object> picAttributeDictionary;
	// 圖片ID
	String picIdentifier;
	// 白板物件清單
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	// 儲存圖片名稱
	String XFileName;
	// 背景
	Drawable background;
	// 圖片
	public Bitmap backgroundBitmap;
	/**
	 * Ratios of offset and size to the initial target size, set in parseXml and reused by
	 * reScaling.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	public int parentWidth = 0, parentHeight = 0;;
	public ExamFinishRectangleObject(Context context){
		super(context);
		picIdentifier = "";
		mContext = context;
	}
	/**
	 * Passes the entry at index to the parent class and keeps the whole list so parseXml can look
	 * up the linked picture object.
	 */
	public void setAttributeDictionary(List<HashMap<String, Object>> WhiteboardObjectDictionaryArray,int index) {
		super.setAttributeDictionary(WhiteboardObjectDictionaryArray.get(index));
		whiteboardObjectDictionaryArray=WhiteboardObjectDictionaryArray;
	}

	/**
	 * The parent size has to be stored before parseXml, which multiplies the ratios by parentWidth
	 * and parentHeight.
	 */
	public void initial(int ParentWidth, int ParentHeight) {
		super.setParent(ParentWidth, ParentHeight);
		DebugMessage.functionLog(TAG, "intital");
		parentWidth=ParentWidth;
		parentHeight=ParentHeight;
		
		parseXml();
	}
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The border is drawn after super.dispatchDraw so it sits on top of the child layout's
		// background image.
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		if (Config.useSAXPaser) {
			// With SAX the stroke width is PixelSize from the dictionary, parsed as a float;
			// otherwise it comes from the decoder. layoutParams must already exist, so parseXml
			// has to run before the first draw.
			paint.setStrokeWidth(Float.parseFloat(attributeDictionary.get(
					"PixelSize").toString()));
		} else {
			paint.setStrokeWidth((float) Main.bookXmlDecoder
					.getWhiteboardObjectStrokeWidth());
		}
		paint.setColor(color);
		canvas.drawRect(new Rect(0, 0, layoutParams.width, layoutParams.height),
				paint);
	}
	public void parseXml() {
		super.parseXml();
		if (attributeDictionary.containsKey("BackgroundPictureObjectId")) {
			// 取出背景圖片的識別相
			picIdentifier = attributeDictionary.get("BackgroundPictureObjectId")
					.toString();

			// Cleared first so that a later parse with no match falls through to the object's own
			// dictionary.
			picAttributeDictionary = null;
			// 取出對應該識別項的圖片屬性
			if (whiteboardObjectDictionaryArray != null) {
				for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++) {
					// The first entry whose Identifier equals picIdentifier wins. Each entry is
					// read with get("Identifier").toString(), so an entry without that key throws.
					if (whiteboardObjectDictionaryArray.get(i).get("Identifier")
							.toString().equals(picIdentifier)) {
						picAttributeDictionary = whiteboardObjectDictionaryArray
								.get(i);
						break;
					}
				}
			}
		}
		// Clicks and the background picture go to this child rather than to the object itself;
		// MATCH_PARENT at the end makes it cover the whole rectangle.
		RelativeLayout Layout =new RelativeLayout(getContext());
		Layout.setOnClickListener(ExamFinish);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (Config.useSAXPaser) { // 如果是用SAX解析
			if (picAttributeDictionary != null) { // 如果圖片屬性不是空的
				// Example: Location.X 100 with InitialTargetSize.Width 1000 gives scaleX 0.1,
				// which becomes leftMargin 80 on an 800-pixel parent.
				this.scaleX= Double.parseDouble(picAttributeDictionary.get(
						"BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Width").toString()); //X的比例
				this.scaleY= Double.parseDouble(picAttributeDictionary.get(
						"BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Height").toString()); //Y的比例
				this.scaleW= Double.parseDouble(picAttributeDictionary.get(
						"BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Width").toString()); //寬度的比例
				this.scaleH=Double.parseDouble(picAttributeDictionary.get(
						"BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Height").toString());		//高度的比例
				// BorderColor is parsed as a signed decimal int and used as the paint colour in
				// dispatchDraw.
				color = Integer.parseInt(picAttributeDictionary.get("BorderColor")
						.toString()); // 顏色
				if (picAttributeDictionary.containsKey("XFileName")
						&& !picAttributeDictionary.get("XFileName").toString()
								.equals("")) { // 如果有圖片
					XFileName = picAttributeDictionary.get("XFileName").toString();
					backgroundBitmap = Main.loader.LoadImage(XFileName);
					background = new BitmapDrawable(null, backgroundBitmap);
					Layout.setBackground(background);	
					
				} else {
					setBackgroundColor(Color.TRANSPARENT); // 沒有圖片就設定透明
				}
			} else { // 圖片屬性是空的
				// If the SAX path finds neither a picture dictionary nor a non-empty
				// BackgroundXFileName, the ratios keep their prior values, which are zero on a new
				// object.
				if (attributeDictionary.containsKey("BackgroundXFileName")
						&& !attributeDictionary.get("BackgroundXFileName")
								.toString().equals("")) { // 有取到圖片就直接取出
					this.scaleX= Double.parseDouble(attributeDictionary.get(
							"BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()); //如果圖片屬性是空的,從本身matrix來算出小孩佔父層大小的比例
					this.scaleY= Double.parseDouble(attributeDictionary.get(
							"BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()); //Y的比例
					this.scaleW= Double.parseDouble(attributeDictionary.get(
							"BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()); //寬度的比例
					this.scaleH=Double.parseDouble(attributeDictionary.get(
							"BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());		//高度的比例
					backgroundBitmap = Main.loader.LoadImage(attributeDictionary
							.get("BackgroundXFileName").toString());
					
					background = new BitmapDrawable(null, backgroundBitmap);
					Layout.setBackground(background);					
				} else {
					setBackgroundColor(Color.TRANSPARENT); // 都沒有圖片就設定
															// 透明
				}
			}

		} else {
			this.scaleX= Main.bookXmlDecoder.getWhiteboardObjectX()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			this.scaleY= Main.bookXmlDecoder.getWhiteboardObjectY()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			this.scaleW= Main.bookXmlDecoder.getWhiteboardObjectWidth()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			this.scaleH=Main.bookXmlDecoder.getWhiteboardObjectHeight()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
		
			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor(); // 顏色
		}
		
		
		// Truncates toward zero with the int cast, so 800 * 0.1234 gives 98.
		layoutParams.leftMargin=(int) (parentWidth*(this.scaleX)); //偏移值X
		layoutParams.topMargin=(int) (parentHeight*(this.scaleY)); //偏移值Y
		layoutParams.width=(int) (parentWidth*(this.scaleW)); //寬度
		layoutParams.height=(int) (parentHeight*(this.scaleH)); //高度
		setLayoutParams(layoutParams); //設定
		
		Layout.setLayoutParams(new RelativeLayout.LayoutParams(
		     ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		addView(Layout);
	}

	/**
	 * Recomputes margins and size from the stored ratios, for example parent width 1600 with
	 * scaleX 0.1 gives leftMargin 160.
	 */
	public void reScaling(int ParentWidth, int ParentHeight) {
		super.reScaling(ParentWidth, ParentHeight);
		parentWidth=ParentWidth;
		parentHeight=ParentHeight;
		layoutParams.leftMargin=(int) (parentWidth*(this.scaleX)); //偏移值X
		layoutParams.topMargin=(int) (parentHeight*(this.scaleY)); //偏移值Y
		layoutParams.width=(int) (parentWidth*(this.scaleW)); //寬度
		layoutParams.height=(int) (parentHeight*(this.scaleH)); //高度	
		setLayoutParams(layoutParams); //設定
		
	}
	// 結束測驗點擊事件
	private OnClickListener  ExamFinish = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			// In revise mode a click does nothing. Otherwise it shows the result view with the
			// formatted test time, total score and current score, then stops the countdown timer.
			if(!GroupExamHandle.isExamReviseMode()){
				 Main.controller.showExamResultView.setVisibility(View.VISIBLE);
				 Main.controller.showExamResultView.setData(GroupExamHandle.transformTestTime(GroupExamHandle.getTestTime()),GroupExamHandle.getTotalScore(),GroupExamHandle.getCurrentScore());
				 Main.controller.countingDownLayout.stopTimer();
			}
		}
		
	};
	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}
	@Override
	public int getLayerIndex() {
		// A missing LayerIndex means layer 0.
		if (attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex")
					.toString());
		} else {
			return 0;
		}
	}
	
}
