package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

/**
 * Scales the group named by the action, instantly or over a duration taken from the action's first
 * number.
 */
public class ActionScale {
    /**
     * Function for implementing the scale command for group.
     * @param object: the base object stores the essential information for scaling.
     * @param player: the wand node.
     */

    public static void act(ActionObject object, ModelNode player) {

        ScaleObject scaleObject = object.getScale();

        if (scaleObject != null) {
            for (GroupNode groupObject : GlobalData.groupObjectList.keySet()) {
                // Find the group.
                if (groupObject.getIdentifier().equals(object.getTargetGroupID())) {
                    // Get required parameters for execution the command.
                    Vector3f scaleVector = ScaleAttr.getScale(scaleObject, groupObject, player);

                    float time = 0.0f;
                    if (object.getNumberList() != null) {
                        time = object.getNumberList().get(0).getNumberValue();
                    }

                    // A null scale skips the change, but the loop still stops at the first
                    // matching group.
                    if (scaleVector != null) {
                        scale(groupObject, time, scaleVector);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Function for scaling the object or group object.
     */

    private static void scale(ModelNode scaledObject, float time, Vector3f scaleVector) {
        boolean flag = true;

        // For a group that is not combined, each member is scaled instead of the group itself.
        if (scaledObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) scaledObject;
            if (!groupObject.getIsCombineAll()) {
                for (ModelNode node : GlobalData.groupObjectList.get(groupObject)) {
                    // Every member gets the same factor and multiplies it into its own scale.
                    scale(node, time, scaleVector);
                }
                flag = false;
            }
        }
        if (flag) {
            // Instant action.
            if (time == 0.0f) {
                // Scaling is multiplicative per axis: current (2, 2, 2) with factor (0.5, 1, 3)
                // gives (1, 2, 6).
                Vector3f resultVector = scaledObject.getScale().mult(scaleVector);
                ModelUtility.stopScaleBehavior(scaledObject);
                scaledObject.setScale(resultVector);
            }
            // Update each frame action.
            else {
                // Stop the existing scaling action.
                ModelUtility.stopScaleBehavior(scaledObject, ModelScale.class.getName());

                ModelScale existingScale = null;

                // Search the requiring repeatedly update list.
                if (scaledObject.getRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < scaledObject.getRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = scaledObject.getRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelScale) {
                            existingScale = (ModelScale) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // Search the initialization repeatedly update list.
                if (existingScale == null && scaledObject.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < scaledObject.getNewRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = scaledObject.getNewRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelScale) {
                            existingScale = (ModelScale) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // The target is the node's scale at this moment times the factor, so repeated
                // commands compound.
                Vector3f resultVector = scaledObject.getScale().mult(scaleVector);

                if (existingScale == null) {
                    ModelScale modelScale = new ModelScale();
                    modelScale.setDuration(time);
                    modelScale.setModelNode(scaledObject);
                    modelScale.setScaleVector(resultVector);

                    // A new object gets neither a start time nor an explicit registration here.
                    scaledObject.addRepeatedlyUpdateObject(modelScale);
                } else {
                    // Unlike the rotate action, the reused scale object is not added to the update
                    // list again; only the node is registered.
                    existingScale.reset();
                    existingScale.setDuration(time);
                    existingScale.setModelNode(scaledObject);
                    existingScale.setScaleVector(resultVector);

                    // Record the time which adding into repeatedly update list.
                    existingScale.setStartTime(GlobalData.previousElapsedTime);

                    // Add the model object into require update object list.
                    Utility.addModelIntoRequireUpdateObjectList(scaledObject);
                }
            }
        }
    }


}
