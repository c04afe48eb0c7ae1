/*
 * Runs the actions of a parsed event one at a time by handing each to a handler class chosen by
 * the action's type string. The two-argument act copies the event's action list into a working
 * list. The four-argument act removes the head of that list, dispatches it, and returns true when
 * the calling loop must stop because the rest of the list has been handed off, as after a wait.
 * actRemaining later drives the same loop on such a leftover list, and whichever call empties the
 * list reports the event finished through EventUtility. Two setVariableValue overloads write into
 * a VariableObject according to its type, either from an action's operands or from another
 * variable.
 */
package jalsanor.hamastars.magicvr.Event.Action;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.Effect.ActionCreate;
import jalsanor.hamastars.magicvr.Event.Action.File.ActionPauseSound;
import jalsanor.hamastars.magicvr.Event.Action.File.ActionPlaySound;
import jalsanor.hamastars.magicvr.Event.Action.File.ActionStopSound;
import jalsanor.hamastars.magicvr.Event.Action.Light.ActionActive;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionBreak;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionForLoop;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionIf;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionRepeat;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionWhile;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeColor;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionContinuousState;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionConversation;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionDestructible;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionDisableSwing;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionEnvironmentObject;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionFollowHelmet;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionHide;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionLookTo;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPauseAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPhysical;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPicked;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPlayAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRemove;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRestoreTexture;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRotate;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionScale;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionShow;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionState;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionStopAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionStopFollowHelmet;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionSurround;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionSwing;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionThrow;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionVoiceConversation;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionWalking;
import jalsanor.hamastars.magicvr.Event.Action.Object.Component.ActionComponentActive;
import jalsanor.hamastars.magicvr.Event.Action.Object.SlideShow.ActionChangePage;
import jalsanor.hamastars.magicvr.Event.Action.Object.Trigger.ActionTriggerActive;
import jalsanor.hamastars.magicvr.Event.Action.ObjectType.ActionCreateObject;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionLookAt;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionMove;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionStopMoving;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionStopVoiceConversation;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionWalkWithVector;
import jalsanor.hamastars.magicvr.Event.Action.Score.ActionAdd;
import jalsanor.hamastars.magicvr.Event.Action.Score.ActionDeduct;
import jalsanor.hamastars.magicvr.Event.Action.Score.ActionUpload;
import jalsanor.hamastars.magicvr.Event.Action.Storyboard.ActionChange;
import jalsanor.hamastars.magicvr.Event.Action.Storyboard.ActionReset;
import jalsanor.hamastars.magicvr.Event.Action.UI.ActionPauseTimer;
import jalsanor.hamastars.magicvr.Event.Action.UI.ActionStartTimer;
import jalsanor.hamastars.magicvr.Event.Action.UI.ActionStopTimer;
import jalsanor.hamastars.magicvr.Event.Action.Variable.ActionRecordVoiceConversation;
import jalsanor.hamastars.magicvr.Event.Action.Variable.ActionSetObjAttrValue;
import jalsanor.hamastars.magicvr.Event.Action.Variable.ActionSetValue;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionCreateHandsetRay;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionHideHandsetRay;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionShock;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionWearOnHand;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionActiveEvent;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionConnectedLine;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionCurveLine;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionDoEvent;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionPauseVideo;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionPlayVideo;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionStopVideo;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionWait;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StringObject;

/**
 * Stateless dispatcher: every member is static, and the working action list is the only state
 * passed between calls.
 */
