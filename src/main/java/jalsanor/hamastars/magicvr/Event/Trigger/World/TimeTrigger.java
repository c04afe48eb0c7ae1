package jalsanor.hamastars.magicvr.Event.Trigger.World;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * The events of one time trigger type, checked every frame: Event.Trigger.World.TimeElapsed runs
 * its event once, when the scene clock passes the trigger's Value seconds;
 * Event.Trigger.World.TimeRepeated runs it every Value seconds. Only active events run.
 */
public class TimeTrigger {
    private final String triggerType;
    private final boolean isRepeated;
    private final List<EventsObject> eventList = new ArrayList<EventsObject>();

    public TimeTrigger(String triggerType, boolean isRepeated) {
        this.triggerType = triggerType;
        this.isRepeated = isRepeated;
    }

    public void addToEventList(EventsObject event) {
        if (!eventList.contains(event)) {
            eventList.add(event);
        }
    }

    /** Runs the events whose time falls in the last frame (after the previous clock, up to the current one). */
    public void check() {
        long previous = GlobalData.previousElapsedTime;
        long now = GlobalData.elapsedTime;
        for (EventsObject event : new ArrayList<EventsObject>(eventList)) {
            if (!"Y".equals(event.getIsActive())) {
                continue;
            }
            for (TriggerObject trigger : event.getTriggerEventXmlList()) {
                if (!triggerType.equals(trigger.getType())) {
                    continue;
                }
                long period;
                try {
                    period = (long) (Float.parseFloat(trigger.getValue().trim()) * 1000);
                } catch (NumberFormatException e) {
                    LogUtility.errorLog("TimeTrigger", "check", event.getIdentifier() + ": Value \"" + trigger.getValue() + "\" is not seconds");
                    continue;
                }
                boolean due = isRepeated
                        ? period > 0 && previous / period < now / period
                        : previous < period && period <= now;
                if (due) {
                    ActionEventBased.act(event, null);
                }
                break;
            }
        }
    }
}
