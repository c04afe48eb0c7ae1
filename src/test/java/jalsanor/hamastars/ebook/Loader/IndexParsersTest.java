/*
 * Feeds a fixed index document and small variants of it through the SAX handlers SaxXmlParser,
 * IndexXmlPaser and SaxXmlParserConference, using the JDK's SAX parser. It checks the values each
 * handler collects from element attributes. The reuse cases parse a second, sparser document with
 * the same handler and expect the fields it lacks to be reset, not carried over.
 */
package jalsanor.hamastars.ebook.Loader;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class IndexParsersTest {
	/**
	 * An XML parser turns a literal line break inside an attribute into a space, so the &#10;
	 * character reference is what yields the "\n" in the introduction.
	 */
	private static final String INDEX = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<Book Version=\"1.6\" OperationRecordVersion=\"1.4\" Identifier=\"Book1\" OSVersion=\"Android;html5\""
			+ " BookName=\"Maths 1\" BookAuthor=\"Wang\" BookPurpose=\"Counting\" BookIntroduction=\"Numbers&#10;to 10\" IsBookMark=\"true\">"
			+ "<ProcedureSliceList><ProcedureSlice page=\"1\"/><ProcedureSlice page=\"2\"><WhiteboardObject XFileName=\"a.jpg\"/></ProcedureSlice></ProcedureSliceList></Book>";

	private static void parse(String xml, DefaultHandler handler) throws Exception {
		// The bytes are encoded as UTF-8 to match the encoding the index declares.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
	}

	@Test
	public void bookDetailsAreRead() throws Exception {
		SaxXmlParser details = new SaxXmlParser();
		parse(INDEX, details);
		assertEquals("Maths 1", details.getBookName());
		assertEquals("Wang", details.getBookAuthor());
		assertEquals("Counting", details.getBookPurpose());
		assertEquals("Numbers\nto 10", details.getBookIntroduction());
		assertTrue(details.getIsBookMark());

		// The second document has only BookName, so the author and the bookmark flag must come
		// back empty and false.
		parse("<Book BookName=\"Other\"/>", details);
		assertEquals("a reused handler starts from empty details", "", details.getBookAuthor());
		assertFalse(details.getIsBookMark());
	}

	@Test
	public void indexGivesVersionsIdentifierPlatformsAndPages() throws Exception {
		// IndexXmlPaser needs a Context, which here is Robolectric's application.
		IndexXmlPaser index = new IndexXmlPaser(RuntimeEnvironment.getApplication());
		parse(INDEX, index);
		assertEquals("1.6", index.getVersion());
		assertEquals("1.4", index.getOperationRecordVersion());
		assertEquals("Book1", index.getIdentifier());
		assertEquals("Android;html5", index.getOSVersion());
		// Each ProcedureSlice becomes a map whose attributes are stored as strings, such as page
		// "2".
		assertEquals(2, index.getProcedureSliceList().size());
		assertEquals("2", index.getProcedureSliceList().get(1).get("page"));
		// A slice with no objects still gets an empty WhiteboardObjectList rather than none.
		assertEquals(0, ((java.util.List<?>) index.getProcedureSliceList().get(0).get("WhiteboardObjectList")).size());
		assertEquals("a.jpg", ((java.util.List<java.util.HashMap<String, Object>>) index.getProcedureSliceList().get(1).get("WhiteboardObjectList")).get(0).get("XFileName"));

		IndexXmlPaser bare = new IndexXmlPaser(RuntimeEnvironment.getApplication());
		parse("<Book/>", bare);
		// Without version attributes, both versions default to "1.0", while OSVersion stays null.
		assertEquals("1.0", bare.getVersion());
		assertEquals("1.0", bare.getOperationRecordVersion());
		assertNull(bare.getOSVersion());
	}

	@Test
	public void conferenceDetailsAreReadAndReset() throws Exception {
		SaxXmlParserConference conference = new SaxXmlParserConference();
		parse("<Conference RoomName=\"R1\" CategoryName=\"Item 2\" AttachName=\"plan\" Position=\"4\"/>", conference);
		assertEquals("R1", conference.getRoomName());
		assertEquals("Item 2", conference.getCategoryName());
		assertEquals("plan", conference.getAttachName());
		assertEquals(4, conference.getPosition());

		// Only RoomName is given the second time, so AttachName goes back to "" and Position to 0.
		parse("<Conference RoomName=\"R2\"/>", conference);
		assertEquals("", conference.getAttachName());
		assertEquals(0, conference.getPosition());
	}
}
