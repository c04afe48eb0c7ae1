package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * One page's view: the page picture (the slice's XFileName) with the drawing surface over it,
 * filling the page holder it is put in, and the page's objects on that surface. Each
 * WhiteboardObject element of the page makes the object its FormatterType names
 * ("Wellero.AddIns.Whiteboard.RectangleObjectFormatter" makes a RectangleObject), placed at its
 * bounds in LayerIndex order when the page is shown (its "Auto" animations then start), laid out
 * again when the page's size changes and released when the page leaves (its animations stop).
 */
public class MotherBoard extends RelativeLayout {
	static final String DEV = "MotherBoard";

	public GeneralProcedureSlice slice;
	public ImageView backgroundImageView;
	public ImageSection imageSection;
	/** "Left" or "Right" shows that half of a spread's picture; anything else the whole. */
	private String halfPage = "";
	private int width = 0, height = 0;
	/** The page's objects while it is shown; the sensors are not views. */
	public List<Object> whiteboardObjectList = new ArrayList<Object>();
	private boolean objectsToLoad = false;
	/** Whether the page's objects and notes are on it now. */
	public boolean objectsBuilt = false;

	public MotherBoard(Context context, GeneralProcedureSlice slice) {
		super(context);
		this.slice = slice;
		backgroundImageView = new ImageView(context);
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageSection = new ImageSection(context);
		imageSection.slice = slice;
		addView(imageSection, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHalfPage(String halfPage) {
		this.halfPage = halfPage;
		loadBackgroundImage();
	}

	/** Shows the page picture, decoded for the page's size on screen. */
	public void loadBackgroundImage() {
		String name = (String) slice.attributeDictionary.get("XFileName");
		if (name == null)
			clearBackgroundImage();
		else if (width > 0 && height > 0)
			showPicture(Main.loader.LoadImage(name, width, height));
		else
			showPicture(Main.loader.LoadImage(name));
	}

	/** Shows the page picture at its full size, for zooming in. */
	public void loadOriginImage() {
		showPicture(Main.loader.LoadImage((String) slice.attributeDictionary.get("XFileName")));
	}

	private void showPicture(Bitmap picture) {
		if (picture != null && (halfPage.equals("Left") || halfPage.equals("Right")))
			picture = Bitmap.createBitmap(picture, halfPage.equals("Left") ? 0 : picture.getWidth() / 2, 0,
					picture.getWidth() / 2, picture.getHeight());
		backgroundImageView.setImageBitmap(picture);
	}

	public void clearBackgroundImage() {
		backgroundImageView.setImageDrawable(null);
	}

	/** Stops the clips and sounds the page's objects play (a resize or a page turn starts). */
	public void releaseMedia() {
		for (Object object : whiteboardObjectList)
			if (object instanceof ActionObject)
				((ActionObject) object).stopAction();
	}

	/**
	 * The page leaves: keeps its notes and the answers given on it, then stops its objects'
	 * animations, releases the objects (their pictures, sounds, clips and sensors) and takes them
	 * off it.
	 */
	public void releaseWhiteboardObjects() {
		slice.save();
		objectsBuilt = false;
		whiteboardObjectList.addAll(imageSection.userCreateObjectList);
		imageSection.userCreateObjectList.clear();
		for (Object object : whiteboardObjectList) {
			if (object instanceof InteractionObject && ((InteractionObject) object).getAnswered())
				slice.answeredIdentifierList.add(((InteractionObject) object).getIdentifier());
			if (object instanceof AnimationObject)
				((AnimationObject) object).stopAnimation();
			if (object instanceof ReleaseAbleObject)
				((ReleaseAbleObject) object).release();
			if (object instanceof jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject)
				((jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject) object).stopSensor();
			if (object instanceof View)
				imageSection.removeView(holderOf((View) object));
		}
		whiteboardObjectList.clear();
		objectsToLoad = false;
	}

	/** Lays the page out for a holder of width x height. */
	public void reScaling(int width, int height) {
		this.width = width;
		this.height = height;
		for (Object object : whiteboardObjectList)
			if (object instanceof ScaleAbleObject)
				((ScaleAbleObject) object).reScaling(width, height);
		for (Object note : imageSection.userCreateObjectList)
			if (note instanceof ScaleAbleObject)
				((ScaleAbleObject) note).reScaling(width, height);
		imageSection.requestLayout();
	}

	/**
	 * Makes the page's objects as soon as the page has its size; the answers given on it before
	 * go (recorded ones show again).
	 */
	public void loadWhiteboardObjects() {
		releaseWhiteboardObjects();
		slice.answeredIdentifierList.clear();
		objectsToLoad = true;
		if (getWidth() > 0)
			buildWhiteboardObjects(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				if (objectsToLoad)
					buildWhiteboardObjects(w, h);
				else
					reScaling(w, h);
			}
		});
	}

