package jalsanor.hamastars.magicvr.Event.Action.Vive;

import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Vive.Shock: makes the handset vibrate. The VR handset is a device this player does
 * not have (the phone's screen is the whole view), so the action only logs that it was skipped.
 */
public class ActionShock {
    public static void act(ActionObject actionObject) {
        LogUtility.errorLog(ActionShock.class.getSimpleName(), "act", "no VR handset: skipped");
    }
}
