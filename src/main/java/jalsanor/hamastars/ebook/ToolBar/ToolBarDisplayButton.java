package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;

/**
 * The tab beside the tool bar: a tap slides the bar (Main.controller.toolBarFlipper) onto the
 * screen, or off it again, on the side Config.buttonSide names.
 */
public class ToolBarDisplayButton extends RelativeLayout implements GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	/** The size of the screen the bar slides over. */
	private int parentWidth, parentHeight;

	public ToolBarDisplayButton(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
	}

	public void initial(RelativeLayout.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
	}

	public void setParentWH(int parentHeight, int parentWidth) {
		this.parentHeight = parentHeight;
		this.parentWidth = parentWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Main.controller.toolBarFlipper.getLayoutParams();
		boolean show = !Main.controller.toolBarIsShowed;
		if (Config.buttonSide == ButtonSide.left) {
			layoutParams.leftMargin = show ? 0 : -Main.controller.toolBar.getLayoutParams().width;
		} else if (Config.buttonSide == ButtonSide.right) {
			int barWidth = Main.controller.toolBar.getLayoutParams().width;
			layoutParams.leftMargin = parentWidth - getLayoutParams().width - (show ? barWidth : 0);
		} else {
			Main.controller.topToolBar.measure(0, 0);
			layoutParams.topMargin = show ? 0 : -Main.controller.topToolBar.getMeasuredHeight();
		}
		Main.controller.toolBarFlipper.setLayoutParams(layoutParams);
		Main.controller.toolBarIsShowed = show;
		// The sub tool bar and the page lists belong to the bar: they close with it.
		if (!show) {
			Main.controller.subToolBarView.hide();
			Main.controller.galleryContainer.hide(false);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
