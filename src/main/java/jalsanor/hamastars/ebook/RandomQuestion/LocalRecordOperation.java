package jalsanor.hamastars.ebook.RandomQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;

/**
 * The question bank of the open random-question book: its QuestionBase.dat (and, for the second
 * language, QuestionBase2.dat), JSON read into maps and lists:
 * {"singleChoiceDictionary": {"singleChoiceList": [{"Description": "What is 2 + 3?"}, ...]}}.
 * A question's QuestionIdentifier is its 1-based place in singleChoiceList.
 */
public class LocalRecordOperation {
	static final String DEV = "LocalRecordOperation";

	/** The bank of the book read last; null when it has none. */
	public static HashMap<String, Object> QuestionBaseDictionary = null;
	/** The same questions in the second language, in the same order; null when the book has none. */
	public static HashMap<String, Object> secondLanguageQuestionBaseDictionary = null;

	/** Reads the banks of the book in folder. */
	public static void loadQuestionBase(String folder) {
		QuestionBaseDictionary = read(new File(folder, "QuestionBase.dat"));
		secondLanguageQuestionBaseDictionary = read(new File(folder, "QuestionBase2.dat"));
	}

	/** The bank in file; null when it is missing or not JSON. */
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> read(File file) {
		if (!file.isFile())
			return null;
		try {
			return (HashMap<String, Object>) value(new JSONObject(FileOperation.readDataFromFile(file.getPath())));
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "read", file + ": " + e);
			return null;
		}
	}

	/** A JSON object as a HashMap, an array as a List, recursively; other values as they are. */
	private static Object value(Object json) throws Exception {
		if (json instanceof JSONObject) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, value(((JSONObject) json).get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) json).length(); i++)
				list.add(value(((JSONArray) json).get(i)));
			return list;
		}
		return json;
	}
}
