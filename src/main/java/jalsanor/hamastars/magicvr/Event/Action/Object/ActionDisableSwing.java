package jalsanor.hamastars.magicvr.Event.Action.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.DisableSwing: the held target no longer follows the hand's swing. It needs a VR handset; the single-player build has none (see
 * ModelUtility.removeFromHandset), so the action is logged and does nothing.
 */
public class ActionDisableSwing {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        LogUtility.errorLog("ActionDisableSwing", "act", "no handset for Object.DisableSwing");
    }
}
