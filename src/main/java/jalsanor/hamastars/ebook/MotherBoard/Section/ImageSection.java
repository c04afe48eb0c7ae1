package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * The page's drawing surface over its picture: the page's objects and the user's notes stand on
 * it, and pen strokes and erase rectangles show in its ImageSectionDrawView, above them.
 */
public class ImageSection extends RelativeLayout {

	public ImageSectionDrawView imageSectionDrawView;
	public GeneralProcedureSlice slice;
	/** The user's notes on the page, in the order they were made. */
	public ArrayList<UserCreateObject> userCreateObjectList = new ArrayList<UserCreateObject>();

	public ImageSection(Context context) {
		super(context);
		imageSectionDrawView = new ImageSectionDrawView(context);
		addView(imageSectionDrawView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts a note (a UserCreateObject view) on the page, above the notes before it. */
	public void addUserCreateObject(View note) {
		addView(note, indexOfChild(imageSectionDrawView));
		userCreateObjectList.add((UserCreateObject) note);
	}

	/** Keeps the page's notes as they are now in the book's note file. */
	public void sendSinglePageNote() {
		slice.save();
		Main.controller.saveNotes();
	}

	// notes: imported pictures, audio memos (F)
	/** The request code of the picture picker a page starts (see Main.onActivityResult). */
	public static final int IMPORT_PICTURE_REQUEST = 34;
	/** Where on the page the picture being picked goes. */
	private int importPictureX, importPictureY;

	/**
	 * A tap at x, y with the import picture tool (state): the tool ends, and the system's picture
	 * picker opens; the picture picked comes back through Main.onActivityResult to
	 * importPicture.
	 */
	public void showImportPictureDialog(int x, int y, jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState state) {
		Main.controller.currentTouchState = jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState.none;
		Main.controller.setPageTouchListener(null);
		importPictureX = x;
		importPictureY = y;
		Main.controller.importPictureSection = this;
		android.content.Intent picker = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
		picker.setType("image/*");
		((android.app.Activity) getContext()).startActivityForResult(picker, IMPORT_PICTURE_REQUEST);
	}

	/**
	 * Copies the picked picture into the book's Resource folder under a new name and puts it on
	 * the page as a PhotoObject note where the tap was, at most half the page each way. A picture
	 * that cannot be read makes no note; a message says so.
	 */
	public void importPicture(android.net.Uri picture) {
		android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		String name = null;
		try {
			java.io.InputStream in = getContext().getContentResolver().openInputStream(picture);
			android.graphics.BitmapFactory.decodeStream(in, null, size);
			in.close();
			if (size.outWidth > 0 && size.outHeight > 0) {
				// The picture keeps its own kind: "image/png" is saved as .png.
				name = "Photo_" + java.util.UUID.randomUUID() + "." + size.outMimeType.substring(size.outMimeType.indexOf('/') + 1);
				in = getContext().getContentResolver().openInputStream(picture);
				if (!jalsanor.hamastars.ebook.utility.FileOperation.saveByteToFile(Main.loader.getFilePath(name), jalsanor.hamastars.ebook.utility.FileOperation.getBytesFromInputStream(in)))
					name = null;
				in.close();
			}
		} catch (Exception e) {
			jalsanor.hamastars.ebook.utility.DebugMessage.errorLog("ImageSection", "importPicture", picture + ": " + e.toString());
			name = null;
		}
		if (name == null) {
			new jalsanor.hamastars.ebook.utility.ToastMsg(getContext(), jalsanor.hamastars.ebook.utility.Utility.getString("importPictureFailMsg", "無法讀取這張圖片"));
			return;
		}
		double scale = Math.min(1, Math.min(getWidth() / 2.0 / size.outWidth, getHeight() / 2.0 / size.outHeight));
		java.util.HashMap<String, Object> a = noteAttributes("PhotoObject", importPictureX, importPictureY, (int) (size.outWidth * scale), (int) (size.outHeight * scale));
		a.put("XFileName", name);
		a.put("LayerIndex", userCreateObjectList.size());
		jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject photo = new jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject(getContext());
		photo.imageSection = this;
		photo.setAttributeDictionary(a);
		photo.initial(getWidth(), getHeight());
		addUserCreateObject(photo);
		sendSinglePageNote();
	}

	/**
	 * A tap at x, y with the audio memo tool: the tool ends, the microphone records into a new
	 * file of the book's Resource folder (Main.controller.stopAudioMemo ends it) and an
	 * AudioMemoObject note for it stands at the tap. When the recorder cannot start, a message
	 * says so and no note is made.
	 */
	public void startAudioMemo(int x, int y) {
		Main.controller.currentTouchState = jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState.none;
		Main.controller.setPageTouchListener(null);
		String name = "Memo_" + java.util.UUID.randomUUID() + ".m4a";
		android.media.MediaRecorder recorder = new android.media.MediaRecorder();
		try {
			recorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(Main.loader.getFilePath(name));
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// No microphone, or no permission to use it.
			jalsanor.hamastars.ebook.utility.DebugMessage.errorLog("ImageSection", "startAudioMemo", e.toString());
			recorder.release();
			new jalsanor.hamastars.ebook.utility.ToastMsg(getContext(), jalsanor.hamastars.ebook.utility.Utility.getString("recordFailMsg", "無法錄音"));
			return;
		}
		Main.controller.audioMemoRecorder = recorder;
		// The icon is 64 units of the page as the book was made.
		int side = getWidth() * 64 / Main.motherBoardWidth;
		java.util.HashMap<String, Object> a = noteAttributes("AudioMemoObject", x, y, side, side);
		a.put("XFileName", name);
		jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject memo = new jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject(getContext());
		memo.imageSection = this;
		memo.setAttributeDictionary(a);
		memo.intital(getWidth(), getHeight());
		addUserCreateObject(memo);
		sendSinglePageNote();
	}

	/**
	 * A new note's attributes: its kind, a new Identifier, and a width x height box centred on
	 * x, y and kept on the page, in pixels of the page as it is now.
	 */
	private java.util.HashMap<String, Object> noteAttributes(String kind, int x, int y, int width, int height) {
		java.util.HashMap<String, Object> a = new java.util.HashMap<String, Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard." + kind + "Formatter");
		a.put("Identifier", kind + "_" + java.util.UUID.randomUUID());
		a.put("BoundaryPoint.Bounds.Location.X", Math.max(0, Math.min(x - width / 2, getWidth() - width)));
		a.put("BoundaryPoint.Bounds.Location.Y", Math.max(0, Math.min(y - height / 2, getHeight() - height)));
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", getWidth());
		a.put("InitialTargetSize.Height", getHeight());
		return a;
	}

	/** The page takes no pictures of itself for the page list yet, so no timer runs to stop. */
	public void stopScreenShotTimer() {
	}
}
