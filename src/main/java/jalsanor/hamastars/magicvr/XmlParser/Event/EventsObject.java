package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of a scene: its triggers, the actions it runs, whether it is active ("Y"/"N") and its
 * type ("Basic", "Group" or "SequenceGroup"). The next, previous and parent events link the
 * members of a sequence group; they are null for an event on its own.
 */
public class EventsObject {
    private String identifier = "";
    private String type = "Basic";
    private String isActive = "Y";
    private List<ActionObject> actionXmlList = new ArrayList<ActionObject>();
    private final List<TriggerObject> triggerEventXmlList = new ArrayList<TriggerObject>();
    private EventsObject nextEvent = null;
    private EventsObject previousEvent = null;
    private EventsObject parentEvent = null;

    public EventsObject() {
    }

    public EventsObject(String identifier, String type, String isActive) {
        this.identifier = identifier;
        this.type = type;
        this.isActive = isActive;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public List<ActionObject> getActionXmlList() {
        return actionXmlList;
    }

    public void setActionXmlList(List<ActionObject> actionXmlList) {
        this.actionXmlList = actionXmlList;
    }

    public List<TriggerObject> getTriggerEventXmlList() {
        return triggerEventXmlList;
    }

    public EventsObject getNextEvent() {
        return nextEvent;
    }

    public EventsObject getPreviousEvent() {
        return previousEvent;
    }

    public EventsObject getParentEvent() {
        return parentEvent;
    }

    public void setNextEvent(EventsObject nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setPreviousEvent(EventsObject previousEvent) {
        this.previousEvent = previousEvent;
    }

    public void setParentEvent(EventsObject parentEvent) {
        this.parentEvent = parentEvent;
    }
}
