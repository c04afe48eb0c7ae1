package jalsanor.hamastars.magicvr.Event.Action.Object.Component;

import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Component.Active: shows (Boolean true or none) or hides (false) the part of
 * the target's model named by the action's Value (a node or geometry of a model file).
 */
public class ActionComponentActive {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        if (action.getObjectList() == null) {
            return;
        }
        Node node = ObjectAttr.getObject(action.getObjectList().get(0), triggeredObj);
        if (!(node instanceof ModelNode)) {
            return;
        }
        Spatial component = ((ModelNode) node).getModel().getChild(action.getValue());
        if (component != null) {
            boolean isActive = action.getBooleanList() == null || action.getBooleanList().get(0).getBooleanValue();
            component.setCullHint(isActive ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
        }
    }
}
