package jalsanor.hamastars.magicvr.Event.Trigger.UI;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.UI.TimerFinish: a timer has counted down to zero. The trigger's
 * Value is the timer's identifier; an empty Value takes any timer.
 */
public class TriggerTimerFinish {
    public static void checkCondition(EventsObject event, TriggerObject trigger, String timerID) {
        if (trigger.getValue().length() == 0 || trigger.getValue().equals(timerID)) {
            ActionEventBased.act(event, null);
        }
    }
}
