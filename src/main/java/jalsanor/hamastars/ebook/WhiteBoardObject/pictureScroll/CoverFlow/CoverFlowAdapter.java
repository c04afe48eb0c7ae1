package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter a CoverFlow takes: each item view it makes stands in a CoverFlowItemWrapper, the
 * child type CoverFlow transforms.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoverFlowItemWrapper wrapper = convertView instanceof CoverFlowItemWrapper ? (CoverFlowItemWrapper) convertView : null;
		View reusable = wrapper != null && wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
		View item = getCoverFlowItem(position, reusable, parent);
		if (wrapper == null)
			wrapper = new CoverFlowItemWrapper(parent.getContext());
		wrapper.setItem(item);
		return wrapper;
	}

	/** The view of the item at position; reusableView is an earlier item's view, or null. */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
