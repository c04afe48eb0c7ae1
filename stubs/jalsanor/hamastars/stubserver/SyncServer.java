/*
 * Stand-in for the screen-sync server (the lobby's room list and the rooms' relay), which cannot
 * be had here. It holds the rooms of a small data folder on 127.0.0.1 (the reader's lobby is
 * Config.syncServerIP / syncServerPort, 127.0.0.1:8090), and every room's server is this one:
 *
 *   java -cp target/classes jalsanor.hamastars.stubserver.SyncServer <dataDir> [port, default 8090]
 *
 * <dataDir>/rooms.txt  "RoomID<TAB>RoomName<TAB>BeginTime<TAB>host account<TAB>accounts" a line,
 *                      accounts comma-separated, or * for every account
 * <dataDir>/users.txt  "account<TAB>name" a line (optional; a user without one shows its account)
 *
 * Wire: TCP, one message a line (UTF-8): items "name=value" joined by tabs, the first the message,
 * names the reader's ScreenSyncMessage / MessageDataType constants, and in values \ tab and line
 * breaks written \\ \t \n \r. A connection says its device (messageDataTypeDevice=AndroidPad) and
 * its account (GetRoomInfoWithAccount=account, answered with the rooms it may join); in a room
 * (RequestEnterRoom=RoomID, answered with the UID given, empty when refused) the host enters as
 * the sender (State 1), the others as receivers (State 2); each change of the room sends every
 * user the user list (connectionMessageGetAllUserInfo); the host passes the sender right
 * (connectionMessagePassAuthority=UID) or takes it back (connectionMessageRevokeAuthority=UID);
 * whatever else the sender sends goes to the room's other users as it is.
 */
