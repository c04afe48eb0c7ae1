package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * A text value of an action.
 */
public class StringObject {
    private final String stringValue;

    public StringObject(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
