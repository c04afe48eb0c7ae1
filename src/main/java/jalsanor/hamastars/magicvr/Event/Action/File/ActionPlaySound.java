/*
 * Looks up the action's target sound in the shared sound map and plays it, looping only when the
 * loop flag is exactly "Y"; an unknown sound id does nothing.
 */
package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionPlaySound
{
	private static final String TAG = "ActionPlaySound";
	
	public static void act(ActionObject actionObject)
	{
		SoundResource targetSoundResource = GlobalData.soundResourceList.get(actionObject.getTargetSound());
		if(targetSoundResource != null)
		{
			if(actionObject.getIsLoop().equals("Y"))
			{
				targetSoundResource.play(true);
			}
			else
			{
				targetSoundResource.play(false);
			}
		}
	}
}
