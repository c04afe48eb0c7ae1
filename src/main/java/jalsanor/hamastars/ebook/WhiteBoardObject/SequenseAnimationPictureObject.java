/*
 * Shows a looping frame-by-frame picture animation, placed inside a parent view by ratios taken
 * from an attribute map. Call setAttributeDictionary first, then intital, which stores the parent
 * size and runs parseXml. parseXml turns the stored bounds into size-independent ratios, sizes the
 * layout, and loads the listed pictures into one AnimationDrawable that gives each frame the same
 * duration. startAnimation attaches that drawable as the background and starts it. reScaling
 * reapplies the ratios to a new parent size, and release recycles the loaded bitmaps.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SequenseAnimationPictureObject extends RelativeLayout implements
		ScaleAbleObject, ReleaseAbleObject, AnimationObject,
		WhiteboardObject {
	final String DEV = "SequenseAnimationPictureObject";
	public String procdureSliceType;
	public int sliceIndex;
	public RelativeLayout.LayoutParams layoutParams;
	protected HashMap<String, Object> attributeDictionary;
	public String FormatterType;
	public int parentWidth = 0;
	public int parentHeight = 0;

	/**
	 * Ratios of position and size to the design-time target size. For example, X=200 with
	 * InitialTargetSize.Width=800 gives 0.25, so a 1200-px parent gets a left margin of 300.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	/**
	 * One slot per list entry, filled by loadImage. A slot stays null when the loader returned
	 * null or when loading stopped early on OutOfMemoryError.
	 */
	Bitmap bitmapDrawable[];
	BitmapDrawable[] bitmapDrawable2;

	AnimationDrawable animationDrawable;
	public int loopIndex = 0;

	ProgressBar progressBarInverse;
	/**
	 * Seconds per frame, read in parseXml and multiplied by 1000 for addFrame. It holds MAX_VALUE
	 * until parseXml reads the attribute.
	 */
	public double AnimationDuration = Double.MAX_VALUE;
	public boolean isAnimation = false;

	int size;

	public boolean threadFlag = true;
	/**
	 * loadImage sets this to true when it finishes, even if it broke out of the loop early. The
	 * handler also sets it on a Load_Complete message.
	 */
	public boolean alreadyLoad_Complete = false;

	RelativeLayout.LayoutParams proLayoutInverse;

	/**
	 * When started, runs loadImage on its own thread at background priority.
	 */
	private Thread loadImageThread = new Thread() {
		@Override
		public void run() {

			{
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				loadImage();
			}
		}
	};

	/**
	 * Reads the Bundle's "data" string, and only "Load_Complete" changes any state. A message
	 * without "data" makes toString throw a NullPointerException.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.getData().get("data").toString()
					.equals("Load_Complete")) {
				alreadyLoad_Complete = true;
			} else {
				if (msg.getData().get("data").toString()
						.equals("Load_Failed")) {

				} else if (msg.getData().get("data").toString()
						.equals("ChangeBackground")) {
				}
			}
		}
	};

	Context context;
	private SequenseAnimationPictureObject rotationImageObject;

	public SequenseAnimationPictureObject(Context context) {
		super(context);
		this.context = context;
		// Self-reference that startAnimation uses to set the background and to post the starter.
		rotationImageObject = this;
	}

	public void setAttributeDictionary(
			HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/**
	 * setAttributeDictionary must come first, because parseXml reads the map and a missing key
	 * makes toString throw a NullPointerException.
	 */
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {

		DebugMessage.informationLog(
				DEV,
				"parseXml",
				"load SequenseAnimationPictureObject id="
						+ attributeDictionary.get("Identifier")
								.toString());

		// WRAP_CONTENT is only a placeholder: width and height are overwritten below with computed
		// pixel sizes.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		scaleX = Double
				.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Location.X")
						.toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleY = Double
				.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Location.Y")
						.toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());
		scaleW = Double
				.parseDouble(attributeDictionary.get(
						"BoundaryPoint.Bounds.Size.Width")
						.toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());

		// The int casts truncate toward zero, so 0.25 of a 1001-px parent becomes 250.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		AnimationDuration = Double
				.parseDouble(attributeDictionary.get("AnimationDuration")
						.toString());
		DebugMessage.informationLog(DEV, "parseXml", "AnimationDuration = "
				+ AnimationDuration);
		// The order matters: AnimationDuration and the layout size must be set, and this drawable
		// created, before loadImage, because loadImage uses all three.
		animationDrawable = new AnimationDrawable();
		loadImage();
		this.setLayoutParams(layoutParams);
	}

	private void loadImage() {
		ArrayList<HashMap<String, Object>> SequenseAnimationPictureList = (ArrayList<HashMap<String, Object>>) this.attributeDictionary
				.get("SequenseAnimationPictureList");
		size = SequenseAnimationPictureList.size();
		bitmapDrawable = new Bitmap[size];

		for (int i = 0; i < size; i++) {
			String path = Config.getTargetDirectoryPath() + "/Resource/"
					+ SequenseAnimationPictureList.get(i).get("XfileName").toString();
			String prefix = path.substring(0, path.lastIndexOf("."));
			String postfix = path.substring(path.lastIndexOf(".") + 1,
					path.length()).toLowerCase();
			if ((postfix.equals("jpg") || postfix.equals("png"))
					&& (!Config.resourceIsSingleBook || Config.apkExpansionFilesEnable)) {
				prefix = prefix + ".dat";
			}

			try {
				// The loader receives the computed view size in pixels. A null result is logged
				// and leaves the slot null.
				Bitmap drawable = Main.loader.LoadImage(SequenseAnimationPictureList.get(i).get("XfileName").toString(), layoutParams.width, layoutParams.height);
				if (drawable == null) {
					DebugMessage
							.informationLog("SequenseAnimationPictureObject",
									"loadImage", "bitmap===null  i=" + i);
					bitmapDrawable[i] = null;
				} else {
					bitmapDrawable[i] = drawable;
				}
				// Every frame gets the same duration in milliseconds: an AnimationDuration of 0.5
				// gives 500.
				animationDrawable.addFrame(new BitmapDrawable(bitmapDrawable[i]), (int) (AnimationDuration * 1000));
			} catch (OutOfMemoryError e) {
				DebugMessage
						.errorLog("SequenseAnimationPictureObject", 
								"loadImage",
								"OutOfMemoryError = " + e.toString());
				sendMyMessage("Load_Failed", 0);
				break;

			}
		}
		// Not one-shot, so the frames repeat until stopAnimation.
		animationDrawable.setOneShot(false);
		alreadyLoad_Complete = true;
	}

	private void sendMyMessage(String info, long delay) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("data", info);
		msg.setData(data);
		handler.sendMessageDelayed(msg, delay);

	}

	/**
	 * Mutates the shared layoutParams object in place. The new values take effect on the view's
	 * next layout pass.
	 */
	public void reScaling(int parentViewWidth, int parentViewHeight) {
		layoutParams.leftMargin = (int) (parentViewWidth * scaleX);
		layoutParams.topMargin = (int) (parentViewHeight * scaleY);
		layoutParams.width = (int) (parentViewWidth * scaleW);
		layoutParams.height = (int) (parentViewHeight * scaleH);
	}

	/**
	 * The frames of animationDrawable wrap these same bitmaps, so after this call they refer to
	 * recycled bitmaps.
	 */
	public void release() {
		threadFlag = false;
		for (int i = 0; i < bitmapDrawable.length; i++) {
			if (bitmapDrawable[i] != null)
				bitmapDrawable[i].recycle();
		}
	}

	/**
	 * The argument is ignored. Posting defers start() to the view's message queue, so it runs
	 * after the drawable has become the background.
	 */
	public void startAnimation(String arg0) {
		rotationImageObject.setBackgroundDrawable(animationDrawable);
		rotationImageObject.post(new Starter());
	}

	class Starter implements Runnable {
		public void run() {
			animationDrawable.start();
		}
	}

	public void stopAnimation() {
		animationDrawable.stop();
	}

	/**
	 * Returns false whatever the animation state is.
	 */
	public boolean isAnimating() {
		return false;
	}

	public void startGroupAnimation(String arg0) {

	}

	/**
	 * Throws a NullPointerException if the map has no Identifier.
	 */
	public String getIdentifier() {
		return this.attributeDictionary.get("Identifier")
				.toString();
	}

	/**
	 * Defaults to 0 when the key is absent. A non-integer value throws a NumberFormatException.
	 */
	public int getLayerIndex() {
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary
					.get("LayerIndex").toString());
		else
			return 0;
	}
}