public class ActionEventBased {
    /**
     * Entry point for a fresh run of an event. If the event has no action list (null), nothing
     * runs and eventFinished is not called here; an empty list also skips the loop and does not
     * finish the event.
     */
    public static void act(EventsObject event, ModelNode triggeredObj) {
        if (event.getActionXmlList() != null) {
            // Copies into a new ArrayList so that removing actions as they run shrinks only this
            // working list and never the event's own parsed list, which stays whole for later
            // runs.
            List<ActionObject> actionObjectList = new ArrayList<>();
            for (int i = 0; i < event.getActionXmlList().size(); i++) {
                actionObjectList.add(event.getActionXmlList().get(i));
            }
            // Each pass dispatches the current head, and the four-argument act removes it, so the
            // list shrinks by one unless a handler puts actions back. A true result stops the loop
            // with the remaining actions left in the list for a later actRemaining call.
            while (actionObjectList.size() > 0) {
                if (act(event, actionObjectList.get(0), triggeredObj, actionObjectList))
                    break;
            }
        }
    }

    /**
     * Runs the actions still to come of an event's run (after a wait), so that the event itself
     * finishes when they are done.
     */
    public static void actRemaining(EventsObject event, List<ActionObject> actionList, ModelNode triggeredObj) {
        // Same loop as in act, but it works on the caller's list directly, with no copy, so that
        // list is consumed as the actions run.
        while (actionList.size() > 0) {
            if (act(event, actionList.get(0), triggeredObj, actionList))
                break;
        }
    }

