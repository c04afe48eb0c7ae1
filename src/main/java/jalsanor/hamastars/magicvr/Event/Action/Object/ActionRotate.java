/*
 * Carries out a rotate action by resolving the first listed object and the action's rotate setting
 * into a target Quaternion for a ModelNode. With the axisRotate type the target is composed onto
 * the node's current rotation; any other type replaces that rotation outright. A zero duration
 * applies the rotation at once. Any other duration configures a ModelRotation updater, reusing one
 * already in the node's current or pending repeatedly-update list. Both paths then report the
 * final rotation and the duration to the server as an ObjectState.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Quaternion;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;

public class ActionRotate {
    /**
     * The object list must hold at least one entry because get(0) runs before the null checks, and
     * only its first object is rotated.
     */
    public static void act(ActionObject mActionObject, ModelNode mModelNode) {
        RotateObject resultRotateObject = mActionObject.getRotate();
        List<ObjectObject> objectList = mActionObject.getObjectList();

        ObjectObject objectObject = objectList.get(0);

        if (resultRotateObject != null && objectObject != null) {
            Node mSpatial = ObjectAttr.getObject(objectObject, mModelNode);

            // The duration is taken from the first number.
            float time = 0;
            // When a number list is present, its first value is the duration; otherwise 0 keeps
            // the rotation instantaneous.
            if (mActionObject.getNumberList() != null) {
                time = mActionObject.getNumberList().get(0).getNumberValue();
            }

            if (mSpatial != null && mSpatial instanceof ModelNode) {
                ModelNode moveModelNode = (ModelNode) mSpatial;

                // The rotation is resolved with both the event's node and the node being turned. A
                // null result ends the action before anything is changed or sent.
                Quaternion resultRotation = RotateAttr.getRotation(resultRotateObject, mModelNode, moveModelNode);

                if (resultRotation != null) {
                    // Type - rotate 直接旋轉度數，axis rotate 則是在原始基礎上在旋轉。
                    if (resultRotateObject.getType().equals("axisRotate")) {
                        Quaternion last = moveModelNode.getRotation();
                        // The result is current times resolved, so a node already turned 90
                        // degrees about Y that is given another 90 degrees about Y ends at 180
                        // degrees. This composed value is what gets applied and sent.
                        resultRotation = last.mult(resultRotation);
                    }

                    // 如果時間為0代表立即改變
                    if (time == 0) {
                        // 停止相應旋轉行為
                        ModelUtility.stopRotateBehavior(moveModelNode);

                        // 重置旋轉
                        moveModelNode.setRotation(resultRotation);

                        // 如果物件有碰撞，重新把碰撞套用在這個上面
                        if (moveModelNode.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(moveModelNode)) {
                            ModelUtility.resetModelCollisionBody(moveModelNode);
                        }
                    } else {
                        // 停止相應旋轉行為
                        ModelUtility.stopRotateBehavior(moveModelNode,  ModelRotation.class.getName());

                        // 查找有無物件在update list中
                        ModelRotation result = null;
                        // 查看是否在old repeatedly update list中
                        if (moveModelNode.getRepeatedlyUpdateList() != null) {
                            // The lookup runs after stopRotateBehavior has been called with
                            // ModelRotation's class name and takes the first ModelRotation in the
                            // current list. The pending list below is checked only when none was
                            // found here.
                            for (int i = 0; i < moveModelNode.getRepeatedlyUpdateList().size(); i++) {
                                if (moveModelNode.getRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                                    result = (ModelRotation) moveModelNode.getRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }

                        // 查看是否在new repeatedly update list中
                        if (result == null && moveModelNode.getNewRepeatedlyUpdateList() != null) {
                            for (int i = 0; i < moveModelNode.getNewRepeatedlyUpdateList().size(); i++) {
                                if (moveModelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                                    result = (ModelRotation) moveModelNode.getNewRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }

                        // A new ModelRotation gets its duration, node and the final target
                        // quaternion, then is registered through addRepeatedlyUpdateObject.
                        if (result == null) {
                            // 產生旋轉
                            result = new ModelRotation();

                            // 設定數值
                            result.setDuration(time);
                            result.setModelNode(moveModelNode);
                            result.setRotateQuaternion(resultRotation);

                            // 加入現在可移動物件數值中
                            moveModelNode.addRepeatedlyUpdateObject(result);
                        } else {
                            // 重置旋轉
                            result.reset();

                            // 設定數值
                            result.setDuration(time);
                            result.setModelNode(moveModelNode);
                            result.setRotateQuaternion(resultRotation);

                            // 加入現在可移動物件數值中
                            moveModelNode.addRepeatedlyUpdateObject(result);

                            // The reused rotation has already been re-added through
                            // addRepeatedlyUpdateObject. It is then restarted from
                            // GlobalData.previousElapsedTime and its node is queued on the
                            // require-update list through Utility.
                            result.setStartTime(GlobalData.previousElapsedTime);
                            Utility.addModelIntoRequireUpdateObjectList(moveModelNode);
                        }
                    }

                    // Send message to server.
                    SendMessage.sendTCPMessage(new ObjectState(
                            moveModelNode, time,
                            null, resultRotation, null, null, false
                    ).toEncodedString());
                }
            }
        }
    }
}
