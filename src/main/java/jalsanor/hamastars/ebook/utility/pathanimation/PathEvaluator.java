package jalsanor.hamastars.ebook.utility.pathanimation;

import android.animation.TypeEvaluator;

/**
 * The position at fraction t of the way from one AnimatorPath point to the next, along the line
 * or the Bézier curve (de Casteljau) by which the next point is reached.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
		if (end.operation == PathPoint.MOVE)
			return end;
		int n = end.operation == PathPoint.CURVE ? end.controls.length / 2 : 0;
		float[] xs = new float[n + 2];
		float[] ys = new float[n + 2];
		xs[0] = start.x;
		ys[0] = start.y;
		for (int i = 0; i < n; i++) {
			xs[i + 1] = end.controls[2 * i];
			ys[i + 1] = end.controls[2 * i + 1];
		}
		xs[n + 1] = end.x;
		ys[n + 1] = end.y;
		for (int level = n + 1; level > 0; level--)
			for (int i = 0; i < level; i++) {
				xs[i] += (xs[i + 1] - xs[i]) * t;
				ys[i] += (ys[i + 1] - ys[i]) * t;
			}
		return new PathPoint(PathPoint.LINE, xs[0], ys[0], null);
	}
}
