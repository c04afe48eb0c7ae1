package jalsanor.hamastars.magicvr.Event.Trigger.Variable;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Fires an event when a variable is set to a value. The trigger's value is
 * "variable identifier,value".
 */
public class TriggerEqual {

    /**
     * @param variableID the identifier of the variable just set
     */
    public static void checkCondition(EventsObject event, TriggerObject trigger, String variableID) {
        String[] parts = trigger.getValue().split(",", 2);
        if (parts.length == 2 && parts[0].equals(variableID)) {
            VariableObject variable = VariableObject.find(variableID);
            if (variable != null && variable.compare("Equal", parts[1])) {
                ActionEventBased.act(event, null);
            }
        }
    }
}
