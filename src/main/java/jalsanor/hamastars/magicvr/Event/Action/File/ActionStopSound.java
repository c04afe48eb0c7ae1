package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.File.StopSound: stops the scene's sound TargetSound; the next play starts it from
 * the beginning. A sound that is not in the scene is left alone.
 */
public class ActionStopSound {
    public static void act(ActionObject actionObject) {
        SoundResource targetSoundResource = GlobalData.soundResourceList.get(actionObject.getTargetSound());
        if (targetSoundResource != null) {
            targetSoundResource.stop();
        }
    }
}
