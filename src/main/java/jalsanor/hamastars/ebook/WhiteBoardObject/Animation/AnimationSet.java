package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

/** One run of an object's animation list; isPlaying is cleared when the run ends or is stopped. */
public class AnimationSet {
	public boolean isPlaying = false;
}
