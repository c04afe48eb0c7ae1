package jalsanor.hamastars.magicvr.Utility;

/**
 * Constants of the VR player. The temp folder paths start relative to the project folder;
 * MainActivity rewrites them to full paths when it prepares them.
 */
public class ConstantValue {
    public static String TEMP_IMAGE_FOLDER_PATH = "Temp" + java.io.File.separator + "Image";
    public static String TEMP_AUDIO_FOLDER_PATH = "Temp" + java.io.File.separator + "Audio";

    /** Where the player is: the single-player scene, the multiplayer room, or a multiplayer game. */
    public enum GameState { SINGLE_PLAYER, MULTIPLAYER_ROOM, MULTIPLAYER_GAME }
}
