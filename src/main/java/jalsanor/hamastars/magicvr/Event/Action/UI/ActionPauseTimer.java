package jalsanor.hamastars.magicvr.Event.Action.UI;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.UI.PauseTimer: holds the timer named by the action's Value (StartTimer without a
 * number goes on).
 */
public class ActionPauseTimer {
    public static void act(ActionObject actionObject) {
        SceneTimer.pause(actionObject.getValue());
    }
}
