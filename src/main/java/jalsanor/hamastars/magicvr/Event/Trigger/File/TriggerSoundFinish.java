package jalsanor.hamastars.magicvr.Event.Trigger.File;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.File.SoundFinish: the sound whose identifier is the trigger's Value has played to its end (a looping sound never does);
 * soundID is the identifier of the sound that did.
 */
public class TriggerSoundFinish {
    public static void checkCondition(EventsObject event, TriggerObject trigger, String soundID) {
        if (trigger.getValue().equals(soundID)) {
            ActionEventBased.act(event, null);
        }
    }
}
