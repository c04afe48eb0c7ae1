package jalsanor.hamastars.ebook.utility;

import android.media.MediaPlayer;

import jalsanor.hamastars.ebook.Main;

/**
 * Plays one sound of the open book's Resource folder at a time, through its SoundPlayer: the
 * pages' audio memos (Main.controller.mediaPlayController).
 */
public class MediaPlayController {
	static final String DEV = "MediaPlayController";

	/** The player; the sound objects stop and reset it themselves. */
	public MediaPlayer SoundPlayer = new MediaPlayer();
	/** The resource loaded in the player, or null when none could be. */
	private String fileName = null;

	/** Readies the player with the resource named fileName; the sound it had before stops. */
	public void loadSound(String fileName) {
		this.fileName = fileName;
		try {
			SoundPlayer.reset();
			SoundPlayer.setDataSource(Main.loader.LoadMedia(fileName));
			SoundPlayer.prepare();
		} catch (Exception e) {
			// A file that is missing or holds no sound plays nothing.
			DebugMessage.errorLog(DEV, "loadSound", fileName + ": " + e.toString());
			this.fileName = null;
		}
	}

	/** Plays the sound loaded last from its start, over and over when looping. */
	public void playSound(boolean looping) {
		if (fileName == null)
			return;
		SoundPlayer.setLooping(looping);
		SoundPlayer.start();
	}

	/** The name of the resource in the player, or null. */
	public String currentFileName() {
		return fileName;
	}
}
