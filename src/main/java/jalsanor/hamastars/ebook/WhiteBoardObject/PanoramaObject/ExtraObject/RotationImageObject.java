package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject;

import android.content.Context;

/** A rotation image on a face of a panorama (FormatterType Wellero.AddIns.Whiteboard.RotationImageObjectFormatter). */
public class RotationImageObject extends BaseExtraObject {

	public RotationImageObject(Context context, float cubeSize) {
		super(context, cubeSize);
	}
}
