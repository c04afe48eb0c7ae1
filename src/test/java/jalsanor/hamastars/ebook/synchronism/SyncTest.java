/*
 * Runs screen sync end to end. A local SyncServer on a free port reads rooms and users from
 * temporary files. The reader signs in as teacher, picks a room in LobbyActivity and becomes its
 * sending host, while a Peer on a second connection joins, sends and records packages. Tests wait
 * for this traffic with waitFor, which polls the condition and idles between checks. Touches are
 * synthesized at page fractions or at pixel positions, and notes are found again by their
 * Identifier attribute. leave() disconnects, ends sync, clears the account and stops the peer and
 * the server, because these live in statics that outlive a test.
 */
package jalsanor.hamastars.ebook.synchronism;

import static org.junit.Assert.*;
import static jalsanor.hamastars.ebook.SampleBooks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.InputSource;

import jalsanor.hamastars.ebook.SampleBooks;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.SingleUserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.lobby.ConsoleView;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyEventFunction;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.TextImageButton;
import jalsanor.hamastars.stubserver.SyncServer;
import wellero.mathteaching.MainActivity;

/**
 * The sync lobby and a room on Book1 (on Book4 for a page object's change), from the maths app,
 * with the stand-in sync server. The reader's statics hold one reader a process, so the room's
 * second reader, Amy, is a peer on the reader's own client classes (MessagePackageController,
 * MessagePackage).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SyncTest {
	/**
	 * BOARD and DATA are the data type keys a note sync package carries for the board key and the
	 * note's XML. DRAW is the message name of such a package.
	 */
	private static final String BOARD = "messageDataTypeNoteSyncDrawingBoard", DATA = "messageDataTypeNoteSyncDrawingData", DRAW = "noteSyncMessageDraw";
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private MainActivity maths;
	private SyncServer server;
	private Peer amy;

	/**
	 * Every non-null package the connection delivers is appended to received in arrival order, so
	 * lookups scan from the end to find the newest.
	 */
	private static class Peer implements MessagePackageController.Receiver {
		final MessagePackageController connection = new MessagePackageController(this);
		final List<MessagePackage> received = new ArrayList<MessagePackage>();

		@Override
		public void receive(MessagePackage message) {
			if (message != null)
				received.add(message);
		}

		/** The last package of message name, or null. */
		MessagePackage last(String name) {
			// Scanning backward means a repeated message yields its newest package.
			for (int i = received.size() - 1; i >= 0; i--)
				if (received.get(i).getMessage().equals(name))
					return received.get(i);
			return null;
		}

		/**
		 * Reads the value stored under name in the newest package of that name, or gives null when
		 * none has arrived.
		 */
		String value(String name) {
			return last(name) == null ? null : last(name).getValue(name);
		}

		/**
		 * Board and data entries are added only when exactly two extra strings are given; any
		 * other count sends the connection message alone.
		 */
		void send(ScreenSyncMessage message, String value, String... boardAndData) {
			MessagePackage p = new MessagePackage();
			p.addMessageDataTypeConnectionMessage(message, value);
			if (boardAndData.length == 2) {
				p.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard, boardAndData[0]);
				p.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData, boardAndData[1]);
			}
			connection.send(p);
		}

		int users() {
			return MessagePackageController.readUserList(value("connectionMessageGetAllUserInfo")).size();
		}
	}

	/**
	 * Polls at most 3000 times, sleeping 20 ms and calling idle(50) between checks so that queued
	 * work can run. The final assertion reports what if the condition still fails.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	@Before
	public void startTheMathsApp() {
		maths = SampleBooks.startTheMathsApp();
	}

	@After
	public void leave() throws Exception {
		// Runs for every test, so amy and server are null-checked: only tests that call enterRoom1
		// create them.
		MessagePackageController.disconnect();
		LobbyEventFunction.endSync();
		GlobalSetting.Account = "";
		if (amy != null)
			amy.connection.close();
		if (server != null)
			server.stop();
	}

	/**
	 * Idles after opening so the reader is laid out before any touch or click.
	 */
	private Main open(String book) throws InterruptedException {
		Main reader = SampleBooks.open(maths, book).get();
		idle(1000);
		return reader;
	}

	/**
	 * A click on a view that is not shown fails the test instead of passing silently; idling
	 * afterwards lets the click's effects run.
	 */
	private static void click(View button) {
		assertTrue(button.isShown());
		button.performClick();
		idle(500);
	}

	/** The tool bar's button of id. */
	private static TextImageButton button(int id) {
		// toolBarDisplayButton maps buttons to ids, so finding a button by id scans the entries.
		// The comparison unboxes the Integer and compares values.
		for (java.util.Map.Entry<TextImageButton, Integer> entry : GlobalSetting.toolBarButtonId.entrySet())
			if (entry.getValue() == id)
				return entry.getKey();
		return null;
	}

	/** The sync button opens the lobby. */
	private static Activity lobby(Main reader) {
		click(button(40));
		// Under Robolectric the reader only records the lobby's start intent, so the lobby is
		// built from that intent here.
		return Robolectric.buildActivity(LobbyActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
	}

	/** The last view under in of class cls whose tag or text is key (any for null), or whose tag starts with key ending in ";". */
	private static <T extends View> T find(Object in, Class<T> cls, String key) {
		// Recurses depth first. A non-null child result overwrites found, so the last match in
		// child order wins and any matching descendant beats root itself. A null tag becomes the
		// text null.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		T found = null;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T inChild = find(((ViewGroup) root).getChildAt(i), cls, key);
			found = inChild != null ? inChild : found;
		}
		String tag = String.valueOf(root.getTag());
		if (found == null && cls.isInstance(root) && (key == null || tag.equals(key) || key.endsWith(";") && tag.startsWith(key)
				|| root instanceof TextView && ((TextView) root).getText().toString().equals(key)))
			return cls.cast(root);
		return found;
	}

	/** The rows a console lists. */
	private static int rows(View console) {
		// The ScrollView holds one list layout whose children are the rows; a ScrollView with no
		// child counts as zero rows.
		ViewGroup list = (ViewGroup) find(console, ScrollView.class, null).getChildAt(0);
		return list == null ? 0 : list.getChildCount();
	}

	private static ImageSection page(int index) {
		return Main.controller.ProcedureSliceList.get(index).motherboard.imageSection;
	}

	/** A quick drag through the page on screen at points given as fractions of it. */
	private static void drag(Main reader, float... xy) {
		// Points are fractions of the current page, offset by its position in the window, because
		// the events go to the whole activity. For three points i runs 0, 2, 4, 6: DOWN at the
		// first point, MOVE at the second and third, and UP at 6, where j clamps to 4 so UP
		// repeats the last point. Event times t + i * 5 space the events 10 ms apart.
		ImageSection page = page(Main.controller.CurrentSlice);
		int[] at = new int[2];
		page.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int j = Math.min(i, xy.length - 2);
			reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, action, at[0] + xy[j] * page.getWidth(), at[1] + xy[j + 1] * page.getHeight(), 0));
		}
		idle(500);
	}

	/** The note of Amy's last note sync message. */
	private HashMap<String, Object> sentNote() {
		// Parses the DATA entry of amy's newest draw package with the reader's own XML parser, so
		// the test sees the note as the reader would load it; any parse error fails the test.
		SingleUserCreateObjectXmlParser parser = new SingleUserCreateObjectXmlParser(null);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(amy.last(DRAW).getValue(DATA))), parser);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return parser.getObjectDictionary();
	}

	private static View note(int page, String identifier) {
		// User-created objects are views, so a match by Identifier attribute can be returned as a
		// View.
		for (UserCreateObject note : page(page).userCreateObjectList)
			if (identifier.equals(note.getAttribute().get("Identifier")))
				return (View) note;
		return null;
	}

	/**
	 * The teacher, reading book, enters room 1 from the lobby's list of her two rooms, and hosts
	 * it, sending; Amy enters it too. The lobby, showing the room's console.
	 */
	private Activity enterRoom1(Main reader) throws Exception {
		// Room 1 lists teacher and student, and room 2 lists teacher too, which gives the teacher
		// the two rooms the lobby shows.
		Files.write(data.newFile("rooms.txt").toPath(), "1\tMaths 5A\t2024/09/02 08:00\tteacher\tstudent\n2\tStaff\t2024/09/02 12:00\thead\tteacher\n".getBytes("UTF-8"));
		Files.write(data.newFile("users.txt").toPath(), "teacher\tMs Lin\nstudent\tAmy\n".getBytes("UTF-8"));
		int port;
		// Binding port 0 yields a free port. The socket is closed before the server binds that
		// port, and the same number goes into Config so the reader connects there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = jalsanor.hamastars.ebook.Loader.Config.syncServerPort = free.getLocalPort();
		}
		server = new SyncServer(data.getRoot(), port);
		GlobalSetting.Account = "teacher";
		// Opens the tool bar, whose buttons click() requires to be shown.
		Main.controller.toolBarDisplayButton.performClick();
		idle(1000);
		final Activity lobby = lobby(reader);
		// Waiting for room 2's button makes sure the whole list has arrived before room 1's button
		// is clicked.
		waitFor("the room list", () -> find(lobby, BlackTextButton.class, "2;Staff;") != null);
		click(find(lobby, BlackTextButton.class, "1;Maths 5A;"));
		// One row means the teacher is alone in the room.
		waitFor("her console", () -> LobbyActivity.lobbyController.consoleView != null && rows(LobbyActivity.lobbyController.consoleView) == 1);
		amy = new Peer();
		amy.connection.open("127.0.0.1", port);
		// amy first identifies as student and then asks to enter room 1. The wait ends when the
		// reader's console and amy's user list both count two.
		amy.send(ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, "student");
		amy.send(ScreenSyncMessage.connectionMessageRequestEnterRoom, "1");
		waitFor("both consoles list both", () -> rows(LobbyActivity.lobbyController.consoleView) == 2 && amy.users() == 2);
		return lobby;
	}

	/** The host passes the sender right to Amy from the room's console, which is returned. */
	private Activity passTheRightToAmy(Main reader) throws InterruptedException {
		final Activity console = lobby(reader);
		// amy's enter-room reply carries the key that her row's button is found by.
		final String amysUid = amy.value("connectionMessageRequestEnterRoom");
		waitFor("Amy's row", () -> find(console, BlackTextButton.class, amysUid) != null);
		click(find(console, BlackTextButton.class, amysUid));
		// Passing the right turns this reader into a receiver, as the shared screenSynState shows.
		waitFor("Amy sends", () -> GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver);
		return console;
	}

	@Test
	public void twoReadersShareARoomItsSenderNotesPagesAndRightUntilTheyLeave() throws Exception {
		Main reader = open("1");
		// The book's folder name begins every board key, as book;1;0 shows below.
		String book = new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath()).getName();
		final Activity lobby = enterRoom1(reader);
		assertEquals(GlobalSetting.ScreenSynState.screenSynStateSender, GlobalSetting.screenSynState);
		assertEquals(GlobalSetting.ScreenSynHostState.screenSyncStateHost, GlobalSetting.screenSynHostState);
		assertNotNull(find(lobby, TextView.class, "Amy"));
		// A second ConsoleView is filled from amy's user-list reply to show that both users reach
		// her as well.
		ConsoleView amysConsole = new ConsoleView(lobby, true);
		amysConsole.initial(1280, 800);
		amysConsole.updateContentView(amy.value("connectionMessageGetAllUserInfo"));
		assertEquals(2, rows(amysConsole));
		assertNotNull(find(amysConsole, TextView.class, "Ms Lin"));
		// The 開始同步 button finishes the lobby and leaves this reader sending.
		click(find(lobby, BlackTextButton.class, "開始同步"));
		assertTrue(lobby.isFinishing());

		// Her page turn, stroke and sticky note reach Amy, in the room's 1024 x 768.
		click(Main.controller.buttonController.nextPageButton);
		// Turning to the second page sends a book sync whose value is the new page index, 1.
		waitFor("the page turn", () -> "1".equals(amy.value("screenSyncMessageBookSync")));
		click(button(52));
		click(Main.controller.buttonController.drawButton);
		// A stroke across the middle of the page, from 0.3 to 0.6 of its width at half its height.
		drag(reader, 0.3f, 0.5f, 0.45f, 0.5f, 0.6f, 0.5f);
		waitFor("the stroke", () -> amy.last(DRAW) != null);
		// The sent points are in the room's 1024 by 768 space. So 0.3 of the width arrives as
		// about 307 and half the height as 384, each within 20.
		assertEquals(book + ";1;0", amy.last(DRAW).getValue(BOARD));
		assertEquals(((BrushObject) page(1).userCreateObjectList.get(0)).Identifier, sentNote().get("Identifier"));
		int[] points = (int[]) sentNote().get("Points");
		assertEquals(0.3 * 1024, points[0], 20);
		assertEquals(0.5 * 768, points[1], 20);
		assertEquals(0.6 * 1024, points[points.length - 2], 20);
		click(button(53));
		click(Main.controller.buttonController.stickyNoteButton);
		long t = SystemClock.uptimeMillis();
		// These touches go to the page view itself, so the coordinates are local to it.
		page(1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		page(1).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 300, 0));
		// The sticky becomes the second note on the page, and its message's SyncAction is
		// stickyDraw.
		waitFor("the sticky note", () -> page(1).userCreateObjectList.size() == 2 && "stickyDraw".equals(sentNote().get("SyncAction")));
		assertEquals(((StickyObject) page(1).userCreateObjectList.get(1)).getIdentifier(), sentNote().get("Identifier"));

		// The host passes the sender right to Amy, whose page turn, stroke and sticky note show here.
		final Activity console = passTheRightToAmy(reader);
		// Once it hands over the right, this reader does not send as well: dual sync stays off.
		assertFalse(GlobalSetting.isDualSyncEnabled);
		// amy sends a turn to page index 0, a stroke from 256 to 768 at height 384, and a sticky
		// whose bounds start at 512, 384, all in 1024 by 768.
		amy.send(ScreenSyncMessage.screenSyncMessageBookSync, "0");
		String bounds = "InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\" BoundaryPoint.Bounds.Location.X=\"%d\" BoundaryPoint.Bounds.Location.Y=\"%d\" BoundaryPoint.Bounds.Size.Width=\"%d\" BoundaryPoint.Bounds.Size.Height=\"%d\"";
		amy.send(ScreenSyncMessage.noteSyncMessageDraw, "", book + ";0;0", "<UserCreateObject SyncAction=\"draw\" FormatterType=\"Wellero.AddIns.Whiteboard.BrushObjectFormatter\" Identifier=\"BrushAmy\" ForeColor=\"-65536\" PixelSize=\"4\" "
				+ String.format(bounds, 0, 0, 1024, 768) + "><Points><Point X=\"256\" Y=\"384\"/><Point X=\"768\" Y=\"384\"/></Points></UserCreateObject>");
		amy.send(ScreenSyncMessage.noteSyncMessageDraw, "", book + ";0;0", "<UserCreateObject SyncAction=\"stickyDraw\" FormatterType=\"Wellero.AddIns.Whiteboard.StickyObjectFormatter\" Identifier=\"StickyAmy\" StickyViewVisibility=\"true\" "
				+ String.format(bounds, 512, 384, 256, 192) + "/>");
		waitFor("Amy's notes on the first page", () -> Main.controller.CurrentSlice == 0 && note(0, "StickyAmy") != null);
		RectF line = new RectF();
		((BrushObject) note(0, "BrushAmy")).path.computeBounds(line, true);
		// Received points scale from 1024 to the page width: 256 becomes 0.25 of it, 768 becomes
		// 0.75, and the sticky's 512 becomes half, each within 3 pixels.
		assertEquals(0.25f * page(0).getWidth(), line.left, 3);
		assertEquals(0.75f * page(0).getWidth(), line.right, 3);
		assertEquals(0.5f * page(0).getWidth(), ((RelativeLayout.LayoutParams) note(0, "StickyAmy").getLayoutParams()).leftMargin, 3);

		// Leaving the room ends the sync; a console outside a room lists no one.
		click(find(console, BlackTextButton.class, "中斷同步"));
		// Clicking 中斷同步 leaves the room. amy's list drops to one user, the sync state returns to
		// none, the room ID empties and the lobby view shows again.
		waitFor("Amy alone", () -> amy.users() == 1);
		assertEquals(GlobalSetting.ScreenSynState.screenSynStateNone, GlobalSetting.screenSynState);
		assertEquals("", GlobalSetting.meetingRoomID);
		assertEquals(View.VISIBLE, LobbyActivity.lobbyController.lobbyView.getVisibility());
		LobbyActivity.lobbyController.showConsoleView();
		// Outside a room the console shows an online count of 0 and lists no rows.
		waitFor("the empty console", () -> find(console, TextView.class, jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("onlinecount") + ":0") != null);
		assertEquals(0, rows(LobbyActivity.lobbyController.consoleView));
	}

	/** The erasing picture on the page at index, or null. */
	private static View erasing(int index) {
		// Erasing pictures are whiteboard objects of the page's motherboard, not user notes, so
		// they are looked up there.
		for (Object object : Main.controller.ProcedureSliceList.get(index).motherboard.whiteboardObjectList)
			if (object instanceof ErasingPictureObject)
				return (View) object;
		return null;
	}

	/** What view shows, drawn now. */
	private static Bitmap drawn(View view) {
		// The test runs in native graphics mode so this drawing yields real pixels whose alpha
		// shows where the picture was wiped.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWipeOnTheSendersErasingPictureClearsItOnTheOtherDevice() throws Exception {
		Main reader = open("4");
		// Enters the room, starts syncing, then jumps to the page holding the erasing picture.
		click(find(enterRoom1(reader), BlackTextButton.class, "開始同步"));
		Main.controller.jumpPage(1);
		idle(1000);
		View erasing = erasing(1);
		int w = erasing.getWidth(), h = erasing.getHeight();
		long t = SystemClock.uptimeMillis();
		// Nine touches along the middle line, from one tenth to nine tenths of the width, DOWN
		// first and UP last, 20 ms apart.
		for (int i = 1; i <= 9; i++)
			erasing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 1 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, w * i / 10f, h / 2f, 0));
		// The wipe goes out as a book sync value beginning 1,Erasing1,. That value is kept as sent
		// and replayed below.
		waitFor("the wipe sent", () -> String.valueOf(amy.value("screenSyncMessageBookSync")).startsWith("1,Erasing1,"));

		// Amy, sending now, sends the wipe back: the page, whole again after a page away, clears along it.
		String wipe = amy.value("screenSyncMessageBookSync");
		passTheRightToAmy(reader);
		// Going to another page and back rebuilds the picture whole, so only the replayed wipe can
		// clear it.
		Main.controller.jumpPage(0);
		idle(1000);
		amy.send(ScreenSyncMessage.screenSyncMessageBookSync, wipe);
		// The replayed value brings the reader back to page index 1 and clears the centre of the
		// newly made picture.
		waitFor("the wipe here", () -> Main.controller.CurrentSlice == 1 && erasing(1) != null && Color.alpha(drawn(erasing(1)).getPixel(w / 2, h / 2)) == 0);
		assertNotSame("made again", erasing, erasing(1));
		// Points from 0.2 to 0.8 of the width along the middle line must be fully transparent,
		// while a point at one tenth of the height stays opaque.
		for (int x = w * 2 / 10; x <= w * 8 / 10; x += w / 10)
			assertEquals("cleared along the wipe at " + x, 0, Color.alpha(drawn(erasing(1)).getPixel(x, h / 2)));
		assertEquals("kept away from it", 255, Color.alpha(drawn(erasing(1)).getPixel(w / 2, h / 10)));
	}

	@Test
	public void repliesAreReadIntoRoomsAndUsersAndAnEmptyOrBrokenReplyIntoNone() throws Exception {
		// Each RoomInfo becomes a map from child element name to text, with &amp; decoded. A room
		// missing fields just has fewer keys.
		ArrayList<HashMap<String, String>> rooms = MessagePackageController.readRoomList("<RoomInfoList><RoomInfo><RoomID>7</RoomID><RoomName>A &amp; B</RoomName>"
				+ "<SyncServer_IP>127.0.0.1</SyncServer_IP><SyncServer_port>9000</SyncServer_port></RoomInfo><RoomInfo><RoomID>8</RoomID></RoomInfo></RoomInfoList>");
		assertEquals(2, rooms.size());
		assertEquals("A & B", rooms.get(0).get("RoomName"));
		assertEquals("9000", rooms.get(0).get("SyncServer_port"));
		assertEquals("8", rooms.get(1).get("RoomID"));
		assertEquals("1", MessagePackageController.readUserList("<UserInfoList><UserInfo><UID>3</UID><State>1</State></UserInfo></UserInfoList>").get(0).get("State"));
		// An empty list, a truncated document and an empty string all give an empty list rather
		// than an error.
		assertTrue(MessagePackageController.readRoomList("<RoomInfoList />").isEmpty());
		assertTrue(MessagePackageController.readRoomList("<RoomInfoList><RoomInfo><RoomID>7").isEmpty());
		assertTrue(MessagePackageController.readUserList("").isEmpty());

		// The console shows an empty or broken user list as no users, and goes on.
		ConsoleView console = new ConsoleView(Robolectric.buildActivity(Activity.class).setup().get(), false);
		// Both a well-formed empty list and plain text that is not XML leave the console with zero
		// rows.
		console.initial(1280, 800);
		for (String reply : new String[] { "<UserInfoList />", "Server busy" }) {
			console.updateContentView(reply);
			assertEquals(0, rows(console));
		}
	}
}
