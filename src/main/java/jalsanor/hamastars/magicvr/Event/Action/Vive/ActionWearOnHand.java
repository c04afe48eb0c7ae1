package jalsanor.hamastars.magicvr.Event.Action.Vive;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Vive.WearOnHand: puts the object on the hand holding the handset. The VR handset
 * is a device this player does not have (the phone's screen is the whole view), so the action
 * only logs that it was skipped.
 */
public class ActionWearOnHand {
    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        LogUtility.errorLog(ActionWearOnHand.class.getSimpleName(), "act", "no VR handset: skipped");
    }
}
