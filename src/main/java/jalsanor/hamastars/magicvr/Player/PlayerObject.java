package jalsanor.hamastars.magicvr.Player;

import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateList;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * A player of the project: who it is, whether it is connected, and its body in the scene.
 */
public class PlayerObject {
    private String identifier;
    private String name;
    private String account = "";
    private boolean isConnected = false;
    private PlayerNode playerNode;
    private RepeatedlyUpdateList behaviours = new RepeatedlyUpdateList();

    public PlayerObject(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
        playerNode = new PlayerNode(identifier);
    }

    public String getIdentifier() { return identifier; }

    public String getName() { return name; }

    public String getAccount() { return account; }

    public void setAccount(String account) { this.account = account; }

    public boolean getIsConnected() { return isConnected; }

    public void setIsConnected(boolean isConnected) { this.isConnected = isConnected; }

    public PlayerNode getPlayerNode() { return playerNode; }

    public Vector3f getLocation() { return playerNode.getLocation(); }

    public void setLocation(Vector3f location) { playerNode.setLocalTranslation(location); }

    /** Takes the player out of the scene and off the player list. */
    public void remove() {
        playerNode.removeFromParent();
        GlobalData.playerList.remove(this);
    }

    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList() { return behaviours.getRepeatedlyUpdateList(); }

    /** The behaviour starts with the next frame. */
    public void addRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) { behaviours.getNewRepeatedlyUpdateList().add(object); }

    /** The behaviour stops with the next frame. */
    public void removeRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) { behaviours.getDeletedRepeatedlyUpdateList().add(object); }

    /** One frame: takes in the added and removed behaviours, then runs each. */
    public void update(float tpf) {
        behaviours.update();
    }
}
