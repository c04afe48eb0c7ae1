/*
 * Applies a state command to one group, found by identifier among the keys of
 * GlobalData.groupObjectList, by setting its location, scale, rotation and, when given, its color,
 * all over one shared duration. For a group that isn't combined, move, scale and rotate recurse
 * into each member; for a combined group they act on the group node itself. changeColor recurses
 * into the members of any group. A duration of zero applies each change at once, while a positive
 * duration hands it to a per-frame update object, reusing one already queued on the node where
 * there is one.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionState {
    /***
     * Function for implementing the state command for group object.
     * @param object: group object which stores all required information.
     */

    public static void act(ActionObject object, ModelNode player) {
        // Only the first location entry is used.
        LocationObject locationObject = object.getLocationList().get(0);
        ScaleObject scaleObject = object.getScale();
        RotateObject rotateObject = object.getRotate();

        // All three parts are required; if any is missing the whole command does nothing, color
        // included.
        if (locationObject != null && scaleObject != null && rotateObject != null) {
        	// Get required parameters for execution the command.

            Vector3f locationVector = LocationAttr.getLocation(locationObject, player);
            // The rotation is worked out once here, before the group lookup, so every member of an
            // uncombined group receives the same quaternion.
            Quaternion rotationQ = RotateAttr.getRotation(rotateObject, player);
            // Stays null unless a usable color string is found below, and a null color means the
            // color step is skipped.
            ColorRGBA colorRGBA = null;
            
            // Called with null in the model slot, so the scale is derived without reference to the
            // target group.
            Vector3f scaleVector = ScaleAttr.getScale(scaleObject, null, player);

            // The color is read as comma-separated red, green, blue and alpha floats: "1,0,0,1"
            // gives opaque red. A string without a comma leaves the color null.
            if(object.getColor().contains(",")){
            	String []array = object.getColor().split(",");
            	// Fewer than four parts leaves the color null, and parts past the fourth are
            	// ignored; a part that isn't a number makes Float.parseFloat throw
            	// NumberFormatException.
            	if(array.length >= 4){
            		colorRGBA = new ColorRGBA(Float.parseFloat(array[0]), Float.parseFloat(array[1]), Float.parseFloat(array[2]), Float.parseFloat(array[3]));
            	}
            }

            // The duration is the first number of the action, with zero meaning instant. A null
            // number list therefore makes every change below instant.
            float time = 0.0f;
            if (object.getNumberList() != null) {
                time = object.getNumberList().get(0).getNumberValue();
            }

            // A null from any of the three attribute helpers cancels the whole command, so the
            // group is never left partly changed.
            if (locationVector != null && rotationQ != null && scaleVector != null) {
                // Identifiers are compared with equals, and the loop stops at the first match, so
                // only one group is affected even if several share an identifier.
                for (GroupNode groupObject : GlobalData.groupObjectList.keySet()) {
                    // Find the group.
                    if (groupObject.getIdentifier().equals(object.getTargetGroupID())) {
                        // All four changes share one time value, so timed changes run side by side
                        // over the same duration rather than one after another.
                        move(groupObject, time, locationVector, object);
                        scale(groupObject, time, scaleVector);
                        rotate(groupObject, time, rotationQ, rotateObject);
                        
                        // Color is optional, unlike the other three changes.
                        if(colorRGBA != null){
                        	changeColor(groupObject, time, colorRGBA);
                        }

                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Function for moving the object or group object.
     */

    private static void move(ModelNode movingObject, float time, Vector3f locationVector, ActionObject object) {
        // Stays true when this node itself should be moved: a plain model, or a combined group
        // that moves as one node.
        boolean flag = true;

        // For a group that is not combined, each member is moved instead of the group itself.
        if (movingObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) movingObject;
            if (!groupObject.getIsCombineAll()) {
            	// Each member is moved toward the same world location, so uncombined members all
            	// end up at one point.
            	for (ModelNode node : GlobalData.groupObjectList.get(groupObject)) {
                    move(node, time, locationVector, object);
            	}
            	// The group node itself is left where it is once its members have been handled.
            	flag = false;
            }
        }

        // Reached for plain models and for combined groups.
        if (flag) {
            // Instant action.
            if (time == 0) {
                // With no locked axis the target is used unchanged; otherwise
                // Utility.lockedAxisResult adjusts it for this node.
                Vector3f resultVector = locationVector;
                // An empty string means no axis is locked.
                if (!object.getLockedAxis().equals("")) {
                    resultVector = Utility.lockedAxisResult(resultVector, object.getLockedAxis(), movingObject);
                }

                // Remove object from handset.
                ModelUtility.removeFromHandset(movingObject);

                // Stop the existing move action.
                ModelUtility.stopMovingBehavior(movingObject);

                // The offset is taken in world space (target minus world position) and then added
                // to the local translation. Example: world position (2,0,0), local position
                // (1,0,0) and target (5,0,0) give an offset of (3,0,0) and a new local position of
                // (4,0,0).
                Vector3f deltaVector = resultVector.add(movingObject.getWorldTranslation().mult(-1));
                movingObject.setLocation(movingObject.getLocalTranslation().add(deltaVector));
            }
            // Update each frame action.
            else {
                // Reassigning the parameter is local to this call, so sibling members in the
                // recursion still receive the original target.
                if (!object.getLockedAxis().equals("")) {
                	locationVector = Utility.lockedAxisResult(locationVector, object.getLockedAxis(), movingObject);
                }

                // Speed is distance over duration, so the node covers the full distance in exactly
                // the given time: a distance of 10 over a time of 2 gives a speed of 5.
                float speed = (float) MathUtility.getDistance(movingObject.getWorldTranslation(), locationVector) / time;
                // The direction is the unit vector from the current world position toward the
                // target, so step length comes only from speed.
                Vector3f movingDirection = new Vector3f(locationVector.add(movingObject.getWorldTranslation().mult(-1))).normalize();

                // Stop the existing move action.
                ModelUtility.stopMovingBehavior(movingObject, WalkWithVector.class.getName());

                // Looks for a WalkWithVector already attached to the node, first in the active
                // update list and then in the pending one, so it can be reused instead of stacking
                // a second one.
                WalkWithVector existingMove = null;

                // Search the requiring repeatedly update list.
                if (movingObject.getRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < movingObject.getRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = movingObject.getRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof WalkWithVector) {
                            existingMove = (WalkWithVector) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // Search the initialization repeatedly update list.
                if (existingMove == null) {
                    if (movingObject.getNewRepeatedlyUpdateList() != null) {
                        for (int i = 0; i < movingObject.getNewRepeatedlyUpdateList().size(); i++) {
                            RepeatedlyUpdateBasedObject repeatlyUpdatedObject = movingObject.getNewRepeatedlyUpdateList().get(i);

                            if (repeatlyUpdatedObject instanceof WalkWithVector) {
                                existingMove = (WalkWithVector) repeatlyUpdatedObject;
                                break;
                            }
                        }
                    }
                }

                // A new mover is only registered through addRepeatedlyUpdateObject; the reuse
                // branch below resets the existing one and restarts its clock instead.
                if (existingMove == null) {
                    WalkWithVector walkWithVector = new WalkWithVector();

                    walkWithVector.setDuration(time);
                    walkWithVector.setModelNode(movingObject);
                    walkWithVector.setMovingDirection(movingDirection);
                    walkWithVector.setSpeed(speed);

                    movingObject.addRepeatedlyUpdateObject(walkWithVector);
                } else {
                    // reset clears the mover's progress before new parameters are set and its
                    // start time is moved to the last frame time.
                    existingMove.reset();

                    existingMove.setDuration(time);
                    existingMove.setModelNode(movingObject);
                    existingMove.setMovingDirection(movingDirection);
                    existingMove.setSpeed(speed);

                    // Record the time which adding into repeatedly update list.
                    existingMove.setStartTime(GlobalData.previousElapsedTime);

                    // Add the model object into require update object list.
                    Utility.addModelIntoRequireUpdateObjectList(movingObject);
                }
            }
        }
    }

    /**
     * Function for scaling the object or group object.
     */
    private static void scale(ModelNode scaledObject, float time, Vector3f scaleVector) {
        // Same fan-out rule as move: a combined group scales as one node, while an uncombined
        // group scales each member.
        boolean flag = true;

        //	For a group that is not combined, each member is scaled instead of the group itself.
        if (scaledObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) scaledObject;
            if (!groupObject.getIsCombineAll()) {
                for (ModelNode node : GlobalData.groupObjectList.get(groupObject)) {
                    scale(node, time, scaleVector);
                }
                flag = false;
            }
        }
        if (flag) {
            // Instant action.
            if (time == 0.0f) {
                // The scale multiplies the current one component by component, so it is relative:
                // current (1,2,1) times (2,2,2) gives (2,4,2).
                Vector3f resultVector = scaledObject.getScale().mult(scaleVector);
                ModelUtility.stopScaleBehavior(scaledObject);
                scaledObject.setScale(resultVector);
            }
            // Update each frame action.
            else {
                // Stop the existing scale action.
                ModelUtility.stopScaleBehavior(scaledObject, ModelScale.class.getName());

                // Looks for an existing ModelScale, checking the active list and then the pending
                // one.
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

                // The target is computed from the scale at the moment the command runs, so a timed
                // scale ends at current scale times the factor.
                Vector3f resultVector = scaledObject.getScale().mult(scaleVector);

                if (existingScale == null) {
                    ModelScale modelScale = new ModelScale();
                    modelScale.setDuration(time);
                    modelScale.setModelNode(scaledObject);
                    modelScale.setScaleVector(resultVector);

                    scaledObject.addRepeatedlyUpdateObject(modelScale);
                } else {
                    // Reused scalers are reset and restarted from the last frame time rather than
                    // added a second time.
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
    
    /***
     * Function for rotating the object or group object.
     */

    private static void rotate(ModelNode rotatedObject, float time, Quaternion rotationQ, RotateObject rotateObject) {
        // Same fan-out rule as move and scale.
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
                // Stop the existing rotating action.
                ModelUtility.stopRotateBehavior(rotatedObject);
                // "axisRotate" composes the rotation with the node's current rotation; any other
                // type sets rotationQ as the absolute rotation.
                if (rotateObject.getType().equals("axisRotate")) {
                    rotatedObject.setRotation(rotatedObject.getRotation().mult(rotationQ));
                } else {
                    rotatedObject.setRotation(rotationQ);
                }
                // A node with physics enabled and a rigid body in the map gets its collision body
                // reset, so the body follows the new orientation.
                if (rotatedObject.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(rotatedObject)) {
                    ModelUtility.resetModelCollisionBody(rotatedObject);
                }
            }
            // Update each frame action.
            else {
                // Stop the existing rotating action.
                ModelUtility.stopRotateBehavior(rotatedObject, ModelRotation.class.getName());

                // Finds any queued ModelRotation, first in the active list and then in the pending
                // one.
                ModelRotation existingRotation = null;

                if (rotatedObject.getRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < rotatedObject.getRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = rotatedObject.getRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelRotation) {
                            existingRotation = (ModelRotation) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                if (existingRotation == null && rotatedObject.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < rotatedObject.getNewRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = rotatedObject.getNewRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelRotation) {
                            existingRotation = (ModelRotation) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // For "axisRotate" the end rotation is fixed now from the current rotation, so
                // later rotation changes do not alter this target.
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
                    // A reused rotator is reset, given new targets, added to the node again,
                    // restarted from the last frame time and the node is marked as needing
                    // updates.
                    existingRotation.reset();
                    existingRotation.setDuration(time);
                    existingRotation.setModelNode(rotatedObject);
                    if (rotateObject.getType().equals("axisRotate")) {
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
    
    /**
     * Function for changing color of the object or group object.
     */

    private static void changeColor(ModelNode object, float time, ColorRGBA color) {

        // Unlike the other three changes, this always recurses into members, whether or not the
        // group is combined, so the group node itself is never colored.
        if (object instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) object;
            for (ModelNode node : GlobalData.groupObjectList.get(groupObject)) {
                changeColor(node, time, color);
            }
        } else {
            // An instant color change first drops any ModelChangeColor on the active list, so a
            // running fade cannot overwrite the new color on a later frame.
            if (time == 0.0f) {

                // Remove color changing action from the object.
                if (object.getRepeatedlyUpdateList() != null) {
                    for (RepeatedlyUpdateBasedObject updateObject : object.getRepeatedlyUpdateList()) {
                        if (updateObject instanceof ModelChangeColor) {
                            object.removeRepeatedlyUpdateObject(updateObject);
                        }
                    }
                }
                object.setObjectColor(color);
            } else {
                // Searches the active and then the pending update lists for a ModelChangeColor to
                // reuse.
                ModelChangeColor existingColor = null;

                if (object.getRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < object.getRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = object.getRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelChangeColor) {
                            existingColor = (ModelChangeColor) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                if (existingColor == null && object.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < object.getNewRepeatedlyUpdateList().size(); i++) {
                        RepeatedlyUpdateBasedObject repeatlyUpdatedObject = object.getNewRepeatedlyUpdateList().get(i);

                        if (repeatlyUpdatedObject instanceof ModelChangeColor) {
                            existingColor = (ModelChangeColor) repeatlyUpdatedObject;
                            break;
                        }
                    }
                }

                // Only a newly created color changer is registered on the node; a found one is
                // updated where it already sits.
                if (existingColor == null) {
                    ModelChangeColor modelColor = new ModelChangeColor();
                    modelColor.setDuration(time);
                    modelColor.setModelNode(object);
                    modelColor.setColor(color);

                    object.addRepeatedlyUpdateObject(modelColor);
                } else {
                    // Resetting before setting the new color and duration restarts the fade from
                    // the last frame time.
                    existingColor.reset();

                    existingColor.setDuration(time);
                    existingColor.setModelNode(object);
                    existingColor.setColor(color);

                    // Record the time which adding into repeatedly update list.
                    existingColor.setStartTime(GlobalData.previousElapsedTime);

                    // Add the model object into require update object list.
                    Utility.addModelIntoRequireUpdateObjectList(object);
                }
            }
        }
    }

    
    
}
