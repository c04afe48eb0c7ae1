package jalsanor.hamastars.magicvr.Event.Trigger.File;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.File.SoundStart: the sound whose identifier is the trigger's Value has started playing;
 * soundID is the identifier of the sound that did.
 */
public class TriggerSoundStart {
    public static void checkCondition(EventsObject event, TriggerObject trigger, String soundID) {
        if (trigger.getValue().equals(soundID)) {
            ActionEventBased.act(event, null);
        }
    }
}
