package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.anim.AnimComposer;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.ChangeAction: the target's model plays its animation named by the action's
 * Value from the start (a model without that animation stays as it is).
 */
public class ActionChangeAction {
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
        AnimComposer composer = findAnimComposer(target.getModel());
        if (composer != null && composer.hasAnimClip(action.getValue())) {
            composer.setCurrentAction(action.getValue());
            composer.setGlobalSpeed(1);
        }
    }

    /** The first animation control in spatial's tree; null for a model without animations. */
    static AnimComposer findAnimComposer(Spatial spatial) {
        AnimComposer composer = spatial.getControl(AnimComposer.class);
        if (composer == null && spatial instanceof Node) {
            for (Spatial child : ((Node) spatial).getChildren()) {
                composer = findAnimComposer(child);
                if (composer != null) {
                    break;
                }
            }
        }
        return composer;
    }
}
