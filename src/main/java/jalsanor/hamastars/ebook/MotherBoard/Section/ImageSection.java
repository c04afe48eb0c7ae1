package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The page's drawing surface over its picture: the page's objects and the user's notes stand on
 * it, and pen strokes and erase rectangles show in its ImageSectionDrawView, above them.
 */
public class ImageSection extends RelativeLayout {

	public ImageSectionDrawView imageSectionDrawView;
	public GeneralProcedureSlice slice;
	/** The user's notes on the page, in the order they were made. */
	public ArrayList<UserCreateObject> userCreateObjectList = new ArrayList<UserCreateObject>();

	public ImageSection(Context context) {
		super(context);
		imageSectionDrawView = new ImageSectionDrawView(context);
		addView(imageSectionDrawView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts a note (a UserCreateObject view) on the page, above the notes before it. */
	public void addUserCreateObject(View note) {
		addView(note, indexOfChild(imageSectionDrawView));
		userCreateObjectList.add((UserCreateObject) note);
	}

	/** Keeps the page's notes as they are now in the book's note file. */
	public void sendSinglePageNote() {
		slice.save();
		Main.controller.saveNotes();
	}

	/** A page put on screen takes the touches of the tool chosen. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnTouchListener(Main.controller.pageTouchListener);
	}

	/**
	 * Makes the pen's stroke through points (as DrawingEventFunction collected them) a note on the
	 * page, in the pen's colour, and keeps it in the note file.
	 */
	public void addBrushObject(List<PointF> points) {
		BrushObject brush = new BrushObject(getContext());
		brush.initialFromUserCreate(getWidth(), getHeight(), points, Main.controller.drawColor);
		brush.reScaling(getWidth(), getHeight());
		addUserCreateObject(brush);
		sendSinglePageNote();
	}

	/** Shows the line being drawn. */
	public void setPath(Path path) {
		imageSectionDrawView.setPath(path);
	}

	public void clearLinePath() {
		imageSectionDrawView.clearLinePath();
	}

	/**
	 * The eraser's touches on a page: a drag spans a rectangle from where the finger went down,
	 * and the notes it touches show marked; when the finger lifts they are erased, each at once
	 * or, for a note that asks, after the user says yes.
	 */
	public static final View.OnTouchListener eraserTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((ImageSection) v).eraseTouch(event);
			return true;
		}
	};

	/** How far around the finger the eraser reaches, px. */
	private static final int ERASER_REACH = 10;
	private float eraseStartX, eraseStartY;

	private void eraseTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			eraseStartX = event.getX();
			eraseStartY = event.getY();
			imageSectionDrawView.setColor(Color.RED);
			markNotes(event);
			break;
		case MotionEvent.ACTION_MOVE:
			markNotes(event);
			break;
		case MotionEvent.ACTION_UP:
			markNotes(event);
			imageSectionDrawView.eraseSection(null);
			eraseMarkedNotes();
			break;
		case MotionEvent.ACTION_CANCEL:
			imageSectionDrawView.eraseSection(null);
			for (UserCreateObject note : userCreateObjectList)
				note.cancleDelete();
			break;
		}
	}

	/** Shows the eraser's rectangle and marks the notes it touches. */
	private void markNotes(MotionEvent event) {
		Rect rect = new Rect((int) Math.min(eraseStartX, event.getX()), (int) Math.min(eraseStartY, event.getY()),
				(int) Math.max(eraseStartX, event.getX()), (int) Math.max(eraseStartY, event.getY()));
		rect.inset(-ERASER_REACH, -ERASER_REACH);
		imageSectionDrawView.eraseSection(rect);
		for (UserCreateObject note : userCreateObjectList)
			note.hitTest(rect);
	}

	private void eraseMarkedNotes() {
		for (final UserCreateObject note : new ArrayList<UserCreateObject>(userCreateObjectList)) {
			if (!note.shouldDelete())
				continue;
			if (!note.deleteAsk()) {
				eraseNote(note);
				continue;
			}
			new AlertDialog.Builder(getContext())
					.setMessage(Utility.getString("deleteNoteMsg", "確定要刪除嗎？"))
					.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							eraseNote(note);
							sendSinglePageNote();
						}
					})
					.setNegativeButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							note.cancleDelete();
						}
					})
					.setCancelable(false)
					.show();
		}
		sendSinglePageNote();
	}

	/** Erases the note and takes it off the page. */
	private void eraseNote(UserCreateObject note) {
		note.erase();
		userCreateObjectList.remove(note);
		removeView((View) note);
	}
}
