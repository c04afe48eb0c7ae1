/*
 * A bordered text box placed inside a parent view by size ratios. intital(w, h) runs parseXml,
 * which reads the bounds and border color either from the attribute map (when Config.useSAXPaser
 * is set) or from Main.bookXmlDecoder. It then applies an optional rotation and calls MakeText.
 * MakeText adds a rich-text view or a background image, depending on Config.initialTextMode. The
 * four-argument intital instead reads the Left/Top/Width/Height keys and adds a plain TextView
 * with the given size and color. dispatchDraw draws the children and then a stroked border the
 * size of the layout.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TextObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
	private static final String DEV = "TextObject";

	protected HashMap<String, Object> attributeDictionary;

	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	/**
	 * Ratios of position and size to the design-time target size. For example, Left=100 over
	 * InitialTargetSize.Width=400 gives 0.25, so a 800-px parent gets a left margin of 200.
	 */
	private double scaleX, scaleY, scaleW, scaleH;

	// 外框顏色
	public int color;

	public TextObject(Context context) {
		super(context);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	public void intital(int parentWidth, int parentHeight) {
		DebugMessage.functionLog("TextObject", "intital");
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void intital(int parentWidth, int parentHeight, String fontSize, String fontColor) {
		DebugMessage.functionLog("TextObject", "intital");
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		// Stored as PixelSize so that dispatchDraw's SAX path also uses it as the border stroke
		// width. A fontSize of "12" gives a 12-px stroke.
		attributeDictionary.put("PixelSize", fontSize);

		scaleX = Double.parseDouble(attributeDictionary.get("Left").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("Top").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("Width").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("Height").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		this.setLayoutParams(layoutParams);

		TextView textView = new TextView(this.getContext());
		textView.setText(attributeDictionary.get("TextString").toString());
		// Parsed as a double and truncated to an int ARGB value. For example, "-16777216" gives
		// opaque black.
		int color = Double.valueOf(fontColor).intValue();
		textView.setTextColor(color);
		// A size of "12.7" becomes 12, which TextView treats as scaled pixels.
		int fontSizeInt = Double.valueOf(fontSize).intValue();
		textView.setTextSize(fontSizeInt);

		this.addView(textView);
	}
	
	/**
	 * The border is drawn after the children, so it lies on top of them. Its rectangle uses the
	 * layout width and height, not the measured size.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// On the SAX path PixelSize must be present and parse as a float, otherwise the draw
		// throws.
		if (Config.useSAXPaser)
			paint.setStrokeWidth(Float.parseFloat(attributeDictionary
					.get("PixelSize").toString()));
		else
			paint.setStrokeWidth((float) Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth());
		paint.setColor(color);
		Rect rect = new Rect(0, 0, layoutParams.width, layoutParams.height);
		canvas.drawRect(rect, paint);
	}

	public void parseXml() {
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The SAX path reads the attribute map, and the other path reads the shared decoder's
		// current whiteboard object, so the decoder must be positioned on this object when this
		// runs.
		if (Config.useSAXPaser) {
			scaleX = Double
					.parseDouble(
							attributeDictionary
									.get("BoundaryPoint.Bounds.Location.X")
									.toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleY = Double
					.parseDouble(
							attributeDictionary
									.get("BoundaryPoint.Bounds.Location.Y")
									.toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			scaleW = Double
					.parseDouble(
							attributeDictionary
									.get("BoundaryPoint.Bounds.Size.Width")
									.toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleH = Double
					.parseDouble(
							attributeDictionary
									.get("BoundaryPoint.Bounds.Size.Height")
									.toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			// Integer.parseInt rejects values beyond int range, so an unsigned form such as
			// 4278190080 throws a NumberFormatException.
			color = Integer.parseInt(attributeDictionary
					.get("BorderColor").toString());
		} else {
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();

			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();

			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();
		}
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		this.setLayoutParams(layoutParams);

		// The angle is in degrees, about the view's pivot.
		if (this.attributeDictionary.containsKey("Rotate")) {
			this.setRotation(Float.parseFloat(this.attributeDictionary
					.get("Rotate").toString()));
		}

		MakeText();
	}

	/**
	 * Mutates the shared layoutParams in place. The change takes effect on the next layout pass.
	 */
	public void reScaling(int parentViewWidth, int parentViewHeight) {
		layoutParams.leftMargin = (int) (parentViewWidth * scaleX);
		layoutParams.topMargin = (int) (parentViewHeight * scaleY);
		layoutParams.width = (int) (parentViewWidth * scaleW);
		layoutParams.height = (int) (parentViewHeight * scaleH);
	}

	public void MakeText() {
		// createText builds a rich-text view, and loadTextImage uses the CharSetImg bitmap as the
		// background. Any other mode adds nothing.
		if (Config.initialTextMode == GlobalSetting.TextObjectMode.createText) {
			RechTextView textView = new RechTextView(this.getContext());
			if (Config.useSAXPaser) {
				// fall back to the plain text when no Rtf is given
				Object rtf = this.attributeDictionary.get("Rtf");
				String xml;
				if (rtf == null)
					xml = this.attributeDictionary.get("TextString").toString();
				else
					xml = rtf.toString();
				textView.setXml(xml);
			}
			else
				textView.setXml(Main.bookXmlDecoder.getWhiteboardObjectRtf());
			this.addView(textView);
		} else if (Config.initialTextMode == GlobalSetting.TextObjectMode.loadTextImage) {
			if (Config.useSAXPaser) {
				Bitmap drawable = Main.loader.LoadImage(
						this.attributeDictionary.get("CharSetImg").toString());
				this.setBackgroundDrawable(new BitmapDrawable(drawable));
			} else {
				Bitmap drawable = Main.loader.LoadImage(
						Main.bookXmlDecoder.getWhiteoboardObejctCharSetImg());
				this.setBackgroundDrawable(new BitmapDrawable(drawable));
			}
		}
	}

	/**
	 * Throws a NullPointerException if the map has no Identifier.
	 */
	public String getIdentifier() {
		return this.attributeDictionary.get("Identifier").toString();
	}

	/**
	 * Defaults to 0 when the key is absent. A non-integer value throws a NumberFormatException.
	 */
	public int getLayerIndex() {
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get(
					"LayerIndex").toString());
		else
			return 0;
	}
}
