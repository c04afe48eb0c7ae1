package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * A picture on a page, named by its Identifier; a pair (ConnectorObject) finds the pictures at its
 * ends by it.
 */
public class PictureObject extends RelativeLayout implements ScaleAbleObject {
	public String identifier;

	public PictureObject(Context context) {
		super(context);
	}

	// page media: pictures of the introduction pop-ups
	/** The page section the picture is shown on. */
	public ImageSection imageSection;
	/** Shows XFileName stretched to the picture's box; it has no drawable when the file is missing. */
	public ImageView pictureImage;
	private HashMap<String, Object> attributeDictionary;
	private double outX = 0, outY = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private RelativeLayout.LayoutParams layoutParams;
	private Bitmap bitmap;

	/** Where the box the bounds are measured from stands (a pop-up's background), in the same units. */
	public void setOutXY(double x, double y) {
		outX = x;
		outY = y;
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/**
	 * Lays the picture out in a parent of parentWidth x parentHeight and loads XFileName. Its
	 * bounds, offset by outX/outY, are fractions of InitialTargetSize: Location.X 30 and outX 262
	 * over a width of 500 put it at 0.584 of the parent's width.
	 */
	public void intital(int parentWidth, int parentHeight) {
		if (attributeDictionary.get("Identifier") != null)
			identifier = attributeDictionary.get("Identifier").toString();
		double width = number("InitialTargetSize.Width"), height = number("InitialTargetSize.Height");
		scaleX = (number("BoundaryPoint.Bounds.Location.X") + outX) / width;
		scaleY = (number("BoundaryPoint.Bounds.Location.Y") + outY) / height;
		scaleW = number("BoundaryPoint.Bounds.Size.Width") / width;
		scaleH = number("BoundaryPoint.Bounds.Size.Height") / height;
		layoutParams = new RelativeLayout.LayoutParams(0, 0);
		pictureImage = new ImageView(getContext());
		pictureImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(pictureImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (attributeDictionary.get("XFileName") != null)
			bitmap = Main.loader.LoadImage(attributeDictionary.get("XFileName").toString());
		if (bitmap != null)
			pictureImage.setImageBitmap(bitmap);
		reScaling(parentWidth, parentHeight);
	}

	private double number(String key) {
		return Double.parseDouble(attributeDictionary.get(key).toString());
	}

	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
	}

	/** Lets go of the picture: it is no longer shown. */
	public void release() {
		if (pictureImage != null)
			pictureImage.setImageDrawable(null);
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
	}
}
