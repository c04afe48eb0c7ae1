/*
 * A button, laid out from its parent's size like the other bounded views, that finishes a recorded
 * test. The caller runs setAttributeDictionary, then intital, and reScaling later on a resize.
 * parseXml derives position ratios from the map, sizes the button and picks a localized label, and
 * updateLanguageText repeats that label choice after a language change. On a tap while recording
 * is on, it may toggle the wrong-question view in its container, then switches recording off and
 * calls Main.controller.endRecord.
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

public class RQSendObject extends Button implements ScaleAbleObject {

	final String DEV = "RQSendObject";
	public int parentWidth = 0;
	public int parentHeight = 0;
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	private double scaleX, scaleY, scaleW, scaleH;

	int buttonWidth = 130;
	int buttonHeight = 50;

	RelativeLayout.LayoutParams uploadRarams;
	RelativeLayout.LayoutParams resetRarams;
	int textSize;

	Context context;

	/**
	 * The version string is parsed to an int; text size is 20 above level 10 and 15 otherwise.
	 */
	public RQSendObject(Context context) {
		super(context);

		this.context = context;
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
			textSize = 20;
		} else {
			textSize = 15;
		}

	}

	public void setAttributeDictionary(HashMap<String, Object> hm) {
		this.attributeDictionary = hm;
	}

	public void intital(int width, int height) {
		this.parentWidth = width;
		this.parentHeight = height;
		parseXml();
	}

	public void parseXml() {

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Position and size are stored as fractions of the initial target size: width 150 over
		// 1000 gives scaleW 0.15, so a parent 800 wide makes the button 120 wide. Without
		// useSAXPaser the ratios stay 0.
		if (Config.useSAXPaser) {
			scaleX = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Location.X").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Location.Y").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
		}
		double w = this.parentWidth * this.scaleX;
		
		double h = this.parentHeight * this.scaleY;
		// Casting truncates toward zero, so fractional pixels are dropped.
		layoutParams.leftMargin =(int)(w);
		layoutParams.topMargin =(int)(h);
		layoutParams.width = (int) (this.parentWidth * this.scaleW);
		layoutParams.height = (int) (this.parentHeight * this.scaleH);
		this.setLayoutParams(layoutParams);
		
		
		// Only the Taiwan check reads the controller's current language state; the other branches
		// compare the default language setting. If no branch matches, setText is never called here
		// and the label keeps whatever text it already had.
		if (Config.isMultiLanguageEnable) {
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
				this.setText(Config.StringsDic.get("FinishTestTW"));
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				this.setText(Config.StringsDic.get("FinishTestTH"));
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				this.setText(Config.StringsDic.get("FinishTestID"));
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				this.setText(Config.StringsDic.get("FinishTestVI"));
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				this.setText(Config.StringsDic.get("FinishTestEN"));
			}
		} else {
			// With multi-language off, the single FinishTest string is used whatever the language.
			this.setText(Config.StringsDic.get("FinishTest"));
		}
		this.setTextSize(textSize);
		this.setGravity(Gravity.CENTER);

		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When recording is already off the tap does nothing, so endRecord runs once per
				// recording.
				if (Main.controller.recordState != GlobalSetting.RecordState.off) {

					// The first branch covers leader exams with random questions and the second
					// covers examine records; both need wrong-question display enabled and act the
					// same way.
					if (Config.opRecordShowWrongQuestion
							&& GlobalSetting.isRandomQuestion
							&& Config.isLeaderExam) {
						// The view is added only when it has no parent, since Android throws if a
						// view that already has a parent is added again. Otherwise it is removed,
						// so the call toggles its visibility in the container.
						if (Main.controller.wrongQuestionView.getParent() == null) {
							Main.controller.wrongQuestionViewContainer
									.addView(Main.controller.wrongQuestionView);
							// bringToFront places the container above its siblings so the
							// wrong-question list is not hidden.
							Main.controller.wrongQuestionViewContainer
									.bringToFront();
						} else {
							Main.controller.wrongQuestionViewContainer
									.removeView(Main.controller.wrongQuestionView);

						}
					} else if (Config.opRecordShowWrongQuestion
							&& Config.examinesRecord) {
						if (Main.controller.wrongQuestionView.getParent() == null) {
							Main.controller.wrongQuestionViewContainer
									.addView(Main.controller.wrongQuestionView);
							Main.controller.wrongQuestionViewContainer
									.bringToFront();
						} else {
							Main.controller.wrongQuestionViewContainer
									.removeView(Main.controller.wrongQuestionView);

						}
					}
					// recordState is set to off before endRecord is called.
					Main.controller.recordState = GlobalSetting.RecordState.off;

					Main.controller.endRecord();

					DebugMessage.informationLog(DEV, "parseXml.setOnClickListener", "endRecord");
				}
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

	/**
	 * Runs the same label choice as parseXml but without the isMultiLanguageEnable check, and
	 * likewise leaves the text unchanged when no branch matches.
	 */
	public void updateLanguageText(){
		if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
			this.setText(Config.StringsDic.get("FinishTestTW"));
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
			this.setText(Config.StringsDic.get("FinishTestTH"));
		}
		else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
			this.setText(Config.StringsDic.get("FinishTestID"));
		}
		else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
			this.setText(Config.StringsDic.get("FinishTestVI"));
		}
		else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
			this.setText(Config.StringsDic.get("FinishTestEN"));
		}
	}
}
