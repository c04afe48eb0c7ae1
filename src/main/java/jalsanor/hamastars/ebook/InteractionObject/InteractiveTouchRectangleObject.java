/*
 * Implements a rectangle hotspot on a page that reacts to taps, connector drags and picture drags,
 * and overlays hint, answer, wrong and order icons plus optional question text on itself. parseXml
 * reads the object's attributes, builds the child views and fixes the starting geometry;
 * enableInteraction and setDragEvent then choose listeners from procdureSliceType, interactiveType
 * and the play mode. Taps and drags are passed to the procedure slice returned by
 * Main.controller.getIndexProcedureSlice(page), which verifies the answer and may record it.
 * Geometry is kept both as layoutParams pixels and as scaleX, scaleY, scaleW and scaleH fractions
 * of the parent size, and the placement methods rewrite both together. reScaling relies on
 * parseXml having run first, because it divides by the parent width that parseXml stores.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;

import java.io.File;
import java.io.IOException;

import jalsanor.hamastars.ebook.EventFunction.InteractiveObjectFlingEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.InteractiveTouchRectangleAlphaObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.ExamProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Besides the rectangle drawn by RectangleObject, this view holds every icon and text view as a
 * child, placed with RelativeLayout.LayoutParams margins measured from the rectangle's own
 * top-left corner.
 */
