package jalsanor.hamastars.magicvr.Event.Trigger.Vive;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Vive.TouchpadUp: the handset's touchpad is let go, from either handset.
 */
public class TriggerTouchpadUp {
    public static void checkCondition(EventsObject event, TriggerObject trigger) {
        ActionEventBased.act(event, null);
    }
}
