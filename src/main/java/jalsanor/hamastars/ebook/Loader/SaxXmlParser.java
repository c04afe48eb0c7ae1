package jalsanor.hamastars.ebook.Loader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's details from its index.dat, the book's index.xml copied. The details are
 * attributes of the root element Book:
 *
 * <pre>
 * &lt;Book Version="1.6" OperationRecordVersion="1.4" Identifier="Book1" OSVersion="Android"
 *     BookName="..." BookAuthor="..." BookPurpose="..." BookIntroduction="..." IsBookMark="false"&gt;
 *     &lt;ProcedureSliceList&gt;
 *         &lt;ProcedureSlice .../&gt;
 *     &lt;/ProcedureSliceList&gt;
 * &lt;/Book&gt;
 * </pre>
 *
 * A missing detail reads as "" (IsBookMark as false). The same handler may parse several files;
 * each parse starts from empty details.
 */
public class SaxXmlParser extends DefaultHandler {

	private String bookName;
	private String bookAuthor;
	private String bookPurpose;
	private String bookIntroduction;
	private boolean isBookMark;

	public SaxXmlParser() {
		startDocument();
	}

	@Override
	public void startDocument() {
		bookName = "";
		bookAuthor = "";
		bookPurpose = "";
		bookIntroduction = "";
		isBookMark = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("Book")) {
			bookName = value(attributes, "BookName");
			bookAuthor = value(attributes, "BookAuthor");
			bookPurpose = value(attributes, "BookPurpose");
			bookIntroduction = value(attributes, "BookIntroduction");
			isBookMark = value(attributes, "IsBookMark").equals("true");
		}
	}

	private String value(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public String getBookPurpose() {
		return bookPurpose;
	}

	public String getBookIntroduction() {
		return bookIntroduction;
	}

	public boolean getIsBookMark() {
		return isBookMark;
	}
}
