package jalsanor.hamastars.magicvr.Utility;

/**
 * Scene helpers of the VR player.
 */
public class ScenesUtility {
    /** True when the current scene keeps the player's view at the origin (the scene's IsFixed="Y"). */
    public static boolean isFixedScenes() {
        return GlobalData.currentScenes != null && GlobalData.currentScenes.scenesObj != null
                && "Y".equals(GlobalData.currentScenes.scenesObj.getIsFixed());
    }
}
