/*
 * Saves the world pose of a model found through the action's first object, detaches it, reattaches
 * it under the node its getParentNode returns, and then resets its collision body; combined models
 * are left as they are.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionStopFollowHelmet {

    public static void act(ActionObject aObject, ModelNode hostNodeObj) {

        // get(0) assumes the action lists at least one object; an empty list throws here, before
        // the null check below.
        ObjectObject objectXml = aObject.getObjectList().get(0);

        if(objectXml != null) {

            Node objectNode = ObjectAttr.getObject(objectXml, hostNodeObj);

            if(objectNode != null && objectNode instanceof ModelNode) {

                ModelNode modelNode = (ModelNode)objectNode;

                if(modelNode.getIsCombined() == false) {

                    // Copies the model's world location, rotation and scale, so the pose
                    // survives being detached and attached again.
                    modelNode.setLocation(modelNode.getWorldTranslation().clone());

                    modelNode.setRotation(modelNode.getModel().getWorldRotation());

                    modelNode.setScale(modelNode.getModel().getWorldScale());

                    // The model leaves its current scene parent and is then attached under the
                    // node it records as its parent node, carrying the pose saved above.
                    modelNode.removeFromParent();
                    modelNode.getParentNode().attachChild(modelNode);

                    // Runs after re-attachment, so the collision body is reset for the model at
                    // its new place in the scene graph.
                    ModelUtility.resetModelCollisionBody(modelNode);
                }
            }
        }
    }
}
