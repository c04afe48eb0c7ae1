/*
 * Provides a draggable square button, drawn from an asset image, that starts near the right screen
 * edge. A tap calls the click controller's examWrongQuestionMaxButton. initial has to be called
 * first because it creates the single params object. The getter, the setter and the touch handler
 * all read or change that same object in place. A touch sequence stores where the finger went
 * down, moves the view by each step's offset, and treats a release that stayed close to the press
 * point as a click.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ExamRevisedMinView extends RelativeLayout {

    //=======================================
    //define variable
    //=======================================
    private Context context = null;
    private LayoutParams params = null;
    private int imageW = 0;
    private int imageH = 0;
    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    private float firstTouchX = 0.0f;
    private float firstTouchY = 0.0f;
    private int moveDistance = 5;


    //=======================================
    //define function
    //=======================================
    public ExamRevisedMinView (Context context) {
        super(context);
        this.context = context;
        // Width and height come from the same expression, so the view is square: the density ratio
        // times five, scaled by the device size factor.
        imageW = (int)((double)(CheckDeviceLayout.scaledRatioByDpi() * 50f / 10f) * CheckDeviceLayout.getDeviceSize(context));
        imageH = (int)((double)(CheckDeviceLayout.scaledRatioByDpi() * 50f / 10f) * CheckDeviceLayout.getDeviceSize(context));
    }

    public LayoutParams getExamWrongQuestionMinViewParams(){
        return params;
    }

    /**
     * Only the left and top margins are taken from the argument; width and height stay as initial
     * set them. Calling this before initial fails, because params is still null.
     */
    public void setExamWrongQuestionMinViewParams(LayoutParams params){
        this.params.leftMargin = params.leftMargin;
        this.params.topMargin = params.topMargin;
        this.params.rightMargin = -2147483647;
        this.params.bottomMargin = -2147483647;
        setLayoutParams(this.params);
    }

    public void initial(int screenW , int screenH){
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Places the right edge one scaled unit from the screen edge. With screenW 720, imageW 80
        // and a unit of 10, leftMargin is 630.
        params.leftMargin = (int) ((double)(screenW - imageW) - (double)(CheckDeviceLayout.scaledRatioByDpi() * 10f / 10f) * CheckDeviceLayout.getDeviceSize(context));
        // A wider-than-tall screen gets a top margin of one tenth of its height, otherwise one
        // third; screenH 1280 in portrait gives 426.
        if (screenW > screenH) {
            params.topMargin = screenH / 10;
        } else {
            params.topMargin = screenH / 3;
        }
        params.width = imageW;
        params.height = imageH;

        Bitmap showResultBitmap = LoadAssetsImage.loadBitmap("reviseViewShowButton.png");
        BitmapDrawable showResultButton = new BitmapDrawable(null, showResultBitmap);

        setBackground(showResultButton);
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        int  action = event.getAction();
        // Masking with ACTION_MASK removes the pointer index, so the switch sees the bare action
        // code.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                firstTouchX = event.getRawX();
                firstTouchY = event.getRawY();
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is relative to the last position seen, and lastTouch is updated right
                // after. Truncating to int drops fractional pixels per event.
                int dx = (int) (event.getRawX() - lastTouchX);
                int dy = (int) (event.getRawY() - lastTouchY);
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                params.topMargin += dy;
                params.leftMargin += dx;
                // Needed because the margins were changed on the live params object; without it
                // the view would not move until something else triggered a layout.
                this.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // a release close to the press point counts as a tap, not a drag
                if((Math.abs(event.getRawX() - firstTouchX) < moveDistance) && (Math.abs(event.getRawY() - firstTouchY) < moveDistance)){
                    Main.controller.clickFunction.examWrongQuestionMaxButton();
                }
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later move and up events
        // arrive here.
        return true;
    }


}
