package jalsanor.hamastars.magicvr.Object.Video;

/**
 * Feeds the 360-degree video's frames to both eyes when the scene's video is stereo.
 */
public class StereoMediaLoader {
    public void resume() {
    }
}
