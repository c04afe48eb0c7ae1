package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Turns the group named by TargetGroupID so that its front (+Z) points along the direction of the
 * first Vector item (the members of a group that is not combined each turn). The first Number
 * item is the duration (none or 0: at once).
 */
public class ActionLookTo {
    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        if (actionObject.getVectorList() == null) {
            return;
        }
        Vector3f direction = VectorAttr.getVector(actionObject.getVectorList().get(0), triggeredObj);
        if (direction == null) {
            return;
        }
        for (GroupNode group : GlobalData.groupObjectList.keySet()) {
            if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                ActionLookAt.turn(group, null, direction, ActionLookAt.duration(actionObject));
                break;
            }
        }
    }
}
