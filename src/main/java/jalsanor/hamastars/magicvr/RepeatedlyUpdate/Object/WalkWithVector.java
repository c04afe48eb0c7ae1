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
        Vector3f step = nextStep();
        if (step != null) {
            modelNode.setLocation(modelNode.getLocation().add(step));
        }
        if (isWalked()) {
            modelNode.removeRepeatedlyUpdateObject(this);
        }
    }

    /** The way walked since the last frame; null when the clock has not moved on. */
    protected Vector3f nextStep() {
        float time = (GlobalData.elapsedTime - startTime) / 1000f;
        if (duration >= 0 && time > duration) {
            time = duration;
        }
        if (time <= walkedTime) {
            return null;
        }
        Vector3f step = movingDirection.mult(speed * (time - walkedTime));
        walkedTime = time;
        return step;
    }

    /** Whether the whole duration has been walked (never, without end). */
    protected boolean isWalked() {
        return duration >= 0 && walkedTime >= duration;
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
