package jalsanor.hamastars.ebook;

import java.util.HashMap;
import java.util.List;

/**
 * What IndexXmlPaser read from a book's index.dat: the pages' attributes and the book's
 * Identifier.
 */
public class LoadedData {

	public List<HashMap<String, Object>> ProcedureSliceList;
	public String Identifier;

	public LoadedData() {
	}
}
