/*
 * Carries out a move action from a parsed event. It resolves the first listed object and the first
 * listed location through the event's node, then either places a ModelNode at the target at once
 * or hands the move to a WalkWithVector updater that runs over the action's duration. A timed move
 * reuses a WalkWithVector already in the node's current or pending repeatedly-update list instead
 * of creating another. Both branches then send the node, the duration and the resolved target to
 * the server as an ObjectState over TCP.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionMove {
    /**
     * mModelNode is the node the event runs for and is passed to ObjectAttr and LocationAttr to
     * resolve the references. The location and object lists must each hold at least one entry,
     * because get(0) runs before any null check, and only the first entry of each is used.
     */
    public static void act(ActionObject mActionObject, ModelNode mModelNode) {
        LocationObject resultLocationObject = mActionObject.getLocationList().get(0);
        ObjectObject moveObjectObject = mActionObject.getObjectList().get(0);

        if (resultLocationObject != null && moveObjectObject != null) {
            Node moveObject = ObjectAttr.getObject(moveObjectObject, mModelNode);
            Vector3f resultLocation = LocationAttr.getLocation(resultLocationObject, mModelNode);
            // The duration defaults to 0, which selects the instant branch below. When a number
            // list is present, its first value is the duration and the list must not be empty.
            float time = 0;
            if (mActionObject.getNumberList() != null) {
                time = mActionObject.getNumberList().get(0).getNumberValue();
            }

            if (resultLocation != null && moveObject != null) {
                // Only model nodes can be moved.
                if (moveObject instanceof ModelNode) {
                    ModelNode moveModelNode = (ModelNode) moveObject;
                    // 把物件從手上丟下來
                    ModelUtility.removeFromHandset(moveModelNode);

                    // moveResult is the target that is applied and also the one reported to the
                    // server, so the locked-axis adjustment reaches both.
                    Vector3f moveResult = null;
                    // if has locked axis
                    if (!mActionObject.getLockedAxis().equals("") ) {
                        moveResult = Utility.lockedAxisResult(resultLocation, mActionObject.getLockedAxis(), moveModelNode);
                    } else {
                        // no locked axis
                        moveResult = resultLocation;
                    }

                    // 如果時間為0代表立即改變
                    if (time == 0) {
                        // 停止物件的移動行為
                        ModelUtility.stopMovingBehavior(moveModelNode);

                        //指定物件的位置給他
                        // Offset from the object's current world position to the target (the
                        // locked axes kept): an object at (2,0,0) with (5,1,0) moves by (3,1,0).
                        moveModelNode.setLocation(moveModelNode.getLocalTranslation().add(moveResult.subtract(moveObject.getWorldTranslation())));

                        // 如果物件有碰撞，重新把碰撞套用在這個上面
                        if (moveModelNode.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(moveModelNode)) {
                            ModelUtility.resetModelCollisionBody(moveModelNode);
                        }
                    } else {
                        // Count distance and speed.
                        double distance = MathUtility.getDistance(moveObject.getWorldTranslation(), moveResult);
                        // Speed is the straight-line distance divided by the duration, so covering
                        // 6 units in 2 time units gives a speed of 3.
                        float speed = (float) distance / time;

                        // Calculate moving direction
                        Vector3f direction = new Vector3f(moveResult.add(moveObject.getWorldTranslation().mult(-1))).normalize();

                        // 停止該物件的其他移動
                        ModelUtility.stopMovingBehavior(moveModelNode, WalkWithVector.class.getName());

                        // 查找是否有在update list裡面的walk with vector物件
                        WalkWithVector result = null;
                        // 查看是否有在old repeatedly update list裡面
                        if (moveModelNode.getRepeatedlyUpdateList() != null) {
                            // The lookup runs after stopMovingBehavior has been called for this
                            // node with WalkWithVector's class name. It takes the first
                            // WalkWithVector found in the node's current repeatedly-update list.
                            for (int i = 0; i < moveModelNode.getRepeatedlyUpdateList().size(); i++) {
                                if (moveModelNode.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                                    result = (WalkWithVector) moveModelNode.getRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }

                        // 查看是否在new repeatedly update list中
                        if (result == null && moveModelNode.getNewRepeatedlyUpdateList() != null) {
                            // The pending list is searched only when the current list had none, so
                            // a WalkWithVector already queued there is reused instead of a second
                            // one being created.
                            for (int i = 0; i < moveModelNode.getNewRepeatedlyUpdateList().size(); i++) {
                                if (moveModelNode.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                                    result = (WalkWithVector) moveModelNode.getNewRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }

                        // A fresh walker gets its duration, node, direction and speed and is
                        // handed to the node through addRepeatedlyUpdateObject. No start time is
                        // set on this path.
                        if (result == null) {
                            // Create new one and start walk with vector.
                            result = new WalkWithVector();
                            result.setDuration(time);
                            result.setModelNode(moveModelNode);
                            result.setMovingDirection(direction);
                            result.setSpeed(speed);

                            // Add into repeatedly update object list.
                            moveModelNode.addRepeatedlyUpdateObject(result);
                        } else {
                            // Reset the object again.
                            result.reset();
                            result.setDuration(time);
                            result.setModelNode(moveModelNode);
                            result.setMovingDirection(direction);
                            result.setSpeed(speed);
                            // A reused walker is reset and reconfigured, then restarted from
                            // GlobalData.previousElapsedTime. The node is queued on the
                            // require-update list through Utility instead of the walker being
                            // added again, so the existing walker carries on toward the new
                            // target.
                            result.setStartTime(GlobalData.previousElapsedTime);
                            Utility.addModelIntoRequireUpdateObjectList(moveModelNode);
                        }
                    }

                    // Send message to server
                    SendMessage.sendTCPMessage(new ObjectState(
                            moveModelNode, time,
                            moveResult, null, null, null, true
                    ).toEncodedString());
                }
            }
        }
    }
}
