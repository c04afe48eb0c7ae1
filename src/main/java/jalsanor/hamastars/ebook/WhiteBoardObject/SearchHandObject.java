/*
 * Shows a hand image at a given point on a scaled page. Callers set the attribute dictionary and
 * the text-position dictionary, then call initial with the parent size and a left/top point.
 * initial runs parseXml, which converts the point and a fixed hand size into fractions when
 * Config.useSAXPaser is on, then sets layout params as fraction times parent size and sets the
 * hand bitmap. When useSAXPaser is off, all fractions stay 0 and the view is 0x0 at the origin.
 * reScaling reapplies the fractions for a new parent size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class SearchHandObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {

    protected String patheffectname;

    public RelativeLayout.LayoutParams layoutParams;
    public int parentWidth = 0;
    public int parentHeight = 0;
    protected HashMap<String, Object> attributeDictionary;
    protected HashMap<String, Object> textPositionDictionaryArrayAttribute;

    private double scaleX, scaleY;

    private double scaleW, scaleH;

    private int left;
    private int top;

    public SearchHandObject(Context context) {
        super(context);
    }

    /**
     * left and top are in the units of the text-position width and height, which parseXml divides
     * by.
     */
    public void initial(int width, int height, int left, int top) {
        parentWidth = width;
        parentHeight = height;
        this.left = left;
        this.top = top;
        parseXml();
    }

    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary2) {
        attributeDictionary = attributeDictionary2;
    }

    public void setTextPositionDictionaryArrayAttribute(HashMap<String, Object> textPositionDictionaryArrayAttribute) {
        this.textPositionDictionaryArrayAttribute = textPositionDictionaryArrayAttribute;
    }

    public void parseXml() {

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (Config.useSAXPaser) {
            // Ratio of text-position width to target width, for example 1000 / 2000 = 0.5.
            double Zoom = Double.parseDouble(textPositionDictionaryArrayAttribute.get("width").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());

            // Fixed offsets and hand size, weighted by the target width
            double weightW = (Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()) / 1000D);
            // Shifts the hand up and left of the point. With left 500, weightW 2 and Zoom 0.5, the
            // offset is 90 and scaleX = 410 / 1000 = 0.41.
            scaleX = (left - (90D * weightW * Zoom)) / Double.parseDouble(textPositionDictionaryArrayAttribute.get("width").toString());

            scaleY = (top - (100D * weightW * Zoom)) / Double.parseDouble(textPositionDictionaryArrayAttribute.get("height").toString());

            // 100 * (W / 1000) / W always equals 0.1, so the hand is a tenth of the parent width;
            // scaleH is 0.1 * W / H.
            scaleW = (100D * weightW) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());

            scaleH = (100D * weightW) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        }

        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);

        this.setLayoutParams(layoutParams);

        // The asset bitmap is stretched to the view bounds as its background.
        this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("hand_finger2.png")));

    }

    @Override
    public void reScaling(int width, int height) {
        // Unlike RectangleObject, parentWidth and parentHeight are not updated here.
        layoutParams.leftMargin = (int) (width * scaleX);
        layoutParams.topMargin = (int) (height * scaleY);
        layoutParams.width = (int) (width * scaleW);
        layoutParams.height = (int) (height * scaleH);
    }

    @Override
    public int getLayerIndex() {
        if (attributeDictionary.containsKey("LayerIndex")) {
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        } else {
            return 0;
        }

    }

    @Override
    public String getIdentifier() {
        // Always returns an empty string, whatever the attributes contain.
        return "";
    }
}
