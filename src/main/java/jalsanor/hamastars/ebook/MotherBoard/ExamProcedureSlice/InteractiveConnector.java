package jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The pairs of a page: a line drawn from one of its items to another, or a picture dragged from
 * its place onto another item, is right when one of the page's ConnectorObjects joins the two
 * (From to To, or either way when its Interactivedirec is not "Unidirectional") and is no error
 * line (IsErrorLine).
 */
public class InteractiveConnector {
	private GeneralProcedureSlice slice;
	/** The item the line or the picture comes from, and the one it was let go on (null: none). */
	private InteractiveTouchRectangleObject from;
	private InteractionObject to;

	public InteractiveConnector(GeneralProcedureSlice slice) {
		this.slice = slice;
	}

	public void starDrag(InteractiveTouchRectangleObject from) {
		this.from = from;
		to = null;
	}

	public void endDrag(InteractionObject to) {
		this.to = to;
	}

	/**
	 * The page's item at x, y (page pixels), other than the one dragged, that stands at the end
	 * ("To" or "From") of one of the page's pairs, or at either end of a two-way pair; null when
	 * there is none.
	 */
	public InteractionObject getTouchRectangleObject(float x, float y, String end) {
		for (InteractionObject item : slice.getInteractionObjects())
			if (item instanceof InteractiveTouchRectangleObject && item != from && item.isInSide(x, y))
				for (InteractionObject pair : slice.getInteractionObjects())
					if (pair instanceof ConnectorObject && endsAt((ConnectorObject) pair, item.getIdentifier(), end))
						return item;
		return null;
	}

	private static boolean endsAt(ConnectorObject pair, String identifier, String end) {
		return identifier.equals("From".equals(end) ? pair.From : pair.To)
				|| !pair.unidirectional && (identifier.equals(pair.From) || identifier.equals(pair.To));
	}

	/** The pair the last drag made, right or an error line; null when no pair joins its items. */
	private ConnectorObject pair() {
		if (from == null || to == null)
			return null;
		for (InteractionObject object : slice.getInteractionObjects()) {
			if (!(object instanceof ConnectorObject))
				continue;
			ConnectorObject pair = (ConnectorObject) object;
			if (pair.From.equals(from.identifier) && pair.To.equals(to.getIdentifier())
					|| !pair.unidirectional && pair.To.equals(from.identifier) && pair.From.equals(to.getIdentifier()))
				return pair;
		}
		return null;
	}

	private static boolean recording() {
		return Main.controller.recordState == GlobalSetting.RecordState.on;
	}

	/**
	 * A line drawn: a right pair's line stays; an error line is refused but counts as a wrong
	 * answer; a line that joins no pair is refused. Recorded while recording is on.
	 */
	public void verifyOperation() {
		ConnectorObject pair = pair();
		if (pair == null)
			return;
		pair.setAnswered(true);
		pair.setCorrect(!pair.isErrorLine);
		if (recording())
			slice.record(pair.identifier, "Selected", null);
	}

	/** A picture let go, checked as verifyPicture, recorded while recording is on. */
	public void verifyOperationByPicInterObj() {
		verifyPicture(recording());
	}

	/**
	 * A picture let go: on the item a right pair leads it to, it is put there, fitted to it, and
	 * stays; anywhere else it goes back. With record, the pair and the picture's place are
	 * recorded.
	 */
	public void verifyPicture(boolean record) {
		ConnectorObject pair = pair();
		if (pair == null || pair.isErrorLine) {
			from.restorePosition();
			return;
		}
		from.putToTargetPosition(to, true);
		from.setOnTouchListener(null);
		pair.setAnswered(true);
		pair.setCorrect(true, true);
		if (record) {
			slice.record(pair.identifier, "Picture", null);
			slice.record(from.identifier, to.getIdentifier(), from);
		}
	}
}
