package jalsanor.hamastars.ebook.Window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * A framed pop-up window. The frame is drawn from eight pictures (four corners, four edges) around
 * a centre layout, which is a direct child of the window (NewBook closes itself through
 * getParent()). setPand gives the frame's left, top, right and bottom thickness; the top one also
 * holds the close button. The window keeps the touches that fall on it.
 *
 * closeWindow only hides the window, so it can be shown again with setVisibility(VISIBLE).
 */
public class CustomWindow extends RelativeLayout {
	private Context context;
	private int padLeft, padTop, padRight, padBottom;
	private int windowWidth, windowHeight;

	private ImageView leftTop, top, rightTop, left, right, leftBottom, bottom, rightBottom;
	private RelativeLayout centerLayout;
	private BlackTextButton closeButton;

	public CustomWindow(Context context) {
		super(context);
		this.context = context;
		// Seen where a frame picture is missing.
		setBackgroundColor(Color.DKGRAY);
		leftTop = addFramePiece();
		top = addFramePiece();
		rightTop = addFramePiece();
		left = addFramePiece();
		right = addFramePiece();
		leftBottom = addFramePiece();
		bottom = addFramePiece();
		rightBottom = addFramePiece();
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private ImageView addFramePiece() {
		ImageView piece = new ImageView(context);
		piece.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(piece);
		return piece;
	}

	/** The frame thickness on each side, in pixels. */
	public void setPand(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
		layoutWindow();
	}

	/** The whole window's size, frame included. */
	public void setWindowSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
		layoutWindow();
	}

	public void setLeftTopBackGround(Bitmap bitmap) {
		setPicture(leftTop, bitmap);
	}

	public void setTopBackGround(Bitmap bitmap) {
		setPicture(top, bitmap);
	}

	public void setRightTopBackGround(Bitmap bitmap) {
		setPicture(rightTop, bitmap);
	}

	public void setLeftBackGround(Bitmap bitmap) {
		setPicture(left, bitmap);
	}

	public void setRightBackGround(Bitmap bitmap) {
		setPicture(right, bitmap);
	}

	public void setLeftBottomBackGround(Bitmap bitmap) {
		setPicture(leftBottom, bitmap);
	}

	public void setBottomBackGround(Bitmap bitmap) {
		setPicture(bottom, bitmap);
	}

	public void setRightBottomBackGround(Bitmap bitmap) {
		setPicture(rightBottom, bitmap);
	}

	private void setPicture(ImageView piece, Bitmap bitmap) {
		piece.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	/** Puts the layout inside the frame, in place of any earlier one. */
	public void setCenterLayout(RelativeLayout layout) {
		if (centerLayout != null)
			removeView(centerLayout);
		centerLayout = layout;
		addView(centerLayout);
		layoutWindow();
	}

	/** Adds a close button at the right of the top frame. */
	public void setCloseButton() {
		if (closeButton == null) {
			closeButton = new BlackTextButton(context, Utility.getString("closeMsg", "關閉"));
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeWindow();
				}
			});
			addView(closeButton);
		}
		layoutWindow();
	}

	/** Hides the window and the keyboard. */
	public void closeWindow() {
		Utility.hideKeyboard(context);
		setVisibility(View.GONE);
	}

	/** Places every piece for the current size and frame thickness. */
	private void layoutWindow() {
		int innerWidth = Math.max(windowWidth - padLeft - padRight, 0);
		int innerHeight = Math.max(windowHeight - padTop - padBottom, 0);
		setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, windowHeight));

		place(leftTop, 0, 0, padLeft, padTop);
		place(top, padLeft, 0, innerWidth, padTop);
		place(rightTop, padLeft + innerWidth, 0, padRight, padTop);
		place(left, 0, padTop, padLeft, innerHeight);
		place(right, padLeft + innerWidth, padTop, padRight, innerHeight);
		place(leftBottom, 0, padTop + innerHeight, padLeft, padBottom);
		place(bottom, padLeft, padTop + innerHeight, innerWidth, padBottom);
		place(rightBottom, padLeft + innerWidth, padTop + innerHeight, padRight, padBottom);
		if (centerLayout != null)
			place(centerLayout, padLeft, padTop, innerWidth, innerHeight);
		if (closeButton != null) {
			// As high as the top frame less a margin of 4 on each side, at its right end.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, Math.max(padTop - 8, 1));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.topMargin = 4;
			params.rightMargin = padRight + 4;
			closeButton.setLayoutParams(params);
			closeButton.bringToFront();
		}
	}

	private void place(View view, int x, int y, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}
}
