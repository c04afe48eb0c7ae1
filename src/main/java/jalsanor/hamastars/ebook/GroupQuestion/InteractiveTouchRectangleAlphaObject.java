package jalsanor.hamastars.ebook.GroupQuestion;

/**
 * The place of a question object's stand-in shape, in the page's pixels, filled by
 * InteractiveTouchRectangleObject.setAlphaObjectToOriginalLocation with the object's place in the
 * book.
 */
public class InteractiveTouchRectangleAlphaObject {
	public int x, y, width, height;
}
