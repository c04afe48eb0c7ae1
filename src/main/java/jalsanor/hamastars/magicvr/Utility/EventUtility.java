package jalsanor.hamastars.magicvr.Utility;

import java.util.List;

import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Event related utility
 */
public class EventUtility {

    /**
     * Turn on or turn off all events in a group event
     * @param pEvent {@link EventsObject}
     * @param pIsActive String - The result to set
     */
    public static void activeEvent(EventsObject pEvent, String pIsActive){
        pEvent.setIsActive(pIsActive);
        if(pEvent.getType().equals("Group")) {
            for (EventsObject childEvent : GlobalData.groupEventList.get(pEvent)) {
                activeEvent(childEvent, pIsActive);
            }
        } else if(pEvent.getType().equals("SequenceGroup")){
            List<EventsObject> childEvents = GlobalData.sequenceGroupEventList.get(pEvent);
            for(int eventCount = 0; eventCount < childEvents.size(); eventCount++) {
                if(pIsActive.equals("Y")){
                    if(eventCount == 0) {
                        activeEvent(childEvents.get(eventCount), "Y");
                    } else {
                        activeEvent(childEvents.get(eventCount), "N");
                    }
                } else {
                    activeEvent(childEvents.get(eventCount), pIsActive);
                }
            }
        }
    }

    /**
     * Manage event when finish
     * @param pEvent {@link EventsObject}
     */
    public static void eventFinished(EventsObject pEvent){
        if(pEvent.getNextEvent() != null || pEvent.getPreviousEvent() != null || pEvent.getParentEvent() != null && pEvent.getParentEvent().getType().equals("SequenceGroup")) {
            EventsObject nextEvent;
            if (pEvent.getNextEvent() != null) {
                nextEvent = pEvent.getNextEvent();
                while (nextEvent != null) {
                    activeEvent(nextEvent, "Y");
                    if (nextEvent.getType().equals("Basic") || nextEvent.getType().equals("SequenceGroup")) {
                        break;
                    }
                    nextEvent = nextEvent.getNextEvent();
                }
            } else if(pEvent.getParentEvent() != null){
                eventFinished(pEvent.getParentEvent());
            }
            pEvent.setIsActive("N");
        }
    }

    /**
     * The scene's event with this identifier, or null when there is none
     * @param pIdentifier String - The event's identifier
     */
    public static EventsObject getEvent(String pIdentifier){
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals(pIdentifier)) {
                return event;
            }
        }
        return null;
    }

}
