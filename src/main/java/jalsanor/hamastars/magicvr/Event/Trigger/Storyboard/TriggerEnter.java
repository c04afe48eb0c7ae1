package jalsanor.hamastars.magicvr.Event.Trigger.Storyboard;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Storyboard.Enter: the scene has started, so the event runs its actions.
 */
public class TriggerEnter {
    public static void checkCondition(EventsObject event, TriggerObject trigger) {
        ActionEventBased.act(event, null);
    }
}
