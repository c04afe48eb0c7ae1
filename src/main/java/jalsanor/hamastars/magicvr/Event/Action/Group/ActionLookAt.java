package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Turns the group named by TargetGroupID so that its front (+Z) faces a point: the first Object
 * item's place, or else the first Location item. The members of a group that is not combined
 * each turn toward the point. The first Number item is the duration (none or 0: at once).
 */
public class ActionLookAt {
    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        Vector3f point = null;
        if (actionObject.getObjectList() != null) {
            Node target = ObjectAttr.getObject(actionObject.getObjectList().get(0), triggeredObj);
            if (target != null) {
                point = target.getWorldTranslation().clone();
            }
        } else if (actionObject.getLocationList() != null) {
            point = LocationAttr.getLocation(actionObject.getLocationList().get(0), triggeredObj);
        }
        if (point == null) {
            return;
        }
        for (GroupNode group : GlobalData.groupObjectList.keySet()) {
            if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                turn(group, point, null, duration(actionObject));
                break;
            }
        }
    }

    /** The first Number item, or 0. */
    static float duration(ActionObject actionObject) {
        return actionObject.getNumberList() == null ? 0 : actionObject.getNumberList().get(0).getNumberValue();
    }

    /**
     * Turns the node (or each member of a group that is not combined) to face the point when one
     * is given, or else along the direction.
     */
    static void turn(ModelNode node, Vector3f point, Vector3f direction, float time) {
        if (node instanceof GroupNode && !((GroupNode) node).getIsCombineAll()) {
            for (ModelNode member : GlobalData.groupObjectList.get(node)) {
                turn(member, point, direction, time);
            }
            return;
        }
        Vector3f facing = point != null ? point.subtract(node.getWorldTranslation()) : direction;
        if (facing.lengthSquared() == 0) {
            return;
        }
        Quaternion rotation = new Quaternion();
        rotation.lookAt(facing, Vector3f.UNIT_Y);
        ModelUtility.stopRotateBehavior(node);
        if (time == 0) {
            node.setRotation(rotation);
        } else {
            ModelRotation modelRotation = new ModelRotation();
            modelRotation.setDuration(time);
            modelRotation.setModelNode(node);
            modelRotation.setRotateQuaternion(rotation);
            node.addRepeatedlyUpdateObject(modelRotation);
        }
    }
}
