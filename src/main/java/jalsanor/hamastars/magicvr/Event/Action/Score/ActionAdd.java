package jalsanor.hamastars.magicvr.Event.Action.Score;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Adds the action's first number to the player's score. An action without a number changes nothing.
 */
public class ActionAdd {

    public static void act(ActionObject actionObject) {
        if (actionObject.getNumberList() == null) {
            LogUtility.errorLog(ActionAdd.class.getSimpleName(), "act", "no number");
            return;
        }
        float number = actionObject.getNumberList().get(0).getNumberValue();
        GlobalData.score = GlobalData.score + number;
        StatisticUtility.save("score", "Score");
    }
}
