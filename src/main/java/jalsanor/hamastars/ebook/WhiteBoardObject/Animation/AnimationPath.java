package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One point of a segment's path, in the page's original coordinates (like BoundaryPoint), and how
 * it is reached from the point before: Type "Line", or a curve through the ControlPointList.
 */
public class AnimationPath {
	public double X, Y;
	public String Type;
	public List<ControlPoint> ControlPointList = new ArrayList<ControlPoint>();

	/** From an item with X, Y, Type and an optional &lt;ControlPointList&gt; child list. */
	@SuppressWarnings("unchecked")
	public AnimationPath(HashMap<String, Object> item) {
		X = Double.parseDouble(item.get("X").toString());
		Y = Double.parseDouble(item.get("Y").toString());
		Type = item.get("Type").toString();
		if (item.get("ControlPointList") instanceof List)
			for (HashMap<String, Object> point : (List<HashMap<String, Object>>) item.get("ControlPointList"))
				ControlPointList.add(new ControlPoint(point));
	}
}
