/*
 * Opens the import-picture dialog at the point where the user taps an ImageSection. onTouch saves
 * the touched view and forwards events to a GestureDetector. On a single tap, the import button is
 * shown unpressed and the dialog is requested at the tap's coordinates, truncated to ints.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImportPictureEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	GestureDetector GestureDetector;
	View view;
	Context activity;

	public ImportPictureEventFunction(Context activity)
	{
		GestureDetector = new GestureDetector(this);
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		view = v;
		return GestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		Main.controller.buttonController.importPictureButton.changeToUnPressedImage();
		((ImageSection) view).showImportPictureDialog((int) e.getX(), (int) e.getY(), GlobalSetting.CurrentTouchState.importPic);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true claims the gesture at ACTION_DOWN, which the detector needs before it can
		// report onSingleTapUp.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

}
