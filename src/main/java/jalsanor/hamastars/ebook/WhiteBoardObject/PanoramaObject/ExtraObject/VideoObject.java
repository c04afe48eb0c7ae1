package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject;

import android.content.Context;

/** A video on a face of a panorama (FormatterType Wellero.AddIns.Whiteboard.VideoObjectFormatter). */
public class VideoObject extends BaseExtraObject {

	public VideoObject(Context context, float cubeSize) {
		super(context, cubeSize);
	}
}
