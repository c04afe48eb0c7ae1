package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Moves a model along a direction at a speed (units a second) for duration seconds from its start
 * time (-1: without end), then removes itself.
 */
public class WalkWithVector extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private Vector3f movingDirection = new Vector3f();
    private float speed = 0;
    private float duration = 0;
    private long startTime = 0;
    /** The seconds already walked. */
    private float walkedTime = 0;

    public WalkWithVector() {
        reset();
    }

    /** Restarts the clock at the current frame; setStartTime can change it afterwards. */
    public void reset() {
        startTime = GlobalData.elapsedTime;
        walkedTime = 0;
    }

    @Override
    public void act() {
        if (modelNode == null) {
            return;
        }
        float time = (GlobalData.elapsedTime - startTime) / 1000f;
        if (duration >= 0 && time > duration) {
            time = duration;
        }
        if (time > walkedTime) {
            modelNode.setLocation(modelNode.getLocation().add(movingDirection.mult(speed * (time - walkedTime))));
            walkedTime = time;
        }
        if (duration >= 0 && walkedTime >= duration) {
            modelNode.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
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

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
