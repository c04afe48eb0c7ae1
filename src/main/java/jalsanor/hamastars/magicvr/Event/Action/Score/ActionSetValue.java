package jalsanor.hamastars.magicvr.Event.Action.Score;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Sets the player's score to the action's first number. An action without a number changes nothing.
 */
public class ActionSetValue {

    public static void act(ActionObject actionObject) {
        if (actionObject.getNumberList() == null) {
            LogUtility.errorLog(ActionSetValue.class.getSimpleName(), "act", "no number");
            return;
        }
        float number = actionObject.getNumberList().get(0).getNumberValue();
        GlobalData.score = number;
        StatisticUtility.save("score", "Score");
    }
}
