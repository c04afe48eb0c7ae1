/*
 * Routes trigger notifications to the events whose conditions they may satisfy, along two paths.
 * Callers reacting to a happening pass its trigger type name to checkTrigger. That method takes
 * every active event in the global event list that holds a trigger of that type, puts events with
 * a Vive drop action after the rest, and hands each event and its matching trigger to the
 * condition check for that type. Trigger types that are polled instead are registered by
 * classifyTrigger with the shared handlers in Singleton, which checkRepeatedlyTrigger then asks to
 * check their events. Within this class those handlers get their events only from classifyTrigger,
 * so it has to run on the loaded event list before polling.
 */
package jalsanor.hamastars.magicvr.Event.Trigger;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Trigger.Exam.TriggerCorrect;
import jalsanor.hamastars.magicvr.Event.Trigger.Exam.TriggerError;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerSoundFinish;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerSoundStart;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerVideoFinish;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerVideoStart;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAnObjectGotHit;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAnObjectRemoved;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAppear;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerDisappear;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerRemove;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerTouched;
import jalsanor.hamastars.magicvr.Event.Trigger.Storyboard.TriggerEnter;
import jalsanor.hamastars.magicvr.Event.Trigger.Storyboard.TriggerExit;
import jalsanor.hamastars.magicvr.Event.Trigger.UI.TriggerTimerFinish;
import jalsanor.hamastars.magicvr.Event.Trigger.UI.TriggerTimerStart;
import jalsanor.hamastars.magicvr.Event.Trigger.Variable.TriggerEqual;
import jalsanor.hamastars.magicvr.Event.Trigger.Variable.TriggerObjAttrEqual;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTouchpadDown;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTouchpadUp;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTriggerDown;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTriggerUp;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Singleton;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * This class is used to check wether the condition of a event is set to TRUE.
 * If the condition is TRUE, the event will be done.
 */
public class TriggerEventBased {

    /**
     * Passes an empty value string, exactly as checkTriggerWithNode does, so the two behave the
     * same.
     */
    public static void checkTriggerWithNodeAndHandset(String triggerName, ModelNode anObject) {
        checkTrigger(triggerName, anObject, "");
    }

    /**
     * For triggers whose check needs the model involved, such as touched, appear or remove; the
     * value string is empty.
     */
    public static void checkTriggerWithNode(String triggerName, ModelNode anObject) {
        checkTrigger(triggerName, anObject, "");
    }

    /**
     * For triggers whose check compares a string value, such as sound, timer or variable triggers;
     * no model object is passed, so a check given anObject receives null.
     */
    public static void checkTriggerWithString(String triggerName, String xmlValue) {
        checkTrigger(triggerName, null, xmlValue);
    }

    /**
     * For triggers needing neither a model object nor a value, such as storyboard enter and exit.
     */
    public static void checkTrigger(String triggerName) {
        checkTrigger(triggerName, null, "");
    }

