package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Walking: the target walks the way it faces (its +Z, level) at the first
 * Number's speed (units a second) for the second Number's seconds (none or -1: until another move
 * replaces it).
 */
public class ActionWalking {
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
        if (action.getNumberList() == null) {
            return;
        }
        Vector3f forward = target.getWorldRotation().mult(Vector3f.UNIT_Z);
        forward.y = 0;
        if (forward.lengthSquared() == 0) {
            return;
        }
        float speed = action.getNumberList().get(0).getNumberValue();
        float duration = action.getNumberList().size() > 1 ? action.getNumberList().get(1).getNumberValue() : -1;
        ActionWalkWithVector.action(target, duration, forward.normalizeLocal(), speed, GlobalData.previousElapsedTime);
    }
}
