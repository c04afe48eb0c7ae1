package jalsanor.hamastars.magicvr.Event.Action.Effect;

import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Effect.Remove: stops the effect named Value and forgets it, so Effect.Active no
 * longer finds it.
 */
public class ActionRemove {
    public static void act(ActionObject actionObject) {
        BasedEffectNode effect = GlobalData.effectList.remove(actionObject.getValue());
        if (effect != null) {
            effect.stop();
        }
    }
}
