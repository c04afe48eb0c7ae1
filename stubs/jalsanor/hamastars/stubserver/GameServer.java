/*
 * Stand-in for the VR player's multiplayer game server, which cannot be had here. It holds one
 * room on a TCP and a UDP port:
 *
 *   java -cp target/classes jalsanor.hamastars.stubserver.GameServer [tcpPort udpPort, default 9000 9001]
 *
 * Wire (see magicvr Network.Client.PackageType.MessageCode): TCP, one message a line (UTF-8),
 * fields joined by ';'. A new connection is answered with the room, RoomPlayers;-1;Y;account;N;;...
 * A device joins with ConfirmPlayerAccount;player;account;Y|N and takes the first free seat; on
 * every change of the room each seated device gets RoomPlayers;itsSeat;...
 * A PlayerLeave frees the sender's seat (as does a closed connection) and goes to the others; any
 * other message from a seated device goes to the other seated devices as it is. On UDP a device
 * says UdpHello;localPortOfItsTcpConnection; after that its datagrams go to the others' UDP addresses.
 */
package jalsanor.hamastars.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GameServer
{
	private final ServerSocket server = new ServerSocket();
	private final DatagramSocket udp;
	/** The seats in join order; null when free. */
	private final List<Player> seats = new ArrayList<Player>();
	private final List<Player> players = new ArrayList<Player>();

	public static void main(String[] args) throws IOException, InterruptedException
	{
		GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000, args.length > 1 ? Integer.parseInt(args[1]) : 9001);
		System.out.println("game stand-in on 127.0.0.1: TCP " + s.getTcpPort() + ", UDP " + s.getUdpPort());
		// Its threads are daemons (a test's server goes with the test), so it serves until stopped here.
		Thread.currentThread().join();
	}

	/** Starts serving at once; port 0 takes a free port. */
	public GameServer(int tcpPort, int udpPort) throws IOException
	{
		server.bind(new InetSocketAddress("127.0.0.1", tcpPort));
		udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
		thread(new Runnable() { public void run() { accept(); } });
		thread(new Runnable() { public void run() { relayUdp(); } });
	}

	public int getTcpPort() { return server.getLocalPort(); }

	public int getUdpPort() { return udp.getLocalPort(); }

	public void close() throws IOException
	{
		server.close();
		udp.close();
		synchronized (this)
		{
			for (Player p : players)
			{
				p.socket.close();
			}
		}
	}

	private static void thread(Runnable r)
	{
		Thread t = new Thread(r, "GameServer");
		t.setDaemon(true);
		t.start();
	}

	private void accept()
	{
		while (!server.isClosed())
		{
			try
			{
				final Player p = new Player(server.accept());
				synchronized (this)
				{
					players.add(p);
					p.send(room(-1));
				}
				thread(new Runnable() { public void run() { serve(p); } });
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void serve(Player p)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(p.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null)
			{
				String name = line.split(";", 2)[0];
				synchronized (this)
				{
					if (name.equals("ConfirmPlayerAccount") && !seats.contains(p))
					{
						String[] f = line.split(";", -1);
						p.account = f.length > 2 ? f[2] : "";
						int free = seats.indexOf(null);
						if (free < 0)
						{
							seats.add(p);
						}
						else
						{
							seats.set(free, p);
						}
						sendRoom();
					}
					else if (seats.contains(p))
					{
						relay(p, line);
						if (name.equals("PlayerLeave"))
						{
							leave(p);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
		}
		synchronized (this)
		{
			players.remove(p);
			leave(p);
		}
	}

	private void leave(Player p)
	{
		int seat = seats.indexOf(p);
		if (seat >= 0)
		{
			seats.set(seat, null);
			sendRoom();
		}
	}

	private void sendRoom()
	{
		for (Player to : seats)
		{
			if (to == null)
			{
				continue;
			}
			to.send(room(seats.indexOf(to)));
		}
	}

	private String room(int seat)
	{
		StringBuilder line = new StringBuilder("RoomPlayers;" + seat);
		for (Player p : seats)
		{
			line.append(p == null ? ";N;" : ";Y;" + p.account);
		}
		return line.toString();
	}

	private void relay(Player from, String line)
	{
		for (Player to : seats)
		{
			if (to != null && to != from)
			{
				to.send(line);
			}
		}
	}

	private void relayUdp()
	{
		byte[] buffer = new byte[65507];
		while (!udp.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				udp.receive(packet);
			}
			catch (IOException e)
			{
				return;
			}
			String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			synchronized (this)
			{
				if (text.startsWith("UdpHello;"))
				{
					for (Player p : players)
					{
						if (String.valueOf(p.socket.getPort()).equals(text.substring(9)))
						{
							p.udpAddress = packet.getSocketAddress();
						}
					}
					continue;
				}
				Player from = null;
				for (Player p : seats)
				{
					if (p != null && packet.getSocketAddress().equals(p.udpAddress))
					{
						from = p;
					}
				}
				for (Player to : seats)
				{
					if (from != null && to != null && to != from && to.udpAddress != null)
					{
						try
						{
							udp.send(new DatagramPacket(packet.getData(), packet.getLength(), to.udpAddress));
						}
						catch (IOException e)
						{
						}
					}
				}
			}
		}
	}

	private static class Player
	{
		final Socket socket;
		final Writer out;
		String account = "";
		SocketAddress udpAddress;

		Player(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		void send(String line)
		{
			try
			{
				out.write(line + "\n");
				out.flush();
			}
			catch (IOException e)
			{
			}
		}
	}
}
