package jalsanor.hamastars.ebook.DualSync;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Does a note action of the room's sender on this reader, on the page of the sender's drawing
 * board (Main.controller.syncNotePage): the note is made from its attributes as the page makes its
 * saved notes, in place of a note of the same Identifier there, and kept in the book's note file.
 */
public class DualSyncAction {
	static final String DEV = "DualSyncAction";

	/** A pen stroke (its Points in the attributes' InitialTargetSize units). */
	public static void draw(Context context, HashMap<String, Object> attributes) {
		put("BrushObject", attributes);
	}

	/** Takes the note of identifier off the page. */
	public static void erase(Context context, String identifier) {
		ImageSection section = section();
		if (section != null && remove(section, identifier))
			section.sendSinglePageNote();
	}

	/** A sticky note, made or shown as it is now. */
	public static void stickyDraw(Context context, HashMap<String, Object> attributes) {
		put("StickyObject", attributes);
	}

	/**
	 * Puts the note of kind on the sender's page here, made as the page makes its notes, in place
	 * of the note with its Identifier, and keeps it in the note file.
	 */
	private static void put(String kind, HashMap<String, Object> attributes) {
		ImageSection section = section();
		if (section == null || attributes == null)
			return;
		try {
			remove(section, String.valueOf(attributes.get("Identifier")));
			MotherBoard board = Main.controller.getIndexProcedureSlice(Main.controller.syncNotePage).motherboard;
			section.addUserCreateObject((View) board.createWhiteboardObject(kind, attributes, section.getWidth(), section.getHeight()));
			section.sendSinglePageNote();
		} catch (Exception e) {
			// A note without the keys its kind needs is left out.
			DebugMessage.errorLog(DEV, kind, e.toString());
		}
	}

	/** The drawing surface of the sender's page while it is on screen here, or null. */
	private static ImageSection section() {
		if (Main.controller == null || Main.controller.syncNotePage >= Main.controller.SliceCount)
			return null;
		MotherBoard board = Main.controller.getIndexProcedureSlice(Main.controller.syncNotePage).motherboard;
		return board == null || !board.objectsBuilt ? null : board.imageSection;
	}

	/** Erases the page's note of identifier; false when there is none. */
	private static boolean remove(ImageSection section, String identifier) {
		for (UserCreateObject note : section.userCreateObjectList) {
			if (!identifier.equals(String.valueOf(note.getAttribute().get("Identifier"))))
				continue;
			note.erase();
			section.userCreateObjectList.remove(note);
			section.removeView((View) note);
			return true;
		}
		return false;
	}
}
