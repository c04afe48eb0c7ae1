package jalsanor.hamastars.magicvr.Event.Action.Group;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Shows the group named by TargetGroupID: a combined group as one, otherwise each member. Every
 * object that was hidden fires Event.Trigger.Object.Appear.
 */
public class ActionShow {
    public static void act(ActionObject actionObject) {
        for (GroupNode group : GlobalData.groupObjectList.keySet()) {
            if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                ActionHide.setVisible(group, true);
                break;
            }
        }
    }
}
