package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Quaternion;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Turns a model from its rotation at the first frame to a target rotation over duration seconds
 * from its start time (spherical interpolation), then removes itself.
 */
public class ModelRotation extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private Quaternion rotateQuaternion = null;
    private Quaternion originalRotation = null;
    private float duration = 0;
    private long startTime = 0;

    public ModelRotation() {
        reset();
    }

    /** Restarts the clock at the current frame; setStartTime can change it afterwards. */
    public void reset() {
        startTime = GlobalData.elapsedTime;
        originalRotation = null;
    }

    @Override
    public void act() {
        if (modelNode == null || rotateQuaternion == null) {
            return;
        }
        if (originalRotation == null) {
            originalRotation = modelNode.getRotation().clone();
        }
        float fraction = duration <= 0 ? 1 : Math.min(1f, (GlobalData.elapsedTime - startTime) / 1000f / duration);
        Quaternion rotation = new Quaternion();
        rotation.slerp(originalRotation, rotateQuaternion, fraction);
        modelNode.setRotation(rotation);
        if (fraction >= 1) {
            modelNode.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
    }

    public void setRotateQuaternion(Quaternion rotateQuaternion) {
        this.rotateQuaternion = rotateQuaternion.clone();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
