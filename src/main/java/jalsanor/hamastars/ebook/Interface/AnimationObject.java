package jalsanor.hamastars.ebook.Interface;

/** A page object that plays an animation: started by its name or its group's, and stopped. */
public interface AnimationObject {
	void startAnimation(String animationName);

	void startGroupAnimation(String groupName);

	void stopAnimation();

	boolean isAnimating();
}
