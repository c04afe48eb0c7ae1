package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;

/**
 * Tells the other players an object's new state:
 * "ObjectState;object;duration;x,y,z;x,y,z,w;x,y,z;r,g,b,a;Y|N", a part left empty when it does
 * not change; the last flag says whether the location is the one to move to.
 */
public class ObjectState {
    private final ModelNode node;
    private final float duration;
    private final Vector3f location;
    private final Quaternion rotation;
    private final Vector3f scaleFactor;
    private final ColorRGBA color;
    private final boolean isMove;

    public ObjectState(ModelNode node, float duration, Vector3f location, Quaternion rotation, Vector3f scaleFactor, ColorRGBA color, boolean isMove) {
        this.node = node;
        this.duration = duration;
        this.location = location;
        this.rotation = rotation;
        this.scaleFactor = scaleFactor;
        this.color = color;
        this.isMove = isMove;
    }

    public String toEncodedString() {
        return "ObjectState;" + node.getIdentifier() + ";" + duration + ";"
                + (location == null ? "" : location.x + "," + location.y + "," + location.z) + ";"
                + (rotation == null ? "" : rotation.getX() + "," + rotation.getY() + "," + rotation.getZ() + "," + rotation.getW()) + ";"
                + (scaleFactor == null ? "" : scaleFactor.x + "," + scaleFactor.y + "," + scaleFactor.z) + ";"
                + (color == null ? "" : color.r + "," + color.g + "," + color.b + "," + color.a) + ";"
                + (isMove ? "Y" : "N");
    }
}
