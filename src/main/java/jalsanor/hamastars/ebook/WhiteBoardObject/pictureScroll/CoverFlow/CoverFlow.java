/*
 * Provides a Gallery that draws its items in a cover-flow or "time machine" perspective. For each
 * child, getChildStaticTransformation derives alpha and a matrix from the distance between the
 * child's center and the gallery's center. getChildDrawingOrder sets the stacking order. On its
 * first call, while childWidth is still -1, it reads the first child's width, picks
 * spacingInterval and sets a negative spacing so that items overlap. Both methods then read that
 * spacingInterval. The adapter must be a CoverFlowAdapter, and the cast in the transformation
 * requires every child to be a CoverFlowItemWrapper.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class CoverFlow extends Gallery {
	public static final int TYPE_COVERFLOW = 0;
	public static final int TYPE_TIME_MACHINE = 1;
	public static final int TYPE_INVERTED_TIME_MACHINE = 2;

	public static final float SCALEDOWN_GRAVITY_TOP = .0f;
	public static final float SCALEDOWN_GRAVITY_CENTER = .5f;
	public static final float SCALEDOWN_GRAVITY_BOTTOM = 1f;

	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	public int type = TYPE_COVERFLOW;
	/**
	 * spacing feeds the horizontal translation formulas in both styles and, for the time-machine
	 * styles, the spacingInterval chosen on the first drawing pass.
	 */
	public float spacing = .0f;
	public float tilt = 45f;
	public float unselectedAlpha = 1f;
	public float unselectedScale = .38f;
	public float scaleDownGravity = SCALEDOWN_GRAVITY_CENTER;
	/**
	 * ACTION_DISTANCE_AUTO is replaced on the first transformation by the gallery width divided by
	 * 1.9, and that value is kept afterwards.
	 */
	public int actionDistance = ACTION_DISTANCE_AUTO;
	/**
	 * -1 means no child has been measured yet; getChildDrawingOrder overwrites it once.
	 */
	public int childWidth = -1;

	/**
	 * This is the fraction of child width used as item spacing. It stays 1.0 until the first
	 * drawing-order pass replaces it.
	 */
	private float spacingInterval = 1.0f;
	private Camera transformationCamera = new Camera();

	public CoverFlow(final Context context) {
		super(context);
	}

	public void setCustomSpacing(final float spacing) {
		this.spacing = spacing;
		// The argument is stored only in the spacing field; the Gallery gap itself is set to 200.
		// That gap is replaced by a negative value on the first drawing-order pass.
		setSpacing(200);
	}

	@Override
	public void setAdapter(final SpinnerAdapter adapter) {
		// Any other adapter type throws here, before the Gallery stores it.
		if (!(adapter instanceof CoverFlowAdapter)) {
			throw new ClassCastException(CoverFlow.class.getSimpleName() + " only works in conjunction with a " + CoverFlowAdapter.class.getSimpleName());
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setUnselectedAlpha(final float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);

		this.unselectedAlpha = unselectedAlpha;
	}

	@Override
	protected boolean getChildStaticTransformation(final View child, final Transformation t) {

		final CoverFlowItemWrapper item = (CoverFlowItemWrapper) child;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			item.invalidate();
		}

		final int coveflowCenter = getWidth() / 2;
		final int childWidth = item.getWidth();
		final int childHeight = item.getHeight();
		final int childCenter = item.getLeft() + childWidth / 2;
		final float childdY = childHeight * scaleDownGravity;
		final float childSpacingIntervalMax = childWidth * (1.0f - spacingInterval);
		// Example: a 950 px wide gallery gives an automatic action distance of 500.
		actionDistance = (actionDistance == ACTION_DISTANCE_AUTO) ? (int) ((getWidth() / 1.9F)) : actionDistance;

		final float scale = 1 / (float) actionDistance;
		final int offsetToCenter = childCenter - coveflowCenter;

		// f is the child's offset as a fraction of actionDistance, clamped to [-1, 1]. With a
		// distance of 500 and an offset of 250, f is 0.5.
		final float f = Math.min(1.0f, Math.max(-1.0f, scale * offsetToCenter));

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		// Alpha falls linearly from 1 at the center to unselectedAlpha at full distance; with
		// unselectedAlpha 0.4 and f 0.5 it is 0.7.
		final float alpha = (unselectedAlpha - 1.0f) * Math.abs(f) + 1.0f;
		t.setAlpha(alpha);

		final Matrix imageMatrix = t.getMatrix();
		if (type == TYPE_COVERFLOW) {
			transformationCamera.save();

			// add some Z translation
			final float zoomAmount = 0.0017f * (float) Math.pow(offsetToCenter, 2);
			transformationCamera.translate(0, 0, zoomAmount);

			// Example: a gallery 1000 px wide and an offset of 250 give 0.8/1000*750 = 0.6. The
			// value is negated for children right of center, so the two sides turn opposite ways.
			float reflectProportion = Math.min(1.0f, Math.max(-1.0f, .8f / getWidth() * (getWidth() - Math.abs(offsetToCenter))));
			if (childCenter > coveflowCenter) {
				reflectProportion = -reflectProportion;
			}
			// compute the rotation on y
			float rotationAmount = Math.abs(offsetToCenter) < childWidth * 0.2 ? -f : reflectProportion;
			rotationAmount = tilt * rotationAmount * 90;

			// apply the rotation
			transformationCamera.rotateY((int) rotationAmount);

			// apply the rotation to the view image matrix
			transformationCamera.getMatrix(imageMatrix);

			// restore tranformation matrix
			transformationCamera.restore();

			// center the image
			if (childCenter <= coveflowCenter) {
				// The pre- and post-translation pair makes the camera transform pivot on the
				// child's left edge at height childdY. For children right of center, the pivot is
				// the right edge.
				imageMatrix.preTranslate(0, -childdY);
				imageMatrix.postTranslate(0, childdY);
			} else {
				imageMatrix.preTranslate(-childWidth, -childdY);
				imageMatrix.postTranslate(childWidth, childdY);
			}

			// With spacing 0 this is 0.003 times the squared offset, so an offset of 200 shifts
			// the child by 120 px. The sign is flipped on the right so that both sides are pulled
			// toward the center.
			float translationAmount = (0.003f - (spacing * 0.01f * 0.3f)) * (float) Math.pow(offsetToCenter, 2);
			if (childCenter > coveflowCenter) {
				translationAmount = -translationAmount;
			}
			imageMatrix.postTranslate(translationAmount, 0);

			// hide items pushed across the center
			final boolean skip =
					(childCenter > coveflowCenter && childCenter + translationAmount < coveflowCenter)
							|| (childCenter < coveflowCenter && childCenter + translationAmount > coveflowCenter);
			// A child whose shift would carry its center across the gallery center is scaled to
			// zero.
			imageMatrix.postScale(skip ? .0f : 1.0f, skip ? .0f : 1.0f);

		} else if (type == TYPE_TIME_MACHINE || type == TYPE_INVERTED_TIME_MACHINE) {
			float tranY;
			float tranX;
			float scaleX;
			float scaleY;

			// percent is the offset measured in units of childSpacingIntervalMax, which is the
			// part of a child width not covered by spacingInterval.
			final float percent = (offsetToCenter * 1.0f / childSpacingIntervalMax);

			// The translations before and after the scale make it act around the point
			// (childWidth/2, childdY).
			imageMatrix.preTranslate(-childWidth / 2.0f, -childdY);

			if (childCenter > coveflowCenter) {

				// Children right of center shrink by 25% per unit of percent and never go below 0.
				// Children left of center grow by 70% per unit.
				scaleY = Math.max(.0f, 1.0f - Math.abs(percent) * 0.25F);
				scaleX = scaleY;

				imageMatrix.postScale(scaleY, scaleY);
			} else {

				scaleX = Math.abs(percent) * 0.7f + 1;
				scaleY = scaleX;

				imageMatrix.postScale(scaleX, scaleY);
			}

			imageMatrix.postTranslate(childWidth / 2.0f, childdY);

			// A child exactly at the center stays in place. Otherwise the shift is percent times
			// the child width, minus a power-1.2 term weighted by spacing that differs for each
			// side.
			if (childCenter != coveflowCenter) {
				final float offsetWidth = percent * childWidth;
				tranX = offsetWidth;
				tranX *= spacingInterval;
				if (childCenter > coveflowCenter) {
					tranX = (float) (tranX - (float) Math.pow(Math.abs(offsetWidth * 1.5f), 1.2) * (0.06f - (spacing - 1.20696657) * 0.0878029922118307));
				} else if (childCenter < coveflowCenter) {
					tranX = (float) (tranX - (float) Math.pow(Math.abs(offsetWidth), 1.2) * ((spacing - 1.20696657) * 0.5268179532709841 + 0.24f));
				}
				tranY = 0;
				imageMatrix.postTranslate(tranX, tranY);
			} else {
				tranX = 0;
				tranY = 0;
			}
			// Besides children pushed across the center, this also hides any child whose shifted
			// center lies more than coveflowCenter plus one child width from the center.
			final boolean skip = ((childCenter > coveflowCenter) && ((childCenter + tranX < coveflowCenter))) ||
					((childCenter < coveflowCenter) && ((childCenter + tranX > coveflowCenter))) ||
					Math.abs(childCenter + tranX - coveflowCenter) > (coveflowCenter + childWidth);
			imageMatrix.postScale(skip ? .0f : 1.0f, skip ? .0f : 1.0f);
		}

		// Returning true makes the Gallery apply t to this child.
		return true;
	}

	@Override
	protected int getChildDrawingOrder(final int childCount, final int index) {

		// we need to know the top item in order to draw the coverflow properly.

		// in case of first draw
		if (childWidth == -1) {
			// The first child's width is taken as the width of every child.
			childWidth = getChildAt(0).getWidth();

			if (type == TYPE_COVERFLOW) {
				spacingInterval = 0.64516133f;
			} else {
				// Example: spacing 0 gives spacingInterval = 1/1.8 ≈ 0.556. For a 200 px child,
				// setSpacing then receives -111. In COVERFLOW mode the same child gives -129.
				spacingInterval = 1 / (1.8f - 0.54999995f * spacing * 0.875f);

			}

			this.setSpacing((int) (-(float) childWidth * spacingInterval));

		}

		if (type == TYPE_COVERFLOW) {
			final int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();

			// If the selected item is not visible, children draw in their natural order.
			if (selectedIndex < 0) {
				return index;
			}

			final int centerIndex = (getLastVisiblePosition() - getFirstVisiblePosition() + 1);

			// The selected child is drawn last, so it sits on top. Children after it are drawn in
			// reverse, so nearer ones cover farther ones. Example: with 5 visible and
			// selectedIndex 2, steps 0 to 4 draw children 0, 1, 4, 3, 2.
			if (index == selectedIndex) {
				return centerIndex - 1;
			} else if (index > selectedIndex) {
				return centerIndex - 1 - index + selectedIndex;
			} else {
				return index;
			}
		} else if (type == TYPE_TIME_MACHINE || type == TYPE_INVERTED_TIME_MACHINE) {
			// The time-machine styles reverse the whole order. With 5 visible children, step 0
			// draws child 4 and the first visible child is drawn last.
			return (getLastVisiblePosition() - getFirstVisiblePosition()) - index;
		} else {
			return index;
		}
	}
}
