package jalsanor.hamastars.magicvr.XmlParser;

import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;

/**
 * Reads one project file (plain XML, whatever its extension) with a SAX parser. A file that is
 * missing or broken, or that the parser turns down, gets the format error alert.
 */
public class XmlReader {
    private static final String TAG = "XmlReader";

    /** Parses the file at path with parser; false (after the alert) when it could not be read. */
    public boolean parseXml(String path, DefaultHandler parser) {
        File file = new File(path);
        try {
            if (!file.isFile()) {
                throw new java.io.FileNotFoundException(path);
            }
            try (InputStream in = new FileInputStream(file)) {
                SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
            }
            return true;
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "parseXml", path + ": " + e);
            AlertUtility.showErrorMessage(true, file.getName() + " " + Utility.getString("formatError", "格式錯誤"));
            return false;
        }
    }
}
