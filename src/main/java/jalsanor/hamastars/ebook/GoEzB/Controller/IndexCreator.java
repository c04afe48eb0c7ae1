/*
 * Builds the book's index as a DOM document: a Book element carrying the folder name and the new
 * book's details, holding a ProcedureSliceList with one ProcedureSlice per map. The document is
 * serialised to a string, then written as UTF-8 to index.dat in the target folder. An exception
 * anywhere in saveIndexXML is only logged.
 */
package jalsanor.hamastars.ebook.GoEzB.Controller;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Writes the index.dat of the book being made (the form is written down in Loader.SaxXmlParser).
 */
public class IndexCreator {

	/**
	 * Log tag for saveIndexXML's failure message.
	 */
	static String DEV = "IndexCreator";

	/**
	 * Writes index.dat into Config.getTargetDirectoryPath(): a Book named by the folder
	 * (Identifier) with the details in GlobalSetting.newBookName, newBookAuthor, newBookPurpose and
	 * newBookIntroduction, and one ProcedureSlice per map of procedureSliceList (none when null).
	 */
	public static void saveIndexXML(List<HashMap<String, String>> procedureSliceList) {
		File bookDirectory = new File(Config.getTargetDirectoryPath());
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element book = document.createElement("Book");
			book.setAttribute("Identifier", bookDirectory.getName());
			book.setAttribute("BookName", GlobalSetting.newBookName);
			book.setAttribute("BookAuthor", GlobalSetting.newBookAuthor);
			book.setAttribute("BookPurpose", GlobalSetting.newBookPurpose);
			book.setAttribute("BookIntroduction", GlobalSetting.newBookIntroduction);
			book.setAttribute("IsBookMark", "false");
			Element sliceList = document.createElement("ProcedureSliceList");
			if (procedureSliceList != null) {
				for (HashMap<String, String> slice : procedureSliceList) {
					Element element = document.createElement("ProcedureSlice");
					// Each key of the map becomes an attribute name, and its value the attribute's
					// value.
					for (Map.Entry<String, String> attribute : slice.entrySet()) {
						element.setAttribute(attribute.getKey(), attribute.getValue());
					}
					sliceList.appendChild(element);
				}
			}
			book.appendChild(sliceList);
			document.appendChild(book);

			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			// Apache-specific output property; together with INDENT set to yes, it indents each
			// nesting level by four spaces.
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// The whole document is serialised in memory first, so a transform failure happens
			// before index.dat is opened and leaves any existing file unchanged.
			StringWriter stringWriter = new StringWriter();
			trans.transform(new DOMSource(document), new StreamResult(stringWriter));

			// Opening the stream replaces any existing index.dat; the finally block closes the
			// writer even when the write fails.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(bookDirectory, "index.dat")), "UTF-8");
			try {
				writer.write(stringWriter.toString());
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// The method returns normally after a failure, so callers cannot tell that the file
			// was not written.
			Log.e(DEV, "saveIndexXML " + bookDirectory.getAbsolutePath() + " " + e.toString());
		}
	}
}
