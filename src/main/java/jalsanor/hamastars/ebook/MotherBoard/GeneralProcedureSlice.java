package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.ExamProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;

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

	// questions and exams: checking, records
	public static final String GENERAL = "Wellero.Project.GeneralProcedureSliceFormatter";
	public static final String EXAM = "Wellero.Project.ExamProcedureSliceFormatter";
	public static final String MOUSE_DRAG_DROP = "Wellero.Project.MouseDragDropProcedureSliceFormatter";

	/**
	 * The page's kind, its FormatterType: Wellero.Project.General-, Frame-, Exam- or
	 * MouseDragDropProcedureSliceFormatter; General when it names none.
	 */
	public String procdureSliceType = GENERAL;
	/**
	 * The answers recorded on the page (while recording is on), by the Identifier of the object
	 * answered: they stay while the book is open and show on the objects each time the page is
	 * built. Answers given while recording is off go when the page is shown again.
	 */
	public HashMap<String, RecordData> recordDictionary = new HashMap<String, RecordData>();
	/**
	 * The Identifiers of the question objects answered on the page when its objects last left: they
	 * count until the page is shown again.
	 */
	public List<String> answeredIdentifierList = new ArrayList<String>();

	/** The page sliceIndex of the kind its FormatterType names. */
	public static GeneralProcedureSlice create(int sliceIndex, HashMap<String, Object> attributeDictionary) {
		Object type = attributeDictionary.get("FormatterType");
		GeneralProcedureSlice slice = EXAM.equals(type) ? new ExamProcedureSlice(sliceIndex, attributeDictionary)
				: MOUSE_DRAG_DROP.equals(type) ? new MouseDragDropProcedureSlice(sliceIndex, attributeDictionary)
				: new GeneralProcedureSlice(sliceIndex, attributeDictionary);
		if (type != null)
			slice.procdureSliceType = type.toString();
		return slice;
	}

	/** The question objects on the page while it is shown. */
	public List<InteractionObject> getInteractionObjects() {
		List<InteractionObject> objects = new ArrayList<InteractionObject>();
		if (motherboard != null)
			for (Object object : motherboard.whiteboardObjectList)
				if (object instanceof InteractionObject)
					objects.add((InteractionObject) object);
		return objects;
	}

	private static InteractionObject find(List<InteractionObject> objects, String identifier) {
		for (InteractionObject object : objects)
			if (object.getIdentifier() != null && object.getIdentifier().equals(identifier))
				return object;
		return null;
	}

	/**
	 * A tap on the page's question object identifier: a right spot (an
	 * InteractiveTouchRectangleObject) shows the answer hook, a wrong spot (a LimitedRangeObject)
	 * the wrong icon and its own message (ErrorMessageBySelf) when it has one.
	 */
	public void verifyOperation(String identifier) {
		InteractionObject object = find(getInteractionObjects(), identifier);
		if (object == null)
			return;
		boolean right = !(object instanceof LimitedRangeObject);
		object.setAnswered(true);
		object.setCorrect(right);
		if (right) {
			object.showCorrectIcon();
		} else {
			object.showWrongIcon();
			if (((LimitedRangeObject) object).errorMessage != null)
				android.widget.Toast.makeText(((View) object).getContext(), ((LimitedRangeObject) object).errorMessage, android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	/** verifyOperation, with the answer recorded. */
	public void verifyOperation2(String identifier) {
		verifyOperation(identifier);
		if (find(getInteractionObjects(), identifier) != null)
			record(identifier, "Selected", null);
	}

	/**
	 * Records answer for the object identifier, with where object stands now when it is given.
	 */
	public void record(String identifier, String answer, InteractionObject object) {
		RecordData record = new RecordData();
		record.InputAns = answer;
		if (object != null) {
			RelativeLayout.LayoutParams place = object.getTheLayoutParams();
			double width = ((View) ((View) object).getParent()).getWidth(), height = ((View) ((View) object).getParent()).getHeight();
			record.scaleX = place.leftMargin / width;
			record.scaleY = place.topMargin / height;
			record.scaleW = place.width / width;
			record.scaleH = place.height / height;
		}
		recordDictionary.put(identifier, record);
	}

	/**
	 * Shows the answer recorded for object as the page is built: chosen, and a placed picture
	 * where it was put (and left there); a right pair's line.
	 */
	public void showRecord(InteractionObject object) {
		RecordData record = recordDictionary.get(object.getIdentifier());
		if (record == null)
			return;
		object.setAnswered(true);
		if (object instanceof ConnectorObject) {
			((ConnectorObject) object).setCorrect(!((ConnectorObject) object).isErrorLine, "Picture".equals(record.InputAns));
			return;
		}
		object.setCorrect(!(object instanceof LimitedRangeObject));
		object.setState(record);
		if (record.scaleW != 0)
			((View) object).setOnTouchListener(null);
	}

	/**
	 * Joins the page's pairs (ConnectorObjects) to their two items (From, To) as soon as both are
	 * built, added being the object built last: the line runs between their centres. Until then a
	 * pair's line is empty.
	 */
	public void linkConnectors(InteractionObject added) {
		List<InteractionObject> objects = getInteractionObjects();
		objects.add(added);
		for (InteractionObject object : objects) {
			if (!(object instanceof ConnectorObject) || ((ConnectorObject) object).fromObject != null)
				continue;
			ConnectorObject pair = (ConnectorObject) object;
			InteractionObject from = find(objects, pair.From), to = find(objects, pair.To);
			if (from instanceof InteractiveTouchRectangleObject && to instanceof InteractiveTouchRectangleObject) {
				pair.fromObject = (InteractiveTouchRectangleObject) from;
				pair.toObject = (InteractiveTouchRectangleObject) to;
				pair.initialInteraction();
				pair.reScaling(pair.parentWidth, pair.parentHeight);
			} else if (pair.path == null) {
				pair.originPath = new android.graphics.Path();
				pair.path = new android.graphics.Path();
			}
		}
	}

	/**
	 * Takes back the pair identifier, whose line was tapped: not answered nor recorded any more;
	 * a picture placed by it goes back.
	 */
	public void removeConnectorRocordByID(String identifier) {
		recordDictionary.remove(identifier);
		InteractionObject pair = find(getInteractionObjects(), identifier);
		if (!(pair instanceof ConnectorObject))
			return;
		pair.setAnswered(false);
		if (((ConnectorObject) pair).isPic && ((ConnectorObject) pair).fromObject != null) {
			recordDictionary.remove(((ConnectorObject) pair).From);
			((ConnectorObject) pair).fromObject.replyPicture();
		}
	}

	/** Starts the page's objects of the animation group name (a tapped object's TriggerID). */
	public void playAnimation(String name) {
		if (motherboard != null)
			for (Object object : motherboard.whiteboardObjectList)
				if (object instanceof jalsanor.hamastars.ebook.Interface.AnimationObject)
					((jalsanor.hamastars.ebook.Interface.AnimationObject) object).startGroupAnimation(name);
	}

	/**
	 * TRUE for a right answer of the page (a right spot, a right pair), FALSE for a wrong one (a
	 * LimitedRangeObject, a pair with IsErrorLine="true"), null for any other object.
	 */
	private Boolean answerKind(HashMap<String, Object> object) {
		String kind = String.valueOf(object.get("FormatterType"));
		if (kind.endsWith(".LimitedRangeObjectFormatter"))
			return false;
		if (kind.endsWith(".ConnectorObjectFormatter"))
			return !"true".equalsIgnoreCase(String.valueOf(object.get("IsErrorLine")));
		if (kind.endsWith(".InteractiveTouchRectangleObjectFormatter") && !"InteractiveConnector".equals(object.get("InteractiveType"))
				&& !MOUSE_DRAG_DROP.equals(procdureSliceType))
			return true;
		return null;
	}

	/**
	 * Whether identifier was answered: on its object while the page is shown, on it when the page
	 * left, or recorded.
	 */
	private boolean isAnswered(String identifier) {
		InteractionObject object = find(getInteractionObjects(), identifier);
		return recordDictionary.containsKey(identifier) || answeredIdentifierList.contains(identifier) || object != null && object.getAnswered();
	}

	/** Whether every right answer of the page is given and no wrong one. */
	public boolean isAllCorrect() {
		for (HashMap<String, Object> object : getWhiteboardObjectList()) {
			Boolean kind = answerKind(object);
			if (kind != null && kind != isAnswered(String.valueOf(object.get("Identifier"))))
				return false;
		}
		return true;
	}

	/** The page's full score: a point for each right answer. */
	public int getTotalScore() {
		int score = 0;
		for (HashMap<String, Object> object : getWhiteboardObjectList())
			if (Boolean.TRUE.equals(answerKind(object)))
				score++;
		return score;
	}

	/** The points given on the page: its right answers given. */
	public int getScore() {
		int score = 0;
		for (HashMap<String, Object> object : getWhiteboardObjectList())
			if (Boolean.TRUE.equals(answerKind(object)) && isAnswered(String.valueOf(object.get("Identifier"))))
				score++;
		return score;
	}
}
