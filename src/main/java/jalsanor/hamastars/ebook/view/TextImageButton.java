package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * A tool bar button: its picture, toolBarButton/type<N>/<name>.png, and its pressed picture,
 * <name>_pressed.png, each showing the button's word.
 */
public class TextImageButton extends View {
	private String name;
	private Bitmap image, pressedImage;
	private boolean pressedImageShowed = false;

	public TextImageButton(Context context, String name) {
		super(context);
		this.name = name;
	}

	/** Places the button at left, top in its bar, width x height; pressed shows it pressed. */
	public void setLayout(int left, int top, int width, int height, boolean pressed) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		setLayoutParams(layoutParams);
		pressedImageShowed = pressed;
	}

	/** Loads both pictures at the button's size and shows the one for its state. */
	public void setButtonImage() {
		String path = "toolBarButton" + File.separator + "type" + GlobalSetting.toolBarButtonVersion + File.separator + name;
		int width = getLayoutParams().width, height = getLayoutParams().height;
		image = BitmapOperation.createScaledBitmap(LoadAssetsImage.loadBitmap(path + ".png"), width, height, true);
		pressedImage = BitmapOperation.createScaledBitmap(LoadAssetsImage.loadBitmap(path + "_pressed.png"), width, height, true);
		if (pressedImageShowed)
			changeToPressedImage();
		else
			changeToUnPressedImage();
	}

	public void changeToPressedImage() {
		pressedImageShowed = true;
		setBackground(new BitmapDrawable(getResources(), pressedImage));
	}

	public void changeToUnPressedImage() {
		pressedImageShowed = false;
		setBackground(new BitmapDrawable(getResources(), image));
	}

	public boolean isPressedImageShowed() {
		return pressedImageShowed;
	}
}
