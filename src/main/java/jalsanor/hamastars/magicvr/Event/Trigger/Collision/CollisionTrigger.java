package jalsanor.hamastars.magicvr.Event.Trigger.Collision;

import com.jme3.bounding.BoundingVolume;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * The events of one collision trigger type, checked every frame. Two objects collide when their
 * world bounds meet; an event runs on the frame a contact begins (not again while it lasts), with
 * the object its trigger does not name as the triggered object. The trigger's Value names the
 * objects, ";"-separated:
 * Event.Trigger.Object.CollidedWith "A;B" (A and B collide, A is the triggered object),
 * Event.Trigger.Object.AnObjCollidedWith "B" (any object collides with B),
 * Event.Trigger.Object.CollidedWithType "A;Type" (A collides with an object of that ObjectType),
 * Event.Trigger.Group.CollidedWithObj "G;B" (a member of group G collides with B).
 * Hidden objects and objects out of the scene do not collide. Only active events run.
 */
public class CollisionTrigger {
    private final String triggerType;
    private final List<EventsObject> eventList = new ArrayList<EventsObject>();
    /** The contacts of the last frame: trigger, then the two objects. */
    private Set<List<Object>> contactList = new HashSet<List<Object>>();

    public CollisionTrigger(String triggerType) {
        this.triggerType = triggerType;
    }

    public void addToEventList(EventsObject event) {
        if (!eventList.contains(event)) {
            eventList.add(event);
        }
    }

    public void check() {
        Set<List<Object>> contacts = new HashSet<List<Object>>();
        for (EventsObject event : new ArrayList<EventsObject>(eventList)) {
            for (TriggerObject trigger : event.getTriggerEventXmlList()) {
                if (!triggerType.equals(trigger.getType())) {
                    continue;
                }
                for (ModelNode[] pair : collidedPairs(trigger.getValue().split(";"))) {
                    List<Object> contact = java.util.Arrays.<Object>asList(trigger, pair[0], pair[1]);
                    contacts.add(contact);
                    if (!contactList.contains(contact) && "Y".equals(event.getIsActive())) {
                        ActionEventBased.act(event, pair[0]);
                    }
                }
            }
        }
        contactList = contacts;
    }

    /** The colliding pairs the trigger's values name, the triggered object first. */
    private List<ModelNode[]> collidedPairs(String[] values) {
        List<ModelNode[]> pairs = new ArrayList<ModelNode[]>();
        List<ModelNode> objects = new ArrayList<ModelNode>(GlobalData.objectList);
        ModelNode named = find(values[0].trim());
        String second = values.length > 1 ? values[1].trim() : "";
        switch (triggerType) {
            case "Event.Trigger.Object.CollidedWith":
                ModelNode other = find(second);
                if (isColliding(named, other)) {
                    pairs.add(new ModelNode[]{named, other});
                }
                break;
            case "Event.Trigger.Object.AnObjCollidedWith":
                for (ModelNode object : objects) {
                    if (isColliding(object, named)) {
                        pairs.add(new ModelNode[]{object, named});
                    }
                }
                break;
            case "Event.Trigger.Object.CollidedWithType":
                for (ModelNode object : objects) {
                    if (second.equals(object.getObjectType()) && isColliding(object, named)) {
                        pairs.add(new ModelNode[]{object, named});
                    }
                }
                break;
            case "Event.Trigger.Group.CollidedWithObj":
                ModelNode target = find(second);
                for (GroupNode group : GlobalData.groupObjectList.keySet()) {
                    if (group.getIdentifier().equals(values[0].trim())) {
                        for (ModelNode member : GlobalData.groupObjectList.get(group)) {
                            if (isColliding(member, target)) {
                                pairs.add(new ModelNode[]{member, target});
                            }
                        }
                    }
                }
                break;
        }
        return pairs;
    }

    private static ModelNode find(String identifier) {
        for (ModelNode object : GlobalData.objectList) {
            if (object.getIdentifier().equals(identifier)) {
                return object;
            }
        }
        return null;
    }

    private static boolean isColliding(ModelNode a, ModelNode b) {
        if (a == null || b == null || a == b || a.getParent() == null || b.getParent() == null
                || !a.getIsVisible() || !b.getIsVisible()) {
            return false;
        }
        BoundingVolume boundA = a.getWorldBound();
        BoundingVolume boundB = b.getWorldBound();
        return boundA != null && boundB != null && boundA.intersects(boundB);
    }
}
