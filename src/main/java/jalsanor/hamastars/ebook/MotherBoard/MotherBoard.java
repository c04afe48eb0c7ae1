package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * One page's view: the page picture (the slice's XFileName) with the drawing surface over it,
 * filling the page holder it is put in.
 */
public class MotherBoard extends RelativeLayout {

	public GeneralProcedureSlice slice;
	public ImageView backgroundImageView;
	public ImageSection imageSection;
	/** "Left" or "Right" shows that half of a spread's picture; anything else the whole. */
	private String halfPage = "";
	private int width = 0, height = 0;

	public MotherBoard(Context context, GeneralProcedureSlice slice) {
		super(context);
		this.slice = slice;
		backgroundImageView = new ImageView(context);
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageSection = new ImageSection(context);
		addView(imageSection, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHalfPage(String halfPage) {
		this.halfPage = halfPage;
		loadBackgroundImage();
	}

	/** Shows the page picture, decoded for the page's size on screen. */
	public void loadBackgroundImage() {
		String name = (String) slice.attributeDictionary.get("XFileName");
		if (name == null)
			clearBackgroundImage();
		else if (width > 0 && height > 0)
			showPicture(Main.loader.LoadImage(name, width, height));
		else
			showPicture(Main.loader.LoadImage(name));
	}

	/** Shows the page picture at its full size, for zooming in. */
	public void loadOriginImage() {
		showPicture(Main.loader.LoadImage((String) slice.attributeDictionary.get("XFileName")));
	}

	private void showPicture(Bitmap picture) {
		if (picture != null && (halfPage.equals("Left") || halfPage.equals("Right")))
			picture = Bitmap.createBitmap(picture, halfPage.equals("Left") ? 0 : picture.getWidth() / 2, 0,
					picture.getWidth() / 2, picture.getHeight());
		backgroundImageView.setImageBitmap(picture);
	}

	public void clearBackgroundImage() {
		backgroundImageView.setImageDrawable(null);
	}

	/** Stops the page's sound and video; a page of pictures has none. */
	public void releaseMedia() {
	}

	/** Lays the page out for a holder of width x height. */
	public void reScaling(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
