package jalsanor.hamastars.magicvr.Event.Trigger.File;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Event.Trigger.File.VideoStart: the video object whose identifier is the trigger's Value
 * has started playing; the event's actions get that video as the triggered object.
 */
public class TriggerVideoStart {
    public static void checkCondition(EventsObject event, TriggerObject trigger, ModelNode video) {
        if (video != null && trigger.getValue().equals(video.getIdentifier())) {
            ActionEventBased.act(event, video);
        }
    }
}
