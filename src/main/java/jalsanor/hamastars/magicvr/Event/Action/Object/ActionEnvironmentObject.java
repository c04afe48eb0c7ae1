package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.EnvironmentObject: with Boolean true (or none) the target becomes part of
 * the surroundings: it leaves physics and goes on the list of objects kept out of physics; with
 * false it leaves that list.
 */
public class ActionEnvironmentObject {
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
        if (isOn(action)) {
            ModelUtility.removeModelPhysics(target);
            GlobalData.physicalObjectList.remove(target);
            // An object standing on its own moves to its root; one in a group or a hand stays.
            if (target.getParent() != null
                    && (target.getParent() == GlobalData.normalNode || target.getParent() == GlobalData.physicalNode)) {
                target.getParentNode().attachChild(target);
            }
            if (!GlobalData.nonPhysicalObjectList.contains(target)) {
                GlobalData.nonPhysicalObjectList.add(target);
            }
        } else {
            GlobalData.nonPhysicalObjectList.remove(target);
        }
    }

    /** The first Boolean item of the action; true when there is none. */
    private static boolean isOn(ActionObject action) {
        return action.getBooleanList() == null || action.getBooleanList().get(0).getBooleanValue();
    }
}
