/*
 * Shows one whiteboard ellipse as a child view, with a styled border and an optional fill. intital
 * stores the parent size and runs parseXml, which turns the attribute map, or the shared
 * Main.bookXmlDecoder, into layout fractions, a border colour and a style name. reScaling
 * multiplies those fractions by a new parent size. dispatchDraw rebuilds the dash effect from the
 * style name on every draw and paints the oval inside the view.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;

public class EllipseObject extends RelativeLayout implements ScaleAbleObject,
		WhiteboardObject {

	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * Must be set before intital; parseXml reads ShapeStyle and PixelSize from it even in the
	 * decoder branch.
	 */
	protected HashMap<String, Object> attributeDictionary;
	/**
	 * Fractions of the initial target size that turn into margins and size by multiplying with a
	 * parent dimension.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
public int color;
private float PixelSize;
public PathEffect mEffect;
private int fillColor;
public String patheffectname;
/**
 * Set by intital from its arguments, not from the map as in BrushObject.
 */
public int parentWidth=0,parentHeight=0;
private boolean isFill=false;
	public EllipseObject(Context context) {
		super(context);

	}

	public void setAttributeDictionary(
			HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	public void intital(int parentWidth,
			int parentHeight) {
		this.parentWidth =  parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}
	/**
	 * The oval is inset by PixelSize on each side; for width 200 and PixelSize 4 it spans 4 to
	 * 196. The fill is drawn after the border over the same rectangle, so it covers the border's
	 * inner half.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// An unknown style name keeps the previous mEffect, which is null before any match.
		pathEffect(patheffectname);
		Paint paint = new Paint();
		paint.setAntiAlias(true); 
		paint.setStrokeWidth(PixelSize);
		paint.setPathEffect(mEffect);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawOval(new RectF(PixelSize, PixelSize,
				layoutParams.width - PixelSize,
				layoutParams.height - PixelSize), paint);
		if (isFill) {
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setStyle(Paint.Style.FILL);
			paint2.setColor(fillColor);
			canvas.drawOval(new RectF(PixelSize, PixelSize,
					layoutParams.width - PixelSize,
					layoutParams.height - PixelSize), paint2);
		}
	}

	/**
	 * DashPathEffect arrays alternate drawn and skipped lengths, repeating along the outline; { 2,
	 * 0.5 } draws 2 and skips 0.5.
	 */
	public void pathEffect(String arg) {
		if (arg.equals("Solid")){     //直線
		mEffect = new DashPathEffect(new float[] { 1, 0 }, 0);
		}else if (arg.equals("DashDotDot")){    //虛線-- - - - - - - - - -
		mEffect = new DashPathEffect(new float[] { 2, (float) 0.5, (float) 0.5, (float) 0.5,(float) 0.5,(float) 0.5 }, 0);	
		}else if (arg.equals("Dot")){     //虛線     .........................
		mEffect = new DashPathEffect(new float[] { 2,(float) 0.5}, 0);
		}else if (arg.equals("Dash")){    //虛線-------
		mEffect = new DashPathEffect(new float[] { (float) 0.5,(float) 0.5}, 0);
		}else if (arg.equals("DashDot")){
		mEffect = new DashPathEffect(new float[] { 2, (float) 0.5, (float) 0.5, (float) 0.5}, 0);
		}
	}
	public void parseXml() {
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Config.useSAXPaser) {
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/
					Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) /
					Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
				 /Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width")
							.toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			color = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
			patheffectname= attributeDictionary.get("BorderStyle").toString();
		} else {
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX()/
					Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY() /
					Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth() /
					Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight()/
					Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();
			patheffectname= Main.bookXmlDecoder.getWhiteboardObjectBorderStyle();
			 
		}
		// ShapeStyle must exist in the map; only FillEllipse turns on the fill, whose colour comes
		// from the Brush entry.
		if (attributeDictionary.get("ShapeStyle").toString().equals("FillEllipse")) {
			isFill=true;
			fillColor= Integer.parseInt(attributeDictionary.get("Brush").toString());
		}
		
		PixelSize = Float.parseFloat(attributeDictionary.get("PixelSize").toString());
		
		// For example a parent 800 wide with scaleX 0.25 gives leftMargin 200.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);

		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
	}

	/**
	 * Only mutates the existing params, with no requestLayout, so the new geometry shows at the
	 * next layout pass.
	 */
	@Override
	public void reScaling(int Width, int Height) {
		layoutParams.leftMargin = (int) (Width * scaleX);
		layoutParams.topMargin = (int) (Height * scaleY);
		layoutParams.width = (int) ( Width* scaleW);
		layoutParams.height = (int) (Height * scaleH);
	}

	/**
	 * Always null.
	 */
	public String getIdentifier() {
		return null;
	}

	@Override
	public int getLayerIndex() {
		// Falls back to 0 when LayerIndex is absent.
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get("LayerIndex")
					.toString());
		else
			return 0;
	}

}
