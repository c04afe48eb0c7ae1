package jalsanor.hamastars.magicvr.Event.Trigger.Vive;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Vive.TriggerDown: the handset's trigger is pressed. The trigger's Value is the
 * handset it waits for (the controller the press comes from); an empty Value takes either.
 */
public class TriggerTriggerDown {
    public static void checkCondition(EventsObject event, TriggerObject trigger, String controller) {
        if (trigger.getValue().length() == 0 || trigger.getValue().equals(controller)) {
            ActionEventBased.act(event, null);
        }
    }
}
