package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of an event: its type string ("Event.Action.&lt;Pkg&gt;.&lt;Name&gt;"), its text values
 * and the lists of its child elements. A list the action has no items for is null.
 */
public class ActionObject {
    private final String type;
    private final String value;
    private final String color;
    private final String lockedAxis;
    private RotateObject rotate = null;
    private ScaleObject scale = null;
    private List<NumberObject> numberList = null;
    private List<ObjectObject> objectList = null;
    private List<LocationObject> locationList = null;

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
}
