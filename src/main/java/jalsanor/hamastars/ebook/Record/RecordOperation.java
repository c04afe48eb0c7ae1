package jalsanor.hamastars.ebook.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * The record of the random questions, Main.controller.recordOperation: the answers recorded on
 * the book's pages (each page's recordDictionary) and, once the record is sent, its wrong
 * questions.
 *
 * A random question is the answer objects of the book that carry the same QuestionIdentifier, the
 * 1-based place of the question in the book's question bank (LocalRecordOperation); the questions
 * are numbered in the order they first come in the book. A question is wrong when one of its wrong
 * answers (a LimitedRangeObject) was recorded.
 */
public class RecordOperation {

	/** A wrong question of the record: its place in the question bank, its page and its number. */
	public static class WrongData {
		/** The question's QuestionIdentifier: "1" is the first question of the bank. */
		public String Identifier;
		/** The page (0-based) where its wrong answer was given. */
		public int page;
		/** The question's number in the book, from 1. */
		public int serialNum;

		public WrongData(String Identifier, int page, int serialNum) {
			this.Identifier = Identifier;
			this.page = page;
			this.serialNum = serialNum;
		}
	}

	/** The wrong questions of the record sent last, by their number. */
	public List<WrongData> wrongAnswerArray = new ArrayList<WrongData>();

	/** Forgets the answers recorded on every page of the book. */
	public void clean() {
		for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList)
			slice.recordDictionary.clear();
	}

	/** Whether no answer is recorded on any page of the book. */
	public boolean isEmpty() {
		for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList)
			if (!slice.recordDictionary.isEmpty())
				return false;
		return true;
	}

	/** Makes wrongAnswerArray the wrong questions of the answers recorded now. */
	public void findWrongAnswers() {
		wrongAnswerArray.clear();
		List<String> questions = new ArrayList<String>();
		List<String> wrong = new ArrayList<String>();
		for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList) {
			for (HashMap<String, Object> object : slice.getWhiteboardObjectList()) {
				if (!object.containsKey("QuestionIdentifier"))
					continue;
				String question = object.get("QuestionIdentifier").toString();
				if (!questions.contains(question))
					questions.add(question);
				if (String.valueOf(object.get("FormatterType")).endsWith(".LimitedRangeObjectFormatter")
						&& slice.recordDictionary.containsKey(String.valueOf(object.get("Identifier"))) && !wrong.contains(question)) {
					wrong.add(question);
					wrongAnswerArray.add(new WrongData(question, slice.sliceIndex, questions.indexOf(question) + 1));
				}
			}
		}
		Collections.sort(wrongAnswerArray, new Comparator<WrongData>() {
			@Override
			public int compare(WrongData a, WrongData b) {
				return a.serialNum - b.serialNum;
			}
		});
	}
}
