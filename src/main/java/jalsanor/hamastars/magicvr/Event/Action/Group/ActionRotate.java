package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;

import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;

/**
 * Rotates the group named by the action, either instantly or over a duration taken from the
 * action's first number.
 */
public class ActionRotate {

    /**
     * Function for implementing the rotate command for group.
     * @param object: the base object stores the essential information for rotating.
     * @param player: the wand node.
     */

    public static void act(ActionObject object, ModelNode player) {
        RotateObject rotateObject = object.getRotate();

        // A missing rotate entry, or a rotation that resolves to null, makes the command do
        // nothing.
        if (rotateObject != null) {
            // Get required parameters for execution the command.
            Quaternion rotationQ = RotateAttr.getRotation(rotateObject, player);

            if (rotationQ != null) {
                for (GroupNode groupObject : GlobalData.groupObjectList.keySet()) {
                    // Find the group.
                    if (groupObject.getIdentifier().equals(object.getTargetGroupID())) {
                        float time = 0.0f;
                        if (object.getNumberList() != null) {
                            // Only the first number is read, as the duration; with no number list
                            // the rotation is instant.
                            time = object.getNumberList().get(0).getNumberValue();
                        }

                        rotate(groupObject, time, rotationQ, rotateObject);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Function for rotating the object or group object.
     */

    private static void rotate(ModelNode rotatedObject, float time, Quaternion rotationQ, RotateObject rotateObject) {
        // Stays true when this node itself should be rotated; cleared once its members have been
        // handled instead.
        boolean flag = true;

        // For a group that is not combined, each member is rotated instead of the group itself.
        if (rotatedObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) rotatedObject;
            if (!groupObject.getIsCombineAll()) {
                for (ModelNode node : GlobalData.groupObjectList.get(groupObject)) {
                    // Each member is passed rotationQ itself; an axisRotate composes it with the
                    // member's own rotation below.
                    rotate(node, time, rotationQ, rotateObject);
                }
                flag = false;
            }
        }
        if (flag) {
            // Instant action.
            if (time == 0.0f) {
                // Stop the rotating action which is occurring.
                ModelUtility.stopRotateBehavior(rotatedObject);
                if (rotateObject.getType().equals("axisRotate")) {
                    // "axisRotate" composes rotationQ onto the current rotation (current *
                    // rotationQ); any other type sets rotationQ as the absolute rotation.
                    rotatedObject.setRotation(rotatedObject.getRotation().mult(rotationQ));
                } else {
                    rotatedObject.setRotation(rotationQ);
                }
                // Only nodes with physics enabled and an entry in the rigid body map get their
                // collision body reset.
                if (rotatedObject.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(rotatedObject)) {
                    ModelUtility.resetModelCollisionBody(rotatedObject);
                }
            }
            // Update each frame action.
            else {
                // Stop the existing rotating action.
                ModelUtility.stopRotateBehavior(rotatedObject, ModelRotation.class.getName());

                // At most one rotation object per node is reused: the active list is searched
                // first, then the pending list.
                ModelRotation existingRotation = null;

                // Search the requiring repeatedly update list.
                if (rotatedObject.getRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < rotatedObject.getRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = rotatedObject.getRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelRotation) {
                            existingRotation = (ModelRotation) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // Search the initialization repeatedly update list.
                if (existingRotation == null && rotatedObject.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < rotatedObject.getNewRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = rotatedObject.getNewRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelRotation) {
                            existingRotation = (ModelRotation) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // A new object gets neither a start time nor an explicit registration here; only
                // addRepeatedlyUpdateObject is called.
                if (existingRotation == null) {
                    ModelRotation modelRotation = new ModelRotation();
                    modelRotation.setDuration(time);
                    modelRotation.setModelNode(rotatedObject);
                    if (rotateObject.getType().equals("axisRotate")) {
                        modelRotation.setRotateQuaternion(rotatedObject.getRotation().mult(rotationQ));
                    } else {
                        modelRotation.setRotateQuaternion(rotationQ);
                    }

                    rotatedObject.addRepeatedlyUpdateObject(modelRotation);
                } else {
                    // reset() runs before the setters, so whatever it clears cannot undo the new
                    // duration and target.
                    existingRotation.reset();
                    existingRotation.setDuration(time);
                    existingRotation.setModelNode(rotatedObject);
                    if (rotateObject.getType().equals("axisRotate")) {
                        // The running rotation was stopped above, so an axisRotate target is built
                        // from whatever rotation the node has now.
                        existingRotation.setRotateQuaternion(rotatedObject.getRotation().mult(rotationQ));
                    } else {
                        existingRotation.setRotateQuaternion(rotationQ);
                    }

                    // Add the repeatly update object into repeatedly update list.
                    rotatedObject.addRepeatedlyUpdateObject(existingRotation);

                    // Record the time which adding into repeatedly update list.
                    existingRotation.setStartTime(GlobalData.previousElapsedTime);

                    // Add the model object into require update object list.
                    Utility.addModelIntoRequireUpdateObjectList(rotatedObject);
                }
            }
        }
    }
}
