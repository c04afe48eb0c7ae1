/*
 * Builds a picture strip with 3D transitions from an attribute map. setAttributeDictionary and
 * intital must run before parseXml, which turns the stored bounds into fractions of an initial
 * target size, loads each listed picture through Main.loader and hands the pictures, tilt,
 * spacing, scroll type and wrap setting to a CoverFlow view and its adapter. A tap on a picture is
 * mapped back to its list index and opens the linked object through the ImageSection. reScaling
 * reuses the same fractions for a new size, so it needs parseXml to have created layoutParams,
 * coverFlow and coverFlowAdapter.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 *@category 支援3D轉場Object
 */
public class CoverFlowObject extends RelativeLayout implements ScaleAbleObject{
	
	final String DEV="CoverFlowObject"; 
	private Context context=null;
	
	private CoverFlow coverFlow=null;
	private CustomCoverFlowAdapter coverFlowAdapter;
	
	public LayoutParams layoutParams=null;
	public int parentWidth=0,parentHeight=0;
	/**
	 * Fractions of the initial target size that parseXml computes and reScaling multiplies by a
	 * new size; scalePicW and scalePicH size each picture, the others place and size this layout.
	 */
	private double scaleX=0,scaleY=0,scaleW=0,scaleH=0,scalePicW=0,scalePicH=0;
	protected HashMap<String, Object> attributeDictionary=null;
	
	private List<Object> XFileNameList=null; 
	
	 private Drawable[] imageArray=null;
	 
	 double outX,outY;
	 public ImageSection imageSection=null;
	 /**
	  * Both maps are keyed by picture list index; an index goes into at most one of them.
	  */
	 private HashMap<Integer, String> AdditionalFileObjectIDDic;
	 private HashMap<Integer, String> IntroductionObjectIDDic;
	 private float tilt=0,spacing=0,wrap=0;
	 private String type=null;
	 public int page;
	 	
	public void setImageSection(ImageSection imageSection){
		this.imageSection=imageSection;
	}
	 
	
	public void setOutXY(double outX,double outY){
		this.outX=outX; 
		this.outY=outY;	
	   }
	   
	   
	public CoverFlowObject(Context context) {
		super(context);
		this.context = context;
	    
		   } 
      public void setAttributeDictionary(HashMap<String, Object> dictionary){  
	    		this.attributeDictionary=dictionary; 	    		
	    		 }
 
      @SuppressWarnings("unchecked")
		public void intital(int parentWidth,int parentHeight){	
    	  this.parentWidth=parentWidth;
    	  this.parentHeight=parentHeight;
	       }
      
      
      
	   @SuppressWarnings("unchecked")
	   public void parseXml(){	 
		   layoutParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    
		    // Each ratio divides a bound by the initial target size; for example, Location.X 200
		    // with Width 800 gives 0.25, so a parent 1200 wide gets a leftMargin of 300.
		    scaleX=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/
			 Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		    
		    scaleY=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/
		                 Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());   
		    
