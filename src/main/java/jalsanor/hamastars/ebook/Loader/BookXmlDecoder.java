package jalsanor.hamastars.ebook.Loader;

import org.w3c.dom.Element;

/**
 * The DOM way of reading a page object: the attributes of the object's WhiteboardObject element
 * in index.dat (a DOM from Loader.LoadXML), under the same names as in the attribute maps of the
 * SAX way. The objects read through Main.bookXmlDecoder only when Config.useSAXPaser is off; the
 * reader builds pages from the SAX maps, so it sets no decoder.
 */
public class BookXmlDecoder {
	/** The WhiteboardObject element of the object being made. */
	private Element whiteboardObject;

	public BookXmlDecoder(Element whiteboardObject) {
		this.whiteboardObject = whiteboardObject;
	}

	/** A missing or non-numeric attribute throws NumberFormatException. */
	private double number(String name) {
		return Double.parseDouble(whiteboardObject.getAttribute(name));
	}

	public double getWhiteboardObjectX() {
		return number("BoundaryPoint.Bounds.Location.X");
	}

	public double getWhiteboardObjectY() {
		return number("BoundaryPoint.Bounds.Location.Y");
	}

	public double getWhiteboardObjectWidth() {
		return number("BoundaryPoint.Bounds.Size.Width");
	}

	public double getWhiteboardObjectHeight() {
		return number("BoundaryPoint.Bounds.Size.Height");
	}

	public double getWhiteboardObjectInitialTargetWidth() {
		return number("InitialTargetSize.Width");
	}

	public double getWhiteboardObjectInitialTargetHeight() {
		return number("InitialTargetSize.Height");
	}

	/** "" when the element has none. */
	public String getWhiteboardObjectIdentifier() {
		return whiteboardObject.getAttribute("Identifier");
	}

	/** The flash clip's file name in Resource/; "" when the element has none. */
	public String getWhiteboardObjectFlashFileName() {
		return whiteboardObject.getAttribute("FlashFileName");
	}

	/** AutoPlay, 0 when the element has none or it is empty. */
	public int getWhiteboardObjectAutoPlay() {
		String autoPlay = whiteboardObject.getAttribute("AutoPlay");
		return autoPlay.length() == 0 ? 0 : Integer.parseInt(autoPlay);
	}
}
