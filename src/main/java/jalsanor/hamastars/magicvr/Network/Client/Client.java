package jalsanor.hamastars.magicvr.Network.Client;

/**
 * A multiplayer connection to the server at ip: TCP on tcpPort (connecting at once) and UDP on
 * udpPort. It is established when the address and ports are usable.
 */
public class Client {
    public TcpClient tcpClient = null;
    private boolean isEstablished = false;
    private int udpPort;

    public Client(String ip, int tcpPort, int udpPort) {
        this.udpPort = udpPort;
        if (ip != null && ip.trim().length() > 0 && tcpPort > 0 && tcpPort < 65536 && udpPort > 0 && udpPort < 65536) {
            tcpClient = new TcpClient(ip.trim(), tcpPort);
            isEstablished = true;
        }
    }

    public boolean getIsEstablished() { return isEstablished; }
}
