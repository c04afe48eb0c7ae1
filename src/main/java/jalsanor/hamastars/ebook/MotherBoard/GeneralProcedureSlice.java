package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;

/**
 * One page of the book: its attributes and objects from index.dat, and its MotherBoard once the
 * page has been shown.
 */
public class GeneralProcedureSlice {

	public int sliceIndex;
	/** The page's attributes (XFileName is its picture). */
	public HashMap<String, Object> attributeDictionary;
	public boolean isLoaded = false;
	public MotherBoard motherboard = null;
	/** The user's notes on the page, as save() last took them or the note file held them. */
	public List<HashMap<String, Object>> userCreateObjectDictionaryArray = null;

	public GeneralProcedureSlice(int sliceIndex, HashMap<String, Object> attributeDictionary) {
		this.sliceIndex = sliceIndex;
		this.attributeDictionary = attributeDictionary;
	}

	/** The attribute maps of the page's objects, in order. */
	@SuppressWarnings("unchecked")
	public List<HashMap<String, Object>> getWhiteboardObjectList() {
		return (List<HashMap<String, Object>>) attributeDictionary.get("WhiteboardObjectList");
	}

	/** The name of the page's thumbnail in the reader's thumbnails: its picture's name. */
	public String getSliceThumbnail() {
		return (String) attributeDictionary.get("XFileName");
	}

	/** The user's notes on the page, one attribute map each; null while it has none. */
	public List<HashMap<String, Object>> getUserCreateObjectDictionaryArray() {
		return userCreateObjectDictionaryArray;
	}

	/** Takes the attributes of the notes on the page while it is shown. */
	public void save() {
		if (motherboard == null || !motherboard.objectsBuilt)
			return;
		List<HashMap<String, Object>> notes = new ArrayList<HashMap<String, Object>>();
		for (UserCreateObject note : motherboard.imageSection.userCreateObjectList)
			notes.add(note.getAttribute());
		userCreateObjectDictionaryArray = notes.isEmpty() ? null : notes;
	}

	/** Makes the page's MotherBoard the first time the page is shown. */
	public MotherBoard load(Context context) {
		if (!isLoaded) {
			motherboard = new MotherBoard(context, this);
			isLoaded = true;
		}
		return motherboard;
	}

	/**
	 * Starts, in the order of ids, the objects of the page's board (while it is shown) whose
	 * Identifier is in ids and that can be started.
	 */
	public void playAdditionalFileObject(ArrayList<String> ids) {
		for (String id : ids)
			for (Object object : motherboard.whiteboardObjectList)
				if (object instanceof ActionObject && object instanceof WhiteboardObject
						&& id.equals(((WhiteboardObject) object).getIdentifier()))
					((ActionObject) object).startAction();
	}

	/**
	 * Starts the animations named name (their AnimationType) of the page's objects while it is
	 * shown; null starts none.
	 */
	public void playAnimation(String name) {
		if (motherboard == null)
			return;
		for (Object object : motherboard.whiteboardObjectList)
			if (object instanceof jalsanor.hamastars.ebook.Interface.AnimationObject)
				((jalsanor.hamastars.ebook.Interface.AnimationObject) object).startAnimation(name);
	}
}
