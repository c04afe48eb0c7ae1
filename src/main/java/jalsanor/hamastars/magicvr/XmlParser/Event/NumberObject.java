/*
 * A mutable float holder for one Number item, starting at 0. clone gives an independent copy, so a
 * change to the copy's value leaves the original's value as it was.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * A number value of an action (seconds, speeds, counts).
 */
public class NumberObject {
    private float numberValue = 0;

    public NumberObject() {
    }

    public float getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(float numberValue) {
        this.numberValue = numberValue;
    }

    @Override
    public NumberObject clone() {
        NumberObject copy = new NumberObject();
        copy.numberValue = numberValue;
        return copy;
    }
}