    /**
     * Runs one action and returns whether the caller's loop must stop. A type string that matches
     * no case runs nothing, but the action is still removed, so unknown types are skipped
     * silently. Handlers that receive the event and the list (ContinuousState, CreateObject, Wait,
     * If/IfElse, Repeat, ForLoop, While, Break) can work with the actions that come after this
     * one.
     */
    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode triggeredObj, List<ActionObject> actionList) {
        boolean finishWaiting = false;

        // The action is removed before its handler runs, for two reasons. Handlers given
        // actionList then see only the actions that follow it. The while loops in act and
        // actRemaining also make progress even for unmatched types. remove(Object) drops the first
        // equal element, and because callers pass get(0), that is the head.
        actionList.remove(actionObject);
        switch (actionObject.getType()) {
            case "Event.Action.Vive.CreateHandsetRay":
                ActionCreateHandsetRay.act(actionObject);
                break;
            case "Event.Action.Vive.HideHandsetRay":
                ActionHideHandsetRay.act(actionObject);
                break;
            case "Event.Action.Vive.WearOnHand":
                ActionWearOnHand.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Vive.Shock":
                ActionShock.act(actionObject);
                break;
            case "Event.Action.Player.Move":
                ActionMove.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Player.LookAt":
                ActionLookAt.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Player.StopVoiceConversation":
                ActionStopVoiceConversation.act(actionObject);
                break;
            case "Event.Action.Player.WalkWithVector":
                // This handler takes a third argument, which this dispatcher always passes as
                // null.
                ActionWalkWithVector.act(actionObject, triggeredObj, null);
                break;
            case "Event.Action.Player.StopMoving":
                ActionStopMoving.act();
                break;
            case "Event.Action.Storyboard.Change":
                ActionChange.act(actionObject);
                break;
            case "Event.Action.Storyboard.Reset":
                ActionReset.act(actionObject);
                break;
            case "Event.Action.Object.Move":
                // Written with its full package name because the simple name ActionMove is already
                // imported from the Player package. The same name clash explains the other fully
                // qualified calls below.
                jalsanor.hamastars.magicvr.Event.Action.Object.ActionMove.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Rotate":
                ActionRotate.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Scale":
                ActionScale.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.ChangeColor":
                ActionChangeColor.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Hide":
                ActionHide.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Show":
                ActionShow.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Remove":
                ActionRemove.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.EnvironmentObject":
                ActionEnvironmentObject.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Physical":
                ActionPhysical.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Destructible":
                ActionDestructible.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Picked":
                ActionPicked.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Conversation":
                ActionConversation.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.VoiceConversation":
                ActionVoiceConversation.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.RestoreTexture":
                ActionRestoreTexture.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.WalkWithVector":
                // Full name used because the simple name ActionWalkWithVector refers to the Player
                // class imported above.
                jalsanor.hamastars.magicvr.Event.Action.Object.ActionWalkWithVector.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.ChangeAction":
                ActionChangeAction.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.StopAction":
                ActionStopAction.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.PauseAction":
                ActionPauseAction.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.PlayAction":
                ActionPlayAction.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.State":
                ActionState.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.ContinuousState":
                // The stop-or-continue decision is taken from this handler's boolean result, which
                // it computes with access to the event and the remaining list.
                finishWaiting = ActionContinuousState.act(event, actionObject, triggeredObj, actionList);
                break;
            case "Event.Action.Object.SlideShow.ChangePage":
                ActionChangePage.act(actionObject);
                break;
            case "Event.Action.Object.Trigger.Active":
                ActionTriggerActive.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Component.Active":
                ActionComponentActive.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.LookAt":
                // Full name used because ActionLookAt on its own refers to the imported Player
                // handler.
                jalsanor.hamastars.magicvr.Event.Action.Object.ActionLookAt.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.LookTo":
                ActionLookTo.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.FollowHelmet":
                ActionFollowHelmet.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.StopFollowHelmet":
                ActionStopFollowHelmet.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Surround":
                ActionSurround.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Throw":
                ActionThrow.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Swing":
                ActionSwing.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.DisableSwing":
                ActionDisableSwing.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Object.Walking":
                ActionWalking.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.Move":
                // None of the Group handlers is imported, because their simple names clash with
                // imported Object-package classes. Some Group handlers get only the action, while
                // others also get the triggering object.
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionMove.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.Rotate":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionRotate.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.Scale":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionScale.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.ChangeColor":
                // Group colour changes get only the action, unlike Object.ChangeColor, which also
                // receives the triggering object.
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionChangeColor.act(actionObject);
                break;
            case "Event.Action.Group.State":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionState.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.Hide":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionHide.act(actionObject);
                break;
            case "Event.Action.Group.Show":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionShow.act(actionObject);
                break;
            case "Event.Action.Group.Remove":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionRemove.act(actionObject);
                break;
            case "Event.Action.Group.WalkWithVector":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionWalkWithVector.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.LookAt":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionLookAt.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.LookTo":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionLookTo.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.Surround":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionSurround.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.FollowHelmet":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionFollowHelmet.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Group.StopFollowHelmet":
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionStopFollowHelmet.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Light.Active":
                ActionActive.act(actionObject);
                break;
            case "Event.Action.Light.ChangeColor":
                // Full name used because ActionChangeColor on its own refers to the Object-package
                // import.
                jalsanor.hamastars.magicvr.Event.Action.Light.ActionChangeColor.act(actionObject);
                break;
            case "Event.Action.ObjectType.CreateObject":
                // The handler receives the event and the remaining list. The result is then not
                // taken from the handler but read afterwards from GlobalData.pausedEventList, so
                // the loop stops only if the handler left this event's identifier in that list.
                ActionCreateObject.act(actionObject, event, triggeredObj, actionList);
                // the rest waits for the created object (its handler resumes the event)
                finishWaiting = jalsanor.hamastars.magicvr.Utility.GlobalData.pausedEventList.contains(event.getIdentifier());
                break;
            case "Event.Action.World.Wait":
                // The handler receives the event, the triggering object and the remaining list,
                // which the loop then stops processing. This lets the remainder be run later
                // through actRemaining.
                ActionWait.act(event, actionObject, triggeredObj, actionList);
                // a wait always stops the current run of the action list
                finishWaiting = true;
                break;
            case "Event.Action.World.ActiveEvent":
                ActionActiveEvent.act(actionObject);
                break;
            case "Event.Action.World.DoEvent":
                ActionDoEvent.act(actionObject);
                break;
            case "Event.Action.File.PlayVideo":
                // File video actions and World video actions are separate handler classes. The
                // World ones are imported, so these File ones need their full names.
                jalsanor.hamastars.magicvr.Event.Action.File.ActionPlayVideo.act(actionObject);
                break;
            case "Event.Action.File.PauseVideo":
                jalsanor.hamastars.magicvr.Event.Action.File.ActionPauseVideo.act(actionObject);
                break;
            case "Event.Action.File.StopVideo":
                jalsanor.hamastars.magicvr.Event.Action.File.ActionStopVideo.act(actionObject);
                break;
            case "Event.Action.World.PlayVideo":
                ActionPlayVideo.act(actionObject);
                break;
            case "Event.Action.World.PauseVideo":
                ActionPauseVideo.act(actionObject);
                break;
            case "Event.Action.World.StopVideo":
                ActionStopVideo.act(actionObject);
                break;
            case "Event.Action.World.ConnectedLine":
                ActionConnectedLine.act(actionObject, triggeredObj);
                break;
            case "Event.Action.World.CurveLine":
                ActionCurveLine.act(actionObject, triggeredObj);
                break;
            case "Event.Action.File.PlaySound":
                ActionPlaySound.act(actionObject);
                break;
            case "Event.Action.File.PauseSound":
                ActionPauseSound.act(actionObject);
                break;
            case "Event.Action.File.StopSound":
                ActionStopSound.act(actionObject);
                break;
            case "Event.Action.Variable.SetValue":
                ActionSetValue.act(actionObject, triggeredObj);
                break;
            // The type string sits under Variable, but the action is dispatched to the Score
            // package's ActionUpload class.
            case "Event.Action.Variable.Upload":
                ActionUpload.act(actionObject);
                break;
            case "Event.Action.Variable.SetObjAttrValue":
                ActionSetObjAttrValue.act(actionObject, triggeredObj);
                break;
            case "Event.Action.Variable.RecordVoiceConversation":
                ActionRecordVoiceConversation.act(actionObject);
                break;
            case "Event.Action.Score.SetValue":
                // Full name used because ActionSetValue on its own refers to the Variable-package
                // handler that handles "Event.Action.Variable.SetValue" above.
                jalsanor.hamastars.magicvr.Event.Action.Score.ActionSetValue.act(actionObject);
                break;
            case "Event.Action.Score.Add":
                ActionAdd.act(actionObject);
                break;
            case "Event.Action.Score.Deduct":
                ActionDeduct.act(actionObject);
                break;
            case "Event.Action.UI.StartTimer":
                ActionStartTimer.act(actionObject);
                break;
            case "Event.Action.UI.PauseTimer":
                ActionPauseTimer.act(actionObject);
                break;
            case "Event.Action.UI.StopTimer":
                ActionStopTimer.act(actionObject);
                break;
            // Both type strings go to one handler. It receives the whole action object, so it has
            // the type available to tell the two forms apart.
            case "Event.Action.Logic.If":
            case "Event.Action.Logic.IfElse":
                finishWaiting = ActionIf.act(event, actionObject, triggeredObj, actionList);
                break;
            case "Event.Action.Logic.Repeat":
                finishWaiting = ActionRepeat.act(event, actionObject, triggeredObj, actionList);
                break;
            case "Event.Action.Logic.ForLoop":
                finishWaiting = ActionForLoop.act(event, actionObject, triggeredObj, actionList);
                break;
            case "Event.Action.Logic.While":
                finishWaiting = ActionWhile.act(event, actionObject, triggeredObj, actionList);
                break;
            case "Event.Action.Logic.Break":
                // Break receives the list but not the event, and its result is not used, so
                // finishWaiting stays false. If it leaves the list empty, the check below finishes
                // the event, and the caller's loop ends because the list is empty.
                ActionBreak.act(actionObject, actionList);
                break;
            case "Event.Action.Effect.Active":
                // Full name used because ActionActive on its own refers to the imported
                // Light-package handler.
                jalsanor.hamastars.magicvr.Event.Action.Effect.ActionActive.act(actionObject);
                break;
            case "Event.Action.Effect.Remove":
                // Full name used because ActionRemove on its own refers to the Object-package
                // handler.
                jalsanor.hamastars.magicvr.Event.Action.Effect.ActionRemove.act(actionObject);
                break;
            case "Event.Action.EffectType.Create":
                ActionCreate.act(actionObject, triggeredObj);
                break;
        }

        // The list is checked after every action, so the call that consumes the last action
        // finishes the event. A run that stops with actions still queued does not finish it here;
        // a later act call that empties the list does so.
        if(actionList.isEmpty()){
            EventUtility.eventFinished(event);
        }

        return  finishWaiting;
    }

    /**
     * Sets a variable from an action's operands, choosing the source by the variable's declared
     * type. It returns true for Boolean, Float, String, Object and Node, even if nothing was
     * written. For any other type it returns false and leaves the variable unchanged.
     */
    public static boolean setVariableValue(VariableObject variableObject, ActionObject actionObject, ModelNode triggeredObj){
        switch (variableObject.getType()) {
            case "Boolean":
                if(actionObject.getBooleanList() == null){
                    // With no boolean operand list, the raw value string decides. Only the exact
                    // text "true" stores "T"; anything else, including "True" or "1", stores "F".
                    // Booleans are kept as the one-letter strings "T" and "F".
                    if(actionObject.getValue().equals("true"))
                        variableObject.setValue("T");
                    else
                        variableObject.setValue("F");
                }else if(actionObject.getBooleanList().get(0).getBooleanValue()){
                    variableObject.setValue("T");
                }else{
                    variableObject.setValue("F");
                }

                return true;
            case "Float":
                // With no number list, the variable keeps its old value and true is still
                // returned. Otherwise the first number is stored as Float.toString text, so 3
                // becomes "3.0" and 0.5 becomes "0.5".
                if(actionObject.getNumberList() != null) {
                    variableObject.setValue(Float.toString(actionObject.getNumberList().get(0).getNumberValue()));
                    // A statistic is recorded under the "variable" key with this variable's ID,
                    // but only when a Float value was actually written.
                    StatisticUtility.save("variable", variableObject.getVariableID());
                }
                return true;
            case "String":
                // A string variable takes the raw value text when there is no string operand list,
                // otherwise the first StringObject's value.
                if(actionObject.getStringList() == null) {
                    variableObject.setValue(actionObject.getValue());
                }else {
                    variableObject.setValue(actionObject.getStringList().get(0).getStringValue());
                }
                return true;
            case "Object":
            case "Node":
                ObjectObject objectObject;
                // Object and Node variables share this path. A list of exactly one entry uses that
                // entry; a list of two or more uses the entry at index 1, so with two entries the
                // second one supplies the node.
                if(actionObject.getObjectList().size() == 1)
                    objectObject = actionObject.getObjectList().get(0);
                else
                    objectObject = actionObject.getObjectList().get(1);

                // A null entry leaves the variable's node as it was, and true is still returned.
                // Otherwise the node is resolved through ObjectAttr.getObject, relative to the
                // triggering object.
                if(objectObject != null)
                    variableObject.setNode(ObjectAttr.getObject(objectObject, triggeredObj));
                return true;
        }

        return false;
    }

    /**
     * Copies one variable into another, choosing the copy by the source's type only; the
     * destination's type is not checked. For other source types nothing happens, and unlike the
     * action-based overload there is no result to report that.
     */
    public static void setVariableValue(VariableObject fromVariable, VariableObject toVariable){
        switch (fromVariable.getType()) {
            case "Boolean":
                // Boolean, Float and String all copy the stored string as is, so a Boolean copy
                // carries "T" or "F" unchanged.
                toVariable.setValue(fromVariable.getValue());
                break;
            case "Float":
                toVariable.setValue(fromVariable.getValue());
                // As in the action-based overload, only Float writes record a statistic, here
                // keyed by the destination variable's ID.
                StatisticUtility.save("variable", toVariable.getVariableID());
                break;
            case "String":
                toVariable.setValue(fromVariable.getValue());
                break;
            case "Object":
            case "Node":
                // Object and Node copy the node reference rather than a string value, so both
                // variables then refer to the same node.
                toVariable.setNode(fromVariable.getNode());
                break;
        }
    }
}
