package jalsanor.hamastars.magicvr.Event.Action.Group;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Hides the group named by TargetGroupID: a combined group as one, otherwise each member. Every
 * object that was showing fires Event.Trigger.Object.Disappear.
 */
public class ActionHide {
    public static void act(ActionObject actionObject) {
        for (GroupNode group : GlobalData.groupObjectList.keySet()) {
            if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                setVisible(group, false);
                break;
            }
        }
    }

    /** Shows or hides the node (or each member of a group that is not combined). */
    static void setVisible(ModelNode node, boolean isVisible) {
        if (node instanceof GroupNode && !((GroupNode) node).getIsCombineAll()) {
            for (ModelNode member : GlobalData.groupObjectList.get(node)) {
                setVisible(member, isVisible);
            }
        } else if (node.getIsVisible() != isVisible) {
            node.setIsVisible(isVisible);
            TriggerEventBased.checkTriggerWithNode(isVisible ? "Event.Trigger.Object.Appear" : "Event.Trigger.Object.Disappear", node);
        }
    }
}