public class InteractiveTouchRectangleObject extends RectangleObject implements
        InteractionObject, SyncAbleObject {

    /**
     * Log tag for every Log and DebugMessage call in this class.
     */
    String DEV = "InteractiveTouchRectangleObject";

    /**
     * Created only when Config.clickHighlight is on; otherwise it stays null.
     */
    public ImageView highlightView;  //掃描點選高亮

    /**
     * Shows the text up to and including the first ")"; contentTextView shows the rest. Both exist
     * only when parseXml found non-empty text.
     */
    public TextView questionNumberView; // for electronic randonquestion

    public RelativeLayout.LayoutParams hintHandLayoutParams;
    public RelativeLayout.LayoutParams answerIconLayoutParams;
    private RelativeLayout.LayoutParams wrongIconLayoutParams;
    private RelativeLayout.LayoutParams orderTextViewLayoutParams;
    private RelativeLayout.LayoutParams contentTextViewParams;
    public RelativeLayout.LayoutParams answerCorrectIconLayoutParams;

    int textSize;
    int textInitialSize;

    /**
     * Parent width captured right after super.parseXml; reScaling divides the new width by it to
     * scale the text, so it must be set before any reScaling call.
     */
    public int initialparentWidth=0;


    /**
     * Self reference read by the listeners and the placement methods; assigned in the constructor.
     */
    private InteractiveTouchRectangleObject interactiveTouchRectangleObject = null;
    public String procdureSliceType;
    /**
     * Only "InteractiveCorrectRect" and "InteractiveConnector" change behaviour, in
     * enableInteraction and setDragEvent.
     */
    public String interactiveType = "";  //InteractiveCorrectRect or InteractiveConnector
    public String identifier;
    public ImageSection imageSection = null;

    /**
     * Stays -1 unless parseXml finds RectangleOrderIndex for one of the three handled formatter
     * types.
     */
    public int orderIndex = -1;

    public String FormatterType;
    /**
     * Read by setColor, where showColor wins over showHint; showHint() and showColor() each clear
     * the other flag.
     */
    public boolean showColor=false;
    public boolean showHint=false;
    public boolean correct =false;
    private boolean isAnswered = false;
    /**
     * Passed to verifyOperationByPicInterObj only when the record format version is below 1.4.
     */
    public String Record="1";

    public int page;
    /**
     * Set by setBackGround when a RandomQuestion attribute exists; it makes showHand leave the
     * hand margins alone and makes reScaling stretch the hand and answer icon over the whole
     * rectangle.
     */
    private boolean isRandomQuestion = false;

    public String text = null;
    public TextView contentTextView;

    /**
     * Read from the IsShowAnswerIcon attribute; when true the correct-answer icon is shown at
     * parse time and hideCorrectAnswerIcon never hides it.
     */
    private boolean IsShowAnswerIcon=false;

    public ImageView hintHand;
    public ImageView answerIcon;
    private ImageView wrongIcon;
    private TextView orderTextView;
    public ImageView answerCorrectIcon;

    /**
     * When false, putToTargetPosition neither moves nor resizes the picture and only recomputes
     * the scale fractions from the current margins and size.
     */
    public boolean pictureNeedReScale=true;

    /**
     * Chooses the branch in initialPicture: true tries a GIF, false loads a still bitmap and keeps
     * the motherBoard reference.
     */
    public boolean isAnimationPicture = false;

    private Utility utility;

    /**掃描點選高亮**/
    private void initailHighlightView()
    {
        // Added before the icons and text views that parseXml adds later, so those draw above it;
        // it starts GONE, so it takes no layout space until someone shows it.
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.addView(highlightView, layoutParam);

        highlightView.setVisibility(View.GONE);
    }



    @Override
    public void setColor(){
        // Picks the paint color on each call: the object's own color when showColor is set, red
        // when only showHint is set, otherwise 0x00000000, whose alpha of 0 makes the rectangle
        // draw nothing visible.
        if (showColor )
        {
            paint.setColor(color);
        }
        else
        {
            if(showHint){
                paint.setColor(Color.RED);
            }else {
                paint.setColor(0x00000000);
            }
        }
    }

    public InteractiveTouchRectangleObject(Context context) {
        super(context);
        Log.i(DEV, "create InteractiveTouchRectangleObject");
        this.context = context;
        // Fixed from the screen dpi here; parseXml multiplies the answer icon size by it.
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        FormatterType = "";
        procdureSliceType = "";
        interactiveTouchRectangleObject = this;
        // One fling handler per object; enableInteraction attaches it as the touch listener for
        // click-type rectangles.
        interactiveObjectFlingEventFunction = new InteractiveObjectFlingEventFunction(context);
        /**掃描點選高亮**/
        if(Config.clickHighlight)
        {
            // The highlight overlay exists only with Config.clickHighlight, so other code must
            // expect highlightView to be null otherwise.
            initailHighlightView();
        }


    }

    @Override
    public void enableInteraction() {
        // In the exam formatter a correct-answer rectangle gets the click handler plus the fling
        // touch handler and a connector gets only the connector drag handler; in the general and
        // frame formatters every rectangle gets click plus fling; any other formatter type gets no
        // listener here. A view keeps one touch listener, so a later setDragEvent replaces
        // whatever was set here.
        if (procdureSliceType
                .equals("Wellero.Project.ExamProcedureSliceFormatter")) {
            if (interactiveType.equals("InteractiveCorrectRect")) {
                this.setOnClickListener(InteractiveTouchRectangle);
                this.setOnTouchListener(interactiveObjectFlingEventFunction);
            } else if (interactiveType.equals("InteractiveConnector")) {
                this.setOnTouchListener(this.interactiveConnectorTouchEvent);
            }
        }
        else if (procdureSliceType
                .equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter"))
        {
            this.setOnClickListener(InteractiveTouchRectangle);
            this.setOnTouchListener(interactiveObjectFlingEventFunction);
        }
    }

    @Override
    public void initialInteraction() {
    }

    /**
     * 禁止與物件互動
     */
    @Override
    public void disableInteraction() {
        // Only the click handler is removed, and only for the general and frame formatters; touch
        // listeners and every exam-formatter listener stay in place.
        if (procdureSliceType
                .equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter"))
        {
            this.setOnClickListener(null);
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int getOrderIndex() {
        return this.orderIndex;
    }

    @Override
    public LayoutParams getTheLayoutParams() {
        // Returns layoutParams even when Config.imageViewPlusScrollView makes getCenter and
        // isInSide use layoutParams2; putToTargetPosition reads target geometry through this
        // method.
        return layoutParams;
    }

    int paddingValue;
    @Override
    public void parseXml() {

        // Runs before anything below reads parentWidth, layoutParams or attributeDictionary.
        super.parseXml();
        initialparentWidth=parentWidth;

        // textSize is the current size that reScaling rewrites; textInitialSize keeps this
        // parse-time value as the base for those rewrites.
        textSize = (int) CheckDeviceLayout.scaledRatioOfText(context,30);
        textInitialSize = (int) CheckDeviceLayout.scaledRatioOfText(context,30);
        //調整文字框裡面的空白
        paddingValue =(int)(((CheckDeviceLayout.scaledRatioByDpi()*25)/10)* CheckDeviceLayout.getDeviceSize(context));

        // All three follow value × dpi ratio / 10 × device size, truncated to int; answerIconSize
        // sizes the correct-answer icon and the two borders give its margins.
        answerIconSize = (int) (((CheckDeviceLayout.scaledRatioByDpi()*40)/10)* CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderX = (int) (((CheckDeviceLayout.scaledRatioByDpi()*20)/10)* CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderY = (int) (((CheckDeviceLayout.scaledRatioByDpi()*40)/10)* CheckDeviceLayout.getDeviceSize(context));
        hintHand = new ImageView(context);
        hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                .loadBitmap("handhints.png")));
        hintHandLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        hintHandLayoutParams.leftMargin = 0;
        hintHandLayoutParams.topMargin = 0;
        // The hand image is fixed at 28×34 px; showHand and reScaling subtract half of each size
        // (14 and 17) to center it on the rectangle.
        hintHandLayoutParams.width = 28;
        hintHandLayoutParams.height = 34;
        hintHand.setVisibility(View.INVISIBLE);
        this.addView(hintHand, hintHandLayoutParams);
        // The hand starts half transparent; setBackGround raises it to 255 for correct
        // random-question objects.
        hintHand.setAlpha(127);

        answerIcon = new ImageView(context);
        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                .loadBitmap("answerhook.png")));
        answerIcon.setVisibility(View.INVISIBLE);
        answerIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        answerIconLayoutParams.topMargin = 0;
        answerIconLayoutParams.leftMargin = 0;

        // This size uses the constructor's dpi ratio and the mother board container scale;
        // reScaling later replaces it with the wrong icon's formula for objects that are not
        // random questions.
        answerIconLayoutParams.width = (int) (iconSize * scaledRatio* Main.controller.motherBoardContainer.getScaleRatio());
        answerIconLayoutParams.height = (int) (iconSize * scaledRatio*Main.controller.motherBoardContainer.getScaleRatio());

        this.addView(answerIcon, answerIconLayoutParams);

        wrongIcon = new ImageView(context);
        wrongIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                .loadBitmap("rqbtnerror.png")));
        wrongIcon.setVisibility(View.INVISIBLE);
        wrongIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        wrongIconLayoutParams.topMargin = 0;
        wrongIconLayoutParams.leftMargin = 0;

        // iconSize (50) × dpi ratio / 10 × the mother board size factor for the current parent
        // size; reScaling recomputes it with the same formula whenever the parent size changes.
        wrongIconLayoutParams.width = (int) (iconSize *CheckDeviceLayout.scaledRatioByDpi()/10.0f * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
        wrongIconLayoutParams.height = (int) (iconSize *CheckDeviceLayout.scaledRatioByDpi()/10.0f * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));

        this.addView(wrongIcon, wrongIconLayoutParams);
        orderTextView = new TextView(context);
        orderTextView.setVisibility(View.INVISIBLE);
        // This 30 is replaced by the scaled textSize in showCorrectAnswerOrderOfObject before the
        // view is made visible.
        orderTextView.setTextSize(30);
        orderTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        orderTextViewLayoutParams.topMargin = 0;
        orderTextViewLayoutParams.leftMargin = 0;
        this.addView(orderTextView, orderTextViewLayoutParams);


        // answerCorrectIcon and its layout params exist only when this flag is on.
        if (Config.opRecordShowWrongQuestion) {
            answerCorrectIcon = new ImageView(context);
            answerCorrectIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                    .loadBitmap("rqbtncorrect.png")));
            answerCorrectIcon.setVisibility(View.INVISIBLE);
            answerCorrectIconLayoutParams = new LayoutParams(answerIconSize, answerIconSize);
            answerCorrectIconLayoutParams.topMargin = answerIconBorderY;
            answerCorrectIconLayoutParams.leftMargin = answerIconBorderX;
            this.addView(answerCorrectIcon, answerCorrectIconLayoutParams);
        }

        // Leader exams with random questions start with a transparent background; setBackGround is
        // skipped for them below, and showCorrectIcon and hideCorrectIcon switch the background
        // later.
        if(GlobalSetting.isRandomQuestion && Config.isLeaderExam){
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        if ((procdureSliceType
                .equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter"))) {
            // parseInt throws NumberFormatException when the attribute text is not an integer.
            if (attributeDictionary.containsKey("RectangleOrderIndex")) {
                orderIndex = Integer
                        .parseInt(attributeDictionary.get("RectangleOrderIndex")
                                .toString());
            }
        }

        // The parse-time margins and size are kept only without the scroll view layout; the move
        // listener subtracts initialx and initialy when it computes its offsets.
        if(!Config.imageViewPlusScrollView){
            initialx = layoutParams.leftMargin;
            initialy=layoutParams.topMargin;
            initialw=layoutParams.width;
            initialh=layoutParams.height;
        }

        identifier = attributeDictionary.get("Identifier").toString();

        // Rotation in degrees, applied to the whole view, so every child icon and text view turns
        // with it.
        if (attributeDictionary.containsKey("Rotate")) {
            float uu = Float.parseFloat(attributeDictionary.get("Rotate")
                    .toString());
            this.setRotation(uu);
        }

        // Must run after the answer icon, hand and correct-answer icon exist, because
        // setBackGround changes their images and sizes.
        if(!Config.isLeaderExam){
            setBackGround();
        }

        // Runs after setBackGround, so the correct-answer icon's top margin ends at 10 or 0,
        // replacing both answerIconBorderY and any value setBackGround wrote.
        if(Config.opRecordShowWrongQuestion){
            if(Config.imageViewPlusScrollView){
                answerCorrectIconLayoutParams.topMargin =10;
            }else{
                answerCorrectIconLayoutParams.topMargin =0;
            }

        }

        // Must precede the text check below, since setTextByLanguage fills text from the Text or
        // Text2 attribute.
        setTextByLanguage();

        //電子隨選玩家 題號 與 題目 使用兩個TextView 顯示文字, 所以需判斷Text 是否為空
        if(text != null && !text.equals(""))
        {
            questionNumberView = new TextView(context);
            contentTextView = new TextView(context);

            // updateText splits at the first ")": "12)What is it" puts "12)" in questionNumberView
            // and "What is it" in contentTextView; with no ")" the number view gets an empty
            // string and the content view the whole text.
            updateText(text);

            contentTextView.setTextSize(textSize);
            questionNumberView.setTextSize(textSize);

            questionNumberWidth = 45;
            questionNumberView.setTextColor(Color.parseColor("#264A6A"));
            questionNumberView.setSingleLine(false);
            questionNumberView.setPadding(paddingValue, paddingValue, 0, paddingValue);
            LayoutParams questionhTextViewLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            questionhTextViewLayoutParams.topMargin = 0;
            // Both text views start after the correct-answer icon's width when that icon exists,
            // so the icon at the left edge is not covered; without the icon they start at 0.
            questionhTextViewLayoutParams.leftMargin = answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0;
            addView(questionNumberView, questionhTextViewLayoutParams);

            contentTextView.setTextColor(Color.parseColor("#264A6A"));
            contentTextView.setSingleLine(false);
            // The content view spans the full width and sits over the number view; its left
            // padding of questionNumberWidth (45) plus paddingValue moves its text past the
            // number.
            contentTextView.setPadding(questionNumberWidth + paddingValue, paddingValue, paddingValue, paddingValue);
            contentTextViewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentTextViewParams.topMargin = 0;
            contentTextViewParams.leftMargin = answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0;
            addView(contentTextView, contentTextViewParams);
        }


        // 設定是否在回顧時顯示IsShowAnswerIcon
        if(attributeDictionary.containsKey("IsShowAnswerIcon")){
            // The value is cast straight to Boolean, so the attribute must hold a Boolean object
            // rather than text.
            IsShowAnswerIcon = (Boolean)attributeDictionary.get("IsShowAnswerIcon");
            if(IsShowAnswerIcon && answerCorrectIcon != null){
                answerCorrectIcon.setVisibility(View.VISIBLE);
                answerCorrectIcon.bringToFront();
            }
        }
    }

    // 設定背景
    private void setBackGround()
    {
       // Any RandomQuestion key marks the object as a random question, even with value false; only
       // a true value changes images and sizes below.
       if( attributeDictionary.containsKey("RandomQuestion")){
           isRandomQuestion = true;
           boolean isRight = (Boolean)attributeDictionary.get("RandomQuestion");
           if(isRight){
               hintHand.setAlpha(255);
               // SerialNum must be stored as an Integer; the switch maps 0 to 4, -1 and -2 each to
               // their own background, answer icon and hand images, and any other number keeps the
               // images already set.
               int serialNum = (Integer)attributeDictionary.get("SerialNum");

               if (answerCorrectIconLayoutParams != null) {
               answerCorrectIconLayoutParams.topMargin =0;
               // A left margin of -20 places the 40×40 icon 20 px left of the rectangle's left
               // edge, half outside it.
               answerCorrectIconLayoutParams.leftMargin =-20;
               answerCorrectIconLayoutParams.width = 40;
               answerCorrectIconLayoutParams.height = 40;
               }

               hintHandLayoutParams.width = 40;
               hintHandLayoutParams.height = 40;

               switch (serialNum)
               {
                   case 0:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u1.png")));

                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d1.png")));

                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d1.png")));
                       break;
                   case 1:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u2.png")));
                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d2.png")));

                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d2.png")));
                       break;
                   case 2:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u3.png")));
                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d3.png")));

                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d3.png")));
                       break;
                   case 3:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u4.png")));
                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d4.png")));

                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d4.png")));
                       break;
                   case 4:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u5.png")));
                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d5.png")));
                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("d5.png")));
                       break;
                   case -1:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("uo.png")));
                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("downo.png")));
                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("downo.png")));
                       break;
                   case -2:
                       setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("ux.png")));
                       answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("dx.png")));

                       hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage
                               .loadBitmap("dx.png")));
                       break;

               }

               // Made visible only after the images and sizes above are in place.
               setVisibility(VISIBLE);

           }
       }
    }

    /**
     * 顯示訂正答案的順序
     *
     * @param color 顯示的顏色
     */
    public void showCorrectAnswerOrderOfObject(int color) {
        // 添加OrderIndex
        {
            // Reads RectangleOrderIndex again and casts it to String, so the attribute must be
            // text here; a missing key makes parseInt throw NumberFormatException.
            int orderIndex2 = Integer
                    .parseInt((String) attributeDictionary.get("RectangleOrderIndex"));
            // textSize is already scaled, so it is used as is here.
            orderTextView.setTextSize(textSize);
            orderTextView.setTextColor(color);
            orderTextView.setText(orderIndex2 + "");
            orderTextViewLayoutParams.topMargin = 0;
            orderTextViewLayoutParams.leftMargin = 0;
            orderTextView.setVisibility(View.VISIBLE);
            orderTextView.bringToFront();
        }
    }

    public void animationPlay() {

        // animationName comes from the superclass; the animation is played by the current
        // procedure slice, not by the slice for page.
        Main.controller.currentProcedureSlice().playAnimation(animationName);
    }

    @Override
    public void showHint() {
        showHint=true;
        showColor=false;

        // RandomQuestion here is the inherited flag, separate from the isRandomQuestion field that
        // setBackGround sets.
        if(RandomQuestion)
        {
            showCorrectIcon();

            if (Config.isLeaderExam) {
                showCorrectAnswerIcon();
            }
        }

        // Requests a redraw so the rectangle is repainted with the changed flags.
        invalidate();
    }

    @Override
    public void showColor() {
        showColor=true;
        showHint=false;
    }

    @Override
    public void showHand() {
        Log.d(DEV, "showHand");
        // Random-question hands keep their margins of 0; other hands are centered: a 200×100
        // rectangle gives topMargin 50 - 17 = 33 and leftMargin 100 - 14 = 86 for the 28×34 hand.
        if(!isRandomQuestion){
            if(Config.imageViewPlusScrollView){
                hintHandLayoutParams.topMargin = layoutParams2.height / 2 - 17;
                hintHandLayoutParams.leftMargin = layoutParams2.width / 2 - 14;
            }else{
                hintHandLayoutParams.topMargin = layoutParams.height / 2 - 17;
                hintHandLayoutParams.leftMargin = layoutParams.width / 2 - 14;
            }
        }

        hintHand.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideHint() {
        showHint=false;

        // For random questions the hint also hides the answer icon and, in leader random-question
        // exams, clears the background through hideCorrectIcon.
        if(RandomQuestion){

            hideCorrectIcon();

        }

        invalidate();

    }

    @Override
    public void hideColor() {
        showColor=false;
    }

    @Override
    public void hideHand() {
        hintHand.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCorrect(boolean correct) {
        this.correct=correct;
    }

    @Override
    public boolean getCorrect() {
        return correct;
    }

    @Override
    public void RequestLayout() {
        requestLayout();
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public void setState(RecordData cRecord) {
        Log.d(DEV, "setState");
        // Only an answer of "Selected" shows an icon: with examinesRecord, or during a group exam,
        // the centered answer icon through showCorrectIcon; otherwise the correct-answer icon when
        // it was created.
        if (cRecord.InputAns.equals("Selected")) {


            if (Config.examinesRecord) {
                showCorrectIcon();
            }
            else {
                if (GroupExamHandle.getIsExam()) {
                    showCorrectIcon();
                }
                else{
                    Log.d(DEV, "show answerCorrectIcon");
                    if (answerCorrectIcon != null) {
                        answerCorrectIcon.setVisibility(View.VISIBLE);
                        answerCorrectIcon.bringToFront();
                    }

                }
            }




        }

        // A scaleW of 0 means the record holds no geometry, so position and size stay as they are.
        if(cRecord.scaleW==0){
            return;
        }

        if(!Config.imageViewPlusScrollView){
            // Fractions of the parent become pixels: parentWidth 1000 and scaleX 0.2 give
            // leftMargin 200. With the scroll view layout only the fractions below are stored.
            layoutParams.leftMargin = (int) (parentWidth * cRecord.scaleX);
            layoutParams.topMargin = (int) (parentHeight * cRecord.scaleY);
            layoutParams.width = (int) (parentWidth * cRecord.scaleW);
            layoutParams.height = (int) (parentHeight * cRecord.scaleH);
        }


        // The fractions are stored in both layout modes, so later record writes such as
        // setInteractiveObjScale in the move listener see the restored values.
        scaleX = cRecord.scaleX;

        scaleY = cRecord.scaleY;

        scaleW = cRecord.scaleW;
        scaleH = cRecord.scaleH;
    }

    /**
     * Base icon size before dpi and board scaling; parseXml and reScaling both multiply it.
     */
    int iconSize = 50;
    int answerIconSize;

    int answerIconBorderX;
    int answerIconBorderY;

    private int questionNumberWidth;
    /**
     * Set from scaledRatioByDpi in the constructor; the 1 applies only until then.
     */
    float scaledRatio = 1;

    @Override
    public void reScaling(int parentWidth, int parentHeight) {
        // parentWidth and parentHeight are stored again so the later placement methods convert
        // with the new size.
        super.reScaling(parentWidth, parentHeight);
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        //縮放文字大小
        double ratio = (parentWidth/(double)initialparentWidth);
        // Text scales with width only: an initial width of 1000 and a new width of 1500 give a
        // ratio of 1.5, so a textInitialSize of 30 becomes 45.
        textSize = (int)(((double)textInitialSize) * ratio);
        if(this.contentTextView!=null){this.contentTextView.setTextSize(textSize);}
        if(this.questionNumberView!=null){this.questionNumberView.setTextSize(textSize);}

        if(gifView!=null){

            // New params sized to the rectangle so the GIF follows its new size.
            gifViewLayoutParams = new LayoutParams(layoutParams.width,layoutParams.height);
            gifView.setLayoutParams(gifViewLayoutParams);

        }

        // Random-question icons and hand fill the whole rectangle; under the scroll view layout
        // they keep their previous size.
        if(isRandomQuestion){
            if(!Config.imageViewPlusScrollView){
                answerIconLayoutParams.width = layoutParams.width;
                answerIconLayoutParams.height = layoutParams.height;

                hintHandLayoutParams.width = layoutParams.width;
                hintHandLayoutParams.height = layoutParams.height;
            }
        }
        else {
            // Other objects get icons sized from the parent and are then centered: a 200×100
            // rectangle with a 40×40 answer icon gives margins top 50 - 20 = 30 and left 100 - 20
            // = 80.
            answerIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10.0f * CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight));
            answerIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10.0f * CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight));

            wrongIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10.0f * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
            wrongIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10.0f * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));

            hintHandLayoutParams.topMargin = layoutParams.height / 2 - 17;
            hintHandLayoutParams.leftMargin = layoutParams.width / 2 - 14;
            answerIconLayoutParams.topMargin = layoutParams.height / 2
                    - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2
                    - answerIconLayoutParams.width / 2;

        }

        // 電子隨選 文字框離開始位置的長度
        if (contentTextViewParams != null) {
            // The text offset grows by the same width ratio as the text, starting from the
            // correct-answer icon's current width.
            contentTextViewParams.leftMargin = answerCorrectIconLayoutParams != null ? (int)(answerCorrectIconLayoutParams.width * ratio) : 0;
        }
    }



    /**
     * Shared by real taps and by startSync replays. It broadcasts the tap, plays the animation,
     * then verifies through the slice for page, choosing verifyOperation2 when the record version
     * is 1.4 or higher and recording is on for the relevant screen, otherwise verifyOperation.
     */
    private View.OnClickListener InteractiveTouchRectangle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DebugMessage.functionLog(DEV, "InteractiveTouchRectangle");

            sendBookSyncMessage("TAP");
            animationPlay();
            if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                // In double-page modes odd pages count as the left screen and use recordStateLeft,
                // even pages use recordStateRight: page 3 is left, page 4 right. Single-page modes
                // use recordState.
                boolean isLeftScreen = page % 2 == 1;
                if (isLeftScreen) {
                    // Config.operationRecordVersion must parse as a number; "1.4" and "1.5" can
                    // reach verifyOperation2, "1.3" always gets verifyOperation.
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation2(((InteractiveTouchRectangleObject) v).identifier);
                    }
                    else {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation(((InteractiveTouchRectangleObject) v).identifier);
                    }
                } else {
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation2(((InteractiveTouchRectangleObject) v).identifier);
                    }
                    else {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation(((InteractiveTouchRectangleObject) v).identifier);
                    }
                }
            } else {
                if (Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordState == GlobalSetting.RecordState.on) {
                    Main.controller.getIndexProcedureSlice(page).verifyOperation2(((InteractiveTouchRectangleObject) v).identifier);
                }
                else {
                    Main.controller.getIndexProcedureSlice(page).verifyOperation(((InteractiveTouchRectangleObject) v).identifier);
                }
            }
        }
    };


    /**
     * Handles connector rectangles on exam pages; the slice for page is cast to
     * ExamProcedureSlice, and if that cast fails the exception is caught below.
     */
    private View.OnTouchListener interactiveConnectorTouchEvent = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {

                // Event coordinates are relative to this view; adding leftMargin and topMargin
                // turns them into parent coordinates, where the line and the hit test work: a
                // touch at (10,5) in a rectangle at (100,40) becomes (110,45).
                RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) interactiveTouchRectangleObject
                        .getLayoutParams();

                ExamProcedureSlice mProcedureSlice = (ExamProcedureSlice) Main.controller
                        .getIndexProcedureSlice(page);

                // DOWN disables page scrolling, registers this rectangle as the drag start and
                // draws a line from the rectangle's center to the finger.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Scrolling is turned off during the drag and back on at ACTION_UP or
                    // ACTION_CANCEL.
                    Main.ScrollView.setScrollEnable(false);

                    mProcedureSlice.interactiveConnector
                            .starDrag(interactiveTouchRectangleObject);
                    ((MotherBoard) imageSection.getParent()).setLinePath(
                            rel_btn.leftMargin + rel_btn.width / 2,
                            rel_btn.topMargin + rel_btn.height / 2,
                            event.getX() + rel_btn.leftMargin,
                            event.getY() + rel_btn.topMargin);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Main.ScrollView.setScrollEnable(true);
                    ((MotherBoard) imageSection.getParent()).clearLinePath();
                    // Hit test at the release point against "To" objects; only a rectangle of this
                    // class ends the drag and triggers verification, so a release anywhere else
                    // leaves no connection.
                    InteractionObject linkedObject = mProcedureSlice.interactiveConnector
                            .getTouchRectangleObject(
                                    event.getX() + rel_btn.leftMargin,
                                    event.getY() + rel_btn.topMargin, "To");
                    if (linkedObject != null && linkedObject instanceof InteractiveTouchRectangleObject) {
                        mProcedureSlice.interactiveConnector
                                .endDrag((InteractiveTouchRectangleObject) linkedObject);
                        mProcedureSlice.interactiveConnector.verifyOperation();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cancel restores scrolling and removes the line without ending the drag.
                    Main.ScrollView.setScrollEnable(true);
                    ((MotherBoard) imageSection.getParent()).clearLinePath();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ((MotherBoard) imageSection.getParent()).setLinePath(
                            rel_btn.leftMargin + rel_btn.width / 2,
                            rel_btn.topMargin + rel_btn.height / 2,
                            event.getX() + rel_btn.leftMargin,
                            event.getY() + rel_btn.topMargin);

                }
            } catch (Exception e) {
                // Any exception is logged and the event still counts as handled.
                DebugMessage.errorLog(DEV, "interactiveConnectorTouchEvent",
                        "Exception e:" + e.toString());
            }
            // Returning true for every action keeps the following MOVE and UP events coming to
            // this listener.
            return true;
        }
    };

    /**
     * Set in the constructor and used for every child view and size calculation in this class.
     */
    Context context;

    @Override
    public String getFormatterType() {
        return FormatterType;
    }

    @Override
    public Point getCenter() {
        // Center in parent coordinates, from layoutParams2 under the scroll view layout and from
        // layoutParams otherwise; integer division rounds half-sizes down.
        if (Config.imageViewPlusScrollView){
            int centerx = layoutParams2.leftMargin + layoutParams2.width / 2;
            int centery = layoutParams2.topMargin + layoutParams2.height / 2;
            return new Point(centerx, centery);
        }else {
            int centerx = layoutParams.leftMargin + layoutParams.width / 2;
            int centery = layoutParams.topMargin + layoutParams.height / 2;
            return new Point(centerx, centery);
        }
    }

    @Override
    public boolean isInSide(float x, float y) {
        // Edges count as inside: with leftMargin 100 and width 50, x values 100 and 150 are inside
        // and 151 is not.
        if (Config.imageViewPlusScrollView) {
            if (x >= layoutParams2.leftMargin
                    && x <= layoutParams2.leftMargin + layoutParams2.width
                    && y >= layoutParams2.topMargin
                    && y <= layoutParams2.topMargin + layoutParams2.height) {
                return true;
            }
        }else {
            if (x >= layoutParams.leftMargin
                    && x <= layoutParams.leftMargin + layoutParams.width
                    && y >= layoutParams.topMargin
                    && y <= layoutParams.topMargin + layoutParams.height) {
                return true;
            }
        }

        return false;
    }

    InteractiveObjectFlingEventFunction interactiveObjectFlingEventFunction;

    public boolean hasPicture = false;
    /**
     * Created only by initialPicture for a GIF whose bytes could be read; reScaling resizes it
     * when present.
     */
    private GifView gifView=null;
    private RelativeLayout.LayoutParams gifViewLayoutParams;
    /**
     * Kept by the still-image path of initialPicture.
     */
    Bitmap backgroundBitmap;

    /**
     * Parse-time margins and size, recorded only without the scroll view layout.
     */
    int initialx=0;
    int initialy=0;
    int initialw=0;
    int initialh=0;

    /**
     * Drag handler for pictures, attached by setDragEvent. DOWN starts the drag on the page's
     * drag-drop slice or on the exam slice's connector and may record this identifier; MOVE shifts
     * the margins by the finger's raw movement; UP ends the drag at the object's own center and
     * runs verification according to the record version.
     */
    public OnTouchListener move = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Main.ScrollView.setScrollEnable(false);

                    // These offsets are only computed and logged; nothing else reads them.
                    modifypositionX = event.getRawX() - event.getX()-initialx;
                    modifypositionY = event.getRawY() - event.getY()-initialy;

                    Log.d(DEV, "modify: " + modifypositionX + " " + modifypositionY);

                    // Raw screen coordinates are used because the view itself moves, so
                    // coordinates relative to it would shift under the finger.
                    lastX = event.getRawX();
                    lastY = event.getRawY();

                    InteractiveTouchRectangleObject interactiveTouchRectangleObject2 = interactiveTouchRectangleObject;

                    boolean isDragDropProcedureSlice = Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice;
                    if (isDragDropProcedureSlice) {
                        ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                .starDrag(interactiveTouchRectangleObject2);
                    }
                    else if (Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice) {
                        ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(page)).interactiveConnector
                                .starDrag(interactiveTouchRectangleObject2);
                    }

                    //  record MouseRecord
                    if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                        // Same left and right screen rule as the click handler; setRecordID runs
                        // only when examinesRecord is on and recording is on for that screen.
                        boolean isLeftScreen = page % 2 == 1;
                        if (isLeftScreen) {
                            if (Config.examinesRecord && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                                ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                        .setRecordID(identifier);
                            }
                        }
                        else {
                            if (Config.examinesRecord && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                                ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                        .setRecordID(identifier);
                            }
                        }
                    }
                    else {
                        // Single-page mode records only when the slice for page is a drag-drop
                        // slice.
                        if (Config.examinesRecord && Main.controller.recordState == GlobalSetting.RecordState.on) {
                            boolean isDragDropProcedure = Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice;
                            if (isDragDropProcedure) {
                                ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page)).setRecordID(identifier);
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Main.ScrollView.setScrollEnable(true);

                    // The drop target is the "To" object that contains this object's center, so
                    // the picture's center, not the finger, decides the drop.
                    if (Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
                        InteractionObject linkedObject = ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page)).getTouchRectangleObject(
                                getCenter().x,
                                getCenter().y, "To");
                        ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                .endDrag(linkedObject);
                    }
                    else if (Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice) {
                        InteractionObject linkedObject = ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(page)).interactiveConnector
                                .getTouchRectangleObject(getCenter().x,
                                        getCenter().y, "To");
                        ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(page)).interactiveConnector
                                .endDrag((InteractiveTouchRectangleObject) linkedObject);
                    }

                    // check the record format version
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4) { // 1.4 or more than 1.4
                        // Version 1.4 and above checks recordState, not the per-screen states:
                        // with recording on the drag-drop slice verifies with true and stores this
                        // object's scale fractions, with recording off it verifies with false; the
                        // exam connector verifies the same way either way.
                        if (Main.controller.recordState == GlobalSetting.RecordState.on) {
                            if (Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
                                ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                        .verifyOperationByPicInterObjVersion14(true);


                                // record the object's scale
                                ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                        .setInteractiveObjScale(
                                                identifier,
                                                scaleX, scaleY, scaleW, scaleH);
                            }
                            else if (Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice) {
                                ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(page)).interactiveConnector
                                        .verifyOperationByPicInterObj();
                            }

                        } else {
                            if (Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
                                ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                        .verifyOperationByPicInterObjVersion14(false);
                            }
                            else if (Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice) {
                                ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(page)).interactiveConnector
                                        .verifyOperationByPicInterObj();
                            }

                        }
                    }
                    else { // 1.3 or the past
                        // Below 1.4 the Record field is passed to the drag-drop slice.
                        if (Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
                            ((MouseDragDropProcedureSlice)Main.controller.getIndexProcedureSlice(page))
                                    .verifyOperationByPicInterObj(Record);
                        } else if (Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice) {
                            ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(page)).interactiveConnector
                                    .verifyOperationByPicInterObj();
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Main.ScrollView.setScrollEnable(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // dx and dy are truncated to whole pixels and lastX advances by the truncated
                    // amount, so a leftover fraction carries into the next MOVE: raw moves of 2.6
                    // then another 2.6 give dx 2 then 3.
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);

                    lastX += dx;
                    lastY += dy;

                    // Only the pixel margins move during the drag; the scale fractions are left
                    // unchanged here.
                    layoutParams.leftMargin = layoutParams.leftMargin + dx;
                    layoutParams.topMargin = layoutParams.topMargin + dy;

                    interactiveTouchRectangleObject.requestLayout();
                }

            } catch (Exception e) {
                DebugMessage.errorLog(DEV, "move", "Exception e:" + e.toString());
            }
            return true;
        }
    };


    /**
     * Filled on ACTION_DOWN and only logged.
     */
    private double modifypositionX = 0;
    private double modifypositionY = 0;

    private float lastX ;
    private float lastY ;

    MotherBoard motherBoard;

    public void initialPicture(final MotherBoard motherBoard) {
        Log.d(DEV, "initialPicture");

        // Animation path: a name ending in "gif" plays through GifView from raw bytes; any other
        // extension becomes a still background.
        if (isAnimationPicture) {
            utility = new Utility();
            hasPicture = true;

            // The extension is the text after the last ".": "cat.gif" gives "gif"; a name without
            // "." gives the whole name, which fails the gif test.
            String extensionName=attributeDictionary.get("XFileName").toString().substring(attributeDictionary.get("XFileName").toString().lastIndexOf(".")+1,attributeDictionary.get("XFileName").toString().length());

            if (attributeDictionary.get("XFileName") != null && !attributeDictionary.get("XFileName").toString().equals("") && extensionName.equals("gif")) {

                byte[] datBytes = null;
                String gifFileName = attributeDictionary.get("XFileName").toString();

                // Single-book resources without expansion files come from the assets under
                // singleBookRootPath + "Resource/"; a read error leaves datBytes null.
                if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
                    try {
                        datBytes = utility.getBytesFromInputStream(Config.assetManager.open(Config.singleBookRootPath + "Resource/" + gifFileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                else {
                    // Otherwise the bytes come from a .dat file in the resource directory with the
                    // extension swapped, so "cat.gif" is read as "cat.dat".
                    String fileUrl = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + gifFileName;
                    fileUrl = fileUrl.substring(0, fileUrl.lastIndexOf(".")) + ".dat";
                    File datFile = new File(fileUrl);
                    datBytes = utility.getBytesFromFile(datFile);

                }

                // Without bytes the image is loaded as a still background and the method returns
                // before setDragEvent, so no drag handler is attached.
                if (datBytes == null)
                {
                    this.setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage(attributeDictionary.get("XFileName").toString())));
                    return;
                }

                gifView = new GifView(context);
                gifViewLayoutParams = new LayoutParams(layoutParams.width,layoutParams.height);
                gifView.setLayoutParams(gifViewLayoutParams);
                gifView.setGifImage(datBytes);
                gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
                addView(gifView,gifViewLayoutParams);

            } else {

                this.setBackground(new BitmapDrawable(null,Main.loader.LoadImage(attributeDictionary.get("XFileName").toString())));
            }
        } else {
            // Still-image path; motherBoard is stored only here.
            hasPicture = true;
            this.motherBoard = motherBoard;

            if (!attributeDictionary.get("XFileName").toString().equals("") && attributeDictionary.get("XFileName").toString() != null) {

                Log.d(DEV, "XFileName=" + attributeDictionary.get("XFileName").toString());

                backgroundBitmap = Main.loader.LoadImage(attributeDictionary.get("XFileName").toString());

                // A failed load returns early, so no drag handler is attached either.
                if (backgroundBitmap == null)
                    return;

                this.setBackground(new BitmapDrawable(null, backgroundBitmap));
            } else {
                this.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Attaches the picture drag handler when the formatter and play mode call for it.
        setDragEvent();
    }


    public void setDragEvent() {
        // The exam connector case, or exam play mode, gets the move handler, which replaces any
        // touch listener enableInteraction set earlier.
        if ((procdureSliceType
                .equals("Wellero.Project.ExamProcedureSliceFormatter")
                && interactiveType.equals("InteractiveConnector"))
                || Main.controller.playMode.equals(GlobalSetting.PlayMode.exam)) {
            this.setOnTouchListener(move);
        }
    }

    /**
     * Moves the picture onto the center of the target object, scaled to fit it when
     * isScaleEnable is set, and updates scaleX, scaleY, scaleW and scaleH.
     */
    public void putToTargetPosition(InteractionObject toTargetObject , boolean isScaleEnable) {
        Log.i(DEV, "putToTargetPosition ");
        int leftValue=0;
        int topValue=0;

        if(pictureNeedReScale){

            // A target wider and taller than 1.2 times this picture leaves it unchanged: a 200×100
            // target and an 80×60 picture pass both tests (200 > 96, 100 > 72), so nothing moves
            // or resizes.
            if((toTargetObject.getTheLayoutParams().width > (this.layoutParams.width * 1.2)) && (toTargetObject.getTheLayoutParams().height > (this.layoutParams.height * 1.2)))
            {
                //熱區寬高皆超過圖片寬高的1.2倍時，不縮放也不移動
            }
            else
            {
                //設定大小
                if (isScaleEnable)
                {
                    scaleWidth = (double)toTargetObject.getTheLayoutParams().width / (double)this.layoutParams.width;
                    scaleHeight = (double)toTargetObject.getTheLayoutParams().height / (double)this.layoutParams.height;



                    // The smaller ratio keeps the picture inside the target without distortion: a
                    // 90×70 target and an 80×60 picture give 1.125 and about 1.167, so scale 1.125
                    // makes the picture 90×67.
                    this.scale = Math.min(scaleWidth, scaleHeight);
                }
                else {
                    scaleWidth = 1;
                    scaleHeight = 1;
                    this.scale=1;
                }

                this.layoutParams.height = (int) (this.scale * this.layoutParams.height);
                this.layoutParams.width = (int) (this.scale * this.layoutParams.width);

                //設定位子
                this.layoutParams.leftMargin = toTargetObject.getTheLayoutParams().leftMargin + toTargetObject.getTheLayoutParams().width/2 -this.layoutParams.width / 2; //中心點需置於中間
                // Centering uses integer halves; in that example a target at (100,50) gives left
                // 100 + 45 - 45 = 100 and top 50 + 35 - 33 = 52.
                this.layoutParams.topMargin = toTargetObject.getTheLayoutParams().topMargin + toTargetObject.getTheLayoutParams().height/2 - this.layoutParams.height / 2;
            }

            // leftValue and topValue are the target-centered margins, computed in both branches,
            // so scaleX and scaleY record the centered position even when the picture was not
            // moved.
            leftValue = toTargetObject.getTheLayoutParams().leftMargin + toTargetObject.getTheLayoutParams().width/2 - this.layoutParams.width / 2;
            topValue = toTargetObject.getTheLayoutParams().topMargin + toTargetObject.getTheLayoutParams().height/2 - this.layoutParams.height / 2;
        }


        // A centered value of exactly 0 falls back to the current margin; the result is a fraction
        // of the parent, so a left of 200 in a 1000 px parent gives 0.2.
        if (leftValue != 0)
        {
            scaleX=(double)leftValue/(double)(parentWidth);
        }
        else
        {
            scaleX = (double)this.layoutParams.leftMargin/(double)(parentWidth);
        }

        if (topValue != 0)
        {
            scaleY=(double)topValue/(double)(parentHeight);
        }
        else
        {
            scaleY = (double)this.layoutParams.topMargin /(double)(parentHeight);
        }

        scaleW=(double)this.layoutParams.width /(double)(parentWidth);
        scaleH=(double)this.layoutParams.height /(double)(parentHeight);

        interactiveTouchRectangleObject.requestLayout();
    }

    /**
     * restore the position
     */
    public void restorePosition() {
        Log.i(DEV, "restorePosition");

        // Authored bounds are in the coordinate space of InitialTargetSize and are converted to
        // the current parent: X 100 with an initial width of 1000 in a 1500 px parent gives
        // leftMargin 150.
        layoutParams.leftMargin = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        layoutParams.topMargin = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
        layoutParams.width = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        layoutParams.height = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));

        // The fractions are recomputed from the truncated pixels, so they can differ slightly from
        // the attribute ratios.
        scaleX = layoutParams.leftMargin / (double) (parentWidth);
        scaleY = layoutParams.topMargin / (double) (parentHeight);
        scaleW = layoutParams.width / (double) (parentWidth);
        scaleH = layoutParams.height / (double) (parentHeight);

        interactiveTouchRectangleObject.requestLayout();
    }


    /**
     * An interactiveTouchRectangleAlphaObject do not modify the scale
     * value,just do the layout only
     */
    public void setAlphaObjectToOriginalLocation(InteractiveTouchRectangleAlphaObject alphaObject) {
        Log.i(DEV, "restorePosition");

        // Same conversion as restorePosition, but the result goes only into the alpha object's
        // fields; this object's layoutParams and scale fractions stay untouched.
        alphaObject.x = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        alphaObject.y = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
        alphaObject.width = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        alphaObject.height = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
    }



    /**
     * locate the object according to its final user movement influenced by scale
     * value
     */
    public void setObjectLocationToLastestUserMovement(double leftPercent,double topPercent,double widthPercent,double heightPercent) {

        // With scale fixed at 1 the two size lines below keep width and height as they are; only
        // the margins come from the percentages.
        scaleWidth = 1;
        scaleHeight = 1;
        this.scale=1;

        this.layoutParams.height = (int) (this.scale * this.layoutParams.height);
        this.layoutParams.width = (int) (this.scale * this.layoutParams.width);

        // A leftPercent of 0.25 in an 800 px parent puts the left edge at 200.
        this.layoutParams.leftMargin = (int) (leftPercent * parentWidth);
        this.layoutParams.topMargin = (int) (topPercent * parentHeight);
        // The fractions are re-derived from the pixel values so they match what is laid out.
        this.scaleX=this.layoutParams.leftMargin/(double)parentWidth;
        this.scaleY=this.layoutParams.topMargin/(double)parentHeight;
        this.scaleW=this.layoutParams.width/(double)parentWidth;
        this.scaleH=this.layoutParams.height/(double)parentHeight;

        interactiveTouchRectangleObject.requestLayout();
    }

    @Override
    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    @Override
    public boolean getAnswered() {
        return isAnswered;
    }

    // 電子隨選玩家顯示對錯
    @Override
    public void showCorrectIcon() {

        // Leader random-question exams mark the choice by swapping the background; other modes
        // center the answer icon, e.g. a 200×100 rectangle with a 40×40 icon puts it at top 30,
        // left 80.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            Log.d(DEV, "showCorrectIcon a");
            setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
            answerIcon.setVisibility(View.INVISIBLE);

        } else {
            Log.d(DEV, "showCorrectIcon b");
            answerIconLayoutParams.topMargin = layoutParams.height / 2
                    - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2
                    - answerIconLayoutParams.width / 2;
            answerIcon.setVisibility(View.VISIBLE);
            answerIcon.bringToFront();
        }
    }

    @Override
    public void showWrongIcon() {
        // Centered the same way as the answer icon, using the wrong icon's own size.
        wrongIconLayoutParams.topMargin = layoutParams.height / 2
                - wrongIconLayoutParams.height / 2;
        wrongIconLayoutParams.leftMargin = layoutParams.width / 2
                - wrongIconLayoutParams.width / 2;
        wrongIcon.setVisibility(View.VISIBLE);
        wrongIcon.bringToFront();
    }

    // 電子隨選 大鉤
    @Override
    public void showCorrectAnswerIcon() {
        Log.d(DEV, "showCorrectAnswerIcon");
        // Both blocks can run in one call. Both need answerCorrectIcon, which exists only with
        // opRecordShowWrongQuestion.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam && answerCorrectIcon != null) {
            Log.d(DEV, "showCorrectAnswerIcon");
            answerCorrectIcon.setVisibility(View.VISIBLE);
            answerIcon.setVisibility(View.INVISIBLE);
            answerCorrectIcon.bringToFront();


        }

        // In answer-review mode leader exams show the icon where it already sits; other modes hand
        // it answerIconLayoutParams, so both icons then share one params object and later changes
        // to it move both.
        if (Config.opRecordShowWrongQuestion) {

            if (Main.controller.recordStateAnswer == GlobalSetting.RecordStateAnswer.show) {

                if (Config.isLeaderExam) {
                    answerCorrectIcon.setVisibility(View.VISIBLE);
                    answerCorrectIcon.bringToFront();
                    answerIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    answerCorrectIcon.setLayoutParams(answerIconLayoutParams);
                    answerCorrectIcon.setVisibility(View.VISIBLE);
                    answerCorrectIcon.bringToFront();
                    answerIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void hideCorrectAnswerIcon() {
        if (Config.opRecordShowWrongQuestion) {
            Log.d(DEV, "hideCorrectAnswerIcon");
            // Icons marked by IsShowAnswerIcon stay visible.
            if (!IsShowAnswerIcon) {
                answerCorrectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void hideCorrectIcon() {
        Log.d(DEV, "hideCorrectIcon");
        answerIcon.setVisibility(View.INVISIBLE);

        // Undoes the background that showCorrectIcon sets in leader random-question exams.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            Log.d(DEV, "hideCorrectIcon");
            this.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void replyPicture() {

        // Only objects that went through initialPicture reset; the fractions come from the
        // authored bounds divided by InitialTargetSize, then reScaling and setDragEvent run with
        // the current parent size.
        if (hasPicture) {
            Log.d(DEV, "replyPicture");
            scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            reScaling(parentWidth, parentHeight);

            setDragEvent();

            requestLayout();
        }

    }

    double scaleWidth;
    double scaleHeight;
    double scale;


    public void switchLanguage(){
        setTextByLanguage();
        // Objects parsed without text have no text views, so only the text field changes.
        if (contentTextView == null)
            return;
        updateText(text);
        contentTextView.invalidate();
        questionNumberView.invalidate();
    }

    private void setTextByLanguage(){
        // The tw state reads only Text; any other language prefers Text2 and falls back to Text;
        // with neither key, text keeps its previous value.
        if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
        {
            if (attributeDictionary.containsKey("Text"))
            {
                text = attributeDictionary.get("Text").toString();

            }
        }
        else
        {
            if (attributeDictionary.containsKey("Text2"))
            {
                text = attributeDictionary.get("Text2").toString();
            }
            else if (attributeDictionary.containsKey("Text"))
            {
                text = attributeDictionary.get("Text").toString();
            }
        }
    }

    private void updateText(String text2) {
        // Splits at the first ")", keeping it with the number: "3)Pick one" gives "3)" and "Pick
        // one".
        String str = text2.substring(0, text2.indexOf(")") + 1);
        String str2 = text2.substring(text2.indexOf(")") + 1, text2.length());
        questionNumberView.setText(str);
        contentTextView.setText(str2);
    }

    //Synchronous

    @Override
    public void sendBookSyncMessage(String message) {
        // Sends only when synchronisation is enabled and this device is the sender or observable;
        // the message is page,identifier,message, e.g. "5,rect1,TAP".
        if (Config.screenSynchronousEnable) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
                    GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                Main.controller.sendBookSyncMessage(page + "," + getIdentifier() + "," + message);
            }
        }
    }

    @Override
    public void startSync(String message) {
        Log.d(DEV, "params=" + message);
        // Any message containing "TAP" replays the click handler with this object as the view,
        // only for the general and frame formatters; the replay goes through sendBookSyncMessage
        // as a real tap does.
        if (message.indexOf("TAP") != -1) {
            if (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") ||
                    procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")) {
                InteractiveTouchRectangle.onClick(this);
            }
        }
    }

    @Override
    public RecordData getRecordData() {
        // Always returns null, so callers get no record from this object.
        return null;
    }

}
