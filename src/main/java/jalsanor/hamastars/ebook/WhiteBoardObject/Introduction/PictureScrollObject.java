package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * The picture of an older introduction pop-up (IntroductionView): the picture named by setPath
 * (PathFileName) in a strip that a finger scrolls sideways. With use size (a Size of n pages that
 * setUseSizeDisable did not turn off) the picture is stretched to n widths of the strip; otherwise
 * it keeps its shape at the strip's height. Looping, it scrolls along by itself and starts again
 * from its beginning when its end is in view.
 */
public class PictureScrollObject extends RelativeLayout {
	final String DEV = "PictureScrollObject";
	/** Pixels of one step of the looping scroll, and milliseconds between two steps. */
	private static final int STEP = 2, STEP_TIME = 40;

	/** what 1: one step of the looping scroll; what 2: stops it (sent as its pop-up closes). */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1 && looping) {
				step();
				mHandler.sendEmptyMessageDelayed(1, STEP_TIME);
			} else if (msg.what == 2) {
				stop();
			}
			return true;
		}
	});

	private HashMap<String, Object> attributeDictionary;
	private String path;
	private boolean useSize = true;
	private boolean looping = false;
	private int parentWidth, parentHeight;
	private double scaleX, scaleY, scaleW, scaleH;
	private RelativeLayout.LayoutParams layoutParams;
	private HorizontalScrollView strip;
	private ImageView picture;
	private Bitmap bitmap;

	public PictureScrollObject(Context context) {
		super(context);
	}

	/** The picture keeps its shape at the strip's height, whatever Size says. */
	public void setUseSizeDisable() {
		useSize = false;
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/** The picture's file name in the book's Resource folder. */
	public void setPath(String path) {
		this.path = path;
	}

	/** The size of the page the pop-up stands on, which parseXml's pixels are measured at. */
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	/**
	 * Places the strip at x, y, width x height, pixels in the pop-up at the size intital gave, and
	 * loads the picture; a missing picture leaves the strip empty.
	 */
	public void parseXml(double x, double y, double width, double height) {
		scaleX = x / parentWidth;
		scaleY = y / parentHeight;
		scaleW = width / parentWidth;
		scaleH = height / parentHeight;
		layoutParams = new RelativeLayout.LayoutParams(0, 0);
		strip = new HorizontalScrollView(getContext());
		strip.setHorizontalFadingEdgeEnabled(false);
		picture = new ImageView(getContext());
		picture.setScaleType(ImageView.ScaleType.FIT_XY);
		if (path != null)
			bitmap = Main.loader.LoadImage(path);
		if (bitmap != null)
			picture.setImageBitmap(bitmap);
		else
			DebugMessage.errorLog(DEV, "parseXml", "no picture " + path);
		// A row in between: the strip would measure the picture at its own size, not the one given.
		LinearLayout row = new LinearLayout(getContext());
		row.addView(picture, new LinearLayout.LayoutParams(0, 0));
		strip.addView(row);
		addView(strip, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		reScaling(parentWidth, parentHeight);
	}

	/** Starts scrolling along by itself. */
	public void setLooping() {
		looping = true;
		mHandler.sendEmptyMessageDelayed(1, STEP_TIME);
	}

	/** One step along; when the picture's end is in view, back to its beginning. */
	private void step() {
		if (strip.getScrollX() + layoutParams.width >= picture.getLayoutParams().width)
			strip.scrollTo(0, 0);
		else
			strip.scrollBy(STEP, 0);
	}

	private void stop() {
		looping = false;
		mHandler.removeMessages(1);
	}

	/** The strip follows the page's size; the picture is laid out again at the strip's height. */
	public void reScaling(int parentWidth, int parentHeight) {
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
		int size = 0;
		if (attributeDictionary != null && attributeDictionary.get("Size") != null)
			size = (int) Double.parseDouble(attributeDictionary.get("Size").toString());
		int width = layoutParams.width;
		if (useSize && size > 0)
			width = layoutParams.width * size;
		else if (bitmap != null)
			width = layoutParams.height * bitmap.getWidth() / bitmap.getHeight();
		picture.setLayoutParams(new LinearLayout.LayoutParams(width, layoutParams.height));
	}

	/** Stops the looping scroll and lets go of the picture. */
	public void release() {
		stop();
		picture.setImageDrawable(null);
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
	}
}
