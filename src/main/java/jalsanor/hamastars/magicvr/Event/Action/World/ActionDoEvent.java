package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Event.Action.World.DoEvent: runs the actions of the event whose identifier is the action's
 * Value now, whatever its triggers. An unknown event is skipped.
 */
public class ActionDoEvent {
    public static void act(ActionObject actionObject) {
        EventsObject event = EventUtility.getEvent(actionObject.getValue());
        if (event == null) {
            LogUtility.errorLog(ActionDoEvent.class.getSimpleName(), "act", "no event " + actionObject.getValue());
            return;
        }
        ActionEventBased.act(event, null);
    }
}
