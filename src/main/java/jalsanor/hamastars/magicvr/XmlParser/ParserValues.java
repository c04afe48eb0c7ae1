package jalsanor.hamastars.magicvr.XmlParser;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The value rules the scene and player parsers share: a missing attribute takes its default, a
 * value that is there but not a number is a broken file.
 */
class ParserValues {
    static String text(Attributes attributes, String name, String defaultValue) {
        String value = attributes.getValue(name);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /** "x,y,z". */
    static Vector3f vector(Attributes attributes, String name, Vector3f defaultValue) throws SAXException {
        String value = attributes.getValue(name);
        if (value == null || value.length() == 0) {
            return defaultValue.clone();
        }
        String[] parts = value.split(",");
        try {
            if (parts.length != 3) {
                throw new NumberFormatException("3 numbers needed");
            }
            return new Vector3f(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()), Float.parseFloat(parts[2].trim()));
        } catch (NumberFormatException e) {
            throw new SAXException(name + "=\"" + value + "\": " + e.getMessage());
        }
    }

    /** "x,y,z" angles in degrees about the X, Y and Z axes. */
    static Quaternion rotation(Attributes attributes, String name) throws SAXException {
        Vector3f angles = vector(attributes, name, Vector3f.ZERO);
        return new Quaternion().fromAngles(angles.x * FastMath.DEG_TO_RAD, angles.y * FastMath.DEG_TO_RAD, angles.z * FastMath.DEG_TO_RAD);
    }
}
