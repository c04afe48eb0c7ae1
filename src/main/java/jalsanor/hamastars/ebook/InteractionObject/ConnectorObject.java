/*
 * Represents a connecting line between two interactive items in a matching exercise and draws it
 * as a LineObject. parseXml reads bounds, stroke, colour, endpoint identifiers and direction
 * either from attributeDictionary or from Main.bookXmlDecoder, and turns the bounds into layout
 * params relative to the parent size. Once fromObject and toObject are assigned,
 * initialInteraction builds the line path between their centres. setColor picks the paint from the
 * showColor, showHint, correct and isPic flags. A click clears the answer record for this
 * connector and, for plus connectors, removes the view.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class ConnectorObject extends LineObject implements InteractionObject{

	/**
	 * From and To hold endpoint identifiers, which checkFromAndtoObject compares against
	 * PictureObject identifiers.
	 */
	public String      From;
	public String      To;
	public String 	   identifier;
	public String 	   Name;
	public String      FormatterType;
	public int         orderIndex;
	/**
	 * setColor gives showColor precedence over showHint, and showHint precedence over correct.
	 */
	public boolean	   showColor = false;
	public boolean	   showHint = false;
	public boolean	   correct = false;
	private boolean	   isAnswered = false;
	public boolean	   isPic = false;
	public boolean     unidirectional = false;
	public boolean     isErrorLine = false;
	String DEV = "ConnectorObject";
	public boolean isPlusConnector = false;
	/**
	 * Stays "*" unless the SAX branch of parseXml overwrites it with the raw attribute.
	 */
	public String Interactivedirec = "*";
	/**
	 * Both ends must be set before initialInteraction, otherwise it returns without building a
	 * path.
	 */
	public InteractiveTouchRectangleObject fromObject;
	public InteractiveTouchRectangleObject toObject;
	
	public ConnectorObject(Context context) {
		super(context);
	}
	
	@Override
	public void parseXml() {
		this.layoutParams = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.WRAP_CONTENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT
											);
		if (Config.useSAXPaser) {
			// A width or height under 2, such as 0.5 for a flat horizontal line, is raised to 3
			// before it is scaled.
			if (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) < 2) {
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", 3);
			}
			if (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) < 2) {
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", 3);
			}
			// Bounds become fractions of the initial target size; X 200 over width 800 gives 0.25,
			// and a parent 1200 wide then yields leftMargin 300.
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		else {
			// In this branch Name, Interactivedirec and isErrorLine keep their current values, and
			// no minimum size is applied.
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight()/Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
		}
		if (Config.useSAXPaser) {
			
			strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());
			color = Integer.parseInt(attributeDictionary.get("ForeColor").toString());
			From = attributeDictionary.get("From").toString();
			To = attributeDictionary.get("To").toString();
			orderIndex = Integer.parseInt(attributeDictionary.get("ConnectOrderIndex").toString());
			identifier = attributeDictionary.get("Identifier").toString();
			Name = attributeDictionary.get("Name").toString();
			// Only the exact string "Unidirectional" sets the flag, while the raw value is kept
			// separately.
			if (attributeDictionary.get("Interactivedirec").toString().equals("Unidirectional")) {
				unidirectional = true;
			}
			else {
				unidirectional = false;
			}
			Interactivedirec = attributeDictionary.get("Interactivedirec").toString();
			// IsErrorLine is optional and stays false when it is absent.
			if (attributeDictionary.containsKey("IsErrorLine")) {
				isErrorLine = Boolean.parseBoolean(attributeDictionary.get("IsErrorLine").toString());
			}
			
		}
		else {
			strokewidth = Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth();
			color = Main.bookXmlDecoder.getWhiteboardObjectForeColor();
			From = Main.bookXmlDecoder.getConnectorObjectFrom();
			To = Main.bookXmlDecoder.getConnectorObjectTo();
			orderIndex = Main.bookXmlDecoder.getConnectorObjectOrderIndex();
			identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
			if (Main.bookXmlDecoder.getConnectorObjectDirectional().equals("Unidirectional"))unidirectional = true;
			else unidirectional = false;
		}
		
		// The int casts truncate, so fractional pixels are dropped.
		this.layoutParams.leftMargin = (int) (this.parentWidth * scaleX);
		this.layoutParams.topMargin = (int) (this.parentHeight * scaleY);
	 		
		this.layoutParams.width = (int) (this.parentWidth * scaleW);
		this.layoutParams.height = (int) (this.parentHeight * scaleH);
		
		this.setLayoutParams(layoutParams);
	}

	// from & to are id.
	public ArrayList<PictureObject> checkFromAndtoObject(List<PictureObject> PictureObjectList) {
		// Each list entry is added at most once, even when From equals To, in list order; a null
		// list gives an empty result.
		ArrayList<PictureObject> PictureObjects = new ArrayList<PictureObject>();
		if (PictureObjectList != null) {
			for (int i=0; i<PictureObjectList.size(); i++) {
				String id = PictureObjectList.get(i).identifier;
				if (id.equals(From) || id.equals(To)) {
					Log.d(DEV, "connector has picture object: id=" + id);
					PictureObjects.add(PictureObjectList.get(i));
				}
			}
		}
		return PictureObjects;
	}
	
	@Override
	public void setColor() {
		// Precedence is showColor for the parsed colour, then red for a hint, then blue for a
		// correct non-picture line; anything else, including a correct picture link, is
		// transparent.
		if (showColor) {
			Log.d("mmmm", identifier + " showColor");
			paint.setColor(color);
			
		}
		else if (showHint) {
			Log.d("mmmm", identifier + " showHint");
			 paint.setColor(Color.RED);
		}	
		else if (correct  && !isPic) {
			Log.d("mmmm", identifier + " correct && !isPic");
			paint.setColor(Color.BLUE);
		}
		else {
			Log.d("mmmm", identifier + " else");
			paint.setColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	public void initialInteraction() {
		
		if(fromObject==null || toObject==null) return;

		Point fp = fromObject.getCenter();
		Point tp = toObject.getCenter();
		

		// Each minimum is pulled back by half the stroke, scaled by DPI, so the stroke is not cut
		// at the view edge. With centres (100,50) and (300,200), stroke 4 and ratio 1.5, the
		// offset is 3 and the points become (3,3) and (203,153).
		int fix = Math.min(fp.x, tp.x);
		int fix2 = fix - (int)((strokewidth/2)*CheckDeviceLayout.scaledRatioByDpi());// min-x of all points
		
		int fiy = Math.min(fp.y, tp.y);
		int fiy2 = fiy - (int)((strokewidth/2)*CheckDeviceLayout.scaledRatioByDpi());// min-y of all points
		
		// shift both points so the line starts near (0,0)
		fp.x = fp.x-fix2;fp.y = fp.y-fiy2;
		tp.x = tp.x-fix2;tp.y = tp.y-fiy2;
		
		
		// **** necessary step. ****
		originPath = new Path();
		originPath.moveTo(fp.x, fp.y);
		originPath.lineTo(tp.x, tp.y);
		// **** necessary step. ****
		path = new Path();
		path.set(originPath);
		
	}
	
	@Override
	public String getIdentifier(){
		return identifier;
	}
	
	@Override
	public int getOrderIndex() {
		return orderIndex;
	}

	@Override
	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return this.layoutParams;
	}

	@Override
	public void showHint() {
		showHint = true;
		invalidate();
	}
	@Override
	public void showColor(){
		showColor = true;
	}

	@Override
	public void hideHint() {
		showHint = false;
		invalidate();
	}
	@Override
	public void hideColor(){
		showColor = false;
	}

	

	@Override
	public void setState(RecordData rd) {
		
	}

	/**
	 * Inside this anonymous class, this is the listener, so the connectorObject field is used to
	 * reach the view. A click clears correct and drops this identifier's record from the current
	 * procedure slice.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			Log.d(DEV, identifier + " OnClick");
			correct = false;
			view.invalidate();
			Main.controller.currentProcedureSlice().removeConnectorRocordByID(identifier);
			if (isPlusConnector) {
				if (connectorObject.getParent() != null)
					((ViewGroup)connectorObject.getParent()).removeView(connectorObject);
			}
		}
	};
	/**
	 * Assigned during field initialisation; the listener reads it only when clicked, which is
	 * after construction.
	 */
	ConnectorObject connectorObject = this;
	
	@Override
	public RecordData getRecordData() {
		return null;
	}

	@Override
	public void RequestLayout() {
		this.requestLayout();
	}
	
	@Override
	public void showCorrectIcon() {
		
	}
	@Override
	public void hideCorrectIcon() {
		
	}
	@Override
	public void showCorrectAnswerIcon() {
		
	}
	@Override
	public void hideCorrectAnswerIcon() {
		
	}
	@Override
	public void showHand() {
		
	}
	@Override
	public void hideHand() {
		
	}
	@Override
	public void showWrongIcon() {
		
	}
	@Override
    public void disableInteraction() {
		
	}
	@Override
    public void enableInteraction() {
		
	}
	@Override
	public void setCorrect(boolean state) {
		correct = state;
		invalidate();
	}
	/**
	 * When isPic is true, a correct connector still falls through to transparent in setColor.
	 */
	public void setCorrect(boolean state, boolean isPic) {
		correct = state;
		this.isPic = isPic;
		invalidate();
	}
	@Override
	public boolean getCorrect() {
		// Reading the state also requests a redraw.
		invalidate();
		return correct;
	}
	@Override
	public void replyPicture() {
		
	}

	/**
	 * Always returns null, so callers cannot use a connector as a line endpoint.
	 */
	@Override
	public Point getCenter() {
		return null;
	}
	@Override
	public String getFormatterType() {
        return FormatterType;
    }

	public String getFrom() {
		return From;
	}
	public String getTo() {
		return To;
	}
	@Override
	public String getName() {
		return Name;
	}
	@Override
	public boolean isInSide(float touchX,float touchY){
		Log.d(DEV ,"bound: x=("+layoutParams.leftMargin+","+(layoutParams.leftMargin+layoutParams.width)+"),  y=("+layoutParams.topMargin+","+(layoutParams.topMargin+layoutParams.height)+")"); 	
		return (touchX>=layoutParams.leftMargin && touchX<=layoutParams.leftMargin+layoutParams.width &&
				touchY>=layoutParams.topMargin && touchY<=layoutParams.topMargin+layoutParams.height);
	}
	@Override
	public void setAnswered(boolean state) {
		// Kept apart from correct and not read anywhere else in this class.
		isAnswered = state;
	}
	@Override
	public boolean getAnswered() {
		return isAnswered;
	}
}
