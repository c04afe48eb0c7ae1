package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.File.StopVideo: stops the video object whose identifier is TargetVideo (the next
 * play starts it from the beginning), found as File.PlayVideo finds it.
 */
public class ActionStopVideo {
    public static void act(ActionObject actionObject) {
        for (ModelNode node : GlobalData.objectList) {
            if (node.getIdentifier().equals(actionObject.getTargetVideo())) {
                if (node instanceof VideoNode) {
                    ((VideoNode) node).stop();
                }
                break;
            }
        }
    }
}
