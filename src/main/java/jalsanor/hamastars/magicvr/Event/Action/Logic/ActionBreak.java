package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.List;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Logic.Break: ends the innermost loop running, dropping the rest of its turn; outside a loop it
 * drops the rest of the event's actions.
 */
public class ActionBreak {

    public static void act(ActionObject actionObject, List<ActionObject> actionList) {
        while (!actionList.isEmpty()) {
            if (actionList.remove(0) instanceof LoopEnd) {
                break;
            }
        }
    }
}
