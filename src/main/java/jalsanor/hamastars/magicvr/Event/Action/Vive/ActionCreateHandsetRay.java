package jalsanor.hamastars.magicvr.Event.Action.Vive;

import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Vive.CreateHandsetRay: shows the pointing ray of the handset. The VR handset is a
 * device this player does not have (the phone's screen is the whole view), so the action only
 * logs that it was skipped.
 */
public class ActionCreateHandsetRay {
    public static void act(ActionObject actionObject) {
        LogUtility.errorLog(ActionCreateHandsetRay.class.getSimpleName(), "act", "no VR handset: skipped");
    }
}
