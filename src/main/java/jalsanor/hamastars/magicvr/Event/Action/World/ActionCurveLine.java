package jalsanor.hamastars.magicvr.Event.Action.World;

import com.jme3.math.Spline;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Draws a smooth curve (Catmull-Rom) through the same points as World.ConnectedLine: the places of
 * the Object items, then the Location items, in the action's Color.
 */
public class ActionCurveLine {
    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        ActionConnectedLine.drawLine(actionObject, triggeredObj, Spline.SplineType.CatmullRom, "CurveLine");
    }
}
