package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.util.ArrayList;
import java.util.List;

/**
 * One {@code <Group>} of a scene: its members' identifiers and whether it acts as one object.
 */
public class GroupXmlObject {
    private String identifier;
    private String isCombineAll;
    private List<String> memberList = new ArrayList<String>();

    public GroupXmlObject(String identifier, String isCombineAll) {
        this.identifier = identifier;
        this.isCombineAll = isCombineAll;
    }

    public String getIdentifier() { return identifier; }

    public String getIsCombineAll() { return isCombineAll; }

    public List<String> getMemberList() { return memberList; }
}
