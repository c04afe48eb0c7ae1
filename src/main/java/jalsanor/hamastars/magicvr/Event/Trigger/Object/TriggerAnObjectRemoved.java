package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Event.Trigger.Object.AnObjectRemoved: fires when any object is removed from the scene; the
 * removed object is the event's triggered object.
 */
public class TriggerAnObjectRemoved {
    public static void checkCondition(EventsObject event, ModelNode anObject) {
        if (anObject != null) {
            ActionEventBased.act(event, anObject);
        }
    }
}
