package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.HashMap;

/** A control point of a curved path, in the page's original coordinates. */
public class ControlPoint {
	public double X, Y;

	public ControlPoint(HashMap<String, Object> item) {
		X = Double.parseDouble(item.get("X").toString());
		Y = Double.parseDouble(item.get("Y").toString());
	}
}
