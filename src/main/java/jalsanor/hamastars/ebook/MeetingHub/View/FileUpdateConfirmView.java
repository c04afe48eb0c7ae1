package jalsanor.hamastars.ebook.MeetingHub.View;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Tells the meeting-hub user which of the room's files on this device are older than the
 * server's: the room's name, then one row per book with the device's version and the server's.
 * The bookcase builds it once and calls build() and the setters again after every check; build()
 * shows it again. Its button only closes it: the download of the new versions is not started here.
 *
 * A server entry (setWebBookList) holds "eBookUrl" and "Version"; it belongs to the local book
 * whose folder name is the URL's file name without its extension, as the bookcase matches them.
 */
public class FileUpdateConfirmView extends RelativeLayout {
	private static final float TEXT_SIZE = 18;

	private Context context;
	private RelativeLayout parentLayout;
	private TextView roomText;
	private LinearLayout listLayout;
	private List<SellingBookData> needUpdatedBookList = new ArrayList<SellingBookData>();
	private ArrayList<HashMap<String, Object>> webBookList = new ArrayList<HashMap<String, Object>>();

	public FileUpdateConfirmView(Context context) {
		super(context);
		this.context = context;
	}

	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	/** Builds the view the first time and puts it on top of the parent; later calls show it again. */
	public void build() {
		if (listLayout == null) {
			setBackgroundColor(Color.argb(160, 0, 0, 0));
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setBackgroundColor(Color.rgb(238, 240, 222));
			box.setPadding(20, 10, 20, 10);
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
					Math.min(Math.max((int) (screenWidth * 0.6f), 320), screenWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(box, boxParams);

			TextView title = newText(Utility.getString("fileUpdateMsg", "下列檔案有新版本"));
			title.setGravity(Gravity.CENTER);
			box.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			roomText = newText("");
			roomText.setGravity(Gravity.CENTER);
			box.addView(roomText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			ScrollView scrollView = new ScrollView(context);
			listLayout = new LinearLayout(context);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(listLayout);
			box.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 2));

			BlackTextButton closeButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVisibility(View.GONE);
				}
			});
			LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			closeParams.gravity = Gravity.CENTER_HORIZONTAL;
			closeParams.topMargin = 10;
			box.addView(closeButton, closeParams);
		}
		if (getParent() == null)
			parentLayout.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void setNeedUpdatedBookList(List<SellingBookData> needUpdatedBookList) {
		this.needUpdatedBookList = needUpdatedBookList;
		fillList();
	}

	public void setWebBookList(ArrayList<HashMap<String, Object>> webBookList) {
		this.webBookList = webBookList;
		fillList();
	}

	/** Shows the room's name (the "RoomName" of the room's attributes) above the list. */
	public void setRoomInfo(HashMap<String, Object> roomInfo) {
		Object roomName = roomInfo == null ? null : roomInfo.get("RoomName");
		roomText.setText(roomName == null ? "" : roomName.toString());
	}

	/** One row per book: its name, then "device version → server version". */
	private void fillList() {
		if (listLayout == null)
			return;
		listLayout.removeAllViews();
		for (SellingBookData book : needUpdatedBookList) {
			String folderName = book.getFilePath().substring(book.getFilePath().lastIndexOf(File.separator) + 1);
			String name = book.getBookName() == null || book.getBookName().length() == 0 ? folderName : book.getBookName();
			TextView row = newText(name + "    " + book.getVersion() + " → " + findWebVersion(folderName));
			row.setPadding(0, 5, 0, 5);
			listLayout.addView(row);
		}
	}

	/** The server version of the book in the given folder; "" when the server list has none. */
	private String findWebVersion(String folderName) {
		for (HashMap<String, Object> webBook : webBookList) {
			Object url = webBook.get("eBookUrl");
			Object version = webBook.get("Version");
			if (url == null || version == null)
				continue;
			String fileName = url.toString().substring(url.toString().lastIndexOf(File.separator) + 1);
			int dot = fileName.lastIndexOf(".");
			if ((dot < 0 ? fileName : fileName.substring(0, dot)).equals(folderName))
				return version.toString();
		}
		return "";
	}

	private TextView newText(String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		return textView;
	}
}
