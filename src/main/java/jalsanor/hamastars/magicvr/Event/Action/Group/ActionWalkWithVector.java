/*
 * Starts a walk along a direction vector for the members of a group, with speed and duration taken
 * from the action's first and second number entries. act resolves the vector once through
 * VectorAttr, relative to the executing model, then finds the first group whose identifier matches
 * the target group ID and passes it to walkWithVector. walkWithVector descends into groups that
 * are not combined and gives each leaf model or combined group one WalkWithVector behavior. Before
 * that, it removes the node from the handset and stops moving behaviors through ModelUtility.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

/**
 * walk with vector function for group object
 */
public class ActionWalkWithVector {
    
    /**
     *
     * @param actionObject action information
     * @param target modelNode that execute this action
     */
    public static void act(ActionObject actionObject, ModelNode target) {
        VectorObject vectorObject = actionObject.getVectorList().get(0);
        // Speed is index 0 and duration is index 1 of the number list; both are read before the
        // vector null check.
        float speed = actionObject.getNumberList().get(0).getNumberValue();
        float duration = actionObject.getNumberList().get(1).getNumberValue();
        if (vectorObject != null) {
            for (GroupNode group : GlobalData.groupObjectList.keySet()) {
                if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                    Vector3f vector = VectorAttr.getVector(vectorObject, target);
                    // When the vector cannot be resolved, the matching group is still found but
                    // nothing starts, and the loop ends.
                    if (vector != null) {
                        walkWithVector(group, duration, vector, speed);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Walk with vector function
     *
     * @param object walking object
     * @param duration duration for walking
     * @param movingDirection moving direction
     * @param speed walking speed
     */
    private static void walkWithVector(ModelNode object, float duration, Vector3f movingDirection, float speed) {
        WalkWithVector currentWalkWithVectorBehavior = null;

        boolean breakFunction = true;
        if (object instanceof GroupNode) {
            GroupNode group = (GroupNode) object;
            if (!group.getIsCombineAll()) {
                for (ModelNode child : GlobalData.groupObjectList.get(group)) {
                    // Every member receives the same Vector3f instance, so all members of a
                    // non-combined group walk in the same direction at the same speed for the same
                    // duration.
                    walkWithVector(child, duration, movingDirection, speed);
                }
                breakFunction = false;
            }
        }

        if (breakFunction) {
            ModelUtility.removeFromHandset(object);
            ModelUtility.stopMovingBehavior(object, WalkWithVector.class.getName());
            // find walk with vector behavior
            if (object.getRepeatedlyUpdateList() != null) {
                for (int i = 0; i < object.getRepeatedlyUpdateList().size(); i++) {
                    if (object.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                        currentWalkWithVectorBehavior = (WalkWithVector) object.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
            // find walk with vector behavior
            if (currentWalkWithVectorBehavior == null && object.getNewRepeatedlyUpdateList() != null) {
                for (int i = 0; i < object.getNewRepeatedlyUpdateList().size(); i++) {
                    if (object.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                        currentWalkWithVectorBehavior = (WalkWithVector) object.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if (currentWalkWithVectorBehavior == null) {
                WalkWithVector walkWithVector = new WalkWithVector();
                walkWithVector.setDuration(duration);
                walkWithVector.setModelNode(object);
                walkWithVector.setMovingDirection(movingDirection);
                walkWithVector.setSpeed(speed);

                // add update object into updateObject list
                object.addRepeatedlyUpdateObject(walkWithVector);
            } else {
                // reuse walk with vector behavior
                currentWalkWithVectorBehavior.reset();
                // A reused behavior is reconfigured in place rather than added again, and the
                // model is registered through Utility so its update list is processed.
                currentWalkWithVectorBehavior.setDuration(duration);
                currentWalkWithVectorBehavior.setModelNode(object);
                currentWalkWithVectorBehavior.setMovingDirection(movingDirection);
                currentWalkWithVectorBehavior.setSpeed(speed);

                // Setting the start time to GlobalData.previousElapsedTime makes the reused
                // behavior count its duration again from the last recorded elapsed time.
                currentWalkWithVectorBehavior.setStartTime(GlobalData.previousElapsedTime);

                // add update object into updateObject list
                Utility.addModelIntoRequireUpdateObjectList(object);
            }
        }
    }
}
