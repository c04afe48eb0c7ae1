package jalsanor.hamastars.magicvr.XmlParser.Event;

import com.jme3.math.Vector3f;

/**
 * A scale of an action: the factor the target's scale is multiplied by.
 */
public class ScaleObject {
    private final Vector3f scale;

    public ScaleObject(Vector3f scale) {
        this.scale = scale;
    }

    public Vector3f getScale() {
        return scale;
    }
}
