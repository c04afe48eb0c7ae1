/*
 * Holds one Object element for building later: its identifier, type and file path, its placement
 * (location, rotation as a quaternion made from degrees, scale), its colour and its visibility
 * flag. The fields are fixed by the constructor. The MaterialObject is the one mutable part,
 * filled after construction with every raw attribute and the Object's Choice children.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * One {@code <Object>} of a scene: what Model.createModel makes and where it stands.
 */
public class ModelXmlObject {
    private String identifier;
    private String name;
    private String objectType;
    private String filePath;
    private Vector3f location;
    private Quaternion rotation;
    private Vector3f scale;
    private ColorRGBA color;
    private String isVisible;
    /**
     * Created with the holder and never replaced. ScenesXmlParser adds to it through the getter
     * while the Object element is open.
     */
    private MaterialObject materialObject = new MaterialObject();

    /**
     * The parser always gives a non-null value for each argument. Missing attributes become a
     * random UUID identifier, the origin, an identity rotation, a scale of 1, White and "Y".
     * Backslashes in filePath have already been turned into "/".
     */
    public ModelXmlObject(String identifier, String name, String objectType, String filePath, Vector3f location,
                          Quaternion rotation, Vector3f scale, ColorRGBA color, String isVisible) {
        this.identifier = identifier;
        this.name = name;
        this.objectType = objectType;
        this.filePath = filePath;
        this.location = location;
        this.rotation = rotation;
        this.scale = scale;
        this.color = color;
        this.isVisible = isVisible;
    }

    public String getIdentifier() { return identifier; }

    public String getName() { return name; }

    public String getObjectType() { return objectType; }

    public String getFilePath() { return filePath; }

    public Vector3f getLocation() { return location; }

    public Quaternion getRotation() { return rotation; }

    public Vector3f getScale() { return scale; }

    public ColorRGBA getColor() { return color; }

    public String getIsVisible() { return isVisible; }

    /** Its exam or spawner settings: every attribute of the element and its Choice items. */
    public MaterialObject getMaterialObject() { return materialObject; }
}
