package jalsanor.hamastars.magicvr.Object;

import com.jme3.light.Light;
import com.jme3.math.ColorRGBA;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;

/**
 * A scene light with its identifier ("Ambient" for the environment light).
 */
public class LightNode {
    private String identifier;
    private Light light;
    private List<RepeatedlyUpdateBasedObject> repeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
    private List<RepeatedlyUpdateBasedObject> newRepeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
    private List<RepeatedlyUpdateBasedObject> deletedRepeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();

    public LightNode(String identifier, Light light) {
        this.identifier = identifier;
        this.light = light;
        light.setName(identifier);
    }

    public String getIdentifier() { return identifier; }

    public Light getLight() { return light; }

    public void setColor(ColorRGBA color) { light.setColor(color); }

    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList() { return repeatedlyUpdateList; }

    /** The behaviour starts with the next frame. */
    public void addRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) { newRepeatedlyUpdateList.add(object); }

    /** The behaviour stops with the next frame. */
    public void removeRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) { deletedRepeatedlyUpdateList.add(object); }

    /** One frame: takes in the added and removed behaviours, then runs each. */
    public void update(float tpf) {
        repeatedlyUpdateList.addAll(newRepeatedlyUpdateList);
        newRepeatedlyUpdateList.clear();
        repeatedlyUpdateList.removeAll(deletedRepeatedlyUpdateList);
        deletedRepeatedlyUpdateList.clear();
        for (RepeatedlyUpdateBasedObject object : new ArrayList<RepeatedlyUpdateBasedObject>(repeatedlyUpdateList)) {
            object.act();
        }
    }
}
