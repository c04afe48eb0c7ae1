/*
 * Places and draws a rectangle on a whiteboard page from an attribute dictionary. The attribute
 * dictionary must be set before initial is called. initial stores the parent size and runs
 * parseXml, which turns the bounds into fractions of InitialTargetSize, reads the border, fill,
 * rotation and optional background image, and sets layout params as fraction times parent size.
 * dispatchDraw then strokes and optionally fills the rectangle from those params. reScaling
 * reapplies the stored fractions when the parent size changes.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class RectangleObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
    private final String DEV = RectangleObject.class.getSimpleName();

    protected Context context = null;

    public RelativeLayout.LayoutParams layoutParams;
    public LinearLayout.LayoutParams layoutParams2;

    // The parent view width.
    public int parentWidth = 0;
    // The parent view height.
    public int parentHeight = 0;
    /**
     * Width and height as fractions of InitialTargetSize; parseXml and reScaling multiply them by
     * the parent size.
     */
    protected double scaleW, scaleH;

    // Loading from Object dictionary
    public String Name, animationName;
    public String patheffectname = "Solid";
    /**
     * Rebuilt by pathEffect on each draw; a style name matching none of the five known names
     * leaves the previous value, initially null, in place.
     */
    public PathEffect mEffect;

    /**
     * Left and top as fractions of InitialTargetSize, with outX/outY added before dividing.
     */
    public double scaleX, scaleY;
    public int color;
    /**
     * Set when the key is present, whatever its value; when true, dispatchDraw draws no border or
     * fill.
     */
    protected boolean RandomQuestion = false;
    protected String backgroundFileName = "";

    /**
     * Border width in unscaled units; dispatchDraw multiplies it by scaledRatioByDpi.
     */
    private float BorderWidth = 1;
    protected boolean isFill = false;
    public int fillColor;

    /**
     * Offsets only affect the position if setOutXY runs before initial, because parseXml folds
     * them into scaleX/scaleY.
     */
    double outX = 0, outY = 0;

    /**
     * Cleared when a background image is found, so the image replaces the drawn border and fill.
     */
    public boolean isdrawingDefaultRect = true;
    public HashMap<String, Object> attributeDictionary;

    public HashMap<String, Object> getAttributeDictionary() {
        return attributeDictionary;
    }

    public HashMap<String, RecordData> recordDictionary;
    public Paint paint, fillPaint;

    protected ImageView backgroundImage = null;

    public RectangleObject(Context context) {
        super(context);
        this.context = context;
        // The top (alpha) byte of 0x555555 is zero, so the default border is fully transparent
        // until BorderColor overrides it.
        this.color = 0x555555;
    }

    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary2) {
        attributeDictionary = attributeDictionary2;
    }

    public void setRecordDictionary(HashMap<String, RecordData> recordDictionary2) {
        recordDictionary = recordDictionary2;
    }

    /**
     * Only stores the size; unlike reScaling it leaves the layout params unchanged.
     */
    public void setParent(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    public void initial(int width, int height) {
        parentWidth = width;
        parentHeight = height;

        parseXml();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Multiplier for both the stroke width and the fill inset below.
        float rateByDpi = CheckDeviceLayout.scaledRatioByDpi();
        if (!RandomQuestion) {

            if (patheffectname != null) {
                pathEffect(patheffectname);

                // A fresh Paint on each draw picks up any change to width, style or color at the
                // next redraw.
                paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(BorderWidth * rateByDpi);
                paint.setPathEffect(mEffect);
                // Overridable, so a subclass can change the border color without changing the draw
                // code.
                setColor();

                // Ignore draw rect while using ImageView plus ScrollView scenario.
                if (!Config.imageViewPlusScrollView && isdrawingDefaultRect) {
                    // The size comes from layoutParams, so parseXml must have run before the first
                    // draw.
                    canvas.drawRect(new Rect(0, 0, layoutParams.width, layoutParams.height), paint);
                }

                // Called after the border and before the fill, so the fill is painted over
                // whatever this hook draws inside the inset.
                showPosition(canvas);

                if (isFill) {

                    fillPaint = new Paint();
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(fillColor);

                    // Ignore draw rect while using ImageView plus ScrollView scenario.
                    if (!Config.imageViewPlusScrollView && isdrawingDefaultRect) {
                        // Inset by BorderWidth minus rateByDpi, truncated to int: with width 3 and
                        // ratio 1, a 100x50 view is filled from (2,2) to (98,48).
                        canvas.drawRect(new Rect((int) (BorderWidth - rateByDpi),
                                (int) (BorderWidth - rateByDpi),
                                (layoutParams.width - (int) (BorderWidth - rateByDpi)),
                                (layoutParams.height - (int) (BorderWidth - rateByDpi))), fillPaint);
                    }
                }

            }

        }

    }

    // Hook for subclasses; draws nothing here.
    public void showPosition(Canvas canvas) {
    }

    public void setColor() {
        paint.setColor(color);
    }

    public void pathEffect(String effect) {
        // Exact, case-sensitive matches. Intervals alternate on and off lengths in pixels and are
        // not scaled by DPI; Solid's 1-on, 0-off pattern draws an unbroken line.
        if (effect.equals("Solid")) {
            mEffect = new DashPathEffect(new float[]{1, 0}, 0);
        }
        if (effect.equals("DashDotDot")) {
            mEffect = new DashPathEffect(new float[]{2, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f}, 0);
        }
        if (effect.equals("Dot")) {
            mEffect = new DashPathEffect(new float[]{2, 0.5f}, 0);
        }
        if (effect.equals("Dash")) {
            mEffect = new DashPathEffect(new float[]{0.5f, 0.5f}, 0);
        }
        if (effect.equals("DashDot")) {
            mEffect = new DashPathEffect(new float[]{2, 0.5f, 0.5f, 0.5f}, 0);
        }
    }

    public void parseXml() {

        // layoutParams2 is used only in ImageView plus ScrollView mode: full width and wrapped
        // height.
        layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (attributeDictionary.containsKey("RandomQuestion")) {
            RandomQuestion = true;
        }

        // Example: X 200, outX 0, InitialTargetSize.Width 1000 gives 0.2; a 1500-wide parent then
        // gives leftMargin 300. The InitialTargetSize keys must exist whenever a bounds key does.
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X")) {
            scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / Double.parseDouble(attributeDictionary
                    .get("InitialTargetSize.Width").toString());
        } else {
            scaleX = 0;
        }

        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y")) {
            scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / Double.parseDouble(attributeDictionary
                    .get("InitialTargetSize.Height").toString());
        } else {
            scaleY = 0;
        }

        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width")) {
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary
                    .get("InitialTargetSize.Width").toString());
        } else {
            scaleW = 0;
        }

        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height")) {
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary
                    .get("InitialTargetSize.Height").toString());
        } else {
            scaleH = 0;
        }

        if (attributeDictionary.containsKey("BorderColor")) {
            // The value must be a base-10 integer string, or parseInt throws
            // NumberFormatException.
            color  = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
        }

        if (attributeDictionary.containsKey("BorderStyle")) {
            patheffectname = attributeDictionary.get("BorderStyle").toString();
        }

        if (attributeDictionary.containsKey("BorderWidth")) {
            BorderWidth = Float.parseFloat(attributeDictionary.get("BorderWidth").toString());
        }

        if (attributeDictionary.containsKey("ShapeStyle")) {

            // Only the exact value "FillRectangle" turns fill on; without Brush, fillColor stays
            // 0, which is transparent.
            if (attributeDictionary.get("ShapeStyle").toString().equals("FillRectangle")) {
                isFill = true;
                if (attributeDictionary.containsKey("Brush")) {
                    fillColor = Integer.parseInt(attributeDictionary.get("Brush").toString());
                }

            }
        }

        if (attributeDictionary.containsKey("TriggerID")) {
            animationName = attributeDictionary.get("TriggerID").toString();
        }

        if (attributeDictionary.containsKey("Rotate")) {
            // View.setRotation takes degrees and rotates about the view's pivot.
            this.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }

        if (attributeDictionary.containsKey("BackgroundXFileName")) {
            backgroundFileName = attributeDictionary.get("BackgroundXFileName").toString();
            if (!backgroundFileName.equals("")) {
                // Keeps only the last path segment, so the file is looked up in the resource
                // directory.
                if (backgroundFileName.contains(File.separator)) {
                    backgroundFileName = backgroundFileName.substring(backgroundFileName.lastIndexOf(File.separator) + 1);
                }
                // the file name as given
                File backgroundImg = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + backgroundFileName);

                // otherwise the same name with a .dat extension
                if (!backgroundImg.exists()) {
                    // Swaps the extension, for example bg.png becomes bg.dat; substring needs a
                    // dot in the name.
                    backgroundImg = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + backgroundFileName.substring(0,
                            backgroundFileName.lastIndexOf("."))
                            + ".dat");
                }

                if (backgroundImg.exists()) {
                    isdrawingDefaultRect = false;
                    backgroundImage = new ImageView(context);
                    // The bitmap is stretched over the whole view by FIT_XY and added as a child.
                    backgroundImage.setImageDrawable(new BitmapDrawable(null, BitmapOperation.getBitMap(backgroundImg.getAbsolutePath())));
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.addView(backgroundImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }

        // Re-calculate the coordinate point of object
        if (Config.imageViewPlusScrollView) {
            // In this mode the view sits at the origin and the bounds fractions are ignored.
            layoutParams2.leftMargin = 0;
            layoutParams2.topMargin = 0;
            this.setLayoutParams(layoutParams2);
        } else {
            // Truncating casts round down, for example 1500 * 0.2 = 300.
            layoutParams.leftMargin = (int) (parentWidth * scaleX);
            layoutParams.topMargin = (int) (parentHeight * scaleY);
            layoutParams.width = (int) (parentWidth * scaleW);
            layoutParams.height = (int) (parentHeight * scaleH);
            // Large negative right and bottom margins keep these edges from constraining the view,
            // so its computed width and height are kept.
            layoutParams.rightMargin = -Integer.MAX_VALUE;
            layoutParams.bottomMargin = -Integer.MAX_VALUE;
            this.setLayoutParams(layoutParams);
        }

        // Name stays null if the key is absent.
        if (attributeDictionary.containsKey("Name")) {
            Name = attributeDictionary.get("Name").toString();
        }

    }

    /**
     * Mutates the same layoutParams object that parseXml installed, so the new values apply on the
     * view's next layout pass; the fractions are not recomputed.
     */
    @Override
    public void reScaling(int width, int height) {

        // Update the parent view width and height.
        this.parentWidth = width;
        this.parentHeight = height;

        if (!Config.imageViewPlusScrollView) {
            layoutParams.leftMargin = (int) (width * scaleX);
            layoutParams.topMargin = (int) (height * scaleY);
            layoutParams.width = (int) (width * scaleW);
            layoutParams.height = (int) (height * scaleH);
        }

    }

    public void setOutXY(double x, double y) {
        outX = x;
        outY = y;
    }

    @Override
    public String getIdentifier() {
        // Unlike getLayerIndex, this has no fallback, so the Identifier key must be present.
        return attributeDictionary.get("Identifier").toString();
    }

    @Override
    public int getLayerIndex() {
        // Defaults to layer 0 when no index is given.
        if (attributeDictionary.containsKey("LayerIndex")) {
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        } else {
            return 0;
        }

    }
}
