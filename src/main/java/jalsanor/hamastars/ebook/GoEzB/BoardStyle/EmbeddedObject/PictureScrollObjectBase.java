package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Main;

/**
 * A strip of pictures of a board-style page, in a box of the embedded object's size.
 * Attributes: XFileNameList (a list of maps with XFileName, or of names), Direction (left or right
 * for a row, top or bottom for a column; left by default), BoundaryPoint.Bounds.Size.Width/Height
 * (the box, in pixels), Wrap ("1": the strip goes round, so a copy of the last picture stands
 * before the first and a copy of the first after the last).
 * The pictures load off the UI thread; then each is laid out at pictureSize (one box by default)
 * and imageDidLoaded runs, where a subclass sizes them its own way.
 */
public class PictureScrollObjectBase extends RelativeLayout {
	/** left, right, top or bottom. */
	protected String direction = "left";
	protected EmbeddedObject embeddedObject;
	/** The size of one picture in the strip: {width, height}. */
	protected int[] pictureSize;
	protected String[] fileNameList;
	/** The row or column holding the pictures' views (with the two copies when wrapping). */
	protected LinearLayout pictureListContainer;
	/** The scroll view of a row; null for a column. */
	protected HorizontalScrollView horizontalScrollView;
	/** The scroll view of a column; null for a row. */
	protected ScrollView scrollView;
	/** The views of the pictures, in list order, without the wrapping copies. */
	protected List<ImageView> imageList = new ArrayList<ImageView>();
	protected float pictureWidthHeightRatio = 1f;

	private boolean wrap;
	private LoadTask loadTask;

	public PictureScrollObjectBase(Context context, EmbeddedObject embeddedObject) {
		super(context);
		this.embeddedObject = embeddedObject;
		java.util.Map<String, Object> attribute = embeddedObject.getAttribute();
		if (attribute.get("Direction") != null)
			direction = attribute.get("Direction").toString();
		wrap = attribute.get("Wrap") != null && attribute.get("Wrap").toString().equals("1");
		pictureSize = new int[] { (int) Double.parseDouble(attribute.get("BoundaryPoint.Bounds.Size.Width").toString()),
				(int) Double.parseDouble(attribute.get("BoundaryPoint.Bounds.Size.Height").toString()) };
		setLayoutParams(new RelativeLayout.LayoutParams(pictureSize[0], pictureSize[1]));

		List<?> list = (List<?>) attribute.get("XFileNameList");
		fileNameList = new String[list == null ? 0 : list.size()];
		for (int i = 0; i < fileNameList.length; i++) {
			Object entry = list.get(i);
			fileNameList[i] = entry instanceof java.util.Map ? String.valueOf(((java.util.Map<?, ?>) entry).get("XFileName")) : String.valueOf(entry);
		}

		pictureListContainer = new LinearLayout(context);
		ViewGroup scroller;
		if (direction.equals("left") || direction.equals("right")) {
			pictureListContainer.setOrientation(LinearLayout.HORIZONTAL);
			scroller = horizontalScrollView = new HorizontalScrollView(context);
		} else {
			pictureListContainer.setOrientation(LinearLayout.VERTICAL);
			scroller = scrollView = new ScrollView(context);
		}
		scroller.setHorizontalScrollBarEnabled(false);
		scroller.setVerticalScrollBarEnabled(false);
		scroller.addView(pictureListContainer);
		addView(scroller, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadTask = new LoadTask();
		loadTask.execute(fileNameList);
	}

	/**
	 * The pictures are in pictureListContainer, each pictureSize; a wrapping strip is shown at its
	 * first picture.
	 */
	protected void imageDidLoaded() {
		pictureWidthHeightRatio = (float) pictureSize[0] / (float) pictureSize[1];
		if (wrap && imageList.size() > 1)
			post(new Runnable() {
				@Override
				public void run() {
					if (horizontalScrollView != null)
						horizontalScrollView.scrollTo(pictureSize[0], 0);
					else
						scrollView.scrollTo(0, pictureSize[1]);
				}
			});
	}

	/** Stops a load still running and frees the pictures. */
	protected void release() {
		loadTask.cancel(true);
		for (ImageView image : imageList)
			image.setImageDrawable(null);
	}

	private ImageView pictureView(Bitmap bitmap) {
		ImageView view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap(bitmap);
		pictureListContainer.addView(view, new LinearLayout.LayoutParams(pictureSize[0], pictureSize[1]));
		return view;
	}

	private class LoadTask extends AsyncTask<String, Void, List<Bitmap>> {
		@Override
		protected List<Bitmap> doInBackground(String... names) {
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (String name : names) {
				Bitmap bitmap = Main.loader.LoadImage(name);
				if (bitmap != null)
					bitmaps.add(bitmap);
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(List<Bitmap> bitmaps) {
			boolean copies = wrap && bitmaps.size() > 1;
			if (copies)
				pictureView(bitmaps.get(bitmaps.size() - 1));
			for (Bitmap bitmap : bitmaps)
				imageList.add(pictureView(bitmap));
			if (copies)
				pictureView(bitmaps.get(0));
			imageDidLoaded();
		}
	}
}
