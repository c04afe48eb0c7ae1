/*
 * Turns a rectangle on a page into a link of one of three kinds, picked by the TypeOfHyperlink
 * attribute: a plain web address, a YouTube video shown as a thumbnail with a play button, or a
 * Google map drawn in an embedded WebView. parseXml copies the object's attribute map into fields,
 * and initial builds the three child views and shows the ones the link type needs. In reading mode
 * a JumpPageEventFunction touch listener opens the address or jumps to a page when a finger lifts
 * inside the box. In edit mode, or for a user note, a GestureDetector and onTouchEvent let the
 * user tap to open, long-press to edit, drag to move and pinch to resize, and autoFitToBound pulls
 * the box back inside its parent on release. YouTube playback goes through one player held in
 * Main, which clickEvent hands between objects, while background threads fetch thumbnails and
 * snapshots and post them back through Handlers.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.WebViewTouchEvent;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * SyncAbleObject lets clicks be sent to synchronized screens, UserCreateObject supplies the
 * attribute export, layer index and the shouldDelete and hitTest marking, and OnGestureListener
 * receives the callbacks of this object's own GestureDetector.
 */
public class HyperLinkObject extends RectangleObject implements SyncAbleObject, GestureDetector.OnGestureListener ,UserCreateObject{

    /** 目標頁碼 */
    public int jumpTargetPage;

    /** 解析 xml 得到的排列順序編號 */
    public int orderIndex;

    /** 解析 xml 得到的物件編號 */
    public String identifier;

    /** 解析 xml 得到的編號類別 有可能是 PathFileName 與 PathUrl 或兩者皆非*/
    public String InteractiveType;

    /** 超連結網址 */
    public String PathUrl;

    /** 點擊時顯示的高亮圖 */
    public ImageView highlightView;

    /** 底圖顯色與否 */
    public boolean showColor = true;

    /** 提示顏色顯示與否 */
    public boolean showHint = false;

    /**
     * When set, sync messages go through this introduction view, prefixed with the identifier;
     * otherwise they go through Main.controller with page in front.
     */
    public IntroductionViewVer3 introductionViewVer3;
    public int page;

    final String DEV = "HyperLinkObject";
    public String FormatterType;

    /** 非編輯模式時處理點擊跳頁 */
    JumpPageEventFunction jumpPageEventFunction;

    /**
     * Ratio of the current finger distance to the distance when the pinch began, recomputed on
     * every move.
     */
    private float scale;
    Context context;

    /**
     * Holds exactly one of "normal", "youtube" or "googlemap" and decides which children initial
     * shows and what clickEvent does. parseXml copies only these three values from
     * TypeOfHyperlink, so any other value leaves the previous one in place.
     */
    private String typeOfHyperlink = "normal"; //normal, googlemap, youtube
    /**
     * Set by parseXml when IsNote is "1". A note gets the same gesture editing as edit mode,
     * except the long-press dialog, which longPressEvent allows only in edit mode.
     */
    private boolean isNote = false;
    /**
     * True when the input dialog was opened to change an existing link and false when it creates a
     * new one; modifyHyperLinkObject reads it to decide whether to reset the size and whether to
     * add the object to the page.
     */
    private boolean isEdited;

    /** 設置 提示物件開啟的顏色 */
    public int HintColor = Color.YELLOW;

    /**
     * Margins as they stood after the last drag, pinch or fit; actionDown subtracts them to find
     * where the parent's origin lies on screen.
     */
    public int iniLeftMargin;
    public int iniTopMargin;
    /**
     * Raw screen position of the previous move event, so each drag step moves the box only by the
     * difference.
     */
    public float lastX;
    public float lastY;
    public PointF start = new PointF();
    /**
     * Size fractions captured when the second finger lands. Every pinch move multiplies these
     * starting values rather than the previous step's, so rounding does not build up.
     */
    public double currentScaleH;

    public double currentScaleW;

