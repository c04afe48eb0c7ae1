package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Static helpers shared by the bookcase, the reader and the white-board objects: interface
 * strings, screen size, the database helper, the waiting dialog, touch geometry, keyboard and
 * network state, and the book and category folder tests.
 */
public class Utility {
	static final String DEV = "Utility";

	/** The dialog of showWaitingMessage; only touched on the UI thread. */
	private static ProgressDialog waitingDialog = null;

	/**
	 * The interface string for key from Config.StringsDic, or fallback when the dictionary is not
	 * filled yet or has no (or an empty) entry for key.
	 */
	public static String getString(String key, String fallback) {
		if (key == null || Config.StringsDic == null)
			return fallback;
		Object value = Config.StringsDic.get(key);
		if (value == null || value.toString().length() == 0)
			return fallback;
		return value.toString();
	}

	/**
	 * A bar button made as the bookcase's own bar buttons are: a BlackTextButton with text and
	 * listener, at least FliperBookCase.buttonWidth wide, a little lower than the bar, with a
	 * 10 px gap on its right, added to container (the bar's left or right button group).
	 */
	public static BlackTextButton createBarButton(Context context, RelativeLayout bar, String text,
			View.OnClickListener listener, LinearLayout container) {
		BlackTextButton button = new BlackTextButton(context, text);
		button.setOnClickListener(listener);
		button.setMinWidth(FliperBookCase.buttonWidth);
		int height = bar.getLayoutParams() != null && bar.getLayoutParams().height > 0
				? bar.getLayoutParams().height - 6 : LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		params.setMargins(0, 0, 10, 0);
		params.gravity = Gravity.CENTER_VERTICAL;
		container.addView(button, params);
		return button;
	}

	/**
	 * {width, height} in pixels of the default display's app area, as the current orientation
	 * gives them (the callers swap them when they need the long side). context may be any
	 * Context; the bookcase passes its activity typed as Context.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = findActivity(context);
		WindowManager wm = activity != null ? activity.getWindowManager()
				: (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(dm);
		else
			dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Opens the shared database helper GlobalSetting.dataOpenHelper on dbName, once per process:
	 * an existing helper is kept unless recreate is true, in which case it is closed and replaced.
	 * The database is opened for writing right away with the Taiwan locale, as the bookcase does.
	 */
	public static void initSQLite(Context context, boolean recreate, String dbName) {
		if (recreate && GlobalSetting.dataOpenHelper != null) {
			GlobalSetting.dataOpenHelper.close();
			GlobalSetting.dataOpenHelper = null;
		}
		if (GlobalSetting.dataOpenHelper != null)
			return;

		// The helper lives as long as the process, so it keeps the application context rather
		// than the activity.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(appContext, dbName);
		try {
			GlobalSetting.dataOpenHelper.getWritableDatabase().setLocale(Locale.TAIWAN);
		} catch (SQLiteException e) {
			DebugMessage.errorLog(DEV, "initSQLite", "cannot open " + dbName + " : " + e.toString());
		}
	}

