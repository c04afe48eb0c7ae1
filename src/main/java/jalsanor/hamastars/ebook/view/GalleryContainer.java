package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.Main;

/**
 * The row of pages along the bottom of the reader, held in Main.controller.galleryContainer: the
 * page thumbnails or the bookmarked pages, one cell from its adapter each. A tap on a cell closes
 * the row and jumps to the page.
 */
public class GalleryContainer extends HorizontalScrollView {
	private LinearLayout row;
	/** The adapter whose cells are shown. */
	public BaseAdapter adapter = null;

	public GalleryContainer(Context context) {
		super(context);
		row = new LinearLayout(context);
		addView(row);
		setBackgroundColor(Color.parseColor("#CCEEEEEE"));
		setVisibility(View.GONE);
	}

	/** Shows the cells of adapter; a list with no cells shows an empty row. */
	public void show(BaseAdapter adapter) {
		this.adapter = adapter;
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, row);
			// A cell that does not jump to its page itself does so here, as a list's item click.
			final int page = i;
			if (!cell.hasOnClickListeners())
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hide(false);
						Main.controller.jumpPage(page);
					}
				});
			row.addView(cell);
		}
		show();
	}

	public void show() {
		setVisibility(View.VISIBLE);
		bringToFront();
		Main.controller.buttonController.buttonImageControl(null);
	}

	/** Closes the row; clear also drops its cells. */
	public void hide(boolean clear) {
		setVisibility(View.GONE);
		if (clear) {
			row.removeAllViews();
			adapter = null;
		}
		Main.controller.buttonController.buttonImageControl(null);
	}
}
