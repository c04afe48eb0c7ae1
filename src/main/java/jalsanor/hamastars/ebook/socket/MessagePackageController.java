package jalsanor.hamastars.ebook.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyEventFunction;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A connection to a sync server: packages go out one line each, in the order sent, on a thread of
 * their own, and what the server sends comes to a Receiver on the main thread. On opening, the
 * connection tells the server its device (messageDataTypeDevice).
 *
 * The reader has one connection of its own (connect, sendMessageToServer, disconnect): the lobby's
 * server is Config.syncServerIP / syncServerPort, a room's server is the one its room list names.
 * What comes on it goes to the lobby (the room list, the user list) and to the reader (its part in
 * the room, the sender's notes and page actions).
 */
public class MessagePackageController {
	static final String DEV = "MessagePackageController";
	private static final int CONNECT_TIMEOUT = 5000;

	/** What a connection does with what the server sends, on the main thread. */
	public interface Receiver {
		/** A package of the server; null when the connection could not be made or has ended. */
		void receive(MessagePackage message);
	}

	private final Receiver receiver;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** "ip:port" of the server while the connection is open or opening; null when closed. */
	private String address = null;
	/** Stands for the open connection; what an earlier one reads or reports is dropped. */
	private Object current = null;
	/** Used on the sending thread only. */
	private Socket socket = null;
	private Writer out = null;

	public MessagePackageController(Receiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Connects to the server at ip:port, closing a connection to another one. Returns false when
	 * this connection is to that server already.
	 */
	public synchronized boolean open(final String ip, final int port) {
		final String to = ip + ":" + port;
		if (to.equals(address))
			return false;
		close();
		address = to;
		final Object connection = current = new Object();
		MessagePackage hello = new MessagePackage();
		hello.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeDevice,
				Config.platForm == GlobalSetting.PlatForm.Phone ? "AndroidPhone" : "AndroidPad");
		final String helloLine = hello.toLine();
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
					socket = s;
					out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
					read(s, connection);
					out.write(helloLine + "\n");
					out.flush();
				} catch (IOException e) {
					DebugMessage.errorLog(DEV, "open", to + ": " + e.toString());
					ended(connection);
				}
			}
		});
		return true;
	}

	/** Sends message after the ones sent before; while no connection is open it is dropped. */
	public synchronized void send(MessagePackage message) {
		if (address == null) {
			DebugMessage.errorLog(DEV, "send", "not connected: " + message.getMessage());
			return;
		}
		final String line = message.toLine();
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (out != null) {
						out.write(line + "\n");
						out.flush();
					}
				} catch (IOException e) {
					DebugMessage.errorLog(DEV, "send", e.toString());
				}
			}
		});
	}

	/** Closes the connection, after what was sent before; nothing more is received. */
	public synchronized void close() {
		if (address == null)
			return;
		address = null;
		current = null;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (socket != null)
						socket.close();
				} catch (IOException e) {
					DebugMessage.errorLog(DEV, "close", e.toString());
				}
				socket = null;
				out = null;
			}
		});
	}

	public synchronized boolean isOpen() {
		return address != null;
	}

	/** Reads the server's lines on a thread of their own until the connection ends. */
	private void read(final Socket s, final Object connection) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						final MessagePackage message = MessagePackage.fromLine(line);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isCurrent(connection))
									receiver.receive(message);
							}
						});
					}
				} catch (IOException e) {
					// Closed here, or by the server.
				}
				ended(connection);
			}
		}, "SyncReader").start();
	}

	private synchronized boolean isCurrent(Object connection) {
		return current == connection;
	}

	/** The connection ended without close(): the receiver hears of it. */
	private void ended(final Object connection) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MessagePackageController.this) {
					if (current != connection)
						return;
					close();
				}
				receiver.receive(null);
			}
		});
	}

	// ------------------------------------------------------------------------------------------
	// The reader's own connection.
	// ------------------------------------------------------------------------------------------

	private static MessagePackageController connection = null;
	private static Context appContext = null;

	/** Connects the reader to the server at ip:port; true when that is a new connection. */
	public static boolean connect(Context context, String ip, int port) {
		appContext = context.getApplicationContext();
		if (connection == null)
			connection = new MessagePackageController(new Receiver() {
				@Override
				public void receive(MessagePackage message) {
					dispatch(message);
				}
			});
		return connection.open(ip, port);
	}

	public static void sendMessageToServer(Context context, MessagePackage message) {
		if (connection == null) {
			DebugMessage.errorLog(DEV, "sendMessageToServer", "not connected: " + message.getMessage());
			return;
		}
		connection.send(message);
	}

	public static void disconnect() {
		if (connection != null)
			connection.close();
	}

	public static boolean isConnected() {
		return connection != null && connection.isOpen();
	}

	/** What the server sent the reader goes to the lobby and to the reader. */
	private static void dispatch(MessagePackage message) {
		LobbyActivity.LobbyController lobby = LobbyActivity.lobbyController;
		if (message == null) {
			boolean inRoom = GlobalSetting.meetingRoomID.length() > 0;
			LobbyEventFunction.endSync();
			new ToastMsg(appContext, inRoom ? Utility.getString("syncConnectionEnded", "同步連線已中斷")
					: Utility.getString("syncConnectFail", "無法連線到同步伺服器"));
			if (lobby != null)
				lobby.showLobbyView();
			return;
		}
		String name = message.getMessage();
		String value = message.getValue(name);
		DebugMessage.informationLog(DEV, "dispatch", name);
		if (name.endsWith("GetRoomInfoWithAccount")) {
			if (lobby != null)
				lobby.showRoomList(readRoomList(value));
		} else if (name.endsWith("RequestEnterRoom")) {
			// The reply is the UID the server gives this reader in the room; none: not let in.
			GlobalSetting.UID = value;
			if (value.length() == 0) {
				LobbyEventFunction.endSync();
				new ToastMsg(appContext, Utility.getString("syncEnterRoomFail", "無法進入會議室"));
				if (lobby != null) {
					lobby.showLobbyView();
					lobby.lobbyView.sendInfoRequest(false);
				}
			}
		} else if (name.endsWith("GetAllUserInfo")) {
			if (lobby != null)
				lobby.showUserList(value);
			if (Main.controller != null)
				Main.controller.setScreenSyncState(readUserList(value));
		} else if (name.equals(GlobalSetting.ScreenSyncMessage.noteSyncMessageShowDrawingBoard.name())
				|| name.equals(GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw.name())) {
			if (Main.controller != null)
				Main.controller.receiveNoteSyncMessage(
						message.getValue(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard.name()),
						message.getValue(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData.name()));
		} else if (name.equals(GlobalSetting.ScreenSyncMessage.screenSyncMessageBookSync.name())) {
			if (Main.controller != null)
				Main.controller.receiveBookSyncMessage(value);
		}
	}

	// ------------------------------------------------------------------------------------------
	// The server's replies.
	// ------------------------------------------------------------------------------------------

	/**
	 * The rooms of a room list reply, <RoomInfoList><RoomInfo><RoomID/><RoomName/><BeginTime/>
	 * <UserCount/><SyncServer_IP/><SyncServer_port/></RoomInfo>...</RoomInfoList>, each a map of
	 * its elements' texts; none for an empty or unreadable reply.
	 */
	public static ArrayList<HashMap<String, String>> readRoomList(String xml) {
		return readList(xml, "RoomInfo");
	}

	/**
	 * The users of a user list reply, <UserInfoList><UserInfo><Account/><UserName/><Device/>
	 * <State/><UID/><IsHost/></UserInfo>...</UserInfoList>, each a map of its elements' texts;
	 * none for an empty or unreadable reply.
	 */
	public static ArrayList<HashMap<String, String>> readUserList(String xml) {
		return readList(xml, "UserInfo");
	}

	private static ArrayList<HashMap<String, String>> readList(String xml, String item) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (xml == null || xml.trim().length() == 0)
			return list;
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName(item);
			for (int i = 0; i < items.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (Node child = items.item(i).getFirstChild(); child != null; child = child.getNextSibling())
					if (child instanceof Element)
						map.put(child.getNodeName(), child.getTextContent());
				list.add(map);
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "readList", item + ": " + e.toString());
			list.clear();
		}
		return list;
	}
}
