package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One picture in the row (or column) of a picture scroll. Its size is set through
 * imageLayoutParams; the picture is stretched to it.
 */
public class PictureObjectImageView extends ImageView {
	/** This view's layout params in the scroll's row; the loading task may size them off the UI thread. */
	public LinearLayout.LayoutParams imageLayoutParams;
	/** The picture's size as first laid out: its width and height in the row. */
	public int imageWidth;
	public int imageHeight;

	private PictureScrollObjectBase parent = null;
	/** The XFileNameList entry of this picture, or null. */
	private Object hash = null;

	public PictureObjectImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(imageLayoutParams);
	}

	/** The picture scroll this picture belongs to. */
	public void setParent(PictureScrollObjectBase parent) {
		this.parent = parent;
	}

	/** The list entry of this picture; a touch on it hands the entry to the picture scroll as its tag. */
	public void setHash(Object hash) {
		this.hash = hash;
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void reScaling(int width, int height) {
		imageLayoutParams.width = width;
		imageLayoutParams.height = height;
		setLayoutParams(imageLayoutParams);
	}

	/**
	 * A touch first tells the picture scroll which picture it is on (its tag is read when the
	 * touch is handled there); the touch itself goes on to the scroll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (hash != null && parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN)
			parent.setTag(hash);
		return super.onTouchEvent(event);
	}
}
