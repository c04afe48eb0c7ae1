/*
 * A clickable rectangle that starts a playlist. A tap stops the current video and asks the current
 * procedure slice to play a list of additional file objects in order. initial runs the parent's
 * initial, then this class's parseXml. parseXml computes ratio-based bounds the same way the
 * parent view does, then loadFileName collects each entry's Identifier from SequencePlayFileList
 * and installs the click listener. reScaling reapplies the ratios and requests a new layout.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SequensePlayObject extends RectangleObject implements ScaleAbleObject, ReleaseAbleObject {
	
	private String DEV = "SequensePlayObject";
	
	private Context context;
	
	// 影片連播檔案清單
	private ArrayList<Object> sequencePlayFileList = null;
	// 影片連播檔案identifier
	private ArrayList<String> playAdditionalFileObjectList = null;
	
	private RelativeLayout.LayoutParams layoutParams = null;
	
	public String Identifier = "";
	private int parentWidth = 0;
	private int parentHeight = 0;
	private double scaleX = 0.0;
	private double scaleY = 0.0;
	private double scaleW = 0.0;
	private double scaleH = 0.0;
	
	// 影片是否正在撥放中
	private boolean isPlaying = false;
	
	public SequensePlayObject(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * The superclass initializes first, then the parent size is stored here before parseXml uses
	 * it.
	 */
	public void initial(int parentWidth, int parentHeight) {
		super.initial(parentWidth, parentHeight);
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}
	
	public void parseXml() {
		// The superclass parses first. The layoutParams built below are the ones left on this
		// view.
		super.parseXml();
		
		DebugMessage.informationLog(DEV, "parseXml", "load SequensePlayObject id="
        		+ attributeDictionary.get("Identifier").toString());
		Identifier = attributeDictionary.get("Identifier").toString();
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT
				, LayoutParams.WRAP_CONTENT);
		
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		
		this.setLayoutParams(layoutParams);
		
		this.loadFileName();
	}
	
	private void loadFileName() {
		// A missing SequencePlayFileList key yields null, and size() then throws a
		// NullPointerException.
		this.sequencePlayFileList = (ArrayList<Object>) this.attributeDictionary.get("SequencePlayFileList");
		
		this.playAdditionalFileObjectList = new ArrayList<String>();
		// Identifiers keep list order, and duplicates are kept. That order is the play order
		// passed to playAdditionalFileObject.
		for (int i = 0; i < this.sequencePlayFileList.size(); i++) {
			HashMap<String, Object> sequencePlayFile = (HashMap<String, Object>) this.sequencePlayFileList.get(i);
			this.playAdditionalFileObjectList.add(sequencePlayFile.get("Identifier").toString());
		}
		
		// Clicks only reach the listener after this runs.
		this.setOnClickListener(this.sequensePlayListener);
	}
	
	public void reScaling(int parentViewWidth, int parentViewHeight) {
		// The superclass rescales first, then this class overwrites the shared margins and size
		// with its own ratios.
		super.reScaling(parentViewWidth, parentViewHeight);
		layoutParams.leftMargin = (int) (parentViewWidth * scaleX);
		layoutParams.topMargin = (int) (parentViewHeight * scaleY);
		layoutParams.rightMargin = -2147483647;
		layoutParams.bottomMargin = -2147483647;
		layoutParams.width = (int) (parentViewWidth * scaleW);
		layoutParams.height = (int) (parentViewHeight * scaleH);
		// Keeps the stored parent size current for later use.
		this.parentWidth = parentViewWidth;
		this.parentHeight = parentViewHeight;
		// Needed so that the changed parameters are applied right away.
		this.requestLayout();
	}
	
	public void release() {
		
	}
	
	/**
	 * 影片連播點選偵聽事件
	 */
	private OnClickListener sequensePlayListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// If the list is still null, loadFileName builds it and the listener calls itself once
			// more. The list is then non-null, so the second call plays, unless loadFileName
			// throws.
			if (playAdditionalFileObjectList != null) {
				// The running video is stopped before the new sequence is handed to the slice.
				Main.controller.stopVideo();
				Main.controller.currentProcedureSlice().playAdditionalFileObject(playAdditionalFileObjectList);
			} else { 
				loadFileName();
				sequensePlayListener.onClick(arg0);
			}
		}
	
	};
}
