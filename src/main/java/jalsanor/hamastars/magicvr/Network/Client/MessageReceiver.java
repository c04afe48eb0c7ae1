package jalsanor.hamastars.magicvr.Network.Client;

/** Takes the messages a Client receives, one line each, on the client's own threads. */
public interface MessageReceiver {
    void receive(String message);
}
