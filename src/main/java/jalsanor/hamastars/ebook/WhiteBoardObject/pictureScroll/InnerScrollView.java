package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The column of a vertical paging picture scroll; it hands its touches to the paging object as
 * InnerHorizontalScrollView does.
 */
public class InnerScrollView extends ScrollView {
	private PictureScrollPagingObject pagingObject;
	private GestureDetector gestureDetector;

	public InnerScrollView(Context context, PictureScrollPagingObject pagingObject) {
		super(context);
		this.pagingObject = pagingObject;
		gestureDetector = new GestureDetector(context, new InnerHorizontalScrollView.PagingGestureListener(pagingObject));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pagingObject.touchEventAction(pagingObject, event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
