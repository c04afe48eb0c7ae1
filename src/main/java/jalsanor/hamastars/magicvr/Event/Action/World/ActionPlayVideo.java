package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This class is used to play video in event.
 */
public class ActionPlayVideo {
    private static final String TAG = "ActionPlayVideo";

    /**
     * Starts the equirectangular video if it is not playing,
     * and resumes the stereo video of the current scene.
     */
    public static void act(ActionObject actionXml) {
        // ActionPlayVideo是3D影片播放
        if (GlobalData.equirectangularVideo != null) {
            // Only a stopped video is started, so a repeated action does not restart playback.
            if (GlobalData.equirectangularVideo.getIsPlaying() == false) {
                try {
                    GlobalData.equirectangularVideo.play(true);
                } catch (Exception e) {
                    // A failed start is only logged; the stereo video below is still resumed.
                    LogUtility.errorLog(TAG, "act", "Exception: " + e.toString());
                }
            }
        }

        // 也可能是舊的立體影片播放, StereoMediaLoader内部的thread暫停restart
        if (GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y") && GlobalData.stereoMediaLoader != null) {
            // The current scene is read before the loader null check, so it must be set; its
            // stereo flag must be exactly "Y".
            GlobalData.stereoMediaLoader.resume();
        }
    }
}
