package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * The open body of a sticky note: a sheet of note paper the note's size with the writing area
 * (a StickyTextView) on it. The note's text is kept in its attributes as "Contents"; a new note
 * starts empty, a saved one shows its saved text.
 */
public class StickyView extends RelativeLayout {
	final String DEV = "StickyView";
	private RelativeLayout.LayoutParams layout;
	private StickyTextView stickyTextView;
	protected HashMap<String, Object> attributeDictionary;

	/** A body of width x height pixels. */
	public StickyView(Context context, int width, int height) {
		super(context);
		layout = new RelativeLayout.LayoutParams(width, height);
		setLayoutParams(layout);
		setBackgroundColor(Color.rgb(255, 241, 118));
		stickyTextView = new StickyTextView(context);
		addView(stickyTextView);
	}

	public void setImageSection(ImageSection imageSection) {
		stickyTextView.setImageSection(imageSection);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
		stickyTextView.setAttributeDictionary(attributeDictionary);
	}

	/** Shows the saved text, or starts an empty one; then lays the body out at width x height. */
	public void initial(int width, int height) {
		if (attributeDictionary.containsKey("Contents"))
			stickyTextView.initialFromDic();
		else
			stickyTextView.initial();
		reScaling(width, height, true);
	}

	/**
	 * Sizes the body to width x height and its writing area with it. A text note lays out the
	 * same whether or not the note is being pinched (withContent).
	 */
	public void reScaling(int width, int height, boolean withContent) {
		layout.width = width;
		layout.height = height;
		stickyTextView.reScaling(width, height);
		requestLayout();
	}

	/** True when the note has text, so deleting it asks first. */
	public boolean getNeedAsk() {
		return stickyTextView.getNeedAsk();
	}

	/** "stickyText": the note holds typed text. */
	public String getViewType() {
		return "stickyText";
	}

	public void release() {
		stickyTextView.release();
	}
}
