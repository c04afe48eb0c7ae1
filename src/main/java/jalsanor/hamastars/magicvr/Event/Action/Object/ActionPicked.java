package jalsanor.hamastars.magicvr.Event.Action.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Picked: the target is put into the player's hand. It needs a VR handset; the single-player build has none (see
 * ModelUtility.removeFromHandset), so the action is logged and does nothing.
 */
public class ActionPicked {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        LogUtility.errorLog("ActionPicked", "act", "no handset for Object.Picked");
    }
}