    /**
     * Collects the active events having a trigger of the given type,
     * puts events with a Vive drop action after the others,
     * and checks the condition of each trigger.
     * @param triggerName trigger name
     * @param anObject model object
     * @param xmlValue value passed to the trigger check
     */
    public static void checkTrigger(String triggerName, ModelNode anObject, String xmlValue) {
        // Parallel lists: index i of tempTrigger is the trigger of tempEvent at index i, so they
        // must always be added to together.
        List<EventsObject> tempEvent = new ArrayList<>();
        List<TriggerObject> tempTrigger = new ArrayList<>();

        // With no event list loaded, both lists stay empty and nothing is checked.
        if (GlobalData.eventObjList != null) {
            for (int i = 0; i < GlobalData.eventObjList.size(); i++) {
                EventsObject event = GlobalData.eventObjList.get(i);

                // Only events flagged exactly "Y" are considered; any other value, including lower
                // case, skips the event.
                if (event.getIsActive().equals("Y")) {

                    for (int index = 0; index < event.getTriggerEventXmlList().size(); index++) {
                        TriggerObject triggerObj = event.getTriggerEventXmlList().get(index);

                        // The break keeps at most one entry per event: if an event has two
                        // triggers of the requested type, only the first is checked.
                        if (triggerObj.getType().equals(triggerName)) {
                            tempEvent.add(event);
                            tempTrigger.add(triggerObj);
                            break;
                        }

                    }

                }

            }

        }

        // Reorders the matches so that events with a Vive drop action come last, presumably so
        // other events react to the same trigger before a drop changes the scene.
        List<EventsObject> finalEventList = new ArrayList<>();
        List<TriggerObject> finalTriggerList = new ArrayList<>();

        // An event with an empty action list never enters either branch below, so it is left out
        // of the final lists and its trigger is not checked.
        for (int i = 0; i < tempEvent.size(); i++) {
            for (int j = 0; j < tempEvent.get(i).getActionXmlList().size(); j++) {
                ActionObject action = tempEvent.get(i).getActionXmlList().get(j);

                // A drop event is appended, keeping the relative order in which drop events were
                // found.
                if (action.getType().equals("Event.Action.Vive.Drop")) {
                    finalEventList.add(tempEvent.get(i));
                    finalTriggerList.add(tempTrigger.get(i));
                    break;
                }

                // Reached only when the last action is not a drop, so the event has none;
                // inserting at index 0 puts it ahead of all drop events but reverses the order of
                // non-drop events. For example, A (no drop), B (drop), C (no drop) become [A],
                // then [A, B], then [C, A, B].
                if (j == tempEvent.get(i).getActionXmlList().size() - 1) {
                    finalEventList.add(0, tempEvent.get(i));
                    finalTriggerList.add(0, tempTrigger.get(i));
                    break;
                }
            }

        }

        // Checks run synchronously in the final order, so an earlier event's condition check
        // happens before a later event is examined.
        for (int i = 0; i < finalEventList.size(); i++) {
            EventsObject event = finalEventList.get(i);

            // A trigger name matching no case does nothing here; the polled types registered by
            // classifyTrigger are not listed, so passing one of them checks no events.
            switch (triggerName) {
                case "Event.Trigger.Vive.TouchpadDown":
                    // 將event／trigger／controller的資料丟過去
                    TriggerTouchpadDown.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;
                case "Event.Trigger.Vive.TouchpadUp":
                    TriggerTouchpadUp.checkCondition(event, finalTriggerList.get(i));
                    break;
                case "Event.Trigger.Vive.TriggerDown":
                    TriggerTriggerDown.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;
                case "Event.Trigger.Vive.TriggerUp":
                    TriggerTriggerUp.checkCondition(event, finalTriggerList.get(i));
                    break;

                case "Event.Trigger.Storyboard.Enter":
                    TriggerEnter.checkCondition(event, finalTriggerList.get(i));
                    break;
                case "Event.Trigger.Storyboard.Exit":
                    TriggerExit.checkCondition(event, finalTriggerList.get(i));
                    break;

                case "Event.Trigger.Object.Touched":
                    TriggerTouched.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;
                case "Event.Trigger.Object.Appear":
                    TriggerAppear.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;
                case "Event.Trigger.Object.Disappear":
                    TriggerDisappear.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;
                case "Event.Trigger.Object.Remove":
                    TriggerRemove.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;
                case "Event.Trigger.Object.AnObjectRemoved":
                    // Unlike the other cases, this check receives no trigger object, only the
                    // event and the model.
                    TriggerAnObjectRemoved.checkCondition(event, anObject);
                    break;
                case "Event.Trigger.Object.AnObjectGotHit":
                    TriggerAnObjectGotHit.checkCondition(event, finalTriggerList.get(i), anObject, xmlValue);
                    break;

                case "Event.Trigger.Exam.Correct":
                    TriggerCorrect.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;
                case "Event.Trigger.Exam.Error":
                    TriggerError.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;

                case "Event.Trigger.File.SoundStart":
                    TriggerSoundStart.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;
                case "Event.Trigger.File.SoundFinish":
                    TriggerSoundFinish.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;
                case "Event.Trigger.File.VideoStart":
                    TriggerVideoStart.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;
                case "Event.Trigger.File.VideoFinish":
                    TriggerVideoFinish.checkCondition(event, finalTriggerList.get(i), anObject);
                    break;

                case "Event.Trigger.UI.TimerStart":
                    TriggerTimerStart.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;
                case "Event.Trigger.UI.TimerFinish":
                    TriggerTimerFinish.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;

                case "Event.Trigger.Variable.Equal":
                    TriggerEqual.checkCondition(event, finalTriggerList.get(i), xmlValue);
                    break;
                case "Event.Trigger.Variable.ObjAttrEqual":
                    TriggerObjAttrEqual.checkCondition(event, finalTriggerList.get(i));
                    break;
            }

        }

    }

