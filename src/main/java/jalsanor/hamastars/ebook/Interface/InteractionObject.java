package jalsanor.hamastars.ebook.Interface;

import android.graphics.Point;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Record.RecordData;

/**
 * A question object of a page (a spot to tap, a picture to drag, a pair to join): its page's
 * procedure slice checks the reader's answers on it and marks them on it.
 */
public interface InteractionObject {
	/** Starts taking the reader's taps or drags. */
	void enableInteraction();

	void disableInteraction();

	/** Lays out what joins the object to others (a pair's line between its two items). */
	void initialInteraction();

	String getIdentifier();

	/** The object's place in an ordered answer; -1 when it has none. */
	int getOrderIndex();

	/** Its place and size on the page, in the page's pixels. */
	RelativeLayout.LayoutParams getTheLayoutParams();

	void showHint();

	void hideHint();

	void showColor();

	void hideColor();

	/** The hint hand over the object. */
	void showHand();

	void hideHand();

	/** The answer hook: the object was chosen. */
	void showCorrectIcon();

	void hideCorrectIcon();

	void showWrongIcon();

	/** In a review, whether the object is a right answer. */
	void showCorrectAnswerIcon();

	void hideCorrectAnswerIcon();

	void setCorrect(boolean correct);

	boolean getCorrect();

	void setAnswered(boolean answered);

	boolean getAnswered();

	/** Shows the answer recorded on the object. */
	void setState(RecordData record);

	RecordData getRecordData();

	void RequestLayout();

	/** Puts a dragged picture back where the book has it. */
	void replyPicture();

	/** Its centre on the page, in the page's pixels. */
	Point getCenter();

	String getFormatterType();

	String getName();

	/** Whether the page's point x, y (pixels) is on the object. */
	boolean isInSide(float x, float y);
}
