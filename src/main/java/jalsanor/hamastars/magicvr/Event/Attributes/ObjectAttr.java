package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * Resolves an action's target object.
 */
public class ObjectAttr {
    /**
     * "triggeredObject" is the object that fired the event; any other type is the scene object
     * whose identifier is the target's ID. Null when there is none.
     */
    public static Node getObject(ObjectObject objectObject, ModelNode triggeredObj) {
        if (objectObject == null) {
            return null;
        }
        if ("triggeredObject".equals(objectObject.getType())) {
            return triggeredObj;
        }
        for (ModelNode node : GlobalData.objectList) {
            if (node.getIdentifier().equals(objectObject.getID())) {
                return node;
            }
        }
        return null;
    }
}
