package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

/**
 * Resolves an action's point.
 */
public class LocationAttr {
    /** The point in world coordinates (a copy); null when there is none. */
    public static Vector3f getLocation(LocationObject locationObject, ModelNode triggeredObj) {
        if (locationObject == null || locationObject.getLocation() == null) {
            return null;
        }
        return locationObject.getLocation().clone();
    }
}
