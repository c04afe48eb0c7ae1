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
 * ProcedureSliceList/ProcedureSlice, one map per page in page order.
 *
 * A missing Version or OperationRecordVersion reads as "1.0", a missing Identifier as "" and a
 * missing OSVersion as null.
 */
public class IndexXmlPaser extends DefaultHandler {

	private String version = "1.0";
	private String operationRecordVersion = "1.0";
	private String identifier = "";
	private String osVersion = null;
	private List<HashMap<String, String>> procedureSliceList = new ArrayList<HashMap<String, String>>();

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
			HashMap<String, String> slice = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				slice.put(attributes.getQName(i), attributes.getValue(i));
			}
			procedureSliceList.add(slice);
		}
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

	public List<HashMap<String, String>> getProcedureSliceList() {
		return procedureSliceList;
	}
}
