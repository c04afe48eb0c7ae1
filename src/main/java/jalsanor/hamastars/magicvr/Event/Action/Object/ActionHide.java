package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Hide: the target object is no longer drawn and goes on the hidden list; a
 * visible object that is hidden fires Event.Trigger.Object.Disappear.
 */
public class ActionHide {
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
        if (target.getIsVisible()) {
            target.setIsVisible(false);
            if (!GlobalData.invisibleObjectList.contains(target)) {
                GlobalData.invisibleObjectList.add(target);
            }
            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Disappear", target);
        }
    }
}
