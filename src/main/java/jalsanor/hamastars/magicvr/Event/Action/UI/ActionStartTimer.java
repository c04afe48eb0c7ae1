package jalsanor.hamastars.magicvr.Event.Action.UI;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.UI.StartTimer: starts the timer named by the action's Value to count down the
 * seconds of its first {@code <Number>}; without a number a paused timer goes on.
 */
public class ActionStartTimer {
    public static void act(ActionObject actionObject) {
        Float seconds = null;
        if (actionObject.getNumberList() != null) {
            seconds = actionObject.getNumberList().get(0).getNumberValue();
        }
        SceneTimer.start(actionObject.getValue(), seconds);
    }
}
