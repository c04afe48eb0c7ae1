package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Logic.ForLoop: counts the Float variable named by TargetVariable from the second number to the
 * third by the fourth (1 when absent), running its body (the number of actions after it that its
 * first number gives) for each value. Without the variable the body is dropped.
 */
public class ActionForLoop {

    /** Always false: the run goes on with the loop's turn or after the loop. */
    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode triggeredObj, List<ActionObject> actionList) {
        LoopEnd end = actionObject instanceof LoopEnd ? (LoopEnd) actionObject
                : new LoopEnd(actionObject, LoopEnd.take(actionList, 0, (int) LoopEnd.number(actionObject, 0, 0)));
        VariableObject variable = VariableObject.find(end.loop.getTargetVariable());
        if (variable == null) {
            LogUtility.errorLog(ActionForLoop.class.getSimpleName(), "act", "no variable " + end.loop.getTargetVariable());
            return false;
        }
        float step = LoopEnd.number(end.loop, 3, 1);
        float value = end.turn == 0 ? LoopEnd.number(end.loop, 1, 0) : Float.parseFloat(variable.getValue()) + step;
        variable.setValue(Float.toString(value));
        float to = LoopEnd.number(end.loop, 2, 0);
        if (step > 0 ? value <= to : value >= to) {
            end.startTurn(actionList);
        }
        return false;
    }
}
