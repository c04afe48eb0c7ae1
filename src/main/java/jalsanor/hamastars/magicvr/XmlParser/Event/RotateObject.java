package jalsanor.hamastars.magicvr.XmlParser.Event;

import com.jme3.math.Quaternion;

/**
 * A rotation of an action: "axisRotate" turns by it from the current rotation, any other type
 * ("absoluteRotate") sets it.
 */
public class RotateObject {
    private final String type;
    private final Quaternion rotation;

    public RotateObject(String type, Quaternion rotation) {
        this.type = type;
        this.rotation = rotation;
    }

    public String getType() {
        return type;
    }

    public Quaternion getRotation() {
        return rotation;
    }
}
