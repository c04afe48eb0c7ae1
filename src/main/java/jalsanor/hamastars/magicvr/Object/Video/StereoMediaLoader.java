package jalsanor.hamastars.magicvr.Object.Video;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Feeds the 360-degree video's frames to both eyes when the scene's video is stereo: while
 * resumed, its thread has the video's newest frame latched on the scene's thread about 30 times
 * a second (while the video plays). pause() holds the thread, resume() lets it go on (starting it
 * the first time).
 */
public class StereoMediaLoader implements Runnable {
    private static final long FRAME_MS = 33;
    private final VideoNode video;
    private Thread thread = null;
    private volatile boolean isPaused = true;

    public StereoMediaLoader(VideoNode video) {
        this.video = video;
    }

    public synchronized void resume() {
        isPaused = false;
        if (thread == null) {
            thread = new Thread(this, "StereoMediaLoader");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void pause() {
        isPaused = true;
    }

    @Override
    public void run() {
        while (true) {
            if (!isPaused && video.getIsPlaying() && GlobalData.jmonkeyApp != null) {
                GlobalData.jmonkeyApp.enqueue(video::drawFrame);
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
