package jalsanor.hamastars.magicvr.Player;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;

/**
 * A player's body in the scene: its place on the floor and, at eye height, the head that the
 * camera follows and that worn objects attach to.
 */
public class PlayerNode extends Node {
    /** Eye height above the player's location. */
    public static final float HEAD_HEIGHT = 0.79463315f;
    private ModelNode headNode;

    public PlayerNode(String identifier) {
        super(identifier);
        headNode = new ModelNode(identifier + ".Head", "Head");
        headNode.setLocalTranslation(0, HEAD_HEIGHT, 0);
        attachChild(headNode);
    }

    public ModelNode getHeadNode() { return headNode; }

    public Vector3f getLocation() { return getLocalTranslation(); }

    public Quaternion getRotation() { return getLocalRotation(); }
}
