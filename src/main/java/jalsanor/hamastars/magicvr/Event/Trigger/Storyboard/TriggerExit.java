package jalsanor.hamastars.magicvr.Event.Trigger.Storyboard;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Storyboard.Exit: the scene is being left (Storyboard.Change or Reset), so the
 * event runs its actions before the scene goes.
 */
public class TriggerExit {
    public static void checkCondition(EventsObject event, TriggerObject trigger) {
        ActionEventBased.act(event, null);
    }
}
