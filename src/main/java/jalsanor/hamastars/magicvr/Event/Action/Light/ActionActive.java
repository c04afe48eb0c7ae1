package jalsanor.hamastars.magicvr.Event.Action.Light;

import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * Turns a light on or off: the first Boolean item of the action (true: on). The target is the
 * first Object item: the light whose identifier is its ID, or, with the type "environmentLight",
 * every light named "Ambient" (as Light.ActionChangeColor picks them).
 */
public class ActionActive {
    public static void act(ActionObject actionObject) {
        if (actionObject.getObjectList() == null || actionObject.getBooleanList() == null) {
            return;
        }
        ObjectObject targetObject = actionObject.getObjectList().get(0);
        boolean isEnabled = actionObject.getBooleanList().get(0).getBooleanValue();
        boolean isEnvironment = "environmentLight".equals(targetObject.getType());
        for (LightNode lightNode : GlobalData.lightList) {
            if (isEnvironment ? lightNode.getIdentifier().equals("Ambient") : lightNode.getIdentifier().equals(targetObject.getID())) {
                lightNode.getLight().setEnabled(isEnabled);
            }
        }
    }
}
