/*
 * Plays one sound file from the project folder through a single Android MediaPlayer and reports
 * its start and finish as named triggers for this node. setFilePath resets the player and loads a
 * new source. play prepares the player unless it is resuming from a pause, then starts it. pause
 * and stop keep a private State that decides whether prepare or stop is needed next. When a
 * non-looping sound completes, the callback marks it completed, stops the player and fires the
 * finish trigger, queued onto the scene thread when the jME app exists.
 */
package jalsanor.hamastars.magicvr.Object.Resource;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class SoundResource extends ModelNode implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "SoundResource";

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private MediaPlayer mediaPlayer = null;
    private String filePath = "";
    private boolean isLoop = false;
    private enum State { stopped, playing, pause, initialized, completed }

    /**
     * Tracks which player call is valid next: prepare after initialized, stopped or completed, but
     * not after pause.
     */
    private State state = State.initialized;

    public SoundResource(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        try {
            // reset() returns the player to idle so setDataSource is allowed even if a source was
            // already loaded.
            mediaPlayer.reset();
            state = State.initialized;
            // Backslashes in the stored path become the platform separator, so "snd\\a.mp3" is
            // read as projectPath + "/snd/a.mp3" on Android.
            mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + filePath.replace("\\", File.separator));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play(boolean isLoop){
        try {
            // Looping is set before the playing check, so calling play on a sound that is already
            // playing only changes its looping flag and fires nothing.
            mediaPlayer.setLooping(isLoop);
            if(!mediaPlayer.isPlaying()){
                // Resuming from pause must skip prepare; from any other state the player needs
                // prepare before start.
                if (!state.equals(State.pause)) {
                    mediaPlayer.prepare();
                }
                mediaPlayer.start();
                state = State.playing;
                fireTrigger("Event.Trigger.File.SoundStart");
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "play", "Exception: " + e.toString());
        }
    }

    public void pause(){
        try {
            if(mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                state = State.pause;
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "pause", "Exception: " + e.toString());
        }
    }

    public void stop(){
        try {
            if(mediaPlayer!=null) {
                // stop() is only sent to a player that has started; from initialized the state
                // still becomes stopped, so the next play prepares normally.
                if (state.equals(State.pause) || state.equals(State.playing) || state.equals(State.completed)) {
                    mediaPlayer.stop();
                }
                state = State.stopped;
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "stop", "Exception: " + e.toString());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping sounds get no finish trigger here.
        if (!mp.isLooping()) {
            state = State.completed;
            stop();
            fireTrigger("Event.Trigger.File.SoundFinish");
        }
    }

    /** The sound's triggers (by its identifier) run on the scene's thread; MediaPlayer calls back on the main thread. */
    private void fireTrigger(final String triggerName) {
        if (GlobalData.jmonkeyApp != null) {
            GlobalData.jmonkeyApp.enqueue(() -> TriggerEventBased.checkTriggerWithString(triggerName, getName()));
        } else {
            TriggerEventBased.checkTriggerWithString(triggerName, getName());
        }
    }
}
