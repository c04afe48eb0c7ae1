package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Tells the server this player leaves: "PlayerLeave;player".
 */
public class PlayerLeave {
    public String toEncodedString() {
        return "PlayerLeave;" + (GlobalData.playerID == null ? "" : GlobalData.playerID);
    }
}
