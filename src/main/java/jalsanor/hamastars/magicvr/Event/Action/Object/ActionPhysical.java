package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Physical: with Boolean true (or none) the target takes part in physics: it
 * stands under the physical root and on the list of physical objects (an object kept out of
 * physics by EnvironmentObject stays out); with false it leaves physics for the normal root.
 */
public class ActionPhysical {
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
            if (GlobalData.nonPhysicalObjectList.contains(target)) {
                return;
            }
            target.setIsPhysicalEnabled(true);
            if (!GlobalData.physicalObjectList.contains(target)) {
                GlobalData.physicalObjectList.add(target);
            }
        } else {
            ModelUtility.removeModelPhysics(target);
            GlobalData.physicalObjectList.remove(target);
        }
        // An object standing on its own moves to its root; one in a group or a hand stays.
        if (target.getParent() != null
                && (target.getParent() == GlobalData.normalNode || target.getParent() == GlobalData.physicalNode)) {
            target.getParentNode().attachChild(target);
        }
    }

    /** The first Boolean item of the action; true when there is none. */
    private static boolean isOn(ActionObject action) {
        return action.getBooleanList() == null || action.getBooleanList().get(0).getBooleanValue();
    }
}
