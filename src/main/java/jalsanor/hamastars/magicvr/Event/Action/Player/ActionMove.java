/*
 * Moves the local player to a location taken from the action's XML data, either at once or over a
 * duration. Any player WalkWithVector updaters already on GlobalData.selfPlayer are removed first.
 * With zero duration the player is placed on the first surface of GlobalData.physicalNode below
 * the target; otherwise a new player WalkWithVector is added with speed and direction derived from
 * the player's current location.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionMove {

    public static void act(ActionObject aObject, ModelNode hostNodeObj) {

        LocationObject locationXml = aObject.getLocationList().get(0);

        if(locationXml != null) {

            Vector3f location = LocationAttr.getLocation(locationXml, hostNodeObj);

            // Duration stays 0 when the action has no number list, which selects the instant move.
            float duration = 0;

            if(aObject.getNumberList() != null) {

                duration = aObject.getNumberList().get(0).getNumberValue();
            }

            if(location != null) {

                if(GlobalData.selfPlayer.getRepeatedlyUpdateList() != null) {

                    for(RepeatedlyUpdateBasedObject obj : GlobalData.selfPlayer.getRepeatedlyUpdateList()) {

                        if(obj instanceof jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector) {

                            GlobalData.selfPlayer.removeRepeatedlyUpdateObject(obj);
                        }
                    }
                }

                if(duration == 0) {

                    // The ray starts one thousandth of a unit above the target and points straight
                    // down, so a surface exactly at the target height is still hit.
                    Ray ray = new Ray(location.add(0, 1f/1000f, 0), new Vector3f(0, -1, 0));

                    CollisionResults colResults = new CollisionResults();
                    GlobalData.physicalNode.collideWith(ray, colResults);

                    Vector3f intersectionPoint;

                    // The closest contact is the highest surface under the ray's start; with no
                    // hit, the raw target location is used.
                    if(colResults.size() > 0) {

                        intersectionPoint = colResults.getClosestCollision().getContactPoint();

                    } else {

                        intersectionPoint = location;
                    }

                    GlobalData.selfPlayer.setLocation(intersectionPoint);

                } else {

                    // compute speed and direction
                    float speed = (float)MathUtility.getDistance(GlobalData.selfPlayer.getLocation(), location)/duration;

                    // Adding the negated current location subtracts it from the target, and
                    // normalising leaves a unit direction.
                    Vector3f direction = new Vector3f(location.add(GlobalData.selfPlayer.getLocation().mult(-1))).normalize();

                    jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector walkWithVector = new jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector();
                    walkWithVector.setDuration(duration);
                    walkWithVector.setPlayerObject(GlobalData.selfPlayer);
                    walkWithVector.setMovingDirection(direction);
                    walkWithVector.setSpeed(speed);

                    GlobalData.selfPlayer.addRepeatedlyUpdateObject(walkWithVector);
                }
            }
        }
    }
}
