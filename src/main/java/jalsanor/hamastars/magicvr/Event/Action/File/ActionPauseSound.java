package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.File.PauseSound: pauses the scene's sound TargetSound; the next play goes on from
 * there. A sound that is not in the scene is left alone.
 */
public class ActionPauseSound {
    public static void act(ActionObject actionObject) {
        SoundResource targetSoundResource = GlobalData.soundResourceList.get(actionObject.getTargetSound());
        if (targetSoundResource != null) {
            targetSoundResource.pause();
        }
    }
}
