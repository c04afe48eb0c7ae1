package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * A picture scroll of an introduction pop-up that goes round by itself. Its pictures
 * (XFileNameList, or else XFileName), each the size of its box, stand in a row (a column when
 * Orientation is not horizontal); every PlayingInterval milliseconds (2000 when not given) it
 * scrolls on to the next one, and from the last back to the first. A finger can scroll it too.
 * A picture that does not load is left out.
 */
public class PictureScrollLoopingObject extends PictureScrollObjectBase implements ScaleAbleObject, ReleaseAbleObject {
	final String DEV = "PictureScrollLoopingObject";
	/** Milliseconds between two pictures when PlayingInterval is not given. */
	private static final int DEFAULT_INTERVAL = 2000;

	/** what 1: on to the next picture, and the next turn is asked for; what 2: stops going round. */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1 && !stopped) {
				next();
				mHandler.sendEmptyMessageDelayed(1, interval);
			} else if (msg.what == 2) {
				stop();
			}
			return true;
		}
	});

	/** The scroll view holding the row: a HorizontalScrollView, or a ScrollView for a column. */
	private FrameLayout scroller;
	private List<ImageView> pictures = new ArrayList<ImageView>();
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/** The index of the picture shown. */
	private int current = 0;
	private int interval = DEFAULT_INTERVAL;
	private boolean stopped = false;

	public PictureScrollLoopingObject(Context context) {
		super(context);
	}

	/** Where the box the bounds are measured from stands (the pop-up's background), in the same units. */
	public void setOutXY(double x, double y) {
		outX = x;
		outY = y;
	}

	/** Builds the row of pictures and starts going round. */
	@Override
	public void parseXml() {
		super.parseXml();
		List<Object> names = new ArrayList<Object>();
		if (useXFileNameList)
			names.addAll(XFileNameList);
		else
			names.add(bigPicXFileName);
		boolean horizontal = Orientation.equals("horizontal");
		linearLayout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		for (Object name : names) {
			// An item of the list is an attribute map holding XFileName, or the name itself.
			String fileName = name instanceof HashMap ? String.valueOf(((HashMap<?, ?>) name).get("XFileName")) : name.toString();
			Bitmap bitmap = Main.loader.LoadImage(fileName);
			if (bitmap == null) {
				DebugMessage.errorLog(DEV, "parseXml", "no picture " + fileName);
				continue;
			}
			ImageView picture = new ImageView(context);
			picture.setScaleType(ImageView.ScaleType.FIT_XY);
			picture.setImageBitmap(bitmap);
			linearLayout.addView(picture, new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height));
			pictures.add(picture);
			bitmaps.add(bitmap);
		}
		if (horizontal) {
			scroller = new HorizontalScrollView(context);
			scroller.setHorizontalScrollBarEnabled(isScrollBarShowEnable);
		} else {
			scroller = new ScrollView(context);
			scroller.setVerticalScrollBarEnabled(isScrollBarShowEnable);
		}
		scroller.addView(linearLayout);
		addView(scroller, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (PlayingInterval != null)
			interval = (int) Double.parseDouble(PlayingInterval);
		mHandler.sendEmptyMessageDelayed(1, interval);
	}

	/** Scrolls on to the next picture; from the last, straight back to the first. */
	private void next() {
		if (pictures.size() < 2)
			return;
		current = (current + 1) % pictures.size();
		if (current == 0)
			scroller.scrollTo(0, 0);
		else if (scroller instanceof HorizontalScrollView)
			((HorizontalScrollView) scroller).smoothScrollTo(current * layoutParams.width, 0);
		else
			((ScrollView) scroller).smoothScrollTo(0, current * layoutParams.height);
	}

	private void stop() {
		stopped = true;
		mHandler.removeMessages(1);
	}

	/** The box follows the parent; each picture stays the box's size, the one shown in view. */
	@Override
	public void reScaling(int newParentWidth, int newParentHeight) {
		super.reScaling(newParentWidth, newParentHeight);
		for (ImageView picture : pictures)
			picture.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height));
		if (scroller instanceof HorizontalScrollView)
			scroller.scrollTo(current * layoutParams.width, 0);
		else if (scroller != null)
			scroller.scrollTo(0, current * layoutParams.height);
	}

	/** Stops going round and lets go of the pictures. */
	@Override
	public void release() {
		stop();
		for (ImageView picture : pictures)
			picture.setImageDrawable(null);
		for (Bitmap bitmap : bitmaps)
			if (!bitmap.isRecycled())
				bitmap.recycle();
		bitmaps.clear();
	}
}
