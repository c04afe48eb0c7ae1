package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Asks the server to join its room with this device's account: "ConfirmPlayerAccount;player;account;Y|N"
 * (player empty while the server has not given this device its seat). The server answers with
 * RoomPlayers.
 */
public class ConfirmPlayerAccount {
    public static final String NAME = "ConfirmPlayerAccount";
    private String playerID;
    private String account;
    private boolean isConfirmed;

    public ConfirmPlayerAccount(boolean isConfirmed) {
        this(GlobalData.playerID, GlobalData.selfPlayer == null ? GlobalSetting.Account : GlobalData.selfPlayer.getAccount(), isConfirmed);
    }

    private ConfirmPlayerAccount(String playerID, String account, boolean isConfirmed) {
        this.playerID = playerID;
        this.account = account;
        this.isConfirmed = isConfirmed;
    }

    public String toEncodedString() {
        return MessageCode.join(NAME, playerID, account, isConfirmed ? "Y" : "N");
    }

    /** The message in line, or null when line is not a ConfirmPlayerAccount. */
    public static ConfirmPlayerAccount fromEncodedString(String line) {
        String[] f = MessageCode.read(line, NAME, 4);
        return f == null ? null : new ConfirmPlayerAccount(f[1], f[2], "Y".equals(f[3]));
    }

    public String getPlayerID() { return playerID; }

    public String getAccount() { return account; }

    public boolean getIsConfirmed() { return isConfirmed; }
}
