package jalsanor.hamastars.magicvr.Object.Video;

import android.media.MediaPlayer;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.Texture;

import java.io.File;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.stubs.VideoRenderer;

/**
 * A video in the scene: a screen object, or the 360-degree video around the player. Its file
 * (FilePath in the project folder) plays through a MediaPlayer; each frame the renderer latches
 * the newest picture into the screen's texture (for a stereo 360-degree video the
 * StereoMediaLoader does). Starting fires Event.Trigger.File.VideoStart, playing to the end
 * (not looping) Event.Trigger.File.VideoFinish, with this video as the object.
 */
public class VideoNode extends ModelNode implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "VideoNode";
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final VideoRenderer renderer = new VideoRenderer();
    private Material screenMaterial = null;
    private boolean isPlaying = false;
    private boolean isPaused = false;

    public VideoNode(String identifier, String objectType) {
        super(identifier, objectType);
        mediaPlayer.setOnCompletionListener(this);
    }

    public boolean getIsPlaying() { return isPlaying; }

    /** The texture the video's frames go to, for the screen's material. */
    public Texture getTexture() { return renderer.getTexture(); }

    /** The screen's material (unshaded, showing getTexture()), which the object's colour tints. */
    public void setScreenMaterial(Material screenMaterial) { this.screenMaterial = screenMaterial; }

    @Override
    public void setObjectColor(ColorRGBA color) {
        if (screenMaterial != null) {
            screenMaterial.setColor("Color", color.clone());
        }
    }

    @Override
    public void setFilePath(String filePath) {
        super.setFilePath(filePath);
        try {
            mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + filePath.replace("\\", File.separator));
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "setFilePath", filePath + ": " + e);
        }
    }

    /** Starts the video (from where a pause left it); a playing video only takes the new loop. */
    public void play(boolean isLoop) throws Exception {
        mediaPlayer.setLooping(isLoop);
        if (!isPlaying) {
            if (!isPaused) {
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
            isPlaying = true;
            isPaused = false;
            Utility.addModelIntoRequireUpdateObjectList(this);
            fireTrigger("Event.Trigger.File.VideoStart");
        }
    }

    public void pause() {
        if (isPlaying) {
            mediaPlayer.pause();
            isPlaying = false;
            isPaused = true;
        }
    }

    /** Stops the video; the next play starts from the beginning. */
    public void stop() {
        if (isPlaying || isPaused) {
            mediaPlayer.stop();
            isPlaying = false;
            isPaused = false;
        }
    }

    /** Lets go of the player when the scene is left or built again; the video plays no more. */
    public void release() {
        mediaPlayer.release();
        isPlaying = false;
        isPaused = false;
    }

    /** Latches the newest frame into the screen's texture. */
    public void drawFrame() {
        renderer.drawFrame();
    }

    @Override
    public void update(float tpf, boolean isLifeCounted) {
        super.update(tpf, isLifeCounted);
        if (isPlaying && (GlobalData.stereoMediaLoader == null || GlobalData.equirectangularVideo != this)) {
            drawFrame();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!mp.isLooping()) {
            if (GlobalData.jmonkeyApp != null) {
                GlobalData.jmonkeyApp.enqueue(() -> {
                    stop();
                    TriggerEventBased.checkTriggerWithNode("Event.Trigger.File.VideoFinish", this);
                    return null;
                });
            } else {
                stop();
                fireTrigger("Event.Trigger.File.VideoFinish");
            }
        }
    }

    /** The trigger's events run on the scene's thread (MediaPlayer calls back on the main thread). */
    private void fireTrigger(final String triggerName) {
        if (GlobalData.jmonkeyApp != null) {
            GlobalData.jmonkeyApp.enqueue(() -> TriggerEventBased.checkTriggerWithNode(triggerName, this));
        } else {
            TriggerEventBased.checkTriggerWithNode(triggerName, this);
        }
    }
}
