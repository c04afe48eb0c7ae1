package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Player.PlayerObject;

/**
 * Moves a player along a direction at a speed (units a second) for duration seconds from the
 * frame it was made in (-1: without end), then removes itself; the walk of an object, for a player.
 */
public class WalkWithVector extends jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector {
    private PlayerObject playerObject = null;

    @Override
    public void act() {
        if (playerObject == null) {
            return;
        }
        Vector3f step = nextStep();
        if (step != null) {
            playerObject.setLocation(playerObject.getLocation().add(step));
        }
        if (isWalked()) {
            playerObject.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setPlayerObject(PlayerObject playerObject) {
        this.playerObject = playerObject;
    }
}