package jalsanor.hamastars.stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServer
{
	private final ServerSocket server = new ServerSocket();
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private final Map<String, String> names = new HashMap<String, String>();
	private final List<Client> clients = new ArrayList<Client>();
	private int nextUid = 1;

	public static void main(String[] args) throws IOException
	{
		SyncServer s = new SyncServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("sync stand-in on 127.0.0.1:" + s.getPort() + " serving " + args[0]);
	}

	/** Starts serving at once; port 0 takes a free port. */
	public SyncServer(File data, int port) throws IOException
	{
		for (String line : lines(new File(data, "rooms.txt")))
		{
			String[] f = line.split("\t", -1);
			if (f.length >= 5)
				rooms.put(f[0], new Room(f[0], f[1], f[2], f[3], Arrays.asList(f[4].split(","))));
		}
		for (String line : lines(new File(data, "users.txt")))
		{
			String[] f = line.split("\t", -1);
			if (f.length >= 2)
				names.put(f[0], f[1]);
		}
		server.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(() -> {
			try
			{
				while (true)
				{
					Client c = new Client(server.accept());
					synchronized (this)
					{
						clients.add(c);
					}
					new Thread(c, "SyncServerClient").start();
				}
			}
			catch (IOException e)
			{
				// stopped
			}
		}, "SyncServer").start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public synchronized void stop() throws IOException
	{
		server.close();
		for (Client c : clients)
			c.socket.close();
	}

	private static List<String> lines(File file) throws IOException
	{
		List<String> lines = new ArrayList<String>();
		if (file.exists())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (line.trim().length() > 0)
					lines.add(line);
		return lines;
	}

	private class Room
	{
		final String id, name, begin, host;
		final List<String> accounts;
		final List<Client> users = new ArrayList<Client>();

		Room(String id, String name, String begin, String host, List<String> accounts)
		{
			this.id = id;
			this.name = name;
			this.begin = begin;
			this.host = host;
			this.accounts = accounts;
		}

		boolean allows(String account)
		{
			return accounts.contains("*") || accounts.contains(account) || host.equals(account);
		}

		Client user(String uid)
		{
			for (Client u : users)
				if (u.uid.equals(uid))
					return u;
			return null;
		}

		void sendUsers()
		{
			for (Client u : users)
				u.send("connectionMessageGetAllUserInfo", userList(this));
		}
	}

	private class Client implements Runnable
	{
		final Socket socket;
		final Writer out;
		String account = "", device = "", uid = "", state = "0";
		Room room = null;

		Client(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run()
		{
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line = in.readLine(); line != null; line = in.readLine())
					handle(this, line);
			}
			catch (IOException e)
			{
				// the reader went away
			}
			synchronized (SyncServer.this)
			{
				leave(this);
				clients.remove(this);
			}
		}

		void send(String name, String value)
		{
			sendLine(name + "=" + value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
		}

		void sendLine(String line)
		{
			try
			{
				out.write(line + "\n");
				out.flush();
			}
			catch (IOException e)
			{
				// it leaves when its reading ends
			}
		}
	}

	private synchronized void handle(Client c, String line)
	{
		int tab = line.indexOf('\t'), equals = line.indexOf('=');
		String first = tab < 0 ? line : line.substring(0, tab);
		String name = equals < 0 || equals > first.length() ? first : first.substring(0, equals);
		String value = name.length() == first.length() ? "" : unescape(first.substring(name.length() + 1));
		String kind = name.replaceFirst("^(connectionMessage|screenSyncMessage)", "");
		Room room = c.room;
		boolean host = room != null && room.host.equals(c.account);
		if (name.equals("messageDataTypeDevice"))
			c.device = value;
		else if (kind.equals("GetRoomInfoWithAccount"))
		{
			c.account = value;
			c.send(name, roomList(value));
		}
		else if (kind.equals("RequestEnterRoom"))
		{
			Room r = rooms.get(value);
			if (r == null || !r.allows(c.account))
			{
				c.send(name, "");
				return;
			}
			leave(c);
			c.room = r;
			c.uid = String.valueOf(nextUid++);
			boolean sender = false;
			for (Client u : r.users)
				sender |= u.state.equals("1");
			c.state = r.host.equals(c.account) && !sender ? "1" : "2";
			r.users.add(c);
			c.send(name, c.uid);
			r.sendUsers();
		}
		else if (kind.equals("GetAllUserInfo"))
			c.send(name, userList(room));
		else if (kind.equals("PassAuthority") && host && room.user(value) != null)
		{
			for (Client u : room.users)
				if (u.state.equals("1"))
					u.state = "2";
			room.user(value).state = "1";
			room.sendUsers();
		}
		else if (kind.equals("RevokeAuthority") && host && room.user(value) != null)
		{
			room.user(value).state = "2";
			c.state = "1";
			room.sendUsers();
		}
		else if (kind.equals("LeaveRoom"))
			leave(c);
		else if (room != null && c.state.equals("1"))
		{
			for (Client u : room.users)
				if (u != c)
					u.sendLine(line);
		}
	}

	private void leave(Client c)
	{
		Room r = c.room;
		if (r == null)
			return;
		r.users.remove(c);
		c.room = null;
		c.state = "0";
		r.sendUsers();
	}

	private String roomList(String account)
	{
		StringBuilder xml = new StringBuilder();
		for (Room r : rooms.values())
			if (r.allows(account))
				xml.append("<RoomInfo><RoomID>").append(text(r.id)).append("</RoomID><RoomName>").append(text(r.name))
						.append("</RoomName><BeginTime>").append(text(r.begin)).append("</BeginTime><UserCount>").append(r.users.size())
						.append("</UserCount><SyncServer_IP>127.0.0.1</SyncServer_IP><SyncServer_port>").append(getPort())
						.append("</SyncServer_port></RoomInfo>");
		return xml.length() == 0 ? "<RoomInfoList />" : "<RoomInfoList>" + xml + "</RoomInfoList>";
	}

	private String userList(Room r)
	{
		StringBuilder xml = new StringBuilder();
		for (Client u : r == null ? new ArrayList<Client>() : r.users)
			xml.append("<UserInfo><Account>").append(text(u.account)).append("</Account><UserName>")
					.append(text(names.containsKey(u.account) ? names.get(u.account) : u.account)).append("</UserName><Device>")
					.append(text(u.device)).append("</Device><State>").append(u.state).append("</State><UID>").append(u.uid)
					.append("</UID><IsHost>").append(r.host.equals(u.account) ? "True" : "False").append("</IsHost></UserInfo>");
		return xml.length() == 0 ? "<UserInfoList />" : "<UserInfoList>" + xml + "</UserInfoList>";
	}

	private static String text(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s)
	{
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				char next = s.charAt(++i);
				value.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			}
			else
				value.append(c);
		}
		return value.toString();
	}
}
