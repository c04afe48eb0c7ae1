package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.utility.Utility;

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

	/**
	 * Keeps the page's notes as they are now in the book's note file; while this reader sends to
	 * a sync room, the newest of them goes to the room too.
	 */
	public void sendSinglePageNote() {
		slice.save();
		Main.controller.saveNotes();
		Main.controller.sendPageNoteToRoom(userCreateObjectList);
	}

	// notes: imported pictures, audio memos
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
				try {
					if (!jalsanor.hamastars.ebook.utility.FileOperation.saveByteToFile(Main.loader.getFilePath(name), jalsanor.hamastars.ebook.utility.FileOperation.getBytesFromInputStream(in)))
						name = null;
				} finally {
					in.close();
				}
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

	// a rectangle chosen on the page, and the page row's note marks
	/** The rectangle being chosen on the page (a mask's), in the page's pixels. */
	public android.graphics.Rect screenshotRect = null;
	/**
	 * A layer the page's size holding rectAdjustmentPoints; made by the first
	 * drawScreenshotSection, and put on the page by whoever shows it.
	 */
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	/**
	 * Handles on the rectangle's corners: top left, top right, bottom right, bottom left; a
	 * video's frame (VideoObjectV3) makes eight, the four after them on the top, right, bottom
	 * and left sides.
	 */
	public android.widget.ImageView[] rectAdjustmentPoints = null;

	/**
	 * Shows rect on the page, filled with the draw view's fill colour, with a handle on each of
	 * its corners. Dragging a handle moves that corner of screenshotRect and shows it again.
	 */
	public void drawScreenshotSection(android.graphics.Rect rect) {
		int size = (int) (28 * jalsanor.hamastars.ebook.utility.CheckDeviceLayout.scaledRatioByDpi());
		if (layoutForRectAdjustmentPoint == null) {
			layoutForRectAdjustmentPoint = new RelativeLayout(getContext());
			layoutForRectAdjustmentPoint.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rectAdjustmentPoints = new android.widget.ImageView[4];
			for (int i = 0; i < rectAdjustmentPoints.length; i++) {
				rectAdjustmentPoints[i] = new android.widget.ImageView(getContext());
				rectAdjustmentPoints[i].setImageBitmap(jalsanor.hamastars.ebook.utility.LoadAssetsImage.loadBitmap("adjustmentPoint.png"));
				rectAdjustmentPoints[i].setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				rectAdjustmentPoints[i].setOnTouchListener(cornerMover(i));
				layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i], new RelativeLayout.LayoutParams(size, size));
			}
		}
		imageSectionDrawView.rect = rect;
		imageSectionDrawView.invalidate();
		for (int i = 0; i < rectAdjustmentPoints.length; i++) {
			RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) rectAdjustmentPoints[i].getLayoutParams();
			point.leftMargin = (i == 4 || i == 6 ? rect.centerX() : i == 0 || i == 3 || i == 7 ? rect.left : rect.right) - size / 2;
			point.topMargin = (i == 5 || i == 7 ? rect.centerY() : i < 2 || i == 4 ? rect.top : rect.bottom) - size / 2;
			rectAdjustmentPoints[i].requestLayout();
		}
	}

	/** Moves corner (the index of its handle) of screenshotRect to where its handle is dragged. */
	private View.OnTouchListener cornerMover(final int corner) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View handle, android.view.MotionEvent event) {
				if (event.getActionMasked() == android.view.MotionEvent.ACTION_MOVE && screenshotRect != null) {
					int x = (int) (handle.getLeft() + event.getX()), y = (int) (handle.getTop() + event.getY());
					if (corner == 0 || corner == 3)
						screenshotRect.left = x;
					else
						screenshotRect.right = x;
					if (corner < 2)
						screenshotRect.top = y;
					else
						screenshotRect.bottom = y;
					screenshotRect.sort();
					drawScreenshotSection(screenshotRect);
				}
				return true;
			}
		};
	}

	/**
	 * The page row marks the pages that have notes: while it is open it is made again, so its
	 * marks follow the notes as they are now.
	 */
	public void updateGalleryImageByNotes() {
		jalsanor.hamastars.ebook.view.GalleryContainer gallery = Main.controller.galleryContainer;
		if (gallery == null || gallery.getVisibility() != VISIBLE)
			return;
		if (gallery.adapter instanceof jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter)
			gallery.show(new jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter(getContext(), Main.controller.getThumbnails(), new java.util.HashMap<String, View>()));
		else if (gallery.adapter instanceof jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter)
			gallery.show(new jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter(getContext(), Main.controller.getThumbnails(), new java.util.HashMap<String, View>()));
	}

	/** A page put on screen takes the touches of the tool chosen. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnTouchListener(Main.controller.pageTouchListener);
	}

	/**
	 * Makes the pen's stroke through points (as DrawingEventFunction collected them) a note on the
	 * page, in the pen's colour, and keeps it in the note file.
	 */
	public void addBrushObject(List<PointF> points) {
		BrushObject brush = new BrushObject(getContext());
		brush.initialFromUserCreate(getWidth(), getHeight(), points, Main.controller.drawColor);
		brush.reScaling(getWidth(), getHeight());
		addUserCreateObject(brush);
		sendSinglePageNote();
	}

	/** Shows the line being drawn. */
	public void setPath(Path path) {
		imageSectionDrawView.setPath(path);
	}

	public void clearLinePath() {
		imageSectionDrawView.clearLinePath();
	}

	/**
	 * The eraser's touches on a page: a drag spans a rectangle from where the finger went down,
	 * and the notes it touches show marked; when the finger lifts they are erased, each at once
	 * or, for a note that asks, after the user says yes.
	 */
	public static final View.OnTouchListener eraserTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((ImageSection) v).eraseTouch(event);
			return true;
		}
	};

	/** How far around the finger the eraser reaches, px. */
	private static final int ERASER_REACH = 10;
	private float eraseStartX, eraseStartY;

	private void eraseTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			eraseStartX = event.getX();
			eraseStartY = event.getY();
			imageSectionDrawView.setColor(Color.RED);
			markNotes(event);
			break;
		case MotionEvent.ACTION_MOVE:
			markNotes(event);
			break;
		case MotionEvent.ACTION_UP:
			markNotes(event);
			imageSectionDrawView.eraseSection(null);
			eraseMarkedNotes();
			break;
		case MotionEvent.ACTION_CANCEL:
			imageSectionDrawView.eraseSection(null);
			for (UserCreateObject note : userCreateObjectList)
				note.cancleDelete();
			break;
		}
	}

	/** Shows the eraser's rectangle and marks the notes it touches. */
	private void markNotes(MotionEvent event) {
		Rect rect = new Rect((int) Math.min(eraseStartX, event.getX()), (int) Math.min(eraseStartY, event.getY()),
				(int) Math.max(eraseStartX, event.getX()), (int) Math.max(eraseStartY, event.getY()));
		rect.inset(-ERASER_REACH, -ERASER_REACH);
		imageSectionDrawView.eraseSection(rect);
		for (UserCreateObject note : userCreateObjectList)
			note.hitTest(rect);
	}

	private void eraseMarkedNotes() {
		for (final UserCreateObject note : new ArrayList<UserCreateObject>(userCreateObjectList)) {
			if (!note.shouldDelete())
				continue;
			if (!note.deleteAsk()) {
				eraseNote(note);
				continue;
			}
			new AlertDialog.Builder(getContext())
					.setMessage(Utility.getString("deleteNoteMsg", "確定要刪除嗎？"))
					.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							eraseNote(note);
							sendSinglePageNote();
						}
					})
					.setNegativeButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							note.cancleDelete();
						}
					})
					.setCancelable(false)
					.show();
		}
		sendSinglePageNote();
	}

	/** Erases the note and takes it off the page, with the file of its picture, sound or text. */
	private void eraseNote(UserCreateObject note) {
		note.erase();
		if (note instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject)
			((jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject) note).deleteSourceFile();
		if (note instanceof jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject)
			((jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject) note).deleteSourceFile();
		if (note instanceof jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject)
			((jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject) note).deleteSourceFile();
		userCreateObjectList.remove(note);
		removeView((View) note);
	}

	// page media: video, links, additional files
	/** The index of each handle in rectAdjustmentPoints, for the handles a video's frame made. */
	public java.util.HashMap<android.widget.ImageView, Integer> indexOfRectAdjustmentPoints = null;
	/**
	 * The section's place on the screen (leftMargin, topMargin) and its size (width, height), as
	 * it was last laid out; page objects dragged with raw screen coordinates read it.
	 */
	public RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int[] screen = new int[2];
		getLocationOnScreen(screen);
		layoutParams.leftMargin = screen[0];
		layoutParams.topMargin = screen[1];
		layoutParams.width = r - l;
		layoutParams.height = b - t;
	}

	/** The page's videos (VideoObjectV2) while it is shown. */
	private List<jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2> videos() {
		List<jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2> videos = new ArrayList<jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2>();
		if (slice.motherboard != null)
			for (Object object : slice.motherboard.whiteboardObjectList)
				if (object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2)
					videos.add((jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2) object);
		return videos;
	}

	/** The page's other videos let go of their players (keeping their places) while video fills the screen. */
	public void keepOtherVideoObject(jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2 video) {
		for (jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2 other : videos())
			if (other != video)
				other.keepState();
	}

	/** The page's other videos take their players back, where keepOtherVideoObject left them. */
	public void resumeOtherVideoObject(jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2 video) {
		for (jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2 other : videos())
			if (other != video)
				other.resumeState();
	}

	/** The page's PowerCam videos follow a video's START, PAUSE or JUMP:<ms>. */
	public void syncPowerCamVideo(String message) {
		for (jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2 video : videos())
			if (video.isPowerCam())
				video.startSync(message);
	}

	/** Whether a sequence of the page's additional files is playing; a tap on one of them ends it. */
	public boolean isPlayingAdditionalFileObject = false;

	/**
	 * The additional file after identifier in ids (a sequence's Identifiers) plays next, as
	 * identifier's has ended; after the last one the sequence is over.
	 */
	public void playAdditionalFileObject(ArrayList<String> ids, String identifier) {
		int next = ids.indexOf(identifier) + 1;
		isPlayingAdditionalFileObject = next > 0 && next < ids.size();
		if (!isPlayingAdditionalFileObject)
			return;
		for (Object object : slice.motherboard.whiteboardObjectList)
			if (object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject
					&& ids.get(next).equals(((jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject) object).getIdentifier()))
				((jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject) object).openAdditionalFileBySequensePlay(true, ids);
	}

	/** The layer (LayerIndex) of each view put on the page by addViewByLayer. */
	private java.util.HashMap<View, Integer> viewLayerDic = new java.util.HashMap<View, Integer>();

	/** A child's layer: given to addViewByLayer, or a page object's own; 0 for others. */
	private int layerOf(View child) {
		if (viewLayerDic.containsKey(child))
			return viewLayerDic.get(child);
		if (child instanceof android.widget.FrameLayout && ((android.widget.FrameLayout) child).getChildCount() > 0)
			child = ((android.widget.FrameLayout) child).getChildAt(0);
		return child instanceof jalsanor.hamastars.ebook.Interface.WhiteboardObject ? ((jalsanor.hamastars.ebook.Interface.WhiteboardObject) child).getLayerIndex() : 0;
	}

	/**
	 * Puts view on the page at the layer of its attributes' LayerIndex (0 without): below the
	 * first object of a higher layer, and below the drawings.
	 */
	public void addViewByLayer(View view, java.util.HashMap<String, Object> attributes) {
		int layer = attributes.containsKey("LayerIndex") ? (int) Double.parseDouble(attributes.get("LayerIndex").toString()) : 0;
		int index = indexOfChild(imageSectionDrawView);
		for (int i = 0; i < index; i++)
			if (layerOf(getChildAt(i)) > layer) {
				index = i;
				break;
			}
		viewLayerDic.put(view, layer);
		addView(view, index);
	}

	/**
	 * Stacks the page's objects again by their layers, lowest first, keeping the order of one
	 * layer; the drawings and the handles stay on top.
	 */
	public void adjustLayerByBringToFront() {
		List<View> objects = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) != imageSectionDrawView && getChildAt(i) != layoutForRectAdjustmentPoint)
				objects.add(getChildAt(i));
		java.util.Collections.sort(objects, new java.util.Comparator<View>() {
			@Override
			public int compare(View a, View b) {
				return layerOf(a) - layerOf(b);
			}
		});
		for (View object : objects)
			object.bringToFront();
		imageSectionDrawView.bringToFront();
		if (layoutForRectAdjustmentPoint != null)
			layoutForRectAdjustmentPoint.bringToFront();
	}

	/** Forgets the layer addViewByLayer gave view, as it leaves the page. */
	public void removeViewFromLayerDic(View view, java.util.HashMap<String, Object> attributes) {
		viewLayerDic.remove(view);
	}

	// page media: what picture scrolls and cover flows open
	/** The object on the page (a page object or a note) whose Identifier is id, or null. */
	public jalsanor.hamastars.ebook.Interface.WhiteboardObject getWhiteBoardObjectByObjectID(String id) {
		List<Object> objects = new ArrayList<Object>(userCreateObjectList);
		if (slice != null && slice.motherboard != null)
			objects.addAll(0, slice.motherboard.whiteboardObjectList);
		for (Object object : objects)
			if (object instanceof jalsanor.hamastars.ebook.Interface.WhiteboardObject
					&& id.equals(((jalsanor.hamastars.ebook.Interface.WhiteboardObject) object).getIdentifier()))
				return (jalsanor.hamastars.ebook.Interface.WhiteboardObject) object;
		return null;
	}

	private jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject additionalFileObject(String id) {
		Object object = getWhiteBoardObjectByObjectID(id);
		return object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject ? (jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject) object : null;
	}

	private jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject introductionObject(String id) {
		Object object = getWhiteBoardObjectByObjectID(id);
		return object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject ? (jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject) object : null;
	}

	/**
	 * Opens the page's additional file object id, unless it is open or not on the page; without
	 * Config.additionalFileNotUseIntent its file opens in another app, as a tap on it does.
	 */
	public void openAdditionalFileObject(String id) {
		jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject object = additionalFileObject(id);
		if (object == null || object.isOpening)
			return;
		if (jalsanor.hamastars.ebook.Loader.Config.additionalFileNotUseIntent)
			object.openAdditionalFile(true);
		else
			Main.controller.clickFunction.AdditionalFileOpenByOutterAPP.onClick(object);
	}

	public void closeAdditionalFileObject(String id) {
		jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject object = additionalFileObject(id);
		if (object != null && object.isOpening)
			object.closeAdditionalFile(true);
	}

	/** Whether the page's additional file object id is open (false when it is not on the page). */
	public boolean getAdditionalFileObjectState(String id) {
		jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject object = additionalFileObject(id);
		return object != null && object.isOpening;
	}

	/** Opens the pop-up of the page's introduction object id; bySelf is passed on to it. */
	public void openIntroductionObject(String id, boolean bySelf) {
		jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject object = introductionObject(id);
		if (object != null)
			object.openIntroductionViewVer3(bySelf);
	}

	public void closeIntroductionObject(String id, boolean bySelf) {
		jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject object = introductionObject(id);
		if (object != null)
			object.closeIntroductionViewVer3(bySelf);
	}

	/** Whether the pop-up of the page's introduction object id is open. */
	public boolean getIntroductionObjectState(String id) {
		jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject object = introductionObject(id);
		return object != null && object.visible;
	}
}
