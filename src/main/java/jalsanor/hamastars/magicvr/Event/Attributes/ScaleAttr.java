package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

/**
 * Resolves an action's scale.
 */
public class ScaleAttr {
    /** The factor (a copy) the target's scale is multiplied by; null when there is none. */
    public static Vector3f getScale(ScaleObject scaleObject, Node target, ModelNode triggeredObj) {
        if (scaleObject == null || scaleObject.getScale() == null) {
            return null;
        }
        return scaleObject.getScale().clone();
    }
}
