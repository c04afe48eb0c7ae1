/*
 * Shows a small square button near the right edge of the screen that the user can drag anywhere. A
 * tap on it asks the shared click controller to maximize the countdown. initial must run before
 * any other method, because it creates the layout params that the getter, the setter and the drag
 * code all change in place. Touch handling stores the press point and the previous point. Each
 * move shifts the margins by the finger's offset, and a release near the press point counts as a
 * tap.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class CountingDownMinLayout extends RelativeLayout{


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

    public CountingDownMinLayout (Context context) {
        super(context);
        this.context = context;
        // The button is square, since width and height use the same formula: five times the
        // density ratio, times the device size factor.
        imageW = (int)((double)(CheckDeviceLayout.scaledRatioByDpi() * 50f / 10f) * CheckDeviceLayout.getDeviceSize(context));
        imageH = (int)((double)(CheckDeviceLayout.scaledRatioByDpi() * 50f / 10f) * CheckDeviceLayout.getDeviceSize(context));
    }

    public LayoutParams getCountingDownLayoutParams(){
        return params;
    }

    /**
     * Copies only the left and top margins into the view's own params object, so the size set by
     * initial is kept. The params field is null until initial has run.
     */
    public void setCountingDownLayoutParams(LayoutParams params){
        this.params.leftMargin = params.leftMargin;
        this.params.topMargin = params.topMargin;
        this.params.rightMargin = -2147483647;
        this.params.bottomMargin = -2147483647;
        setLayoutParams(this.params);
    }

    public void initial(int screenW , int screenH){
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right-aligns the button with a gap of one scaled unit. For example, with screenW 1080,
        // imageW 100 and a gap of 20, leftMargin is 960.
        params.leftMargin = (int) ((double)(screenW - imageW) - (double)(CheckDeviceLayout.scaledRatioByDpi() * 10f / 10f) * CheckDeviceLayout.getDeviceSize(context));
        // Landscape puts the button a tenth of the way down and portrait a third; on a 1080 by
        // 1920 portrait screen, topMargin is 640.
        if (screenW > screenH) {
            params.topMargin = screenH / 10;
        }
        else {
            params.topMargin = screenH / 3;
        }
        params.width = imageW;
        params.height = imageH;

        BitmapDrawable showResultButton = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("countDown/countDownMinIcon.png"));

        setBackground(showResultButton);
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking strips the pointer index bits, so multi-touch events match their plain action
        // codes.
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
                // Offsets are measured from the previous event, not from the press point, so the
                // margins build up the drag step by step; the int cast drops the fraction of each
                // step.
                int dx = (int) (event.getRawX() - lastTouchX);
                int dy = (int) (event.getRawY() - lastTouchY);
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                params.topMargin += dy;
                params.leftMargin += dx;
                // The margins were changed on the params object the view already holds, so a
                // layout request is enough for the parent to place the view again.
                this.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // a release close to the press point counts as a tap, not a drag
                if((Math.abs(event.getRawX() - firstTouchX) < moveDistance) && (Math.abs(event.getRawY() - firstTouchY) < moveDistance)){
                    Main.controller.clickFunction.CountingDownMaxButton();
                }
        }
        // Returning true for every event, the down included, keeps the rest of the gesture's move
        // and up events coming to this view.
        return true;
    }

}
