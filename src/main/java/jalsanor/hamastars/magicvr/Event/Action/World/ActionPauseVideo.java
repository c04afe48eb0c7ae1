package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.World.PauseVideo: pauses the scene's 360-degree video and, for a stereo scene, the
 * stereo loader's thread; World.PlayVideo goes on from there.
 */
public class ActionPauseVideo {
    public static void act(ActionObject actionXml) {
        if (GlobalData.equirectangularVideo != null) {
            GlobalData.equirectangularVideo.pause();
        }
        if (GlobalData.stereoMediaLoader != null) {
            GlobalData.stereoMediaLoader.pause();
        }
    }
}
