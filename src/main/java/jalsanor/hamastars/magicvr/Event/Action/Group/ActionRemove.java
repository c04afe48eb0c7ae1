package jalsanor.hamastars.magicvr.Event.Action.Group;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionRemove {

    /**
     * Function for implementing the remove command.
     * @param object: essential information for the command.
     */

    public static void act(ActionObject object) {
        // Only the first group whose identifier matches is removed; if none matches, nothing
        // changes.
        for (GroupNode groupObject : GlobalData.groupObjectList.keySet()) {
            // Find the object.
            if (groupObject.getIdentifier().equals(object.getTargetGroupID())) {
                // Create the new object.
                List<ModelNode> posList = CommonGroupActionEventFunction.createGroup(groupObject);

                // Cancel group.
                CommonGroupActionEventFunction.cancelGroup(posList);

                // Remove the new object from world.
                for (ModelNode node : posList) {
                    // Each node returned for the group is taken out of the world before the group
                    // node itself is removed.
                    ModelUtility.removeFromWorld(node);
                }

                // Remove the group object from world.
                ModelUtility.removeFromWorld(groupObject);

                // Remove group from the group list.
                GlobalData.groupObjectList.remove(groupObject);
                // Breaking right after the map removal keeps the loop from advancing over the key
                // set it just changed.
                break;
            }
        }
    }

}
