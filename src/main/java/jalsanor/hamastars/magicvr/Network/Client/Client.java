package jalsanor.hamastars.magicvr.Network.Client;

/**
 * A multiplayer connection to the server at ip: TCP on tcpPort (connecting at once) and, once TCP
 * is connected, UDP on udpPort. It is established when the address and ports are usable. What
 * arrives on either goes to the receiver, by default ReceiveMessage, which applies it to this
 * device's room and scene.
 */
public class Client {
    public TcpClient tcpClient = null;
    public UdpClient udpClient = null;
    private boolean isEstablished = false;

    public Client(String ip, int tcpPort, int udpPort) {
        this(ip, tcpPort, udpPort, new ReceiveMessage());
    }

    public Client(String ip, int tcpPort, int udpPort, MessageReceiver receiver) {
        if (ip != null && ip.trim().length() > 0 && tcpPort > 0 && tcpPort < 65536 && udpPort > 0 && udpPort < 65536) {
            tcpClient = new TcpClient(this, ip.trim(), tcpPort, udpPort, receiver);
            isEstablished = true;
        }
    }

    public boolean getIsEstablished() { return isEstablished; }

    /** Closes both sides. */
    public void disconnect() {
        if (tcpClient != null) {
            tcpClient.disconnect();
        }
        if (udpClient != null) {
            udpClient.close();
        }
    }
}
