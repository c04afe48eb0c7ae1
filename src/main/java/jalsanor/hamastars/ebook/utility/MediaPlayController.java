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

	// additional files' sounds and the background music
	/** Stops the sound loaded; a sound must be loaded again to play. */
	public void stopAdditionalMusic() {
		if (fileName == null)
			return;
		SoundPlayer.setOnCompletionListener(null);
		SoundPlayer.stop();
		fileName = null;
	}

	/**
	 * Plays the sound loaded last once from its start, for the additional file object; listener
	 * hears when it ends (not when it is stopped).
	 */
	public void playSound(final MediaPlayer.OnCompletionListener listener, jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject object) {
		if (fileName == null)
			return;
		SoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				SoundPlayer.setOnCompletionListener(null);
				listener.onCompletion(player);
			}
		});
		playSound(false);
	}

	/** Mutes the player. */
	public void turnOffSound() {
		SoundPlayer.setVolume(0, 0);
	}

	/** Lets the player be heard again. */
	public void turnOnSound() {
		SoundPlayer.setVolume(1, 1);
	}
}
