package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * An action's target: "normalObject" names a scene object by its identifier, "triggeredObject"
 * is the object that fired the event.
 */
public class ObjectObject {
    private final String type;
    private final String id;

    public ObjectObject(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getID() {
        return id;
    }
}
