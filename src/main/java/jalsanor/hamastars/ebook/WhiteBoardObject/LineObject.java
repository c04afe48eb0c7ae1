/*
 * Draws one straight line segment on a whiteboard canvas as a custom-drawn layout. intital stores
 * the canvas size and calls parseXml. parseXml turns the authored bounds into canvas fractions,
 * applies the layout, and builds originPath from two endpoints made relative to the bounds'
 * top-left corner. dispatchDraw strokes path with the stored width, color and dash effect.
 * reScaling widens the bounds by the stroke width and rebuilds path from the unscaled originPath,
 * so repeated rescales do not compound.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class LineObject extends RelativeLayout implements ScaleAbleObject,WhiteboardObject{
	
	public int parentWidth = 0;	// 畫布的寬
    public int parentHeight = 0;// 畫布的高    
    /**
     * Packed ARGB int parsed from ForeColor and applied to the paint on each draw.
     */
    public int color = 0 ;
    public PathEffect mEffect;
	String DEV = "LineObject";
	protected HashMap<String, Object> attributeDictionary;
	public double strokewidth;
	public Path path;
	public Path originPath;//轉換前的path
	public LayoutParams layoutParams;
	public Paint paint;
	public double resacleX;
	public double rescaleY;
	public String patheffectname;
	/**
	 * Fractions of the authored target size; multiplying one by the canvas size gives pixels.
	 */
	protected double scaleX;
	protected double scaleY;
	protected double scaleW;
	protected double scaleH;
	
	
	
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}
	
	
	/**
	 * The size stored here becomes the base that reScaling divides by when it scales the path.
	 */
	public void intital(int parentWidth,int parentHeight)// 物件初始化
	{
	 	 this.parentWidth=parentWidth;
	 	 this.parentHeight = parentHeight;	 	 
		 parseXml();
	}
	
	public LineObject(Context contetx) {
		super(contetx);
	
	}
	
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A new Paint is built each frame. The stroke width is multiplied by the density ratio, so
		// PixelSize 2 at ratio 1.5 draws 3 px wide.
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) strokewidth * CheckDeviceLayout.scaledRatioByDpi());
        if(mEffect!=null)
        paint.setPathEffect(mEffect);
		 setColor();
		 try 
		 {
				// Drawn after super.dispatchDraw, so the line appears above any child views.
				if (path!=null)
					canvas.drawPath(path, paint);
			} 
			catch (Exception e) 
			{
				DebugMessage.errorLog(DEV, "dispatchDraw", "Exception: "+e.toString());
			}
	}
	
	/**
	 * Maps a style name to dash intervals in pixels, given as alternating on and off lengths.
	 * Unlike the stroke width, these intervals are not multiplied by the density ratio. null
	 * clears the effect, and an unknown name keeps the previous one.
	 */
	public void pathEffect(String patheffectname)
	{
		if(patheffectname==null)
			mEffect = null;
		else
			if(patheffectname.equals("Solid"))
				mEffect = new DashPathEffect(new float[]{1,0}, 0);
			else
			if(patheffectname.equals("DashDotDot"))
				mEffect = new DashPathEffect(new float[]{2, .5f, .5f,.5f,.5f,.5f}, 0);
			else if(patheffectname.equals("Dot"))
				mEffect = new DashPathEffect(new float[]{2, .5f}, 0);
			else if(patheffectname.equals("Dash"))
				mEffect = new DashPathEffect(new float[]{.5f, .5f}, 0);
			else if(patheffectname.equals("DashDot"))
				mEffect = new DashPathEffect(new float[]{2, .5f, .5f,.5f}, 0);
		
	}

	public void setColor() {
		paint.setColor(color);
	}
	
	public void parseXml()
	{
		 // When the flag is off, the earlier fractions and path data are reused rather than parsed
		 // again.
		 layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	     if(Config.useSAXPaser==true)
	 	 { 		     
	    	 scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/
	    			  Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
	    		
	    	 scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/
	    			  Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
	    		
	    	 scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/
	    			  Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
	    	 
	    	 scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/
	    			  Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());	    		    		
	 	  }
	
		 layoutParams.leftMargin = (int)(parentWidth * scaleX) ;
		 layoutParams.topMargin = (int)(parentHeight * scaleY) ;
		 layoutParams.width = (int)(parentWidth * scaleW);
		 layoutParams.height = (int)(parentHeight * scaleH); 		 
		 setLayoutParams(layoutParams);
		 if(Config.useSAXPaser==true)
		 {
			 // The authored location is in the same units as Points. Subtracting it makes the path
			 // start at the view's top-left: endpoints (150,80)→(250,80) with location (150,80)
			 // become (0,0)→(100,0).
			 int locationX = (int) Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			 int locationY = (int) Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			 
			 strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());			
			 color	 = Integer.parseInt(attributeDictionary.get("ForeColor").toString());			 			 	
			 originPath = new Path();
			 // Points must be an int[] of at least four values, read as x1, y1, x2, y2.
			 final int[] xy = (int[]) attributeDictionary.get("Points");
			 
			 DebugMessage.informationLog(DEV, "parseXml", " layoutParams.leftMargin="+layoutParams.leftMargin+"   layoutParams.topMargin="+layoutParams.topMargin);
			 DebugMessage.informationLog(DEV, "parseXml", " "+xy[0]+","+xy[1]+" -> "+ xy[2]+", "+xy[3]  );	 
			 
			 // 端點座標換算成相對於物件左上角的位置
			 originPath.moveTo(  xy[0]-locationX , xy[1]-locationY );
			 originPath.lineTo( xy[2]-locationX , xy[3]-locationY );
		     // BorderStyle takes priority over DashSytle. The second key is looked up with exactly
		     // that spelling.
		     if( attributeDictionary.containsKey("BorderStyle")) patheffectname = attributeDictionary.get("BorderStyle").toString();
			 else if( attributeDictionary.containsKey("DashSytle")) patheffectname = attributeDictionary.get("DashSytle").toString().toString();			 
		 }
		 // path is a working copy, so reScaling can always restart from the untouched originPath.
		 path = new Path();
		 path.set( originPath );
		 pathEffect( patheffectname);
		 
	}
	
	/**
	 * Grows the bounds by half the stroke width on each side and shifts the path by the same
	 * amount, so the stroke is not clipped at the edges. The path scale is the new canvas size
	 * over the size given to intital. For example, a 1000-wide base resized to 1500 gives sx 1.5,
	 * so an endpoint at x=100 moves to 150 plus the offset.
	 */
	public void reScaling(int parentWidth, int parentHeight) {
		layoutParams.leftMargin = (int)(parentWidth * scaleX )-( (int)(strokewidth/2* CheckDeviceLayout.scaledRatioByDpi() ));
		layoutParams.topMargin = (int)(parentHeight * scaleY) -( (int)(strokewidth/2 * CheckDeviceLayout.scaledRatioByDpi()));
		layoutParams.width = (int)(parentWidth * scaleW )+( (int)(strokewidth * CheckDeviceLayout.scaledRatioByDpi()));
		layoutParams.height = (int)(parentHeight * scaleH) +( (int)(strokewidth * CheckDeviceLayout.scaledRatioByDpi()));
		
		
		Matrix matrix = new Matrix();
		
		float sx = (float)parentWidth/(float)this.parentWidth;
		float sy = (float)parentHeight/(float)this.parentHeight;
		
		// The path is scaled about the origin first and translated afterwards, so the half-stroke
		// offset is not itself scaled.
		matrix.setScale(sx, sy, 0, 0);
		matrix.postTranslate((int)(strokewidth/2* CheckDeviceLayout.scaledRatioByDpi()), (int)(strokewidth/2 * CheckDeviceLayout.scaledRatioByDpi()));
		path.set( originPath );
		path.transform(matrix);
	}



	/**
	 * Throws NullPointerException if the dictionary has no Identifier entry.
	 */
	@Override
	public String getIdentifier() {
		return this.attributeDictionary.get("Identifier").toString();
	}

	/**
	 * A missing LayerIndex gives layer 0. A non-integer value throws NumberFormatException.
	 */
	@Override
	public int getLayerIndex() {
	if(this.attributeDictionary.containsKey("LayerIndex"))
		return Integer.parseInt(this.attributeDictionary.get("LayerIndex").toString());
	else
		return 0;
	}
}
