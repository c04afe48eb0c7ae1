package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * The end of a turn of a loop (Repeat, ForLoop, While) in an event's run. It follows the loop's
 * body in the run's list and has the loop's type, so the dispatcher hands it back to the loop,
 * which starts the next turn or lets the loop end. Break drops the actions up to it.
 */
class LoopEnd extends ActionObject {
    final ActionObject loop;
    final List<ActionObject> body;
    /** The turns started so far. */
    int turn = 0;

    LoopEnd(ActionObject loop, List<ActionObject> body) {
        super(loop.getType(), loop.getValue(), loop.getColor(), loop.getLockedAxis());
        this.loop = loop;
        this.body = body;
    }

    /** Puts the loop's body, then this end, at the head of the run's list. */
    void startTurn(List<ActionObject> actionList) {
        turn++;
        actionList.addAll(0, body);
        actionList.add(body.size(), this);
    }

    /**
     * Takes count actions (those that are left when there are fewer) from index from of the run's
     * list: the actions a logic action governs.
     */
    static List<ActionObject> take(List<ActionObject> actionList, int from, int count) {
        List<ActionObject> taken = new ArrayList<ActionObject>();
        while (count-- > 0 && actionList.size() > from) {
            taken.add(actionList.remove(from));
        }
        return taken;
    }

    /** The action's number at index, or defaultValue when it has none there. */
    static float number(ActionObject actionObject, int index, float defaultValue) {
        if (actionObject.getNumberList() == null || actionObject.getNumberList().size() <= index) {
            return defaultValue;
        }
        return actionObject.getNumberList().get(index).getNumberValue();
    }
}
