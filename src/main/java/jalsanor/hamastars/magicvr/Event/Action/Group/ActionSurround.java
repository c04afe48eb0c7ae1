/*
 * Starts a surround behavior on the members of a group, taking the target location and speed from
 * the action. act finds the first group whose identifier matches the target group ID and hands it
 * to surround. surround descends into groups that are not combined and configures one
 * SurroundLocation per leaf model or combined group. Each configured node is first taken out of
 * the handset and has moving behaviors stopped through ModelUtility. An existing SurroundLocation
 * is then reused if one is found, so repeating the action reconfigures the old behavior instead of
 * stacking another.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.SurroundLocation;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

/**
 * Surround function for group object
 */
public class ActionSurround{
    
    /**
     *
     * @param actionObject action information
     * @param target modelNode that execute this action
     */
    public static void act(ActionObject actionObject, ModelNode target){
        LocationObject locationObject = actionObject.getLocationList().get(0);
        NumberObject numberObject = actionObject.getNumberList().get(0);
        // Only the first location entry and the first number entry are used; when either is null,
        // no group is touched.
        if (locationObject != null && numberObject != null) {
            for (GroupNode group : GlobalData.groupObjectList.keySet()) {
                if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                    surround(group, actionObject.getRotateDirection(), numberObject.getNumberValue(), locationObject, target);
                    break;
                }
            }
        }
    }

    /**
     * surround method
     *
     * @param object surrounding object
     * @param rotateDirection rotating direction
     * @param speed rotating speed
     * @param locationObject surrounding location(object or position)
     * @param anObject modelNode that execute this action
     */
    private static void surround(ModelNode object, String rotateDirection, float speed, LocationObject locationObject, ModelNode anObject) {
        SurroundLocation currentFollowBehavior = null;

        boolean breakFunction = true;
        // A group that is not combined is not moved itself: each member listed for it in
        // GlobalData.groupObjectList gets its own behavior, and members that are groups recurse
        // again. For example, a group of three separate models ends up with three SurroundLocation
        // objects sharing the same location and speed.
        if (object instanceof GroupNode) {
            GroupNode group = (GroupNode) object;
            if (!group.getIsCombineAll()) {
                for (ModelNode child : GlobalData.groupObjectList.get(group)) {
                    surround(child, rotateDirection, speed, locationObject, anObject);
                }
                breakFunction = false;
            }
        }

        if (breakFunction) {
            ModelUtility.removeFromHandset(object);
            ModelUtility.stopMovingBehavior(object, SurroundLocation.class.getName());
            // find Surround behavior
            if (object.getRepeatedlyUpdateList() != null) {
                for (int i = 0; i < object.getRepeatedlyUpdateList().size(); i++) {
                    if (object.getRepeatedlyUpdateList().get(i) instanceof SurroundLocation) {
                        currentFollowBehavior = (SurroundLocation) object.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
            // find Surround behavior
            if (currentFollowBehavior == null && object.getNewRepeatedlyUpdateList() != null) {
                for (int i = 0; i < object.getNewRepeatedlyUpdateList().size(); i++) {
                    if (object.getNewRepeatedlyUpdateList().get(i) instanceof SurroundLocation) {
                        currentFollowBehavior = (SurroundLocation) object.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if (currentFollowBehavior == null) {
                // add Surround behavior
                SurroundLocation surroundLocation = new SurroundLocation();
                surroundLocation.setModelNode(object);
                surroundLocation.setRotateDirection(rotateDirection);
                surroundLocation.setSpeed(speed);
                surroundLocation.setLocationObject(locationObject);
                surroundLocation.setAnObject(anObject);

                // add update object into updateObject list
                object.addRepeatedlyUpdateObject(surroundLocation);
            } else {
                // reuse surround behavior
                currentFollowBehavior.reset();
                // After reset, the behavior gets every field set again with the same values a new
                // one would receive. The model is registered with the update list because the
                // behavior is not re-added through addRepeatedlyUpdateObject.
                currentFollowBehavior.setModelNode(object);
                currentFollowBehavior.setRotateDirection(rotateDirection);
                currentFollowBehavior.setSpeed(speed);
                currentFollowBehavior.setLocationObject(locationObject);
                currentFollowBehavior.setAnObject(anObject);

                // add update object into updateObject list
                Utility.addModelIntoRequireUpdateObjectList(object);
            }
        }
    }
}
