/*
 * Detaches the models of one group from whatever they are attached to and leaves them where they
 * currently appear in the world. The target group is looked up by identifier in
 * GlobalData.groupObjectList. A group combined into one node is handled as a single node;
 * otherwise each member model is handled in turn. For each node, the world translation, rotation
 * and scale are written into its stored transform before it is detached and reattached under its
 * parent node. Its collision body is rebuilt when physics is enabled.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * follow helmet stop function
 */
public class ActionStopFollowHelmet {

    /**
     * @param actionObject action information
     * @param object following model
     */
    public static void act(ActionObject actionObject, ModelNode object) {
        for (GroupNode group : GlobalData.groupObjectList.keySet()) {
            if (group.getIdentifier().equals(actionObject.getTargetGroupID())) {
                // A combined group is only moved when getIsCombined is false; otherwise nothing
                // happens for it.
                if (group.getIsCombineAll()) {
                    if (!group.getIsCombined()) {
                        // World values are read while the node is still attached, so they must be
                        // captured before removeFromParent changes them.
                        group.setLocation(group.getWorldTranslation());
                        group.setRotation(group.getModel().getWorldRotation());
                        group.setLocalRotation(new Quaternion(0, 0, 0, 1));
                        group.setScale(group.getModel().getWorldScale());
                        group.removeFromParent();

                        group.getParentNode().attachChild(group);

                        if (group.getIsPhysicalEnabled()) {
                            ModelUtility.resetModelCollisionBody(group);
                        }
                    }
                } else {
                    List<ModelNode> modelList = GlobalData.groupObjectList.get(group);
                    for (int j = 0; j < modelList.size(); j++) {
                        modelList.get(j).setLocation(modelList.get(j).getWorldTranslation());
                        modelList.get(j).setRotation(modelList.get(j).getModel().getWorldRotation());
                        modelList.get(j).setLocalRotation(new Quaternion(0, 0, 0, 1));
                        modelList.get(j).setScale(modelList.get(j).getModel().getWorldScale());
                        modelList.get(j).removeFromParent();

                        modelList.get(j).getParentNode().attachChild(modelList.get(j));

                        if (modelList.get(j).getIsPhysicalEnabled()) {
                            ModelUtility.resetModelCollisionBody(modelList.get(j));
                        }
                    }
                }
                break;
            }
        }
    }
}
