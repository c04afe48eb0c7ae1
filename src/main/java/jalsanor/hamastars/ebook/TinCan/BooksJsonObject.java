package jalsanor.hamastars.ebook.TinCan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object of a book record sent by TinCanUpLoader: a downloaded book (its page count and the
 * Identifier of its index), or a file opened on a page (the page, the file's kind - 1 picture or
 * GIF, 2 mp4, 3 mp3 - and its path).
 */
public class BooksJsonObject extends JSONObject
{
	public BooksJsonObject(int pageCount, String identifier)
	{
		try
		{
			put("PageCount", pageCount);
			put("Identifier", identifier);
		}
		catch (JSONException e)
		{
			// only thrown for a null key or a non-finite number
		}
	}

	public BooksJsonObject(int slice, int type, String path)
	{
		try
		{
			put("Slice", slice);
			put("Type", type);
			put("Path", path);
		}
		catch (JSONException e)
		{
			// only thrown for a null key or a non-finite number
		}
	}
}
