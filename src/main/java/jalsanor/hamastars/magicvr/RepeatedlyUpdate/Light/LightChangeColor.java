/*
 * Each frame act blends the light from the colour it had on the first frame with a light and
 * target set, toward that target, by how much of the duration has passed since construction. It
 * writes the blend back through the light node.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Light;

import com.jme3.math.ColorRGBA;

import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Fades a light from its colour at the first frame to a target colour over duration seconds from
 * its start time (linear), then removes itself.
 */
public class LightChangeColor extends RepeatedlyUpdateBasedObject {
    private LightNode lightNode = null;
    private ColorRGBA color = null;
    private ColorRGBA originalColor = null;
    private float duration = 0;
    private long startTime = 0;

    public LightChangeColor() {
        // The clock starts at construction, so frames before setLightNode and setColor are called
        // still use up the duration.
        startTime = GlobalData.elapsedTime;
    }

    @Override
    public void act() {
        if (lightNode == null || color == null) {
            return;
        }
        if (originalColor == null) {
            originalColor = lightNode.getLight().getColor().clone();
        }
        // For example, a duration of 2 with 500 ms elapsed gives 0.25. A zero or negative duration
        // jumps straight to the target.
        float fraction = duration <= 0 ? 1 : Math.min(1f, (GlobalData.elapsedTime - startTime) / 1000f / duration);
        ColorRGBA current = new ColorRGBA();
        current.interpolateLocal(originalColor, color, fraction);
        lightNode.setColor(current);
        if (fraction >= 1) {
            lightNode.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setLightNode(LightNode lightNode) {
        this.lightNode = lightNode;
    }

    public void setColor(ColorRGBA color) {
        this.color = color == null ? null : color.clone();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
