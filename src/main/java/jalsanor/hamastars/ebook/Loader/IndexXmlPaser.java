package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's index.dat (the form is written down in SaxXmlParser): the root Book's Version,
 * OperationRecordVersion, Identifier and OSVersion, and the attributes of each
 * ProcedureSliceList/ProcedureSlice, one map per page in page order. A page's map also holds,
 * under "WhiteboardObjectList", the attribute maps of its WhiteboardObject elements in order.
 * Inside a WhiteboardObject, an element is a list under its own name whose child elements are
 * its items, each an attribute map that may hold lists the same way:
 * &lt;SequenseAnimationPictureList&gt;&lt;Item XfileName="a.png"/&gt;&lt;/SequenseAnimationPictureList&gt;.
 *
 * A missing Version or OperationRecordVersion reads as "1.0", a missing Identifier as "" and a
 * missing OSVersion as null.
 */
public class IndexXmlPaser extends DefaultHandler {

	private String version = "1.0";
	private String operationRecordVersion = "1.0";
	private String identifier = "";
	private String osVersion = null;
	private List<HashMap<String, Object>> procedureSliceList = new ArrayList<HashMap<String, Object>>();
	/** The open object and its open lists and items, innermost last; empty outside objects. */
	private ArrayList<Object> open = new ArrayList<Object>();

	public IndexXmlPaser(Context context) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("Book")) {
			if (attributes.getValue("Version") != null)
				version = attributes.getValue("Version");
			if (attributes.getValue("OperationRecordVersion") != null)
				operationRecordVersion = attributes.getValue("OperationRecordVersion");
			if (attributes.getValue("Identifier") != null)
				identifier = attributes.getValue("Identifier");
			osVersion = attributes.getValue("OSVersion");
		} else if (qName.equals("ProcedureSlice")) {
			HashMap<String, Object> slice = attributeMap(attributes);
			slice.put("WhiteboardObjectList", new ArrayList<HashMap<String, Object>>());
			procedureSliceList.add(slice);
		} else if (open.size() > 0) {
			Object parent = open.get(open.size() - 1);
			if (parent instanceof HashMap) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				((HashMap<String, Object>) parent).put(qName, list);
				open.add(list);
			} else {
				HashMap<String, Object> item = attributeMap(attributes);
				((List<HashMap<String, Object>>) parent).add(item);
				open.add(item);
			}
		} else if (qName.equals("WhiteboardObject") && procedureSliceList.size() > 0) {
			HashMap<String, Object> object = attributeMap(attributes);
			((List<HashMap<String, Object>>) procedureSliceList.get(procedureSliceList.size() - 1).get("WhiteboardObjectList"))
					.add(object);
			open.add(object);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (open.size() > 0)
			open.remove(open.size() - 1);
	}

	private static HashMap<String, Object> attributeMap(Attributes attributes) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++)
			map.put(attributes.getQName(i), attributes.getValue(i));
		return map;
	}

	public String getVersion() {
		return version;
	}

	public String getOperationRecordVersion() {
		return operationRecordVersion;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * The platforms the book is made for, separated by ";" (for example
	 * "AndroidTablet;AndroidPhone;Android;html5"), or null when Book has no OSVersion.
	 */
	public String getOSVersion() {
		return osVersion;
	}

	public List<HashMap<String, Object>> getProcedureSliceList() {
		return procedureSliceList;
	}
}
