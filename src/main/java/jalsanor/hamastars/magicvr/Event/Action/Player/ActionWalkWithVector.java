/*
 * Starts the local player walking along a vector from the action's XML data: the first number is
 * the speed and the second the duration, and a new player WalkWithVector updater with these values
 * is added to GlobalData.selfPlayer.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionWalkWithVector {

    public static void act(ActionObject aObject, ModelNode hostNodeObj, HandsetNode handsetObj) {

        VectorObject vectorXml = aObject.getVectorList().get(0);

        // Both numbers are read before the vector is checked, so an action with fewer than two
        // numbers throws here.
        float speed = aObject.getNumberList().get(0).getNumberValue();

        float duration = aObject.getNumberList().get(1).getNumberValue();

        if(vectorXml != null) {

            Vector3f vector = VectorAttr.getVector(vectorXml, hostNodeObj);

            if(vector != null) {

                // Earlier walk updaters on the player are not removed, so this one is added
                // alongside any that already exist.
                WalkWithVector walkWithVector = new WalkWithVector();
                walkWithVector.setDuration(duration);
                walkWithVector.setPlayerObject(GlobalData.selfPlayer);
                walkWithVector.setMovingDirection(vector);
                walkWithVector.setSpeed(speed);

                GlobalData.selfPlayer.addRepeatedlyUpdateObject(walkWithVector);
            }
        }
    }
}
