/*
 * Carries one object's change of location, rotation, scale and colour from the sender to the other
 * players as a line of MessageCode fields. The public constructor fills in this device's player
 * and the node's identifier. fromEncodedString rebuilds a received message through the private
 * constructor, and the receiver reads its values through the getters, treating each null value as
 * unchanged.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * An object's new state, reached over duration seconds, for the other players:
 * "ObjectState;player;object;duration;location;rotation;scale;color;Y|N". Location, rotation,
 * scale and colour are left empty when they do not change; the last field is the sender's flag,
 * carried as it is.
 */
public class ObjectState {
    public static final String NAME = "ObjectState";
    private String playerID;
    private String objectID;
    private float duration;
    private Vector3f location;
    private Quaternion rotation;
    private Vector3f scale;
    private ColorRGBA color;
    private boolean flag;

    /**
     * The player is read from GlobalData.playerID when the message is built.
     */
    public ObjectState(ModelNode node, float duration, Vector3f location, Quaternion rotation, Vector3f scale, ColorRGBA color, boolean flag) {
        this(GlobalData.playerID, node.getIdentifier(), duration, location, rotation, scale, color, flag);
    }

    private ObjectState(String playerID, String objectID, float duration, Vector3f location, Quaternion rotation, Vector3f scale, ColorRGBA color, boolean flag) {
        this.playerID = playerID;
        this.objectID = objectID;
        this.duration = duration;
        this.location = location;
        this.rotation = rotation;
        this.scale = scale;
        this.color = color;
        this.flag = flag;
    }

    /**
     * A null location, rotation, scale or colour becomes an empty field. For example, a move to
     * (1,2,3) over 0.5 s gives "ObjectState;p;o;0.5;1.0,2.0,3.0;;;;N".
     */
    public String toEncodedString() {
        return MessageCode.join(NAME, playerID, objectID, String.valueOf(duration), MessageCode.vector(location),
                MessageCode.rotation(rotation), MessageCode.vector(scale), MessageCode.color(color), flag ? "Y" : "N");
    }

    /** The message in line, or null when line is not a well-formed ObjectState. */
    public static ObjectState fromEncodedString(String line) {
        // Needs at least nine fields; any further fields are ignored.
        String[] f = MessageCode.read(line, NAME, 9);
        if (f == null) {
            return null;
        }
        try {
            // A bad number, or a vector or colour without its 3 or 4 numbers, throws
            // NumberFormatException and rejects the whole line. Any flag but "Y" reads as false.
            return new ObjectState(f[1], f[2], Float.parseFloat(f[3]), MessageCode.vector(f[4]), MessageCode.rotation(f[5]),
                    MessageCode.vector(f[6]), MessageCode.color(f[7]), "Y".equals(f[8]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getPlayerID() { return playerID; }

    public String getObjectID() { return objectID; }

    public float getDuration() { return duration; }

    public Vector3f getLocation() { return location; }

    public Quaternion getRotation() { return rotation; }

    public Vector3f getScale() { return scale; }

    public ColorRGBA getColor() { return color; }

    public boolean getFlag() { return flag; }
}
