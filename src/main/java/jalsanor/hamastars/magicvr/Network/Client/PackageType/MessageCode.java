/*
 * Turns message fields into one text line and back. join escapes and joins the fields, split
 * undoes it, and read checks a line's name and field count. The vector, rotation and color pairs
 * write and parse jME values as comma lists, with an empty field standing for null.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * The wire form of the multiplayer messages: one line of fields joined by ';', the first field the
 * message's name. In a field \ ; and line breaks are written \\ \s \n \r. Vectors, rotations and
 * colours are their numbers joined by ','; a value that is left out is an empty field.
 */
public class MessageCode {
    /**
     * Escaping keeps any separator or line break out of a field, so the message stays one line.
     * For example, fields "a;b" and "c" give "a\sb;c". A null field is written as empty.
     */
    public static String join(String... fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                line.append(';');
            }
            String field = fields[i] == null ? "" : fields[i];
            for (char c : field.toCharArray()) {
                switch (c) {
                    case '\\': line.append("\\\\"); break;
                    case ';': line.append("\\s"); break;
                    case '\n': line.append("\\n"); break;
                    case '\r': line.append("\\r"); break;
                    default: line.append(c);
                }
            }
        }
        return line.toString();
    }

    /**
     * Splits only on unescaped ';', so split(join(f)) gives back f for any non-empty f. An empty
     * line gives one empty field.
     */
    public static String[] split(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ';') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\\' && i + 1 < line.length()) {
                char next = line.charAt(++i);
                field.append(next == 's' ? ';' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                field.append(c);
            }
        }
        // The last field is added even when empty, so "a;" splits into "a" and "".
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    /** The fields of line when it is a name message with at least count fields, else null. */
    public static String[] read(String line, String name, int count) {
        if (line == null) {
            return null;
        }
        String[] fields = split(line);
        // The name is compared after unescaping, and lines with more than count fields still pass.
        return fields.length >= count && fields[0].equals(name) ? fields : null;
    }

    /**
     * Uses the float text form, so 1, 0.5 and 2 give "1.0,0.5,2.0".
     */
    public static String numbers(float... values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? "," : "").append(values[i]);
        }
        return text.toString();
    }

    private static float[] numbers(String text, int count) {
        // String.split drops trailing empty parts. So "1,2," has two parts and fails the count
        // check just as "1,2" does.
        String[] parts = text.split(",");
        if (parts.length != count) {
            throw new NumberFormatException(text);
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }

    public static String vector(Vector3f v) { return v == null ? "" : numbers(v.x, v.y, v.z); }

    public static String rotation(Quaternion q) { return q == null ? "" : numbers(q.getX(), q.getY(), q.getZ(), q.getW()); }

    public static String color(ColorRGBA c) { return c == null ? "" : numbers(c.r, c.g, c.b, c.a); }

    /**
     * Only an empty field means the value is left out. Anything else must hold exactly three
     * numbers, or NumberFormatException is thrown.
     */
    public static Vector3f vector(String text) {
        if (text.isEmpty()) {
            return null;
        }
        float[] v = numbers(text, 3);
        return new Vector3f(v[0], v[1], v[2]);
    }

    public static Quaternion rotation(String text) {
        if (text.isEmpty()) {
            return null;
        }
        float[] v = numbers(text, 4);
        return new Quaternion(v[0], v[1], v[2], v[3]);
    }

    public static ColorRGBA color(String text) {
        if (text.isEmpty()) {
            return null;
        }
        float[] v = numbers(text, 4);
        return new ColorRGBA(v[0], v[1], v[2], v[3]);
    }
}
