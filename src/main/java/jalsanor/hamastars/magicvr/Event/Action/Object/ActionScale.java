/*
 * Carries out a scale action: the first listed object and the action's scale setting are resolved,
 * and the resolved vector acts as a per-axis factor on the node's current scale. A zero duration
 * sets the new scale at once and rebuilds the collision body of a registered physics node. Any
 * other duration gives the target scale to a ModelScale updater, reusing one already in the node's
 * current or pending repeatedly-update list. The factor, not the resulting scale, is reported to
 * the server together with the duration.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionScale {
    /**
     * Only the first object of the list is scaled, and the list must not be empty. ScaleAttr is
     * called with the resolved node before that node is checked for null.
     */
    public static void act(ActionObject mActionObject, ModelNode mModelNode) {
        ScaleObject resultScaleObject = mActionObject.getScale();
        List<ObjectObject> objectList = mActionObject.getObjectList();

        ObjectObject scaleObject = objectList.get(0);

        // 有縮放的設定資訊才執行
        if (resultScaleObject != null && scaleObject != null) {
            Node mSpatial = ObjectAttr.getObject(scaleObject, mModelNode);
            Vector3f changeScale = ScaleAttr.getScale(resultScaleObject, mSpatial, mModelNode);

            // The duration is taken from the first number.
            float time = 0;
            // When a number list is present, its first value is the duration; otherwise 0 makes
            // the change immediate.
            if (mActionObject.getNumberList() != null) {
                time = mActionObject.getNumberList().get(0).getNumberValue();
            }

            if (changeScale != null && mSpatial != null && mSpatial instanceof ModelNode) {
                ModelNode mModel = (ModelNode) mSpatial;
                // Vector3f.mult(Vector3f) multiplies per component, so a scale of (1,2,1) with
                // factor (2,2,2) becomes (2,4,2). Both branches apply this absolute target.
                Vector3f newScale = mModel.getScale().mult(changeScale);

                // 如果時間為0代表立即改變
                if (time == 0) {
                    // 停止相應縮放行為
                    ModelUtility.stopScaleBehavior(mModel);

                    // 直接縮放
                    mModel.setScale(newScale);

                    // 如果有指定重力，碰撞也要一起換掉
                    if (mModel.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(mModel)) {
                        ModelUtility.resetModelCollisionBody(mModel);
                    }
                } else {
                    // 停止相應縮放行為
                    ModelUtility.stopScaleBehavior(mModel, ModelScale.class.getName());

                    // 查找有無物件在update list中
                    ModelScale result = null;
                    // 查看是否在old repeatedly update list中
                    if (mModel.getRepeatedlyUpdateList() != null) {
                        // The lookup runs after stopScaleBehavior has been called with
                        // ModelScale's class name and takes the first ModelScale in the current
                        // list. The pending list is searched only when nothing was found here.
                        for (int i = 0; i < mModel.getRepeatedlyUpdateList().size(); i++) {
                            if (mModel.getRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                                result = (ModelScale) mModel.getRepeatedlyUpdateList().get(i);
                                break;
                            }
                        }
                    }

                    // 查看是否在new repeatedly update list中
                    if (result == null && mModel.getNewRepeatedlyUpdateList() != null) {
                        for (int i = 0; i < mModel.getNewRepeatedlyUpdateList().size(); i++) {
                            if (mModel.getNewRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                                result = (ModelScale) mModel.getNewRepeatedlyUpdateList().get(i);
                                break;
                            }
                        }
                    }

                    // A new ModelScale receives the absolute target scale, not the factor, and is
                    // registered through addRepeatedlyUpdateObject.
                    if (result == null) {
                        // Create new one and start scaling.
                        result = new ModelScale();

                        // 設定縮放倍率
                        result.setDuration(time);
                        result.setModelNode(mModel);
                        result.setScaleVector(newScale);

                        mModel.addRepeatedlyUpdateObject(result);
                    } else {
                        // Reset the object again.
                        result.reset();

                        result.setDuration(time);
                        result.setModelNode(mModel);
                        result.setScaleVector(newScale);
                        // A reused ModelScale restarts from GlobalData.previousElapsedTime, and
                        // its node is queued through Utility instead of the updater being added
                        // again.
                        result.setStartTime(GlobalData.previousElapsedTime);
                        Utility.addModelIntoRequireUpdateObjectList(mModel);
                    }
                }

                // Send message to server.
                SendMessage.sendTCPMessage(new ObjectState(
                        mModel, time,
                        null, null, changeScale, null, false
                ).toEncodedString());
            }
        }
    }
}
