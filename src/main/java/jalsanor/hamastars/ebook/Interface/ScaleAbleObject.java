package jalsanor.hamastars.ebook.Interface;

/** A page object laid out again when its page's size changes (zoom, rotation, two pages). */
public interface ScaleAbleObject {
	/** Places the object for a page of parentWidth x parentHeight. */
	void reScaling(int parentWidth, int parentHeight);
}
