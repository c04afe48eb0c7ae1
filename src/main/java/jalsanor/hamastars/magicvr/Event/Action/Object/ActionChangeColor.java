/*
 * Sets the color of the model picked by an action's first object entry, either at once or
 * gradually. The color comes from the action's color string and the duration from its first
 * number. A duration of zero sets the color directly after taking ModelChangeColor entries off the
 * node's update list. Any other duration configures one ModelChangeColor updater, reusing one
 * found in the node's update list or new update list before creating another. Either way the new
 * state is then sent to other players over TCP.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * Action for changing model color change in an object event
 *
 */
public class ActionChangeColor {

    /**
     * act method for model color change action
     * 
     * @param currentActionObject
     *            XML data parse list
     * @param eventNode
     *            receive user input event node
     */
    public static void act(ActionObject currentActionObject, ModelNode eventNode) {

        // some important parse set for decide model to change
        List<ObjectObject> objectList = currentActionObject.getObjectList();
        // Only the first object entry is read, so the list must hold at least one entry; get(0) on
        // an empty list throws.
        ObjectObject currentObjectObject = objectList.get(0);

        if (currentObjectObject != null) {

            // use util class method to decide model to change
            Node enentObjectNode = ObjectAttr.getObject(currentObjectObject, eventNode);
            // A null color or a null node makes the check below skip the whole action, including
            // the network message.
            ColorRGBA objectColor = Utility.stringToColor(currentActionObject.getColor());

            // control model change color duration
            float duration = 0f;

            // Only the first number counts. With no number list the duration stays 0, which takes
            // the immediate branch.
            if (currentActionObject.getNumberList() != null) {

                NumberObject numberObject = currentActionObject.getNumberList().get(0);

                // reset the value by the XML data
                duration = numberObject.getNumberValue();
            }

            if ((objectColor != null) && (enentObjectNode != null)) {

                // only model nodes can change color
                if (enentObjectNode instanceof ModelNode) {

                    ModelNode modelNode = (ModelNode) enentObjectNode;

                    // duration = 0 means just change model color immediately
                    if (duration == 0f) {

                        // remove all operation that change model color
                        if (modelNode.getRepeatedlyUpdateList() != null) {

                            // Taking ModelChangeColor entries off the list keeps a gradual change
                            // that is still running from going on after the color has been set
                            // directly.
                            for (RepeatedlyUpdateBasedObject repeatedObject : modelNode.getRepeatedlyUpdateList()) {

                                if (repeatedObject instanceof ModelChangeColor) {

                                    modelNode.removeRepeatedlyUpdateObject(repeatedObject);

                                }
                            }
                        }

                        // This path leaves the node's new update list untouched. Only entries
                        // already in the main update list are removed first.
                        modelNode.setObjectColor(objectColor);

                        // duration != 0 means change model color smoothly
                    } else {

                        // Example: a number of 1.5 takes this branch. If the node already holds a
                        // ModelChangeColor, that updater is retargeted over 1.5 instead of a
                        // second one being created.
                        ModelChangeColor changeColor = null;

                        if (modelNode.getRepeatedlyUpdateList() != null) {

                            for (int counter = 0; counter < modelNode.getRepeatedlyUpdateList().size(); counter++) {

                                if (modelNode.getRepeatedlyUpdateList().get(counter) instanceof ModelChangeColor) {

                                    changeColor = (ModelChangeColor) modelNode.getRepeatedlyUpdateList().get(counter);

                                    break;

                                }
                            }
                        }

                        // The new update list is searched only when the main list had no
                        // ModelChangeColor.
                        if ((changeColor == null) && (modelNode.getNewRepeatedlyUpdateList() != null)) {

                            for (int counter2 = 0; counter2 < modelNode.getNewRepeatedlyUpdateList()
                                    .size(); counter2++) {

                                if (modelNode.getNewRepeatedlyUpdateList().get(counter2) instanceof ModelChangeColor) {

                                    changeColor = (ModelChangeColor) modelNode.getNewRepeatedlyUpdateList()
                                            .get(counter2);

                                    break;

                                }
                            }
                        }

                        // setting the Color by the XML data
                        if (changeColor == null) {

                            ModelChangeColor newModelChangeColor = new ModelChangeColor();

                            newModelChangeColor.setDuration(duration);
                            newModelChangeColor.setModelNode(modelNode);
                            newModelChangeColor.setColor(objectColor);

                            // A fresh updater goes through addRepeatedlyUpdateObject, so it needs
                            // no start time or registration here, unlike the reuse path.
                            modelNode.addRepeatedlyUpdateObject(newModelChangeColor);

                            // prevent too much create object
                        } else {

                            changeColor.reset();

                            changeColor.setDuration(duration);
                            changeColor.setModelNode(modelNode);
                            changeColor.setColor(objectColor);

                            // make this update immediately
                            changeColor.setStartTime(GlobalData.previousElapsedTime);

                            // The reused updater never passes through addRepeatedlyUpdateObject,
                            // so the model is registered for updates here instead.
                            Utility.addModelIntoRequireUpdateObjectList(modelNode);

                        }
                    }

                    // The message carries only the model, duration and color, with location,
                    // rotation and scale left null. The final flag is false, while the
                    // continuous-state action sends true.
                    SendMessage.sendTCPMessage(new ObjectState(modelNode, duration, null, null, null, objectColor,
                            false).toEncodedString());

                }
            }
        }
    }
}
