package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Tells the server and the other players that a player leaves: "PlayerLeave;player".
 */
public class PlayerLeave {
    public static final String NAME = "PlayerLeave";
    private String playerID;

    public PlayerLeave() {
        this(GlobalData.playerID);
    }

    private PlayerLeave(String playerID) {
        this.playerID = playerID;
    }

    public String toEncodedString() {
        return MessageCode.join(NAME, playerID);
    }

    /** The message in line, or null when line is not a PlayerLeave. */
    public static PlayerLeave fromEncodedString(String line) {
        String[] f = MessageCode.read(line, NAME, 2);
        return f == null ? null : new PlayerLeave(f[1]);
    }

    public String getPlayerID() { return playerID; }
}
