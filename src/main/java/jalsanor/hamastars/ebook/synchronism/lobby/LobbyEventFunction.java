package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.Utility;

/** What the lobby's and the console's buttons do. */
public class LobbyEventFunction {
	static final String DEV = "LobbyEventFunction";
	private Context context;

	public LobbyEventFunction(Context context) {
		this.context = context;
	}

	/** A button shows dimmed while it is held. */
	public View.OnTouchListener TouchLight = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				v.setAlpha(0.6f);
			else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
				v.setAlpha(1f);
			return false;
		}
	};

	/**
	 * Enters the room of the button's tag, "RoomID;RoomName;BeginTime;SyncServer_IP;SyncServer_port",
	 * on the room's server, and shows the room's console.
	 */
	public View.OnClickListener enterRoomButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] room = String.valueOf(v.getTag()).split(";", -1);
			if (room.length < 5)
				return;
			try {
				// A server met the first time learns the account, as the lobby's did.
				if (room[3].length() > 0 && MessagePackageController.connect(context, room[3], Integer.parseInt(room[4])))
					send(ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
			} catch (NumberFormatException e) {
				DebugMessage.errorLog(DEV, "enterRoomButtonListener", "port " + room[4]);
			}
			send(ScreenSyncMessage.connectionMessageRequestEnterRoom, ScreenSyncMessage.screenSyncMessageRequestEnterRoom, room[0]);
			GlobalSetting.meetingRoomID = room[0];
			GlobalSetting.meetingRoomName = room[1];
			GlobalSetting.meetingRoomBeginTime = room[2];
			LobbyActivity.lobbyController.showConsoleView();
		}
	};

	/** "Start sync": the console closes and the reader shows, in the room. */
	public View.OnClickListener exitConsoleViewButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LobbyActivity.lobbyController.finish();
		}
	};

	/** Leaves the room, which ends the sync, and shows the lobby's rooms again. */
	public View.OnClickListener exitSyncAndBackToLobbyButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			send(ScreenSyncMessage.connectionMessageLeaveRoom, ScreenSyncMessage.connectionMessageLeaveRoom, GlobalSetting.meetingRoomID);
			endSync();
			LobbyActivity.lobbyController.showLobbyView();
			MessagePackageController.connect(context, Config.syncServerIP, Config.syncServerPort);
			LobbyActivity.lobbyController.lobbyView.sendInfoRequest(false);
		}
	};

	/** Asks, then leaves the room and the sync server and closes the lobby. */
	public View.OnClickListener disconnectAlertMessage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(context)
					.setMessage(Utility.getString("disconnectMsg", "確定要中斷同步連線嗎？"))
					.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (GlobalSetting.meetingRoomID.length() > 0)
								send(ScreenSyncMessage.connectionMessageLeaveRoom, ScreenSyncMessage.connectionMessageLeaveRoom, GlobalSetting.meetingRoomID);
							MessagePackageController.disconnect();
							endSync();
							LobbyActivity.lobbyController.finish();
						}
					})
					.setNegativeButton(Utility.getString("cancelMsg", "取消"), null)
					.show();
		}
	};

	/** Closes the lobby; outside a room its connection ends too. */
	public View.OnClickListener lobbybackBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (GlobalSetting.meetingRoomID.length() == 0)
				MessagePackageController.disconnect();
			LobbyActivity.lobbyController.finish();
		}
	};

	/** The host gives the sender right to the user of the button's tag (a UID). */
	public View.OnClickListener passAuthBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			send(ScreenSyncMessage.connectionMessagePassAuthority, ScreenSyncMessage.connectionMessagePassAuthority, String.valueOf(v.getTag()));
		}
	};

	/** The host takes the sender right back from the user of the button's tag (a UID). */
	public View.OnClickListener passCloseAuthBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			send(ScreenSyncMessage.connectionMessageRevokeAuthority, ScreenSyncMessage.connectionMessageRevokeAuthority, String.valueOf(v.getTag()));
		}
	};

	/** Sends a request as a connection message (protocol 1.6 on) or else a screen sync message. */
	private void send(ScreenSyncMessage connectionMessage, ScreenSyncMessage screenSyncMessage, String value) {
		MessagePackage message = new MessagePackage();
		if (Config.screenSyncVersion >= 1.6)
			message.addMessageDataTypeConnectionMessage(connectionMessage, value);
		else
			message.addMessageDataTypeScreenSyncMessage(screenSyncMessage, value);
		MessagePackageController.sendMessageToServer(context, message);
	}

	/** The reader is in no room and takes no part in a sync. */
	public static void endSync() {
		GlobalSetting.meetingRoomID = "";
		GlobalSetting.meetingRoomName = null;
		GlobalSetting.meetingRoomBeginTime = "";
		GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
		GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNotHost;
		GlobalSetting.isDualSyncEnabled = false;
	}
}
