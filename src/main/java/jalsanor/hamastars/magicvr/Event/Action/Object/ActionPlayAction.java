package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.anim.AnimComposer;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.PlayAction: the target's paused animation goes on; when none is set, the
 * animation named by the action's Value starts.
 */
public class ActionPlayAction {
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
        AnimComposer composer = ActionChangeAction.findAnimComposer(target.getModel());
        if (composer == null) {
            return;
        }
        if (composer.getCurrentAction() == null && composer.hasAnimClip(action.getValue())) {
            composer.setCurrentAction(action.getValue());
        }
        composer.setGlobalSpeed(1);
    }
}
