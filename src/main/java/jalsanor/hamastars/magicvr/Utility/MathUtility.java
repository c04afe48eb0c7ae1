package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.Vector3f;

/**
 * Maths helpers of the VR player.
 */
public class MathUtility {
    /** The straight-line distance between two points. */
    public static double getDistance(Vector3f a, Vector3f b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y) + (a.z - b.z) * (a.z - b.z));
    }
}
