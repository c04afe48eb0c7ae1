package jalsanor.hamastars.ebook.Loader;

import android.graphics.Path;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

	/** ForeColor, a decimal ARGB value (signed or not). */
	public int getWhiteboardObjectForeColor() {
		return (int) (long) number("ForeColor");
	}

	/** A pen stroke's line through its Points/Point@X,Y children, in order. */
	public Path getBrushObjectPoint() {
		Path path = new Path();
		NodeList points = whiteboardObject.getElementsByTagName("Point");
		for (int i = 0; i < points.getLength(); i++) {
			Element point = (Element) points.item(i);
			float x = (float) Double.parseDouble(point.getAttribute("X"));
			float y = (float) Double.parseDouble(point.getAttribute("Y"));
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		return path;
	}

	/** A pair's items: the Identifier its line comes From and goes To. */
	public String getConnectorObjectFrom() {
		return text("From");
	}

	public String getConnectorObjectTo() {
		return text("To");
	}

	/** ConnectOrderIndex, the pair's place in an ordered answer. */
	public int getConnectorObjectOrderIndex() {
		return (int) number("ConnectOrderIndex");
	}

	/** Interactivedirec: "Unidirectional" for a pair joined only from From to To. */
	public String getConnectorObjectDirectional() {
		return text("Interactivedirec");
	}

	/** The file a link or an additional file opens, in Resource/ (PathFileName). */
	public String getWhiteboardObjectPathFileName() {
		return text("PathFileName");
	}

	/** The page a link jumps to (JumpToProcedureSliceIndex, zero-based). */
	public int getWhiteboardObjectJumpTarget() {
		return (int) number("JumpToProcedureSliceIndex");
	}

	public int getWhiteboardObjectRectangleOrderIndex() {
		return (int) number("RectangleOrderIndex");
	}
}
