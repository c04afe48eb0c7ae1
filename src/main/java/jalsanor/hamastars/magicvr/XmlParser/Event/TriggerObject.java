package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * One trigger of an event: its type string ("Event.Trigger.&lt;Pkg&gt;.&lt;Name&gt;") and its value
 * (for the time triggers, the seconds).
 */
public class TriggerObject {
    private final String type;
    private final String value;

    public TriggerObject(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
