package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Object.AnObjectGotHit: fires when any object is hit by the object whose
 * identifier is the trigger's Value (hitterID, as a thrown object hits a destructible one); the
 * object hit is the event's triggered object.
 */
public class TriggerAnObjectGotHit {
    public static void checkCondition(EventsObject event, TriggerObject trigger, ModelNode anObject, String hitterID) {
        if (anObject != null && trigger.getValue().equals(hitterID)) {
            ActionEventBased.act(event, anObject);
        }
    }
}