    /**
     * This method is used to classify all the triggers to Singleton.
     */
    public static void classifyTrigger() {
        // Registers events whether or not they are active, unlike checkTrigger, which filters on
        // the active flag.
        if (GlobalData.eventObjList != null)
            for (int i = 0; i < GlobalData.eventObjList.size(); i++) {
                EventsObject event = GlobalData.eventObjList.get(i);

                for (int index = 0; index < event.getTriggerEventXmlList().size(); index++) {
                    TriggerObject triggerObj = event.getTriggerEventXmlList().get(index);
                    String triggerType = triggerObj.getType();

                    // Maps the trigger type name to a handler code, with -1 meaning the type is
                    // not polled; such triggers are left to checkTrigger. For example,
                    // "Event.Trigger.World.TimeRepeated" becomes 4 and goes to
                    // triggerTimeRepeated.
                    int type = -1;

                    switch (triggerType) {
                        case "Event.Trigger.World.TimeElapsed":
                            type = 3;
                            break;
                        case "Event.Trigger.Object.CollidedWith":
                            type = 0;
                            break;
                        case "Event.Trigger.Object.AnObjCollidedWith":
                            type = 1;
                            break;
                        case "Event.Trigger.Object.CollidedWithType":
                            type = 2;
                            break;
                        case "Event.Trigger.Group.CollidedWithObj":
                            type = 5;
                            break;
                        case "Event.Trigger.World.TimeRepeated":
                            type = 4;
                            break;
                    }

                    // There is no break out of the trigger loop, so an event with two polled
                    // triggers is added once per trigger, possibly twice to the same handler.
                    switch (type) {
                        case 0:
                            Singleton.Instance().triggerCollidedWith.addToEventList(event);
                            break;
                        case 1:
                            Singleton.Instance().triggerAnObjCollidedWith.addToEventList(event);
                            break;
                        case 2:
                            Singleton.Instance().triggerCollidedWithType.addToEventList(event);
                            break;
                        case 3:
                            Singleton.Instance().triggerTimeElapsed.addToEventList(event);
                            break;
                        case 4:
                            Singleton.Instance().triggerTimeRepeated.addToEventList(event);
                            break;
                        case 5:
                            Singleton.Instance().triggerCollidedWithObj.addToEventList(event);
                            break;
                    }

                }

            }

    }

    /**
     * This method is used to check repeatedly
     * wether the conditions of events are TRUE.
     */
    public static void checkRepeatedlyTrigger() {
        // The handlers are polled in this fixed order, time-based ones first, so an event reached
        // by several handlers in one call may be checked more than once.
        Singleton.Instance().triggerTimeElapsed.check();
        Singleton.Instance().triggerTimeRepeated.check();
        Singleton.Instance().triggerCollidedWith.check();
        Singleton.Instance().triggerAnObjCollidedWith.check();
        Singleton.Instance().triggerCollidedWithType.check();
        Singleton.Instance().triggerCollidedWithObj.check();
    }

}
