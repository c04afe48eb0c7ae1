package jalsanor.hamastars.magicvr.XmlParser.Object;

/**
 * One choice of an exam object: a text (URL-encoded) or, when getIsText is "N", a picture path in
 * the project folder.
 */
public class ChoiceXmlObject {
    private final String isText;
    private final String context;

    public ChoiceXmlObject(String isText, String context) {
        this.isText = isText;
        this.context = context;
    }

    public String getIsText() { return isText; }

    public String getContext() { return context; }
}
