package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Event.Action.World.ActiveEvent: turns on the event whose identifier is the action's Value (with
 * the members of a group event, and the first member of a sequence group), or turns it off when
 * the action's first {@code <Boolean Value="false"/>} says so. An unknown event is skipped.
 */
public class ActionActiveEvent {
    public static void act(ActionObject actionObject) {
        EventsObject event = EventUtility.getEvent(actionObject.getValue());
        if (event == null) {
            LogUtility.errorLog(ActionActiveEvent.class.getSimpleName(), "act", "no event " + actionObject.getValue());
            return;
        }
        boolean isActive = actionObject.getBooleanList() == null || actionObject.getBooleanList().isEmpty()
                || actionObject.getBooleanList().get(0).getBooleanValue();
        EventUtility.activeEvent(event, isActive ? "Y" : "N");
    }
}
