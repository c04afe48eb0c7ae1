package jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice;

import android.content.Context;

import java.util.HashMap;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;

/**
 * An exam page (Wellero.Project.ExamProcedureSliceFormatter): its spots are checked as on any
 * page, and its items are joined in pairs, by lines or by dragging pictures (interactiveConnector).
 */
public class ExamProcedureSlice extends GeneralProcedureSlice {
	public InteractiveConnector interactiveConnector = new InteractiveConnector(this);

	public ExamProcedureSlice(int sliceIndex, HashMap<String, Object> attributeDictionary) {
		super(sliceIndex, attributeDictionary);
	}

	/**
	 * The first time the page is shown, the exam's clock starts, unless an exam runs already; a
	 * group exam's page (TestTimeLimit, in seconds) opens its sign-in instead, whose right password
	 * starts the clock.
	 */
	@Override
	public MotherBoard load(Context context) {
		if (!isLoaded && !GroupExamHandle.getIsExam()) {
			if (attributeDictionary.containsKey("TestTimeLimit"))
				jalsanor.hamastars.ebook.Main.controller.startGroupExamLogin(Integer.parseInt(attributeDictionary.get("TestTimeLimit").toString()));
			else
				GroupExamHandle.startTestTime();
		}
		return super.load(context);
	}
}
