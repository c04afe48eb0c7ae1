/*
 * Holds one Action element as ScenesXmlParser reads it. Type, Value, Color and LockedAxis are
 * fixed by the constructor. The item lists and the rotate and scale slots are filled afterwards,
 * while the Action element's children are read. Every raw attribute of the element is also kept in
 * a map, which the named getters at the end read. Because each list is only created by its first
 * add, a getter can return null, and callers must check for that before looping.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One action of an event: its type string ("Event.Action.&lt;Pkg&gt;.&lt;Name&gt;"), its text values
 * and the lists of its child elements. A list the action has no items for is null.
 */
public class ActionObject {
    /**
     * The parser passes "" for any of these four attributes that is missing or empty, so none of
     * them is ever null when it comes from ScenesXmlParser.
     */
    private final String type;
    private final String value;
    private final String color;
    private final String lockedAxis;
    /**
     * Rotate and Scale are single slots rather than lists, so a second Rotate or Scale item in the
     * same action replaces the first.
     */
    private RotateObject rotate = null;
    private ScaleObject scale = null;
    /**
     * Stays null until addNumber runs; the Number items keep document order, so index 0 is the
     * first Number element of the action.
     */
    private List<NumberObject> numberList = null;
    private List<ObjectObject> objectList = null;
    private List<LocationObject> locationList = null;
    private List<BooleanObject> booleanList = null;
    private List<StringObject> stringList = null;
    private List<VectorObject> vectorList = null;
    private List<StateObject> stateList = null;
    /**
     * Holds every attribute of the Action element, Type and Value included. Only the getters below
     * read the map; a name given twice keeps the value put last.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    public ActionObject(String type, String value, String color, String lockedAxis) {
        this.type = type;
        this.value = value;
        this.color = color;
        this.lockedAxis = lockedAxis;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    /** "" when no axis is kept. */
    public String getLockedAxis() {
        return lockedAxis;
    }

    public RotateObject getRotate() {
        return rotate;
    }

    public void setRotate(RotateObject rotate) {
        this.rotate = rotate;
    }

    public ScaleObject getScale() {
        return scale;
    }

    public void setScale(ScaleObject scale) {
        this.scale = scale;
    }

    public List<NumberObject> getNumberList() {
        return numberList;
    }

    /**
     * The list is created lazily, so an action that has no Number items keeps a null list and is
     * never given an empty one. The same pattern holds for each add method below.
     */
    public void addNumber(NumberObject number) {
        if (numberList == null) {
            numberList = new ArrayList<NumberObject>();
        }
        numberList.add(number);
    }

    public List<ObjectObject> getObjectList() {
        return objectList;
    }

    public void addObject(ObjectObject object) {
        if (objectList == null) {
            objectList = new ArrayList<ObjectObject>();
        }
        objectList.add(object);
    }

    public List<LocationObject> getLocationList() {
        return locationList;
    }

    public void addLocation(LocationObject location) {
        if (locationList == null) {
            locationList = new ArrayList<LocationObject>();
        }
        locationList.add(location);
    }

    public List<BooleanObject> getBooleanList() {
        return booleanList;
    }

    public void addBoolean(BooleanObject booleanObject) {
        if (booleanList == null) {
            booleanList = new ArrayList<BooleanObject>();
        }
        booleanList.add(booleanObject);
    }

    public List<StringObject> getStringList() {
        return stringList;
    }

    public void addString(StringObject string) {
        if (stringList == null) {
            stringList = new ArrayList<StringObject>();
        }
        stringList.add(string);
    }

    public List<VectorObject> getVectorList() {
        return vectorList;
    }

    public void addVector(VectorObject vector) {
        if (vectorList == null) {
            vectorList = new ArrayList<VectorObject>();
        }
        vectorList.add(vector);
    }

    public List<StateObject> getStateList() {
        return stateList;
    }

    public void addState(StateObject state) {
        if (stateList == null) {
            stateList = new ArrayList<StateObject>();
        }
        stateList.add(state);
    }

    /**
     * ScenesXmlParser calls this once for each attribute of the Action element, keyed by its
     * qualified name.
     */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * A missing name comes back as "", the same as an attribute given as empty. Callers can
     * therefore use equals on the result without a null check, but they cannot tell the two cases
     * apart.
     */
    private String attribute(String name) {
        String value = attributes.get(name);
        return value == null ? "" : value;
    }

    /**
     * Each getter from here on reads one raw attribute by its fixed name and returns "" when the
     * element lacked it.
     */
    public String getTargetGroupID() {
        return attribute("TargetGroupID");
    }

    /** "clockwise", "counterclockwise", "up" or "down". */
    public String getRotateDirection() {
        return attribute("RotateDirection");
    }

    public String getTargetSound() {
        return attribute("TargetSound");
    }

    public String getTargetVideo() {
        return attribute("TargetVideo");
    }

    /** "Y" or "N". */
    public String getIsLoop() {
        return attribute("IsLoop");
    }

    /** ";"-separated, one for each file of getFilePath. */
    public String getObjectType() {
        return attribute("ObjectType");
    }

    public String getFilePath() {
        return attribute("FilePath");
    }

    /**
     * Same rule as above: the raw attribute text, or "" when it is absent.
     */
    public String getTargetVariable() { return attribute("TargetVariable"); }
    public String getSourceVariable() { return attribute("SourceVariable"); }
    public String getOperator() { return attribute("Operator"); }
    public String getAttributeName() { return attribute("AttributeName"); }
}
