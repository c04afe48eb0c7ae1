package jalsanor.hamastars.ebook.utility.pathanimation;

/**
 * A point of an AnimatorPath and how it is reached from the point before: a jump (the first
 * point), a straight line, or a Bézier curve through control points. PathEvaluator also returns
 * the in-between positions as plain points.
 */
public class PathPoint {
	static final int MOVE = 0, LINE = 1, CURVE = 2;

	public final float x, y;
	final int operation;
	/** The control points of a curve, as x, y pairs. */
	final float[] controls;

	PathPoint(int operation, float x, float y, float[] controls) {
		this.operation = operation;
		this.x = x;
		this.y = y;
		this.controls = controls;
	}
}
