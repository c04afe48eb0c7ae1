package jalsanor.hamastars.magicvr.Event.Action.Object.Trigger;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Trigger.Active: switches the target object's work (an object spawner's
 * spawning) on with Boolean true (or none) and off with false.
 */
public class ActionTriggerActive {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        if (action.getObjectList() == null) {
            return;
        }
        Node node = ObjectAttr.getObject(action.getObjectList().get(0), triggeredObj);
        if (node instanceof ModelNode) {
            ((ModelNode) node).setIsActive(action.getBooleanList() == null || action.getBooleanList().get(0).getBooleanValue());
        }
    }
}
