/*
 * Turns a picture scroll strip into a pager. After the images load, each picture is resized along
 * the scroll axis, and a touch listener snaps the scroll position to a whole picture when the
 * finger lifts. Left or right direction uses the horizontal scroll view and picture width; top or
 * bottom uses the vertical one and picture height. With the Wrap attribute set to 1, positions
 * near the start or past the end jump to the matching position at the other end. The width to
 * height ratio is then recomputed from the resized picture.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PictureScrollPagingObject extends PictureScrollObjectBase {

    public PictureScrollPagingObject(Context context, EmbeddedObject embeddedObject){
        super(context, embeddedObject);
    }

    @Override
    protected void imageDidLoaded(){
        super.imageDidLoaded();

        if( direction.equals("left") || direction.equals("right") ){
            // 高度與圖片一致
            // 長度= size*數量

            int size = Integer.parseInt(embeddedObject.getAttribute().get("Size").toString());
            // Multiplies before dividing to keep precision: width 900, Size 2 and 6 files give
            // 300.
            pictureSize[0] = (pictureSize[0] * size)/fileNameList.length;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pictureSize[0] , pictureSize[1]);
            // Every child gets the same new size, so snap multiples line up with picture edges.
            for(int i=0; i<pictureListContainer.getChildCount(); i++)
                pictureListContainer.getChildAt(i).setLayoutParams(params);

            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Only ACTION_UP is handled; returning false for other actions leaves dragging
                    // to the scroll view itself.
                    int touchAction = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                    switch( touchAction ){
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            return false;
                    }

                    // With one image or none, the release is still consumed but nothing scrolls.
                    if( imageList.size() > 1){
                        // Nearest snap rounds the position over the picture width: 460 over 300
                        // rounds to 2, so the view scrolls to 600.
                        int curPosition = horizontalScrollView.getScrollX();
                        // 校正
                        if( embeddedObject.getAttribute().get("Wrap").toString().equals("1") ){
                            // With 4 images 300 wide, a position under 150 jumps to 1200, and one
                            // over 1350 jumps to 300.
                            if( curPosition < pictureSize[0]/2 )
                                horizontalScrollView.smoothScrollTo(pictureSize[0] * imageList.size(),0);
                            else if( curPosition > pictureSize[0] * (imageList.size()+0.5) )
                                horizontalScrollView.smoothScrollTo(pictureSize[0],0);
                            else
                                horizontalScrollView.smoothScrollTo(Math.round( (float)curPosition/pictureSize[0] )*pictureSize[0],0);
                        }
                        else
                            horizontalScrollView.smoothScrollTo(Math.round( (float)curPosition/pictureSize[0] )*pictureSize[0],0);

                    }

                // Consuming ACTION_UP keeps the scroll view from handling the release itself, so a
                // fling does not run and only the snap moves it.
                return true;
                }
            });

        }
        else {
            // top| bottom
            // 高度= size*數量
            // 寬度與圖片一致(畫面空間)

            int size = Integer.parseInt(embeddedObject.getAttribute().get("Size").toString());
            // Same scaling as the horizontal case, applied to height.
            pictureSize[1] = (pictureSize[1] * size)/fileNameList.length;

            // 調整尺寸
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pictureSize[0] , pictureSize[1]);
            for(int i=0; i<pictureListContainer.getChildCount(); i++)
                pictureListContainer.getChildAt(i).setLayoutParams(params);

            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    int touchAction = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                    switch( touchAction ){
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            return false;
                    }

                    if( imageList.size() > 1){
                        int curPosition = scrollView.getScrollY();

                        // nearest
                        if( embeddedObject.getAttribute().get("Wrap").toString().equals("1") ){
                            // Mirrors the horizontal wrap checks, using height and vertical
                            // scroll.
                            if( curPosition < pictureSize[1]/2 )
                                scrollView.smoothScrollTo(0,pictureSize[1] * imageList.size());
                            else if( curPosition > pictureSize[1] * (imageList.size()+0.5) )
                                scrollView.smoothScrollTo(0,pictureSize[1]);
                            else
                                scrollView.smoothScrollTo(0,Math.round( (float)curPosition/pictureSize[1] )*pictureSize[1]);
                        }
                        else
                            scrollView.smoothScrollTo(0,Math.round( (float)curPosition/pictureSize[1] )*pictureSize[1]);

                    }

                    return true;
                }
            });
        }

        // Taken after resizing, so it reflects the scaled picture size.
        pictureWidthHeightRatio = (float)pictureSize[0]/(float)pictureSize[1];
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void release(){

        super.release();
    }

}
