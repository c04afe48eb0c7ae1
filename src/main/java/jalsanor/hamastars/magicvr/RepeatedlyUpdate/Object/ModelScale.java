package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Scales a model from its scale at the first frame to a target scale over duration seconds from
 * its start time (linear), then removes itself.
 */
public class ModelScale extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private Vector3f scaleVector = null;
    private Vector3f originalScale = null;
    private float duration = 0;
    private long startTime = 0;

    public ModelScale() {
        reset();
    }

    /** Restarts the clock at the current frame; setStartTime can change it afterwards. */
    public void reset() {
        startTime = GlobalData.elapsedTime;
        originalScale = null;
    }

    @Override
    public void act() {
        if (modelNode == null || scaleVector == null) {
            return;
        }
        if (originalScale == null) {
            originalScale = modelNode.getScale().clone();
        }
        float fraction = duration <= 0 ? 1 : Math.min(1f, (GlobalData.elapsedTime - startTime) / 1000f / duration);
        modelNode.setScale(new Vector3f().interpolateLocal(originalScale, scaleVector, fraction));
        if (fraction >= 1) {
            modelNode.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
    }

    /** The scale to reach. */
    public void setScaleVector(Vector3f scaleVector) {
        this.scaleVector = scaleVector.clone();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
