package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.World.StopVideo: stops the scene's 360-degree video (World.PlayVideo starts it
 * again from the beginning) and pauses the stereo loader's thread.
 */
public class ActionStopVideo {
    public static void act(ActionObject actionXml) {
        if (GlobalData.equirectangularVideo != null) {
            GlobalData.equirectangularVideo.stop();
        }
        if (GlobalData.stereoMediaLoader != null) {
            GlobalData.stereoMediaLoader.pause();
        }
    }
}
