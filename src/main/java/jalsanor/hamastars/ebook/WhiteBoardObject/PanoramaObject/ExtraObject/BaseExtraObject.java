package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject;

import android.content.Context;

import java.util.HashMap;

/**
 * An object a panorama carries on one of its faces (a picture, a video, a rotation image or an
 * additional file): its attributes as the book gives them, the face it stands on, and the size
 * of the panorama's faces its bounds are measured in. The panorama keeps them by face and hands
 * them, as JSON, to its cardboard mode.
 */
public class BaseExtraObject {
	protected Context context;
	/** The edge of the panorama's cube, in the units the panorama is drawn in. */
	protected float cubeSize;

	public HashMap<Object, Object> attributes = null;
	/** The Position of the face, as the panorama's XFileNameList names it. */
	public String face = null;
	/** The size of a face in the units of the object's bounds. */
	public int originalWidth = 0;
	public int originalHeight = 0;

	public BaseExtraObject(Context context, float cubeSize) {
		this.context = context;
		this.cubeSize = cubeSize;
	}

	/** Lets go of the object's attributes when the panorama leaves its page. */
	public void release() {
		attributes = null;
	}
}
