package jalsanor.hamastars.magicvr.Object;

import com.jme3.math.Vector3f;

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

    /** Whether the members now stand combined under the group. */
    @Override
    public boolean getIsCombined() { return getModel().getQuantity() > 0; }

    /** Multiplies the group's scale by the factor. */
    public void addScale(Vector3f scale) { setScale(getScale().mult(scale)); }
}
