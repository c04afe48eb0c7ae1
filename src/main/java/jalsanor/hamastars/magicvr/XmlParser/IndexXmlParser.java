package jalsanor.hamastars.magicvr.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.ProjectObject;

/**
 * Index.dat: the root {@code <Project Name="..." ScenesFilePath="Scenes.xml" PlayerFilePath="Player.xml"/>}.
 * Both paths are needed. A new parser starts GlobalData.projectObject afresh, empty, so a missing
 * Index leaves empty paths rather than an earlier project's.
 */
public class IndexXmlParser extends DefaultHandler {
    private boolean rootSeen = false;

    public IndexXmlParser() {
        GlobalData.projectObject = new ProjectObject("", "", "");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (rootSeen) {
            return;
        }
        rootSeen = true;
        if (!"Project".equals(qName)) {
            throw new SAXException("the root is " + qName + ", not Project");
        }
        String scenes = attributes.getValue("ScenesFilePath");
        String player = attributes.getValue("PlayerFilePath");
        if (scenes == null || scenes.length() == 0 || player == null || player.length() == 0) {
            throw new SAXException("Project needs ScenesFilePath and PlayerFilePath");
        }
        String name = attributes.getValue("Name");
        GlobalData.projectObject = new ProjectObject(name == null ? "" : name, scenes.replace("\\", "/"), player.replace("\\", "/"));
    }
}