	private void buildWhiteboardObjects(int w, int h) {
		objectsToLoad = false;
		List<HashMap<String, Object>> objects = new ArrayList<HashMap<String, Object>>(slice.getWhiteboardObjectList());
		// Stable: objects of one layer keep the book's order; higher layers show above.
		Collections.sort(objects, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				return layerIndex(a) - layerIndex(b);
			}
		});
		for (HashMap<String, Object> attributes : objects) {
			String kind = kindOf(attributes);
			try {
				Object object = createWhiteboardObject(kind, attributes, w, h);
				if (object == null) {
					DebugMessage.errorLog(DEV, "buildWhiteboardObjects", "no object " + kind);
					continue;
				}
				whiteboardObjectList.add(object);
				if (object instanceof View)
					imageSection.addView(holderFor((View) object), imageSection.indexOfChild(imageSection.imageSectionDrawView));
				// The page's Auto animations start as it shows.
				if (object instanceof AnimationObject)
					((AnimationObject) object).startAnimation("Auto");
			} catch (Exception e) {
				// An object the page cannot make is left out; the page still shows.
				DebugMessage.errorLog(DEV, "buildWhiteboardObjects", kind + ": " + e);
			}
		}
		// The user's notes stand above the page's objects, in the order they were made.
		if (slice.getUserCreateObjectDictionaryArray() != null)
			for (HashMap<String, Object> attributes : slice.getUserCreateObjectDictionaryArray()) {
				String kind = kindOf(attributes);
				try {
					Object note = createWhiteboardObject(kind, attributes, w, h);
					if (note instanceof UserCreateObject) {
						imageSection.addUserCreateObject((View) note);
						continue;
					}
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "buildWhiteboardObjects", kind + ": " + e);
				}
				DebugMessage.errorLog(DEV, "buildWhiteboardObjects", "no note " + kind);
			}
		objectsBuilt = true;
	}

	/** The kind its FormatterType names: "Wellero.AddIns.Whiteboard.BrushObjectFormatter" is "BrushObject". */
	private static String kindOf(HashMap<String, Object> attributes) {
		String kind = String.valueOf(attributes.get("FormatterType"));
		return kind.substring(kind.lastIndexOf('.') + 1).replace("Formatter", "");
	}

	private static int layerIndex(HashMap<String, Object> attributes) {
		try {
			return Integer.parseInt(String.valueOf(attributes.get("LayerIndex")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An object placed with FrameLayout margins stands in a frame of the page's size. */
	private View holderFor(View object) {
		if (!(object.getLayoutParams() instanceof FrameLayout.LayoutParams))
			return object;
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(object);
		frame.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return frame;
	}

	private View holderOf(View object) {
		return object.getParent() instanceof FrameLayout ? (View) object.getParent() : object;
	}

	/** Makes the object of kind from its attributes for a page of w x h; null for no such kind. */
	public Object createWhiteboardObject(String kind, HashMap<String, Object> a, int w, int h) {
		Context c = getContext();
		switch (kind) {
		// shapes and text
		case "RectangleObject": { jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject(c); o.setAttributeDictionary(a); o.initial(w, h); return o; }
		case "EllipseObject": { jalsanor.hamastars.ebook.WhiteBoardObject.EllipseObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.EllipseObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		// A line's path is in page units: it is made at the authored size, then laid out for w x h.
		case "LineObject": { jalsanor.hamastars.ebook.WhiteBoardObject.LineObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.LineObject(c); a.put("Points", jalsanor.hamastars.ebook.utility.Utility.getPoints(a.get("Points"))); o.setAttributeDictionary(a); o.intital((int) Double.parseDouble(a.get("InitialTargetSize.Width").toString()), (int) Double.parseDouble(a.get("InitialTargetSize.Height").toString())); o.reScaling(w, h); return o; }
		case "ArrowLineObject": { jalsanor.hamastars.ebook.WhiteBoardObject.ArrowLineObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.ArrowLineObject(c); a.put("Points", jalsanor.hamastars.ebook.utility.Utility.getPoints(a.get("Points"))); o.setAttributeDictionary(a); o.initial(w, h); o.reScaling(w, h); return o; }
		case "TextObject": { jalsanor.hamastars.ebook.WhiteBoardObject.TextObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.TextObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		// The hand points at its Location, in page units.
		case "SearchHandObject": { jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject(c); HashMap<String, Object> page = new HashMap<String, Object>(); page.put("width", a.get("InitialTargetSize.Width")); page.put("height", a.get("InitialTargetSize.Height")); o.setAttributeDictionary(a); o.setTextPositionDictionaryArrayAttribute(page); o.initial(w, h, (int) Double.parseDouble(a.get("BoundaryPoint.Bounds.Location.X").toString()), (int) Double.parseDouble(a.get("BoundaryPoint.Bounds.Location.Y").toString())); return o; }
		case "SequensePlayObject": { jalsanor.hamastars.ebook.WhiteBoardObject.SequensePlayObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.SequensePlayObject(c); o.setAttributeDictionary(a); o.initial(w, h); return o; }

		// media and actions
		case "HtmlScriptObject": { jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject(c); o.setAttributeDictionary(a); o.intital(w, h); o.parseXml(); o.startAction(); return o; }
		case "FlashObject": { jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject(c); o.setAttributeDictionary(a); o.intital(w, h); o.AutoPlay(); return o; }
		case "ErasingPictureObject": { jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject(c); o.setAttributeDictionary(a); o.imageSection = imageSection; o.page = slice.sliceIndex; o.initial(w, h); o.reScaling(w, h); return o; }
		case "DialogFrameObject": { jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject(c); o.setAttributeDictionary(a); o.setImageSection(imageSection); o.initial(w, h); return o; }

		// pictures, animations and sensors
		case "AnimationPictureObject": { jalsanor.hamastars.ebook.WhiteBoardObject.AnimationPictureObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.AnimationPictureObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		case "SequenseAnimationPictureObject": { jalsanor.hamastars.ebook.WhiteBoardObject.SequenseAnimationPictureObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.SequenseAnimationPictureObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		case "MutableAnimationAreaObject": { jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		case "SensorObject": { jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject(c); o.startSensor(); return o; }

		// notes: pen strokes
		case "BrushObject": { jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject(c); o.setAttributeDictionary(a); o.initital(w, h); o.reScaling(w, h); return o; }

		// notes: sticky notes, text boxes, marks, masks
		case "StickyObject": { jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject(c); o.setAttributeDictionary(a); o.initial(w, h); o.setImageSection(imageSection); return o; }
		case "EditTextObject": { jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject(c); o.setAttributeDictionary(a); o.initial(w, h); o.setImageSection(imageSection); return o; }
		case "MarkObject": { jalsanor.hamastars.ebook.WhiteBoardObject.MarkObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.MarkObject(c); o.setAttributeDictionary(a); o.intital(w, h); o.reScaling(w, h); o.imageSection = imageSection; return o; }
		case "MaskObject": { jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject(c); o.setAttributeDictionary(a); o.initial(w, h); o.imageSection = imageSection; o.page = slice.sliceIndex; return o; }

		// notes: imported pictures, audio memos
		case "PhotoObject": { jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject(c); o.imageSection = imageSection; o.setAttributeDictionary(a); o.initial(w, h); return o; }
		case "AudioMemoObject": { jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject(c); o.imageSection = imageSection; o.setAttributeDictionary(a); o.intital(w, h); return o; }

		// page media: video, links, additional files
		// A video added in the book editor (isAddedFromEditMode) can be changed there: VideoObjectV3.
		case "VideoObject": { Main.controller.initialFullScreenView(); if (a.containsKey("isAddedFromEditMode")) { jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3 o = new jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3(c); o.setAttributeDictionary(a); o.setParent(w, h); o.setPage(slice.sliceIndex); o.imageSection = imageSection; o.parseXml(); o.AutoPlay(); return o; } jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2 o = new jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2(c); o.setAttributeDictionary(a); o.setParent(w, h); o.setPage(slice.sliceIndex); o.imageSection = imageSection; o.parseXml(); o.AutoPlay(); return o; }
		case "HyperLinkObject": { Main.controller.initialFullScreenView(); jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject(c); o.setAttributeDictionary(a); o.page = slice.sliceIndex; o.setImageSection(imageSection); o.initial(w, h); return o; }
		case "AdditionalFileObject": { Main.controller.initialFullScreenView(); jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject(c); o.setAttributeDictionary(a); o.initial(w, h); o.page = slice.sliceIndex; o.setImageSection(imageSection); o.setParentView(imageSection); o.setThisRelativeLayout(imageSection); o.AdditionalFileInitial(); return o; }

		// page media: slideshow, rotation image, picture scrolls, cover flow
		case "SlideshowObject": { jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject(c); o.imageSection = imageSection; o.setPage(slice.sliceIndex); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		case "RotationImageObject": { jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject(c); o.setImageSection(imageSection); o.page = slice.sliceIndex; o.setAttributeDictionary(a); o.intital(w, h); return o; }
		// Paging "true" or "1" makes the picture scroll snap to pages; otherwise it scrolls freely.
		case "PictureScrollObject": { Main.controller.initialFullScreenView(); jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase o = "true".equals(a.get("Paging")) || "1".equals(a.get("Paging")) ? new jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject(c) : new jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject(c); o.imageSection = imageSection; o.page = slice.sliceIndex; o.setAttributeDictionary(a); o.intital(w, h); o.parseXml(); o.reScaling(w, h); return o; }
		case "CoverFlowObject": { jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject(c); o.setImageSection(imageSection); o.page = slice.sliceIndex; o.setAttributeDictionary(a); o.intital(w, h); o.parseXml(); o.reScaling(w, h); return o; }

		// page media: panorama, web search, introduction pop-ups
		case "PanoramaObject": { jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject(c); o.setAttributeDictionary(a); o.imageSection = imageSection; o.page = slice.sliceIndex; o.intital(w, h); return o; }
		case "WebSearchObject": { jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject(c, imageSection); o.setAttributeDictionary(a); o.initial(w, h); return o; }
		// A tap opens the pop-up (Version 3.0: IntroductionViewVer3, else IntroductionView) on the page section, as big as the page.
		case "IntroductionObject": { jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject(c); o.page = slice.sliceIndex; o.imageSection = imageSection; o.setOutParent(w, h); o.setAttributeDictionary(a); o.initial(w, h); o.setParentView(imageSection); return o; }

		// questions: touch, drag and drop, limited range, connectors, exam finish
		case "InteractiveTouchRectangleObject": { jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject o = new jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject(c); o.setAttributeDictionary(a); o.FormatterType = String.valueOf(a.get("FormatterType")); o.procdureSliceType = slice.procdureSliceType; o.interactiveType = a.containsKey("InteractiveType") ? a.get("InteractiveType").toString() : "InteractiveCorrectRect"; o.page = slice.sliceIndex; o.imageSection = imageSection; o.isAnimationPicture = String.valueOf(a.get("XFileName")).endsWith(".gif"); o.initial(w, h); o.enableInteraction(); if (a.get("XFileName") != null) o.initialPicture(this); slice.showRecord(o); slice.linkConnectors(o); return o; }
		case "LimitedRangeObject": { jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject o = new jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject(c); o.setAttributeDictionary(a); o.FormatterType = String.valueOf(a.get("FormatterType")); o.procdureSliceType = slice.procdureSliceType; o.page = o.sliceIndex = slice.sliceIndex; o.initial(w, h); o.enableInteraction(); slice.showRecord(o); return o; }
		// A pair's line joins its two items' centres once both are built; a tap on it takes it back.
		case "ConnectorObject": { jalsanor.hamastars.ebook.InteractionObject.ConnectorObject o = new jalsanor.hamastars.ebook.InteractionObject.ConnectorObject(c); o.setAttributeDictionary(a); o.FormatterType = String.valueOf(a.get("FormatterType")); o.intital(w, h); o.setOnClickListener(o.onClickListener); slice.showRecord(o); slice.linkConnectors(o); return o; }
		case "ExamFinishRectangleObject": { jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject(c); o.setAttributeDictionary(slice.getWhiteboardObjectList(), slice.getWhiteboardObjectList().indexOf(a)); o.initial(w, h); Main.controller.initialShowExamResultView(); return o; }

		// questions: random questions
		case "TextViewObject": { jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }
		case "RQSendObject": { jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject(c); o.setAttributeDictionary(a); o.intital(w, h); Main.controller.initialRandomQuestion(); return o; }
		case "RQResetObject": { jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject o = new jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject(c); o.setAttributeDictionary(a); o.intital(w, h); return o; }

		default:
			return null;
		}
	}

	// questions: touch, drag and drop, limited range, connectors, exam finish
	/** Shows the line being drawn from fromX, fromY to toX, toY (the page's pixels) until clearLinePath. */
	public void setLinePath(int fromX, int fromY, float toX, float toY) {
		// The drawing view draws its paths at the zoom's scale.
		float ratio = jalsanor.hamastars.ebook.Loader.Config.brushNewVer ? (float) Main.controller.motherBoardContainer.getScaleRatio() : 1;
		android.graphics.Path line = new android.graphics.Path();
		line.moveTo(fromX / ratio, fromY / ratio);
		line.lineTo(toX / ratio, toY / ratio);
		imageSection.setPath(line);
	}

	public void clearLinePath() {
		imageSection.clearLinePath();
	}
}
