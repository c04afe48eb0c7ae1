/*
 * Places a picture on the whiteboard and keeps its position and size as fractions of the initial
 * target size, so it can be laid out again for any parent size. setAttributeDictionary must be
 * called before intital, because parseXml reads every value from that dictionary. parseXml
 * computes the fractions, converts each animation item's rectangle into fractions, and chooses how
 * to show the picture. A gif whose bytes can be read plays in a child GifView; any other picture
 * becomes a static background bitmap. reScaling multiplies the stored fractions by a new parent
 * size, and release removes and destroys the child view.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Utility;

public class AnimationPictureObject extends WhiteBoardObjectBase implements ScaleAbleObject , ReleaseAbleObject ,AnimationObject{
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	/**
	 * Fractions of the initial target size. For example, startX 100 on a target width of 1000
	 * gives scaleX 0.1, which is a left margin of 80 on an 800-pixel parent.
	 */
	private double scaleX,scaleY,scaleW,scaleH;
	private Context context;
	private Utility utility;
    private GifView gifView;
    private FrameLayout.LayoutParams gifViewLayoutParams;
	private HashMap<String, Object> animationListAttribute;
	private List<HashMap<String, Object>> animationList;
	protected HashMap<String, Object> attributeDictionary;
	
	public AnimationPictureObject(Context context) {
		super(context);
		this.context = context;
		this.utility = new Utility();
	}
	public void intital(int parentwidth,int parentheight){
		this.parentWidth = parentwidth;
		this.parentHeight = parentheight;
		this.parseXml();
	}
	
	public void setAttributeDictionary(HashMap<String, Object> _attributes)
	{	
		attributeDictionary = _attributes;
	}
	
	public void parseXml(){
		
		this.layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		animationListAttribute	= (HashMap<String, Object>) this.attributeDictionary.get("animationListAttribute");
		animationList			= (List<HashMap<String, Object>>) this.attributeDictionary.get("animationList");
		//decide 2 BoundaryPoint's startx and starty  for scaleX and scaleY
		double startX			= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		double startY			= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		double sizeWidth		= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		double sizeHeight		= Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		double targetOriWidth	= Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetOriHeight	= Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
		
		//fix resource scale out of range 
		if(startX>=targetOriWidth) startX=targetOriWidth-0.1;
		if(startY>=targetOriHeight) startY=targetOriHeight-0.1;
		
		this.scaleX				= startX/targetOriWidth;
		this.scaleY				= startY/targetOriHeight;
		
		this.scaleW				= sizeWidth/targetOriWidth;
		this.scaleH				= sizeHeight/targetOriHeight;
		
		this.layoutParams.leftMargin	= (int)(this.parentWidth*scaleX);
		this.layoutParams.topMargin		= (int)(this.parentHeight*scaleY);
		this.layoutParams.width			= (int)(this.parentWidth*scaleW);
		this.layoutParams.height		= (int)(this.parentHeight*scaleH);
		this.setLayoutParams(layoutParams);			

		if(this.animationList!=null && this.animationList.size()>0){
			for(int i=0;i<this.animationList.size();i++){
				HashMap<String, Object> animationItem = this.animationList.get(i);
				// Item offsets are measured from this object's own top-left corner, not the page
				// origin. For example, X 150 with startX 100 and a width of 1000 stores scaleX
				// 0.05.
				double reScaleX		= (Double.parseDouble(animationItem.get("X").toString())-startX)/targetOriWidth;
				double reScaleY		= (Double.parseDouble(animationItem.get("Y").toString())-startY)/targetOriHeight;
				double reScaleW		= (Double.parseDouble(animationItem.get("Width").toString()))/targetOriWidth;
				double reScaleH		= (Double.parseDouble(animationItem.get("Height").toString()))/targetOriHeight;
	
				animationItem.put("scaleX", reScaleX);
				animationItem.put("scaleY", reScaleY);
				animationItem.put("scaleW", reScaleW);
				animationItem.put("scaleH", reScaleH);
			}
		}
		String string = attributeDictionary.get("XFileName").toString();
		// Takes the text after the last dot, so "a.gif" yields "gif". The comparison below is
		// case-sensitive, so "GIF" takes the bitmap branch.
		String extension = string.substring(string.lastIndexOf(".")+1,attributeDictionary.get("XFileName").toString().length());
		if(this.attributeDictionary.get("XFileName")!=null && !this.attributeDictionary.get("XFileName").toString().equals("") && extension.equals("gif")){
			byte[] rawBytes = null;
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				try {
					// An IOException leaves rawBytes null, which falls through to the bitmap
					// fallback below.
					rawBytes = utility.getBytesFromInputStream(Config.assetManager.open(Config.singleBookRootPath+"Resource/"+this.attributeDictionary.get("XFileName").toString()));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}else{
				//the gif data is read from the .dat file that replaces the resource's extension
				String OutputDir 		= Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator+this.attributeDictionary.get("XFileName").toString();
				// Swaps everything after the last dot in the full path, so "…/Resource/anim.gif"
				// becomes "…/Resource/anim.dat".
				String datFilePath 		= OutputDir.substring(0,OutputDir.lastIndexOf("."))+".dat";
				File datFile		 	= new File(datFilePath);

				rawBytes = utility.getBytesFromFile(datFile);
			}
			// Without bytes the file is shown as a static bitmap.
			if(rawBytes==null){
				this.setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage(this.attributeDictionary.get("XFileName").toString())));
			}else{
				this.gifView = new GifView(context);
				// Uses the pixel size computed above; reScaling later updates this same params
				// object.
				this.gifViewLayoutParams = new FrameLayout.LayoutParams(this.layoutParams.width,this.layoutParams.height); 
	    		this.gifView.setLayoutParams(gifViewLayoutParams);
	    		this.gifView.setGifImage(rawBytes);
	    		this.gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
	    		this.addView(this.gifView,gifViewLayoutParams);

			}
			
		}else{
			this.setBackground(new BitmapDrawable(null, Main.loader.LoadImage(this.attributeDictionary.get("XFileName").toString())));
			
		}
		// Records the parent's full size for the base class, and reScaling keeps it in step.
		this.parentParams = new FrameLayout.LayoutParams(parentWidth,parentHeight);
		this.setAttributes(this.attributeDictionary);
	}
	/**
	 * Changes the stored params objects in place from the fractions saved by parseXml, so parseXml
	 * must have run first.
	 */
	public void reScaling(int parentWidth,int parentHeight){
		RelativeLayout.LayoutParams layoutParams = this.layoutParams;
		layoutParams.leftMargin = (int)(parentWidth*this.scaleX);
		layoutParams.topMargin = (int)(parentHeight*this.scaleY);
		layoutParams.width = (int)(parentWidth*this.scaleW);
		layoutParams.height = (int)(parentHeight*this.scaleH);
		
		// only gif resources have a child GifView to resize
		if(gifViewLayoutParams!=null){
			gifViewLayoutParams.width= layoutParams.width;
			gifViewLayoutParams.height= layoutParams.height;
		}
		
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		
		this.parentParams.width= parentWidth;
		this.parentParams.height= parentHeight;
		
		this.utility.reScaling(parentWidth, parentHeight);

		// Setting the child's params again makes the GifView lay itself out at the new size.
		if(gifViewLayoutParams!=null && this.getChildAt(0)!=null){
			this.getChildAt(0).setLayoutParams(gifViewLayoutParams);
		}
	}
	public void release(){
		// The child views are removed before the GifView is destroyed. Setting the field to null
		// means a second release skips destroy.
		this.removeAllViews();
		if(this.gifView!=null){
			this.gifView.destroy();
			this.gifView=null;
		}
		this.utility.release();
		return;
	}
	
	@Override
	public void stopAnimation() {
		super.stopAnimation();
	}
	@Override
	public void startGroupAnimation(String grouName) {
		
	}
	@Override
	public void startAnimation(String animationName) {
		super.startAnimation(animationName);
	}
}
