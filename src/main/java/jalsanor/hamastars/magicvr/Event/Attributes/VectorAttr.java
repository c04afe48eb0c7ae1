package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

/**
 * Resolves an action's direction.
 */
public class VectorAttr {
    /** The direction in world coordinates (a copy); null when there is none. */
    public static Vector3f getVector(VectorObject vectorObject, ModelNode triggeredObj) {
        if (vectorObject == null || vectorObject.getVector() == null) {
            return null;
        }
        return vectorObject.getVector().clone();
    }
}
