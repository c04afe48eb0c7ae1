package jalsanor.hamastars.magicvr.XmlParser.Event;

import com.jme3.math.Vector3f;

/**
 * A direction of an action in world coordinates.
 */
public class VectorObject {
    private final Vector3f vector;

    public VectorObject(Vector3f vector) {
        this.vector = vector;
    }

    public Vector3f getVector() {
        return vector;
    }
}