	/**
	 * Shows (show == 1) or hides (show == 0) one modal "please wait" ProgressDialog on the
	 * activity behind context (the bookcase passes its activity typed as Context; without an
	 * activity nothing is shown). An empty message shows the "loadingpleasewait" string;
	 * cancelable lets the back key close it. It may be called from any thread: the work is posted
	 * to the UI thread, so a show followed by a hide from a worker thread run in that order.
	 * Showing again while the dialog is up only changes its text.
	 */
	public static void showWaitingMessage(Context context, final int show, final String message,
			final boolean cancelable) {
		final Activity activity = findActivity(context);
		if (activity == null) {
			DebugMessage.errorLog(DEV, "showWaitingMessage", "no activity behind " + context);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show == 1) {
					if (activity.isFinishing())
						return;
					String text = message == null || message.length() == 0
							? getString("loadingpleasewait", "載入中，請稍候！") : message;
					if (waitingDialog != null && waitingDialog.isShowing()
							&& waitingDialog.getOwnerActivity() == activity) {
						waitingDialog.setMessage(text);
						waitingDialog.setCancelable(cancelable);
						return;
					}
					dismissWaitingDialog();
					waitingDialog = new ProgressDialog(activity);
					waitingDialog.setOwnerActivity(activity);
					waitingDialog.setMessage(text);
					waitingDialog.setIndeterminate(true);
					waitingDialog.setCancelable(cancelable);
					waitingDialog.setCanceledOnTouchOutside(false);
					waitingDialog.show();
				} else if (show == 0) {
					dismissWaitingDialog();
				}
			}
		});
	}

	// UI thread only. A dialog whose window is already gone (its activity was destroyed) throws
	// on dismiss; that case only needs the reference dropped.
	private static void dismissWaitingDialog() {
		if (waitingDialog == null)
			return;
		try {
			if (waitingDialog.isShowing())
				waitingDialog.dismiss();
		} catch (IllegalArgumentException e) {
			DebugMessage.errorLog(DEV, "showWaitingMessage", "dismiss: " + e.toString());
		}
		waitingDialog = null;
	}

	/**
	 * Distance between the points (x1, y1) and (x2, y2), e.g. of two fingers.
	 */
	public static double getDistance(float x1, float y1, float x2, float y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Direction of the line from p1 to p2 in degrees, 0 to under 360, in screen coordinates (y
	 * down), so it grows clockwise like View.setRotation: p2 right of p1 gives 0, below it 90.
	 */
	public static double getAngle(Point p1, Point p2) {
		double angle = Math.toDegrees(Math.atan2(p2.y - p1.y, p2.x - p1.x));
		if (angle < 0)
			angle += 360;
		return angle;
	}

	/**
	 * Hides the soft keyboard of the activity behind context (it may be wrapped). Without an
	 * activity there is no window to hide it from, and nothing happens.
	 */
	public static void hideKeyboard(Context context) {
		Activity activity = findActivity(context);
		if (activity == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static Activity findActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity)
				return (Activity) context;
			if (!(context instanceof ContextWrapper))
				return null;
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == context)
				return null;
			context = base;
		}
		return null;
	}

	/**
	 * True when the active network is connected (a network that is still connecting counts as
	 * none). Needs the ACCESS_NETWORK_STATE permission; without it false is returned.
	 */
	public static boolean isConnectingToNetwork(Context context) {
		if (context == null)
			return false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			DebugMessage.errorLog(DEV, "isConnectingToNetwork", e.toString());
			return false;
		}
	}

	/**
	 * Starts the app again from its launcher activity in a fresh task and finishes this activity.
	 * Used when the static settings were lost (GlobalSetting.valueHasBeenReseted).
	 */
	public static void restartApp(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent == null) {
			DebugMessage.errorLog(DEV, "restartApp", "no launch intent for " + activity.getPackageName());
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	/**
	 * True for a folder holding a book: its index.dat, an index.html (HTML5 book), an EPUB named
	 * after the folder ("abc/abc.epub") or a resource folder ("abc/Resource", which a book being
	 * unpacked already has).
	 */
	public static boolean isBookFolder(File folder) {
		if (folder == null || !folder.isDirectory())
			return false;
		if (new File(folder, "index.dat").exists())
			return true;
		if (new File(folder, "index.html").exists())
			return true;
		if (new File(folder, folder.getName() + ".epub").exists())
			return true;
		String resource = Config.ResourceDirectoryPath == null || Config.ResourceDirectoryPath.length() == 0
				? "Resource" : Config.ResourceDirectoryPath;
		return new File(folder, resource).isDirectory();
	}

	/**
	 * True for a category folder: a folder that is not a book folder (see isBookFolder). Category
	 * folders are named by their ID (a UUID, "_Category_<uuid>" below the root) and hold books
	 * and sub-categories.
	 */
	public static boolean isCategoryDirectory(String path) {
		if (path == null)
			return false;
		File folder = new File(path);
		return folder.isDirectory() && !isBookFolder(folder);
	}

	/**
	 * Whether the category is listed. parentDirectory is the folder its own folder sits in. A
	 * category marked invisible (visible "N") is never listed. A sub-category (parent ID not "-1")
	 * is listed only while its folder, named by its ID or its folder name, still exists; a root
	 * category is listed without that check, because the default category's folder is only made
	 * when a book goes in.
	 */
	public static boolean isCategoryCanBeShown(String parentDirectory, SellingCategoryData data) {
		if (data == null)
			return false;
		if ("N".equalsIgnoreCase(data.getVisible()))
			return false;
		if (data.getParentID() == null || data.getParentID().equals("-1"))
			return true;
		if (parentDirectory == null)
			return false;
		if (data.getCategoryID() != null && new File(parentDirectory, data.getCategoryID()).isDirectory())
			return true;
		return data.getFoldName() != null && data.getFoldName().length() > 0
				&& new File(parentDirectory, data.getFoldName()).isDirectory();
	}

	/**
	 * Parses a tool bar layout into buttonArrays: "-1:2-3-6;51:21-17" puts -1 -> [2, 3, 6] (the
	 * main bar) and 51 -> [21, 17] (the panel opened by button 51), keeping the order of the
	 * buttons. Groups are separated by ';', the parent from its buttons by ':' and the buttons by
	 * '-' (a leading '-' belongs to the number, as in "-1"). Malformed groups or numbers are
	 * skipped; a parent given twice keeps the later list. The map is cleared first.
	 */
	public static void setToolBarButtonArrays(String order, Map<Integer, ArrayList<Integer>> buttonArrays) {
		if (buttonArrays == null)
			return;
		buttonArrays.clear();
		if (order == null)
			return;
		for (String group : order.split(";")) {
			int colon = group.indexOf(':');
			if (colon < 0)
				continue;
			Integer parent = parseInteger(group.substring(0, colon));
			if (parent == null) {
				DebugMessage.errorLog(DEV, "setToolBarButtonArrays", "bad group: " + group);
				continue;
			}
			ArrayList<Integer> buttons = new ArrayList<Integer>();
			for (String item : splitButtonIds(group.substring(colon + 1))) {
				Integer id = parseInteger(item);
				if (id != null)
					buttons.add(id);
				else
					DebugMessage.errorLog(DEV, "setToolBarButtonArrays", "bad button: " + item);
			}
			buttonArrays.put(parent, buttons);
		}
	}

	// "2-3--1-6" gives "2", "3", "-1", "6": a '-' directly after a separator (or at the start)
	// is the sign of the next number.
	private static ArrayList<String> splitButtonIds(String text) {
		ArrayList<String> items = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '-' && current.toString().trim().length() > 0) {
				items.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		if (current.toString().trim().length() > 0)
			items.add(current.toString());
		return items;
	}

	private static Integer parseInteger(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A line's end points as a page object holds them: x1, y1, x2, y2, ... in page units, from
	 * the Points list of its element (&lt;Points&gt;&lt;Point X="100" Y="50"/&gt;...&lt;/Points&gt;,
	 * decimals cut to whole units). Points already in that form are returned as they are.
	 */
	@SuppressWarnings("unchecked")
	public static int[] getPoints(Object points) {
		if (points instanceof int[])
			return (int[]) points;
		java.util.List<java.util.Map<String, Object>> list = (java.util.List<java.util.Map<String, Object>>) points;
		int[] xy = new int[list.size() * 2];
		for (int i = 0; i < list.size(); i++) {
			xy[i * 2] = (int) Double.parseDouble(list.get(i).get("X").toString());
			xy[i * 2 + 1] = (int) Double.parseDouble(list.get(i).get("Y").toString());
		}
		return xy;
	}

	/** Ends the tool chosen on the tool bar: the pages take their own touches again. */
	public static void clearBookTouchState() {
		jalsanor.hamastars.ebook.Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
		jalsanor.hamastars.ebook.Main.controller.setPageTouchListener(null);
	}
}
