package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

/**
 * A button drawn as one picture, stretched over the button. release() takes the picture off and
 * frees it.
 */
public class CustomImageButton extends ImageButton {
	private Bitmap picture = null;

	public CustomImageButton(Context context) {
		super(context);
	}

	/** Shows picture as the whole button; null leaves it without one. */
	public void setBackground(Bitmap picture) {
		this.picture = picture;
		setBackground(picture == null ? null : new BitmapDrawable(getResources(), picture));
	}

	public void release() {
		setBackground((Drawable) null);
		if (picture != null)
			picture.recycle();
		picture = null;
	}
}
