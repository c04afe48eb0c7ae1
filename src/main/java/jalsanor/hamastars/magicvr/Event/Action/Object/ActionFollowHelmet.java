package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

/**
 * Action for following helmet in an object event
 *
 */
public class ActionFollowHelmet {

    /**
     * act method for model following helmet action
     * 
     * @param currentActionObject
     *            XML data parse list
     * @param eventNode
     *            receive user input event node
     */
    public static void act(ActionObject currentActionObject, ModelNode eventNode) {

        // some important parse set for decide model to change
        ObjectObject currentObjectObject = currentActionObject.getObjectList() == null ? null
                : currentActionObject.getObjectList().get(0);
        // All four inputs are required.
        LocationObject locationObject = currentActionObject.getLocationList() == null ? null
                : currentActionObject.getLocationList().get(0);
        ScaleObject scaleObject = currentActionObject.getScale();
        RotateObject rotateObject = currentActionObject.getRotate();

        if ((locationObject != null) && (currentObjectObject != null) && (scaleObject != null)
                && (rotateObject != null)) {

            // use util class method to decide model and set location
            Node enentObjectNode = ObjectAttr.getObject(currentObjectObject, eventNode);
            Vector3f setLocation = LocationAttr.getLocation(locationObject, eventNode);

            // use util class method to set rotate
            Quaternion rotation = RotateAttr.getRotation(rotateObject, eventNode);
            // use util class method to set scale
            Vector3f finalSizeScale = ScaleAttr.getScale(scaleObject, enentObjectNode, eventNode);

            if ((setLocation != null) && (enentObjectNode != null) && (rotation != null) && (finalSizeScale != null)) {

                // only model nodes can follow the helmet
                if (enentObjectNode instanceof ModelNode) {

                    ModelNode modelNode = (ModelNode) enentObjectNode;

                    // some model combined with others it cannot remove
                    if (!modelNode.getIsCombined()) {

                        // remove all updateList data
                        ModelUtility.resetState(modelNode);

                        // remove model physics
                        ModelUtility.removeModelPhysics(modelNode);

                        // Animations and physics are cleared first, so neither can move the model
                        // away from the location set here.
                        modelNode.setLocation(setLocation);

                        // set model size based on the xml data
                        if (currentObjectObject.getType().equals("normalObject")) {

                            modelNode.setScale(finalSizeScale);

                            // fit model bounding box into the xml size
                        } else {

                            // get model absolute size
                            BoundingBox modelBox = (BoundingBox) modelNode.getWorldBound();

                            // Extents are half sizes, hence the factor 2. The world bound must be
                            // a BoundingBox, since any other bound type fails the cast above.
                            Vector3f worldScale = modelNode.getWorldScale();
                            float xFinalScale = finalSizeScale.x * worldScale.x / (modelBox.getXExtent() * 2);
                            float yFinalScale = finalSizeScale.y * worldScale.y / (modelBox.getYExtent() * 2);
                            float zFinalScale = finalSizeScale.z * worldScale.z / (modelBox.getZExtent() * 2);

                            // select minimum size
                            float finalScale = Math.min(Math.min(xFinalScale, yFinalScale), zFinalScale);
                            // The smallest ratio keeps the proportions and fits all three axes.
                            // For example, a target of (2,1,2) for a box of (4,1,1) gives 0.5, 1
                            // and 2, so the scale is 0.5.
                            modelNode.setScale(finalScale);

                        }

                        modelNode.setRotation(rotation);

                        // Attaching to the head node makes the model follow the helmet, with its
                        // transform now relative to that node.
                        GlobalData.selfPlayer.getPlayerNode().getHeadNode().attachChild(modelNode);
                    }
                }
            }
        }
    }
}
