/*
 * Shows an editable text note as a layout placed over its parent at a position and size given as
 * fractions of the original target size, so it can be resized to any parent. Call
 * setAttributeDictionary first, then intital, which runs parseXml and makeText. Only after that
 * may setText and reScaling run, because they use the EditText and LayoutParams those steps
 * create. Each edit is written back into the attribute map under MarkContent. When imageSection is
 * set, the note is also added to that section's user object list and the page note is sent. The
 * delete and erase methods do nothing.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.UnitOperation;

public class MarkObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject, UserCreateObject {
    private final static String DEV = "MarkObject";
    private double scaleX, scaleY, scaleW, scaleH;
    /**
     * Holds this view so the anonymous TextWatcher can refer to it, since this inside the watcher
     * means the watcher.
     */
    private MarkObject markObject = null;
    private Context context = null;
    private int parentWidth = 0, parentHeight = 0;
    protected HashMap<String, Object> attributeDictionary;
    private LayoutParams layoutParams;
    private EditText editText = null;

    public ImageSection imageSection = null;

    @Override
    public boolean shouldDelete() {
        return false;
    }
    
    @Override
    public void erase() {
        
    }

    @Override
    public void hitTest(Rect rect) {

    }
    
    @Override
    public void cancleDelete() {
        
    }

    @Override
    public void setShouldDelete(boolean should) {

    }

    @Override
    public boolean deleteAsk() {
        return false;
    }

    @Override
    public String getXFileName() {
        return null;
    }

    @Override
    public void setXFileName(String xFileName) {
        
    }

    public MarkObject(Context context) {
        super(context);

        this.context = context;
        markObject = this;
    }

    @Override
    public void setAttributeDictionary(HashMap<String, Object> attribute) {
        this.attributeDictionary = attribute;
    }

    /**
     * Stores the parent size and then lays the note out from the attribute map, so the map must
     * already be set.
     */
    public void intital(int parentWidth, int parentHeight) {
        DebugMessage.functionLog(DEV, "intital");
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        parseXml();
    }

    public void parseXml() {
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Each bound becomes a fraction of the initial target size. For example, X 100 with an
        // initial width of 800 gives scaleX 0.125, and a parent 1600 wide then gives leftMargin
        // 200.
        scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);

        setLayoutParams(layoutParams);

        // Rotate is optional and is passed to setRotation in degrees.
        if (attributeDictionary.containsKey("Rotate")) {
            setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }

        makeText();
    }

    /**
     * Works only after makeText has created the EditText.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Changes the LayoutParams object set in parseXml in place without calling setLayoutParams
     * again. The base text size of 16 scales with the width ratio: a parent 1600 wide against an
     * initial width of 800 gives 32 px, which is then converted to sp.
     */
    @Override
    public void reScaling(int parentWidth, int parentHeight) {
        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);

        double originWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        double reScale = parentWidth / originWidth;
        float textSize = 16 * (float) (reScale);
        textSize = UnitOperation.pixel2Sp(context, textSize);

        editText.setTextSize(textSize);
    }

    /**
     * Builds a borderless, unpadded EditText that fills the note and starts from any saved
     * MarkContent.
     */
    public void makeText() {
        editText = new EditText(context);
        editText.setBackground(null);
        if (attributeDictionary.containsKey("MarkContent")) {
            editText.setText(attributeDictionary.get("MarkContent").toString());
        }
        editText.setPadding(0,0,0,0);
        editText.setGravity(Gravity.TOP);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String string = editText.getText().toString();
                attributeDictionary.put("MarkContent", string);

                // The contains check keeps repeated edits from adding the same note to the list
                // twice. The page note is sent after every change.
                if (imageSection != null) {
                    if(!imageSection.userCreateObjectList.contains(markObject))
                        imageSection.userCreateObjectList.add(markObject);

                    imageSection.sendSinglePageNote();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    public String getIdentifier() {
        // Requires an Identifier entry in the attribute map.
        return attributeDictionary.get("Identifier").toString();
    }

    @Override
    public int getLayerIndex() {
        // A missing LayerIndex counts as layer 0.
        return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }

    @Override
    public HashMap<String, Object> getAttribute() {
        return attributeDictionary;
    }
}
