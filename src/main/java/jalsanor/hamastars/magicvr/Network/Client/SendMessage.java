package jalsanor.hamastars.magicvr.Network.Client;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Sends a message to the server; without a connected client (single player) it does nothing.
 */
public class SendMessage {
    public static void sendTCPMessage(String message) {
        if (GlobalData.client == null || GlobalData.client.tcpClient == null || !GlobalData.client.tcpClient.getIsConnected()) {
            return;
        }
        try {
            GlobalData.client.tcpClient.send(message);
        } catch (java.io.IOException e) {
            LogUtility.errorLog("SendMessage", "sendTCPMessage", e.toString());
        }
    }
}
