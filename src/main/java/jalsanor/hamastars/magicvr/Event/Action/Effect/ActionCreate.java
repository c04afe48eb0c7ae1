package jalsanor.hamastars.magicvr.Event.Action.Effect;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.EffectType.Create: makes the effect ObjectType ("EffectType.Explosion" or
 * "EffectType.Flash") named Value at its Location (the triggered object's place when there is
 * none), the first Number its scale (1 when none), and plays it. An effect of the same name is
 * stopped and replaced.
 */
public class ActionCreate {
    private static final String TAG = "ActionCreate";

    public static void act(ActionObject actionObject, ModelNode triggeredObj) {
        float scale = actionObject.getNumberList() == null ? 1.0f : actionObject.getNumberList().get(0).getNumberValue();
        BasedEffectNode effect = BasedEffectNode.createEffect(actionObject.getObjectType(), scale);
        if (effect == null) {
            LogUtility.errorLog(TAG, "act", "unknown effect type " + actionObject.getObjectType());
            return;
        }
        Vector3f location = actionObject.getLocationList() == null ? null
                : LocationAttr.getLocation(actionObject.getLocationList().get(0), triggeredObj);
        if (location == null && triggeredObj != null) {
            location = triggeredObj.getWorldTranslation().clone();
        }
        if (location != null) {
            effect.setLocalTranslation(location);
        }
        BasedEffectNode old = GlobalData.effectList.put(actionObject.getValue(), effect);
        if (old != null) {
            old.stop();
        }
        effect.play();
    }
}
