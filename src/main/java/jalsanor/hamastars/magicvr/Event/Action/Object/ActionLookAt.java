package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.LookAt: the target (the first object) turns its front (+Z) toward the
 * second object or, without one, the first Location, staying upright; at once, or over the first
 * Number's seconds.
 */
public class ActionLookAt {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        // The first object is the target; none, or one that is not a scene object, does nothing.
        if (action.getObjectList() == null) {
            return;
        }
        Node node = ObjectAttr.getObject(action.getObjectList().get(0), triggeredObj);
        if (!(node instanceof ModelNode)) {
            return;
        }
        ModelNode target = (ModelNode) node;
        Vector3f point = null;
        if (action.getObjectList().size() > 1) {
            Node lookedAt = ObjectAttr.getObject(action.getObjectList().get(1), triggeredObj);
            if (lookedAt != null) {
                point = lookedAt.getWorldTranslation();
            }
        } else if (action.getLocationList() != null) {
            point = LocationAttr.getLocation(action.getLocationList().get(0), triggeredObj);
        }
        if (point == null || point.equals(target.getWorldTranslation())) {
            return;
        }
        Quaternion rotation = new Quaternion();
        rotation.lookAt(point.subtract(target.getWorldTranslation()), Vector3f.UNIT_Y);
        turn(target, rotation, action.getNumberList() == null ? 0 : action.getNumberList().get(0).getNumberValue());
    }

    /** Turns target to rotation at once (seconds 0) or over seconds. */
    static void turn(ModelNode target, Quaternion rotation, float seconds) {
        ModelUtility.removeFromHandset(target);
        if (seconds == 0) {
            ModelUtility.stopRotateBehavior(target);
            target.setRotation(rotation);
            if (target.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(target)) {
                ModelUtility.resetModelCollisionBody(target);
            }
        } else {
            ModelUtility.stopRotateBehavior(target);
            ModelRotation modelRotation = new ModelRotation();
            modelRotation.setDuration(seconds);
            modelRotation.setModelNode(target);
            modelRotation.setRotateQuaternion(rotation);
            target.addRepeatedlyUpdateObject(modelRotation);
        }
    }
}
