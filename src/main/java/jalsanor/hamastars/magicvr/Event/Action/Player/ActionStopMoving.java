package jalsanor.hamastars.magicvr.Event.Action.Player;

import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Stops the self player where it stands: every walk it has (from Player.Move and
 * Player.WalkWithVector) ends with the next frame.
 */
public class ActionStopMoving {
    public static void act() {
        if (GlobalData.selfPlayer == null) {
            return;
        }
        for (RepeatedlyUpdateBasedObject behavior : GlobalData.selfPlayer.getRepeatedlyUpdateList()) {
            if (behavior instanceof WalkWithVector) {
                GlobalData.selfPlayer.removeRepeatedlyUpdateObject(behavior);
            }
        }
    }
}
