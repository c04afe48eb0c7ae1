package jalsanor.hamastars.magicvr.Event.Trigger.Exam;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Exam.Correct: an exam choice object has every answer picked. The trigger's Value
 * names the exam object; an empty Value takes any exam. The event runs with the exam as its
 * triggered object.
 */
public class TriggerCorrect {
    public static void checkCondition(EventsObject event, TriggerObject trigger, ModelNode examObject) {
        if (isExam(trigger, examObject)) {
            ActionEventBased.act(event, examObject);
        }
    }

    /** Whether the exam that fired is the one the trigger names (its node name is its identifier). */
    static boolean isExam(TriggerObject trigger, ModelNode examObject) {
        return trigger.getValue().length() == 0 || trigger.getValue().equals(examObject.getName());
    }
}
