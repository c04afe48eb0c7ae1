package com.google.android.youtube.player;

/**
 * Stand-in for the player of the video site's Android player library, which is not served: it
 * cannot play the site's videos, so it only keeps the video loaded and the place asked for, and
 * reports that place as the playing time (nothing plays, so it does not move on).
 */
public class YouTubePlayer {
	private String videoId = null;
	private int timeMillis = 0;

	/** Loads the video videoId to play from timeMillis. */
	public void loadVideo(String videoId, int timeMillis) {
		this.videoId = videoId;
		this.timeMillis = timeMillis;
	}

	/** Plays the video loaded; here nothing plays. */
	public void play() {
	}

	/** Where the video loaded is, ms. */
	public int getCurrentTimeMillis() {
		return videoId == null ? 0 : timeMillis;
	}
}
