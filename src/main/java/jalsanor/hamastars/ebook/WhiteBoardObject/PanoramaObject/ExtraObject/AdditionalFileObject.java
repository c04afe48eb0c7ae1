package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.ExtraObject;

import android.content.Context;

/** An additional file on a face of a panorama (FormatterType Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter). */
public class AdditionalFileObject extends BaseExtraObject {

	public AdditionalFileObject(Context context, float cubeSize) {
		super(context, cubeSize);
	}
}
