/*
 * Applies a combined state change from an event. A target location, scale, rotation and optional
 * RGBA colour are resolved for the first listed object and passed to changeObjectState, which
 * either applies them at once or schedules one updater per changed property. changeObjectState is
 * public and accepts null for any target, so callers may pass only some properties, and each
 * non-null target is handled on its own. A timed change reuses an updater of the same class found
 * in the node's current or pending repeatedly-update list and restarts it from
 * GlobalData.previousElapsedTime. act then reports the whole resolved state to the server.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionState {
    /**
     * sourceModel is the node the event runs for and is passed to every resolver, while
     * modifyModel is the node being changed. Location, object, scale and rotate settings must all
     * be present. The location and object lists need at least one entry because get(0) runs first,
     * and only the first entry of each is used.
     */
    public static void act(ActionObject mActionObject, ModelNode sourceModel) {
        LocationObject resultLocationObject = mActionObject.getLocationList().get(0);
        ScaleObject resultScaleObject = mActionObject.getScale();
        RotateObject resultRotateObject = mActionObject.getRotate();
        ObjectObject sourceObject = mActionObject.getObjectList().get(0);

        // If there has null object return.
        if (resultLocationObject != null
                && sourceObject != null
                && resultScaleObject != null
                && resultRotateObject != null) {

            Node modifyModel = ObjectAttr.getObject(sourceObject, sourceModel);

            Vector3f resultLocation = LocationAttr.getLocation(resultLocationObject, sourceModel);
            Vector3f resultScale = ScaleAttr.getScale(resultScaleObject, modifyModel, sourceModel);

            ColorRGBA resultColor = null;
            // The colour is parsed only when the string contains a comma and splits into at least
            // four parts, read as red, green, blue and alpha. So "0.5,1,0,1" gives
            // ColorRGBA(0.5,1,0,1), while "1,0,0" leaves the colour null and no colour change
            // happens. Parts beyond the fourth are ignored, and a part that is not a number makes
            // Float.parseFloat throw NumberFormatException.
            if (mActionObject.getColor().contains(",")) {
                String[] colorInt = mActionObject.getColor().split(",");
                if (colorInt.length >= 4) {
                    resultColor = new ColorRGBA(
                            Float.parseFloat(colorInt[0]),
                            Float.parseFloat(colorInt[1]),
                            Float.parseFloat(colorInt[2]),
                            Float.parseFloat(colorInt[3])
                    );
                }
            }

            // The duration is taken from the first number.
            float time = 0;
            // When a number list is present, its first value is the duration; otherwise 0 selects
            // the immediate path in changeObjectState.
            if (mActionObject.getNumberList() != null) {
                time = mActionObject.getNumberList().get(0).getNumberValue();
            }

            // If source model, source location and source scale can't be null, start to execute the state.
            if (resultLocation != null && modifyModel != null && resultScale != null && modifyModel instanceof ModelNode) {
                ModelNode targetNode = (ModelNode) modifyModel;

                // The node is taken out of the handset before its rotation is resolved or any
                // state is changed.
                ModelUtility.removeFromHandset(targetNode);
                Quaternion resultRotation = RotateAttr.getRotation(resultRotateObject, sourceModel, targetNode);

                if (resultRotation != null) {
                    // 如果執行旋轉的話，就需要把原旋轉與要旋轉的做內部相乘
                    if (resultRotateObject.getType().equals("axisRotate")) {
                        Quaternion last = targetNode.getRotation();
                        // The result is current times resolved, and this composed rotation is what
                        // both changeObjectState and the server message receive.
                        resultRotation = last.mult(resultRotation);
                    }

                    // Location is passed as a world-space point and scale as a factor;
                    // changeObjectState turns them into an offset and an absolute scale.
                    changeObjectState(targetNode, time, resultLocation, resultScale, resultRotation, resultColor);

                    // Send message to server.
                    SendMessage.sendTCPMessage(new ObjectState(
                            targetNode, time,
                            resultLocation, resultRotation, resultScale, resultColor, true
                    ).toEncodedString());
                }
            }
        }
    }

    /**
     * Any target may be null to leave that property untouched. targetLocation is a world-space
     * point and targetScale a per-axis factor on the current scale, while targetRotate and
     * targetColor are final values. A needTime of 0 applies everything immediately, and any other
     * value becomes the duration given to each updater.
     */
    public static void changeObjectState(ModelNode needChangeObject, float needTime, Vector3f targetLocation, Vector3f targetScale, Quaternion targetRotate, ColorRGBA targetColor) {
        Vector3f finalLocation = null;
        if (targetLocation != null) {
            // The offset is the target minus the current world position, taken before resetState
            // runs below: a node at (2,0,0) sent to (5,1,0) gets an offset of (3,1,0).
            finalLocation = targetLocation.add(needChangeObject.getWorldTranslation().mult(-1));
        }

        Vector3f finalScale = null;
        if (targetScale != null) {
            // This is a per-component product, so a scale of (1,1,1) with factor (2,3,1) gives
            // (2,3,1); it is computed once and shared by both paths.
            finalScale = needChangeObject.getScale().mult(targetScale);
        }

        // If time equals to 0, change immediately and return.
        if (needTime == 0) {
            // Change all state immediately.
            ModelUtility.resetState(needChangeObject);

            if (targetLocation != null) {
                // The offset computed before resetState is added to the node's getLocation()
                // value, so it measures from where the node stood when the call began.
                needChangeObject.setLocation(needChangeObject.getLocation().add(finalLocation));
            }

            if (targetScale != null) {
                needChangeObject.setScale(finalScale);
            }

            if (targetRotate != null) {
                needChangeObject.setRotation(targetRotate);
            }

            // 如果有指定重力，碰撞也要一起換掉
            if (needChangeObject.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(needChangeObject)) {
                // The collision body is rebuilt only after position, scale and rotation are all
                // set, so it reflects the final transform, and only for a physics-enabled node
                // already in the rigid-body map.
                ModelUtility.resetModelCollisionBody(needChangeObject);
            }

            // Change the color.
            if (targetColor != null) {
                // The colour is set last because it needs no physics update.
                needChangeObject.setObjectColor(targetColor);
            }

            // Returning here keeps the timed updaters below from being scheduled for an immediate
            // change.
            return;
        }

        // If has target scale.
        // Delete old update in repeatedly list.
        if (targetScale != null) {
            // The timed path handles scale, location, rotation and colour in that order, each only
            // when its target is non-null. The ModelScale-named stop call runs before the lookup.
            ModelUtility.stopScaleBehavior(needChangeObject, ModelScale.class.getName());

            // Find object is in update list.
            // Find is in old update list.
            ModelScale result = null;
            // The first ModelScale in the current list is taken, and the pending list is searched
            // only when none was found there.
            if (needChangeObject.getRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                        result = (ModelScale) needChangeObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // Find is in new update list.
            if (result == null && needChangeObject.getNewRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getNewRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getNewRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                        result = (ModelScale) needChangeObject.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // A new updater receives the absolute finalScale computed at the top, not the raw
            // factor.
            if (result == null) {
                // Create new one and start scaling.
                result = new ModelScale();

                // 設定縮放倍率
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setScaleVector(finalScale);

                needChangeObject.addRepeatedlyUpdateObject(result);
            } else {
                // Reset the object again.
                result.reset();

                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setScaleVector(finalScale);
                // A reused updater restarts from GlobalData.previousElapsedTime, and its node is
                // queued through Utility instead of the updater being added again.
                result.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(needChangeObject);
            }
        }

        // Has target location.
        if (targetLocation != null) {
            // Count distance and speed.
            double distance = MathUtility.getDistance(needChangeObject.getWorldTranslation(), targetLocation);
            // Speed is the distance over the duration. Going from (0,0,0) to (6,0,8) is 10 units,
            // which over 2 time units gives a speed of 5.
            float speed = (float) distance / needTime;

            // Calculate moving direction
            Vector3f direction = new Vector3f(targetLocation.add(needChangeObject.getWorldTranslation().mult(-1))).normalize();

            // 停止該物件的其他移動
            ModelUtility.stopMovingBehavior(needChangeObject, WalkWithVector.class.getName());

            // Find object is in update list.
            // Find is in old update list.
            WalkWithVector result = null;
            // The walker lookup runs after the WalkWithVector-named stop call and checks the
            // current list first, then the pending list.
            if (needChangeObject.getRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                        result = (WalkWithVector) needChangeObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // Find is in new update list.
            if (result == null && needChangeObject.getNewRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getNewRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                        result = (WalkWithVector) needChangeObject.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // A new walker gets the duration, node, unit direction and speed and is registered
            // through addRepeatedlyUpdateObject.
            if (result == null) {
                // Create new one and start walk with vector.
                result = new WalkWithVector();
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setMovingDirection(direction);
                result.setSpeed(speed);

                // Add into repeatedly update object list.
                needChangeObject.addRepeatedlyUpdateObject(result);
            } else {
                // Reset the object again.
                result.reset();
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setMovingDirection(direction);
                result.setSpeed(speed);
                // A reused walker continues toward the new target from
                // GlobalData.previousElapsedTime once its node is queued through Utility.
                result.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(needChangeObject);
            }
        }

        // Has target rotate.
        if (targetRotate != null) {
            // stop rotate behavior first.
            ModelUtility.stopRotateBehavior(needChangeObject, ModelRotation.class.getName());

            // 查找有無現在轉向物件
            ModelRotation result = null;
            // The rotation lookup runs after the ModelRotation-named stop call and takes the first
            // ModelRotation from the current list, then from the pending list.
            if (needChangeObject.getRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                        result = (ModelRotation) needChangeObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // 查看是否在new repeatedly update list中
            if (result == null && needChangeObject.getNewRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getNewRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getNewRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                        result = (ModelRotation) needChangeObject.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // A new ModelRotation is given the final targetRotate, which for axisRotate has
            // already been composed by the caller.
            if (result == null) {
                // 產生旋轉
                result = new ModelRotation();

                // 設定數值
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setRotateQuaternion(targetRotate);

                // 加入現在可移動物件數值中
                needChangeObject.addRepeatedlyUpdateObject(result);
            } else {
                // 重置旋轉
                result.reset();

                // 設定數值
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setRotateQuaternion(targetRotate);

                // 加入現在可移動物件數值中
                needChangeObject.addRepeatedlyUpdateObject(result);
                // The reused rotation has just been re-added through addRepeatedlyUpdateObject; it
                // is then restarted from GlobalData.previousElapsedTime and its node is queued
                // through Utility.
                result.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(needChangeObject);
            }
        }

        // Change the color.
        // Reuse the node's change color object if it already has one.
        if (targetColor != null) {
            // No stop call runs before this lookup. The current list is searched first, then the
            // pending list.
            ModelChangeColor result = null;
            if (needChangeObject.getRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                        result = (ModelChangeColor) needChangeObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if (result == null && needChangeObject.getNewRepeatedlyUpdateList() != null) {
                for (int i = 0; i < needChangeObject.getNewRepeatedlyUpdateList().size(); i++) {
                    if (needChangeObject.getNewRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                        result = (ModelChangeColor) needChangeObject.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // A new ModelChangeColor gets the duration, node and target colour, then is registered
            // through addRepeatedlyUpdateObject.
            if (result == null) {
                // Generate new one.
                result = new ModelChangeColor();

                // 設定變色資料
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setColor(targetColor);

                // 加入現在可移動物件數值中
                needChangeObject.addRepeatedlyUpdateObject(result);
            } else {
                // Reset the object.
                result.reset();

                // 設定變色資料
                result.setDuration(needTime);
                result.setModelNode(needChangeObject);
                result.setColor(targetColor);
                // A reused colour updater restarts from GlobalData.previousElapsedTime, and its
                // node is queued through Utility instead of the updater being added again.
                result.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(needChangeObject);
            }
        }
    }
}
