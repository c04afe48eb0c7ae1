package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Moves a player along a direction at a speed (units a second) for duration seconds from the
 * frame it was made in (-1: without end), then removes itself.
 */
public class WalkWithVector extends RepeatedlyUpdateBasedObject {
    private PlayerObject playerObject = null;
    private Vector3f movingDirection = new Vector3f();
    private float speed = 0;
    private float duration = 0;
    private long startTime = 0;
    /** The seconds already walked. */
    private float walkedTime = 0;

    public WalkWithVector() {
        startTime = GlobalData.elapsedTime;
    }

    @Override
    public void act() {
        if (playerObject == null) {
            return;
        }
        float time = (GlobalData.elapsedTime - startTime) / 1000f;
        if (duration >= 0 && time > duration) {
            time = duration;
        }
        if (time > walkedTime) {
            playerObject.setLocation(playerObject.getLocation().add(movingDirection.mult(speed * (time - walkedTime))));
            walkedTime = time;
        }
        if (duration >= 0 && walkedTime >= duration) {
            playerObject.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setPlayerObject(PlayerObject playerObject) {
        this.playerObject = playerObject;
    }

    public void setMovingDirection(Vector3f movingDirection) {
        this.movingDirection = movingDirection.clone();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
