package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Tells the server which player and account this device is: "ConfirmPlayerAccount;player;account;Y|N".
 */
public class ConfirmPlayerAccount {
    private boolean isConfirmed;

    public ConfirmPlayerAccount(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public String toEncodedString() {
        String account = GlobalData.selfPlayer == null ? jalsanor.hamastars.ebook.utility.GlobalSetting.Account : GlobalData.selfPlayer.getAccount();
        return "ConfirmPlayerAccount;" + (GlobalData.playerID == null ? "" : GlobalData.playerID) + ";" + account + ";" + (isConfirmed ? "Y" : "N");
    }
}
