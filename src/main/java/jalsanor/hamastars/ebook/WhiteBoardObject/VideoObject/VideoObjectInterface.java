package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

/**
 * A video on a page or in a pop-up: it plays, pauses, starts itself when its AutoPlay is set,
 * and tells whether it is a PowerCam clip (one that plays with the page and turns it at its end).
 */
public interface VideoObjectInterface {
	void startVideo();

	/** Pauses the video where it is. */
	void stopVideo();

	/** Starts the video when it is set to play by itself; true when it started. */
	boolean AutoPlay();

	boolean isPowerCam();
}
