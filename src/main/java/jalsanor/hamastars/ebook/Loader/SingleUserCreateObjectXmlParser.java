package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one note of a screen sync, a single UserCreateObject element as DualSyncController writes
 * it, into its attribute map: the attributes as text (StickyViewVisibility as a Boolean),
 * Points/Point@X,Y as an int[] of x,y pairs and StickyDraw.IntegerPathList/IntegerPath/Point as
 * an ArrayList of such arrays. Coordinates are truncated to whole numbers.
 */
public class SingleUserCreateObjectXmlParser extends DefaultHandler {

	private HashMap<String, Object> objectDictionary = null;
	private ArrayList<Integer> pointArray = null;
	private ArrayList<int[]> integerPathList = null;

	public SingleUserCreateObjectXmlParser(Context context) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("UserCreateObject")) {
			objectDictionary = new HashMap<String, Object>();
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equals("StickyViewVisibility"))
					objectDictionary.put(attributes.getQName(i), attributes.getValue(i).equals("true"));
				else
					objectDictionary.put(attributes.getQName(i), attributes.getValue(i));
			}
		} else if (qName.equals("Points") || qName.equals("IntegerPath")) {
			pointArray = new ArrayList<Integer>();
		} else if (qName.equals("Point") && pointArray != null) {
			pointArray.add((int) Double.parseDouble(attributes.getValue("X")));
			pointArray.add((int) Double.parseDouble(attributes.getValue("Y")));
		} else if (qName.equals("StickyDraw.IntegerPathList")) {
			integerPathList = new ArrayList<int[]>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (objectDictionary == null)
			return;
		if (qName.equals("Points") && pointArray != null)
			objectDictionary.put("Points", toArray(pointArray));
		else if (qName.equals("IntegerPath") && pointArray != null && integerPathList != null)
			integerPathList.add(toArray(pointArray));
		else if (qName.equals("StickyDraw.IntegerPathList") && integerPathList != null)
			objectDictionary.put("StickyDraw.IntegerPathList", integerPathList);
	}

	private static int[] toArray(ArrayList<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}

	/** The note read, or null when the text held no UserCreateObject. */
	public HashMap<String, Object> getObjectDictionary() {
		return objectDictionary;
	}
}
