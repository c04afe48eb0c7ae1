package jalsanor.hamastars.magicvr.RepeatedlyUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * The behaviours running on one scene object, light or player, with those added and removed since
 * the last frame.
 */
public class RepeatedlyUpdateList {
    private List<RepeatedlyUpdateBasedObject> repeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
    private List<RepeatedlyUpdateBasedObject> newRepeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
    private List<RepeatedlyUpdateBasedObject> deletedRepeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();

    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList() { return repeatedlyUpdateList; }

    /** The behaviours that start with the next frame. */
    public List<RepeatedlyUpdateBasedObject> getNewRepeatedlyUpdateList() { return newRepeatedlyUpdateList; }

    /** The behaviours that stop with the next frame. */
    public List<RepeatedlyUpdateBasedObject> getDeletedRepeatedlyUpdateList() { return deletedRepeatedlyUpdateList; }

    /** One frame: takes in the added and removed behaviours, then runs each. */
    public void update() {
        repeatedlyUpdateList.addAll(newRepeatedlyUpdateList);
        newRepeatedlyUpdateList.clear();
        repeatedlyUpdateList.removeAll(deletedRepeatedlyUpdateList);
        deletedRepeatedlyUpdateList.clear();
        for (RepeatedlyUpdateBasedObject object : new ArrayList<RepeatedlyUpdateBasedObject>(repeatedlyUpdateList)) {
            object.act();
        }
    }
}
