package jalsanor.hamastars.magicvr.Object.Video;

import jalsanor.hamastars.magicvr.Object.ModelNode;

/**
 * A video in the scene: a screen object, or the 360-degree video around the player.
 */
public class VideoNode extends ModelNode {
    private boolean isPlaying = false;

    public VideoNode(String identifier, String objectType) {
        super(identifier, objectType);
    }

    public boolean getIsPlaying() { return isPlaying; }

    public void play(boolean isLoop) throws Exception {
        isPlaying = true;
    }
}