		    scaleW=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/
		                 Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());  
		    
		    scaleH=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/
						         Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		    
		    // The int casts drop the fraction, so 0.25 times 1001 gives 250.
		    layoutParams.leftMargin = (int) (parentWidth*scaleX);
			layoutParams.topMargin = (int) (parentHeight*scaleY);  				
			layoutParams.width = (int)(parentWidth*scaleW);
			layoutParams.height = (int)(parentHeight*scaleH);
			setLayoutParams(layoutParams);
		    
		    if(attributeDictionary.containsKey("XFileNameList")){
		    	// Each list element is cast to HashMap<String, Object> below; any other element
		    	// type throws ClassCastException there.
		    	XFileNameList=(List<Object>) attributeDictionary.get("XFileNameList");
		       }
		    
		    if(attributeDictionary.containsKey("ScrollType")){
		    	  type=attributeDictionary.get("ScrollType").toString();
		       }
		     
		   // ImageSize
		    scalePicW=Double.parseDouble(attributeDictionary.get("ImageSize.Width").toString())/
		    		Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		    
		    scalePicH=Double.parseDouble(attributeDictionary.get("ImageSize.Height").toString())/
		    		Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		   
		    // imageArray and both ID maps are created only here, when the list has at least one
		    // entry.
		    if((XFileNameList!=null)&&(XFileNameList.size()>0)){
		    	imageArray =new Drawable[XFileNameList.size()];
	    		AdditionalFileObjectIDDic =new HashMap< Integer, String>();
	    		IntroductionObjectIDDic=new HashMap< Integer, String>();
	    		
	    		for(int j=0;j<XFileNameList.size();j++){
	    			HashMap<String, Object> picMap=(HashMap<String, Object>) XFileNameList.get(j);
	    			
	    			
	    			if(picMap.containsKey("XFileName")){
	    				String url=picMap.get("XFileName").toString();
	    				// An entry without XFileName leaves its slot in imageArray null.
	    				Bitmap b = Main.loader.LoadImage(url);	
	    				
	    				imageArray[j] = new BitmapDrawable(b);		    				
	    			 }
	    			
	    			// Because of the else-if, an entry with both keys keeps only its
	    			// AdditionalFileObjectID.
	    			if(picMap.containsKey("AdditionalFileObjectID")){
	    				String AdditionalFileObjectID=picMap.get("AdditionalFileObjectID").toString();
	    				   AdditionalFileObjectIDDic.put(j, AdditionalFileObjectID);
	    				 
	    				}else if(picMap.containsKey("IntroductionObjectID")){
		    				String IntroductionObjectID=picMap.get("IntroductionObjectID").toString();
		    				IntroductionObjectIDDic.put(j, IntroductionObjectID);
		    				
		    				}
	    				
	    			}
		     DebugMessage.informationLog("CoverFlowObject", "parseXml", "imageArray.length="+imageArray.length);
		    }
		    // 3D cover Flow
		    
		    coverFlow= new CoverFlow(context);
		    addView(coverFlow, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		    
		    // Tilt, Spacing and Wrap must be present and numeric; a missing key throws
		    // NullPointerException at toString and bad text throws NumberFormatException.
		    tilt=Float.parseFloat(attributeDictionary.get("Tilt").toString());
		    spacing=Float.parseFloat(attributeDictionary.get("Spacing").toString());
		    wrap=Float.parseFloat(attributeDictionary.get("Wrap").toString());
		    
		    coverFlow.tilt =tilt;
		    
		    coverFlowAdapter = new CustomCoverFlowAdapter();
		    coverFlowAdapter.coverFlow=coverFlow;
	         
	         // Any other ScrollType leaves the existing type values of both the view and the
	         // adapter unchanged.
	         if(type.equals("CoverFlow")){
	         	 coverFlow.type =CoverFlow.TYPE_COVERFLOW;
	             coverFlowAdapter.type=CoverFlow.TYPE_COVERFLOW;
	         	}else if(type.equals("InvertedTimeMachine")){
	         		coverFlow.type =CoverFlow.TYPE_INVERTED_TIME_MACHINE;
		             coverFlowAdapter.type=CoverFlow.TYPE_INVERTED_TIME_MACHINE;
	         	}else if(type.equals("TimeMachine")){
	         		coverFlow.type =CoverFlow.TYPE_TIME_MACHINE;
		             coverFlowAdapter.type=CoverFlow.TYPE_TIME_MACHINE;
	         	}
				  
	        coverFlow.setCustomSpacing(spacing);
	        
	        coverFlowAdapter.imageArray=imageArray;
	        
	        // Only a value of exactly 1 turns on endless scrolling; 0.5 or 2 turns it off.
	        if(wrap==1.0f){
	        	coverFlowAdapter.isInfiniteScrollEnabled=true; 
	        	}else{
	        		coverFlowAdapter.isInfiniteScrollEnabled=false; 
	        		}
	        
	        coverFlow.setAdapter(coverFlowAdapter);
	        // start in the middle of the range so wrapping can scroll both ways
	        if(wrap==1){
	        	// Removing the remainder makes the start a multiple of the picture count, so it
	        	// shows picture 0; with 4 pictures, 1073741823 has remainder 3, so the start is
	        	// 1073741820.
	        	coverFlow.setSelection((Integer.MAX_VALUE/2)-(Integer.MAX_VALUE/2)%imageArray.length);
	        	}else{
	        		coverFlow.setSelection(0);
	        		}
	        	
	    	coverFlow.setOnItemClickListener(itemClickListener);
		    
	        } 
	   
	   /**
	    * Built when the object is constructed and attached to coverFlow at the end of parseXml.
	    */
	   private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			   // A wrapping list repeats the pictures: position p is picture p % imageArray.length.
			   position = position % imageArray.length;

			   // With no ImageSection set, a tap does nothing.
			   if(imageSection!=null){
				   // Map keys are list indexes from parseXml. AdditionalFileObjectID is checked
				   // first.
				   if(AdditionalFileObjectIDDic.containsKey(position)){
					   imageSection.openAdditionalFileObject(AdditionalFileObjectIDDic.get(position));
					}else if(IntroductionObjectIDDic.containsKey(position)){
						   imageSection.openIntroductionObject(IntroductionObjectIDDic.get(position), false);
						}			   
			           }    
			 }			  
		};
	   
	   
	    
	/**
	 * Applies the fractions from parseXml to the new size; for example, scaleW 0.5 and sw 1024
	 * give a width of 512. The new picture size goes to the adapter, and notifyDataSetChanged
	 * makes the strip rebuild its items at that size.
	 */
	public void reScaling(int sw, int sh) { // 縮放比例

        		layoutParams.leftMargin = (int) (sw*scaleX);
			 	layoutParams.topMargin = (int) (sh*scaleY);  				
			 	layoutParams.width = (int)(sw*scaleW);
			 	layoutParams.height = (int)(sh*scaleH);
			    
			    // Child width follows the strip width, while picture size comes from the adapter
			    // fields below.
			    coverFlow.childWidth=LayoutParams.MATCH_PARENT;
			    
			    coverFlowAdapter.imageWidth=(int) (sw*scalePicW);
		 		coverFlowAdapter.imageHeight=(int) (sh*scalePicH);
		 		coverFlowAdapter.notifyDataSetChanged();
		 		
		 		
	}
	
	

	 }
