package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.Throw: the target flies off along the first Vector at the first Number's
 * speed (units a second) and falls under gravity until it touches another scene object (those it
 * touched when thrown count once it has left them). A destructible object it touches fires
 * Event.Trigger.Object.AnObjectGotHit (with the thrown object's identifier) and is removed; any
 * other stops it where it is.
 */
public class ActionThrow {
    /** Gravity, in units a second squared (as jME physics has it). */
    private static final float GRAVITY = 9.81f;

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
        if (action.getVectorList() == null || action.getNumberList() == null) {
            return;
        }
        Vector3f direction = VectorAttr.getVector(action.getVectorList().get(0), triggeredObj);
        if (direction == null || direction.lengthSquared() == 0) {
            return;
        }
        ModelUtility.removeFromHandset(target);
        ModelUtility.stopMovingBehavior(target);
        target.addRepeatedlyUpdateObject(new Flight(target, direction.normalize().multLocal(action.getNumberList().get(0).getNumberValue())));
    }

    /** One throw: moves the object a frame at a time from the frame after the action. */
    private static class Flight extends RepeatedlyUpdateBasedObject {
        private final ModelNode thrown;
        private final Vector3f velocity;
        /** The objects touched when thrown, until the flight leaves them. */
        private final List<ModelNode> leaving = new ArrayList<ModelNode>();
        private long lastTime = -1;

        Flight(ModelNode thrown, Vector3f velocity) {
            this.thrown = thrown;
            this.velocity = velocity;
            for (ModelNode other : GlobalData.objectList) {
                if (touches(other)) {
                    leaving.add(other);
                }
            }
        }

        private boolean touches(ModelNode other) {
            return other != thrown && other.getParent() != null && thrown.getWorldBound().intersects(other.getWorldBound());
        }

        @Override
        public void act() {
            if (lastTime < 0) {
                lastTime = GlobalData.previousElapsedTime;
            }
            float seconds = (GlobalData.elapsedTime - lastTime) / 1000f;
            lastTime = GlobalData.elapsedTime;
            velocity.y -= GRAVITY * seconds;
            thrown.setLocation(thrown.getLocation().add(velocity.mult(seconds)));
            for (ModelNode other : new ArrayList<ModelNode>(GlobalData.objectList)) {
                if (!touches(other)) {
                    leaving.remove(other);
                } else if (!leaving.contains(other)) {
                    thrown.removeRepeatedlyUpdateObject(this);
                    if (GlobalData.destructibleList.contains(other)) {
                        TriggerEventBased.checkTrigger("Event.Trigger.Object.AnObjectGotHit", other, thrown.getIdentifier());
                        ActionRemove.remove(other);
                    }
                    return;
                }
            }
        }
    }
}
