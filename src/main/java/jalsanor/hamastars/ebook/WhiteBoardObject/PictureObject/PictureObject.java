package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A picture on a page, named by its Identifier; a pair (ConnectorObject) finds the pictures at its
 * ends by it.
 */
public class PictureObject extends RelativeLayout {
	public String identifier;

	public PictureObject(Context context) {
		super(context);
	}
}
