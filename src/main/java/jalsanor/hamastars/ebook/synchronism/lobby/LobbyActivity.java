package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The sync lobby, opened from the reader's tool bar: the rooms the account may join, from the
 * lobby's sync server (Config.syncServerIP / syncServerPort), and, in a room, its console. While
 * the reader is in a room the lobby opens on the console.
 */
public class LobbyActivity extends Activity {
	/** The lobby on screen (or last on screen). */
	public static LobbyController lobbyController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		lobbyController = new LobbyController(this, layout);
		if (GlobalSetting.meetingRoomID.length() > 0 && MessagePackageController.isConnected()) {
			lobbyController.showConsoleView();
		} else {
			lobbyController.showLobbyView();
			MessagePackageController.connect(this, Config.syncServerIP, Config.syncServerPort);
			lobbyController.lobbyView.sendInfoRequest(true);
		}
	}

	/** The lobby's views, the room list and the console, in the lobby's layout. */
	public static class LobbyController {
		/** The room list comes from the lobby's sync server (a single room is entered at once). */
		public boolean isGetRoomListFromSyncServerEnabled = true;
		public LobbyView lobbyView = null;
		/** The console of the room entered, while it shows. */
		public ConsoleView consoleView = null;
		private Activity activity;
		private RelativeLayout layout;
		private int width, height;

		public LobbyController(Activity activity, RelativeLayout layout) {
			this.activity = activity;
			this.layout = layout;
			int[] size = Utility.getScreenSize(activity);
			width = size[0];
			height = size[1];
		}

		/** Shows the room list in place of the console. */
		public void showLobbyView() {
			if (consoleView != null)
				layout.removeView(consoleView);
			consoleView = null;
			if (lobbyView == null) {
				lobbyView = new LobbyView(activity);
				lobbyView.initial(width, height);
				layout.addView(lobbyView);
			}
			lobbyView.setVisibility(View.VISIBLE);
		}

		/** Shows the console of the room entered over the room list, and asks for its users. */
		public void showConsoleView() {
			if (lobbyView != null)
				lobbyView.setVisibility(View.GONE);
			if (consoleView != null)
				layout.removeView(consoleView);
			consoleView = new ConsoleView(activity, true);
			consoleView.initial(width, height);
			layout.addView(consoleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			consoleView.sendInfoRequest();
		}

		/** The server's rooms for the account, listed while the console does not show. */
		public void showRoomList(ArrayList<HashMap<String, String>> rooms) {
			if (consoleView != null || lobbyView == null)
				return;
			lobbyView.setRoomList(rooms);
			lobbyView.updateContentView();
		}

		/** The server's user list of the room, listed in the console while it shows. */
		public void showUserList(String xml) {
			if (consoleView != null)
				consoleView.updateContentView(xml);
		}

		/** Closes the lobby: the reader shows again. */
		public void finish() {
			activity.finish();
		}
	}
}
