package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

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
}
