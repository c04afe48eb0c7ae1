package jalsanor.hamastars.ebook.Record;

/**
 * The record of one question object on a page (what the reader answered). Page objects keep
 * these by identifier.
 */
public class RecordData {
	/** The answer: "Selected" for a chosen spot or pair, a target's Identifier for a placed picture. */
	public String InputAns = "";
	/** Where the object was left, in fractions of its page; scaleW 0 when no place is recorded. */
	public double scaleX, scaleY, scaleW, scaleH;
}
