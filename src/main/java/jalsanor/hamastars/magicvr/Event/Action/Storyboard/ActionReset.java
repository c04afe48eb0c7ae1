package jalsanor.hamastars.magicvr.Event.Action.Storyboard;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Storyboard.Reset: starts the current scene again from the scenes file (its
 * Storyboard.Exit events first), as it was when it began.
 */
public class ActionReset {
    public static void act(ActionObject actionObject) {
        if (GlobalData.currentScenes != null) {
            ActionChange.change(GlobalData.currentScenes.scenesObj.getIdentifier());
        }
    }
}
