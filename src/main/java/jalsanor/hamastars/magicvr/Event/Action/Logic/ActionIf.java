package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Logic.If and Logic.IfElse: the actions after it are its branches, the first number giving how
 * many make the "then" branch and (IfElse) the second how many make the "else" branch. When the
 * condition holds the "else" actions are dropped, otherwise the "then" actions are.
 */
public class ActionIf {
    private static final String TAG = ActionIf.class.getSimpleName();

    /** Always false: the run goes on with the branch that is left. */
    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode triggeredObj, List<ActionObject> actionList) {
        int thenCount = (int) LoopEnd.number(actionObject, 0, 0);
        if (isTrue(actionObject)) {
            if (actionObject.getType().equals("Event.Action.Logic.IfElse")) {
                LoopEnd.take(actionList, thenCount, (int) LoopEnd.number(actionObject, 1, 0));
            }
        } else {
            LoopEnd.take(actionList, 0, thenCount);
        }
        return false;
    }

    /**
     * The condition of If, IfElse and While: the variable named by TargetVariable compared by
     * Operator with the action's value. False when there is no such variable.
     */
    static boolean isTrue(ActionObject actionObject) {
        VariableObject variable = VariableObject.find(actionObject.getTargetVariable());
        if (variable == null) {
            LogUtility.errorLog(TAG, "isTrue", "no variable " + actionObject.getTargetVariable());
            return false;
        }
        return variable.compare(actionObject.getOperator(), actionObject.getValue());
    }
}
