/*
 * Shows one freehand whiteboard stroke as a child view and keeps its saved form in
 * attributeDictionary. A stroke drawn by the user goes through initialFromUserCreate, which fills
 * that map and then calls parseXml. A stroke loaded from a book needs setAttributeDictionary
 * before initital. parseXml turns the map, or the shared Main.bookXmlDecoder, into layout
 * fractions, a base path and a bounding Rect. reScaling rebuilds the drawn path and the layout for
 * a new parent size. hitTest and cancleDelete set the delete mark, which dispatchDraw shows by
 * drawing the stroke translucent.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class BrushObject extends RelativeLayout implements ScaleAbleObject,
		UserCreateObject, LayerAbleChangedObject, WhiteboardObject {

	/**
	 * Log tag passed to every DebugMessage call in this class.
	 */
	final String DEV = "BrushObject";
	public int parentWidth = 0;
	public int parentHeight = 0;
	public RelativeLayout.LayoutParams layoutParams;
	private boolean shouldDelete;
	/**
	 * Comes from PixelSize, or is forced to 4 for one package name in parseXml; dispatchDraw uses
	 * it as the stroke width.
	 */
	public double strokewidth;
	public Path path;
	/**
	 * originPath holds the points in initial-target units and is never changed after parseXml;
	 * reScaling resets path from it each time, so repeated rescaling never compounds.
	 */
	public Path originPath;
	public int color = 0;
	/**
	 * Ratio of the current parent size to parentWidth/parentHeight; starting at 1 lets hitTest use
	 * the unscaled bound before any reScaling.
	 */
	private float boundScaleX = 1;
	private float boundScaleY = 1;
	/**
	 * Fractions of the initial target size; for example Location.X 50 over InitialTargetSize.Width
	 * 500 gives scaleX 0.1, so a parent 1000 wide gets leftMargin 100.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	public int JumpTargetPage;
	public Path pathTemp = new Path();
	private Matrix matrix = new Matrix();
	public String Identifier;
	public HashMap<String, Object> attributeDictionary;

	/**
	 * Bounding box of the points offset by Location, in initial-target units; hitTest multiplies
	 * it by boundScaleX/boundScaleY.
	 */
	private Rect bound;

	public BrushObject(Context context) {
		super(context);
		matrix.setScale(1, 1, 0, 0);
	}

	@Override
	public void setAttributeDictionary(
			HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/**
	 * Last size given to initialFromUserCreate or reScaling.
	 */
	int width, height;

	/**
	 * Location is fixed at 0,0, and sizes are divided by the board scale ratio so the map holds
	 * unscaled units; for example Width 1200 at ratio 1.5 stores 800.
	 */
	@SuppressWarnings("unchecked")
	public void initialFromUserCreate(int Width, int Height,
			List<PointF> points, GlobalSetting.DrawColor color) {
		attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType",
				"Wellero.AddIns.Whiteboard.BrushObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
		// 用 motherBoardContainer.getScaleRatio() 調整
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", (int) (Width/Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", (int) (Height/Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("InitialTargetSize.Width", (int) (Width/Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("InitialTargetSize.Height", (int) (Height/Main.controller.motherBoardContainer.getScaleRatio()));
		// Device-dpi pen size is the default; the userDefined branch below overrides it.
		attributeDictionary.put("PixelSize", CheckDeviceLayout
				.getPenSizeByDeviceDpi());
		// nanoTime gives each stroke made in this run a distinct Identifier.
		Identifier = "Brush" + System.nanoTime();
		attributeDictionary.put("Identifier", Identifier);

		// 設定顏色
		if (color.equals(GlobalSetting.DrawColor.black)) {
			attributeDictionary.put("ForeColor", 0xff000000);
		} else if (color.equals(GlobalSetting.DrawColor.blue)) {
			attributeDictionary.put("ForeColor", 0xff0000FF);
		} else if (color.equals(GlobalSetting.DrawColor.red)) {
			attributeDictionary.put("ForeColor", 0xffFF0000);
		} else if (color == GlobalSetting.DrawColor.userDefined) {
			attributeDictionary.put("ForeColor", Main.controller.drawPaint.color);
			attributeDictionary.put("PixelSize", Main.controller.drawPaint.fontSize);
		}

		// edit mode的記錄
		if (GlobalSetting.isEditBook) {
			attributeDictionary.put("isAddedFromEditMode", "1");
		} else {
			attributeDictionary.put("isAddedFromEditMode", "0");
		}

		// 設定點
		int Points[] = new int[points.size() * 2];
		// The new format stores raw view coordinates; the old one divides by the scale ratio like
		// the sizes do, so x 300 at ratio 1.5 becomes 200 after truncation.
		if (Config.brushNewVer) {
			for (int i = 0; i < points.size(); i++) {
				Points[i * 2] = (int) points.get(i).x;
				Points[i * 2 + 1] = (int) points.get(i).y;
			}
		} else {
			for (int i = 0; i < points.size(); i++) {	
				// 用 motherBoardContainer.getScaleRatio() 調整
				Points[i * 2] = (int)( (double) points.get(i).x / Main.controller.motherBoardContainer.getScaleRatio() );
				Points[i * 2 + 1] = (int)( (double) points.get(i).y / Main.controller.motherBoardContainer.getScaleRatio());
			}
		}

		attributeDictionary.put("Points", Points);
		width = Width;
		height = Height;
		initital(Width, Height);
	}

	/**
	 * Both arguments are ignored; everything comes from attributeDictionary through parseXml.
	 */
	public void initital(int width, int height) {
		parseXml();
	}

	/**
	 * Children draw first, then the stroke on top; alpha 120 marks a pending delete, and nothing
	 * is drawn after release has set path to null.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) strokewidth);
		paint.setColor(color);
		if (shouldDelete) {
			paint.setAlpha(120);
		}
		if (path != null) {
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Location X/Y are read from attributeDictionary in both branches, so the map must be set
	 * before this runs.
	 */
	public void parseXml() {

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		double LocationX = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.X").toString());
		double LocationY = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.Y").toString());
		if (Config.useSAXPaser) {
			scaleX = LocationX
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleY = LocationY
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			parentWidth = Integer.parseInt(attributeDictionary.get(
					"InitialTargetSize.Width").toString());
			parentHeight = Integer.parseInt(attributeDictionary.get(
					"InitialTargetSize.Height").toString());
			strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize")
					.toString());
			color = Integer.parseInt(attributeDictionary.get("ForeColor")
					.toString());
			if (Config.PackageName.equals("jalsanor.sfreeway")) {
				strokewidth = 4;
			}
			// At least one point pair must be present, because Points[0] and Points[1] are read
			// unconditionally.
			int[] Points = (int[]) attributeDictionary.get("Points");
			DebugMessage.informationLog(DEV, "parseXml", "LocationX=" + LocationX
					+ "  LocationY=" + LocationY);
			bound = new Rect();
			originPath = new Path();
			originPath.moveTo(Points[0], Points[1]);
			// The box starts as the first point and only grows; with Location 0 and x values 5, 2,
			// 9, left ends at 2 and right at 9.
			bound.left = bound.right = (int) (LocationX + Points[0]);
			bound.top = bound.bottom = (int) (LocationY + Points[1]);
			for (int i = 1; i < Points.length / 2; i++) {
				originPath.lineTo(Points[i * 2], Points[i * 2 + 1]);
				if (bound.left > LocationX + Points[i * 2]) {
					bound.left = (int) (LocationX + Points[i * 2]);
				} else if (bound.right < LocationX + Points[i * 2]) {
					bound.right = (int) (LocationX + Points[i * 2]);
				}
				if (bound.top > LocationY + Points[i * 2 + 1]) {
					bound.top = (int) (LocationY + Points[i * 2 + 1]);
				} else if (bound.bottom < LocationY + Points[i * 2 + 1]) {
					bound.bottom = (int) (LocationY + Points[i * 2 + 1]);
				}
			}

		} else {
			// This branch takes parentWidth and parentHeight from the decoder's initial target size,
			// and bound from the decoded path offset by Location.
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight()
					/ Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			color = Main.bookXmlDecoder.getWhiteboardObjectForeColor();
			originPath = Main.bookXmlDecoder.getBrushObjectPoint();
			strokewidth = Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth();
			parentWidth = (int) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			parentHeight = (int) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			RectF pathBounds = new RectF();
			originPath.computeBounds(pathBounds, true);
			bound = new Rect((int) (LocationX + pathBounds.left),
					(int) (LocationY + pathBounds.top),
					(int) (LocationX + pathBounds.right),
					(int) (LocationY + pathBounds.bottom));
		}

		// parentWidth equals InitialTargetSize here, so the first layout reproduces the stored
		// Location and Size; for example 0.1 × 500 = 50.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);

		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		path = new Path();
		// path gets its own copy, so later transforms leave originPath intact.
		path.set(originPath);

		setLayoutParams(layoutParams);
	}

	/**
	 * Needs a prior parseXml, since it relies on layoutParams, the fractions and a nonzero
	 * parentWidth/parentHeight. Parent 1000 over parentWidth 500 gives boundScaleX 2, which
	 * doubles every path coordinate around the view's origin. requestLayout applies the changed
	 * params.
	 */
	@Override
	public void reScaling(int Width, int Height) {
		width = Width;
		height = Height;
		layoutParams.leftMargin = (int) (Width * scaleX);
		layoutParams.topMargin = (int) (Height * scaleY);
		layoutParams.width = (int) (Width * scaleW);
		layoutParams.height = (int) (Height * scaleH);

		Matrix matrix = new Matrix();
		boundScaleX = (float) Width / parentWidth;
		boundScaleY = (float) Height / parentHeight;
		matrix.setScale(boundScaleX, boundScaleY, 0, 0);
		DebugMessage.informationLog(DEV, "reScaling", "layoutParams.width="
				+ layoutParams.width + "　　layoutParams.height="
				+ layoutParams.height + "  boundScaleX=" + boundScaleX
				+ "  boundScaleY=" + boundScaleY);
		path.set(originPath);
		path.transform(matrix);
		requestLayout();
	}

	/**
	 * A miss also clears an earlier mark, because shouldDelete is overwritten with the result of
	 * each test.
	 */
	@Override
	public void hitTest(Rect hitRect) {
		// 如果是來自 editmode 且原本不是就必須回傳
		if (attributeDictionary.containsKey("isAddedFromEditMode")
				&& GlobalSetting.isEditBook == false
				&& attributeDictionary.get("isAddedFromEditMode").equals("1")) {
			return;
		}
		shouldDelete = Rect
				.intersects(
						hitRect,
						new Rect((int) (bound.left * boundScaleX),
								(int) (bound.top * boundScaleY),
								(int) (bound.right * boundScaleX),
								(int) (bound.bottom * boundScaleY)));
		invalidate();
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	/**
	 * Always false.
	 */
	@Override
	public boolean deleteAsk() {
		return false;
	}

	@Override
	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete;
	}

	/**
	 * reScaling must not follow this, because it calls path.set on the nulled field.
	 */
	public void release() {
		path.reset();
		path = null;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		invalidate();
	}

	@Override
	public void erase() {
		release();
	}

	/**
	 * Requires the Identifier key, which initialFromUserCreate sets; loaded maps must supply it.
	 */
	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	/**
	 * Unlike EllipseObject there is no default; LayerIndex must be present, or set through
	 * setLayerIndex.
	 */
	@Override
	public int getLayerIndex() {
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}

	@Override
	public void setLayerIndex(int value) {
		attributeDictionary.put("LayerIndex", value);
	}

	/**
	 * This object has no file name; the setter below stores nothing.
	 */
	@Override
	public String getXFileName() {
		return null;
	}

	@Override
	public void setXFileName(String XFileName) {

	}

}
