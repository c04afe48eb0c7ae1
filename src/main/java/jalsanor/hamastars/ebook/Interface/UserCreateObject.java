package jalsanor.hamastars.ebook.Interface;

import android.graphics.Rect;

import java.util.HashMap;

/**
 * A note the user makes on a page: read from its saved attributes, saved as getAttribute(), and
 * erased by the eraser (hitTest marks it, erase removes it; deleteAsk says whether to ask first).
 */
public interface UserCreateObject {
	void setAttributeDictionary(HashMap<String, Object> attributeDictionary);

	HashMap<String, Object> getAttribute();

	boolean shouldDelete();

	void setShouldDelete(boolean shouldDelete);

	void cancleDelete();

	void hitTest(Rect rect);

	void erase();

	boolean deleteAsk();

	String getXFileName();

	void setXFileName(String xFileName);

	/** The note's Identifier. */
	String getIdentifier();
}
