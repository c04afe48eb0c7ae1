package jalsanor.hamastars.magicvr.Event.Trigger.Exam;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.Exam.Error: a wrong choice was picked (or a right one taken back) on an exam choice
 * object. The trigger's Value names the exam object; an empty Value takes any exam. The event runs
 * with the exam as its triggered object.
 */
public class TriggerError {
    public static void checkCondition(EventsObject event, TriggerObject trigger, ModelNode examObject) {
        if (TriggerCorrect.isExam(trigger, examObject)) {
            ActionEventBased.act(event, examObject);
        }
    }
}
