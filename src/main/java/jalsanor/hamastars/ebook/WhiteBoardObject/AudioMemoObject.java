/*
 * A whiteboard audio memo: a RelativeLayout drawn as a recording icon, placed from an attribute
 * dictionary, draggable inside its parent, and tapped to play its sound file through the player at
 * Main.controller.mediaPlayController. setAttributeDictionary must come before intital, which
 * stores the parent size and calls parseXml to turn the stored bounds into ratios of the stored
 * target size and lay the view out. reScaling reapplies those ratios to a new parent size, and
 * getAttribute writes absolute pixels plus the current parent size back into the same map.
 * thisRect mirrors the layout bounds so hitTest can mark the memo for deletion. MoveListener moves
 * the view and feeds every event to a GestureDetector whose single tap toggles playback.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class AudioMemoObject extends RelativeLayout implements UserCreateObject, ScaleAbleObject,ReleaseAbleObject,LayerAbleChangedObject,WhiteboardObject{
    public RelativeLayout.LayoutParams layoutParams;
    protected HashMap<String, Object> userCreateObjectAttributeDictionary;
    protected HashMap<String, Object> attributeDictionary;
    private String XFileName;
    String Identifier;
    final String DEV = "MediaPlayObject";
    /**
     * Position and size kept as fractions of the parent, so the memo keeps its relative place when
     * the parent size changes.
     */
    private double scaleX, scaleY, scaleW, scaleH;
    public int parentWidth = 0, parentHeight = 0;
    /**
     * Alias to the outer view, used by the inner MoveListener to request layout.
     */
    AudioMemoObject thisView;
    Context context;
    /**
     * Bounds in parent pixels (right = left + width), kept in step with layoutParams for hitTest.
     */
    Rect thisRect;
    private boolean shouldDelete;
    public ImageSection imageSection;

    public AudioMemoObject(Context context) {
        super(context);
        this.context = context;
        thisView = this;
        thisView.setOnTouchListener(new MoveListener());
    }

    /**
     * 由imageSection設定play的dictionary
     *
     * @param UserCreateObjectDictionaryArray imageSection傳過來的play dictionary
     */
    public void setUserCreateObjectDictionaryArray(HashMap<String, Object> UserCreateObjectDictionaryArray) {
        userCreateObjectAttributeDictionary = UserCreateObjectDictionaryArray;
    }

    /**
     * 由imageSection設定play的dictionary
     *
     * @param AttributeDictionaryGroup imageSection傳過來的play dictionary
     */
    @Override
    public void setAttributeDictionary(HashMap<String, Object> AttributeDictionaryGroup) {
        // Held by reference: getAttribute and setLayerIndex write into this same map, so the
        // caller's map sees those updates.
        this.attributeDictionary = AttributeDictionaryGroup;
    }

    /**
     * 由imageSection最為初始化的動作
     *
     * @param Width  play物件要加入的view的長
     * @param Height play物件要加入的view的寬
     */
    public void intital(int Width, int Height) {
        // The parent size must be set before parseXml, because the margins and size are computed
        // from it.
        parentWidth = Width;
        parentHeight = Height;
        parseXml();
    }

    /**
     * play 對xml dictionary的解析
     */
    public void parseXml() {
        // Each ratio is a stored pixel value over the stored target size. For example, X = 100
        // with InitialTargetSize.Width = 1000 gives scaleX = 0.1, and in an 800-wide parent the
        // left margin is (int)(800 * 0.1) = 80. A missing key makes toString throw
        // NullPointerException, and a non-numeric value makes parseDouble throw
        // NumberFormatException.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        /**
         * 取出座標與大小參數
         */
        scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        /**
         * 根據位置與大小參數來設定layoutParams
         */
        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);
        // Both keys must be present, since toString on a missing entry throws.
        XFileName = attributeDictionary.get("XFileName").toString();
        Identifier = attributeDictionary.get("Identifier").toString();
        // Built only after the margins and size are final, so the delete hit area matches what is
        // drawn.
        thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);

        // The icon path depends on GlobalSetting.toolBarButtonVersion, so each toolbar style
        // selects its own folder of recording.png.
        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("objectIcon" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator
            + "recording.png")));
        setLayoutParams(layoutParams);
    }

    /**
     * @param parentwidth  目前要加入的view長
     * @param parentheight 目前要加入的view寬
     */
    @Override
    public void reScaling(int parentwidth, int parentheight) {
        // Only the layoutParams fields and thisRect are updated in place; this method does not
        // call requestLayout itself. For example, scaleX = 0.1 with a new width of 1200 gives
        // leftMargin 120.
        layoutParams.leftMargin = (int) (parentwidth * scaleX);
        layoutParams.topMargin = (int) (parentheight * scaleY);
        layoutParams.width = (int) (parentwidth * scaleW);
        layoutParams.height = (int) (parentheight * scaleH);
        // The new parent size is stored so drag bounds and getAttribute use the current parent.
        parentWidth = parentwidth;
        parentHeight = parentheight;
        thisRect.left = layoutParams.leftMargin;
        thisRect.top = layoutParams.topMargin;
        thisRect.right = layoutParams.leftMargin + layoutParams.width;
        thisRect.bottom = layoutParams.topMargin + layoutParams.height;
    }

    /**
     * 刪除物件，刪除的同時要刪除檔案
     */
    public void deleteSourceFile() {
        // The file path comes from Main.loader.LoadMedia for this memo's file name. A missing file
        // is skipped, and a failed delete logs nothing.
        String filePath = Main.loader.LoadMedia(XFileName);
        DebugMessage.informationLog(DEV, "deleteSourceFile", "deleteSourceFile filePath=" + filePath);
        File deleteFile = new File(filePath);
        if (deleteFile.exists()) {
            if (deleteFile.delete()) {
                DebugMessage.informationLog(DEV, "deleteSourceFile", "delete success");
            }
        }
    }

    /**
     * 將最後的大小與位置資料設定到dictionary裡
     *
     * @return 回傳存有資料的dictionary
     */
    @Override
    public HashMap<String, Object> getAttribute() {
        // Pixels and the parent size are written together, so the next parseXml recovers the same
        // ratios. For example, margin 80 with parent 800 reads back as 0.1. The values are
        // Integers here, and parseXml's toString handles them.
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
        attributeDictionary.put("InitialTargetSize.Width", parentWidth);
        attributeDictionary.put("InitialTargetSize.Height", parentHeight);
        return attributeDictionary;
    }

    /**
     * 在ImageSection被remove掉時必須將聲音檔釋放掉
     */
    @Override
    public void release() {
        try {
            // The shared player is stopped and reset (not released: the other memos still play
            // through it) only while it is playing. Any exception is logged and swallowed so
            // teardown goes on.
            if (Main.controller.mediaPlayController.SoundPlayer.isPlaying()) {
                Main.controller.mediaPlayController.SoundPlayer.stop();
                Main.controller.mediaPlayController.SoundPlayer.reset();
            }
        }catch (Exception e){
            DebugMessage.errorLog(DEV,"release","Exception = "+e.toString());
        }

    }

    /**
     *辨別是否可被刪除
     * @return 是否被刪除代號
     */
    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }
    /**
     * 設定可否被刪除
     */
    @Override
    public void setShouldDelete(boolean shouldDelete) {
        this.shouldDelete = shouldDelete;
    }
    /**
     * 取消被刪除代號
     */
    @Override
    public void cancleDelete() {
        // Also clears the 70% alpha that hitTest leaves on a marked memo.
        shouldDelete = false;
        clearAnimation();
    }
    /**
     * 檢查是否被傳入的範圍框住，框住時標記為待刪除並變半透明
     * @param compareRect
     */
    @Override
    public void hitTest(Rect compareRect) {
        // A memo whose isAddedFromEditMode is the String "1" cannot be marked outside edit mode,
        // and its flag stays as it was. An Integer 1 would not match equals("1").
        if (attributeDictionary.containsKey("isAddedFromEditMode") && GlobalSetting.isEditBook == false) {
            if (attributeDictionary.get("isAddedFromEditMode").equals("1")) {
                return;
            }
        }
        // Any overlap marks the memo; it does not need to be fully enclosed by the selection.
        shouldDelete = Rect.intersects(compareRect, thisRect);
        if (shouldDelete) {
            // A zero-length animation from 0.7 to 0.7 with fillAfter holds the view at 70% opacity
            // until clearAnimation is called.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            startAnimation(alphaAnimation);

        } else {
            clearAnimation();
        }
    }
    /**
     * 等待刪除時才會呼叫的物件，所有建物件皆須釋放
     */
    @Override
    public void erase() {
        try {
            // Same stop-and-reset as release, followed by dropping the icon so the bitmap is no
            // longer referenced by the view.
            if (Main.controller.mediaPlayController. SoundPlayer.isPlaying()) {
                Main.controller.mediaPlayController.SoundPlayer.stop();
                Main.controller.mediaPlayController.SoundPlayer.reset();
            }
        }catch (Exception e){
            DebugMessage.errorLog(DEV,"erase","Exception = "+e.toString());
        }
        this.setBackgroundDrawable(null);
    }

    /**
     *取得這物件的id
     * @return 回傳物件id
     */
    @Override
    public String getIdentifier() {
        return Identifier;
    }
    /**
     *取得物件層值
     * @return 回傳物件層值
     */
    @Override
    public int getLayerIndex() {
        // LayerIndex may hold a String from parsing or an Integer from setLayerIndex, and toString
        // covers both. A memo without one is on layer 0.
        if (!attributeDictionary.containsKey("LayerIndex"))
            return 0;
        return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
    }
    /**
     *設定物件層值
     * @param index 設定物件層值
     */
    @Override
    public void setLayerIndex(int index) {
        // Stored as an Integer; getLayerIndex reads it back through toString.
        attributeDictionary.put("LayerIndex", index);
    }


    @Override
    public String getXFileName() {
        return XFileName;
    }
    @Override
    public void setXFileName(String fileName) {
        XFileName = fileName;

    }
    @Override
    public boolean deleteAsk() {
        // The memo always asks for confirmation before it is deleted.
        return true;
    }



    /**
     * 這物件我只有要點而已點完要聽聲音，所以據待與move 都一起在這裡
     */
    class MoveListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

        public MoveListener(){
            // The detector sees every event that reaches onTouch, so the tap detection works
            // alongside dragging.
            gestureDetector = new GestureDetector(this);
        }
        //最後的座標
        float lastX;
        float lastY;
        GestureDetector gestureDetector;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking strips the pointer index bits, so multi-touch events fall into the POINTER
            // cases.
            int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    //關掉左右滑動
                    Main.ScrollView.setScrollEnable(false);

                    // Raw screen coordinates are used so the delta does not shift while the view
                    // itself moves under the finger.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //如果目前沒有啟動編輯模式並且是被隱藏的編輯物件，不允許移動
                    if (!attributeDictionary.containsKey("isAddedFromEditMode")
                            ||GlobalSetting.isEditBook
                            || !attributeDictionary.get("isAddedFromEditMode").equals("1")) {
                        // Movement follows the same rule as hitTest: it is blocked only for an
                        // edit-mode memo marked "1" while the book is not in edit mode.
                        DebugMessage.informationLog(DEV, "MoveListener.onTouch", "ACTION_MOVE");
                        int dx = (int)(event.getRawX() - lastX);
                        int dy = (int)(event.getRawY() - lastY);
                        //如果物件超出正規大小就不能移動
                        if(outOfParentBound(layoutParams.leftMargin + dx, layoutParams.topMargin + dy)){
                            // The move is rejected without updating lastX or lastY, so the next
                            // event's delta is measured from the last accepted point and the drag
                            // resumes once it is back in bounds.
                            return gestureDetector.onTouchEvent(event);
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        layoutParams.leftMargin = layoutParams.leftMargin + dx;
                        layoutParams.topMargin = layoutParams.topMargin + dy;
                        // Only the position ratios change, because dragging never resizes the
                        // memo; later reScaling then keeps the dragged spot.
                        scaleX = layoutParams.leftMargin / (double) parentWidth;
                        scaleY = layoutParams.topMargin / (double) parentHeight;
                        // The layoutParams object was changed in place, so a layout pass is needed
                        // for the move to show.
                        thisView.requestLayout();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    DebugMessage.informationLog(DEV, "MoveListener.onTouch", "ACTION_UP");
                    // Scrolling is turned back on for both UP and CANCEL, so an interrupted
                    // gesture does not leave paging disabled.
                    Main.ScrollView.setScrollEnable(true);

                    // thisRect is synced only when the gesture ends, so hitTest sees the position
                    // from the last finished drag.
                    thisRect.left = layoutParams.leftMargin;
                    thisRect.top = layoutParams.topMargin;
                    thisRect.right = layoutParams.leftMargin + layoutParams.width;
                    thisRect.bottom = layoutParams.topMargin + layoutParams.height;
                    thisView.requestLayout();
                    // The page is notified at every gesture end, including a plain tap with no
                    // movement.
                    if (imageSection != null) {
                        imageSection.sendSinglePageNote();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
            // onDown returns true, so the detector keeps tracking the gesture and can report
            // onSingleTapUp.
            return gestureDetector.onTouchEvent(event);

        }



        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            DebugMessage.informationLog(DEV, "MoveListener.onSingleTapUp", "current play="+Main.controller.mediaPlayController.currentFileName()+"  click play="+XFileName);
            // The current file is read before stopping. Tapping the memo that is playing only
            // stops it, tapping while another file plays switches to this one, and tapping while
            // nothing plays starts this file.
            String currentFile = Main.controller.mediaPlayController.currentFileName();
            if(Main.controller.mediaPlayController.SoundPlayer.isPlaying()){
                Main.controller.mediaPlayController.SoundPlayer.stop();
                Main.controller.mediaPlayController.SoundPlayer.reset();
                if(!currentFile.equals(XFileName)){
                    Main.controller.mediaPlayController.loadSound(XFileName);
                    Main.controller.mediaPlayController.playSound(false);
                }
            }else{
                Main.controller.mediaPlayController.loadSound(XFileName);
                Main.controller.mediaPlayController.playSound(false);
            }
            // Returning false does not stop dispatch, because onTouch returns the detector's own
            // result.
            return false;
        }



        private boolean outOfParentBound(float deltaX, float deltaY) {
            // The arguments are the proposed new margins. For example, in an 800-wide parent with
            // a 100-wide memo, a left margin of 750 gives 850 > 800 and is blocked, while 700
            // gives exactly 800 and is allowed.
            if (deltaX < 0 ||deltaX + layoutParams.width > parentWidth
                    || deltaY < 0 || deltaY + layoutParams.height > parentHeight )
            {
                return true;
            }
            return false;
        }




        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }
    }

}
