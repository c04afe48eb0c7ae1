package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Logic.While: runs its body (the number of actions after it that its first number gives) for as
 * long as its condition, the same as If's, holds before each turn.
 */
public class ActionWhile {

    /** Always false: the run goes on with the loop's turn or after the loop. */
    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode triggeredObj, List<ActionObject> actionList) {
        LoopEnd end = actionObject instanceof LoopEnd ? (LoopEnd) actionObject
                : new LoopEnd(actionObject, LoopEnd.take(actionList, 0, (int) LoopEnd.number(actionObject, 0, 0)));
        if (ActionIf.isTrue(end.loop)) {
            end.startTurn(actionList);
        }
        return false;
    }
}
