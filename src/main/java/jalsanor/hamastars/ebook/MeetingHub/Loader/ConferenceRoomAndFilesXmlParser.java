package jalsanor.hamastars.ebook.MeetingHub.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the meeting room's reply to the file-list check:
 *
 * <pre>
 * &lt;Room RoomID="..." RoomName="..." WaterMarkAlpha="0.3"&gt;
 *     &lt;File eBookUrl="http://.../plan.zip" Version="2"/&gt;
 * &lt;/Room&gt;
 * </pre>
 *
 * roomInfo holds the Room's attributes and RoomName its name; getConferenceFilesList gives one map
 * of attributes per File, in order; getWaterMarkAlpha gives WaterMarkAlpha, or 0 when the Room has
 * none.
 */
public class ConferenceRoomAndFilesXmlParser extends DefaultHandler {

	public String RoomName = "";
	public HashMap<String, Object> roomInfo = new HashMap<String, Object>();
	private float waterMarkAlpha = 0;
	private ArrayList<HashMap<String, Object>> conferenceFilesList = new ArrayList<HashMap<String, Object>>();

	public ConferenceRoomAndFilesXmlParser(Context context) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("Room")) {
			roomInfo = toHashMap(attributes);
			if (attributes.getValue("RoomName") != null)
				RoomName = attributes.getValue("RoomName");
			if (attributes.getValue("WaterMarkAlpha") != null)
				waterMarkAlpha = Float.parseFloat(attributes.getValue("WaterMarkAlpha"));
		} else if (qName.equals("File")) {
			conferenceFilesList.add(toHashMap(attributes));
		}
	}

	private HashMap<String, Object> toHashMap(Attributes attributes) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.getQName(i), attributes.getValue(i));
		}
		return map;
	}

	public float getWaterMarkAlpha() {
		return waterMarkAlpha;
	}

	public ArrayList<HashMap<String, Object>> getConferenceFilesList() {
		return conferenceFilesList;
	}
}
