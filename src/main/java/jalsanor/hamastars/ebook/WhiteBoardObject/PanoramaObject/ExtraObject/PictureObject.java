package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject;

import android.content.Context;

/** A picture on a face of a panorama (FormatterType Wellero.AddIns.Whiteboard.PictureObjectFormatter). */
public class PictureObject extends BaseExtraObject {

	public PictureObject(Context context, float cubeSize) {
		super(context, cubeSize);
	}
}
