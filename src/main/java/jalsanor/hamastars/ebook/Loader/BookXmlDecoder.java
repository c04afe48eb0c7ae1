package jalsanor.hamastars.ebook.Loader;

import org.w3c.dom.Element;

/**
 * Reads one WhiteboardObject element of a book's index.dat in DOM form (Config.useSAXPaser off):
 * the object's keys are the element's attributes, under the names of the page format
 * ("BoundaryPoint.Bounds.Location.X", "InitialTargetSize.Width", ...). A number that is missing
 * reads as 0, a text that is missing as "".
 */
public class BookXmlDecoder {

	private Element whiteboardObject;

	public BookXmlDecoder(Element whiteboardObject) {
		this.whiteboardObject = whiteboardObject;
	}

	private String text(String key) {
		return whiteboardObject.getAttribute(key);
	}

	private double number(String key) {
		String value = text(key);
		return value.length() == 0 ? 0 : Double.parseDouble(value);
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

	/** BorderColor, a decimal ARGB value. */
	public int getWhiteboardObjectBorderColor() {
		return (int) number("BorderColor");
	}

	public String getWhiteboardObjectBorderStyle() {
		return text("BorderStyle");
	}

	/** The border's width: PixelSize. */
	public double getWhiteboardObjectStrokeWidth() {
		return number("PixelSize");
	}

	public String getWhiteboardObjectRtf() {
		return text("Rtf");
	}

	/** The picture of a text object's text (CharSetImg). */
	public String getWhiteoboardObejctCharSetImg() {
		return text("CharSetImg");
	}

	public String getWhiteboardObjectIdentifier() {
		return text("Identifier");
	}

	/** The flash clip's file name in Resource/. */
	public String getWhiteboardObjectFlashFileName() {
		return text("FlashFileName");
	}

	public int getWhiteboardObjectAutoPlay() {
		return (int) number("AutoPlay");
	}

	/** The object's picture in Resource/ (XFileName). */
	public String getWhiteboardObjectXFileName() {
		return text("XFileName");
	}
}
