package jalsanor.hamastars.magicvr.Event.Trigger.UI;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.UI.TimerStart: a timer has started (UI.StartTimer). The trigger's
 * Value is the timer's identifier; an empty Value takes any timer.
 */
public class TriggerTimerStart {
    public static void checkCondition(EventsObject event, TriggerObject trigger, String timerID) {
        if (trigger.getValue().length() == 0 || trigger.getValue().equals(timerID)) {
            ActionEventBased.act(event, null);
        }
    }
}
