package jalsanor.hamastars.ebook.MotherBoard;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.InteractiveConnector;
import jalsanor.hamastars.ebook.Record.RecordData;

/**
 * A drag-and-drop page (Wellero.Project.MouseDragDropProcedureSliceFormatter): pictures are
 * dragged onto the items their pairs (ConnectorObjects) lead to, in the exam play mode.
 */
public class MouseDragDropProcedureSlice extends GeneralProcedureSlice {
	private InteractiveConnector connector = new InteractiveConnector(this);
	/** The picture whose drag is recorded (set as it is picked up while recording); null for none. */
	private String recordID = null;

	public MouseDragDropProcedureSlice(int sliceIndex, HashMap<String, Object> attributeDictionary) {
		super(sliceIndex, attributeDictionary);
	}

	public void starDrag(InteractiveTouchRectangleObject picture) {
		connector.starDrag(picture);
	}

	public void setRecordID(String identifier) {
		recordID = identifier;
	}

	public InteractionObject getTouchRectangleObject(int x, int y, String end) {
		return connector.getTouchRectangleObject(x, y, end);
	}

	public void endDrag(InteractionObject target) {
		connector.endDrag(target);
	}

	/** Checks the picture let go (record 1.4 and later), recorded with recording. */
	public void verifyOperationByPicInterObjVersion14(boolean recording) {
		connector.verifyPicture(recording);
	}

	/** The recorded place of the picture identifier: where it stands now, in fractions of the page. */
	public void setInteractiveObjScale(String identifier, double scaleX, double scaleY, double scaleW, double scaleH) {
		RecordData record = recordDictionary.get(identifier);
		if (record == null)
			return;
		record.scaleX = scaleX;
		record.scaleY = scaleY;
		record.scaleW = scaleW;
		record.scaleH = scaleH;
	}

	/**
	 * Checks the picture let go (records before 1.4): recorded when record is "1" and its drag was
	 * recorded (setRecordID).
	 */
	public void verifyOperationByPicInterObj(String record) {
		connector.verifyPicture("1".equals(record) && recordID != null);
		recordID = null;
	}
}
