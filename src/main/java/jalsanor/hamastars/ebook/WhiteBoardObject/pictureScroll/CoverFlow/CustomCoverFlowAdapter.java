package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The pictures of a CoverFlowObject, each imageWidth x imageHeight. With isInfiniteScrollEnabled
 * the list repeats without end: its count is Integer.MAX_VALUE and position p shows picture
 * p % imageArray.length.
 */
public class CustomCoverFlowAdapter extends CoverFlowAdapter {
	/** The cover flow this adapter fills. */
	public CoverFlow coverFlow;
	/** The cover flow's kind, as CoverFlow.type: TYPE_COVERFLOW, TYPE_TIME_MACHINE or TYPE_INVERTED_TIME_MACHINE. */
	public int type = CoverFlow.TYPE_COVERFLOW;
	public Drawable[] imageArray;
	public boolean isInfiniteScrollEnabled = false;
	/** The size of each picture; 0 leaves a picture at its own size. */
	public int imageWidth = 0;
	public int imageHeight = 0;

	@Override
	public int getCount() {
		if (imageArray == null || imageArray.length == 0)
			return 0;
		return isInfiniteScrollEnabled ? Integer.MAX_VALUE : imageArray.length;
	}

	@Override
	public Drawable getItem(int position) {
		return imageArray[position % imageArray.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
		ImageView imageView = reusableView instanceof ImageView ? (ImageView) reusableView : new ImageView(parent.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(getItem(position));
		imageView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth > 0 ? imageWidth : FrameLayout.LayoutParams.WRAP_CONTENT,
				imageHeight > 0 ? imageHeight : FrameLayout.LayoutParams.WRAP_CONTENT));
		return imageView;
	}
}
