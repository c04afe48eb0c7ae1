package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;

/**
 * General helpers of the VR player.
 */
public class Utility {
    /** Puts node on the list of models JMonkeyMain updates every frame (once). */
    public static void addModelIntoRequireUpdateObjectList(ModelNode node) {
        if (!GlobalData.requireUpdateObjectList.contains(node)) {
            GlobalData.requireUpdateObjectList.add(node);
        }
    }

    /**
     * The point to move to with the locked axes ("X", "Y", "Z" or several, such as "XZ") kept at
     * the node's current world coordinates.
     */
    public static Vector3f lockedAxisResult(Vector3f target, String lockedAxis, ModelNode node) {
        Vector3f result = target.clone();
        Vector3f current = node.getWorldTranslation();
        String axes = lockedAxis.toUpperCase();
        if (axes.contains("X")) {
            result.x = current.x;
        }
        if (axes.contains("Y")) {
            result.y = current.y;
        }
        if (axes.contains("Z")) {
            result.z = current.z;
        }
        return result;
    }

    /** "r,g,b,a" (0 to 1; alpha 1 when left out) to a colour; null for text that is not one. */
    public static ColorRGBA stringToColor(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length < 3) {
            return null;
        }
        try {
            return new ColorRGBA(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()),
                    Float.parseFloat(parts[2].trim()), parts.length > 3 ? Float.parseFloat(parts[3].trim()) : 1f);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The interface string for key, or fallback. */
    public static String getString(String key, String fallback) {
        return jalsanor.hamastars.ebook.utility.Utility.getString(key, fallback);
    }

    /** The number an identifier ends with ("Object12" gives 12); 9999 when it ends with none. */
    public static int uuidToInt(String identifier) {
        int start = identifier.length();
        while (start > 0 && Character.isDigit(identifier.charAt(start - 1))) {
            start--;
        }
        try {
            return Integer.parseInt(identifier.substring(start));
        } catch (NumberFormatException e) {
            return 9999;
        }
    }
}
