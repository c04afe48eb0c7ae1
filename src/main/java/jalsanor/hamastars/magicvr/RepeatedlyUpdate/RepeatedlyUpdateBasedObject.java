package jalsanor.hamastars.magicvr.RepeatedlyUpdate;

/**
 * A behaviour that runs once a frame on the node it is added to (ModelNode.update calls act()).
 */
public class RepeatedlyUpdateBasedObject {
    /** One frame of the behaviour; the base does nothing. */
    public void act() {
    }
}
