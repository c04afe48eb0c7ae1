/*
 * Gathers world points from an action's Object and Location items and builds a jME Spline through
 * them. It turns the spline into a Curve mesh with an unshaded single-colour material and attaches
 * it under GlobalData.normalNode. act fixes the spline type to Linear, while ActionCurveLine calls
 * drawLine with CatmullRom, so any change to point gathering or styling affects both actions.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Spline;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Curve;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * Draws straight lines joining points in the world, in order: the places of the Object items,
 * then the Location items. The line takes the action's Color (white without one). Fewer than two
 * points draw nothing.
 */
public class ActionConnectedLine {
    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        drawLine(actionObject, triggeredObj, Spline.SplineType.Linear, "ConnectedLine");
    }

    /** Draws the line through the action's points under the normal node; null when none is drawn. */
    static Geometry drawLine(ActionObject actionObject, ModelNode triggeredObj, Spline.SplineType type, String name) {
        List<Vector3f> points = new ArrayList<Vector3f>();
        if (actionObject.getObjectList() != null) {
            for (ObjectObject objectObject : actionObject.getObjectList()) {
                Node target = ObjectAttr.getObject(objectObject, triggeredObj);
                if (target != null) {
                    // Cloning keeps a snapshot, so later moves of the target do not shift the
                    // stored point.
                    points.add(target.getWorldTranslation().clone());
                }
            }
        }
        if (actionObject.getLocationList() != null) {
            for (LocationObject locationObject : actionObject.getLocationList()) {
                Vector3f location = LocationAttr.getLocation(locationObject, triggeredObj);
                if (location != null) {
                    points.add(location);
                }
            }
        }
        // A spline needs at least one span. For example, one Object found and no Locations gives a
        // size of 1, and the method returns null before any material is made.
        if (points.size() < 2) {
            return null;
        }
        ColorRGBA color = Utility.stringToColor(actionObject.getColor());
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color != null ? color : ColorRGBA.White.clone());
        // 0.5f is the curve tension, which CatmullRom uses. false keeps the path open, so the last
        // point is not joined back to the first.
        Spline spline = new Spline(type, points.toArray(new Vector3f[0]), 0.5f, false);
        // 16 sets the sub-segments per span. For example, three points give two spans of 16 pieces
        // each.
        Geometry line = new Geometry(name, new Curve(spline, 16));
        line.setMaterial(material);
        GlobalData.normalNode.attachChild(line);
        return line;
    }
}
