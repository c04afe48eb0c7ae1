package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Remove: the target object leaves the scene and every list (its behaviours
 * and physics stop); then Event.Trigger.Object.Remove and Object.AnObjectRemoved fire for it.
 */
public class ActionRemove {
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
        remove(target);
    }

    /** Takes node out of the scene and fires the removal triggers for it. */
    public static void remove(ModelNode node) {
        ModelUtility.removeFromWorld(node);
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Remove", node);
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.AnObjectRemoved", node);
    }
}
