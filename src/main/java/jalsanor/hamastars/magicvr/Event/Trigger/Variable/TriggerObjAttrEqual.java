package jalsanor.hamastars.magicvr.Event.Trigger.Variable;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Fires an event, with the object as the triggered object, when an attribute of an object (set by
 * Variable.SetObjAttrValue) equals a value. The trigger's value is
 * "object identifier,attribute name,value".
 */
public class TriggerObjAttrEqual {

    public static void checkCondition(EventsObject event, TriggerObject trigger) {
        String[] parts = trigger.getValue().split(",", 3);
        if (parts.length == 3) {
            for (ModelNode node : GlobalData.objectList) {
                if (node.getIdentifier().equals(parts[0]) && parts[2].equals(node.getUserData(parts[1]))) {
                    ActionEventBased.act(event, node);
                    return;
                }
            }
        }
    }
}
