package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.SurroundLocation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Surround: the target circles the first Location at the first Number's
 * speed (units a second) in RotateDirection ("clockwise", "counterclockwise" round Y, "up",
 * "down" round X) until another move replaces it; the object's own orbit replaces any earlier one.
 */
public class ActionSurround {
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
        if (action.getLocationList() == null || action.getNumberList() == null) {
            return;
        }
        ModelUtility.removeFromHandset(target);
        ModelUtility.stopMovingBehavior(target);
        for (RepeatedlyUpdateBasedObject behaviour : target.getRepeatedlyUpdateList()) {
            if (behaviour instanceof SurroundLocation) {
                target.removeRepeatedlyUpdateObject(behaviour);
            }
        }
        SurroundLocation surroundLocation = new SurroundLocation();
        surroundLocation.setModelNode(target);
        surroundLocation.setRotateDirection(action.getRotateDirection());
        surroundLocation.setSpeed(action.getNumberList().get(0).getNumberValue());
        surroundLocation.setLocationObject(action.getLocationList().get(0));
        surroundLocation.setAnObject(triggeredObj);
        target.addRepeatedlyUpdateObject(surroundLocation);
    }
}
