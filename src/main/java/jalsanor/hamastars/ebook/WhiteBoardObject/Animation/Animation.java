package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.HashMap;
import java.util.List;

/**
 * One segment of an object's animation list in a book of index version 1.6 or later: the
 * segment's attributes (BoundaryPoint.Location.X/Y, BoundaryPoint.Size.Width/Height, Alpha,
 * ScaleX, ScaleY, Rotate, Duration, Delay, TimeFunction) and, when the segment follows a path,
 * its path.
 */
public class Animation {
	public HashMap attributes;
	/** null when the segment moves straight to its BoundaryPoint. */
	public AnimationPaths animationPaths;

	/**
	 * The segment from its item in the book: the item's attributes, and its
	 * &lt;AnimationPathList&gt; child list, when it has one, as the path.
	 */
	@SuppressWarnings("unchecked")
	public Animation(HashMap<String, Object> item) {
		attributes = item;
		if (item.get("AnimationPathList") instanceof List)
			animationPaths = new AnimationPaths((List<HashMap<String, Object>>) item.get("AnimationPathList"));
	}
}
