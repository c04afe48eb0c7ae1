package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ViewAnimation;
import jalsanor.hamastars.ebook.utility.pathanimation.PathPoint;

/**
 * The base of the page objects that play an animation list through ViewAnimation. The animation
 * keys of an object (setAttributes):
 * - animationList: the segments in order, one item each; from index version 1.6 with
 *   BoundaryPoint.Location.X/Y, BoundaryPoint.Size.Width/Height and an optional AnimationPathList,
 *   before that with X, Y, Width, Height; both with Duration and Delay (seconds), and optional
 *   Alpha, ScaleX, ScaleY, Rotate and TimeFunction.
 * - AnimationType: the name that starts the list (startAnimation): "Auto", "Shake", ...
 * - AnimationGroup: the group whose startGroupAnimation also starts it.
 * - Repeat: how many times the list plays (1 when absent, -1 without end).
 * Positions in the list are in the page's original coordinates (InitialTargetSize) and move the
 * object from its own BoundaryPoint.Bounds.Location; they follow the page's current size, which
 * subclasses keep in parentParams.
 */
public abstract class WhiteBoardObjectBase extends FrameLayout {
	final String DEV = "WhiteBoardObjectBase";
	/** The page's current size; ViewAnimation reads it while the animation plays. */
	protected FrameLayout.LayoutParams parentParams;
	/** Where the object stands before its animation moves it. */
	protected FrameLayout.LayoutParams animationStartParams;
	/** True from the start of a run until it ends or is stopped. */
	protected boolean animating = false;

	private ArrayList<Object> animationList;
	private String animationType, animationGroup;
	private int repeat = 1;
	private int[] originalParentSize = new int[2];
	private int[] originalLocation = new int[2];
	private ViewAnimation viewAnimation;

	public WhiteBoardObjectBase(Context context) {
		super(context);
	}

	/** Reads the animation keys from the object's attributes. */
	@SuppressWarnings("unchecked")
	public void setAttributes(HashMap<String, Object> attributes) {
		animationList = null;
		if (!(attributes.get("animationList") instanceof List))
			return;
		animationList = new ArrayList<Object>();
		// ViewAnimation takes Animation segments from index version 1.6, attribute maps before it.
		boolean segments = Float.parseFloat(Config.indexXmlVersion) >= 1.6F;
		for (HashMap<String, Object> item : (List<HashMap<String, Object>>) attributes.get("animationList"))
			animationList.add(segments ? new Animation(item) : item);
		animationType = (String) attributes.get("AnimationType");
		animationGroup = (String) attributes.get("AnimationGroup");
		if (attributes.containsKey("Repeat"))
			repeat = Integer.parseInt(attributes.get("Repeat").toString());
		originalParentSize[0] = (int) Double.parseDouble(attributes.get("InitialTargetSize.Width").toString());
		originalParentSize[1] = (int) Double.parseDouble(attributes.get("InitialTargetSize.Height").toString());
		originalLocation[0] = (int) Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString());
		originalLocation[1] = (int) Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString());
	}

	/** Plays the animation list from its start when animationName is its AnimationType. */
	public void startAnimation(String animationName) {
		if (animationName != null && animationName.equals(animationType))
			play();
	}

	/** Plays the animation list from its start when groupName is its AnimationGroup. */
	public void startGroupAnimation(String groupName) {
		if (groupName != null && groupName.equals(animationGroup))
			play();
	}

	private void play() {
		if (animationList == null || animationList.isEmpty())
			return;
		DebugMessage.informationLog(DEV, "play", animationList.size() + " segments, repeat " + repeat);
		resetAnimation();
		animating = true;
		AnimationSet run = new AnimationSet();
		run.isPlaying = true;
		viewAnimation = new ViewAnimation(getContext(), parentParams, 1.0F);
		viewAnimation.animation(this, animationList, repeat, 0, originalParentSize, originalLocation, false, null, run);
	}

	/** Stops the animation where it is. */
	public void stopAnimation() {
		if (viewAnimation != null)
			viewAnimation.stop();
		viewAnimation = null;
		animating = false;
	}

	/** Stops the animation and puts the object back as it stands before its animation. */
	public void resetAnimation() {
		stopAnimation();
		setTranslationX(0);
		setTranslationY(0);
		setScaleX(1);
		setScaleY(1);
		setRotation(0);
		setAlpha(1);
	}

	/** ViewAnimation calls this when the list has played to its end. */
	public void stopAnimating() {
		animating = false;
	}

	public boolean isAnimating() {
		return animating;
	}

	/** The animation goes on while it is not stopped and the object is still on its page. */
	public boolean animationable() {
		return animating && getParent() != null;
	}

	/** Moves the object along a path; ViewAnimation animates this as the "path" property. */
	public void setPath(PathPoint point) {
		setTranslationX(point.x);
		setTranslationY(point.y);
	}
}
