/*
 * Carries one object's straight-line walk to the other players as a line of MessageCode fields.
 * The public constructor stamps this device's player and the node's identifier. fromEncodedString
 * turns a received line back into a message through the private constructor, and the getters feed
 * the receiver's walk.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * An object's walk for the other players: along direction at speed units a second for duration
 * seconds (-1: endless), from the sender's scene time start (ms):
 * "ObjectWalkWithVector;player;object;duration;direction;speed;start".
 */
public class ObjectWalkWithVector {
    public static final String NAME = "ObjectWalkWithVector";
    private String playerID;
    private String objectID;
    private float duration;
    private Vector3f direction;
    private float speed;
    private long startTime;

    public ObjectWalkWithVector(ModelNode node, float duration, Vector3f direction, float speed, long startTime) {
        this(GlobalData.playerID, node.getIdentifier(), duration, direction, speed, startTime);
    }

    private ObjectWalkWithVector(String playerID, String objectID, float duration, Vector3f direction, float speed, long startTime) {
        this.playerID = playerID;
        this.objectID = objectID;
        this.duration = duration;
        this.direction = direction;
        this.speed = speed;
        this.startTime = startTime;
    }

    public String toEncodedString() {
        // Numbers are written with String.valueOf, so a 2-second walk at speed 1.5 gives "2.0" and
        // "1.5", while the start time stays a whole number.
        return MessageCode.join(NAME, playerID, objectID, String.valueOf(duration), MessageCode.vector(direction),
                String.valueOf(speed), String.valueOf(startTime));
    }

    /** The message in line, or null when line is not a well-formed ObjectWalkWithVector. */
    public static ObjectWalkWithVector fromEncodedString(String line) {
        // Needs at least seven fields; extra ones are ignored.
        String[] f = MessageCode.read(line, NAME, 7);
        if (f == null) {
            return null;
        }
        try {
            // Unlike the optional values of ObjectState, the direction must be present. An empty
            // field parses to null and rejects the line.
            Vector3f direction = MessageCode.vector(f[4]);
            if (direction == null) {
                return null;
            }
            // A malformed duration, speed or start time throws NumberFormatException, and the line
            // is rejected.
            return new ObjectWalkWithVector(f[1], f[2], Float.parseFloat(f[3]), direction, Float.parseFloat(f[5]), Long.parseLong(f[6]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getPlayerID() { return playerID; }

    public String getObjectID() { return objectID; }

    public float getDuration() { return duration; }

    public Vector3f getDirection() { return direction; }

    public float getSpeed() { return speed; }

    public long getStartTime() { return startTime; }
}
