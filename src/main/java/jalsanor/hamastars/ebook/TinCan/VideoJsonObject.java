package jalsanor.hamastars.ebook.TinCan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object of a video record sent by TinCanUpLoader: what was done ("Play" or "Pause"), the
 * video's length and the place it was at, in ms, and the page it is on.
 */
public class VideoJsonObject extends JSONObject
{
	public VideoJsonObject(String status, int totalPlayTime, int playPosition, int slice)
	{
		try
		{
			put("Status", status);
			put("TotalPlayTime", totalPlayTime);
			put("PlayPosition", playPosition);
			put("Slice", slice);
		}
		catch (JSONException e)
		{
			// only thrown for a null key or a non-finite number
		}
	}
}
