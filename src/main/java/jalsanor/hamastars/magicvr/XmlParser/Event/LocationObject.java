package jalsanor.hamastars.magicvr.XmlParser.Event;

import com.jme3.math.Vector3f;

/**
 * A point of an action in world coordinates.
 */
public class LocationObject {
    private final Vector3f location;

    public LocationObject(Vector3f location) {
        this.location = location;
    }

    public Vector3f getLocation() {
        return location;
    }
}
