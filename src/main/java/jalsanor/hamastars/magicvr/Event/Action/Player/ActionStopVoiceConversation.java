package jalsanor.hamastars.magicvr.Event.Action.Player;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Ends, for the player, a voice conversation that is being spoken: the scene sound TargetSound
 * (the voice an Object.VoiceConversation plays) stops.
 */
public class ActionStopVoiceConversation {
    public static void act(ActionObject actionObject) {
        SoundResource sound = GlobalData.soundResourceList.get(actionObject.getTargetSound());
        if (sound != null) {
            sound.stop();
        }
    }
}
