package jalsanor.hamastars.magicvr.Object;

import com.jme3.light.Light;
import com.jme3.math.ColorRGBA;

import java.util.List;

import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateList;

/**
 * A scene light with its identifier ("Ambient" for the environment light).
 */
public class LightNode {
    private String identifier;
    private Light light;
    private RepeatedlyUpdateList behaviours = new RepeatedlyUpdateList();

    public LightNode(String identifier, Light light) {
        this.identifier = identifier;
        this.light = light;
        light.setName(identifier);
    }

    public String getIdentifier() { return identifier; }

    public Light getLight() { return light; }

    public void setColor(ColorRGBA color) { light.setColor(color); }

    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList() { return behaviours.getRepeatedlyUpdateList(); }

    /** The behaviour starts with the next frame. */
    public void addRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) { behaviours.getNewRepeatedlyUpdateList().add(object); }

    /** The behaviour stops with the next frame. */
    public void removeRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) { behaviours.getDeletedRepeatedlyUpdateList().add(object); }

    /** One frame: takes in the added and removed behaviours, then runs each. */
    public void update(float tpf) {
        behaviours.update();
    }
}
