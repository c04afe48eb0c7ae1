package jalsanor.hamastars.ebook.TinCan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object of a note record sent by TinCanUpLoader: what was done to a note (e.g. "Delete"),
 * the note's kind (e.g. "TextSticky" or "Sticky"), the page it is on and the kind's number
 * (1 a text note, 2 a drawn note).
 */
public class NoteJsonObject extends JSONObject
{
	public NoteJsonObject(String action, String objectName, int slice, int type)
	{
		try
		{
			put("Action", action);
			put("Object", objectName);
			put("Slice", slice);
			put("Type", type);
		}
		catch (JSONException e)
		{
			// only thrown for a null key or a non-finite number
		}
	}
}
