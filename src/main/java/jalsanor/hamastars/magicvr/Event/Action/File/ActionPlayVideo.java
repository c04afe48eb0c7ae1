/*
 * Plays the first entry in the shared object list whose identifier matches the action's target
 * video, looping only when the loop flag is exactly "Y".
 */
package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionPlayVideo
{
	private static final String TAG = "ActionPlayVideo";
	public static void act(ActionObject actionObject)
	{
		for(int i = 0; i < GlobalData.objectList.size(); ++i)
		{
			if(GlobalData.objectList.get(i).getIdentifier().equals(actionObject.getTargetVideo()))
			{
				try
				{
					// If the matched object is not a VideoNode, the cast throws and the exception
					// is only logged; the break still ends the search in both cases.
					VideoNode targetVideoNode = (VideoNode)GlobalData.objectList.get(i);
					if(actionObject.getIsLoop().equals("Y"))
					{
						targetVideoNode.play(true);
					}
					else
					{
						targetVideoNode.play(false);
					}
				}
				catch(Exception e)
				{
					DebugMessage.errorLog(TAG, "act", "Exception: " + e.toString());
				}
				break;
			}
		}
	}
}
