/*
 * Builds a movable pop-up panel inside an e-book page from an attribute dictionary whose
 * "introductionObjectDictionaryArray" lists child entries, each typed by FormatterType. parseXml
 * reads that dictionary and the outer size from setOutParent, so both must be set before initial.
 * initial stores the parent size and runs parseXml. parseXml creates the background, the close
 * button, the text boxes and the child objects, then calls buildBaseWindow and reScaling. Dragging
 * the background moves the whole panel through the margins of scrollViewParams, and each drop goes
 * out as a "MOVETO" sync message that startSync replays. release removes the panel and frees its
 * children and bitmaps; the close button calls it and then sends "CLOSE".
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * reScaling overrides ScaleAbleObject's method, so an enclosing view can resize this panel the
 * same way this panel resizes its own children in its reScaling loop.
 */
public class IntroductionViewVer3 extends RelativeLayout implements ScaleAbleObject,WhiteboardObject {
    final String DEV = "IntroductionViewVer3";
    public String Identifier;
    public String parentIdentifier;
    /**
     * These are divisors in the scale fractions of parseXml, reScaling, the drag code and
     * startSync; initial replaces the starting 1 with the real parent size.
     */
    public int parentWidth = 1;
    public int parentHeight = 1;
    /**
     * Drag offset of the whole panel as a fraction of parentWidth and parentHeight. The drag
     * handler, autoFitToBound and startSync write it, so reScaling can put the panel back at the
     * same relative spot after a size change.
     */
    private double scrollScaleX;
    private double scrollScaleY;
    /**
     * Background rectangle from the background entry, as fractions of that entry's own
     * InitialTargetSize; reScaling multiplies them by the outer size to rebuild layoutParams and
     * backgroundParams.
     */
    private double scaleX;
    private double scaleY;
    private double scaleW;
    private double scaleH;
    /**
     * Outer size divided by parent size, fixed once in parseXml and multiplied by the parent size
     * on each reScaling to give the panel's width and height.
     */
    private double scrollScaleW;
    private double scrollScaleH;
    /**
     * Ratio of outer width to parent width after each reScaling; it scales the fonts of text boxes
     * whose size came from the entry's TextFontSize.
     */
    private double scaX;
    private double scaleVideoX = 1;
    private double scaleVideoY = 1;
    private double scaleVideoW = 1;
    private double scaleVideoH = 1;
    /**
     * Holds the last CanSetFontColor value read. Because it is a field, a text entry without that
     * key follows the previous text entry's choice between a plain TextView and the HTML path.
     */
    private String CanSetFont = "";
    /**
     * Close-button rectangle as fractions of the panel dictionary's InitialTargetSize, with the
     * background offset already added to its location.
     */
    private double scaleCloseX;
    private double scaleCloseY;
    private double scaleCloseW;
    private double scaleCloseH;
    private String FormatterType;
    /**
     * Nesting depth set by setLevel. It sets how many ancestors are invalidated after a layout
     * change, and only panels at level 1 or lower snap back inside the parent when a drag ends.
     */
    public int level;
    private Context context;
    /**
     * Set through setIntro; release marks it not visible, so setIntro has to be called before
     * release runs.
     */
    private IntroductionObject intro;
    /** The introduction object that opened this view; its sync messages go out through it. */
    public IntroductionObject IntroductionObject;
    /**
     * Background rectangle in parent pixels. Its width and height are the parent size passed to
     * every child object, and its margins enter the drop position, autoFitToBound and MOVETO
     * arithmetic.
     */
    public RelativeLayout.LayoutParams layoutParams;
    public RelativeLayout.LayoutParams closeButtonLayout;
    public ImageView closeButton = null;

    /**
     * Background location plus outX/outY, stored as text and parsed again for each child's
     * setOutXY. Entries handled before the background entry in the list still see "0".
     */
    private String backgroundX = "0";
    private String backgroundY = "0";
    private boolean touchBound ;
    public RelativeLayout.LayoutParams backgroundParams;
    protected HashMap<String, Object>	attributeDictionary;
    private HashMap<String, Object>	introductionObjectDictionary;
    private List<HashMap<String, Object>> introductionObjectDictionaryArray;
    private String BackgroundImage;
    private String CloseButtonImage;
    public ImageView backgroundView;
    /**
     * Offset of the enclosing panel, set by setOutXY. It is added to the background location and
     * subtracted when the drag position is turned into a MOVETO fraction.
     */
    double outX = 0;
    double outY = 0;
    /**
     * Holds the video most recently created in parseXml; release and reScaling reach a video only
     * through this field.
     */
    private VideoObjectV2 videoobjectV2;
    private IntroductionViewVer3  introductionViewVer3;
    /**
     * Layout params of the whole panel inside its parent. Width and height come from the outer
     * size, and the margins carry the drag offset.
     */
    public RelativeLayout.LayoutParams scrollViewParams;
    /**
     * A new map is made on each parseXml and handed to additional-file objects when
     * Config.additionalFileNotUseIntent is on.
     */
    public HashMap<Integer ,View> viewLayerHash;
    public  List<VideoObjectInterface>   VideoObjectListV2;
    /**
     * Outer size from setOutParent. parseXml derives scrollScaleW/H from it, and reScaling scales
     * it by the same ratio as the parent size.
     */
    public int outParentWidth = 0;
    public int outParentHeight = 0;
    public int page;
    public ViewGroup parentView;
    /**
     * Nested panels, searched by identifier in getIntroductionObjectState, openIntroductionObject
     * and closeIntroductionObject.
     */
    public List<IntroductionObject> introductionObjectList;
    /**
     * Children that startSync can address by identifier. Pictures, the background, the close
     * button and text boxes are not added to it.
     */
    public List<SyncAbleObject> syncAbleObjectList;
    boolean DragEnable = true;
    public int currentWidth,currentHeight;
    /**
     * Handed to every child object that takes an image section; set it before initial so the
     * children receive it.
     */
    public ImageSection imageSection = null;
    private List<Params> paramsList;//文字編輯
    /**
     * Only looping picture scrolls go here; release sends each of them the stop message and then
     * releases it.
     */
    private List<PictureScrollLoopingObject> pictureScrollObjectList;
    /**
     * Every picture object, including one never added as a view because it had no drawable, so
     * release still reaches it.
     */
    private List<PictureObject> pictureObjectList;
    public List<AdditionalFileObject>	additionalFileObjectList;
    /**
     * Every bitmap loaded by setBackGroud, recycled and cleared in release.
     */
    private ArrayList<Bitmap> bitmapList;

