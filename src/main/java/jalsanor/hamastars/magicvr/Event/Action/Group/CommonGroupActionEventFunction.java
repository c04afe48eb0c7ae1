package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Common method of group action such as create group, cancel group
 */

public class CommonGroupActionEventFunction {
    
    /**
     * Create group for all object through the action
     *
     * @param group the group that needs to be created
     * @return List of object need to add the update list
     */
    public static List<ModelNode> createGroup(GroupNode group) {
        // The group transform is reset to identity so the member offsets set below are not rotated
        // or scaled by the group.
        group.setLocation(Vector3f.ZERO);
        group.setRotation(new Quaternion(0, 0, 0, 1));
        group.setScale(1.0f);

        List<ModelNode> modelList = GlobalData.groupObjectList.get(group);
        // find center point of group
        Vector3f position = new Vector3f(0, 0, 0);
        // Center is the mean world translation; members at (0,0,0) and (2,4,0) give (1,2,0).
        for (int i = 0; i < modelList.size(); i++) {
            position.x += modelList.get(i).getWorldTranslation().x;
            position.y += modelList.get(i).getWorldTranslation().y;
            position.z += modelList.get(i).getWorldTranslation().z;
        }
        // An empty list leaves the center at the origin instead of dividing by zero.
        if (modelList.size() > 0) {
            position = position.divide(modelList.size());
        }

        // Every member is detached, but only visible ones are re-attached to the group; hidden
        // ones stay detached and are still returned.
        for (ModelNode model : modelList) {
            // The offset from the center keeps the world position; (2,4,0) becomes (1,2,0)
            // under a group at (1,2,0).
            Vector3f offset = model.getWorldTranslation().add(position.mult(-1.0f));
            model.removeFromParent();
            if (model.getIsVisible()) {
                model.setLocation(offset);
                group.getModel().attachChild(model);
            }
        }
        group.setLocation(position);

        return modelList;
    }

    /**
     * cancel group for all object through the action
     *
     * @param modelList the object list that needs to be cancelled
     */
    public static void cancelGroup(List<ModelNode> modelList) {
        for (ModelNode model : modelList) {
            // World values are copied before detaching so the model keeps its placement.
            model.setLocation(model.getWorldTranslation());
            model.setScale(model.getModel().getWorldScale());
            model.setRotation(model.getModel().getWorldRotation());
            model.removeFromParent();
            // A model with no parent node is left detached.
            if (model.getParentNode() != null) {
                model.getParentNode().attachChild(model);
            }
        }
    }
}
