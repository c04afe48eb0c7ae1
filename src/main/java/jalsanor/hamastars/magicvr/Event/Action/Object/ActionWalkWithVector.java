/*
 * Starts a model walking along a vector for a set time, locally and by a message to the server.
 * act resolves the target model and the direction from the action's XML data, reads speed as the
 * first number and duration as the second, calls action, then sends an ObjectWalkWithVector with
 * the same values and GlobalData.previousElapsedTime as start time. action takes the model off the
 * handset, stops its WalkWithVector behaviour, then reuses a WalkWithVector updater already held
 * in the model's update lists or creates and registers a new one.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectWalkWithVector;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionWalkWithVector {

    public static void act(ActionObject aObject, ModelNode hostNodeObj) {

        VectorObject vectorXml = aObject.getVectorList().get(0);

        ObjectObject objectXml = aObject.getObjectList().get(0);

        // Number 0 is speed and number 1 is duration; both are read before any null check, so an
        // action with fewer than two numbers throws here.
        float speed = aObject.getNumberList().get(0).getNumberValue();

        float duration = aObject.getNumberList().get(1).getNumberValue();

        if(vectorXml != null && objectXml != null) {

            Node node = ObjectAttr.getObject(objectXml, hostNodeObj);

            Vector3f vector = VectorAttr.getVector(vectorXml, hostNodeObj);

            if(vector != null && node != null && node instanceof ModelNode) {

                ModelNode modelNode = (ModelNode) node;

                // The same start time goes to the local call and to the server message, so both
                // time the walk from one instant.
                ActionWalkWithVector.action(modelNode, duration, vector, speed, GlobalData.previousElapsedTime);

                // send message to server
                ObjectWalkWithVector walkWithVector = new ObjectWalkWithVector(modelNode, duration, vector, speed, GlobalData.previousElapsedTime);
                SendMessage.sendTCPMessage(walkWithVector.toEncodedString());
            }
        }
    }

    /**
     * the execution logic of this action
     *
     * @param model the moving model
     * @param duration the duration of walking
     * @param direction the direction of walking
     * @param speed the speed of walking
     */
    public static void action(ModelNode model, float duration, Vector3f direction, float speed, long startTime) {

        // Release from the handset comes before any walk state is touched.
        ModelUtility.removeFromHandset(model);

        // stop previous modeling walk movement
        ModelUtility.stopMovingBehavior(model, WalkWithVector.class.getName());

        WalkWithVector walkWithVector = null;

        // Searches the model's update list for an existing WalkWithVector, and searches the
        // new-updater list only when none is found there.
        if(model.getRepeatedlyUpdateList() != null) {

            for(int j = 0; j < model.getRepeatedlyUpdateList().size(); j++) {

                if(model.getRepeatedlyUpdateList().get(j) instanceof WalkWithVector) {

                    walkWithVector = (WalkWithVector)model.getRepeatedlyUpdateList().get(j);
                    break;
                }
            }
        }

        if(walkWithVector == null && model.getNewRepeatedlyUpdateList() != null) {

            for(int j = 0; j < model.getNewRepeatedlyUpdateList().size(); j++) {

                if(model.getNewRepeatedlyUpdateList().get(j) instanceof WalkWithVector) {

                    walkWithVector = (WalkWithVector)model.getNewRepeatedlyUpdateList().get(j);
                    break;
                }
            }
        }

        if(walkWithVector == null) {

            // No updater was found, so a fresh one is configured and handed to
            // addRepeatedlyUpdateObject.
            walkWithVector = new WalkWithVector();
            walkWithVector.setDuration(duration);
            walkWithVector.setModelNode(model);
            walkWithVector.setMovingDirection(direction);
            walkWithVector.setSpeed(speed);
            walkWithVector.setStartTime(startTime);

            model.addRepeatedlyUpdateObject(walkWithVector);

        } else {

            // The reused updater is reset before its fields are overwritten, so it starts over
            // with the new direction, speed, duration and start time; the model is then queued
            // again through addModelIntoRequireUpdateObjectList.
            walkWithVector.reset();

            walkWithVector.setDuration(duration);
            walkWithVector.setModelNode(model);
            walkWithVector.setMovingDirection(direction);
            walkWithVector.setSpeed(speed);
            walkWithVector.setStartTime(startTime);

            Utility.addModelIntoRequireUpdateObjectList(model);
        }
    }
}