    /**
     * Only creates the lists, the panel layout params and the background ImageView; nothing is
     * read or laid out until initial.
     */
    public IntroductionViewVer3(Context context) {
        super(context);
        this.context = context;
        paramsList = new ArrayList<Params>();
        pictureScrollObjectList = new ArrayList<PictureScrollLoopingObject>();
        pictureObjectList = new ArrayList<PictureObject>();
        additionalFileObjectList = new ArrayList<AdditionalFileObject>();
        introductionObjectList = new ArrayList<IntroductionObject>();
        syncAbleObjectList = new ArrayList<SyncAbleObject>();
        introductionViewVer3 = this;
        bitmapList =new ArrayList<Bitmap>();
        scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView  = new ImageView(context);
    }
    /**
     * currentWidth/Height start at the parent size and are replaced by the outer size in the
     * reScaling that ends parseXml.
     */
    public void initial(int width, int height){
        parentWidth = width;
        parentHeight = height;
        currentWidth = width;
        currentHeight = height;
        parseXml();
    }
    public void setAttributeDictionary(HashMap<String, Object> value){
        this.attributeDictionary = value;
    }
    /**
     * Turning off clipping on the parent lets the panel still draw when it is dragged partly past
     * the parent's edges.
     */
    public  void  setParentView(ViewGroup parentView){
        this.parentView = parentView;
        this.parentView.setClipChildren(false);
        this.parentView.setClipToPadding(false);
    }
    public void setIntro(IntroductionObject vIntro){
        intro = vIntro;
    }
    public void setVideoObjectListV2(List<VideoObjectInterface> value){
        VideoObjectListV2 = value;
    }
    /**
     * The bitmap is stored in the shared GlobalSetting cache only when the key has no entry yet,
     * so an existing bitmap for that key is kept.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            GlobalSetting.mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Any exception from the cache lookup is turned into a null result.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        try{
            return GlobalSetting.mMemoryCache.get(key);
        }catch (Exception e){
            return  null;
        }


    }
    /**
     * Entries are built in list order and added with addView, so each later entry is added later
     * and draws on top of the earlier ones.
     */
    public void parseXml(){
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        introductionObjectDictionaryArray = (List<HashMap<String, Object>>) attributeDictionary.get("introductionObjectDictionaryArray");
        // With layer indexes enabled, entries are exchange-sorted ascending by LayerIndex so lower
        // layers are added first and drawn underneath. For example, indexes 3,1,2 become 1,3,2
        // after the first pass and 1,2,3 after the second. A pair where either entry lacks
        // LayerIndex is never swapped.
        if (Config.layerIndexEnable) {
            for (int i = 0; i < introductionObjectDictionaryArray.size() - 1; i++) {
                for (int j = i + 1; j <= introductionObjectDictionaryArray.size() - 1; j++) {
                    HashMap<String, Object> hash1 = introductionObjectDictionaryArray.get(i);
                    HashMap<String, Object> hash2 = introductionObjectDictionaryArray.get(j);
                    if (hash1.containsKey("LayerIndex") && hash2.containsKey("LayerIndex")) {
                        int index1 = Integer.parseInt(hash1.get("LayerIndex").toString());
                        int index2 = Integer.parseInt(hash2.get("LayerIndex").toString());
                        if (index1 > index2) {
                            introductionObjectDictionaryArray.set(i, hash2);
                            introductionObjectDictionaryArray.set(j, hash1);
                        }
                    }
                }
            }
        }
        // Only the value "0" turns dragging off; any other value keeps it on, and a missing key
        // leaves the default true.
        if (attributeDictionary.containsKey("DragEnable")) {
            DragEnable = !attributeDictionary.get("DragEnable").toString().equals("0");
        }
        if (DragEnable){
            backgroundView.setOnTouchListener(new MoveListener());
        }else {
            // With dragging off, the background still consumes every touch without moving the
            // panel.
            backgroundView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return  true;
                }
            });
        }

        if (attributeDictionary.containsKey("Identifier")){
            Identifier = attributeDictionary.get("Identifier").toString();
        }
        // scrollScaleX/Y are still 0 on the first call, so the panel starts at the parent's
        // top-left corner and the background margins alone place the visible area.
        scrollViewParams.leftMargin = (int) ((double) parentWidth * scrollScaleX);
        scrollViewParams.topMargin = (int) ((double) parentHeight * scrollScaleY);
        // With parentWidth 1000 and outParentWidth 800, scrollScaleW is 0.8 and the panel comes
        // out 800 wide; an outer size left at 0 gives a panel 0 wide.
        scrollScaleW = (double) outParentWidth / (double) parentWidth;
        scrollScaleH = (double) outParentHeight / (double) parentHeight;
        scrollViewParams.width = (int) ((double) parentWidth * scrollScaleW);
        scrollViewParams.height = (int) ((double) parentHeight * scrollScaleH);
        scrollViewParams.rightMargin = Integer.MAX_VALUE;
        scrollViewParams.bottomMargin = Integer.MAX_VALUE;
        viewLayerHash = new HashMap<Integer, View>();
        // Each entry's FormatterType picks one branch; a type matching no branch is skipped.
        for (int i = 0; i < introductionObjectDictionaryArray.size(); i++){
            introductionObjectDictionary = introductionObjectDictionaryArray.get(i);
            FormatterType = introductionObjectDictionary.get("FormatterType").toString();
            // The background location is shifted by outX/outY and divided by the entry's own
            // InitialTargetSize. For example, X 100, outX 0, width 2000 and parentWidth 1000 give
            // scaleX 0.05 and a left margin of 50.
            if ( FormatterType.equals("Wellero.AddIns.Introduction.IntroductionBackgroundFormatter") ){
                scrollScaleX = 0 ;
                scrollScaleY = 0 ;
                scaleX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX)/Double.parseDouble(introductionObjectDictionary.get("InitialTargetSize.Width").toString());
                scaleY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)/Double.parseDouble(introductionObjectDictionary.get("InitialTargetSize.Height").toString());
                scaleW = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(introductionObjectDictionary.get("InitialTargetSize.Width").toString());
                scaleH = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(introductionObjectDictionary.get("InitialTargetSize.Height").toString());
                backgroundX =String.valueOf(Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX);
                backgroundY = String.valueOf(Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY);
                BackgroundImage = introductionObjectDictionary.get("XFileName").toString();
                layoutParams.leftMargin = (int)((double) parentWidth * scaleX);
                layoutParams.topMargin = (int)((double) parentHeight * scaleY);
                layoutParams.width = (int)((double) parentWidth * scaleW);
                layoutParams.height = (int)((double) parentHeight * scaleH);
                backgroundParams.leftMargin = (int)((double) parentWidth * scaleX);
                backgroundParams.topMargin = (int)((double) parentHeight * scaleY);
                backgroundParams.width = (int)((double) parentWidth * scaleW);
                backgroundParams.height = (int)((double) parentHeight * scaleH);
                DebugMessage.informationLog("IntroductionViewVer3", "parseXml", "backgroundParams:" + backgroundParams.width + ", " + backgroundParams.height);
                if (introductionObjectDictionary.containsKey("Alpha")){
                    backgroundView.setAlpha(Float.parseFloat(introductionObjectDictionary.get("Alpha").toString()));
                }
                if (introductionObjectDictionary.containsKey("Rotate")){
                    backgroundView.setRotation(Float.parseFloat(introductionObjectDictionary.get("Rotate").toString()));
                }
                // The background is added at this point in the loop, so it sits under every entry
                // that follows it in the list.
                backgroundView.setLayoutParams(backgroundParams);
                backgroundView.setBackgroundDrawable(setBackGroud(BackgroundImage));
                addView(backgroundView);
            }else if ((FormatterType.equals("Wellero.AddIns.Introduction.IntroductionImageObjectFormatter") || FormatterType.equals("Wellero.AddIns.Introduction.IntroductionPictureObjectFormatter")) ){
                // Pictures get the background offset and the background size as their parent. One
                // whose image gave no drawable is not added as a view but is still kept for
                // release.
                PictureObject object = new PictureObject(context);
                object.imageSection = imageSection;
                object.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                object.setAttributeDictionary(introductionObjectDictionary);
                object.intital(layoutParams.width, layoutParams.height);
                if(object.pictureImage.getDrawable()!=null) {
                    addView(object);
                }
                pictureObjectList.add(object);
            }else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionVideoObjectFormatter")){
                // The video is placed relative to the panel dictionary's InitialTargetSize plus
                // the background offset. Its own close button is turned off, and it starts right
                // after it is added and registered for sync.
                scaleVideoX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(backgroundX))/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
                scaleVideoY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+ Double.parseDouble(backgroundY))/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
                scaleVideoW = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
                scaleVideoH = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
                videoobjectV2 = new VideoObjectV2(context);
                videoobjectV2.setPage(page);
                videoobjectV2.introductionViewVer3 = introductionViewVer3;
                videoobjectV2.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
                videoobjectV2.setAttributeDictionary(introductionObjectDictionary);
                videoobjectV2.setParent(layoutParams.width, layoutParams.height);
                videoobjectV2.closeButtonEnable = false;
                videoobjectV2.parseXml();
                addView(videoobjectV2);
                syncAbleObjectList.add(videoobjectV2);
                videoobjectV2.AutoPlay();
            }else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionCloseButtonFormatter")){
                // The close button's fractions use the panel dictionary's InitialTargetSize and
                // include the background offset. The ImageView is only created here;
                // buildBaseWindow gives it its layout, image and click handler and adds it last.
                scaleCloseX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(backgroundX) )/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
                scaleCloseY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+ Double.parseDouble(backgroundY)) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
                scaleCloseW = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
                scaleCloseH = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
                closeButtonLayout.leftMargin = (int)((double) parentWidth * scaleCloseX);
                closeButtonLayout.topMargin = (int)((double) parentHeight * scaleCloseY) ;
                closeButtonLayout.width = (int) ((double) parentWidth * scaleCloseW);
                closeButtonLayout.height = (int) ((double) parentHeight * scaleCloseH);
                CloseButtonImage = introductionObjectDictionary.get("XFileName").toString();
                closeButton = new ImageView(context);
                if (introductionObjectDictionary.containsKey("Rotate")) {
                    closeButton.setRotation(Float.parseFloat(introductionObjectDictionary.get("Rotate").toString()));
                }
                DebugMessage.informationLog(DEV, "parseXml", "introductionObjectDictionary=" + introductionObjectDictionary.toString());
                DebugMessage.informationLog(DEV, "parseXml", "Wellero.AddIns.Introduction.IntroductionCloseButtonFormatter   CloseButtonImage=" + CloseButtonImage);

            }else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionTextObjectFormatter") ){
                // Each text entry gets a Params record kept in paramsList so reScaling can move
                // it. Its fractions use the panel dictionary's InitialTargetSize plus the
                // background offset.
                Params Params = new Params();
                paramsList.add(Params);
                if (introductionObjectDictionary.containsKey("CanSetFontColor") && introductionObjectDictionary.get("CanSetFontColor")!=null){
                    CanSetFont = introductionObjectDictionary.get("CanSetFontColor").toString();
                }

                Params.scaleX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(backgroundX)) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
                Params.scaleY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + Double.parseDouble(backgroundY)) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
                Params.scaleW = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
                Params.scaleH = Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
                Params.layoutParams.leftMargin = (int) ((double) this.parentWidth * Params.scaleX);
                Params.layoutParams.topMargin = (int) ((double) this.parentHeight * Params.scaleY);
                Params.layoutParams.width = (int) ((double) this.parentWidth * Params.scaleW);
                Params.layoutParams.height = (int) ((double) this.parentHeight * Params.scaleH);
                // With font setting on, TextFontSize is stored so reScaling can scale the font by
                // scaX. The colour is read as a number and cast to an int colour.
                if (CanSetFont.equals("1")){
                    Params.TextFontSize = (int) Double.valueOf(introductionObjectDictionary.get("TextFontSize").toString()).doubleValue();
                    TextView textView = new TextView(context);
                    // Right-to-left book layouts align the text to the right edge of its box.
                    if(Main.controller.LayoutDirection != null && Main.controller.LayoutDirection.equals("RightToLeft")){
                        textView.setGravity(Gravity.RIGHT);
                    }
                    textView.setText(introductionObjectDictionary.get("TextString").toString());
                    textView.setTextSize((int) Double.valueOf(introductionObjectDictionary.get("TextFontSize").toString()).doubleValue());
                    textView.setTextColor((int) Double.valueOf(introductionObjectDictionary.get("TextFontColor").toString()).doubleValue());
                    textView.setLayoutParams(Params.layoutParams);
                    addView(textView);
                    Params.textView = textView;
                }else {
                    // Otherwise tablets render TextString as HTML through HtmlScriptObject, which
                    // gets it under the htmlDocument key written before its parseXml. Other
                    // platforms use setTextView.
                    if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                        HtmlScriptObject htmlObject = new HtmlScriptObject(context);
                        htmlObject.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                        htmlObject.setAttributeDictionary(introductionObjectDictionary);
                        htmlObject.intital(layoutParams.width, layoutParams.height);
                        introductionObjectDictionary.put("htmlDocument",introductionObjectDictionary.get("TextString").toString());
                        htmlObject.parseXml();
                        addView(htmlObject);
                    } else {
                        setTextView(introductionObjectDictionary.get("TextString").toString(), Params);
                    }
                }

            }else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionPictureScrollObjectFormatter")) {
                // Paging or Looping counts as on only for the string "true" or "1". Paging is
                // tested first, so an entry with both becomes a paging scroll.
                if (introductionObjectDictionary.containsKey("Paging")&&
                        (introductionObjectDictionary.get("Paging").equals("true") ||
                                introductionObjectDictionary.get("Paging").equals("1"))) {
                    PictureScrollPagingObject object = new PictureScrollPagingObject(context);
                    object.imageSection = imageSection;
                    object.page = page;
                    object.introductionViewVer3 = this;
                    object.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                    object.setAttributeDictionary(introductionObjectDictionary);
                    object.intital(layoutParams.width, layoutParams.height);
                    object.parseXml();
                    // StartFromEnd runs once after parseXml and again after the view is added and
                    // rescaled to the background size.
                    object.StartFromEnd();
                    addView(object);
                    object.reScaling(layoutParams.width, layoutParams.height);
                    object.StartFromEnd();
                    syncAbleObjectList.add(object);
                } else if (introductionObjectDictionary.containsKey("Looping")&&
                        (introductionObjectDictionary.get("Looping").equals("true") ||
                                introductionObjectDictionary.get("Looping").equals("1"))) {

                    // Only looping scrolls go into pictureScrollObjectList, which release walks to
                    // stop their handlers.
                    PictureScrollLoopingObject object = new PictureScrollLoopingObject(context);
                    object.imageSection = imageSection;
                    object.page = page;
                    object.introductionViewVer3 = this;
                    object.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                    pictureScrollObjectList.add(object);
                    object.setAttributeDictionary(introductionObjectDictionary);
                    object.intital(layoutParams.width, layoutParams.height);
                    object.parseXml();
                    addView(object);
                    object.reScaling(layoutParams.width, layoutParams.height);
                    syncAbleObjectList.add(object);

                } else {

                    // Entries with neither flag on become normal scrolls, built in the same order
                    // as the other two kinds.
                    PictureScrollNormalObject object = new PictureScrollNormalObject(context);
                    object.imageSection = imageSection;
                    object.page = page;
                    object.introductionViewVer3 = this;
                    object.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                    object.setAttributeDictionary(introductionObjectDictionary);
                    object.intital(layoutParams.width, layoutParams.height);
                    object.parseXml();
                    addView(object);
                    object.reScaling(layoutParams.width, layoutParams.height);
                    syncAbleObjectList.add(object);

                }

            }else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionRotationImageObjectFormatter")) {
                // The rotation image gets the page, this panel and the background offset, and is
                // sized to the background like the other children.
                RotationImageObject rotaterImageObject = new RotationImageObject(context);
                rotaterImageObject.imageSection = imageSection;
                rotaterImageObject.page = page;
                rotaterImageObject.introductionViewVer3 = this;
                rotaterImageObject.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                rotaterImageObject.setAttributeDictionary(introductionObjectDictionary);
                rotaterImageObject.intital(layoutParams.width, layoutParams.height);
                addView(rotaterImageObject);
                syncAbleObjectList.add(rotaterImageObject);
            }else if(FormatterType.equals("Wellero.AddIns.Introduction.IntroductionHyperLinkObjectFormatter")){
                // The hyperlink object is parsed after initial and registered so startSync can
                // reach it by identifier.
                HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
                hyperLinkObject.page = page;
                hyperLinkObject.introductionViewVer3 = this;
                hyperLinkObject.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                hyperLinkObject.setAttributeDictionary(introductionObjectDictionary);
                hyperLinkObject.initial(layoutParams.width,layoutParams.height);
                hyperLinkObject.parseXml();
                addView(hyperLinkObject);
                syncAbleObjectList.add(hyperLinkObject);
            }else if(FormatterType.equals("Wellero.AddIns.Introduction.IntroductionSetLocationObjectFormatter") ||
                    FormatterType.equals("Wellero.AddIns.Introduction.IntroductionAdditionalFileObjectFormatter")){
                // parentParams chains identifiers: parent "A" and this panel "B" give "A,B,", and
                // a top panel "B" gives "B,". parentIdentifier must be non-null here.
                AdditionalFileObject additionalFileObject = new AdditionalFileObject(context);
                if(!parentIdentifier.equals("")) {
                    additionalFileObject.parentParams = parentIdentifier+","+Identifier+",";
                }else {
                    additionalFileObject.parentParams = Identifier+",";
                }
                additionalFileObject.page = page;
                additionalFileObject.setImageSection(imageSection);
                additionalFileObject.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                additionalFileObject.setAttributeDictionary(introductionObjectDictionary);
                additionalFileObject.initial(layoutParams.width,layoutParams.height);
                additionalFileObject.AdditionalFileInitial();
                additionalFileObject.introductionViewVer3 = this;
                // With Config.additionalFileNotUseIntent on, the file object gets this panel as
                // its host view, plus the video list and layer map.
                if(Config.additionalFileNotUseIntent) {
                    additionalFileObject.setParentView(this);
                    additionalFileObject.setThisRelativeLayout(this);
                    additionalFileObject.setVideoObjectListV2(VideoObjectListV2);
                    additionalFileObject.setViewLayerList(viewLayerHash);
                }
                additionalFileObjectList.add(additionalFileObject);
                addView(additionalFileObject);
                syncAbleObjectList.add(additionalFileObject);
            }else if(FormatterType.equals("Wellero.AddIns.Introduction.IntroductionIntroductionObjectFormatter")){
                // A nested panel gets this panel's identifier as its parent, one level deeper, the
                // same outer size and the background offset. It is kept in introductionObjectList
                // for the open and close lookups.
                IntroductionObject introductionObject = new IntroductionObject(context);
                introductionObject.page = page;
                introductionObject.imageSection = imageSection;
                introductionObject.parentIdentifier = Identifier;
                introductionObject.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                introductionObject.setOutParent(outParentWidth,outParentHeight);
                introductionObject.setAttributeDictionary(introductionObjectDictionary);
                introductionObject.setLevel(level + 1);
                introductionObject.initial(layoutParams.width,layoutParams.height);
                introductionObject.setParentView(this);
                introductionObjectList.add(introductionObject);
                addView(introductionObject);
                syncAbleObjectList.add(introductionObject);
            }else if(FormatterType.equals("Wellero.AddIns.Introduction.IntroductionErasingPictureObjectFormatter")){
                // The erasing picture takes its position from the background offset and is
                // registered so startSync messages can reach it by identifier.
                ErasingPictureObject erasingpictureobject = new ErasingPictureObject(context);
                erasingpictureobject.setOutXY(Double.parseDouble(backgroundX), Double.parseDouble(backgroundY));
                erasingpictureobject.setAttributeDictionary(introductionObjectDictionary);
                erasingpictureobject.imageSection = imageSection;
                erasingpictureobject.page = page;
                erasingpictureobject.initial(layoutParams.width, layoutParams.height);
                addView(erasingpictureobject);
                syncAbleObjectList.add(erasingpictureobject);
            }
        }
        // buildBaseWindow adds the close button last so it draws above every entry. reScaling with
        // the unchanged size keeps the outer size (ratio 1), rebuilds the background from it and
        // passes the background size to each child.
        buildBaseWindow();
        setLayoutParams(scrollViewParams);
        reScaling(parentWidth,parentHeight);
        DebugMessage.informationLog(DEV, "parseXml", "scrollViewParams " + scrollViewParams.width + ", " + scrollViewParams.height);
    }
    /**
     * closeButton is only created by a close-button entry, so the list needs one before this runs.
     * Afterwards the loop invalidates up to level ancestors above parentView and stops early at a
     * view with no parent; at level 2 the parent's parent and the view above it are redrawn.
     */
    public void  buildBaseWindow(){
        closeButton.setLayoutParams(closeButtonLayout);
        closeButton.setBackground(setBackGroud(CloseButtonImage));
        closeButton.setOnClickListener(removeIntroductionView);
        addView(closeButton);
        int num = level;
        ViewGroup view = parentView;
        while (  num > 0  && view !=null && view.getParent()!=null ){
            view = (ViewGroup)view.getParent();
            view.invalidate();
            num--;
        }
    }
    /**
     * The image is loaded through Main.loader and the bitmap is recorded in bitmapList so release
     * can recycle it once the panel is gone.
     */
    public  BitmapDrawable setBackGroud(String imageName){
        DebugMessage.informationLog(DEV, "BitmapDrawable", "path=" + imageName);
        Bitmap bitmap = Main.loader.LoadImage(imageName);
        bitmapList.add(bitmap);
        return new BitmapDrawable(bitmap);
    }
    /**
     * The panel is torn down first, and "CLOSE" then goes out as a sync message through
     * IntroductionObject.
     */
    public OnClickListener removeIntroductionView= new OnClickListener() {
        @Override
        public void onClick(View view) {
            release();
            sendBookSyncMessage("CLOSE");
        }
    };

    /**
     * The panel leaves parentView before its children are released and its bitmaps recycled, so
     * nothing left on screen is still drawing a recycled bitmap.
     */
    public void release(){
        DebugMessage.functionLog(DEV, "release");
        // intro must have been set through setIntro before this line runs.
        intro.visible = false;
        Main.controller.additionMusicController.stopAdditionalMusic();
        if (videoobjectV2 != null) {
            videoobjectV2.release();
        }
        // Only a ClassCastException is caught in this block; the remaining cleanup runs after it
        // either way.
        try {
            parentView.removeView(introductionViewVer3);

            if(pictureScrollObjectList != null){
                for ( int i = 0 ;  i  < pictureScrollObjectList.size() ; i++){
                    Message msg = new Message();
                    // command that stops the scroll object's handler
                    msg.what = 2;
                    pictureScrollObjectList.get(i).mHandler.sendMessage(msg);
                }
            }

        } catch (ClassCastException e) {

        }
        // Additional files that are still open are closed before the picture objects are released.
        for (int i = 0; i < additionalFileObjectList.size(); i++) {
            AdditionalFileObject af = additionalFileObjectList.get(i);
            if (af.isOpening) {
                af.closeAdditionalFile(true);
            }
        }
        for(int i = 0 ;  i < pictureScrollObjectList.size() ;  i++){
            PictureScrollLoopingObject pictureScrollObject = pictureScrollObjectList.get(i);
            pictureScrollObject.release();
        }
        for(int i = 0 ; i< pictureObjectList.size(); i++){
            PictureObject pictureObject = pictureObjectList.get(i);
            pictureObject.release();
        }
        // Null and already recycled bitmaps are skipped. Clearing the list afterwards means a
        // second release finds nothing to recycle.
        for (int i = 0 ; i<bitmapList.size();i++){
            if(bitmapList.get(i) != null) {
                if (!bitmapList.get(i).isRecycled()) {
                    bitmapList.get(i).recycle();
                    DebugMessage.informationLog(DEV, "release",  "bitmapList "+i + " recycle");
                }
            }
        }
        bitmapList.clear();
        // The children are still attached to this panel at this point, so stopAction reaches every
        // ActionObject among them.
        stopAction();
        // Same walk as in buildBaseWindow, so the ancestors redraw without the panel.
        int num = level;
        ViewGroup view = parentView;
        while (  num > 0  && view !=null && view.getParent()!=null ){
            view = (ViewGroup)view.getParent();
            view.invalidate();
            num--;
        }
    }
    /**
     * The outer size is scaled by the same ratio as the parent. For example, a parent going from
     * 1000 to 500 with outParentWidth 800 gives 400, and scaX becomes 0.8. The whole-panel params
     * follow the parent size and the drag fractions.
     */
    @Override
    public void  reScaling(int width, int height){
        outParentWidth *= (float) width / (float) parentWidth;
        outParentHeight *= (float) height / (float) parentHeight;
        parentWidth = width;
        parentHeight = height;
        scaX = (double) outParentWidth / (double) parentWidth;
        currentWidth = outParentWidth;
        currentHeight = outParentHeight;
        scrollViewParams.leftMargin = (int) ((double) parentWidth * scrollScaleX) ;
        scrollViewParams.topMargin = (int) ((double) parentHeight * scrollScaleY);
        scrollViewParams.width = (int) ((double) parentWidth * scrollScaleW);
        scrollViewParams.height = (int) ((double) parentHeight * scrollScaleH);
        scrollViewParams.rightMargin = Integer.MAX_VALUE;
        scrollViewParams.bottomMargin = Integer.MAX_VALUE;
        layoutParams.leftMargin = (int) ((double) outParentWidth * scaleX);
        layoutParams.topMargin = (int) ((double) outParentHeight * scaleY);
        layoutParams.width = (int) ((double) outParentWidth * scaleW);
        layoutParams.height = (int) ((double) outParentHeight * scaleH);
        backgroundParams.leftMargin = (int) ((double) outParentWidth * scaleX);
        backgroundParams.topMargin = (int) ((double) outParentHeight * scaleY);
        backgroundParams.width = (int) ((double) outParentWidth * scaleW);
        backgroundParams.height = (int) ((double) outParentHeight * scaleH);
        // The container, the close button and the text boxes are sized from parentWidth/Height.
        // The background is sized from outParentWidth/Height.
        closeButtonLayout.leftMargin = (int) ((double) parentWidth * scaleCloseX);
        closeButtonLayout.topMargin = (int) ((double) parentHeight * scaleCloseY) ;
        closeButtonLayout.width = (int) ((double) parentWidth * scaleCloseW);
        closeButtonLayout.height = (int) ((double) parentHeight * scaleCloseH);
        // The video gets the outer width but the new parent height.
        if(videoobjectV2 != null ) {
            videoobjectV2.reScaling(outParentWidth, height);
        }
        // Fonts scale by scaX: TextFontSize 20 at scaX 0.8 becomes 16. HTML text boxes have no
        // textView, so they only get new params.
        for(int i = 0; i < paramsList.size(); i++){
            Params Params = paramsList.get(i);
            Params.layoutParams.leftMargin = (int) ((double) parentWidth * Params.scaleX);
            Params.layoutParams.topMargin = (int) ((double) parentHeight * Params.scaleY);
            Params.layoutParams.width = (int) ((double) parentWidth * Params.scaleW);
            Params.layoutParams.height = (int) ((double) parentHeight * Params.scaleH);
            if (Params.textView!=null){
                Params.textView.setTextSize((int) ((double) Params.TextFontSize * scaX));
            }
        }
        // Each child gets the background size. A child that is not a ScaleAbleObject fails the
        // cast, and that exception or any exception thrown inside a child's reScaling is dropped
        // by the empty catch.
        for(int i=0;i<this.getChildCount();i++) {
            try {
                ((ScaleAbleObject) this.getChildAt(i)).reScaling(layoutParams.width, layoutParams.height);
            }catch (Exception e){

            }
        }
        DebugMessage.informationLog(DEV, "reScaling", "reScaling backgroundParams:" + backgroundParams.width + ", " + backgroundParams.height);
        DebugMessage.informationLog(DEV, "reScaling", "reScaling scrollViewParams " + scrollViewParams.width + ", " + scrollViewParams.height );
    }
    /**
     * One record per text entry: fractions of the panel's InitialTargetSize, the layout params
     * shared with the text view, and the TextView whose font reScaling scales, which stays null on
     * the HTML path.
     */
    class Params{
        public  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        /**
         * setTextView uses this default, because only the font-setting branch reads TextFontSize
         * from the entry.
         */
        public  int  TextFontSize = 14;
        public  double  scaleX;
        public  double  scaleY;
        public  double  scaleW;
        public  double  scaleH;
        public  TextView  textView;
    }
    /**
     * Maps <em> and <strong> to <i> and <b>, and line breaks written as &#xA; or as a newline to
     * <br>, because Html.fromHtml turns raw newlines into spaces. The black text sits in a
     * ScrollView that takes the entry's layout params, so long text scrolls inside its box.
     */
    private  void setTextView(String text, Params params){
        text = text.replace("<em>","<i>");
        text = text.replace("</em>","</i>");
        text = text.replace("<strong>","<b>");
        text = text.replace("</strong>","</b>");
        text = text.replace("&#xA;","<br>");
        text = text.replace("\n","<br>");
        DebugMessage.informationLog(DEV,"setTextView",""+ text);
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(Html.fromHtml(text));
        textView.setTextSize(params.TextFontSize);
        scrollView.setLayoutParams(params.layoutParams);
        scrollView.addView(textView);
        params.textView = textView;
        addView(scrollView);
    }
    /**
     * Reports whether the first additional file with this identifier is open; an empty id or no
     * match gives false.
     */
    public boolean getAdditionalFileObjectState(String objectID) {
        boolean isRun = false;
        if (!objectID.equals("")) {
            for (int i = 0; i < additionalFileObjectList.size(); i++) {
                AdditionalFileObject menu = additionalFileObjectList.get(i);
                if (menu.Identifier.equals(objectID)) {
                    isRun = menu.isOpening;
                    break;
                }
            }
        }
        return isRun;
    }
    /**
     * Returns the first additional file whose identifier matches, or null for an empty id or no
     * match.
     */
    public AdditionalFileObject getAdditionalFileObjectByID(String objectID) {
        if(!objectID.equals("")) {
            for (int i = 0; i < additionalFileObjectList.size(); i++) {
                AdditionalFileObject menu = additionalFileObjectList.get(i);
                if (menu.Identifier.equals(objectID)) {
                    return menu;
                }
            }
        }
        return null;
    }
    /**
     * Opens only the first match, and only if it is not already open, so a repeated call does
     * nothing.
     */
    public void openAdditionalFileObject(String objectID, boolean isMusic) {
        DebugMessage.functionLog(DEV, "openAdditionalFileObject");
        if (!objectID.equals("")) {
            for (int i = 0; i < additionalFileObjectList.size(); i++) {
                AdditionalFileObject menu = additionalFileObjectList.get(i);
                if (menu.Identifier.equals(objectID)) {
                    if (!menu.isOpening) {
                        menu.openAdditionalFile(isMusic);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Closes only the first match, and only while it is open.
     */
    public void closeAdditionalFileObject(String objectID, boolean isMusic) {
        if (!objectID.equals("")) {
            for (int i = 0; i < additionalFileObjectList.size(); i++) {
                AdditionalFileObject menu = additionalFileObjectList.get(i);
                if (menu.Identifier.equals(objectID)) {
                    if (menu.isOpening) {
                        menu.closeAdditionalFile(isMusic);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Returns the visible flag of the first nested panel with this identifier; an empty id or no
     * match gives false.
     */
    public boolean  getIntroductionObjectState(String vIdentifier){
        boolean isRun = false;
        if (!vIdentifier.equals("")) {
            for (int i = 0; i < introductionObjectList.size(); i++) {
                IntroductionObject menu = introductionObjectList.get(i);
                if (menu.Identifier.equals(vIdentifier)) {
                    isRun = menu.visible;
                    break;
                }
            }
        }
        return isRun;
    }
    /**
     * Calls the first matching nested panel's openIntroductionViewVer3 without checking whether it
     * is already visible.
     */
    public void openIntroductionObject(String objectID, boolean isMusic ){
        DebugMessage.functionLog(DEV, "openIntroductionObject");
        if (!objectID.equals("")) {
            for (int i = 0; i < introductionObjectList.size(); i++) {
                IntroductionObject menu = introductionObjectList.get(i);
                if (menu.Identifier.equals(objectID)) {
                    menu.openIntroductionViewVer3(isMusic);
                    break;
                }
            }
        }

    }
    /**
     * Calls closeIntroductionViewVer3 on the first nested panel with this identifier; an empty id
     * does nothing.
     */
    public   void  closeIntroductionObject(String objectID , boolean isMusic){
        if (!objectID.equals("")) {
            for (int i = 0; i < introductionObjectList.size(); i++) {
                IntroductionObject menu = introductionObjectList.get(i);
                if (menu.Identifier.equals(objectID)) {
                    menu.closeIntroductionViewVer3(isMusic);
                    break;
                }
            }
        }
    }

    /**
     * Touch handler on the background that drags the whole panel; only onTouch does any work.
     */
    class MoveListener implements OnTouchListener, GestureDetector.OnGestureListener {

        /**
         * Raw screen coordinates are kept because the view itself moves during the drag, so
         * coordinates relative to the view would shift under the finger.
         */
        private float lastY, lastX;
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction(); //得到多點觸控的狀態
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Page scrolling is turned off for the length of the drag so the same gesture
                    // does not also scroll the book. It is turned back on in ACTION_UP or ACTION_CANCEL.
                    Main.ScrollView.setScrollEnable(false);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                // Each move shifts the panel margins by the finger's movement since the last
                // event. The panel is then laid out again and level+1 ancestors are invalidated,
                // starting at the direct parent. A missing parent ends the walk through the caught
                // exception.
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);

                    lastX = event.getRawX();
                    lastY = event.getRawY();

                    scrollViewParams.topMargin += dy;
                    scrollViewParams.leftMargin += dx;

                    try {
                        introductionViewVer3.requestLayout();
                        int layLevel = level;
                        ViewGroup viewGroup = introductionViewVer3;
                        while (layLevel > -1) {
                            viewGroup = (ViewGroup) viewGroup.getParent();
                            viewGroup.invalidate();
                            layLevel--;
                        }
                    } catch (Exception e) {
                        DebugMessage.errorLog(DEV, "onTouch", "Exception " + e.toString());
                    }

                    // Storing the new offset as fractions keeps it when reScaling rebuilds the
                    // margins.
                    scrollScaleX = (double) scrollViewParams.leftMargin / (double) parentWidth;
                    scrollScaleY = (double) scrollViewParams.topMargin / (double) parentHeight;
                    break;

                // A cancelled gesture gives page scrolling back without snapping or sending a
                // position.
                case MotionEvent.ACTION_CANCEL:
                    Main.ScrollView.setScrollEnable(true);
                    break;

                case MotionEvent.ACTION_UP:
                    Main.ScrollView.setScrollEnable(true);
                    // Only panels at level 1 or lower are snapped back inside the parent.
                    if (level <= 1) {
                        autoFitToBound();
                    }


                    // The drop point is the background's top-left corner relative to the enclosing
                    // offset, as a fraction of the parent. For example, drag margin 100,
                    // background margin 50, outX 0 and parentWidth 1000 give x 0.15, sent as
                    // "MOVETO:0.15;" followed by y.
                    double x = ((double) (scrollViewParams.leftMargin + layoutParams.leftMargin) - outX) /
                            (double) parentWidth;
                    double y = ((double) (scrollViewParams.topMargin + layoutParams.topMargin) - outY) /
                            (double) parentHeight;
                    String params = "MOVETO:" + x + ";" + y;
                    sendBookSyncMessage(params);

                    DebugMessage.informationLog(DEV, "onTouch", "(" + scrollViewParams.leftMargin + ", " + scrollViewParams.topMargin + ")   (" + layoutParams.leftMargin + ", " + layoutParams.topMargin + ") (" + outX + ", " + outY + ")");
                    DebugMessage.informationLog(DEV, "onTouch", "(" +
                            ((double) (scrollViewParams.leftMargin + layoutParams.leftMargin) - outX) + ", " +
                            ((double) (scrollViewParams.topMargin + layoutParams.topMargin) - outY) + ")");

                    introductionViewVer3.requestLayout();

                    break;
            }
            // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
            // coming to this listener.
            return true;
        }

    }
    /**
     * Works on the background's position relative to the enclosing offset. For example,
     * parentWidth 1000, width 400 and local x 700 give x 600, so the drag margin moves 100 to the
     * left. The right-edge rule runs after the left one, so a panel wider than the parent ends
     * with its right edge on the parent's right edge.
     */
    protected  void   autoFitToBound(){
        int localX = (int)( (double) (scrollViewParams.leftMargin + layoutParams.leftMargin) - outX);
        int localY = (int)(  (double) (scrollViewParams.topMargin + layoutParams.topMargin) - outY);
        int  screenWidth = layoutParams.width;
        int  screenHeight = layoutParams.height;
        int  x = localX;
        int  y = localY;

        if ((localX < 0) || ((localX + screenWidth) > parentWidth) ||
                (localY < 0) || ((localY + screenHeight) > parentHeight)) {
            if (localX < 0) {
                x = 0;
            }
            if ((localX + screenWidth) > parentWidth) {
                x = parentWidth - screenWidth;
            }
            // A panel above the top moves to y 0 even when it also hangs past the bottom. One
            // below the top that overflows the bottom is pulled up until its bottom meets the
            // parent's bottom.
            if ((localY < 0 && ((localY + screenHeight) > parentHeight)) ||
                    ((localY < 0) && ((localY + screenHeight) < parentHeight))) {
                y = 0;
            } else if ((localY > 0) && ((localY + screenHeight) > parentHeight)) {
                y = parentHeight - screenHeight;
            } else if ((localY > 0 && ((localY + screenHeight) <= parentHeight))
                    || ((localY > 0) && ((localY + screenHeight) >= parentHeight))){
                y = localY;
            }

            // Only the difference is added, so the background's own margins inside the panel stay
            // as they are.
            int deltaX = x - localX;
            int deltaY = y - localY;

            DebugMessage.informationLog(DEV, "autoFitToBound", "deltaX=" + deltaX + "  deltaY=" + deltaY);

            scrollViewParams.leftMargin += deltaX;
            scrollViewParams.topMargin += deltaY;

            // reScaling at the same size rebuilds every margin from these new fractions, so the
            // snapped spot also holds through later resizes.
            scrollScaleX = (double) scrollViewParams.leftMargin / (double) parentWidth;
            scrollScaleY = (double) scrollViewParams.topMargin / (double) parentHeight;

            reScaling(parentWidth, parentHeight);
        }
    }
    public void setLevel(int level) {
        this.level = level;
    }
    /**
     * Offset of the enclosing panel's background; nested panels receive their parent's
     * backgroundX/Y here.
     */
    public void	setOutXY(double outx, double outy) {
        outX = outx ;
        outY = outy;
    }
    /**
     * Outer size; parseXml and reScaling read it, and nested panels are given the same values as
     * their parent.
     */
    public void setOutParent(int parentWidth, int parentHeight) {
        outParentWidth = parentWidth;
        outParentHeight = parentHeight;
    }
    /**
     * Sends through the public IntroductionObject field, which has to be set before the close
     * button is pressed or a drag ends.
     */
    public void  sendBookSyncMessage(String message) {
        IntroductionObject.sendBookSyncMessage(message);
    }
    /**
     * A message starting with "MOVETO:x;y" places the panel by inverting the drop arithmetic. For
     * example, x 0.15, parentWidth 1000, background margin 50 and outX 0 give a margin of 100.
     * Otherwise "id,rest" or "id:rest" passes rest to sync children whose identifier is id. The
     * comma form is tried first, so a message holding both marks splits at its first comma.
     */
    public void  startSync(String params) {
        DebugMessage.informationLog(DEV, "startSync", "startSync params=" + params);
        // MOVETO must open the string. The position is applied without snapping and without
        // sending a new sync message.
        if (params.indexOf("MOVETO") == 0) {
            params = params.substring(params.indexOf("MOVETO:") + 7, params.length());
            String[] paramArray = params.split(";");

            double srcX = Double.parseDouble(paramArray[0]);
            double srcY = Double.parseDouble(paramArray[1]);

            scrollViewParams.leftMargin = (int)((double) parentWidth * srcX - (double) layoutParams.leftMargin + outX);
            scrollViewParams.topMargin = (int)((double) parentHeight * srcY - (double) layoutParams.topMargin + outY);
            scrollScaleX = (double) scrollViewParams.leftMargin / (double) parentWidth;
            scrollScaleY = (double) scrollViewParams.topMargin / (double) parentHeight;

            requestLayout();
        } else if (params.indexOf(",") != -1) {
            String id = params.substring(0, params.indexOf(","));
            String erasingPictureObjectParams = params.substring(params.indexOf(",") + 1, params.length());
            DebugMessage.informationLog(DEV, "startSync", id+" "+erasingPictureObjectParams);
            // Every child with a matching identifier gets the message, not just the first one.
            for(int i=0;i<syncAbleObjectList.size();i++) {
                DebugMessage.informationLog(DEV, "startSync", syncAbleObjectList.get(i).getIdentifier()+" "+id);
                if(syncAbleObjectList.get(i).getIdentifier().equals(id)){
                    syncAbleObjectList.get(i).startSync(erasingPictureObjectParams);
                }
            }
        }else if(params.indexOf(":") != -1){
            String id = params.substring(0, params.indexOf(":"));
            String erasingPictureObjectParams = params.substring(params.indexOf(":") + 1, params.length());
            DebugMessage.informationLog(DEV, "startSync", id+" "+erasingPictureObjectParams);
            for(int i=0;i<syncAbleObjectList.size();i++) {
                DebugMessage.informationLog(DEV, "startSync", syncAbleObjectList.get(i).getIdentifier()+" "+id);
                if(syncAbleObjectList.get(i).getIdentifier().equals(id)){
                    syncAbleObjectList.get(i).startSync(erasingPictureObjectParams);
                }
            }
        }


    }
    @Override
    public String getIdentifier(){
        return  Identifier;
    }
    @Override
    public  int    getLayerIndex(){
        // Returns 0 when the panel dictionary has no LayerIndex; a value that is not an integer
        // throws NumberFormatException.
        if (attributeDictionary.containsKey("LayerIndex")){
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        }else {
            return 0;
        }

    }
    /**
     * Starts only the direct children that implement ActionObject; every other child is skipped.
     */
    public void  startAction(){
        for(int i = 0; i < this.getChildCount(); i++){
            if(this.getChildAt(i) instanceof  ActionObject){
                ((ActionObject)this.getChildAt(i)).startAction();
            }
        }
    }
    /**
     * Stops only the direct children that implement ActionObject; release calls this while the
     * children are still attached.
     */
    public void  stopAction(){
        for(int i = 0; i < this.getChildCount(); i++){
            if(this.getChildAt(i) instanceof  ActionObject){
                ((ActionObject)this.getChildAt(i)).stopAction();
            }
        }
    }
}
