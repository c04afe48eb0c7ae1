package jalsanor.hamastars.magicvr.Event.Action.Effect;

import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Effect.Active: the effect named Value (made by EffectType.Create) plays again when
 * the first Boolean is true (or missing) and stops when it is false. An unknown name does nothing.
 */
public class ActionActive {
    public static void act(ActionObject actionObject) {
        BasedEffectNode effect = GlobalData.effectList.get(actionObject.getValue());
        if (effect == null) {
            return;
        }
        if (actionObject.getBooleanList() == null || actionObject.getBooleanList().get(0).getBooleanValue()) {
            effect.play();
        } else {
            effect.stop();
        }
    }
}
