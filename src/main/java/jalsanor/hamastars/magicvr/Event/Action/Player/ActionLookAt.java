package jalsanor.hamastars.magicvr.Event.Action.Player;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Turns the self player (and so the camera at its head) about the vertical axis to face a point:
 * the first Object item's place, or else the first Location item. The player stays upright.
 */
public class ActionLookAt {
    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        if (GlobalData.selfPlayer == null) {
            return;
        }
        Vector3f point = null;
        if (actionObject.getObjectList() != null) {
            Node target = ObjectAttr.getObject(actionObject.getObjectList().get(0), triggeredObj);
            if (target != null) {
                point = target.getWorldTranslation().clone();
            }
        } else if (actionObject.getLocationList() != null) {
            point = LocationAttr.getLocation(actionObject.getLocationList().get(0), triggeredObj);
        }
        if (point == null) {
            return;
        }
        Vector3f facing = point.subtract(GlobalData.selfPlayer.getPlayerNode().getWorldTranslation());
        facing.y = 0;
        if (facing.lengthSquared() == 0) {
            return;
        }
        Quaternion rotation = new Quaternion();
        rotation.lookAt(facing, Vector3f.UNIT_Y);
        GlobalData.selfPlayer.getPlayerNode().setLocalRotation(rotation);
    }
}
