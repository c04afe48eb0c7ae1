/*
 * Makes a rectangular mask that covers part of a page and works in two modes chosen by
 * GlobalSetting.isEditBook. In edit mode, a tap hands the mask's bounds to the image section's
 * rectangle editor and the confirm layout, and then hides the mask. A long press fades the mask,
 * and hitTest marks it for deletion when an eraser rectangle overlaps its cached bounds, thisRect.
 * In reading mode, a tap hides and disables the mask and sends a TAP sync message, and startSync
 * applies that same change when the message arrives from another screen. getAttribute writes the
 * current pixel bounds back into the attribute map so they can be saved.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.MaskConfirmLayout;

public class MaskObject extends RectangleObject implements UserCreateObject, SyncAbleObject, LayerAbleChangedObject, View.OnTouchListener, GestureDetector.OnGestureListener {

    private static final int DRAG = 2;
    private static final int NONE = 0;
    private static final int ZOOM = 1;
    /**
     * Visible is read from the Visible attribute; any value other than 1 makes the background
     * transparent.
     */
    private int Visible;
    private int ImageWidth = 47;
    private int ImageHeight = 33;
    public ImageSection imageSection = null;
    private double ImagescaleH, ImagescaleW;
    private String identifier;
    public int page;
    private GestureDetector gestureDetector = null;
    private Context context;
    private boolean shouldDelete = false;
    /**
     * thisRect caches the on-screen bounds that hitTest checks against.
     */
    private Rect thisRect = null;
    /**
     * mode is set to DRAG by a long press.
     */
    private int mode = NONE;
    private double startTouchedRawX = 0.0;
    private double startTouchedRawY = 0.0;
    /**
     * maskObject holds this view so it can be used inside the anonymous listener and handed to the
     * confirm layout.
     */
    private MaskObject maskObject;

    public MaskObject(Context context) {
        super(context);

        this.context = context;

        setOnTouchListener(this);
        // The touch listener sends every event to this detector, and the gesture callbacks below
        // decide what happens.
        gestureDetector = new GestureDetector(null, this);
        maskObject = this;
    }

    @Override
    public void initial(int parentWidth, int parentHeight) {

        super.initial(parentWidth, parentHeight);
        parseXml();
    }

    @Override
    public void parseXml() {
        super.parseXml();

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // With the SAX parser, the bound fractions are read again from the attribute map, in the
        // same way as in the base layout.
        if (Config.useSAXPaser) {
            scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            ImagescaleW = (double) ImageWidth / (double) parentWidth;
            ImagescaleH = (double) ImageHeight / (double) parentHeight;
        }

        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);

        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);

        // thisRect starts out matching the laid-out bounds, so hitTest works before any rescale.
        thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.leftMargin + layoutParams.width,
                layoutParams.topMargin + layoutParams.height);

        if (Config.useSAXPaser) {
            Visible = Integer.valueOf(attributeDictionary.get("Visible").toString());

            if (attributeDictionary.containsKey("Identifier")) {
                identifier = attributeDictionary.get("Identifier").toString();
            }


            if (attributeDictionary.containsKey("BrushColor")) {
                try {
                    // BrushColor must parse as an integer colour. If it fails, the error is logged
                    // and the background stays as it was.
                    setBackgroundColor(Integer.parseInt(attributeDictionary.get("BrushColor").toString()));
                } catch (Exception e) {
                    DebugMessage.errorLog("MaskObject", "ParseXml", "解析背景顏色失敗");
                }
            }

            // This check runs after BrushColor, so a mask that is not visible stays transparent
            // whatever its colour.
            if (Visible != 1) {
                setBackgroundColor(Color.TRANSPARENT);
            }

        } else {
            // Without the SAX parser, the background is a bitmap loaded by the file name the
            // decoder reports.
            setBackground(new BitmapDrawable(null, Main.loader.LoadImage(Main.bookXmlDecoder.getWhiteboardObjectXFileName())));
        }
        setLayoutParams(layoutParams);
    }

    @Override
    public void reScaling(int parentWidth, int parentHeight) {
        super.reScaling(parentWidth, parentHeight);

        // thisRect follows the new layout only in edit mode. Hit testing happens only there, so in
        // reading mode the old rect stays.
        if (GlobalSetting.isEditBook) {
            thisRect.left = layoutParams.leftMargin;
            thisRect.top = layoutParams.topMargin;
            thisRect.right = layoutParams.leftMargin + layoutParams.width;
            thisRect.bottom = layoutParams.topMargin + layoutParams.height;
        }
    }

    public void updateThisRectParams(){
        thisRect.left = layoutParams.leftMargin;
        thisRect.top = layoutParams.topMargin;
        thisRect.right = layoutParams.leftMargin + layoutParams.width;
        thisRect.bottom = layoutParams.topMargin + layoutParams.height;
        
        // Visibility must be the string false to count. The rect then shrinks to a zero-size point
        // at (-1,-1), and no test rectangle with non-negative left and top can intersect it.
        if (attributeDictionary.containsKey("Visibility") && attributeDictionary.get("Visibility").equals("false")) {
            thisRect.left = -1;
            thisRect.right = -1;
            thisRect.bottom = -1;
            thisRect.top = -1;
        }
    }

    /**
     * Reverses a reading-mode tap by making the mask visible and touchable again.
     */
    public void restore() {
        if (maskObject != null) {
            maskObject.setVisibility(VISIBLE);
        }
        setEnabled(true);
    }

    public void release() {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so the detector keeps getting the events it needs to
        // report taps and long presses.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (GlobalSetting.isEditBook) {
            // Clicks the mask button so the toolbar switches to mask mode before the editor
            // rectangle is shown.
            Main.controller.buttonController.maskButton.callOnClick();

            Rect rect = new Rect();
            rect.left = layoutParams.leftMargin;
            rect.right = layoutParams.leftMargin + layoutParams.width;
            rect.top = layoutParams.topMargin;
            rect.bottom = layoutParams.topMargin + layoutParams.height;

            // The editor takes this mask's fill colour and bounds, so the rectangle being edited
            // matches the mask.
            imageSection.imageSectionDrawView.setFillColor(fillColor);
            imageSection.drawScreenshotSection(rect);

            // The parent check keeps the adjustment layout from being added twice; addView throws
            // if the child already has a parent.
            if (imageSection.layoutForRectAdjustmentPoint.getParent() == null) {
                imageSection.addView(imageSection.layoutForRectAdjustmentPoint);
            }
            imageSection.layoutForRectAdjustmentPoint.setVisibility(VISIBLE);

            for (int i = 0; i < imageSection.rectAdjustmentPoints.length; i++) {
                imageSection.rectAdjustmentPoints[i].setVisibility(VISIBLE);
            }

            // This listener consumes every touch on the adjustment layout, so touches do not reach
            // the views beneath it.
            imageSection.layoutForRectAdjustmentPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            // The confirm layout is created and added to the main layout only once, then shared by
            // every mask.
            if (Main.controller.maskConfirmLayout == null) {
                Main.controller.maskConfirmLayout = new MaskConfirmLayout(context);
                Main.mainLayout.addView(Main.controller.maskConfirmLayout);
            }

            Main.controller.maskConfirmLayout.setMaskObject(maskObject);
            Main.controller.maskConfirmLayout.setVisibility(VISIBLE);
            InitialLayoutView.getSelf().replaceMaskConfirmLayout();

            // screenshotRect gets its own copy of the bounds. The mask is set to GONE so that only
            // the editable rectangle is left on screen.
            imageSection.screenshotRect = new Rect(rect);
            maskObject.setVisibility(GONE);

        } else {
            // In reading mode, a tap reveals what lies under the mask and tells other synced
            // screens to do the same.
            Visible = 0;
            maskObject.setVisibility(INVISIBLE);
            maskObject.setEnabled(false);
            sendBookSyncMessage("TAP");
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        // A long press is ignored outside edit mode.
        if (!GlobalSetting.isEditBook) {
            return;
        }

        mode = DRAG;

        // A zero-length animation with fillAfter keeps the view at half opacity until
        // clearAnimation runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.5f);
        alphaAnimation.setDuration(0L);
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void sendBookSyncMessage(String detailMessage) {

        // A message goes out only when sync is enabled and this device is the sender or can be
        // observed.
        if (!Config.screenSynchronousEnable) {
            return;
        }

        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {

            // The message is the page, the identifier and the detail joined by commas; page 3,
            // identifier m1 and TAP give 3,m1,TAP.
            Main.controller.sendBookSyncMessage(page + "," + identifier + "," + detailMessage);
        }
    }

    @Override
    public void startSync(String syncMessage) {
        // The receiving side of a TAP, with the same result as a local reading-mode tap but
        // without sending it on again.
        if (syncMessage.equals("TAP")) {
            Visible = 0;
            maskObject.setVisibility(INVISIBLE);
            maskObject.setEnabled(false);
        }
    }

    @Override
    public String getIdentifier() {
        return attributeDictionary.get("Identifier").toString();
    }

    @Override
    public int getLayerIndex() {
        return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }

    @Override
    public void setLayerIndex(int index) {
        // The index is stored as an Integer, and getLayerIndex reads it back through toString.
        attributeDictionary.put("LayerIndex", index);
    }

    @Override
    public HashMap<String, Object> getAttribute() {
        // Pixel bounds are saved together with the current parent size, so dividing them again
        // restores the same fractions; leftMargin 200 against parentWidth 1600 gives 0.125. The
        // fill colour is written under both BrushColor and Brush.
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
        attributeDictionary.put("InitialTargetSize.Width", parentWidth);
        attributeDictionary.put("InitialTargetSize.Height", parentHeight);
        attributeDictionary.put("BrushColor", fillColor);
        attributeDictionary.put("Brush", fillColor);
        return attributeDictionary;
    }

    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public void setShouldDelete(boolean should) {
        shouldDelete = should;
    }

    @Override
    public boolean deleteAsk() {
        return false;
    }

    @Override
    public String getXFileName() {
        return "";
    }

    @Override
    public void setXFileName(String xFileName) {

    }

    /**
     * Erasing only calls release, which does nothing.
     */
    @Override
    public void erase(){
        release();
    }

    @Override
    public void hitTest(Rect testRect) {
        if (GlobalSetting.isEditBook) {
            // The assignment stores the intersection result in shouldDelete. A hit fades the mask
            // to 0.7 opacity, and a miss clears both the flag and the fade.
            if (shouldDelete = Rect.intersects(testRect, thisRect)) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
                alphaAnimation.setDuration(0L);
                alphaAnimation.setFillAfter(true);
                startAnimation(alphaAnimation);
            } else {
                cancleDelete();
            }
        }
    }

    @Override
    public void cancleDelete() {
        // Only edit mode clears the flag. clearAnimation also removes the half-opacity fade left
        // by a long press.
        if (GlobalSetting.isEditBook) {
            shouldDelete = false;

            clearAnimation();
        }
    }
}
