/*
 * Displays a panorama as an element on an ebook whiteboard page. A background thread reads the
 * face images and extra-object entries from attributeDictionary, then posts a status to a handler
 * on the creating thread, which builds an OpenGL ES 2 surface with a screenshot overlay and a
 * cardboard button. Callers set the attribute dictionary and then call intital with the parent
 * size; that computes the layout from page-relative rates and starts the load, which can happen
 * only once per instance. Touches turn the view, and in edit mode a long press drags the box and a
 * two-finger pinch resizes it, with the box clamped back inside the parent when the finger lifts.
 * Position and size are kept as rates of the parent size, so reScaling can lay the view out again,
 * and getAttribute writes pixel values back.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.CardboardMode.CardboardActivity;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject.BaseExtraObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject.VideoObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomImageButton;

public class PanoramaObject extends RelativeLayout
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleAbleObject, ReleaseAbleObject,
        SyncAbleObject, UserCreateObject, LayerAbleChangedObject, ActionObject, WhiteboardObject {

    /**
     * Source of every setting read here, keyed by dotted names; it must be set through
     * setAttributeDictionary before intital, and getAttribute and setLayerIndex write back into
     * the same map.
     */
    protected HashMap<String, Object> attributeDictionary;
    private String identifier;
    /**
     * Margins and size of this view inside its parent, created by parseXml; drag, zoom,
     * autoFitToBound and reScaling all change this one object in place and then ask for a new
     * layout.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private final String DEV = "PanoramaObject";
    /**
     * Pixel size of the parent that the scaled rates are multiplied by; reScaling replaces it, and
     * it is the divisor when a moved or resized box is turned back into rates.
     */
    public int parentWidth = 0;
    public int parentHeight = 0;
    /**
     * Page number placed in the comma-separated sync message sent through Main.controller.
     */
    public int page;
    private double scaledX;// The horizontal coordinate rate divided by the width of the
    // page (horizontal coordinate / width of the page)
    private double scaledY;// The vertical coordinate rate divided by the height of the page (vertical coordinate / height of the page)
    private double scaledWidthRate;// Rate of change of width divided by page width (width (width) / width of page)
    private double scaledHeightRate;// The height of the change divided by the height of the page (high / page height)
    private ProgressBar progressBarInverse;
    private RelativeLayout.LayoutParams proLayoutInverse;
    Context context;
    private GestureDetector gestureDetector;
    /**
     * Position names of the loaded faces, in the same order as nonNullBitmapList.
     */
    private String[] texturePosition;
    /**
     * Panorama pixel size, 768 unless PanoramaSize.Width or PanoramaSize.Height is given; the load
     * thread copies it into each extra object and the cardboard button sends it on.
     */
    public int originalWidth = 768;
    public int originalHeight = 768;
    /**
     * Fixed at construction from GlobalSetting.isEditBook; when true, thisRect is created and kept
     * in step with the layout for hitTest.
     */
    private boolean editEnable = false;
    /**
     * While false, a spinner is shown during loading and the handler removes it.
     */
    private boolean loadV2 = false;
    /**
     * Bounds in parent pixels used by hitTest; created only in edit mode.
     */
    private Rect thisRect;
    /**
     * Last raw screen position of the first pointer; DRAG moves the view by the change since the
     * previous move event.
     */
    private float currentRawX, currentRawY;
    /**
     * Touch-down position inside this view; SCROLL measures the total drag from here, not the step
     * since the last event.
     */
    private float initialTouchedX, initialTouchedY;
    /**
     * Margins at the start of a gesture, used to compute modifypositionX and modifypositionY at
     * touch-down.
     */
    private int iniLeftMargin, iniTopMargin;
    /**
     * Width and height rates when the pinch began; each move multiplies these, not the running
     * rates, by the total scale so rounding does not build up.
     */
    private double currentScaledWidthRate, currentScaledHeightRate;
    /**
     * Set by hitTest when a delete rectangle covers this view, cleared by cancleDelete.
     */
    private boolean shouldDelete;
    private FullScreenViewController fullScreenViewController;

    /**
     * SCROLL turns the panorama, DRAG moves the box, ZOOM resizes it, and NONE makes move events
     * do nothing.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int SCROLL = 3;
    /**
     * Offset from raw screen coordinates to parent coordinates, taken at touch-down as raw minus
     * local minus left margin. Example: raw 500, local 40 and margin 100 give 360, so with no
     * scaling the ZOOM formula gives 500 - 40 - 360 = 100, the same margin.
     */
    private double modifypositionX = 0;
    private double modifypositionY = 0;

    /**
     * Ratio of the current finger distance to the starting one during a pinch.
     */
    private float scaleRate;


    /**
     * Starting finger distance; the initial 1 is replaced at ACTION_POINTER_DOWN, and a pinch
     * starts only when it is over 10 pixels.
     */
    private float originalDistanceBetweenTwoTouchPoints = 1f;
    /**
     * Midpoint of the two fingers at pinch start, in view coordinates.
     */
    private PointF originalMiddlePointsBetweenTwoTouchPoints = new PointF();
    /**
     * Current midpoint in raw screen coordinates, refreshed on each pinch move.
     */
    private PointF middlePointBetweenTwoTouchPoints = new PointF();


    /**
     * Null until the images have loaded and setAllView has run; touch code checks it before using
     * the GL view or the renderer.
     */
    public GLSurfaceView glSurface = null;
    private OpenGLRenderer glRender = null;
    /**
     * Full-size image stacked above the GL view and handed to the renderer through
     * setScreenshotParams; it is shown while dragging or pinching and hidden while turning.
     */
    private ImageView screenshotImageView = null;
    /**
     * View direction kept across rebuilds: copied into the renderer in setAllView and read back
     * from it when a touch ends.
     */
    public double horizontalViewAngle = 0;
    public double verticalViewAngle = 90;
    private CustomImageButton cardboardButton = null;
    /**
     * JSON passed to the cardboard activity: each loaded position maps to the image's full file
     * path, and each face with extras has a "<face>Extra" array of its raw entries.
     */
    private JSONObject cardboardObjectList = null;
    /**
     * Raw extra-object lists by face key, taken from SubPanoramaObjectList.
     */
    public HashMap<String, Object> subPanoramaObjectList = null;
    /**
     * Built extra objects by face key; only entries whose FormatterType matches one of four
     * strings produce an object.
     */
    public HashMap<String, List<BaseExtraObject>> extraObjectList = null;
    /**
     * Passed to the constructor of each extra object.
     */
    public float cubeSize = 4;
    /**
     * Set by the handler after a full load; setAllView does nothing until then, so an early
     * startAction has no effect.
     */
    private boolean pictureHasLoaded = false;
    public ImageSection imageSection = null;
    /**
     * Only the images that loaded, packed without gaps; handed to the renderer as textures and
     * recycled in release.
     */
    private Bitmap[] nonNullBitmapList;
    /**
     * Started at the end of parseXml. A Thread can be started only once, so parseXml must not run
     * twice on one instance. The thread ends by posting Load_Complete or Load_Failed to
     * imageLoadingHandler.
     */
    private Thread loadImageThread = new Thread() {
        @Override
        public void run() {
            // Background priority keeps image decoding from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            try {
                Bitmap[] tmpBitmapList;
                int i, k = 0;
                ArrayList XFileNameList = (ArrayList) attributeDictionary.get("XFileNameList");

                // Without a file list the thread returns without posting anything, so the spinner
                // stays and no GL view is built.
                if (XFileNameList == null) {
                    return;
                }

                int cubeCount = XFileNameList.size();
                tmpBitmapList = new Bitmap[cubeCount];
                String[] tmpTexturePosition = new String[cubeCount];

                // First pass: load each image. A failure leaves a null slot and an empty position
                // and is not counted in k; a success records the position and its full path for
                // cardboard mode.
                cardboardObjectList = new JSONObject();
                for (i = 0; i < cubeCount; i++) {
                    String xFileName = ((HashMap<Object, Object>) XFileNameList.get(i)).get("XFileName").toString();

                    if (Main.loader.LoadImage(xFileName) == null) {
                        DebugMessage.informationLog(DEV, "loadImageThread", "bitmap==null  i=" + i);
                        tmpBitmapList[i] = null;
                        tmpTexturePosition[i] = "";
                    } else {
                        // LoadImage is called again here, so the stored bitmap is the second
                        // result, not the one tested above.
                        tmpBitmapList[i] = Main.loader.LoadImage(xFileName);
                        tmpTexturePosition[i] = ((HashMap<Object, Object>) XFileNameList.get(i)).get("Position").toString();
                        k += 1;

                        // Full path is the target directory, the resource directory and the file
                        // name, joined by the platform separator.
                        String imgXFilePath = jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath() + File.separator + jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + File.separator + xFileName;
                        cardboardObjectList.put(tmpTexturePosition[i], imgXFilePath);
                    }
                }

                // Second pass packs the k loaded images to the front. Example: with six names and
                // the third one failing, k is 5 and the fourth name maps to index 2 in
                // XFileNameDic.
                nonNullBitmapList = new Bitmap[k];
                texturePosition = new String[k];
                k = 0;
                for (i = 0; i < cubeCount; i++) {
                    if (tmpBitmapList[i] == null) {
                        continue;
                    }
                    nonNullBitmapList[k] = tmpBitmapList[i];
                    texturePosition[k] = tmpTexturePosition[i];

                    // Each branch maps the file name to its packed index k, under the same lock
                    // that jumpToImagePath takes.
                    if (jalsanor.hamastars.ebook.Loader.Config.isPictureScrollDetailEnable) {
                        HashMap<Object, Object> itemDic = (HashMap<Object, Object>) XFileNameList.get(i);
                        synchronized (XFileNameDic) { XFileNameDic.put(itemDic.get("XFileName").toString(), k); }
                    } else {
                        synchronized (XFileNameDic) { XFileNameDic.put(((HashMap<Object, Object>) XFileNameList.get(i)).get("XFileName").toString(), k); }
                    }
                    k++;
                }

                // Extras are optional; each non-null face list gets a JSON array for cardboard
                // mode and a list of built objects.
                if (attributeDictionary.containsKey("SubPanoramaObjectList")) {
                    subPanoramaObjectList = (HashMap<String, Object>) attributeDictionary.get("SubPanoramaObjectList");

                    if (subPanoramaObjectList != null) {
                        extraObjectList = new HashMap<String, List<BaseExtraObject>>();
                        for (String faceHashKey : subPanoramaObjectList.keySet()) {
                            List<Object> subPanoramaObjectListElement = (List<Object>) subPanoramaObjectList.get(faceHashKey);
                            if (subPanoramaObjectListElement != null) {
                                JSONArray faceExtraObjectsArray = new JSONArray();
                                cardboardObjectList.put(faceHashKey + "Extra", faceExtraObjectsArray);

                                List<BaseExtraObject> faceExtraObjects = new ArrayList<>();
                                extraObjectList.put(faceHashKey, faceExtraObjects);

                                for (int p = 0; p < subPanoramaObjectListElement.size(); p++) {
                                    HashMap<Object, Object> faceObject = (HashMap<Object, Object>) subPanoramaObjectListElement.get(p);
                                    // Every entry goes into the JSON array, even one with no
                                    // FormatterType or an unknown type, so cardboard mode can see
                                    // more entries than extraObjectList holds.
                                    faceExtraObjectsArray.put(JSONOperation.hashMapToJsonObject(faceObject));

                                    if (!faceObject.containsKey("FormatterType")) {
                                        continue;
                                    }

                                    // The four branches differ only in the class built; each
                                    // object gets its attribute map, face key and panorama size.
                                    // Any other type string is skipped.
                                    String formatterType = faceObject.get("FormatterType").toString();
                                    if (formatterType.equals("Wellero.AddIns.Whiteboard.PictureObjectFormatter")) {
                                        PictureObject pictureObject = new PictureObject(context, cubeSize);
                                        pictureObject.attributes = faceObject;
                                        pictureObject.face = faceHashKey;
                                        pictureObject.originalWidth = originalWidth;
                                        pictureObject.originalHeight = originalHeight;

                                        faceExtraObjects.add(pictureObject);
                                    } else if (formatterType.equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")) {
                                        VideoObject videoObject = new VideoObject(context, cubeSize);
                                        videoObject.attributes = faceObject;
                                        videoObject.face = faceHashKey;
                                        videoObject.originalWidth = originalWidth;
                                        videoObject.originalHeight = originalHeight;

                                        faceExtraObjects.add(videoObject);
                                    } else if (formatterType.equals("Wellero.AddIns.Whiteboard.RotationImageObjectFormatter")) {
                                        RotationImageObject rotationImageObject = new RotationImageObject(context, cubeSize);
                                        rotationImageObject.attributes = faceObject;
                                        rotationImageObject.face = faceHashKey;
                                        rotationImageObject.originalWidth = originalWidth;
                                        rotationImageObject.originalHeight = originalHeight;

                                        faceExtraObjects.add(rotationImageObject);
                                    } else if (formatterType.equals("Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter")) {
                                        AdditionalFileObject additionalFileObject = new AdditionalFileObject(context, cubeSize);
                                        additionalFileObject.face = faceHashKey;
                                        additionalFileObject.attributes = faceObject;
                                        additionalFileObject.originalWidth = originalWidth;
                                        additionalFileObject.originalHeight = originalHeight;

                                        faceExtraObjects.add(additionalFileObject);
                                    }
                                }

                            }
                        }
                    }
                }

                // Sent only when the whole load finishes. On an exception a failure is posted, so
                // the spinner is removed and the GL view is not built.
                sendMessage("Load_Complete");
            } catch (Exception e) {
                // Any exception in either pass lands here, such as a missing XFileName or Position
                // entry or a failed cast of a dictionary entry.
                DebugMessage.errorLog("GalleryViewPager", "loadImageThread", "Exception: " + e.toString());
                sendMessage("Load_Failed");
            }
        }
    };
    /**
     * Wraps the status text in a Bundle under the key data, which handleMessage compares.
     */
    private void sendMessage(String data) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        imageLoadingHandler.sendMessage(message);
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * this view; every view change after loading happens here rather than on the load thread.
     */
    private Handler imageLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData().get("data").toString().equals("Load_Complete")) {
                // The gesture detector is created only now, so until loading ends onTouchEvent
                // falls back to the base class.
                gestureDetector = new GestureDetector(context, PanoramaObject.this);
                // The controller gets the shared layout params and this view; doubleTapAction
                // relies on it, so that path needs a completed load.
                fullScreenViewController = new FullScreenViewController(layoutParams);
                fullScreenViewController.setThisLayout(PanoramaObject.this);

                if (!loadV2) {
                    PanoramaObject.this.removeView(progressBarInverse);
                }

                // Must be set before setAllView, which checks it.
                pictureHasLoaded = true;
                setAllView();
            } else if (msg.getData().get("data").toString().equals("Load_Failed")) {
                if (!loadV2) {
                    PanoramaObject.this.removeView(progressBarInverse);
                }
            }
        }
    };


    /**
     * Holds the most recently constructed instance. The handler and setAllView add and remove
     * views on this, not on it.
     */
    public static PanoramaObject panoramaObject;
    /**
     * File name to packed texture index, filled by the load thread and read by jumpToImagePath.
     */
    private HashMap<String, Integer> XFileNameDic;
    /**
     * Registers itself as the static latest instance, creates the file-name map used by the load
     * thread, and turns on editing when the book is in edit mode.
     */
    public PanoramaObject(Context mContext) {
        super(mContext);
        context = mContext;
        panoramaObject = this;
        XFileNameDic = new HashMap<String, Integer>();

        if (GlobalSetting.isEditBook) {
            editEnable = true;
        }

        DebugMessage.functionLog(DEV, "PanoramaObject Constructor");
    }
    @Override
    public void setAttributeDictionary(HashMap<String, Object> attr) {
        attributeDictionary = attr;
    }

    /**
     * Entry point after setAttributeDictionary: stores the parent pixel size that parseXml
     * multiplies the rates by.
     */
    public void intital(int pw, int ph) {
        parentWidth = pw;
        parentHeight = ph;

        parseXml();
    }

    /**
     * Converts page-relative bounds to pixels. Example: X 100 on an initial width of 1000 gives
     * scaledX 0.1, so an 800-pixel parent gets leftMargin 80, and a width of 500 of 1000 becomes
     * 400 pixels.
     */
    public void parseXml() {
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        scaledX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaledY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        scaledWidthRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaledHeightRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());


        DebugMessage.informationLog(DEV, "parseXml", attributeDictionary.toString());

        layoutParams.leftMargin = (int) (parentWidth * scaledX);
        layoutParams.topMargin = (int) (parentHeight * scaledY);

        layoutParams.width = (int) (parentWidth * scaledWidthRate);
        layoutParams.height = (int) (parentHeight * scaledHeightRate);

        layoutParams.rightMargin = Integer.MIN_VALUE + 1;
        layoutParams.bottomMargin = Integer.MIN_VALUE + 1;


        // A bad PanoramaSize value is logged and the value held before it is kept; the bounds and
        // Identifier keys are parsed outside this try, so they must be present and numeric.
        try {
            if (attributeDictionary.containsKey("PanoramaSize.Width")) {
                originalWidth = Integer.parseInt(attributeDictionary.get("PanoramaSize.Width").toString());
            }

            if (attributeDictionary.containsKey("PanoramaSize.Height")) {
                originalHeight = Integer.parseInt(attributeDictionary.get("PanoramaSize.Height").toString());
            }
        } catch (Exception e) {
            DebugMessage.errorLog("GalleryViewPager", "parseXml", "Exception: " + e.toString());
        }

        identifier = attributeDictionary.get("Identifier").toString();

        // Rotate is read as degrees, the unit setRotation takes.
        if (attributeDictionary.containsKey("Rotate")) {
            setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }

        // Edit mode needs the starting hit-test rectangle and margins before any touch arrives.
        if (editEnable == true) {
            thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
            iniLeftMargin = layoutParams.leftMargin;
            iniTopMargin = layoutParams.topMargin;
        }

        // The spinner is 50 dp-scaled pixels square and centered; it stays until the handler
        // removes it or setAllView clears all children.
        if (!loadV2) {
            progressBarInverse = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
            proLayoutInverse = new RelativeLayout.LayoutParams((int) (50 * CheckDeviceLayout.scaledRatioByDpi()), (int) (50 * CheckDeviceLayout.scaledRatioByDpi()));
            proLayoutInverse.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBarInverse.setLayoutParams(proLayoutInverse);

            this.addView(progressBarInverse);
        }

        // Layout params are set before the thread starts, because the handler hands this same
        // object to FullScreenViewController.
        setLayoutParams(layoutParams);

        loadImageThread.start();
    }

    /**
     * Rebuilds every child from scratch on each call, adding the GL surface, the screenshot
     * overlay and then the cardboard button, so the overlay and the button lie above the GL view.
     */
    private void setAllView() {
        if (pictureHasLoaded) {
            this.removeAllViews();

            glSurface = new GLSurfaceView(context);
            // OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil.
            glSurface.setEGLContextClientVersion(2);
            glSurface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

            glRender = new OpenGLRenderer(context, this);
            glRender.setTextureList(nonNullBitmapList);

            // Restores the saved view direction so a rebuild starts where the last touch left it;
            // changeView(0, 0) applies it with no drag offset.
            glRender.currentHorizontalViewAngle = horizontalViewAngle;
            glRender.currentVerticalViewAngle = verticalViewAngle;
            glRender.changeView(0, 0);


            this.addView(glSurface);
            screenshotImageView = new ImageView(context);
            screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            LayoutParams lpImage = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(screenshotImageView, lpImage);
            // Uses the current view size, which is zero if this view has not been laid out yet.
            glRender.setScreenshotParams(getWidth(), getHeight(), screenshotImageView);

            // setRenderer starts the GL thread and must come before any setRenderMode call on this
            // surface.
            glSurface.setRenderer(glRender);

            Main.controller.motherBoardContainer.reSizeStart();

            cardboardButton = new CustomImageButton(context);
            cardboardButton.setBackground(LoadAssetsImage.loadBitmap("cardboardButton.png"));

            // Square button a seventh of the view width, for example 100 pixels on a 700-pixel
            // view, in the bottom-right corner; reScaling recomputes it the same way.
            LayoutParams cardboardButtonParam = new LayoutParams(layoutParams.width / 7, layoutParams.width / 7);
            cardboardButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cardboardButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.addView(cardboardButton, cardboardButtonParam);

            cardboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cardboard mode needs both accelerometer and gyroscope
                    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                    // Cardboard mode needs a device with both sensors; if there is no sensor
                    // service, the result is false and a warning dialog is shown with localized
                    // text and fallback strings.
                    boolean isGyroscopSensorSupport = sensorManager != null &&
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null &&
                            sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
                    if (isGyroscopSensorSupport != false) {
                        Intent intent = new Intent();
                        // If loading never built the JSON, the activity starts without extras;
                        // otherwise the panorama size is added and the whole object goes in as the
                        // string extra attributes.
                        if (cardboardObjectList != null) {
                            try {
                                cardboardObjectList.put("panoramaWidth", originalWidth);
                                cardboardObjectList.put("panoramaHeight", originalHeight);
                            } catch (org.json.JSONException JE) {
                                DebugMessage.errorLog("GalleryViewPager", "setAllView", "JSONException: " + JE.toString());
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("attributes", cardboardObjectList.toString());
                            intent.putExtras(bundle);
                        }

                        intent.setClass(context, CardboardActivity.class);
                        context.startActivity(intent);
                    } else {
                        AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
                        mDialog.setTitle(Utility.getString("warningMsg", "注意"));
                        mDialog.setMessage(Utility.getString("noGyroscope", "沒有陀螺儀，無法使用此功能"));
                        mDialog.setNegativeButton(Utility.getString("okMsg", "確定"), null);
                        mDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Returning true lets the detector keep tracking the gesture, and onTouchEvent returns this
     * value, so the view keeps receiving the rest of the touch.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    /**
     * Double taps are consumed but do nothing; doubleTapAction is reached only through startSync.
     */
    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {


        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {


        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * In edit mode a long press turns the gesture into a DRAG unless a pinch is running: the
     * screenshot covers the GL view and the view is dimmed until ACTION_UP clears the animation.
     */
    @Override
    public void onLongPress(MotionEvent arg0) {
        if (!GlobalSetting.isEditBook || mode == ZOOM) {
            return;
        }

        mode = DRAG;
        screenshotImageView.setVisibility(View.VISIBLE);
        // A zero-length animation with fill-after holds the alpha at 0.5.
        AlphaAnimation alpha = new AlphaAnimation((float) 0.5, (float) 0.5);
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        startAnimation(alpha);
    }


    /**
     * Turning is done in onTouchEvent from raw positions; this only keeps the gesture consumed.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    /**
     * Lets the full-screen controller act first, then reads the global mode: origin sends
     * NORMAL_MODE and any other mode sends FULLSCREEN_MODE, but only when screen sync is on and
     * this device is a sender or observable. With introductionViewVer3 set the message is
     * identifier:MODE, otherwise page,identifier,MODE.
     */
    private void doubleTapAction() {
        fullScreenViewController.doubleTapEvent();
        if (jalsanor.hamastars.ebook.utility.GlobalSetting.pictureFullscreenMode == jalsanor.hamastars.ebook.utility.GlobalSetting.VideoFullScreenMode.origin) {
            //normalMode
            if (jalsanor.hamastars.ebook.Loader.Config.screenSynchronousEnable == true) {
                if (jalsanor.hamastars.ebook.utility.GlobalSetting.screenSynState == jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState.screenSynStateSender
                        || jalsanor.hamastars.ebook.utility.GlobalSetting.screenSynObserveState == jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                    if (introductionViewVer3 != null) {
                        introductionViewVer3.sendBookSyncMessage(identifier + ":" + "NORMAL_MODE");
                    } else {
                        Main.controller.sendBookSyncMessage(page + "," + identifier + "," + "NORMAL_MODE");
                    }
                }
            }
        } else {
            //fullScreenMode
            if (jalsanor.hamastars.ebook.Loader.Config.screenSynchronousEnable == true) {
                if (jalsanor.hamastars.ebook.utility.GlobalSetting.screenSynState == jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState.screenSynStateSender
                        || jalsanor.hamastars.ebook.utility.GlobalSetting.screenSynObserveState == jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                    if (introductionViewVer3 != null) {
                        introductionViewVer3.sendBookSyncMessage(identifier + ":" + "FULLSCREEN_MODE");
                    } else {
                        Main.controller.sendBookSyncMessage(page + "," + identifier + "," + "FULLSCREEN_MODE");
                    }
                }
            }
        }
    }

    /**
     * When set, sync messages go through this object instead of Main.controller and leave out the
     * page number.
     */
    private SyncAbleObject introductionViewVer3;

    /**
     * Runs its own mode handling first, then hands the event to the gesture detector so a long
     * press can switch to DRAG; a ZOOM move returns early and skips the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_DOWN:
                DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_DOWN");
                // Page scrolling is off for the whole touch and is turned back on at ACTION_UP or
                // ACTION_CANCEL.
                Main.ScrollView.setScrollEnable(false);
                DebugMessage.informationLog(DEV, "onTouchEvent", "onInterceptTouchEvent ACTION_DOWN");
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                initialTouchedX = event.getX();
                initialTouchedY = event.getY();
                if (GlobalSetting.isEditBook) {
                    // Computed only in edit mode, because only the pinch uses it.
                    modifypositionX = currentRawX - initialTouchedX - iniLeftMargin;
                    modifypositionY = currentRawY - initialTouchedY - iniTopMargin;
                }
                // Once the GL view exists, each touch starts as SCROLL; the view redraws
                // continuously while turning and the static screenshot is hidden.
                if (glSurface != null) {
                    mode = SCROLL;
                    glSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    glSurface.setVisibility(View.VISIBLE);
                    screenshotImageView.setVisibility(View.INVISIBLE);
                }

                break;
            // A second finger stops turning; in edit mode a spread over 10 pixels starts a pinch
            // from the current rates and midpoint, and the screenshot replaces live rendering.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = NONE;
                if (GlobalSetting.isEditBook) {
                    originalDistanceBetweenTwoTouchPoints = distanceBetweenTwoTouchPoints(event);
                    if (originalDistanceBetweenTwoTouchPoints > 10f) {
                        mode = ZOOM;
                        currentScaledWidthRate = scaledWidthRate;
                        currentScaledHeightRate = scaledHeightRate;
                        DebugMessage.informationLog(DEV, "onTouchEvent", "curr=" + currentScaledWidthRate + ", " + currentScaledHeightRate);
                        setMiddlePointBetweenTwoTouchPoints(originalMiddlePointsBetweenTwoTouchPoints, event);
                        if (glSurface != null) {
                            screenshotImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            // Lifting one of two fingers ends the pinch, and moves do nothing until a new touch
            // begins.
            case MotionEvent.ACTION_POINTER_UP:
                screenshotImageView.setVisibility(View.VISIBLE);
                mode = NONE;
                break;
            // At gesture end page scrolling comes back on; in edit mode the box is clamped to the
            // parent and the dimming removed. If a mode was active, the view angles are saved and
            // a fresh screenshot is requested for the overlay.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Main.ScrollView.setScrollEnable(true);
                if (GlobalSetting.isEditBook) {
                    autoFitToBound();
                    iniLeftMargin = layoutParams.leftMargin;
                    iniTopMargin = layoutParams.topMargin;
                    this.clearAnimation();
                }

                if (glSurface != null && mode != NONE) {
                    horizontalViewAngle = glRender.currentHorizontalViewAngle;
                    verticalViewAngle = glRender.currentVerticalViewAngle;
                    glRender.setScreenshotParams(getWidth(), getHeight(), screenshotImageView);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // DRAG moves by the raw change since the last event and stores the position as
                // rates so reScaling keeps it. Example: a 30-pixel move right from margin 80 on an
                // 800-pixel parent gives 110 and scaledX 0.1375.
                if (mode == DRAG) {
                    int offsetX = (int) (event.getRawX() - currentRawX);
                    int offsetY = (int) (event.getRawY() - currentRawY);
                    currentRawX = event.getRawX();
                    currentRawY = event.getRawY();


                    layoutParams.topMargin += offsetY;
                    layoutParams.leftMargin += offsetX;
                    iniLeftMargin = layoutParams.leftMargin;
                    iniTopMargin = layoutParams.topMargin;
                    scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
                    scaledY = (double) layoutParams.topMargin / (double) parentHeight;
                    requestLayout();
                } else if (mode == ZOOM) {
                    // Scale is the total since the pinch started. Example: fingers going from 100
                    // to 150 pixels apart give 1.5, so a width rate of 0.5 becomes 0.75. The
                    // margins keep the point under the fingers over the same spot of the content.
                    scaleRate = distanceBetweenTwoTouchPoints(event) / originalDistanceBetweenTwoTouchPoints;
                    setRawMiddlePointBetweenTwoTouchPoints(middlePointBetweenTwoTouchPoints, event);

                    layoutParams.leftMargin = (int) (middlePointBetweenTwoTouchPoints.x
                            - originalMiddlePointsBetweenTwoTouchPoints.x * scaleRate - modifypositionX);
                    layoutParams.topMargin = (int) (middlePointBetweenTwoTouchPoints.y
                            - originalMiddlePointsBetweenTwoTouchPoints.y * scaleRate - modifypositionY);

                    scaledWidthRate = currentScaledWidthRate * (double) scaleRate;
                    scaledHeightRate = currentScaledHeightRate * (double) scaleRate;

                    scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
                    scaledY = (double) layoutParams.topMargin / (double) parentHeight;

                    // reScaling turns the new rates back into pixels against the unchanged parent
                    // size.
                    reScaling(parentWidth, parentHeight);
                    return true;
                } else if (mode == SCROLL) {
                    float updateX = (this.initialTouchedX - x) / (float) this.getWidth();
                    float updateY = (this.initialTouchedY - y) / (float) this.getHeight();
                    glRender.changeView(updateX, updateY);
                }
                break;
        }


        // Before loading ends there is no detector, and the base class result decides whether the
        // rest of the touch reaches this view.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Reads pointers 0 and 1, so it is called only where a second finger is down: pointer-down and
     * ZOOM moves.
     */
    private float distanceBetweenTwoTouchPoints(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void setMiddlePointBetweenTwoTouchPoints(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * getRawX is the first pointer's screen position; adding half the gap to the second pointer
     * gives the midpoint on screen. Example: raw 500 with view x values 40 and 140 gives 550.
     */
    private void setRawMiddlePointBetweenTwoTouchPoints(PointF point, MotionEvent event) {
        PointF diffPoint = new PointF();
        diffPoint.x = (event.getX(1) - event.getX(0)) / 2;
        diffPoint.y = (event.getY(1) - event.getY(0)) / 2;

        float x = event.getRawX() + diffPoint.x;
        float y = event.getRawY() + diffPoint.y;
        point.set(x, y);
    }

    /**
     * Brings the box back inside the parent after a drag or pinch, shrinking width and height by
     * one factor so their ratio stays the same apart from integer truncation, then moving the box
     * in.
     */
    protected void autoFitToBound() {
        if (!GlobalSetting.isEditBook) {
            return;
        }


        double ratioBefore = 0.0, ratio = 0.0, widthRate = 0.0, heightRate = 0.0;
        int l = layoutParams.leftMargin;
        int t = layoutParams.topMargin;
        int w = layoutParams.width;
        int h = layoutParams.height;
        ratioBefore = (double) layoutParams.width / (double) layoutParams.height;
        DebugMessage.informationLog(DEV, "autoFitToBound", "pre " + l + "," + t + "," + w + "," + h + "   ratio=" + ratioBefore);

        // already inside the parent, only the hit-test bounds need refreshing
        if ((l >= 0) && (l + w <= parentWidth) && (t >= 0) && (t + h <= parentHeight)) {
            if (editEnable) thisRect.set(l, t, l + w, t + h);
            return;
        }

        // Shrink so that it fits inside the parent
        if (w > parentWidth || h > parentHeight) {
            // Example: parent 800 x 600 and box 1000 x 500 give ratios 0.8 and 1.2; the smaller,
            // 0.8, yields 800 x 400. The compound assignments truncate to int.
            double ratioX = (double) parentWidth / (double) w;
            double ratioY = (double) parentHeight / (double) h;
            double lessRatio = Math.min(ratioX, ratioY);
            w *= lessRatio;
            h *= lessRatio;
            layoutParams.width = w;
            layoutParams.height = h;

            widthRate = (double) layoutParams.width / (double) parentWidth;
            heightRate = (double) layoutParams.height / (double) parentHeight;
            scaledWidthRate = widthRate;
            scaledHeightRate = heightRate;
        }

        // The box fits after any shrink, so these shifts never push it past the opposite edge.
        // Example: left -50 becomes 0, and left 500 with width 400 on an 800-pixel parent becomes
        // 400.
        if (l < 0) {
            l = 0;
        }
        if (t < 0) {
            t = 0;
        }
        if (l + w > parentWidth) {
            l = parentWidth - w;
        }
        if (t + h > parentHeight) {
            t = parentHeight - h;
        }
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        ratio = (double) layoutParams.width / (double) layoutParams.height;
        DebugMessage.informationLog(DEV, "autoFitToBound", "aft " + l + "," + t + "," + w + "," + h + "   ratio=" + ratio);

        // Rates are updated from the clamped pixels before reScaling lays them out again.
        scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
        scaledY = (double) layoutParams.topMargin / (double) parentHeight;
        DebugMessage.informationLog(DEV, "autoFitToBound", "aft parentWidth=" + parentWidth + " parentHeight=" + parentHeight);
        reScaling(parentWidth, parentHeight);
    }


    /**
     * Rebuilds the GL views; does nothing before the load completes.
     */
    @Override
    public void startAction() {
        setAllView();
    }

    /**
     * Pauses the GL surface's render thread; startAction builds a new surface rather than resuming
     * this one.
     */
    @Override
    public void stopAction() {
        if (glSurface != null) {
            glSurface.onPause();
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * A missing LayerIndex counts as layer 0; a non-numeric value throws.
     */
    @Override
    public int getLayerIndex() {
        return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }

    @Override
    public void setLayerIndex(int index) {
        attributeDictionary.put("LayerIndex", index);

    }

    /**
     * Writes the current pixel bounds and the parent size as InitialTargetSize, so parseXml on the
     * saved map gives the same rates back. Example: margin 110 with parent 800 saves 110 and 800,
     * and 110 / 800 is 0.1375 again.
     */
    @Override
    public HashMap<String, Object> getAttribute() {
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);

        attributeDictionary.put("InitialTargetSize.Width", parentWidth);
        attributeDictionary.put("InitialTargetSize.Height", parentHeight);

        return attributeDictionary;
    }

    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public void setShouldDelete(boolean s) {
        shouldDelete = s;
    }

    @Override
    public void cancleDelete() {
        shouldDelete = false;
        this.clearAnimation();
    }

    /**
     * Acts only in edit mode: marks this view for deletion when the given rectangle touches
     * thisRect and shows it at 0.7 opacity, otherwise clears the mark and the dimming.
     */
    @Override
    public void hitTest(Rect r) {
        if (editEnable) {
            shouldDelete = Rect.intersects(r, thisRect);

            if (shouldDelete) {
                AlphaAnimation alpha = new AlphaAnimation((float) 0.7, (float) 0.7);
                alpha.setDuration(0);
                alpha.setFillAfter(true);
                startAnimation(alpha);
            } else {
                this.clearAnimation();
            }
        }
    }


    /**
     * XFileName: anywhere in the text jumps by file name, taking everything after the tag.
     * FULLSCREEN_MODE sets origin and NORMAL_MODE sets fullScreenLevelOne before calling
     * doubleTapAction; any other text is only logged.
     */
    @Override
    public void startSync(String params) {
        DebugMessage.informationLog(DEV, "startSync", "params=" + params);

        if (params.indexOf("XFileName:") != -1) {
            int index = params.indexOf("XFileName:") + "XFileName:".length();
            jumpToImagePath(params.substring(index, params.length()));
        } else if (params.equals("FULLSCREEN_MODE")) {
            jalsanor.hamastars.ebook.utility.GlobalSetting.pictureFullscreenMode = jalsanor.hamastars.ebook.utility.GlobalSetting.VideoFullScreenMode.origin;
            doubleTapAction();
        } else if (params.equals("NORMAL_MODE")) {
            jalsanor.hamastars.ebook.utility.GlobalSetting.pictureFullscreenMode = jalsanor.hamastars.ebook.utility.GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
            doubleTapAction();
        }
    }

    @Override
    public void sendBookSyncMessage(String message) {

    }

    /**
     * Looks up the packed index stored by the load thread; unknown names are only logged.
     */
    public void jumpToImagePath(String path) {
        DebugMessage.informationLog(DEV, "jumpToImagePath", "jumpToImagePath XFileName=" + path);
        synchronized (XFileNameDic) {
            if (XFileNameDic.containsKey(path)) {
                int index = XFileNameDic.get(path).intValue();
                jumpToIndex(index);
            } else {
                DebugMessage.informationLog(DEV, "jumpToImagePath", "jumpToImagePath XFileNameDic does not containKey " + path);
            }
        }
    }

    /**
     * Only logs the index; no view change happens here.
     */
    public void jumpToIndex(int index) {
        DebugMessage.informationLog(DEV, "jumpToIndex", "jumpToIndex index=" + index);

    }

    /**
     * Switches rendering to on demand, clears the name map, recycles every loaded bitmap, releases
     * and drops each extra object, pauses the GL surface and releases the button. The recycled
     * bitmaps cannot be drawn again, so startAction must not follow release.
     */
    @Override
    public void release() {
        if (glSurface != null) {
            glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        XFileNameDic.clear();

        if (nonNullBitmapList != null) {
            for (int i = 0; i < nonNullBitmapList.length; i++) {
                nonNullBitmapList[i].recycle();
            }
        }

        if (extraObjectList != null) {
            for (String faceHashKey : extraObjectList.keySet()) {
                List<BaseExtraObject> tempList = extraObjectList.get(faceHashKey);
                if (tempList != null) {
                    for (int i = 0; i < tempList.size(); i++) {
                        tempList.get(i).release();
                    }
                }

                tempList.clear();
            }
            extraObjectList.clear();
            extraObjectList = null;
        }

        stopAction();
        if (cardboardButton != null) {
            cardboardButton.release();
        }
    }

    /**
     * Lays the box out for a new parent size from the stored rates, then keeps that size for later
     * rate calculations. Example: scaledX 0.1 and width rate 0.5 on a 1000-pixel parent give
     * margin 100 and width 500.
     */
    @Override
    public void reScaling(int pw, int ph) {

        layoutParams.leftMargin = (int) (pw * scaledX);
        layoutParams.topMargin = (int) (ph * scaledY);

        layoutParams.rightMargin = Integer.MIN_VALUE + 1;
        layoutParams.bottomMargin = Integer.MIN_VALUE + 1;

        layoutParams.width = (int) (pw * scaledWidthRate);
        layoutParams.height = (int) (ph * scaledHeightRate);

        DebugMessage.informationLog(DEV, "reScaling", "reScaling w=" + layoutParams.width + " h=" + layoutParams.height + " scaledWidthRate=" + scaledWidthRate + "  scaledHeightRate=" + scaledHeightRate);

        proLayoutInverse.topMargin = layoutParams.width / 2 - 25;
        proLayoutInverse.leftMargin = layoutParams.height / 2 - 25;

        // Button size follows the new width, as in setAllView.
        LayoutParams cardboardButtonParam = new LayoutParams(layoutParams.width / 7, layoutParams.width / 7);
        cardboardButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardboardButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (cardboardButton != null) cardboardButton.setLayoutParams(cardboardButtonParam);


        parentWidth = pw;
        parentHeight = ph;

        // The hit-test rectangle follows the new pixel bounds.
        if (editEnable == true) {
            thisRect.left = layoutParams.leftMargin;
            thisRect.top = layoutParams.topMargin;
            thisRect.right = layoutParams.leftMargin + layoutParams.width;
            thisRect.bottom = layoutParams.topMargin + layoutParams.height;
        }

        requestLayout();
    }

    @Override
    public void erase() {
    }

    /**
     * Deletion is allowed without asking.
     */
    @Override
    public boolean deleteAsk() {
        return true;
    }

    @Override
    public void setXFileName(String path) {
    }

    @Override
    public String getXFileName() {
        return null;
    }
}
