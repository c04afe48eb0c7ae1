package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.LookTo: the target turns its front (+Z) along the first Vector (a
 * direction), staying upright; at once, or over the first Number's seconds.
 */
public class ActionLookTo {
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
        if (action.getVectorList() == null) {
            return;
        }
        Vector3f direction = VectorAttr.getVector(action.getVectorList().get(0), triggeredObj);
        if (direction == null || direction.lengthSquared() == 0) {
            return;
        }
        Quaternion rotation = new Quaternion();
        rotation.lookAt(direction, Vector3f.UNIT_Y);
        ActionLookAt.turn(target, rotation, action.getNumberList() == null ? 0 : action.getNumberList().get(0).getNumberValue());
    }
}
