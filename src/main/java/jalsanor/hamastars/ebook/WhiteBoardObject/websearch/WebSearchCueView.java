/*
 * Shows the "SearchKey" text as a button. The dictionary must be set before initial or reSetText,
 * and setParams must run before reScaling, which changes those params' margins.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class WebSearchCueView extends RelativeLayout implements ScaleAbleObject{
	
	final String DEV="WebSearchCueView";
	private Context context=null;

	private BlackTextButton nameButton=null ; 
	
	private double scaleX,scaleY;
	private LinearLayout.LayoutParams  thisParams; 
	protected HashMap<String, Object> attributeDictionary;	
	
	
	public void setAttributeDictionary(HashMap<String, Object> dictionary){  
  	    this.attributeDictionary=dictionary; 	    		
  		 }
	public void setParams(LinearLayout.LayoutParams  thisParams){
		this.thisParams=thisParams;
		}
	
	public WebSearchCueView(Context context) {
		super(context);
		this.context=context;
		}
	public void initial(int width,int height){
		// width and height are not used, and each call adds one more button.
		nameButton=new BlackTextButton(context,attributeDictionary.get("SearchKey").toString());
		// A tap on the words goes on to the web search object, which opens its search.
		nameButton.setClickable(false);
		addView(nameButton);
		}
	public void reScaling(int sw, int sh) { // 縮放比例
		// The margins are the stored fractions times the new size, truncated to int.
		thisParams.leftMargin=(int) (scaleX*sw);
		thisParams.topMargin=(int) (scaleY*sh);
		 
		}
	
	 /**
	  * Reads "SearchKey" again so that a changed value shows, and needs initial to have created
	  * the button.
	  */
	 public void reSetText(){
		 nameButton.setText(attributeDictionary.get("SearchKey").toString());
		 }
	 
	 }
