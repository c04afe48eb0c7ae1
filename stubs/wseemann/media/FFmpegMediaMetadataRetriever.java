package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Stand-in for FFmpegMediaMetadataRetriever of the FFmpegMediaMetadataRetriever library, which
 * is served only with native code for devices: it hands on to Android's own
 * android.media.MediaMetadataRetriever, so it reads what the platform's decoders read.
 */
public class FFmpegMediaMetadataRetriever {
	/** The frame nearest the time asked for, not only a key frame. */
	public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	/** The file or address to read; IllegalArgumentException when it cannot be opened. */
	public void setDataSource(String path) throws IllegalArgumentException {
		retriever.setDataSource(path);
	}

	/** The frame at timeUs (µs), chosen as option says; null when there is none. */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		return retriever.getFrameAtTime(timeUs, option);
	}

	public void release() {
		try {
			retriever.release();
		} catch (IOException e) {
			// Only the close of the source failed; nothing is kept open.
		}
	}
}
