package jalsanor.hamastars.magicvr.Object;

/**
 * A group of scene objects (its members are in GlobalData.groupObjectList); a combined group
 * acts as one object.
 */
public class GroupNode extends ModelNode {
    private boolean isCombineAll;

    public GroupNode(String identifier, boolean isCombineAll) {
        super(identifier, "Group");
        this.isCombineAll = isCombineAll;
    }

    public boolean getIsCombineAll() { return isCombineAll; }
}
