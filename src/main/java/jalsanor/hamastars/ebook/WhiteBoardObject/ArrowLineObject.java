/*
 * Draws a straight line with an arrowhead at its first point, as a transparent layout placed by
 * fractions of the initial target size. initial must follow setAttributeDictionary; its parseXml
 * reads the bounds, stroke width, colour, dash style and the two end points. It builds two
 * identical paths whose coordinates are relative to the bounds origin. reScaling moves the layout
 * and rebuilds path and path2 from those originals with a scale matrix. dispatchDraw strokes path
 * with the dash style, and strokes path2 with an effect that stamps an arrow shape. Exceptions
 * during drawing are logged, not thrown.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ArrowLineObject extends RelativeLayout implements ScaleAbleObject , WhiteboardObject{
	final String DEV = "ArrowLineObject";
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX,scaleY,scaleW,scaleH;
	public double resacleX,rescaleY;
    public float d;
    /**
     * The bounds origin in target units, subtracted from the points so the paths start relative to
     * this view.
     */
    double startX,startY;
	public int color;
	public Paint paint,paint2;
	public String patheffectname;
	public PathEffect mEffect,mEffect2;
	public double strokewidth;
	public Path originPath,originPath2 , path , path2;
	protected HashMap<String, Object> attributeDictionary;
	
	public void setAttributeDictionary(HashMap<String, Object> _attributes)
	{	
		attributeDictionary = _attributes;
	}
	
	public ArrowLineObject(Context context) {
		super(context);
	}
	public void initial(int parentwidth,int parentheight){
		this.parentWidth = parentwidth;
		this.parentHeight = parentheight;
        this.parseXml();
	}
	@Override
	public void dispatchDraw(Canvas canvas){
		// Children are drawn first, so the line appears on top of them.
		super.dispatchDraw(canvas);
		try{
			// When the dash name is null or unknown, mEffect keeps its previous value, so the
			// first draw falls back to a plain line.
			this.pathEffect(this.patheffectname);
	         //rout one 
	        paint = new Paint();
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth((float) this.strokewidth);
	        paint.setPathEffect(mEffect);
	        //rout two
	        mEffect2 = new PathDashPathEffect(this.arrowPath(), (float) 10000, 0, PathDashPathEffect.Style.ROTATE);
	        paint2 = new Paint();
	        paint2.setStyle(Paint.Style.STROKE);
	        paint2.setStrokeWidth((float) this.strokewidth);
	        paint2.setPathEffect(mEffect2);
	        
	        // Must run after both paints are created above, since it writes to them.
	        this.setColor();
	       
	        canvas.drawPath(path, paint);
	        canvas.drawPath(path2, paint2);
       }catch(Exception e){
    	   DebugMessage.errorLog(DEV, "dispatchDraw", "Exception = "+e.toString());
       }
	}
	public void pathEffect(String patheffectname){
		try{
	        if(patheffectname.equals("Solid")){
	        	// Intervals alternate on and off lengths. {1, 0} has no gap, and Dot {2, 0.5}
	        	// draws 2 units and then skips 0.5.
	        	mEffect = new DashPathEffect(new float[] { 1, 0}, 0);
	        }else if(patheffectname.equals("DashDotDot")){
	        	mEffect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f, 0.5f,0.5f, 0.5f}, 0);
	        }else if(patheffectname.equals("Dot")){
	        	mEffect = new DashPathEffect(new float[] { 2, 0.5f}, 0);
	        }else if(patheffectname.equals("Dash")){
	        	mEffect = new DashPathEffect(new float[] { 0.5f, 0.5f}, 0);
	        }else if(patheffectname.equals("DashDot")){
	        	mEffect = new DashPathEffect(new float[] {2, 0.5f, 0.5f, 0.5f}, 0);
	        }
		}catch(Exception e){
     	   DebugMessage.errorLog(DEV, "pathEffect", "Exception = "+e.toString());
        }
	}
	public void setColor(){
        paint.setColor(this.color);
        paint2.setColor(this.color);
    }
	public void parseXml(){
		this.layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);		
		//decide 2 absolute starts for positions
		if(Config.useSAXPaser){
			this.startX			= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			this.startY			= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			this.scaleX				= this.startX/Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleY				= this.startY/Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
			this.scaleW				= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleH				= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
		}	
		this.layoutParams.leftMargin	= (int)(this.parentWidth*scaleX);
		this.layoutParams.topMargin		= (int)(this.parentHeight*scaleY);
		this.layoutParams.width			= (int)(this.parentWidth*scaleW);
		this.layoutParams.height		= (int)(this.parentHeight*scaleH);
		
		this.setLayoutParams(layoutParams);
		this.setBackgroundColor(Color.TRANSPARENT);
        
		if(Config.useSAXPaser){
	        this.strokewidth = Double.parseDouble(this.attributeDictionary.get("PixelSize").toString());
	        this.color = Integer.parseInt(this.attributeDictionary.get("ForeColor").toString());
	        if(this.attributeDictionary.containsKey("DashSytle")){
	        	this.patheffectname = this.attributeDictionary.get("DashSytle").toString();
	        }
	        
	        
	        // Holds x1, y1, x2, y2 at indices 0 to 3.
	        int pointarray[] = (int[]) this.attributeDictionary.get("Points");
	        this.originPath = new Path();
	        this.originPath.moveTo((float)(pointarray[0]-this.startX),(float)(pointarray[1]-this.startY));
	        this.originPath.lineTo((float)(pointarray[2]-this.startX), (float)(pointarray[3]-this.startY));
	        
	        this.originPath2 = new Path();
	        this.originPath2.moveTo((float)(pointarray[0]-this.startX),(float)(pointarray[1]-this.startY));
	        this.originPath2.lineTo((float)(pointarray[2]-this.startX), (float)(pointarray[3]-this.startY));
	        
	        /*setting layoutparams*/
		    double lineRealWidth=Math.abs(pointarray[0]-pointarray[2]);	//for sure line will be visibile , if line's with is not visible then modified it
		    double lineRealHeight=Math.abs(pointarray[1]-pointarray[3]);
		    // A minimum extent of 6 target units keeps horizontal and vertical lines visible. For
		    // example, (50,10) to (50,90) has width 0, which becomes 6, while the height stays 80.
		    // These sizes replace the bounds size read above, on the same params object.
		    if(lineRealWidth<6) lineRealWidth=6;
		    if(lineRealHeight<6) lineRealHeight=6;
		    this.scaleW			= lineRealWidth/(Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString()));
		    
		    this.scaleH			= lineRealHeight/(Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString()));
		    this.layoutParams.width = (int)(this.parentWidth*this.scaleW);
		    this.layoutParams.height= (int)(this.parentHeight*this.scaleH);
			 
	        
		}
		this.path = new Path();
		this.path.set(this.originPath);
        this.path2 = new Path();
        this.path2.set(this.originPath2);
        
	}
	/**
	 * The tip sits at (0,0) and the two barbs lie at x = 1.5w, y = ±w·√w. For a stroke width of 4,
	 * the barbs are at (6,8) and (6,-8).
	 */
	public Path arrowPath(){
		// arrow head shape stamped at the start of the line by the path dash effect
		Path path = new Path();	
		path.moveTo(0,0);		
		path.lineTo((float)(this.strokewidth+this.strokewidth/2),((float)this.strokewidth*(float)Math.sqrt((float)this.strokewidth)));
        path.lineTo((float)(this.strokewidth+this.strokewidth/2),(float)-(this.strokewidth*(float)Math.sqrt((float)this.strokewidth)));
		return path;
	}
	public void reScaling(int ParentWidth,int Parentheight){
		RelativeLayout.LayoutParams layoutParams = this.layoutParams;
		layoutParams.leftMargin = (int)(ParentWidth*this.scaleX);
		layoutParams.topMargin = (int)(Parentheight*this.scaleY);
		layoutParams.width = (int)(ParentWidth*this.scaleW);
		layoutParams.height = (int)(Parentheight*this.scaleH);
		DebugMessage.informationLog(DEV, "reScaling", "layoutParams = "+layoutParams.leftMargin+", "+layoutParams.topMargin+", "+layoutParams.width+", "+layoutParams.height);
		
		Matrix scaleMatrix = new Matrix();
		// The factors are parent over target, so 800 over 1000 gives 0.8 and maps a point at
		// (100,50) to (80,40). The stroke width itself is not scaled.
		scaleMatrix.setScale((float)(ParentWidth/Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString())), (float)(Parentheight/Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString())));

		// Each rescale starts again from the original paths, so repeated calls do not compound the
		// scaling.
		this.path.set(this.originPath);
		this.path.transform(scaleMatrix);

		this.path2.set(this.originPath2);
		this.path2.transform(scaleMatrix);
		
		return;
	}
	@Override
	public String getIdentifier() {
		return this.attributeDictionary.get("Identifier").toString();
	}
	@Override
	public int getLayerIndex() {
		// When the dictionary has no LayerIndex, the object sits on layer 0.
		if(this.attributeDictionary.containsKey("LayerIndex")){
			return Integer.parseInt(this.attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}
}
