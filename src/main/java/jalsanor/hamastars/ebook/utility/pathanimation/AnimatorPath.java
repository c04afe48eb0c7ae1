package jalsanor.hamastars.ebook.utility.pathanimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A path for an ObjectAnimator, built like android.graphics.Path: moveTo, then lineTo and curveTo.
 * Its points are the animator's key values, and PathEvaluator moves along each piece.
 */
public class AnimatorPath {
	private ArrayList<PathPoint> points = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		points.add(new PathPoint(PathPoint.MOVE, x, y, null));
	}

	public void lineTo(float x, float y) {
		points.add(new PathPoint(PathPoint.LINE, x, y, null));
	}

	/**
	 * A curve to the end point held in the last two values; the values before them are the
	 * control points as x, y pairs (one pair: a quadratic curve, two: a cubic one). An unpaired
	 * value is left out.
	 */
	public void curveTo(float[] values) {
		int end = values.length - 2;
		points.add(new PathPoint(PathPoint.CURVE, values[end], values[end + 1], Arrays.copyOf(values, end - end % 2)));
	}

	public Collection<PathPoint> getPoints() {
		return points;
	}
}
