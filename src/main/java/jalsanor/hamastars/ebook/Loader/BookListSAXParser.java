package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads booklist.xml, the list of every book that all-search looks through. It has the form of
 * booklist.dat (see BookListXml); the all-search reads each Book's FilePath, BookName, Author,
 * Outline and Introduction.
 *
 * bookList gets one map per Book element, from attribute name to value; a missing attribute has
 * no key.
 */
public class BookListSAXParser extends DefaultHandler {

	public ArrayList<HashMap<String, String>> bookList = new ArrayList<HashMap<String, String>>();

	public BookListSAXParser() {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("Book")) {
			HashMap<String, String> book = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				book.put(attributes.getQName(i), attributes.getValue(i));
			}
			bookList.add(book);
		}
	}
}
