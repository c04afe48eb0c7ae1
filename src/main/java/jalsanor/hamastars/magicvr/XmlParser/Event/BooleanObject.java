package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * A true or false value of an action.
 */
public class BooleanObject {
    private final boolean booleanValue;

    public BooleanObject(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }
}
