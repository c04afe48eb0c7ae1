/*
 * Shows a movable, resizable dialog frame with an optional bitmap background and an editable text
 * box inside it, for a whiteboard page. setImageSection must run before initial. initial builds an
 * outer layout that is one handle size larger than the frame, the frame layout, a draw view and
 * eight handles for the frame, and an inner content layout holding the text field, its own draw
 * view and eight more handles. It also adds a settings bar to the app's main layout. Touch
 * handlers on the handles, the frame and the text field rewrite shared layout params and
 * proportional scale fields, and reScaling rebuilds every dependent size from the inherited
 * layoutParams. getAttribute writes geometry and text style back into the inherited attribute map.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.GoEzB.View.DialogFrameSettingView;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSectionDrawView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Geometry lives in three params objects. The inherited layoutParams hold the frame box in parent
 * coordinates. mainLayoutParams hold that box grown by pointWidth and pointHeight and shifted by
 * half of each, so handles centred on the frame edges still fit. contentLayoutParams hold the text
 * box in this view's own coordinates.
 */
public class DialogFrameObject extends RectangleObject implements UserCreateObject, LayerAbleChangedObject, WhiteboardObject {
    /**
     * Set by hitTest when the given rect overlaps thisRect, and cleared by cancleDelete or
     * setShouldDelete.
     */
    private boolean shouldDelete;
    private String Identifier;
    /**
     * Side length of one handle in pixels. Half of it is the offset between this view's edge and
     * the frame edge, so it appears in almost every coordinate conversion below.
     */
    private int pointWidth;
    private int pointHeight;
    /**
     * Smallest width or height a drag may give the frame or the text box.
     */
    private int minSize;
    private Context context = null;
    /**
     * The frame box in parent coordinates, kept in step with layoutParams and read by hitTest.
     */
    private Rect thisRect = null;
    private ImageSection imageSection = null;
    /**
     * Lets anonymous listeners, and endFocus, refer to this object.
     */
    private DialogFrameObject dialogFrameObject = null;
    private LayoutParams mainLayoutParams = null;
    private DialogFrameLayout dialogFrameLayout = null;
    private LayoutParams dialogFrameLayoutParams = null;
    private Bitmap backgroundBitmap = null;
    private ImageSectionDrawView dialogFramDrawView = null;
    private LayoutParams dialogFrameDrawViewParams = null;
    private ArrayList<ImageView> adjustmentPointList = null;
    /**
     * The frame box in this view's local coordinates. Its left and top are pointWidth/2 and
     * pointHeight/2. Frame handle drags measure from it.
     */
    private Rect adjustmentRect = null;
    private RelativeLayout contentLayout = null;
    private LayoutParams contentLayoutParams = null;
    public ContentEditText contentEditText = null;
    private LayoutParams contentEditTextParams = null;
    private ImageSectionDrawView editTextDrawView = null;
    private android.widget.FrameLayout.LayoutParams editTextDrawViewParams = null;
    /**
     * The text box in content-layout-local coordinates, inset by half a handle on each side. Text
     * handle drags measure from it.
     */
    private Rect editTextRect = null;
    private ArrayList<ImageView> editTextPointList = null;
    private LinearLayout settingLayout = null;
    private TextView rotationMessage = null;
    private SeekBar rotationSeekBar = null;
    /**
     * Degrees applied only to dialogFrameLayout. It comes from the seek bar (0 to 360) or from the
     * FrameRotate attribute, which may be fractional.
     */
    private float frameRotateAngle = 0;
    private RelativeLayout editIconButton = null;
    /**
     * Stored text size. The on-screen size is currentSize / 10 times the value from
     * CheckDeviceLayout.getMotherBoardSize.
     */
    public float currentSize = 24;
    public String currentSytle = "DEFAULT";
    public int currentColor = Color.BLACK;
    private String XFileName = "";
    private float scaleRatio = 0;
    /**
     * layoutParams margins captured on ACTION_DOWN of a frame handle drag. Each move adds the rect
     * offset to these.
     */
    private float dialogFrameObjectCurrentX = 0;
    private float dialogFrameObjectCurrentY = 0;
    /**
     * contentLayoutParams margins captured on ACTION_DOWN of a text handle drag.
     */
    private float contentLayoutCurrentX = 0;
    private float contentLayoutCurrentY = 0;
    /**
     * Text box position and size as fractions of the frame's width and height. reScaling uses them
     * so the text keeps its place when the frame is resized. Each is 1 until an attribute or a
     * drag sets it.
     */
    private double editTextScaleX = 1;
    private double editTextScaleY = 1;
    private double editTextScaleWidth = 1;
    private double editTextScaleHeight = 1;
    private final String DEV = "EditTextObject";
    public DialogFrameObject(Context context) {
        super(context);
        this.context = context;
        this.dialogFrameObject = this;
    }
    /**
     * Must be called before initial, which calls setClipChildren on this section at the end.
     */
    public void setImageSection(ImageSection imageSection) {
        this.imageSection = imageSection;
    }
    /**
     * Relies on super.initial to fill layoutParams, parentWidth, parentHeight and
     * attributeDictionary first. Everything below is derived from those values.
     */
    public void initial(int width, int height) {
        super.initial(width, height);
        scaleRatio = CheckDeviceLayout.scaledRatioByDpi();
        // Example: with scaleRatio 2, handles are 56 by 56 and minSize is 100.
        pointWidth = (int) (28 * scaleRatio);
        pointHeight = (int) (28 * scaleRatio);
        minSize = (int) (50 * scaleRatio);
        // A 200 by 100 frame at (40, 30) with 56-pixel handles gives an outer box of 256 by 156 at
        // (12, 2).
        mainLayoutParams = new LayoutParams(layoutParams.width + pointWidth, layoutParams.height + pointHeight);
        mainLayoutParams.leftMargin = layoutParams.leftMargin - pointWidth / 2;
        mainLayoutParams.topMargin = layoutParams.topMargin - pointHeight / 2;
        // Large negative right and bottom margins keep the parent from shrinking this view when it
        // sits near the parent's right or bottom edge.
        mainLayoutParams.rightMargin = -Integer.MAX_VALUE;
        mainLayoutParams.bottomMargin = -Integer.MAX_VALUE;
        this.setLayoutParams(mainLayoutParams);

        dialogFrameLayout = new DialogFrameLayout(context);
        dialogFrameLayoutParams = new LayoutParams(layoutParams.width, layoutParams.height);
        this.addView(dialogFrameLayout, dialogFrameLayoutParams);
        // The background bitmap is loaded only when XFileName is present. A null load leaves the
        // frame without a background.
        if (attributeDictionary.containsKey("XFileName")) {
            XFileName = attributeDictionary.get("XFileName").toString();
            backgroundBitmap = Main.loader.LoadImage(XFileName);
            if (backgroundBitmap != null) {
                dialogFrameLayout.setBackground(new BitmapDrawable(null, backgroundBitmap));
            }
        }
        dialogFramDrawView = new ImageSectionDrawView(context);
        dialogFrameDrawViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(dialogFramDrawView, dialogFrameDrawViewParams);
        // Stroke width for both outline views follows the density bucket: 3 px at lower densities,
        // 4 (integer cast of 4.5) at high, 6 at xhigh and 12 at xxhigh and above.
        float devicescale = 1;
        if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
            devicescale = 4;
        } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
            devicescale = 2;
        } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
            devicescale = 1.5f;
        }
        dialogFramDrawView.setStrokeWidth((int) (3 * devicescale));
        dialogFramDrawView.setColor(Color.BLACK);
        dialogFramDrawView.bringToFront();

        adjustmentPointList = new ArrayList<ImageView>();
        // The list order fixes each handle's role: 0 top-left, 1 top-centre, 2 top-right, 3
        // middle-left, 4 middle-right, 5 bottom-left, 6 bottom-centre, 7 bottom-right. Both
        // setAdjustmentObjectSize and the touch handler rely on it.
        for (int i = 0; i < 8; i++) {
            ImageView point = new ImageView(context);
            point.setImageDrawable(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
            point.setScaleType(ImageView.ScaleType.FIT_XY);
            point.setOnTouchListener(new RectAdjustmentPointEventFunction());
            adjustmentPointList.add(point);
            this.addView(point);
        }

        contentLayout = new RelativeLayout(context);
        // Zero size is a placeholder. The margins and size are computed below from the edit text
        // ratios.
        contentLayoutParams = new LayoutParams(0, 0);
        contentLayoutParams.rightMargin = -Integer.MAX_VALUE;
        contentLayoutParams.bottomMargin = -Integer.MAX_VALUE;
        this.addView(contentLayout, contentLayoutParams);
        contentEditText = new ContentEditText(context);
        contentEditText.setBackgroundColor(Color.TRANSPARENT);
        contentEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        // Each ratio divides a stored text box value by the stored frame width or height. Those
        // frame keys must also be present, and every value must parse as a number, or this throws.
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.EditText.X")) {
            editTextScaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.EditText.X").toString()) / Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
        }
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.EditText.Y")) {
            editTextScaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.EditText.Y").toString()) / Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
        }
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.EditText.Width")) {
            editTextScaleWidth = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.EditText.Width").toString()) / Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
        }
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.EditText.Height")) {
            editTextScaleHeight = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.EditText.Height").toString()) / Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
        }

        // Example: stored EditText.X 50 and Width 200 give ratio 0.25. For a 400-wide frame the
        // content layout's leftMargin is 100. Width and height add one handle size as padding for
        // the text handles.
        contentLayoutParams.leftMargin = (int) (layoutParams.width * editTextScaleX);
        contentLayoutParams.topMargin = (int) (layoutParams.height * editTextScaleY);
        contentLayoutParams.width = (int) (layoutParams.width * editTextScaleWidth) + pointWidth;
        contentLayoutParams.height = (int) (layoutParams.height * editTextScaleHeight) + pointHeight;

        // The text field fills the content layout minus the handle padding, inset by half a handle
        // so its edge lines up with editTextRect.
        contentEditTextParams = new LayoutParams(contentLayoutParams.width - pointWidth, contentLayoutParams.height - pointHeight);
        contentEditTextParams.leftMargin = pointWidth / 2;
        contentEditTextParams.topMargin = pointHeight / 2;
        contentLayout.addView(contentEditText, contentEditTextParams);
        editTextRect = new Rect();

        editTextDrawView = new ImageSectionDrawView(context);
        editTextDrawViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(editTextDrawView, editTextDrawViewParams);
        editTextDrawView.setStrokeWidth((int) (3 * devicescale));
        editTextDrawView.setColor(Color.BLACK);
        editTextDrawView.bringToFront();

        editTextPointList = new ArrayList<ImageView>();
        for (int i = 0; i < 8; i++) {
            ImageView point = new ImageView(context);
            point.setImageDrawable(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
            point.setScaleType(ImageView.ScaleType.FIT_XY);
            point.setOnTouchListener(new EditTextPointEventFunction());
            editTextPointList.add(point);
            contentLayout.addView(point);
        }

        // The settings bar is attached to the app-wide main layout, not to this view, so erase
        // removes it from there explicitly.
        settingLayout = new LinearLayout(context);
        settingLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        settingLayout.setLayoutParams(buttonLayoutParams);
        settingLayout.setBackgroundColor(Color.BLACK);
        Main.mainLayout.addView(settingLayout);
        settingLayout.bringToFront();

        editIconButton = new RelativeLayout(context);
        editIconButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png")));
        // The icon is a 40 dp-scaled square, sized from the same ratio as the handles.
        int scale = (int) (40 * CheckDeviceLayout.scaledRatioByDpi());
        settingLayout.addView(editIconButton, new LinearLayout.LayoutParams(scale, scale));

        rotationMessage = new TextView(context);
        rotationMessage.setText(Utility.getString("rotatingAngle", "旋轉角度") + ": " + (int) frameRotateAngle);
        rotationMessage.setTextColor(Color.WHITE);
        rotationMessage.setTextSize(20);
        rotationMessage.setGravity(Gravity.CENTER);
        settingLayout.addView(rotationMessage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rotationSeekBar = new SeekBar(context);
        settingLayout.addView(rotationSeekBar);
        // The seek bar is set to the initial 0 degrees here, before FrameRotate is read.
        // setAdjustmentVisibility(true) later syncs it to the loaded angle.
        rotationSeekBar.setMax(360);
        rotationSeekBar.setProgress((int) frameRotateAngle);
        if (attributeDictionary.containsKey("Contents")) {
            contentEditText.setText(attributeDictionary.get("Contents").toString());
        }
        // A loaded angle rotates only the frame layout. The text box and handles stay upright.
        if (attributeDictionary.containsKey("FrameRotate")) {
            frameRotateAngle = Float.parseFloat(attributeDictionary.get("FrameRotate").toString());
            dialogFrameLayout.setRotation(frameRotateAngle);
        }
        if (attributeDictionary.containsKey("ContentsColor")) {
            currentColor = Integer.valueOf(attributeDictionary.get("ContentsColor").toString());
        }
        contentEditText.setTextColor(currentColor);
        if (attributeDictionary.containsKey("ContentsSize")) {
            currentSize = Float.valueOf(attributeDictionary.get("ContentsSize").toString());
        }
        // Example: currentSize 24 with a board size of 5 gives a text size of 12.
        contentEditText.setTextSize(currentSize / 10f * (float) CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        if (attributeDictionary.containsKey("ContentsStyle")) {
            currentSytle = attributeDictionary.get("ContentsStyle").toString();
        }
        contentEditText.setTypeface(getTypefaceByString(currentSytle));
        // Identifier is required. A missing key throws here.
        Identifier = attributeDictionary.get("Identifier").toString();
        thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
        // Null rects mean "lay out from current params". The handles then start hidden, and the
        // listeners are attached last, after all views exist.
        setAdjustmentObjectSize(null, false);
        setEditTextSize(null, false);
        setAdjustmentVisibility(false);
        setEvent();
        this.setClipChildren(false);
        imageSection.setClipChildren(false);
    }
    /**
     * With a null r, only the handles and the frame layout are laid out from layoutParams, and
     * adjustmentRect is rebuilt. With r and changeImageObject true, r is a frame rect in this
     * view's coordinates from a drag, and it first moves and resizes layoutParams.
     */
    private void setAdjustmentObjectSize(Rect r, boolean changeImageObject) {
        if (r != null) {
            if (changeImageObject) {
                // Example: pointWidth 56, leftMargin at drag start 40, and r.left dragged from 28
                // to 48 give a new leftMargin of 40 + 48 - 28 = 60.
                layoutParams.leftMargin = (int) (dialogFrameObjectCurrentX + r.left - pointWidth / 2);
                layoutParams.width = r.right - r.left;
                layoutParams.topMargin = (int) (dialogFrameObjectCurrentY + r.top - pointHeight / 2);
                layoutParams.height = r.bottom - r.top;
            }
            // The outer box and the parent-relative scale fields follow the new frame box. The
            // scale fields are what the inherited reScaling reads later.
            mainLayoutParams.width = layoutParams.width + pointWidth;
            mainLayoutParams.height = layoutParams.height + pointHeight;
            mainLayoutParams.leftMargin = layoutParams.leftMargin - pointWidth / 2;
            mainLayoutParams.topMargin = layoutParams.topMargin - pointHeight / 2;
            scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
            scaleY = (double) layoutParams.topMargin / (double) parentHeight;
            scaleW = (double) layoutParams.width / (double) parentWidth;
            scaleH = (double) layoutParams.height / (double) parentHeight;
        }
        // Fresh params each call. Their rules place each handle by its list index, as listed in
        // initial.
        for (int i = 0; i < adjustmentPointList.size(); i++) {
            LayoutParams point1Params = new LayoutParams(pointWidth, pointWidth);
            switch (i) {
                case 0:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 1:
                    point1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 2:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    point1Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 4:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    point1Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 5:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 6:
                    point1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 7:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
            adjustmentPointList.get(i).setLayoutParams(point1Params);
        }
        // Centring the frame layout in the outer box leaves exactly half a handle of margin on
        // every side.
        dialogFrameLayoutParams = new LayoutParams(layoutParams.width, layoutParams.height);
        dialogFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogFrameLayout.setLayoutParams(dialogFrameLayoutParams);
        // With no rect, the draw view is given the frame box rebuilt from layoutParams. During a
        // drag, it gets the rect matching the new size.
        if (r == null) {
            if (adjustmentRect == null) {
                adjustmentRect = new Rect();
            }
            adjustmentRect.left = pointWidth / 2;
            adjustmentRect.top = pointHeight / 2;
            adjustmentRect.right = layoutParams.width + pointWidth / 2;
            adjustmentRect.bottom = layoutParams.height + pointHeight / 2;
            dialogFramDrawView.eraseSection(adjustmentRect);
        } else {
            if (changeImageObject) {
                Rect tmpRect = new Rect(pointWidth / 2, pointHeight / 2, layoutParams.width + pointWidth / 2, layoutParams.height + pointHeight / 2);
                dialogFramDrawView.eraseSection(tmpRect);
            } else {
                dialogFramDrawView.eraseSection(r);
            }
        }
    }
    /**
     * Puts adjustmentRect back in local coordinates at the current size once a drag ends, so the
     * next drag starts from the frame's real edges.
     */
    private void reSetAdjustmentRect() {
        adjustmentRect.left = pointWidth / 2;
        adjustmentRect.top = pointHeight / 2;
        adjustmentRect.right = layoutParams.width + pointWidth / 2;
        adjustmentRect.bottom = layoutParams.height + pointHeight / 2;
    }
    /**
     * Same pattern as setAdjustmentObjectSize but for the text box. r is in content-layout
     * coordinates, and width and height keep one handle size of padding.
     */
    private void setEditTextSize(Rect r, boolean changeImageObject) {
        if (r != null) {
            if (changeImageObject) {
                // Example: pointWidth 56, content leftMargin 30 at drag start, and r.left moved
                // from 28 to 38 give a leftMargin of 40.
                contentLayoutParams.leftMargin = (int) (contentLayoutCurrentX + r.left - pointWidth / 2);
                contentLayoutParams.width = r.right - r.left + pointWidth;
                contentLayoutParams.topMargin = (int) (contentLayoutCurrentY + r.top - pointHeight / 2);
                contentLayoutParams.height = r.bottom - r.top + pointHeight;
            }
        }
        // Ratios against the frame size. reScaling and getAttribute depend on them.
        editTextScaleX = (double) contentLayoutParams.leftMargin / (double) layoutParams.width;
        editTextScaleY = (double) contentLayoutParams.topMargin / (double) layoutParams.height;
        editTextScaleWidth = (double) contentEditTextParams.width / (double) layoutParams.width;
        editTextScaleHeight = (double) contentEditTextParams.height / (double) layoutParams.height;
        for (int i = 0; i < editTextPointList.size(); i++) {
            LayoutParams point1Params = new LayoutParams(pointWidth, pointWidth);
            switch (i) {
                case 0:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 1:
                    point1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 2:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    point1Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 4:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    point1Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 5:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 6:
                    point1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 7:
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    point1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
            editTextPointList.get(i).setLayoutParams(point1Params);
        }
        // The content layout size minus half a handle on each side is the text box outline.
        if (r == null) {
            editTextRect.left = pointWidth / 2;
            editTextRect.top = pointHeight / 2;
            editTextRect.right = contentLayoutParams.width - pointWidth / 2;
            editTextRect.bottom = contentLayoutParams.height - pointHeight / 2;
            editTextDrawView.eraseSection(editTextRect);
        } else {
            if (changeImageObject) {
                Rect tmpRect = new Rect(pointWidth / 2, pointHeight / 2, contentLayoutParams.width - pointWidth / 2, contentLayoutParams.height - pointHeight / 2);
                editTextDrawView.eraseSection(tmpRect);
            } else {
                editTextDrawView.eraseSection(r);
            }
        }
        // The text field is resized last, from the final content layout size, and a single
        // requestLayout applies every change.
        contentEditTextParams.leftMargin = pointWidth / 2;
        contentEditTextParams.topMargin = pointHeight / 2;
        contentEditTextParams.width = contentLayoutParams.width - pointWidth;
        contentEditTextParams.height = contentLayoutParams.height - pointHeight;
        this.requestLayout();
    }
    /**
     * Counterpart of reSetAdjustmentRect for the text box, run after a text handle drag ends.
     */
    private void reSetEditTextRect() {
        editTextRect.left = pointWidth / 2;
        editTextRect.top = pointHeight / 2;
        editTextRect.right = contentLayoutParams.width - pointWidth / 2;
        editTextRect.bottom = contentLayoutParams.height - pointHeight / 2;
    }
    /**
     * Hides all editing chrome and the keyboard. It is used when the IME action fires.
     */
    public void endFocus() {
        dialogFrameObject.clearFocus();
        setAdjustmentVisibility(false);
        Utility.hideKeyboard(context);
    }
    private void setEvent() {
        editIconButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One settings view is shared through the controller. It is created and added to
                // the main layout only on first use, then pointed at this object each time.
                if (Main.controller.goezbController.dialogFrameSettingView == null) {
                    Main.controller.goezbController.dialogFrameSettingView = new DialogFrameSettingView(context);
                    Main.controller.goezbController.dialogFrameSettingView.build();
                    Main.mainLayout.addView(Main.controller.goezbController.dialogFrameSettingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    Main.controller.goezbController.dialogFrameSettingView.bringToFront();
                }
                Main.controller.goezbController.dialogFrameSettingView.setFocuseDialogFrameObject(dialogFrameObject);
                Main.controller.goezbController.dialogFrameSettingView.show();
                Utility.hideKeyboard(context);
            }
        });
        rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            // Each change rotates the frame right away and writes FrameRotate into the attribute
            // map, because getAttribute does not write the angle.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frameRotateAngle = progress;
                attributeDictionary.put("FrameRotate", frameRotateAngle);
                dialogFrameLayout.setRotation(frameRotateAngle);
                rotationMessage.setText(Utility.getString("rotatingAngle", "旋轉角度") + ": " + (int) frameRotateAngle);
            }
        });
    }
    /**
     * Resizes the frame from one of its eight handles. Every move is computed from the drag-start
     * rect plus the total finger travel, so rounding does not build up.
     */
    private class RectAdjustmentPointEventFunction implements OnTouchListener {
        private int currentX;
        private int currentY;
        private int downX;
        private int downY;
        private int indexOfPoint;
        private Rect adjustedRect;
        private int tmpInteger;
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on a handle keeps the editing chrome visible.
            setAdjustmentVisibility(true);
            // Raw screen coordinates are used because the view moves under the finger while it is
            // resized. View-local coordinates would shift with it.
            currentX = (int) event.getRawX();
            currentY = (int) event.getRawY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // The working rect is a copy, so adjustmentRect stays the drag-start reference
                // until ACTION_UP.
                adjustedRect = new Rect(adjustmentRect);
                indexOfPoint = adjustmentPointList.indexOf(v);
                dialogFrameObjectCurrentX = layoutParams.leftMargin;
                dialogFrameObjectCurrentY = layoutParams.topMargin;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Handles 0, 3 and 5 move the left edge. 0, 1 and 2 move the top, 2, 4 and 7 the
                // right, and 5, 6 and 7 the bottom.
                if (indexOfPoint == 0 || indexOfPoint == 3 || indexOfPoint == 5) {
                    // Example: minSize 100 and a right edge at 228 let the left edge go no further
                    // right than 128, however far the finger moves.
                    tmpInteger = currentX - downX + adjustmentRect.left;
                    if (tmpInteger > adjustedRect.right - minSize) {
                        adjustedRect.left = adjustedRect.right - minSize;
                    } else {
                        adjustedRect.left = tmpInteger;
                    }
                }
                if (indexOfPoint == 0 || indexOfPoint == 1 || indexOfPoint == 2) {
                    tmpInteger = currentY - downY + adjustmentRect.top;
                    if (tmpInteger > adjustedRect.bottom - minSize) {
                        adjustedRect.top = adjustedRect.bottom - minSize;
                    } else {
                        adjustedRect.top = tmpInteger;
                    }
                }
                if (indexOfPoint == 2 || indexOfPoint == 4 || indexOfPoint == 7) {
                    tmpInteger = currentX - downX + adjustmentRect.right;
                    if (tmpInteger < adjustedRect.left + minSize) {
                        adjustedRect.right = adjustedRect.left + minSize;
                    } else {
                        adjustedRect.right = tmpInteger;
                    }
                }
                if (indexOfPoint == 5 || indexOfPoint == 6 || indexOfPoint == 7) {
                    tmpInteger = currentY - downY + adjustmentRect.bottom;
                    if (tmpInteger < adjustedRect.top + minSize) {
                        adjustedRect.bottom = adjustedRect.top + minSize;
                    } else {
                        adjustedRect.bottom = tmpInteger;
                    }
                }
                // Live resize: layoutParams and the outer box update on each move.
                setAdjustmentObjectSize(adjustedRect, true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The final rect becomes the reference, and layout is applied once more.
                // reSetAdjustmentRect returns it to local coordinates, and reScaling rebuilds the
                // text box and outlines from the new frame size.
                adjustmentRect = new Rect(adjustedRect);
                setAdjustmentObjectSize(adjustmentRect, true);
                reSetAdjustmentRect();
                reScaling(parentWidth, parentHeight);
            }
            return true;
        }
    }
    /**
     * Resizes the text box from its handles with the same edge groups and minSize rule as the
     * frame handles. The result is also clamped to the outer box.
     */
    private class EditTextPointEventFunction implements OnTouchListener {
        private int currentX;
        private int currentY;
        private int downX;
        private int downY;
        private int indexOfPoint;
        private Rect adjustedRect;
        private int tmpInteger;
        public boolean onTouch(View v, MotionEvent event) {
            setAdjustmentVisibility(true);
            currentX = (int) event.getRawX();
            currentY = (int) event.getRawY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setAdjustmentVisibility(true);
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // Snapshot of the text rect and content margins. Moves are measured from them.
                adjustedRect = new Rect(editTextRect);
                indexOfPoint = editTextPointList.indexOf(v);
                contentLayoutCurrentX = contentLayoutParams.leftMargin;
                contentLayoutCurrentY = contentLayoutParams.topMargin;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (indexOfPoint == 0 || indexOfPoint == 3 || indexOfPoint == 5) {
                    tmpInteger = currentX - downX + editTextRect.left;
                    if (tmpInteger > adjustedRect.right - minSize) {
                        adjustedRect.left = adjustedRect.right - minSize;
                    } else {
                        adjustedRect.left = tmpInteger;
                    }
                }
                if (indexOfPoint == 0 || indexOfPoint == 1 || indexOfPoint == 2) {
                    tmpInteger = currentY - downY + editTextRect.top;
                    if (tmpInteger > adjustedRect.bottom - minSize) {
                        adjustedRect.top = adjustedRect.bottom - minSize;
                    } else {
                        adjustedRect.top = tmpInteger;
                    }
                }
                if (indexOfPoint == 2 || indexOfPoint == 4 || indexOfPoint == 7) {
                    tmpInteger = currentX - downX + editTextRect.right;
                    if (tmpInteger < adjustedRect.left + minSize) {
                        adjustedRect.right = adjustedRect.left + minSize;
                    } else {
                        adjustedRect.right = tmpInteger;
                    }
                }
                if (indexOfPoint == 5 || indexOfPoint == 6 || indexOfPoint == 7) {
                    tmpInteger = currentY - downY + editTextRect.bottom;
                    if (tmpInteger < adjustedRect.top + minSize) {
                        adjustedRect.bottom = adjustedRect.top + minSize;
                    } else {
                        adjustedRect.bottom = tmpInteger;
                    }
                }
                // This keeps the content layout's new leftMargin at 0 or more. When the layout
                // starts at 0, left is pinned to pointWidth/2, so the left edge does not move.
                if (contentLayoutCurrentX > 0) {
                    adjustedRect.left = Math.max((int) (-contentLayoutCurrentX + pointWidth / 2), adjustedRect.left);
                } else {
                    adjustedRect.left = (int) contentLayoutCurrentX + pointWidth / 2;
                }
                if (contentLayoutCurrentY > 0) {
                    adjustedRect.top = Math.max((int) (-contentLayoutCurrentY + pointHeight / 2), adjustedRect.top);
                } else {
                    adjustedRect.top = (int) (contentLayoutCurrentY) + pointHeight / 2;
                }
                // pointWidth equals pointHeight here, so this keeps the box's right edge at or
                // inside the outer width. Example: outer width 256, start margin 100, handle 56
                // limit right to 128, and the edge lands at 100 + 128 + 28 = 256.
                adjustedRect.right = Math.min((int) (-contentLayoutCurrentX) + mainLayoutParams.width - pointHeight / 2, adjustedRect.right);
                adjustedRect.bottom = Math.min((int) (-contentLayoutCurrentY) + mainLayoutParams.height - pointHeight / 2, adjustedRect.bottom);
                setEditTextSize(adjustedRect, true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Commits the rect, applies it once more, then puts editTextRect back in local
                // coordinates for the next drag.
                editTextRect = new Rect(adjustedRect);
                setEditTextSize(editTextRect, true);
                reSetEditTextRect();
            }
            return true;
        }
    }
    /**
     * Shows or hides both handle sets, both outline views and the settings bar together.
     */
    private void setAdjustmentVisibility(boolean open) {
        int mode = -1;
        if (open) {
            mode = View.VISIBLE;
        } else {
            mode = View.GONE;
        }
        //RectAdjust
        for (ImageView v : adjustmentPointList) {
            v.setVisibility(mode);
        }
        dialogFramDrawView.setVisibility(mode);
        //EditText
        for (ImageView v : editTextPointList) {
            v.setVisibility(mode);
        }
        editTextDrawView.setVisibility(mode);
        // Opening syncs the seek bar to the current angle. Its listener may then write FrameRotate
        // again.
        if (open) {
            rotationSeekBar.setProgress((int) frameRotateAngle);
            settingLayout.setVisibility(View.VISIBLE);
            settingLayout.bringToFront();
        } else {
            settingLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Everything below derives from layoutParams, so it must follow the base-class call. thisRect,
     * which hitTest reads, is refreshed here, in initial and on a body drag.
     */
    public void reScaling(int PushX, int PushY) {
        super.reScaling(PushX, PushY);
        int tempWidth = layoutParams.width;
        int DialogTempWidth = dialogFrameLayoutParams.width;
        // Stores the new parent size, which later scale-field and text size computations read.
        parentWidth = PushX;
        parentHeight = PushY;
        mainLayoutParams.width = layoutParams.width + pointWidth;
        mainLayoutParams.height = layoutParams.height + pointHeight;
        mainLayoutParams.leftMargin = layoutParams.leftMargin - pointWidth / 2;
        mainLayoutParams.topMargin = layoutParams.topMargin - pointHeight / 2;
        thisRect.left = layoutParams.leftMargin;
        thisRect.top = layoutParams.topMargin;
        thisRect.right = layoutParams.leftMargin + layoutParams.width;
        thisRect.bottom = layoutParams.topMargin + layoutParams.height;

        dialogFrameLayoutParams.width = layoutParams.width;
        dialogFrameLayoutParams.height = layoutParams.height;

        // The text box keeps its place inside the frame. Example: ratio 0.25 on a frame grown to
        // 400 wide gives a leftMargin of 100.
        contentLayoutParams.leftMargin = (int) (layoutParams.width * editTextScaleX);
        contentLayoutParams.topMargin = (int) (layoutParams.height * editTextScaleY);
        contentLayoutParams.width = (int) (layoutParams.width * editTextScaleWidth) + pointWidth;
        contentLayoutParams.height = (int) (layoutParams.height * editTextScaleHeight) + pointHeight;
        contentEditTextParams.leftMargin = pointWidth / 2;
        contentEditTextParams.topMargin = pointHeight / 2;
        contentEditTextParams.width = contentLayoutParams.width - pointWidth;
        contentEditTextParams.height = contentLayoutParams.height - pointHeight;
        // Text size follows the board size computed from the new parent size.
        contentEditText.setTextSize(currentSize / 10f * (float) CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        // Both outline rects are rebuilt for the new sizes before they are handed to their draw
        // views.
        adjustmentRect.left = pointWidth / 2;
        adjustmentRect.top = pointHeight / 2;
        adjustmentRect.right = layoutParams.width + pointWidth / 2;
        adjustmentRect.bottom = layoutParams.height + pointHeight / 2;
        dialogFramDrawView.eraseSection(adjustmentRect);
        editTextRect.left = pointWidth / 2;
        editTextRect.top = pointHeight / 2;
        editTextRect.right = contentLayoutParams.width - pointWidth / 2;
        editTextRect.bottom = contentLayoutParams.height - pointHeight / 2;
        editTextDrawView.eraseSection(editTextRect);
        this.requestLayout();
    }
    /**
     * Round trip with initial: the EditText width and height saved here are the text field's size
     * without handle padding. initial divides them by the saved frame size and adds the padding
     * back. FrameRotate, Contents and LayerIndex are written elsewhere when they change.
     */
    public HashMap<String, Object> getAttribute() {
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.X", contentLayoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.Y", contentLayoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Width", contentEditTextParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Height", contentEditTextParams.height);
        attributeDictionary.put("ContentsSize", currentSize);
        attributeDictionary.put("ContentsColor", currentColor);
        attributeDictionary.put("ContentsStyle", currentSytle);
        return attributeDictionary;
    }
    /**
     * Read by the caller to decide whether to remove this object after a hitTest pass.
     */
    public boolean shouldDelete() {
        return shouldDelete;
    }
    public void setShouldDelete(boolean shouldDelete) {
        this.shouldDelete = shouldDelete;
    }
    /**
     * Clears the flag and removes the dimming that hitTest applied.
     */
    public void cancleDelete() {
        shouldDelete = false;
        clearAnimation();
    }
    /**
     * Runs only while editing the book or in the teaching cloud mode. Otherwise shouldDelete keeps
     * its previous value.
     */
    public void hitTest(Rect wordPos) {
        if (Config.isTeachingCloud || GlobalSetting.isEditBook) {
            shouldDelete = Rect.intersects(wordPos, thisRect);
            if (shouldDelete) {
                // A zero-length animation from 0.7 to 0.7 that keeps its last frame holds the view
                // at 70% opacity as a marker.
                AlphaAnimation animation = new AlphaAnimation((float) 0.7, (float) 0.7);
                animation.setDuration(0);
                animation.setFillAfter(true); // Keep the last frame
                this.startAnimation(animation);
            } else {
                this.clearAnimation();
            }
        }
    }
    /**
     * Removes child views, recycles the background bitmap and detaches the settings bar from the
     * main layout. settingLayout is null afterwards, and setAdjustmentVisibility dereferences it,
     * so this object should not be shown again after erase.
     */
    public void erase() {
        this.removeAllViews();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (settingLayout != null) {
            Main.mainLayout.removeView(settingLayout);
            settingLayout.removeAllViews();
            settingLayout = null;
        }
    }
    public String getIdentifier() {
        return Identifier;
    }
    /**
     * Reapplies font, size and colour after the settings view changes currentSytle, currentSize or
     * currentColor.
     */
    public void resetFontStyle() {
        contentEditText.setTypeface(getTypefaceByString(currentSytle));
        contentEditText.setTextSize(currentSize / 10f * (float) CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        contentEditText.setTextColor(currentColor);
        contentEditText.invalidate();
    }
    /**
     * Unknown names fall back to the default typeface. Each call loads the font from assets again.
     */
    public Typeface getTypefaceByString(String currentSytle) {
        Typeface result = Typeface.DEFAULT;
        if (currentSytle.equals("DEFAULT")) {
            result = Typeface.DEFAULT;
        } else if (currentSytle.equals("kaiu")) {
            result = Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
        } else if (currentSytle.equals("msjh")) {
            result = Typeface.createFromAsset(context.getAssets(), "fonts/msjh.ttf");
        } else if (currentSytle.equals("arial")) {
            result = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        }
        return result;
    }
    /**
     * Text field that is also the drag handle for moving the text box inside the frame.
     */
    public class ContentEditText extends EditText {
        private float lastX;
        private float lastY;
        private GestureDetector GestureDetector;

        public ContentEditText(Context context) {
            super(context);
            // A one-pixel padding keeps the text near the outline drawn around it.
            this.setPadding(1, 1, 1, 1);
        }
        public boolean onTouchEvent(MotionEvent evt) {
            // Outside edit mode the touch is consumed without reaching EditText, so the text
            // cannot be focused or changed.
            if (!GlobalSetting.isEditBook) return true;
            setAdjustmentVisibility(true);
            switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Page scrolling is turned off while the text box is dragged and turned back
                    // on at up or cancel.
                    Main.ScrollView.setScrollEnable(false);
                    lastX = evt.getRawX();
                    lastY = evt.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Main.ScrollView.setScrollEnable(true);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves use the change since the previous event, and lastX/lastY are updated
                    // at once.
                    int tempX = (int) (evt.getRawX() - lastX);
                    int tempY = (int) (evt.getRawY() - lastY);
                    lastX = evt.getRawX();
                    lastY = evt.getRawY();
                    contentLayoutParams.topMargin += tempY;
                    contentLayoutParams.leftMargin += tempX;
                    // The box stays inside the outer view. Example: outer height 156, box height
                    // 80 and a topMargin pushed to 90 clamp to 76.
                    if (contentLayoutParams.topMargin < 0) {
                        contentLayoutParams.topMargin = 0;
                    } else if (contentLayoutParams.topMargin + contentLayoutParams.height > mainLayoutParams.height) {
                        contentLayoutParams.topMargin = mainLayoutParams.height - contentLayoutParams.height;
                    }
                    if (contentLayoutParams.leftMargin < 0) {
                        contentLayoutParams.leftMargin = 0;
                    } else if (contentLayoutParams.leftMargin + contentLayoutParams.width > mainLayoutParams.width) {
                        contentLayoutParams.leftMargin = mainLayoutParams.width - contentLayoutParams.width;
                    }
                    // Only the position ratios change, because a move keeps the size.
                    editTextScaleX = (double) contentLayoutParams.leftMargin / (double) layoutParams.width;
                    editTextScaleY = (double) contentLayoutParams.topMargin / (double) layoutParams.height;
                    this.requestLayout();
                    break;
            }
            // Passes the event on so cursor placement and editing still work during and after a
            // drag.
            return super.onTouchEvent(evt);
        }
        /**
         * The visibility test stores Contents only while editing. The null test covers text
         * changes in initial before editTextDrawView is created.
         */
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            if (attributeDictionary != null && editTextDrawView != null) {
                if (editTextDrawView.getVisibility() == View.VISIBLE) {
                    attributeDictionary.put("Contents", getText().toString());
                }
            }
        }
    }
    /**
     * Public so the owner can attach it. Any editor action ends editing and consumes the action.
     */
    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
            endFocus();
            return true;
        }
    };
    /**
     * Stored in the attribute map so it is saved along with the other attributes.
     */
    @Override
    public void setLayerIndex(int Integer) {
        attributeDictionary.put("LayerIndex", Integer);
    }
    /**
     * Absent means layer 0.
     */
    @Override
    public int getLayerIndex() {
        if (attributeDictionary.containsKey("LayerIndex")) {
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        } else {
            return 0;
        }
    }
    public String getXFileName() {
        return XFileName;
    }
    public void setXFileName(String XFileName) {
        this.XFileName = XFileName;
    }
    /**
     * Always asks before deletion.
     */
    public boolean deleteAsk() {
        return true;
    }
    /**
     * Skips a blank or single-space name. Otherwise it resolves the path through the loader and
     * deletes the file if it exists, logging only success.
     */
    public void deleteSourceFile() {
        if (!XFileName.equals("") && !XFileName.equals(" ")) {
            String filePath = Main.loader.getFilePath(XFileName);
            DebugMessage.informationLog(DEV, "deleteSourceFile", "deleteSourceFile filePath=" + filePath);
            File tmpFile = new File(filePath);
            boolean exists = (tmpFile.exists());
            if (exists) {
                boolean isDeleted = tmpFile.delete();
                if (isDeleted) {
                    DebugMessage.informationLog(DEV, "deleteSourceFile", "delete success");
                }
            }

        }
    }
    /**
     * The frame area. Dragging it moves the whole object by shifting layoutParams, the outer box
     * and thisRect together.
     */
    private class DialogFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener {
        private float lastX;
        private float lastY;
        private GestureDetector GestureDetector;

        public DialogFrameLayout(Context context) {
            super(context);
            // The detector's onDown returns true, which makes ACTION_DOWN report as handled, so
            // the following move and up events reach this view.
            GestureDetector = new GestureDetector(context, this);
        }
        public boolean onTouchEvent(MotionEvent evt) {
            // Outside edit mode the frame swallows touches without moving.
            if (!GlobalSetting.isEditBook) return true;
            setAdjustmentVisibility(true);
            switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Main.ScrollView.setScrollEnable(false);
                    lastX = evt.getRawX();
                    lastY = evt.getRawY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Main.ScrollView.setScrollEnable(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempX = (int) (evt.getRawX() - lastX);
                    int tempY = (int) (evt.getRawY() - lastY);
                    lastX = evt.getRawX();
                    lastY = evt.getRawY();
                    // Both margins move by the same delta, and the scale fields are refreshed so a
                    // later reScaling keeps the new position.
                    layoutParams.topMargin += tempY;
                    layoutParams.leftMargin += tempX;
                    // thisRect is offset, not rebuilt, since the size does not change during a
                    // move.
                    thisRect.offset(tempX, tempY);
                    scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
                    scaleY = (double) layoutParams.topMargin / (double) parentHeight;
                    mainLayoutParams.leftMargin = layoutParams.leftMargin - pointWidth / 2;
                    mainLayoutParams.topMargin = layoutParams.topMargin - pointHeight / 2;
                    this.requestLayout();
                    break;
            }
            // The return value comes from the gesture detector. For a down event it is true
            // through onDown.
            return GestureDetector.onTouchEvent(evt);
        }

        public boolean onDown(MotionEvent evt) {
            return true;
        }
        public boolean onFling(MotionEvent evt1, MotionEvent evt2, float X, float Y) {
            return false;
        }
        public void onLongPress(MotionEvent evt) {

        }
        public boolean onScroll(MotionEvent evt1, MotionEvent evt2, float X, float Y) {
            return true;
        }
        public void onShowPress(MotionEvent evt) {

        }
        public boolean onSingleTapUp(MotionEvent evt) {
            return true;
        }
    }
}
