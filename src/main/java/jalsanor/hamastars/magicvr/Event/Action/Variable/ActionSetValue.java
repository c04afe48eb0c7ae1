package jalsanor.hamastars.magicvr.Event.Action.Variable;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Sets the variable named by TargetVariable: a copy of the variable named by SourceVariable when
 * there is one, otherwise the action's own value by the variable's type. The events waiting for
 * the variable to equal a value are then checked.
 */
public class ActionSetValue {
    private static final String TAG = ActionSetValue.class.getSimpleName();

    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        VariableObject variable = VariableObject.find(actionObject.getTargetVariable());
        if (variable == null) {
            LogUtility.errorLog(TAG, "act", "no variable " + actionObject.getTargetVariable());
            return;
        }
        VariableObject source = VariableObject.find(actionObject.getSourceVariable());
        if (source != null) {
            ActionEventBased.setVariableValue(source, variable);
        } else if (!ActionEventBased.setVariableValue(variable, actionObject, triggeredObj)) {
            LogUtility.errorLog(TAG, "act", "variable " + variable.getVariableID() + " has no type " + variable.getType());
            return;
        }
        TriggerEventBased.checkTriggerWithString("Event.Trigger.Variable.Equal", variable.getVariableID());
    }
}
