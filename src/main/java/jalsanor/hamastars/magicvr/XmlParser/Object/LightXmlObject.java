/*
 * Holds one light as the scenes parser reads it. Every field is filled whatever the light's type:
 * the parser's defaults are "Ambient", White, a direction of (0,-1,0) and the origin. So a Point
 * light still carries a direction, and a Directional light still carries a location.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

/**
 * One {@code <Light>} of a scene: Ambient, Directional (Direction) or Point (Location).
 */
public class LightXmlObject {
    private String identifier;
    private String type;
    private ColorRGBA color;
    private Vector3f direction;
    private Vector3f location;

    /**
     * The parser passes a separate clone for each default, so these vectors and the colour are not
     * the shared jME constants.
     */
    public LightXmlObject(String identifier, String type, ColorRGBA color, Vector3f direction, Vector3f location) {
        this.identifier = identifier;
        this.type = type;
        this.color = color;
        this.direction = direction;
        this.location = location;
    }

    public String getIdentifier() { return identifier; }

    public String getType() { return type; }

    public ColorRGBA getColor() { return color; }

    public Vector3f getDirection() { return direction; }

    public Vector3f getLocation() { return location; }
}
