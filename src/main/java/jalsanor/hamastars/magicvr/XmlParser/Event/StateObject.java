package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * One state of a continuous-state action: where the object goes, how it turns, its scale factor,
 * its colour ("r,g,b,a", "" for none) and, as its first number, the seconds it takes.
 */
public class StateObject {
    private final String color;
    private final List<LocationObject> locationList = new ArrayList<LocationObject>();
    private RotateObject rotate = null;
    private ScaleObject scale = null;
    private List<NumberObject> numberList = null;

    public StateObject(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public List<LocationObject> getLocationList() {
        return locationList;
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
}
