package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Object.Touched: fires when the object is touched and the trigger's Value is
 * the object's identifier; the object is the event's triggered object.
 */
public class TriggerTouched {
    public static void checkCondition(EventsObject event, TriggerObject trigger, ModelNode anObject) {
        if (anObject != null && anObject.getIdentifier().equals(trigger.getValue())) {
            ActionEventBased.act(event, anObject);
        }
    }
}
