package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Destructible: with Boolean true (or none) the target goes on the list of
 * objects a hit destroys (a thrown object that hits it removes it); with false it leaves it.
 */
public class ActionDestructible {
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
        if (action.getBooleanList() == null || action.getBooleanList().get(0).getBooleanValue()) {
            if (!GlobalData.destructibleList.contains(target)) {
                GlobalData.destructibleList.add(target);
            }
        } else {
            GlobalData.destructibleList.remove(target);
        }
    }
}
