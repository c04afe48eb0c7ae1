/*
 * Overlay that paints either a filled rectangle with a dashed outline or a freehand stroke path.
 * dispatchDraw picks the rectangle when one is set, else a non-empty path, else resets fillColor
 * to transparent. eraseSection and setPath store their argument and request a redraw, while
 * setColor and setFillColor only apply at the next redraw. A single Paint is reconfigured on every
 * draw.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.Log;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageSectionDrawView extends RelativeLayout {
	
	final String DEV = "ImageSectionDrawView";
    public Rect rect;
    public Path pathTemp;
    private Context context = null;
    private Paint paint;
    private int color;
    public int fillColor = 0;

    private PathEffect effect;
    private Path linePath;
    private Matrix matrix;
    
    public ImageSectionDrawView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        // Intervals alternate on and off lengths, giving the dashed outline used for the
        // rectangle.
        effect = new DashPathEffect(new float[]{2, 0.5f, 0.5f, 0.5f }, 0);
        // pathTemp and matrix exist only when brushNewVer is set here, so that flag must not
        // become true after construction.
        if(Config.brushNewVer){
        	pathTemp = new Path();
        	matrix = new Matrix();
        	matrix.setScale(1,1, 0, 0);
        }
    }
    
    public void setStrokeWidth(int num)
    {
    	paint.setStrokeWidth(num);
    }
    
    public void dispatchDraw(Canvas canvas) {
        // A set rect takes priority, so the path is not drawn until rect is cleared.
        if(rect != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawRect(rect, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(effect);
            paint.setColor(this.color);
            canvas.drawRect(rect, paint);
        } else if(linePath != null && !linePath.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            // Any DrawColor other than black, blue or userDefined falls through to red, and every
            // branch takes its width from drawPaint.fontSize.
            if(Main.controller.drawColor == GlobalSetting.DrawColor.black) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
            } else if(Main.controller.drawColor == GlobalSetting.DrawColor.blue) {
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
            } else if(Main.controller.drawColor == GlobalSetting.DrawColor.userDefined){
            	paint.setColor(Main.controller.drawPaint.color);
                paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
            } else {
                paint.setColor(Color.RED);
                paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
            }
            paint.setPathEffect(null);
            if(Config.brushNewVer){
            	// draw a copy of the path scaled to the board's current zoom
            	pathTemp.set(linePath);
            	// With a scale ratio of 2, a path point at (10,5) is drawn at (20,10), while
            	// linePath itself stays unscaled.
            	matrix.setScale((float)Main.controller.motherBoardContainer.getScaleRatio(), (float)Main.controller.motherBoardContainer.getScaleRatio());
            	pathTemp.transform(matrix);
            	canvas.drawPath(pathTemp, paint);
            }else{
            	canvas.drawPath(linePath, paint);
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
            // A later rectangle draws with a transparent fill unless setFillColor is called again.
            fillColor = Color.TRANSPARENT;
        }
    }

    public void setPath(Path path){
        // The caller's Path is kept, not copied, so the caller's later edits show on the next
        // redraw.
        this.linePath = path;
        Log.d("ISDV","setlinePath");
        invalidate();
    }
    
    public void setColor(int color)
    {
    	this.color = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
    
    public void clearLinePath() {
        // Resetting the shared Path also empties the caller's object, which sends dispatchDraw to
        // its final branch.
        if(linePath != null) linePath.reset();
        invalidate();
    }
    
    /**
     * Passing null clears the rectangle so the path branch can draw again.
     */
    public void eraseSection(Rect rect) {
        this.rect = rect;
        invalidate();
    }

}
