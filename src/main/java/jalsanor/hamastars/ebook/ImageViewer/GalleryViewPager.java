package jalsanor.hamastars.ebook.ImageViewer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;

/**
 * The gallery: the book's page pictures full screen over the reader, one ContainerLayout each; a
 * swipe goes to the next or previous picture, a pinch zooms one, and Back closes the gallery.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return Main.controller.SliceCount;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ContainerLayout page = new ContainerLayout(getContext(), GalleryViewPager.this);
				page.imageView.setImageBitmap(Main.loader.LoadImage((String) Main.controller.ProcedureSliceList.get(position).attributeDictionary.get("XFileName")));
				page.progressBar.setVisibility(View.GONE);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** Shows the gallery over the reader at the picture of page. */
	public void open(int page) {
		Main.mainLayout.addView(this, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setCurrentItem(page, false);
	}

	public void close() {
		((ViewGroup) getParent()).removeView(this);
	}
}
