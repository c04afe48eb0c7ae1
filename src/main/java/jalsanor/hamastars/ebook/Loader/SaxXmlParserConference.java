package jalsanor.hamastars.ebook.Loader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a meeting file's details from index2.dat, beside the book's index.dat:
 *
 * <pre>
 * &lt;Conference RoomName="..." CategoryName="..." AttachName="..." Position="0"/&gt;
 * </pre>
 *
 * RoomName is the meeting room, CategoryName its agenda item, AttachName the attachment's name and
 * Position the file's place on the shelves. A missing name reads as "", a missing Position as 0.
 * The same handler may parse several files; each parse starts from empty details.
 */
public class SaxXmlParserConference extends DefaultHandler {

	private String roomName;
	private String categoryName;
	private String attachName;
	private int position;

	public SaxXmlParserConference() {
		startDocument();
	}

	@Override
	public void startDocument() {
		roomName = "";
		categoryName = "";
		attachName = "";
		position = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("Conference")) {
			roomName = value(attributes, "RoomName");
			categoryName = value(attributes, "CategoryName");
			attachName = value(attributes, "AttachName");
			if (attributes.getValue("Position") != null)
				position = Integer.parseInt(attributes.getValue("Position"));
		}
	}

	private String value(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getAttachName() {
		return attachName;
	}

	public int getPosition() {
		return position;
	}
}
