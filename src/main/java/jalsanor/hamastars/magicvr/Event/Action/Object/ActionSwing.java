package jalsanor.hamastars.magicvr.Event.Action.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Swing: the target, held in the hand, follows the hand's swing. It needs a VR handset; the single-player build has none (see
 * ModelUtility.removeFromHandset), so the action is logged and does nothing.
 */
public class ActionSwing {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        LogUtility.errorLog("ActionSwing", "act", "no handset for Object.Swing");
    }
}
