package jalsanor.hamastars.magicvr.Event.Action.Variable;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * Sets an attribute of objects: the attribute named by AttributeName of each target object takes
 * the value of the variable named by SourceVariable, or else the action's value. A target that
 * does not exist is skipped. The events waiting for an object's attribute are then checked.
 */
public class ActionSetObjAttrValue {

    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        VariableObject source = VariableObject.find(actionObject.getSourceVariable());
        String value = source == null ? actionObject.getValue() : source.getValue();
        if (actionObject.getObjectList() != null) {
            for (ObjectObject objectObject : actionObject.getObjectList()) {
                Node node = ObjectAttr.getObject(objectObject, triggeredObj);
                if (node != null) {
                    // the attributes are kept as the node's user data
                    node.setUserData(actionObject.getAttributeName(), value);
                }
            }
        }
        TriggerEventBased.checkTrigger("Event.Trigger.Variable.ObjAttrEqual");
    }
}
