/*
 * Drives a model picked by the action's first object entry through a list of target states, each
 * giving location, rotation, scale and an optional color. The model is first taken out of the
 * user's hand, and each state is sent to other players before it is applied. States with zero
 * duration are applied at once, and the loop moves on to the next one. The first timed state
 * instead sets up scale, walk, rotation and color updaters on the model. It then puts a copy of
 * the later states at the front of remainingActionList and starts a thread that waits out the
 * duration. That thread hands ActionEventBased.actRemaining back to the jME update thread, and the
 * method returns true to pause the event meanwhile.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.ScenesNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StateObject;

/**
 * Action for model continuous state in an object event
 *
 */
public class ActionContinuousState {

    /**
     * the act method for model Continuous State action
     * 
     * @param event
     *            the event whose actions these are
     * @param currentActionObject
     *            XML data parse list
     * @param eventNode
     *            receive user input event node
     * @param remainingActionList
     *            which XML data do not finish yet
     * @return whether a timed state holds the remaining actions until it ends
     */
    public static boolean act(final EventsObject event, ActionObject currentActionObject, ModelNode eventNode,
            List<ActionObject> remainingActionList) {

        // get XML parse data list
        List stateObjectList = currentActionObject.getStateList();
        // Only the first object entry is used; an empty object list makes get(0) throw. The state
        // list is a raw List, so each element is cast to StateObject in the loop.
        ObjectObject currentObjectObject = currentActionObject.getObjectList().get(0);

        if ((stateObjectList != null) && (currentObjectObject != null)) {

            // use util class method to decide model to change
            Node actionObjectNode = ObjectAttr.getObject(currentObjectObject, eventNode);

            // The instanceof test already rejects null. Nodes that are not ModelNode are left
            // untouched, and the method returns false.
            if ((actionObjectNode != null) && (actionObjectNode instanceof ModelNode)) {

                ModelNode actionObjectModelNode = (ModelNode) actionObjectNode;

                // remove model from user hand
                ModelUtility.removeFromHandset(actionObjectModelNode);

                // iterate state list
                for (int counter = 0; counter < stateObjectList.size(); counter++) {

                    // Each state reads only the first entry of its location list.
                    StateObject state = (StateObject) stateObjectList.get(counter);

                    // use util class method to set location
                    Vector3f setLocation = LocationAttr.getLocation(state.getLocationList().get(0),
                            eventNode);

                    // use util class method to set rotate
                    Quaternion rotation = RotateAttr.getRotation(state.getRotate(), eventNode);
                    // For "axisRotate" the parsed rotation is relative. It is composed onto the
                    // model's current rotation, so the result is the model's present orientation
                    // turned further by the parsed amount. Any other type keeps the parsed
                    // quaternion as the target.
                    if (state.getRotate().getType().equals("axisRotate")) {
                        rotation = actionObjectModelNode.getRotation().mult(rotation);
                    }

                    // use util class method to set scale
                    Vector3f finalScaleSize = ScaleAttr.getScale(state.getScale(), actionObjectNode, eventNode);

                    // set Color to setting color
                    ColorRGBA objectColor = null;
                    // The color is read as comma-separated floats in red, green, blue, alpha
                    // order. For example, "1,0,0,1" gives opaque red. Fewer than four parts or no
                    // comma leave the color null, so the color stays unchanged; parts past the
                    // fourth are ignored. A non-numeric part makes Float.parseFloat throw
                    // NumberFormatException.
                    if (state.getColor().contains(",")) {

                        String[] colorResult = state.getColor().split(",");

                        if (colorResult.length >= 4) {

                            objectColor = new ColorRGBA(Float.parseFloat(colorResult[0]),
                                    Float.parseFloat(colorResult[1]), Float.parseFloat(colorResult[2]),
                                    Float.parseFloat(colorResult[3]));

                        }
                    }

                    // control whole action from XML file tag
                    final float duration;
                    // Only the first number is read. Without a number list the state is applied
                    // instantly.
                    if (state.getNumberList() != null) {
                        duration = state.getNumberList().get(0).getNumberValue();
                    } else {
                        duration = 0f;
                    }

                    // If the location, rotation or scale is null, this state is skipped silently
                    // and the loop goes on. The offset below is target minus world position: a
                    // target of (5,0,0) from (2,0,0) gives (3,0,0). The target scale multiplies
                    // per component: a current scale of (2,2,2) with a factor of (0.5,1,1) becomes
                    // (1,2,2).
                    if ((setLocation != null) && (rotation != null) && (finalScaleSize != null)) {

                        // offset from current location to target location
                        Vector3f changeLoction = setLocation.add(actionObjectNode.getWorldTranslation().mult(-1.0f));

                        // target model size
                        Vector3f changeScale = actionObjectModelNode.getScale().mult(finalScaleSize);

                        // send state to other players
                        SendMessage.sendTCPMessage(new ObjectState(actionObjectModelNode, duration, setLocation,
                                rotation, finalScaleSize, objectColor, true).toEncodedString());

                        // duration != 0 means change model state smoothly
                        if (duration != 0f) {

                            // remove all scale model action
                            ModelUtility.stopScaleBehavior(actionObjectModelNode, ModelScale.class.getName());

                            // The scale updater is looked for first in the main update list, then
                            // in the new update list. A match is reused instead of adding a second
                            // ModelScale.
                            ModelScale changeScaleSize = null;

                            if (actionObjectModelNode.getRepeatedlyUpdateList() != null) {

                                for (int counterScaleBehavior = 0; counterScaleBehavior < actionObjectModelNode
                                        .getRepeatedlyUpdateList().size(); counterScaleBehavior++) {

                                    if (actionObjectModelNode.getRepeatedlyUpdateList()
                                            .get(counterScaleBehavior) instanceof ModelScale) {

                                        changeScaleSize = (ModelScale) actionObjectModelNode.getRepeatedlyUpdateList()
                                                .get(counterScaleBehavior);

                                        break;
                                    }
                                }
                            }

                            if ((changeScaleSize == null) && (actionObjectModelNode
                                    .getNewRepeatedlyUpdateList() != null)) {

                                for (int counterScale = 0; counterScale < actionObjectModelNode
                                        .getNewRepeatedlyUpdateList().size(); counterScale++) {

                                    if (actionObjectModelNode.getNewRepeatedlyUpdateList()
                                            .get(counterScale) instanceof ModelScale) {

                                        changeScaleSize = (ModelScale) actionObjectModelNode
                                                .getNewRepeatedlyUpdateList().get(counterScale);

                                        break;

                                    }
                                }
                            }

                            // setting the scale by the XML data
                            if (changeScaleSize == null) {

                                // A fresh updater receives the absolute target scale, that is, the
                                // current scale times the factor, not the factor alone.
                                ModelScale newModelScale = new ModelScale();

                                newModelScale.setDuration(duration);
                                newModelScale.setModelNode(actionObjectModelNode);
                                newModelScale.setScaleVector(changeScale);

                                actionObjectModelNode.addRepeatedlyUpdateObject(newModelScale);

                                // prevent too much create object
                            } else {

                                // reset clears the reused updater before it is retargeted. Its
                                // start time is the last frame's elapsed time, and the model is
                                // registered for updates because this path skips
                                // addRepeatedlyUpdateObject.
                                changeScaleSize.reset();

                                changeScaleSize.setDuration(duration);
                                changeScaleSize.setModelNode(actionObjectModelNode);
                                changeScaleSize.setScaleVector(changeScale);

                                changeScaleSize.setStartTime(GlobalData.previousElapsedTime);

                                Utility.addModelIntoRequireUpdateObjectList(actionObjectModelNode);

                            }

                            // get model path
                            Vector3f destination = setLocation;
                            // Distance and direction are measured in world space, from the model's
                            // current world translation to the target location.
                            Vector3f currentLocation = actionObjectNode.getWorldTranslation();

                            // calculate distance between two point
                            float moveDistance = (float) MathUtility.getDistance(currentLocation, destination);
                            // Speed is distance over duration, so the walk covers the gap in
                            // exactly that time; 6 units over 2 s gives 3 units per second. The
                            // duration is nonzero in this branch, so this never divides by zero.
                            float moveSpeed = moveDistance / duration;
                            Vector3f movingDirection = new Vector3f(
                                    setLocation.add(actionObjectNode.getWorldTranslation().mult(-1.0f))).normalize();

                            // remove all move model action
                            ModelUtility.stopMovingBehavior(actionObjectModelNode, WalkWithVector.class.getName());

                            // This searches the same two lists, in the same order, as the scale
                            // search above, here for a WalkWithVector.
                            WalkWithVector walkWithVector = null;

                            if (actionObjectModelNode.getRepeatedlyUpdateList() != null) {

                                for (int counterMove = 0; counterMove < actionObjectModelNode
                                        .getRepeatedlyUpdateList().size(); counterMove++) {

                                    if (actionObjectModelNode.getRepeatedlyUpdateList()
                                            .get(counterMove) instanceof WalkWithVector) {

                                        walkWithVector = (WalkWithVector) actionObjectModelNode.getRepeatedlyUpdateList()
                                                .get(counterMove);

                                        break;

                                    }
                                }
                            }

                            if ((walkWithVector == null) && (actionObjectModelNode
                                    .getNewRepeatedlyUpdateList() != null)) {

                                for (int counterWalk = 0; counterWalk < actionObjectModelNode
                                        .getNewRepeatedlyUpdateList().size(); counterWalk++) {

                                    if (actionObjectModelNode.getNewRepeatedlyUpdateList()
                                            .get(counterWalk) instanceof WalkWithVector) {

                                        walkWithVector = (WalkWithVector) actionObjectModelNode
                                                .getNewRepeatedlyUpdateList().get(counterWalk);
                                        break;

                                    }
                                }
                            }

                            // move model
                            if (walkWithVector == null) {

                                // A new walk moves along the unit direction at the computed speed
                                // for the given duration.
                                WalkWithVector newWalk = new WalkWithVector();

                                newWalk.setDuration(duration);
                                newWalk.setModelNode(actionObjectModelNode);
                                newWalk.setMovingDirection(movingDirection);
                                newWalk.setSpeed(moveSpeed);

                                actionObjectModelNode.addRepeatedlyUpdateObject(newWalk);

                                // prevent too much create object
                            } else {

                                // The reused walk is reset, retargeted, restarted from the last
                                // frame's elapsed time and registered for updates, the same way as
                                // the reused scale updater.
                                walkWithVector.reset();

                                walkWithVector.setDuration(duration);
                                walkWithVector.setModelNode(actionObjectModelNode);
                                walkWithVector.setMovingDirection(movingDirection);
                                walkWithVector.setSpeed(moveSpeed);

                                walkWithVector.setStartTime(GlobalData.previousElapsedTime);

                                Utility.addModelIntoRequireUpdateObjectList(actionObjectModelNode);
                            }

                            // use quaternion to control model rotation action
                            ModelUtility.stopRotateBehavior(actionObjectModelNode, ModelRotation.class.getName());

                            // This searches both lists for a ModelRotation, which is reused if
                            // found.
                            ModelRotation changeRotationSetting = null;

                            if (actionObjectModelNode.getRepeatedlyUpdateList() != null) {

                                for (int counterRotate = 0; counterRotate < actionObjectModelNode
                                        .getRepeatedlyUpdateList().size(); counterRotate++) {

                                    if (actionObjectModelNode.getRepeatedlyUpdateList()
                                            .get(counterRotate) instanceof ModelRotation) {

                                        changeRotationSetting = (ModelRotation) actionObjectModelNode
                                                .getRepeatedlyUpdateList().get(counterRotate);

                                        break;

                                    }
                                }
                            }

                            if ((changeRotationSetting == null) && (actionObjectModelNode
                                    .getNewRepeatedlyUpdateList() != null)) {

                                for (int counterRotateSetting = 0; counterRotateSetting < actionObjectModelNode
                                        .getNewRepeatedlyUpdateList().size(); counterRotateSetting++) {

                                    if (actionObjectModelNode.getNewRepeatedlyUpdateList()
                                            .get(counterRotateSetting) instanceof ModelRotation) {

                                        changeRotationSetting = (ModelRotation) actionObjectModelNode
                                                .getNewRepeatedlyUpdateList().get(counterRotateSetting);
                                        break;

                                    }
                                }
                            }

                            // change model to setting rotate direction
                            if (changeRotationSetting == null) {

                                // Both branches pass the same quaternion. For "axisRotate" it
                                // already includes the model's current rotation.
                                ModelRotation newModelRotation = new ModelRotation();

                                newModelRotation.setDuration(duration);
                                newModelRotation.setModelNode(actionObjectModelNode);

                                if (state.getRotate().getType().equals("axisRotate")) {
                                    newModelRotation.setRotateQuaternion(rotation);
                                } else {
                                    newModelRotation.setRotateQuaternion(rotation);
                                }

                                actionObjectModelNode.addRepeatedlyUpdateObject(newModelRotation);

                                // prevent too much create object
                            } else {

                                // The reused rotation is reset and retargeted. It is also passed
                                // to addRepeatedlyUpdateObject before its start time is set and
                                // the model is registered.
                                changeRotationSetting.reset();

                                changeRotationSetting.setDuration(duration);
                                changeRotationSetting.setModelNode(actionObjectModelNode);

                                if (state.getRotate().getType().equals("axisRotate")) {
                                    changeRotationSetting.setRotateQuaternion(rotation);
                                } else {
                                    changeRotationSetting.setRotateQuaternion(rotation);
                                }

                                actionObjectModelNode.addRepeatedlyUpdateObject(changeRotationSetting);

                                changeRotationSetting.setStartTime(GlobalData.previousElapsedTime);

                                Utility.addModelIntoRequireUpdateObjectList(actionObjectModelNode);

                            }

                            // A color updater is set up only when the state's color string parsed
                            // into four values. Otherwise the model keeps its color.
                            if (objectColor != null) {

                                ModelChangeColor changeColor = null;

                                if (actionObjectModelNode.getRepeatedlyUpdateList() != null) {

                                    for (int counterChangeColor = 0; counterChangeColor < actionObjectModelNode
                                            .getRepeatedlyUpdateList().size(); counterChangeColor++) {

                                        if (actionObjectModelNode.getRepeatedlyUpdateList()
                                                .get(counterChangeColor) instanceof ModelChangeColor) {

                                            changeColor = (ModelChangeColor) actionObjectModelNode
                                                    .getRepeatedlyUpdateList().get(counterChangeColor);
                                            break;

                                        }
                                    }
                                }

                                if ((changeColor == null) && (actionObjectModelNode
                                        .getNewRepeatedlyUpdateList() != null)) {

                                    for (int counterColor = 0; counterColor < actionObjectModelNode
                                            .getNewRepeatedlyUpdateList().size(); counterColor++) {

                                        if (actionObjectModelNode.getNewRepeatedlyUpdateList()
                                                .get(counterColor) instanceof ModelChangeColor) {

                                            changeColor = (ModelChangeColor) actionObjectModelNode
                                                    .getNewRepeatedlyUpdateList().get(counterColor);

                                            break;

                                        }
                                    }
                                }

                                // change model color to setting color
                                if (changeColor == null) {

                                    ModelChangeColor newModelChangeColor = new ModelChangeColor();

                                    newModelChangeColor.setDuration(duration);
                                    newModelChangeColor.setModelNode(actionObjectModelNode);
                                    newModelChangeColor.setColor(objectColor);

                                    actionObjectModelNode.addRepeatedlyUpdateObject(newModelChangeColor);

                                    // prevent too much create object
                                } else {

                                    changeColor.reset();

                                    changeColor.setDuration(duration);
                                    changeColor.setModelNode(actionObjectModelNode);
                                    changeColor.setColor(objectColor);

                                    // make this update immediately
                                    changeColor.setStartTime(GlobalData.previousElapsedTime);

                                    Utility.addModelIntoRequireUpdateObjectList(actionObjectModelNode);

                                }
                            }

                            // The states after this one go on in a copy of the action, so the
                            // parsed list stays whole for the next time the event fires.
                            final ActionObject nextStates = new ActionObject(currentActionObject.getType(),
                                    currentActionObject.getValue(), currentActionObject.getColor(),
                                    currentActionObject.getLockedAxis());
                            // The copy keeps the same object entry and only the states after this
                            // one. For example, states A, B, C while A is running give a copy
                            // holding B and C.
                            nextStates.addObject(currentObjectObject);
                            for (int next = counter + 1; next < stateObjectList.size(); next++) {
                                nextStates.addState((StateObject) stateObjectList.get(next));
                            }
                            // The copy goes to the front of the queue at once, so the event does
                            // not finish before the next state has run from it.
                            if (nextStates.getStateList() != null) {
                                // Putting the copy at index 0 makes it the next action to run,
                                // ahead of the other actions still queued.
                                remainingActionList.add(0, nextStates);
                            }
                            // They run only in the scene run they wait in: a scene started again
                            // or left meanwhile runs its own events.
                            final ScenesNode scene = GlobalData.currentScenes;

                            // The wait runs on its own thread, so sleeping here never blocks the
                            // frame loop. Each timed state starts its own thread.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    // If the queue is empty when the thread starts, it exits
                                    // without waiting, and nothing more runs.
                                    if (remainingActionList.size() > 0) {

                                        // The wait is the duration plus four frames. For example,
                                        // a duration of 2 s at tpf 0.016 sleeps 2064 ms before the
                                        // remaining actions run.
                                        // wait for model move to setting location
                                        try {

                                            // changes are applied through
                                            // enqueue, so wait a few more
                                            // update frames
                                            Thread.sleep((long) (((duration
                                                    + (4.0f * GlobalData.tpf)) * 1000.0f)));

                                        } catch (InterruptedException exception) {

                                            // An interrupted sleep is only logged. The remaining
                                            // actions are then still enqueued, just earlier than
                                            // the full wait.
                                            LogUtility.errorLog("ActionWait", "act",
                                                    "InterruptedException: " + exception.toString());

                                        }

                                        // enqueue runs the continuation on the jME application's
                                        // update thread, where scene-graph changes are made.
                                        GlobalData.jmonkeyApp.enqueue(new Runnable() {

                                            @Override
                                            public void run() {

                                                // The rest runs in the event itself, so it finishes
                                                // when they are done.
                                                if (scene == GlobalData.currentScenes) {
                                                    // The scene is compared by reference with the one
                                                    // captured before the thread started. It continues
                                                    // with the queue, which now begins with the copy of
                                                    // the later states.
                                                    ActionEventBased.actRemaining(event, remainingActionList, eventNode);
                                                }

                                            }
                                        });
                                    }
                                }
                            }).start();

                            // This stops the loop and the event's run. Later states and actions
                            // run from the thread once this state's duration has passed.
                            return true;

                            // duration = 0 means just change model content
                            // immediately
                        } else {

                            // remove all repeatedlyUpdate action
                            ModelUtility.resetState(actionObjectModelNode);

                            // set model location and size by the XML data
                            actionObjectModelNode.setLocation(actionObjectModelNode.getLocation().add(changeLoction));
                            // The world-space offset is added to the node's own location, and the
                            // scale is set to current scale times the factor.
                            actionObjectModelNode.setScale(changeScale);

                            // For "axisRotate" the rotation already holds the current rotation
                            // composed with the parsed one, so it is set directly.
                            if (state.getRotate().getType().equals("axisRotate")) {

                                actionObjectModelNode.setRotation(rotation);

                            } else {

                                Spatial actionObjectModelModel = actionObjectModelNode.getModel();

                                // inverse(model world rotation) times target gives the turn that
                                // takes the model's current world orientation to the target. That
                                // turn is composed onto the node's rotation, so the target is
                                // treated as a world orientation of the model.
                                Quaternion changeQuaternion = actionObjectModelModel.getWorldRotation().inverse()
                                        .mult(rotation);
                                actionObjectModelNode
                                        .setRotation(actionObjectModelNode.getRotation().mult(changeQuaternion));

                            }

                            // is_physics_enabled value is true and
                            // physicsRigidBodylMap set physics info for
                            // this model
                            if (actionObjectModelNode.getIsPhysicalEnabled()
                                    && (GlobalData.physicsRigidBodylMap.containsKey(actionObjectModelNode))) {

                                // The collision body is rebuilt after the instant move only for
                                // models that have physics enabled and an entry in
                                // physicsRigidBodylMap.
                                ModelUtility.resetModelCollisionBody(actionObjectModelNode);

                            }

                            // set model color by the XML data
                            if (objectColor != null) {

                                // The color is set only when the state gave four values; otherwise
                                // the current color stays.
                                actionObjectModelNode.setObjectColor(objectColor);

                            }
                        }
                    }
                }
            }
        }
        // False means no timed state paused the event. This covers states that were all applied
        // instantly or skipped, a null state list or object entry, and a target that is not a
        // ModelNode.
        return false;
    }
}
