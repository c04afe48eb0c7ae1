package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Quaternion;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;

/**
 * Resolves an action's rotation.
 */
public class RotateAttr {
    /** The rotation (a copy) for the target; null when there is none. */
    public static Quaternion getRotation(RotateObject rotateObject, ModelNode triggeredObj, ModelNode target) {
        if (rotateObject == null || rotateObject.getRotation() == null) {
            return null;
        }
        return rotateObject.getRotation().clone();
    }

    /** The rotation (a copy) for the triggered object itself. */
    public static Quaternion getRotation(RotateObject rotateObject, ModelNode triggeredObj) {
        return getRotation(rotateObject, triggeredObj, triggeredObj);
    }
}
