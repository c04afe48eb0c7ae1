package jalsanor.hamastars.ebook.EPubReader;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Helpers for unpacked EPUB books.
 */
public class EPubUtility {
	static final String DEV = "EPubUtility";

	/**
	 * The cover picture of the EPUB unpacked in bookFolder (ending with a separator): the package
	 * file named by META-INF/container.xml, then its manifest item marked "cover-image" (EPUB 3)
	 * or named by &lt;meta name="cover"&gt; (EPUB 2). Returns "" when the book has none.
	 */
	public static String getCoverPath(String bookFolder) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			Document container = factory.newDocumentBuilder().parse(new File(bookFolder + "META-INF/container.xml"));
			String opfPath = ((Element) container.getElementsByTagName("rootfile").item(0)).getAttribute("full-path");
			File opf = new File(bookFolder + opfPath);
			Document pack = factory.newDocumentBuilder().parse(opf);

			String coverId = "";
			NodeList metas = pack.getElementsByTagName("meta");
			for (int i = 0; i < metas.getLength(); i++) {
				Element meta = (Element) metas.item(i);
				if (meta.getAttribute("name").equals("cover"))
					coverId = meta.getAttribute("content");
			}
			NodeList items = pack.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				if (item.getAttribute("properties").contains("cover-image") || (!coverId.equals("") && item.getAttribute("id").equals(coverId))) {
					File cover = new File(opf.getParentFile(), item.getAttribute("href"));
					if (cover.exists())
						return cover.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "getCoverPath", e.toString());
		}
		return "";
	}
}
