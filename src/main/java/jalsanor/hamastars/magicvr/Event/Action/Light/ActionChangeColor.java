/*
 * Changes the color of one light, or of all ambient lights, either at once or over a duration. act
 * parses the color string and collects target lights from GlobalData.lightList. It then either
 * sets the color directly or replaces any running LightChangeColor behavior on each light with a
 * new one.
 */
package jalsanor.hamastars.magicvr.Event.Action.Light;

import com.jme3.math.ColorRGBA;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Light.LightChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * Change color function
 */
public class ActionChangeColor {
        /**
     * change color with time function
     *
     * @param actionObject action information
     */
    public static void act(ActionObject actionObject) {
        List<LightNode> changeLightList = new ArrayList<>();
        float duration = actionObject.getNumberList().get(0).getNumberValue();
        ColorRGBA color = Utility.stringToColor(actionObject.getColor());
        
        ObjectObject targetObject = actionObject.getObjectList().get(0);
        // With no target object or no light list, changeLightList stays empty and the method does
        // nothing.
        if (targetObject != null && GlobalData.lightList != null) {
            // A target type other than environmentLight matches the first light whose identifier
            // equals the target ID; environmentLight matches every light with identifier Ambient.
            if (!targetObject.getType().equals("environmentLight")) {
                for (LightNode lightNode : GlobalData.lightList) {
                    if (lightNode.getIdentifier().equals(targetObject.getID())) {
                        changeLightList.add(lightNode);
                        break;
                    }
                }
            } else {
                // find all of ambient light
                for (LightNode lightNode : GlobalData.lightList) {
                    if (lightNode.getIdentifier().equals("Ambient")) {
                        changeLightList.add(lightNode);
                    }
                }
            }
        }
        for (LightNode changeLightNode : changeLightList) {
            // A duration of exactly 0 applies the color immediately with no behavior; any other
            // value, for example 2, goes through LightChangeColor.
            if (duration == 0) {
                changeLightNode.setColor(color);
            } else {
                // Earlier LightChangeColor behaviors are removed first so that two color changes
                // do not run on the same light at once.
                if (changeLightNode.getRepeatedlyUpdateList() != null) {
                    for (RepeatedlyUpdateBasedObject behavior : changeLightNode.getRepeatedlyUpdateList()) {
                        if (behavior instanceof LightChangeColor) {
                            changeLightNode.removeRepeatedlyUpdateObject(behavior);
                        }
                    }
                }
                LightChangeColor lightColorBehavior = new LightChangeColor();
                lightColorBehavior.setDuration(duration);
                lightColorBehavior.setLightNode(changeLightNode);
                lightColorBehavior.setColor(color);
                changeLightNode.addRepeatedlyUpdateObject(lightColorBehavior);
            }
        }
    }
}
