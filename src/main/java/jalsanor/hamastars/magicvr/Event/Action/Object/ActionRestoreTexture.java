package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ModelXmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Event.Action.Object.RestoreTexture: the target's colour fades stop and it takes again the
 * colour its scene gives it (white for an object the scene does not list, as objects are made).
 */
public class ActionRestoreTexture {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        // The first object is the target; none, or one that is not a scene object, does nothing.
        if (action.getObjectList() == null) {
            return;
        }
        Node node = ObjectAttr.getObject(action.getObjectList().get(0), triggeredObj);
        if (!(node instanceof ModelNode)) {
            return;
        }
        ModelNode target = (ModelNode) node;
        List<RepeatedlyUpdateBasedObject> running = new ArrayList<RepeatedlyUpdateBasedObject>(target.getRepeatedlyUpdateList());
        running.addAll(target.getNewRepeatedlyUpdateList());
        for (RepeatedlyUpdateBasedObject behaviour : running) {
            if (behaviour instanceof ModelChangeColor) {
                target.getNewRepeatedlyUpdateList().remove(behaviour);
                target.removeRepeatedlyUpdateObject(behaviour);
            }
        }
        ColorRGBA color = ColorRGBA.White;
        if (GlobalData.currentScenes != null) {
            for (ModelXmlObject object : GlobalData.currentScenes.scenesObj.getModelList()) {
                if (object.getIdentifier().equals(target.getIdentifier())) {
                    color = object.getColor();
                    break;
                }
            }
        }
        target.setObjectColor(color);
    }
}
