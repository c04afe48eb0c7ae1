/*
 * A tappable rectangular region on an ebook page that works as an answer choice: tapping it plays
 * its animation and submits its identifier to the page's procedure slice for checking. parseXml
 * builds its child views (correct, wrong and optional error icons, plus question-number and
 * content text) from the attribute dictionary, and reScaling later resizes them against the width
 * captured at parse time, so parseXml must run before reScaling and the icon methods. The
 * controller then drives the visible state through the show/hide icon, hint and colour calls. Taps
 * can also be mirrored to or replayed from screen synchronisation through sendBookSyncMessage and
 * startSync.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.EventFunction.InteractiveObjectFlingEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class LimitedRangeObject extends RectangleObject implements InteractionObject, SyncAbleObject {

    String DEV = "LimitedRangeObject";
    public String identifier;
    public int sliceIndex;
    public int page;
    /**
     * Stays -1 unless parseXml reads RectangleOrderIndex, which it does only for General and Frame
     * slice formatters.
     */
    public int orderIndex = -1;
    public boolean showColor = false;
    public boolean showHint = false;
    public boolean correct = false;
    public ImageView answerIcon;
    public RelativeLayout.LayoutParams answerIconLayoutParams;
    Context context;
    /**
     * Base icon size before scaling; the correct and wrong icon sides are iconSize * dpi ratio /
     * 10 * board size.
     */
    int iconSize = 50;
    /**
     * Parent width captured in parseXml; reScaling divides the new width by it to scale text size
     * and the content margin.
     */
    public int initialparentWidth = 0;
    float scaledRatio = 1.0f;
    public String FormatterType;
    private boolean isAnswered = false;
    private ImageView wrongIcon;
    private RelativeLayout.LayoutParams wrongIconLayoutParams;

    public ImageView answerErrorIcon;
    public RelativeLayout.LayoutParams answerErrorIconLayoutParams;

    /**
     * Left and top margin of the error icon, derived in parseXml from the dpi ratio and device
     * size.
     */
    int answerIconBorderX;
    int answerIconBorderY;
    int answerIconSize;

    public String Record = "1";
    public String errorMessage = null;

    public TextView questionNumberView;
    public TextView contentTextView;

    public String text;
    public String procdureSliceType;
    int textSize;

    public ImageView highlightView;
    private boolean isRandomQuestion = false;
    LimitedRangeObject limitedRangeObject;

    /**
     * Keeps the context because parseXml and the highlight setup create child views with it later.
     */
    public LimitedRangeObject(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        limitedRangeObject = this;

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        if (Config.clickHighlight) {
            initailHighlightView();
        }
    }

    /**
     * Full-size overlay built from clickhighlight.png, centred in this view and hidden until
     * something else shows it; it exists only when Config.clickHighlight is set.
     */
    private void initailHighlightView() {
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(jalsanor.hamastars.ebook.utility.LoadAssetsImage.loadBitmap("clickhighlight.png"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(highlightView, layoutParams);
        highlightView.setVisibility(GONE);
    }


    @Override
    public void setColor() {
        if (showColor) {
            paint.setColor(color);
        } else if (showHint) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void enableInteraction() {
        if (procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter")
                ||procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter")
                ||procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter"))
        {
            this.setOnClickListener(click);
            this.setOnTouchListener(new InteractiveObjectFlingEventFunction(context));//for right to left, left to right flip.
        }

    }


    @Override
    public void disableInteraction() {
        // Only General and Frame slices lose the click listener here, so an Exam slice stays
        // tappable, and the fling touch listener is never removed.
        if (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter")
                ||procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter"))
        {
            this.setOnClickListener(null);
        }

    }

    @Override
    public void initialInteraction() {

    }

    @Override
    public String getIdentifier() {
        return identifier;
    }


    @Override
    public int getOrderIndex() {
        return orderIndex;
    }

    @Override
    public RelativeLayout.LayoutParams getTheLayoutParams() {
        return layoutParams;
    }


    /**
     * Tap handler, also called directly by startSync to replay a remote tap; the view passed in
     * must be a LimitedRangeObject because its identifier is read by cast.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Broadcasts the tap before any checks, so observers see it even when the tap is
            // ignored below.
            sendBookSyncMessage("TAP");

            // Once every answer on this page is correct, further taps do nothing unless a group
            // exam is running, which allows re-answering there.
            if (Main.controller.getIndexProcedureSlice(page).isAllCorrect()) {
                if (!GroupExamHandle.getIsExam()) {
                    return;
                }
            }

            // The animation plays before verification, so it runs whether or not the answer turns
            // out right.
            animationPlay();

            if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
                    Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam))//雙頁follow scorll
            {

                // Odd page numbers are treated as the left page and even numbers as the right; for
                // example page 3 gives 3 % 2 == 1, so the left page's record state is checked, and
                // page 4 checks the right page's.
                boolean RecordOn;
                RecordOn = page % 2 == 1 ;


                if (RecordOn)
                { //左頁
                    // verifyOperation2 is used only when exam recording is enabled and recording
                    // is on for that side; otherwise plain verifyOperation is called.
                    if ( Config.examinesRecord && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation2(((LimitedRangeObject) view).identifier);
                    } else {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation(((LimitedRangeObject) view).identifier);
                    }
                }
                else
                { //右頁
                    if (Config.examinesRecord && Main.controller.recordStateRight == GlobalSetting.RecordState.on ) {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation2(((LimitedRangeObject) view).identifier);
                    } else {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation(((LimitedRangeObject) view).identifier);
                    }
                }

            } else {

                // In single-page mode, or when doubleCanExam is off, the one shared record state
                // decides which verify call is made.
                if (Config.examinesRecord && Main.controller.recordState == GlobalSetting.RecordState.on) {
                    Main.controller.getIndexProcedureSlice(page).verifyOperation2(((LimitedRangeObject) view).identifier);
                } else {
                    Main.controller.getIndexProcedureSlice(page).verifyOperation(((LimitedRangeObject) view).identifier);
                }
            }


        }


    };


    /**
     * Plays this object's animationName on the current procedure slice, not necessarily the slice
     * for this object's page.
     */
    public void animationPlay() {

        Main.controller.currentProcedureSlice().playAnimation(animationName);
    }


    @Override
    public void parseXml() {
        super.parseXml();

        // Snapshot of the parent width at parse time, the reference that reScaling compares new
        // widths against.
        initialparentWidth = parentWidth;

        // The same scaled base text size is kept twice: textSize changes on each reScaling, while
        // textInitialSize stays fixed as the reference.
        textSize = (int) CheckDeviceLayout.scaledRatioOfText(context, 30);
        textInitialSize = (int) CheckDeviceLayout.scaledRatioOfText(context, 30);

        // Padding and the error icon geometry scale with dpi ratio and device size; for example a
        // ratio of 1.5 and a device size of 10 give 1.5 * 40 / 10 * 10 = 60 px for answerIconSize.
        paddingValue = (int) ((CheckDeviceLayout.scaledRatioByDpi() * 25 / 10) * CheckDeviceLayout.getDeviceSize(context));


        answerIconSize = (int) ((CheckDeviceLayout.scaledRatioByDpi() * 40 / 10) * CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderX = (int) ((CheckDeviceLayout.scaledRatioByDpi() * 20 / 10) * CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderY = (int) ((CheckDeviceLayout.scaledRatioByDpi() * 40 / 10) * CheckDeviceLayout.getDeviceSize(context));


        answerIcon = new ImageView(context);
        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("answerhook.png")));
        answerIcon.setVisibility(INVISIBLE);
        answerIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        answerIconLayoutParams.topMargin = 0;
        answerIconLayoutParams.leftMargin = 0;
        // With iconSize 50, a dpi ratio of 1.0 and a board size of 10, the icon is 50 * 1.0 / 10 *
        // 10 = 50 px square.
        answerIconLayoutParams.width = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        answerIconLayoutParams.height = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));


        // Added hidden at the top-left; showCorrectIcon and reScaling move it to the centre before
        // it is shown.
        addView(answerIcon, answerIconLayoutParams);

        wrongIcon = new ImageView(context);
        wrongIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtnerror.png")));
        wrongIcon.setVisibility(INVISIBLE);
        wrongIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrongIconLayoutParams.topMargin = 0;
        wrongIconLayoutParams.leftMargin = 0;
        wrongIconLayoutParams.width = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        wrongIconLayoutParams.height = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        addView(wrongIcon, wrongIconLayoutParams);

        // The error icon exists only under opRecordShowWrongQuestion, and later code checks
        // answerErrorIconLayoutParams for null instead of reading that flag again.
        if (Config.opRecordShowWrongQuestion) {

            answerErrorIcon = new ImageView(context);
            answerErrorIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtnerror.png")));


            answerErrorIcon.setVisibility(INVISIBLE);
            answerErrorIconLayoutParams = new RelativeLayout.LayoutParams(answerIconSize, answerIconSize);
            answerErrorIconLayoutParams.leftMargin = answerIconBorderX;
            answerErrorIconLayoutParams.topMargin = answerIconBorderY;
            addView(answerErrorIcon, answerErrorIconLayoutParams);

        }

        if (attributeDictionary.containsKey("Rotate")) {
            setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }

        // Only these formatter types read RectangleOrderIndex, so other slices keep orderIndex at
        // -1.
        if (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter")
                || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")) {
            orderIndex = Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());

        }

        identifier = attributeDictionary.get("Identifier").toString();

        if (attributeDictionary.containsKey("ErrorMessageBySelf")) {
            errorMessage = (attributeDictionary.get("ErrorMessageBySelf").toString());
        }
        // Random-question artwork is applied only outside leader exams, where showCorrectIcon and
        // hideCorrectIcon swap backgrounds themselves.
        if (!Config.isLeaderExam) {
            setBackGround();
        }

        if(Config.opRecordShowWrongQuestion) {
            if (Config.imageViewPlusScrollView) {
                answerErrorIconLayoutParams.topMargin = 10;
            } else {
                // Centres the error icon vertically; for a region 120 px high and a 40 px icon the
                // top margin is 60 - 20 = 40.
                answerErrorIconLayoutParams.topMargin = layoutParams.height / 2 - answerErrorIconLayoutParams.height / 2;
            }
        }

        //題號題目
        setTextByLanguage();
        // Text views are built only for non-empty text, so contentTextView and questionNumberView
        // stay null otherwise, and reScaling and switchLanguage guard on that.
        if (text != null && !text.equals("")) {
            this.questionNumberView = new TextView(context);
            this.contentTextView = new TextView(context);

            updateText(text);

            contentTextView.setTextSize(textSize);
            questionNumberView.setTextSize(textSize);

            // Fixed left padding added to the content view, so its text starts past the question
            // number drawn at the same position.
            questionNumberWidth = 45;


            questionNumberView.setTextColor(Color.parseColor("#264A6A"));
            questionNumberView.setSingleLine(false);
            questionNumberView.setPadding(paddingValue, paddingValue, 0, paddingValue);
            RelativeLayout.LayoutParams questionNumberViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            questionNumberViewParams.topMargin = 0;
            // Both text views start to the right of the error icon when it exists, and at the left
            // edge otherwise.
            questionNumberViewParams.leftMargin =  answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0;
            this.addView(questionNumberView, questionNumberViewParams);

            contentTextView.setTextColor(Color.parseColor("#264A6A"));
            contentTextView.setSingleLine(false);
            contentTextView.setPadding(questionNumberWidth + paddingValue, paddingValue, paddingValue, paddingValue);
            contentTextViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentTextViewParams.topMargin = 0;
            contentTextViewParams.leftMargin = answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0;
            this.addView(contentTextView, contentTextViewParams);
        }

    }

    /**
     * For random questions, SerialNum chooses a matching pair of assets for the region background
     * and the correct icon; a value outside -2 to 4 leaves both unchanged. The RandomQuestion and
     * SerialNum values are cast straight to boolean and int, so they must be stored as those boxed
     * types.
     */
    private void setBackGround() {
        if (attributeDictionary.containsKey("RandomQuestion")) {
            // Set as soon as the key exists, even if its value is false, and reScaling then sizes
            // the correct icon to fill the whole region.
            isRandomQuestion = true;
            if ((boolean) attributeDictionary.get("RandomQuestion")) {
                int num = (int) attributeDictionary.get("SerialNum");

                // Fixed 40 px size here; reScaling replaces it with the region's own width and
                // height.
                answerIconLayoutParams.width = 40;
                answerIconLayoutParams.height = 40;

                switch (num) {
                    case 4:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u5.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d5.png")));
                        break;
                    case 3:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u4.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d4.png")));
                        break;
                    case 2:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u3.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d3.png")));
                        break;
                    case 1:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u2.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d2.png")));
                        break;
                    case 0:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u1.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d1.png")));
                        break;
                    case -1:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("uo.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("downo.png")));
                        break;
                    case -2:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("ux.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("dx.png")));
                        break;
                }
            }
        }
    }

    int textInitialSize;

    @Override
    public void showHint() {
        // Redraws at once so the red hint shows; showColor and hideColor only set the flag, so
        // their change appears at the next redraw.
        showHint = true;
        showColor = false;
        invalidate();
    }

    @Override
    public void showColor() {
        showColor = true;
        showHint = false;
    }

    @Override
    public void hideHint() {
        showHint = false;
        invalidate();
    }

    @Override
    public void hideColor() {
        showColor = false;
    }


    @Override
    public void showHand() {

    }

    @Override
    public void hideHand() {

    }


    @Override
    public void setCorrect(boolean correct) {

        this.correct = correct;

    }

    @Override
    public boolean getCorrect() {
        return correct;
    }


    @Override
    public void reScaling(int parentWidth, int parentHeight) {
        super.reScaling(parentWidth, parentHeight);
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        // A random-question icon covers the whole region; for example a 200 x 100 region gives a
        // 200 x 100 icon, and centring below then yields margins of 0.
        if (isRandomQuestion) {
            answerIconLayoutParams.width = layoutParams.width;
            answerIconLayoutParams.height = layoutParams.height;
        } else {
            answerIconLayoutParams.width = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                    CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
            answerIconLayoutParams.height = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                    CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));

            wrongIconLayoutParams.width = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                    CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
            wrongIconLayoutParams.height = (int) ((float) iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 *
                    CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));

            // Centring: a 200 px wide region with a 50 px icon gives a left margin of 100 - 25 =
            // 75.
            answerIconLayoutParams.topMargin = layoutParams.height / 2 - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2 - answerIconLayoutParams.width / 2;
        }
        if (!(Config.imageViewPlusScrollView)) {
            answerIconLayoutParams.topMargin = layoutParams.height / 2 - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2 - answerIconLayoutParams.width / 2;
        }

        // Text scales linearly with parent width; a reference size of 30 at an initial width of
        // 1000 becomes 45 when the width grows to 1500.
        textSize = (int) ((((double) textInitialSize) *
                (((double) parentWidth) / ((double) initialparentWidth))));

        if (contentTextView != null) {
            contentTextView.setTextSize(textSize);
        }
        if (questionNumberView != null) {
            questionNumberView.setTextSize(textSize);
        }
        if (contentTextViewParams != null) {
            // Only the content view's left margin is rescaled by the width ratio here; the
            // question number view keeps its parse-time margin.
            contentTextViewParams.leftMargin =
                    (int) ((answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0) * (((double) parentWidth) / ((double) initialparentWidth)));
        }
    }


    @Override
    public void replyPicture() {

    }

    @Override
    public String getFormatterType() {
        return FormatterType;
    }


    @Override
    public void showCorrectIcon() {
        Log.d(DEV, "showCorrectIcon");

        // In a random-question leader exam the correct state is shown by swapping the region
        // background instead of showing the centred correct icon.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam)
        {
            this.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));

        } else {

            // Recentres the icon from current sizes before showing it, because the region may have
            // been rescaled since the margins were last set.
            answerIconLayoutParams.topMargin = layoutParams.height / 2 - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2 - answerIconLayoutParams.width / 2;
            answerIcon.setLayoutParams(answerIconLayoutParams);

            answerIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showWrongIcon() {
        // Centres the wrong icon the same way as the correct icon, and bringToFront draws it above
        // the text and other children.
        wrongIconLayoutParams.topMargin = layoutParams.height / 2 - wrongIconLayoutParams.height / 2;
        wrongIconLayoutParams.leftMargin = layoutParams.width / 2 - wrongIconLayoutParams.width / 2;
        wrongIcon.setVisibility(VISIBLE);
        wrongIcon.bringToFront();
    }

    @Override
    public void hideCorrectIcon() {
        answerIcon.setVisibility(INVISIBLE);
        // Undoes showCorrectIcon's background swap for random-question leader exams by clearing
        // the background to transparent.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void RequestLayout() {
        this.requestLayout();
    }


    @Override
    public String getName() {
        return Name;
    }


    @Override
    public void setState(RecordData data) {

        // Only an InputAns of exactly "Selected" restores state; any other value leaves the view
        // unchanged, and InputAns must not be null.
        if (data.InputAns.equals("Selected"))
        {
            // With exam recording on, the plain correct icon is restored; otherwise the
            // answer-icon path is used, which shows the icon only in a group exam or a random
            // leader exam.
            if (Config.examinesRecord) {
                showCorrectIcon();
            } else {
                showCorrectAnswerIcon();
            }


        }


    }

    @Override
    public void showCorrectAnswerIcon() {
        Log.d(DEV, "showCorrectAnswerIcon");

        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam)
        {
            this.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
            // The error icon may not exist, since it is created only under
            // opRecordShowWrongQuestion.
            if (answerErrorIcon != null) {
                answerErrorIcon.setVisibility(View.VISIBLE);
                answerErrorIcon.bringToFront();
            }
        } else {
            if (GroupExamHandle.getIsExam()) { // in group exam
                answerIconLayoutParams.topMargin = layoutParams.height / 2 - answerIconLayoutParams.height / 2;
                answerIconLayoutParams.leftMargin = layoutParams.width / 2 - answerIconLayoutParams.width / 2;
                answerIcon.setLayoutParams(answerIconLayoutParams);

                answerIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void hideCorrectAnswerIcon() {

        // Guarded by the same flag that creates answerErrorIcon, so the icon is never null when it
        // is used here.
        if (Config.opRecordShowWrongQuestion)
            answerErrorIcon.setVisibility(INVISIBLE);

    }


    @Override
    public boolean isInSide(float x, float y) {

        Log.d(DEV, "bound: x=(" + layoutParams.leftMargin + "," + (layoutParams.leftMargin + layoutParams.width)
                + "),  y=(" + layoutParams.topMargin + "," + (layoutParams.topMargin + layoutParams.height) + ")");

        // Bounds are inclusive and taken in parent coordinates from the layout margins; with
        // leftMargin 100 and width 50, x from 100 to 150 counts as inside.
        if (x >= layoutParams.leftMargin && x <= (layoutParams.leftMargin + layoutParams.width)
                && y >= layoutParams.topMargin && y <= (layoutParams.topMargin + layoutParams.height)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Point getCenter() {

        // Uses layoutParams2 in image-plus-scroll layouts and layoutParams otherwise; a region at
        // left 100 with width 50 has a centre x of 125.
        if (Config.imageViewPlusScrollView)
            return new Point((layoutParams2.leftMargin + layoutParams2.width / 2), (layoutParams2.topMargin + layoutParams2.height / 2));
        else
            return new Point((layoutParams.leftMargin + layoutParams.width / 2), (layoutParams.topMargin + layoutParams.height / 2));
    }

    public void switchLanguage() {

        // Reloads text for the current language, but when no text views were built at parse time
        // it stops there, so text that first appears in another language is never displayed.
        setTextByLanguage();

        if (contentTextView == null) {
            return;
        }

        updateText(text);

        contentTextView.invalidate();
        questionNumberView.invalidate();

    }

    // Splits the text after the first ")" into question number and content.
    private void updateText(String totalText) {

        int prefixPosition;
        String prefixText;
        String suffixText;

        // Example: "12) Name the part" gives "12)" and " Name the part"; with no ")" indexOf
        // returns -1, so the prefix is empty and the whole string becomes content.
        prefixPosition = totalText.indexOf(")");
        prefixText = totalText.substring(0, prefixPosition + 1);
        suffixText = totalText.substring(prefixPosition + 1, totalText.length());

        questionNumberView.setText(prefixText);
        contentTextView.setText(suffixText);
    }

    private void setTextByLanguage() {
        // The tw language reads only Text; other languages prefer Text2 and fall back to Text; if
        // neither key exists, text keeps its previous value.
        if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
            if (attributeDictionary.containsKey("Text")) {
                text = attributeDictionary.get("Text").toString();
            }
        } else {

            if (attributeDictionary.containsKey("Text2")) {
                text = attributeDictionary.get("Text2").toString();
            } else if (attributeDictionary.containsKey("Text")) {
                text = attributeDictionary.get("Text").toString();
            }
        }
    }

    @Override
    public RecordData getRecordData() {
        // Always returns null, so this object never contributes its own record data.
        return null;
    }

    int paddingValue;
    private int questionNumberWidth;
    private RelativeLayout.LayoutParams contentTextViewParams;

    @Override
    public void sendBookSyncMessage(String info) {
        // Sync messages go out only when screen sync is enabled and this device is the sender or
        // is observable; the payload is "page,identifier,info", for example "5,Q1,TAP".
        if (!Config.screenSynchronousEnable) {
            return;
        }

        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {

            Main.controller.sendBookSyncMessage(page + "," + this.getIdentifier() + "," + info);
        }

    }

    @Override
    public void startSync(String params) {
        Log.d(DEV, "params=" + params);

        // Replays a tap only for General and Frame slices; a replayed tap goes through the same
        // handler and so calls sendBookSyncMessage again.
        if (params.indexOf("TAP") != -1
                && (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter"))
              )

        {
            click.onClick(this);
        }
    }


    @Override
    public void setAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    @Override
    public boolean getAnswered() {
        return isAnswered;
    }
}
