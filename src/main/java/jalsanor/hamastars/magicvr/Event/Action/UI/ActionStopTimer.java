package jalsanor.hamastars.magicvr.Event.Action.UI;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.UI.StopTimer: drops the timer named by the action's Value without its
 * TimerFinish.
 */
public class ActionStopTimer {
    public static void act(ActionObject actionObject) {
        SceneTimer.stop(actionObject.getValue());
    }
}
