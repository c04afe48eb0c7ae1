package jalsanor.hamastars.magicvr.Object;

import com.jme3.light.Light;
import com.jme3.math.ColorRGBA;

/**
 * A scene light with its identifier ("Ambient" for the environment light).
 */
public class LightNode {
    private String identifier;
    private Light light;

    public LightNode(String identifier, Light light) {
        this.identifier = identifier;
        this.light = light;
        light.setName(identifier);
    }

    public String getIdentifier() { return identifier; }

    public Light getLight() { return light; }

    public void setColor(ColorRGBA color) { light.setColor(color); }
}
