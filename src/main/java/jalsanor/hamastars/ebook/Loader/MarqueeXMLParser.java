package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the marquee reply (saved as marquee.xml):
 *
 * <pre>
 * &lt;MarqueeList&gt;
 *     &lt;Marquee Message="..." Link="http://..."/&gt;
 * &lt;/MarqueeList&gt;
 * </pre>
 *
 * getMarqueeList gives one HashMap per Marquee, in order, with the keys "Message" (the text shown)
 * and "Link" (the address a tap opens); a missing attribute maps to null.
 */
public class MarqueeXMLParser extends DefaultHandler {

	private List<Object> marqueeList = new ArrayList<Object>();

	public MarqueeXMLParser(Context context) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("Marquee")) {
			HashMap<String, Object> marquee = new HashMap<String, Object>();
			marquee.put("Message", attributes.getValue("Message"));
			marquee.put("Link", attributes.getValue("Link"));
			marqueeList.add(marquee);
		}
	}

	public List<Object> getMarqueeList() {
		return marqueeList;
	}
}
