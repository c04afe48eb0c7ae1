/*
 * A button, placed and sized as fractions of its parent, that ends a session and starts over when
 * tapped. The caller sets the attribute map and then calls intital with the parent size, which
 * runs parseXml. parseXml turns the map's bounds into four ratios and uses them for the button's
 * margins and size, and reScaling reuses those ratios for a new parent size. The tap handler hides
 * answers, switches recording off, clears the record, resets interactions and jumps to page 0, all
 * through shared state on Main.controller.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RQResetObject extends Button implements ScaleAbleObject {

	final String DEV = "RQResetObject";
	public int parentWidth = 0;
	public int parentHeight = 0;
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	private double scaleX, scaleY, scaleW, scaleH;
	
	int buttonWidth=130;
	int buttonHeight=50;

	
	RelativeLayout.LayoutParams uploadRarams;
	RelativeLayout.LayoutParams resetRarams;
	int textSize;

	Context context;
	
	/**
	 * Build.VERSION.SDK is a string, so it is parsed before the check; text size is 20 above level
	 * 10 and 10 otherwise.
	 */
	public RQResetObject(Context context) {
		super(context);
		this.context = context;
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
			textSize = 20;
		} else {
			textSize = 10;
		}
	}

	/**
	 * Must be called before intital, because parseXml reads every bound from this map.
	 */
	public void setAttributeDictionary(HashMap<String, Object> hm) {
		this.attributeDictionary = hm;
	}

	/**
	 * The stored size is the base that the ratios multiply in parseXml.
	 */
	public void intital(int width, int height) {
		this.parentWidth = width;
		this.parentHeight = height;
		parseXml();
	}

	public void parseXml() {

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Each ratio divides a bound by the matching initial target size, so the layout stays
		// proportional: X 200 over width 1000 gives scaleX 0.2, and a parent 1280 wide then gets
		// leftMargin 256. When useSAXPaser is false the ratios stay 0, so margins and size come
		// out 0.
		if (Config.useSAXPaser) {
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}

		double w = this.parentWidth * this.scaleX;
		double h = this.parentHeight * this.scaleY;
		// The int cast truncates, so 1280 * 0.157 = 200.96 becomes 200.
		layoutParams.leftMargin =(int)(w);
		layoutParams.topMargin =(int)(h);
		layoutParams.width = (int) (this.parentWidth * this.scaleW);
		layoutParams.height = (int) (this.parentHeight * this.scaleH);
		this.setLayoutParams(layoutParams);
		
		
		
		this.setText(Config.StringsDic.get("reset"));
		this.setTextSize(textSize);
		 
		this.setGravity(Gravity.CENTER);

		// State is switched off and the record cleaned before resetInteraction, and the jump to
		// page 0 comes last. The wrong-answer list is cleared only when both wrong-question
		// display and examine recording are enabled.
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.controller.recordStateAnswer = GlobalSetting.RecordStateAnswer.hide;
				Main.controller.recordState = GlobalSetting.RecordState.off;
	       		Main.controller.recordOperation.clean();
	       		if (Config.opRecordShowWrongQuestion && Config.examinesRecord) {
					Main.controller.recordOperation.wrongAnswerArray.clear();
				}
       			Main.controller.resetInteraction();
	            DebugMessage.informationLog(DEV, "parseXml.setOnClickListener", "endRecord");
	            Main.controller.jumpPage(0);
	            
			}
		});
	}

	@Override
	public void reScaling(int width, int height) {
		  double w = width * this.scaleX;
		  double h = height * this.scaleY;
		  layoutParams.leftMargin =(int)(w);
		  layoutParams.topMargin = (int)(h);
		  layoutParams.width = (int) (width * this.scaleW);
		  layoutParams.height = (int) (height * this.scaleH);
	}
}
