/*
 * Records a freehand brush stroke on an ImageSection from touch input. Move events add points to a
 * shared list and extend a preview Path, which is shown through setPath. The GestureDetector's
 * onDown starts each stroke by clearing the list, and ACTION_UP hands the list to addBrushObject
 * and clears the preview. When Config.brushNewVer is set, coordinates are divided by the
 * container's scale ratio; in two-page note mode, x is shifted by GlobalSetting.drawOffsetX.
 * TouchDown and TouchUp let callers drive a stroke with coordinates they supply.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class DrawingEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	final String DEV = "DrawingEventFunction";
	// 偵測觸控
	GestureDetector gestureDetector;
	// 動態顯示滑鼠動作用
	private float x, y;
	// 記錄滑鼠行經的座標
	private List<PointF> points;
	// 當前點座標
	private PointF point;
	// 繪圖類別
	private Path linePath;
	private View currentView;

	boolean firstTimeEnter = true;
	int moveCount = 0;// 移動事件次數
	public int page = 0;
	/**
	 * True while a stroke is in progress. In two-page mode, a move that arrives while it is false
	 * starts a new stroke.
	 */
	boolean onDown = false;

	public DrawingEventFunction(Context activity)
	{
		gestureDetector = new GestureDetector(activity, this);
		linePath = new Path();
		points = new ArrayList<PointF>();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		currentView = v;
		// On release, the collected points become a brush object and the live preview is cleared.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Log.d(DEV, "onTouch-ACTION_UP");
			((ImageSection) currentView).addBrushObject(points);
			((ImageSection) currentView).clearLinePath();
			Log.d(DEV, "onTouch ACTION_UP");
			onDown = false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// 取得手指滑鼠行經的動態X座標
			moveCount++;
			if (Config.TwoPageCorssNoteEnable)
			{
				x = event.getX() - GlobalSetting.drawOffsetX;
				// If no down event started the stroke, this first move restarts it at the offset
				// point, scaled the same way as the later points.
				if (onDown == false)
				{
					y = event.getY();
					float startRatio = Config.brushNewVer ? (float) Main.controller.motherBoardContainer.getScaleRatio() : 1f;
					points.clear();
					point = new PointF(x / startRatio, y / startRatio);
					points.add(point);
					linePath.moveTo(x / startRatio, y / startRatio);
				}
			}
			else
			{
				x = event.getX();
			}
			// 取得手指滑鼠行經的動態Y座標
			y = event.getY();
			// The new brush keeps the stroke in page units at zoom 1, as onDown does.
			if (Config.brushNewVer)
			{
				// For example, a scale ratio of 2 turns a touch at (300, 100) into the stored
				// point (150, 50). With a drawOffsetX of 400, an x of 900 first becomes 500 before
				// scaling.
				x = x / (float) Main.controller.motherBoardContainer.getScaleRatio();
				y = y / (float) Main.controller.motherBoardContainer.getScaleRatio();
			}

			// 將每次移動座標加入到List中
			point = new PointF(x, y);
			points.add(point);
			// 透過繪圖函式繪出路徑
			linePath.lineTo(x, y);
			// 更新畫面上的路徑
			((ImageSection) currentView).setPath(linePath);
			onDown = true;
		}

		// The detector receives every event, which is how ACTION_DOWN reaches onDown.
		return gestureDetector.onTouchEvent(event);
	}

	public void TouchUp(View v, float x, float y)
	{
		Log.d(DEV, "TouchUp " + x + " " + y);
		currentView = v;

		// 將每次按起座標加入到List中
		point = new PointF(x, y);
		points.add(point);

		// The release point is added unscaled before the list is handed over.
		linePath.moveTo(x, y);
		((ImageSection) currentView).addBrushObject(points);
		((ImageSection) currentView).clearLinePath();
		onDown = false;
	}

	public void TouchDown(View v, float x, float y)
	{
		Log.d(DEV, "TouchDown " + x + " " + y);
		((ImageSection) currentView).clearLinePath();
		points.clear();
		point = new PointF(x, y);
		points.add(point);
		linePath.moveTo(x, y);
		onDown = true;
	}

	public void TouchScroll(View v, float x, float y)
	{

	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// The new-brush branch neither applies the two-page offset nor sets the onDown flag.
		if (Config.brushNewVer)
		{
			x = e.getX() / (float) Main.controller.motherBoardContainer.getScaleRatio();
			y = e.getY() / (float) Main.controller.motherBoardContainer.getScaleRatio();
			points.clear();
			point = new PointF(x, y);
			points.add(point);
			linePath.moveTo(x, y);
		}
		else
		{
			if (Config.TwoPageCorssNoteEnable)
			{
				x = e.getX() - GlobalSetting.drawOffsetX;
			}
			else
			{
				x = e.getX();
			}
			y = e.getY();
			points.clear();
			point = new PointF(x, y);
			points.add(point);
			linePath.moveTo(x, y);
			Log.d(DEV, "onDown " + x + " " + y);
			this.onDown = true;
		}
		// Returning true makes onTouch report ACTION_DOWN as consumed, so the view keeps receiving
		// the move and up events of the stroke.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		Log.d(DEV, "onDoubleTap double Tap");
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{

		return false;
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

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

}
