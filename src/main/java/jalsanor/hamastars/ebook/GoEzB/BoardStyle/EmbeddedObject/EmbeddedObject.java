package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An object embedded in a board-style page of the book editor: the attributes it was authored
 * with, which the views showing it read.
 */
public class EmbeddedObject {
	private Map<String, Object> attribute;

	public EmbeddedObject(Map<String, Object> attribute) {
		this.attribute = attribute != null ? attribute : new HashMap<String, Object>();
	}

	public Map<String, Object> getAttribute() {
		return attribute;
	}
}
