package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.File.PauseVideo: pauses the video object whose identifier is TargetVideo, as
 * File.PlayVideo finds it (the first object of that identifier; nothing when it is no video).
 */
public class ActionPauseVideo {
    public static void act(ActionObject actionObject) {
        for (ModelNode node : GlobalData.objectList) {
            if (node.getIdentifier().equals(actionObject.getTargetVideo())) {
                if (node instanceof VideoNode) {
                    ((VideoNode) node).pause();
                }
                break;
            }
        }
    }
}