    PointF mid = new PointF();
    /**
     * Midpoint of the two fingers in view-local coordinates at the start of a pinch; midPoint
     * below holds the screen midpoint during the pinch.
     */
    PointF oldmid = new PointF();
    PointF midPoint = new PointF();
    float oldDist = 1f;
    /**
     * DRAG is set on the first finger down, ZOOM once a second finger lands far enough away, and
     * NONE on any finger up.
     */
    private int mode;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Screen position of the parent's origin, worked out on finger down and used while zooming to
     * turn the screen midpoint into parent margins.
     */
    public double modifypositionX = 0;
    public double modifypositionY = 0;
    /**
     * Filled by the thumbnail thread from PathUrl. clickEvent passes it to the player, so the
     * thumbnail load must have run for a YouTube link before that link can play.
     */
    public String youtubeVideoId = "";
    /**
     * Playback position in milliseconds, saved when another object takes the player; it is used to
     * resume and to pick the snapshot frame.
     */
    public int currentPlayerTime = 0;
    /**
     * Set to this by the constructor, so anonymous listeners and inner classes have a plain
     * reference to the object.
     */
    HyperLinkObject hyperLinkObject = null;
    ImageSection imageSection = null;
    private Bitmap youtubePlayerThumbnailBitmap;
    /**
     * A no-argument Handler runs on the thread that built this object, so the bitmap is set on the
     * view there and not on the download thread. The message carries nothing: the bitmap is handed
     * over through the field.
     */
    private Handler youtubePlayerThumbnailLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            youtubePlayerThumbnail.setImageBitmap(youtubePlayerThumbnailBitmap);
            loadYoutubePlayerThumbnailThread.interrupt();
        }
    };
    private Bitmap youtubePlayerSnapshotBitmap;
    @SuppressLint("HandlerLeak")
    private Handler youtubePlayerSnapshotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            youtubePlayerThumbnail.setImageBitmap(youtubePlayerSnapshotBitmap);
            loadYoutubePlayerSnapshotThread.interrupt();
        }
    };
    private LoadYoutubePlayerThumbnailThread loadYoutubePlayerThumbnailThread;
    private LoadYoutubePlayerSnapshotThread loadYoutubePlayerSnapshotThread;


    /**
     * Shows the local googleMap.html page for map links and stays hidden for the other types.
     */
    private WebView webView;
    public ImageView youtubePlayerThumbnail;
    public ImageView playingButton;



    /**
     * Creates only the touch handler and the optional highlight overlay; the child views are built
     * in initial, which needs the parent size.
     */
    public HyperLinkObject(Context context) {
        super(context);
        this.context = context;
        jumpPageEventFunction = new JumpPageEventFunction(this, context);
        DebugMessage.informationLog(DEV, "HyperLinkObject Constructor", "initial JumpRectangleObject");
        if (Config.clickHighlight) {
            initailHighlightView();
        }
        hyperLinkObject = this;
    }

    /**
     * Adds a full-size overlay image that stays hidden until JumpPageEventFunction shows it while
     * a finger is down.
     */
    private void initailHighlightView() {
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(highlightView, lp);
        highlightView.setVisibility(GONE);
    }

    @Override
    public void setColor() {
        if (showHint) {
            paint.setColor(HintColor);
        } else if (showColor) {
            paint.setColor(this.color);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads typeOfHyperlink and the IsGoEzB flag, which parseXml fills, so a link type other than
     * the default takes effect here only if parseXml ran first. The children are added as web
     * view, thumbnail, play button, so each later one draws on top of the earlier ones.
     */
    public void initial(int width, int height) {
        super.initial(width, height);

        LayoutParams webViewlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.parentWidth = width;
        this.parentHeight = height;

        // In reading mode touches go to JumpPageEventFunction. In edit mode or for a note the
        // GestureDetector is created instead, and onTouchEvent feeds it.
        if(!GlobalSetting.isEditBook && !isNote){
            this.setOnTouchListener(jumpPageEventFunction);
        }
        else {
            GestureDetector = new GestureDetector(this);
        }

        webView = new WebView(context);
        // JavaScript is needed for the javascript: call in CustomWebViewClient.onPageFinished that
        // centres the map.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setOnTouchListener(new WebViewTouchEvent(hyperLinkObject));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        hyperLinkObject.addView(webView, webViewlayoutParams);

        youtubePlayerThumbnail = new ImageView(context);
        youtubePlayerThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        youtubePlayerThumbnail.setBackgroundColor(Color.GRAY);
        hyperLinkObject.addView(youtubePlayerThumbnail, webViewlayoutParams);

        playingButton = new ImageView(context);
        playingButton.setScaleType(ImageView.ScaleType.FIT_XY);
        playingButton.setImageBitmap(LoadAssetsImage.loadBitmap("videostart.png"));
        // The play button is a centred square two thirds of the box height: a box 300 pixels high
        // gets a 200 by 200 button.
        LayoutParams playingButtonLayoutParams = new LayoutParams(layoutParams.height * 2 / 3, layoutParams.height * 2 / 3);
        playingButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playingButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        hyperLinkObject.addView(playingButton, playingButtonLayoutParams);

        // A normal link hides all three children. A YouTube link hides only the web view and
        // starts the thumbnail download. A map hides the thumbnail and the button and loads the
        // local map page.
        if(typeOfHyperlink.equals("normal")){
            webView.setVisibility(INVISIBLE);
            youtubePlayerThumbnail.setVisibility(INVISIBLE);
            playingButton.setVisibility(INVISIBLE);
            // Plain links on objects flagged IsGoEzB use the add-hyperlink toolbar icon as their
            // background.
            if(attributeDictionary.containsKey("IsGoEzB") && attributeDictionary.get("IsGoEzB").toString().equals("1"))
                hyperLinkObject.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("toolbarbtn/btnaddhyperlink2.png")));
        }
        else if(typeOfHyperlink.equals("youtube")){
            webView.setVisibility(INVISIBLE);
            loadYoutubePlayerThumbnail();
        }
        else if(typeOfHyperlink.equals("googlemap")){
            youtubePlayerThumbnail.setVisibility(INVISIBLE);
            playingButton.setVisibility(INVISIBLE);
            webView.loadUrl("file:///android_asset/webPage/googleMap.html");
        }
    }



    /**
     * With the SAX parser every field comes from attributeDictionary. Otherwise only
     * jumpTargetPage, identifier and orderIndex are read from Main.bookXmlDecoder.
     * modifyHyperLinkObject calls this again after writing new values into the map.
     */
    public void parseXml(){
        super.parseXml();

        if (Config.useSAXPaser) {
            if (attributeDictionary.containsKey("JumpToProcedureSliceIndex"))
                jumpTargetPage = Integer.parseInt(attributeDictionary.get("JumpToProcedureSliceIndex").toString());
            if (attributeDictionary.containsKey("RectangleOrderIndex"))
                orderIndex = Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());

            // Identifier is read without a containsKey check, so the map must contain it.
            identifier = attributeDictionary.get("Identifier").toString();

            if (attributeDictionary.containsKey("InteractiveType"))
                InteractiveType = attributeDictionary.get("InteractiveType").toString();

            if (attributeDictionary.containsKey("PathUrl"))
                PathUrl = attributeDictionary.get("PathUrl").toString();

            if (attributeDictionary.containsKey("Rotate"))
                this.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));

            if (attributeDictionary.containsKey("TypeOfHyperlink")){
                if(attributeDictionary.get("TypeOfHyperlink").toString().equals("normal"))
                    typeOfHyperlink = "normal";
                else if(attributeDictionary.get("TypeOfHyperlink").toString().equals("youtube"))
                    typeOfHyperlink = "youtube";
                else if(attributeDictionary.get("TypeOfHyperlink").toString().equals("googlemap"))
                    typeOfHyperlink = "googlemap";
            }

            if (attributeDictionary.containsKey("IsNote") && attributeDictionary.get("IsNote").toString().equals("1"))
                isNote = true;

            // For file links the jump listener is removed and the controller's
            // AdditionalFileOpenByOutterAPP click listener is set, with PathFileName kept as the
            // view's tag. With no touch listener, touches fall through to onTouchEvent.
            if (InteractiveType != null && InteractiveType.equals("PathFileName")) {
                DebugMessage.informationLog(DEV, "parseXml", "InteractiveType=" + InteractiveType);
                if (attributeDictionary.containsKey("PathFileName")) {
                    setTag(attributeDictionary.get("PathFileName").toString());
                }
                this.setOnTouchListener(null);
                this.setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
            }
            DebugMessage.informationLog(DEV, "parseXml", "parseXml identifier=" + identifier);
            // Only editable objects get thisRect, which hitTest intersects against. reScaling
            // updates it under the same condition, and the initial margins seed the first drag.
            if(GlobalSetting.isEditBook || isNote) {
                thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
                iniLeftMargin = layoutParams.leftMargin;
                iniTopMargin = layoutParams.topMargin;
            }
        } else {
            // The decoder path reads no link type, URL or note flag, so those keep their defaults.
            jumpTargetPage = Main.bookXmlDecoder.getWhiteboardObjectJumpTarget();
            identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
            orderIndex = Main.bookXmlDecoder.getWhiteboardObjectRectangleOrderIndex();
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public LayoutParams getTheLayoutParams() {
        return layoutParams;
    }

    public void showHint() {
        showHint = true;
        showColor = false;
    }

    public void showColor() {
        showColor = true;
        showHint = false;
    }

    public void hideHint() {
        showHint = false;
    }

    public void hideColor() {
        showColor = false;
    }

    public String getFormatterType() {
        return FormatterType;
    }

    public void RequestLayout() {
        requestLayout();
    }

    public String getName() {
        return Name;
    }

    public void setImageSection(ImageSection imageSection){
        this.imageSection = imageSection;
    }

    /**
     * The guard matches the one in parseXml, the only place thisRect is created, so objects in
     * reading mode never touch it.
     */
    public void reScaling(int width, int height) {
        super.reScaling(width, height);

        this.parentWidth = width;
        this.parentHeight = height;

        if(GlobalSetting.isEditBook || isNote) {
            thisRect.left = layoutParams.leftMargin;
            thisRect.top = layoutParams.topMargin;
            thisRect.right = layoutParams.leftMargin + layoutParams.width;
            thisRect.bottom = layoutParams.topMargin + layoutParams.height;
        }

        requestLayout();
    }

    /**
     * Bounds are in parent coordinates and inclusive: with leftMargin 100 and width 50, any x from
     * 100 to 150 counts as inside.
     */
    public boolean isInSide(float left, float top) {
        boolean checkLeft = false, checkTop = false;
        DebugMessage.informationLog(DEV, "isInSide", "bound: x=(" +
                layoutParams.leftMargin + "," +
                (layoutParams.leftMargin + layoutParams.width) + ")" + ",  y=(" +
                layoutParams.topMargin + "," +
                (layoutParams.topMargin + layoutParams.height) + ")");
        if (left >= layoutParams.leftMargin && left <= (layoutParams.leftMargin + layoutParams.width)) {
            checkLeft = true;
        }
        if (top >= layoutParams.topMargin && top <= (layoutParams.topMargin + layoutParams.height)) {
            checkTop = true;
        }
        return checkLeft && checkTop;
    }

    /**
     * Builds a URL field and one radio button for each enabled link type, tagged 0 for normal, 1
     * for map and 2 for YouTube. The current type is copied to Main.controller.typeOfHyperlink
     * first, and when OK is pressed modifyHyperLinkObject reads the type back from there, not from
     * the buttons.
     */
    public void showHyperlinkInputDialog(final boolean isEdited) {
        this.isEdited = isEdited;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Utility.getString("insertHyperlink", "插入超連結"));

        Main.controller.typeOfHyperlink = typeOfHyperlink;

        LinearLayout.LayoutParams lp;
        LinearLayout linearLayout_whole = new LinearLayout(context);
        linearLayout_whole.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_whole.addView(linearLayout);

        TextView textView = new TextView(context);
        textView.setText(Utility.getString("url", "網址 "));
        textView.setPadding(20, 0, 20, 0);

        CustomEditText editText = new CustomEditText (context);
        editText.setText(PathUrl);

        // The field width in pixels depends on screen density: 1200 at xhigh and above, 900 at
        // high, 600 otherwise.
        if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
            editText.setWidth(1200);
        else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
            editText.setWidth(900);
        else
            editText.setWidth(600);

        linearLayout.addView(textView);
        linearLayout.addView(editText);

        // Kept in a static field because the OK handler reads the text from there, not from the
        // local variable.
        Main.editTextInHyperLinkObjectForURL = editText;

        final RadioGroup rg = new RadioGroup(context);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        linearLayout_whole.addView(rg);

        RadioButton rb = new RadioButton(context);
        rb.setText(Config.StringsDic.get("normalUrl"));
        rb.setTag(0);
        if(typeOfHyperlink.equals("normal"))
            rb.setChecked(true);
        else
            rb.setChecked(false);
        rb.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
        lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin=20;
        rg.addView(rb,lp);

        if(Config.addGoogleMapHyperlinkEnable) {
            rb = new RadioButton(context);
            rb.setText(Config.StringsDic.get("googlemapUrl"));
            rb.setTag(1);
            if(typeOfHyperlink.equals("googlemap"))
                rb.setChecked(true);
            else
                rb.setChecked(false);
            rb.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
            lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin=20;
            rg.addView(rb,lp);
        }

        if(Config.addYoutubeHyperlinkEnable) {
            rb = new RadioButton(context);
            rb.setText(Config.StringsDic.get("youtubeUrl"));
            rb.setTag(2);
            if(typeOfHyperlink.equals("youtube"))
                rb.setChecked(true);
            else
                rb.setChecked(false);
            rb.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
            rg.addView(rb);
        }

        builder.setView(linearLayout_whole);

        // Only OK applies changes; Cancel or dismissing the dialog leaves the object as it was.
        builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              if(Main.editTextInHyperLinkObjectForURL.getText() != null)
                modifyHyperLinkObject(Main.editTextInHyperLinkObjectForURL.getText().toString());
            }
        });
        builder.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);
        builder.show();
    }

    /**
     * Stores the URL and takes the chosen type; for IsGoEzB objects it also switches the visible
     * children and picks a default size. Starting from 50 by 50, a YouTube link in a parent 1200
     * wide gets 600 by 337 (height is 9/16 of the width, truncated) with a 224-pixel button, and a
     * map gets 600 by 600.
     */
    private void modifyHyperLinkObject(String PathUrl){
        int originalWidth = 50, originalHeight = 50;
        String temporaryType = typeOfHyperlink;
        typeOfHyperlink = Main.controller.typeOfHyperlink;

        this.PathUrl = PathUrl;

        if(attributeDictionary.containsKey("IsGoEzB") && attributeDictionary.get("IsGoEzB").toString().equals("1")){
            if(typeOfHyperlink.equals("normal")){
                hyperLinkObject.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("toolbarbtn/btnaddhyperlink2.png")));

                webView.setVisibility(INVISIBLE);
                youtubePlayerThumbnail.setVisibility(INVISIBLE);
                playingButton.setVisibility(INVISIBLE);
            }
            else if(typeOfHyperlink.equals("youtube")){
                hyperLinkObject.setBackground(null);

                webView.setVisibility(INVISIBLE);
                youtubePlayerThumbnail.setVisibility(VISIBLE);
                playingButton.setVisibility(VISIBLE);
                originalWidth = parentWidth / 2;
                originalHeight = originalWidth * 9 / 16;
                RelativeLayout.LayoutParams playingButtonLayoutParams = new RelativeLayout.LayoutParams(originalHeight * 2 / 3, originalHeight * 2 / 3);
                playingButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                playingButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                playingButton.setLayoutParams(playingButtonLayoutParams);
                loadYoutubePlayerThumbnail();
            }
            else if(typeOfHyperlink.equals("googlemap")){
                hyperLinkObject.setBackground(null);

                webView.setVisibility(VISIBLE);
                youtubePlayerThumbnail.setVisibility(INVISIBLE);
                playingButton.setVisibility(INVISIBLE);
                originalWidth = originalHeight = parentWidth / 2;
                webView.loadUrl("file:///android_asset/webPage/googleMap.html");
            }
        }

        // On tablets the default size doubles at xhigh density and grows by half at high density.
        // Compound assignment truncates back to int, so 50 becomes 75.
        if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH){
            originalWidth *= 2;
            originalHeight *= 2;
        }
        else if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH){
            originalWidth *= 1.5;
            originalHeight *= 1.5;
        }

        attributeDictionary.put("PathUrl", PathUrl);

        // The size and type are written back and parseXml reruns only for a new object or a
        // changed type, so editing just the address of an existing link keeps its current size.
        // isEdited here is the field set by the dialog.
        if(!temporaryType.equals(typeOfHyperlink) || !hyperLinkObject.isEdited){
            attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", originalWidth);
            attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", originalHeight);
            attributeDictionary.put("TypeOfHyperlink", typeOfHyperlink);
            parseXml();
        }

        // A new object is added to the page's layers and its user-object list, the toolbar button
        // is reset, the note is sent and the gallery refreshed. imageSection must have been set
        // through setImageSection beforehand.
        if(!isEdited){
            imageSection.addViewByLayer(hyperLinkObject, attributeDictionary);
            imageSection.userCreateObjectList.add(hyperLinkObject);
            Utility.clearBookTouchState();
            Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();
            imageSection.sendSinglePageNote();
            imageSection.updateGalleryImageByNotes();
        }
    }

    private String parseYoutubeUrlForVideoId(String urlLink){
        if(urlLink.contains("youtube.com/")){
            if(urlLink.contains("/embed/"))
               urlLink = urlLink.substring(urlLink.indexOf("/embed/") + 7, urlLink.indexOf("/embed/") + 7 + 11);
            else if(urlLink.contains("/v/"))
               urlLink = urlLink.substring(urlLink.indexOf("/v/") + 3, urlLink.indexOf("/v/") + 3 + 11);
            else if(urlLink.contains("watch?v="))
               urlLink = urlLink.substring(urlLink.indexOf("watch?v=") + 8, urlLink.indexOf("watch?v=") + 8 + 11);
        }
        else if(urlLink.contains("youtu.be/"))
            urlLink = urlLink.substring(urlLink.indexOf("youtu.be/") + 9, urlLink.indexOf("youtu.be/") + 9 + 11);

        return urlLink;
    }

    /**
     * Plays the animation named by animationName on the current slice; clickEvent calls it on
     * every tap before anything else.
     */
    public void animationPlay(){
        Main.controller.currentProcedureSlice().playAnimation(animationName);
    }

    private String parseGoogleMapUrlForLocation(String urlLink){
        if(urlLink.contains("google")){
            String mapPart = urlLink.substring(urlLink.indexOf("google") + 6);

            if(mapPart.contains("maps/@")){
                mapPart = mapPart.substring(mapPart.indexOf("maps/@") + 6);
                urlLink = mapPart.split(",")[0] + "," + mapPart.split(",")[1];
            }
            else if(mapPart.contains("maps/api")){
                mapPart = mapPart.substring(mapPart.indexOf("maps/api") + 8);

                if(mapPart.contains("center=")){
                    mapPart = mapPart.substring(mapPart.indexOf("center=") + 7);
                    urlLink = mapPart.split(",")[0] + "," + mapPart.split(",")[1];
                }
            }
        }

        return  urlLink;
    }

    /**
     * An address ending in .mp4 goes to any app that plays video. Edit mode and meeting-hub builds
     * open the address in SyncWebviewActivity. Everything else goes to any app that can view the
     * URI.
     */
    private void JumpToURL() {
        if (PathUrl.endsWith(".mp4")) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(Uri.parse(PathUrl), "video/*");
            context.startActivity(it);
        }
        else if(GlobalSetting.isEditBook || Config.isMeetingHub){
            Intent it=new Intent();
            Bundle data=new Bundle();
            it.setClass(context, SyncWebviewActivity.class);
            // Sync in the web activity is switched on only for these two configurations; edit mode
            // alone opens it without sync.
            if(Config.isExecutiveYuanV2 || Config.isMeetingHub){
                data.putBoolean("syncEnable", true);
            }
            data.putString("object", "HyperLinkObject");
            data.putString("NAVIGATETO", PathUrl);
            it.putExtras(data);
            context.startActivity(it);
        }
        else{
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(PathUrl));

            try {
            context.startActivity(it);
            } catch (android.content.ActivityNotFoundException e) {
                // No app opens the address (an empty one, say): a message says so, the reader goes on.
                new jalsanor.hamastars.ebook.utility.ToastMsg(context, Utility.getString("cannotOpenMsg", "無法開啟") + " " + PathUrl);
            }
        }
    }

    /**
     * Sends only when screen sync is enabled and this device is the sender or is observable. With
     * page 3, identifier "r7" and params "click", the controller receives "3,r7,click", while an
     * introduction view receives "r7:click".
     */
    @Override
    public void sendBookSyncMessage(String params) {
        if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {

            if (introductionViewVer3 != null) {
                introductionViewVer3.sendBookSyncMessage(identifier + ":" + params);
            } else {
                Main.controller.sendBookSyncMessage(
                        page + "," +
                                identifier + ","
                                + params
                );
            }
        }
    }

    @Override
    public void startSync(String params) {
        DebugMessage.informationLog(DEV, "startSync", "params=" + params);

    }

    /**
     * Returns 0 when the map has no LayerIndex; a value that is present must parse as an int.
     */
    @Override
    public int getLayerIndex() {
        if (attributeDictionary.containsKey("LayerIndex"))
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        else
            return 0;
    }

    /**
     * Writes the live position, size and parent size into the map before returning it, so anything
     * saved from it reflects the last drag or pinch. The object's own map is returned, not a copy.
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

    private boolean shouldDelete;

    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public void setShouldDelete(boolean shouldDelete) {
        this.shouldDelete = shouldDelete;
    }

    /**
     * Undoes the marking from hitTest: clears the flag and removes the dimming animation.
     */
    public void cancleDelete() {
        this.shouldDelete = false;
        clearAnimation();
    }

    @Override
    public boolean deleteAsk() {
        return false;
    }

    @Override
    public void erase() {

    }

    /**
     * Only editable objects take part. An intersecting object is dimmed to 70% at once, and
     * fillAfter keeps the dim after the zero-length animation ends; a miss clears it, so moving
     * the rectangle away unmarks the object.
     */
    @Override
    public void hitTest(Rect rect) {
        if(GlobalSetting.isEditBook || isNote) {
            this.shouldDelete = Rect.intersects(rect, thisRect);
            if (this.shouldDelete) {
                AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.7f, 0.7f);
                mAlphaAnimation.setDuration(0);
                mAlphaAnimation.setFillAfter(true);
                startAnimation(mAlphaAnimation);
            } else {
                clearAnimation();
            }
        }
    }

    public boolean getCorrect() {
        return true;
    }

    public Point getCenter() {
        return null;
    }

    /*procedure objectGesture*/
    GestureDetector GestureDetector;

    /**
     * Raw position and System.nanoTime of the last first-finger down; a second finger resets
     * downTime to 0.
     */
    float downRawX;
    float downRawY;
    long downTime;

    Rect thisRect;

    /**
     * Returning true on down keeps the detector tracking the gesture, so single-tap and long-press
     * callbacks can follow.
     */
    public boolean onDown(MotionEvent e) {
        return GlobalSetting.isEditBook || isNote;
    }

    public void onLongPress(MotionEvent e) {
        longPressEvent();
    }

    public boolean onSingleTapUp(MotionEvent e) {
        clickEvent(e);
        return true;
    }

    /**
     * Masks the action so that a second finger's down and up are recognised, runs the drag and
     * zoom handlers, then passes the same event to the detector for taps and long presses. In
     * reading mode the JumpPageEventFunction listener returns true, so Android never calls this
     * method unless parseXml removed that listener for a file link.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                actionDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                actionUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                actionPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                actionPointerUp(event);
                break;

        }
        if (GestureDetector != null)
            return GestureDetector.onTouchEvent(event);
        else
            return super.onTouchEvent(event);
    }

    /**
     * A tap plays the object's animation, then opens a normal link or starts a YouTube link, and
     * finally sends the page note. A map link only plays the animation and sends the note.
     */
    public void clickEvent(MotionEvent e) {
        DebugMessage.informationLog(DEV, "clickEvent", "onSingleTapUp");
        animationPlay();

        if(typeOfHyperlink.equals("normal")){
            DebugMessage.informationLog(DEV, "clickEvent", "jump");
            JumpToURL();
        }
        else if(typeOfHyperlink.equals("youtube")){
            // Whoever holds the player is paused first, saving its time and snapshot. If that
            // holder was this object, the same video resumes; otherwise this object takes the
            // player and loads its own video at its own saved time.
            if (Main.hyperLinkObjectWithYoutbePlayer != null) {
                pauseYoutubePlayer();
            }

            if(Main.hyperLinkObjectWithYoutbePlayer != null && Main.hyperLinkObjectWithYoutbePlayer.equals(hyperLinkObject))
                Main.youtubePlayer.play();
            else {
                Main.hyperLinkObjectWithYoutbePlayer = hyperLinkObject;
                Main.youtubePlayer.loadVideo(youtubeVideoId, currentPlayerTime);
            }

            // pauseYoutubePlayer hid the container, so this call shows it again, now placed over
            // this object.
            reSizeYoutubePlayer();
        }

        if(imageSection != null)
            imageSection.sendSinglePageNote();
    }

    /**
     * Places the shared player container exactly over this object, at the same size, with margins
     * taken from the object's position summed up to the root view.
     */
    public void reSizeYoutubePlayer(){
        LayoutParams layoutParams = new LayoutParams(hyperLinkObject.getWidth(), hyperLinkObject.getHeight());
        layoutParams.leftMargin = getRelativeLeft(hyperLinkObject);
        layoutParams.topMargin = getRelativeTop(hyperLinkObject);
        Main.youtubePlayerFragmentContainer.setLayoutParams(layoutParams);
        Main.youtubePlayerFragmentContainer.setVisibility(VISIBLE);
        Main.youtubePlayerFragmentContainer.bringToFront();

        Main.controller.motherBoardContainer.reSizeStart();
    }

    /**
     * Acts on the object that holds the player, which may be another link. The snapshot thread
     * then replaces that object's thumbnail with the frame at the saved time.
     */
    public void pauseYoutubePlayer(){
        Main.hyperLinkObjectWithYoutbePlayer.currentPlayerTime = Main.youtubePlayer.getCurrentTimeMillis();
        Main.hyperLinkObjectWithYoutbePlayer.getVideoSnapshot();
        Main.youtubePlayerFragmentContainer.setVisibility(INVISIBLE);
    }

    /**
     * Adds each ancestor's left edge until the parent is the root view. A view at left 30 inside a
     * parent at left 100 under the root gives 130; getRelativeTop works the same way for top.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Page scrolling is switched off until actionUp, so the finger moves the object and not the
     * page.
     */
    public void actionDown(MotionEvent event) {
        DebugMessage.informationLog(DEV, "actionDown", "onTouchEvent ACTION_DOWN");

        Main.ScrollView.setScrollEnable(false);

        DebugMessage.informationLog(DEV, "actionDown", "onInterceptTouchEvent ACTION_DOWN");
        start.set(event.getRawX(), event.getRawY());
        lastX = start.x;
        lastY = start.y;
        mode = DRAG;

        // rawX minus x is the view's left edge on screen; subtracting leftMargin leaves the
        // parent's left edge on screen. For example raw 500, local 20 and margin 300 give 180.
        modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
        modifypositionY = event.getRawY() - event.getY() - iniTopMargin;

        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downTime = System.nanoTime();
    }

    /**
     * A second finger more than 10 pixels from the first starts a pinch and captures the starting
     * size fractions and the local midpoint. Closer fingers leave the mode unchanged.
     */
    public void actionPointerDown(MotionEvent event) {
        if (GlobalSetting.isEditBook || isNote) {
            oldDist = (float) Utility.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

            if (oldDist > 10f) {
                mode = ZOOM;
                currentScaleW = scaleW;
                currentScaleH = scaleH;
                DebugMessage.informationLog(DEV, "actionPointerDown", "curr=" + currentScaleW + ", " + currentScaleH);
                midPoint(oldmid, event);
                OuttermidPoint(new PointF(), event);
            }
        }

        downTime = 0L;
    }

    /**
     * Scrolling comes back on. Editable objects are fitted inside the parent, their margins are
     * recorded for the next drag, and any hitTest dimming is cleared. The note is sent after every
     * gesture.
     */
    public void actionUp(MotionEvent event) {
        Main.ScrollView.setScrollEnable(true);

        if(GlobalSetting.isEditBook || isNote){
            autoFitToBound();
            iniLeftMargin = layoutParams.leftMargin;
            iniTopMargin = layoutParams.topMargin;

            hyperLinkObject.clearAnimation();
        }

        mode = NONE;

        if(imageSection != null)
            imageSection.sendSinglePageNote();
    }

    /**
     * Lifting either finger ends the drag or pinch for the rest of the gesture. A map link in edit
     * mode reloads its page so that onPageFinished centres the map again at the new size.
     */
    public void actionPointerUp(MotionEvent event) {
        if ((GlobalSetting.isEditBook || isNote) && typeOfHyperlink.equals("googlemap"))
            webView.loadUrl("file:///android_asset/webPage/googleMap.html");

        mode = NONE;
    }

    /**
     * Each drag step moves the margins by the raw difference since the last event: from lastX 100
     * to raw 112 moves the box 12 pixels right. The position is also kept as a fraction of the
     * parent size, so margin 240 in a parent 1200 wide gives 0.2.
     */
    public void actionMove(MotionEvent event) {
        if (mode == DRAG) { // 拖曳
            int dx = (int) (event.getRawX() - lastX);
            int dy = (int) (event.getRawY() - lastY);
            lastX = event.getRawX();
            lastY = event.getRawY();

            layoutParams.topMargin += dy;
            layoutParams.leftMargin += dx;

            iniLeftMargin = layoutParams.leftMargin;
            iniTopMargin = layoutParams.topMargin;

            this.scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
            this.scaleY = (double) layoutParams.topMargin / (double) parentHeight;

            requestLayout();
        } else if (mode == ZOOM) {//縮放
            // Fingers that move from 100 to 200 pixels apart give a scale of 2, doubling the size
            // fractions captured at pinch start.
            scale = (float) Utility.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDist;
            OuttermidPoint(midPoint, event);

            scaleW = currentScaleW * scale;
            scaleH = currentScaleH * scale;

            // Subtracting the scaled starting midpoint and the parent's screen origin keeps the
            // point that was under the fingers' midpoint under it while the box grows or shrinks.
            layoutParams.leftMargin = (int) (midPoint.x - (oldmid.x * scale) - modifypositionX);
            layoutParams.topMargin = (int) (midPoint.y - (oldmid.y * scale) - modifypositionY);

            this.scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
            this.scaleY = (double) layoutParams.topMargin / (double) parentHeight;

            reScaling(parentWidth, parentHeight);
        }
    }

    /**
     * The edit dialog opens only in edit mode and not during a pinch, so notes cannot be re-edited
     * this way.
     */
    public void longPressEvent() {
        if (GlobalSetting.isEditBook) {
            if (mode != ZOOM)
                showHyperlinkInputDialog(true);
        }
    }

    /**
     * An object fully inside the parent is left as it is. One larger than the parent is scaled
     * down by the smaller of the two ratios, keeping its shape, and is then pushed back inside. In
     * a 1000 by 800 parent, 1200 by 600 at (-50, 100) uses ratio 0.833 and becomes 1000 by 500 at
     * (0, 100).
     */
    protected void autoFitToBound() {

        if(!GlobalSetting.isEditBook && !isNote)
            return;

        int leftMargin = layoutParams.leftMargin;
        int topMargin = layoutParams.topMargin;
        int width = layoutParams.width;
        int height = layoutParams.height;

        double ratio = (double) layoutParams.width / (double) layoutParams.height;

        DebugMessage.informationLog(DEV, "autoFitToBound", "pre " + leftMargin + "," + topMargin + "," + width + "," + height + "   ratio=" + ratio);

        if (leftMargin >= 0 && leftMargin + width <= parentWidth && topMargin >= 0 && topMargin + height <= parentHeight) {
            return;
        } else if (width > parentWidth || height > parentHeight) {
            double wRatio = (double) parentWidth / (double) width;
            double hRatio = (double) parentHeight / (double) height;

            double originalRatio = Math.min(wRatio, hRatio);

            width = (int) (originalRatio * width);
            height = (int) (originalRatio * height);

            layoutParams.width = width;
            layoutParams.height = height;

            scaleW = (double) layoutParams.width / (double) parentWidth;
            scaleH = (double) layoutParams.height / (double) parentHeight;
        }

        leftMargin = leftMargin < 0 ? 0 : leftMargin;
        topMargin = topMargin < 0 ? 0 : topMargin;
        if (leftMargin + width > parentWidth)
            leftMargin = parentWidth - width;
        if (topMargin + height > parentHeight)
            topMargin = parentHeight - height;

        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        double ratio2 = (double) layoutParams.width / (double) layoutParams.height;

        DebugMessage.informationLog(DEV, "autoFitToBound", "aft " + leftMargin + "," + topMargin + "," + width + "," + height + "   ratio=" + ratio2);

        scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
        scaleY = (double) layoutParams.topMargin / (double) parentHeight;

        DebugMessage.informationLog(DEV, "autoFitToBound", "aft parentWidth=" + parentWidth + " parentHeight=" + parentHeight);

        reScaling(parentWidth, parentHeight);
    }

    /*Util.For Resize*/
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two pointers' view-local positions.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // 取兩指的中心點
    private void OuttermidPoint(PointF point, MotionEvent event) {

        // The raw coordinates belong to pointer 0, so half the local vector from pointer 0 to
        // pointer 1 is added. Raw (300, 400) with local x 50 and 150 and local y 60 and 100 gives
        // the shift (50, 20) and the midpoint (350, 420).
        PointF linShiftPoint = new PointF();

        linShiftPoint.x = (event.getX(1) - event.getX(0)) / 2.0f;
        linShiftPoint.y = (event.getY(1) - event.getY(0)) / 2.0f;

        point.set(event.getRawX() + linShiftPoint.x, event.getRawY() + linShiftPoint.y);
    }

    /**
     * Starts a new download thread on each call; the handler shows the result once it arrives.
     */
    public void loadYoutubePlayerThumbnail() {
        loadYoutubePlayerThumbnailThread = new LoadYoutubePlayerThumbnailThread();
        loadYoutubePlayerThumbnailThread.start();
    }

    public void getVideoSnapshot() {
        loadYoutubePlayerSnapshotThread = new LoadYoutubePlayerSnapshotThread();
        loadYoutubePlayerSnapshotThread.start();
    }

    private String getRstpLinks() {
        String videoUrl = Config.videoSiteFeedUrl + youtubeVideoId + "?alt=json";
        InputStream inputStream = null;

        try {
            URL url = new URL(videoUrl);
            URLConnection con = url.openConnection();
            inputStream = con.getInputStream();
            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = input.readLine()) != null)
                sb.append(line);

            String json = sb.toString();
            input.close();
            inputStream.close();

            int index = json.indexOf("\"media$content\""); // media$content
            if (index >= 0) {
                json = json.substring(index);
                index = json.indexOf("rtsp://");
                if (index >= 0) {
                    json = json.substring(index);
                    index = json.indexOf("\",\"type");
                    if (index >= 0)
                        json = json.substring(0, index);
                    else
                        json = "";
                } else
                    json = "";
            } else
                json = "";

            return json;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public WebView getWebView(){
        return webView;
    }

    public ImageView getYoutubePlayerThumbnail(){
        return youtubePlayerThumbnail;
    }

    public ImageView getPlayingButton(){
        return playingButton;
    }

    /**
     * Touch handler for reading mode. It shows the highlight while a finger is down and acts only
     * when the finger lifts inside the box. It returns true for every event, so the view's own
     * onTouchEvent is not run.
     */
    class JumpPageEventFunction implements View.OnTouchListener {
        final String DEV = "JumpPageEventFunction";
        HyperLinkObject jumpRectangleObject;
        Context activity;
        String PathUrl;

        public JumpPageEventFunction(HyperLinkObject jumpRectangleObject, Context activity) {
            this.jumpRectangleObject = jumpRectangleObject;
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            DebugMessage.informationLog(DEV, "JumpPageEventFunction.onTouch", "JumpPageEventFunction onTouch " + event.getAction());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (Config.clickHighlight) {
                    ClickOperation.showHighLight(jumpRectangleObject.highlightView);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Config.clickHighlight) {
                    ClickOperation.hideHighLight(jumpRectangleObject.highlightView);
                }
                // The bounds are view-local, from just above -1 up to and including the layout
                // width and height, so lifting the finger outside the box cancels the action.
                if (event.getX() > -1 && event.getX() <= v.getLayoutParams().width
                        && event.getY() > -1 && event.getY() <= v.getLayoutParams().height) {
                    HyperLinkObject hObject = (HyperLinkObject) v;
                    // "PathFileName" links are left to the click listener set in parseXml;
                    // anything else, a link without InteractiveType too, jumps to jumpTargetPage.
                    if ("PathUrl".equals(hObject.InteractiveType)) {
                        this.PathUrl = hObject.PathUrl;
                        // JumpToURL is the outer object's method and reads the outer PathUrl
                        // field, which belongs to the same object this listener was built for.
                        JumpToURL();
                    } else if (!"PathFileName".equals(hObject.InteractiveType)) {
                        // jump to another page
                        Main.controller.jumpPage(hObject.jumpTargetPage);
                        // The object's Name is passed to the controller along with the jump, and
                        // the operation is recorded when recording is enabled.
                        Main.controller.setKeyName(hObject.Name);
                        if (Config.isOperationRecordBtnEnabled) {
                            Main.controller.recordOperation("", "N");
                        }
                    }
                }
            }
            return true;
        }

        private DialogInterface.OnClickListener jumpToURL = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                JumpToURL();
            }
        };


    }

    /**
     * Parses the video id from PathUrl, downloads the mqdefault.jpg thumbnail and hands it to the
     * handler. It runs at background priority, off the UI thread, because it does network work.
     */
    private class LoadYoutubePlayerThumbnailThread extends Thread{
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            youtubeVideoId = parseYoutubeUrlForVideoId(PathUrl);

            try{
                URL url = new URL(Config.videoSiteThumbnailUrl + youtubeVideoId + "/mqdefault.jpg");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Only a 200 response posts the bitmap; any other code or an I/O error leaves the
                // grey background showing.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    youtubePlayerThumbnailBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    youtubePlayerThumbnailLoadingHandler.sendMessage(new Message());
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the RTSP stream found by getRstpLinks and grabs the frame closest to the saved
     * playback time. An IllegalArgumentException from the retriever is caught, so no snapshot is
     * posted.
     */
    private class LoadYoutubePlayerSnapshotThread extends Thread{
        @Override
        public void run(){
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();

            try{
                fFmpegMediaMetadataRetriever.setDataSource(getRstpLinks());
                // The frame time is in microseconds, so the saved milliseconds are multiplied by
                // 1000: 12,500 ms becomes 12,500,000.
                youtubePlayerSnapshotBitmap = fFmpegMediaMetadataRetriever.getFrameAtTime(currentPlayerTime * 1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                youtubePlayerSnapshotHandler.sendMessage(new Message());
            }
            catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            finally {
                // The retriever is released on every path, including after a caught exception.
                fFmpegMediaMetadataRetriever.release();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Scrolls are reported as handled; the actual moving is done by actionMove in onTouchEvent.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    private class CustomWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps any navigation inside this WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only map links act here. The location parsed from PathUrl supplies its first two
            // comma parts as latitude and longitude; with fewer parts the default centre stays.
            // The page's initialize function is then called with the two numbers.
            if(typeOfHyperlink.equals("googlemap")) {
                String location = parseGoogleMapUrlForLocation(PathUrl);
                // default map center
                String latitude = "22.6050528";
                String longitude = "120.3099679";

                if (location.split(",").length > 1) {
                    latitude = location.split(",")[0];
                    longitude = location.split(",")[1];
                }

                // only plain numbers may reach the script
                try {
                    Double.parseDouble(latitude);
                    Double.parseDouble(longitude);
                } catch (NumberFormatException e) {
                    latitude = "22.6050528";
                    longitude = "120.3099679";
                }

                webView.loadUrl("javascript:(initialize(" + latitude + "," + longitude + "))");
            }
        }
    }

    @Override
    public String getXFileName() {
        return null;
    }

    @Override
    public void setXFileName(String xFileName) {
    }
}
