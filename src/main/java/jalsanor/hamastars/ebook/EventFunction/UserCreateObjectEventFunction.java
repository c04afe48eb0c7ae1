package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MarkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.view.MaskConfirmLayout;

/**
 * Makes a note where a page is tapped while a note tool is chosen
 * (Main.controller.currentTouchState), then puts the tool down:
 * - sticky: a sticky note centred on the tap;
 * - editText: asks for a text box's text in the edit board, and the box then stands with its
 *   top left corner at the tap;
 * - mark: a mark there, ready to type in;
 * - mask: a mask's rectangle there, whose corners can be dragged, with the OK and Cancel that
 *   make the mask (the tool stays chosen until then);
 * - hyperlink: asks for a hyperlink note's address, and its OK makes the link there and puts the
 *   tool down.
 * A note's place and size are in the page's pixels, with the page's size as its
 * InitialTargetSize. Set on a page's ImageSection; with no note tool chosen it leaves the page's
 * touches alone.
 */
public class UserCreateObjectEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	private ImageSection imageSection;

	public UserCreateObjectEventFunction(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (Main.controller.currentTouchState) {
		case sticky:
		case editText:
		case mark:
		case mask:
		case hyperlink:
			imageSection = (ImageSection) view;
			return gestureDetector.onTouchEvent(event);
		default:
			return false;
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int x = (int) e.getX(), y = (int) e.getY(), width = imageSection.getWidth(), height = imageSection.getHeight();
		Context context = imageSection.getContext();
		CurrentTouchState tool = Main.controller.currentTouchState;
		if (tool != CurrentTouchState.mask && tool != CurrentTouchState.hyperlink)
			Main.controller.toolBarButtonClickFunction.putDownNoteTool();
		switch (tool) {
		case sticky:
			StickyObject sticky = new StickyObject(context);
			sticky.initial(width, height, x, y);
			sticky.setImageSection(imageSection);
			imageSection.addUserCreateObject(sticky);
			imageSection.sendSinglePageNote();
			break;
		case editText:
			EditTextObject textBox = new EditTextObject(context);
			textBox.setAttributeDictionary(note("EditTextObject", new Rect(x, y, x + width / 3, y + height / 8), width, height));
			textBox.setParent(width, height);
			textBox.setImageSection(imageSection);
			Main.controller.editBoardView.setEditText(textBox);
			Main.controller.editBoardView.setImageSection(imageSection);
			Main.controller.editBoardView.show();
			break;
		case mark:
			MarkObject mark = new MarkObject(context);
			mark.setAttributeDictionary(note("MarkObject", new Rect(x, y, x + width / 4, y + height / 12), width, height));
			mark.intital(width, height);
			mark.reScaling(width, height);
			mark.imageSection = imageSection;
			imageSection.addUserCreateObject(mark);
			imageSection.sendSinglePageNote();
			mark.getChildAt(0).requestFocus();
			break;
		case mask:
			imageSection.screenshotRect = new Rect(x, y, x + width / 4, y + height / 6);
			imageSection.imageSectionDrawView.setFillColor(MaskConfirmLayout.MASK_COLOR);
			imageSection.drawScreenshotSection(imageSection.screenshotRect);
			if (imageSection.layoutForRectAdjustmentPoint.getParent() == null)
				imageSection.addView(imageSection.layoutForRectAdjustmentPoint);
			else
				imageSection.layoutForRectAdjustmentPoint.bringToFront();
			imageSection.layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
			// While the rectangle is chosen the page under it takes no touches.
			imageSection.layoutForRectAdjustmentPoint.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
			if (Main.controller.maskConfirmLayout == null) {
				Main.controller.maskConfirmLayout = new MaskConfirmLayout(context);
				Main.mainLayout.addView(Main.controller.maskConfirmLayout);
			}
			Main.controller.maskConfirmLayout.setImageSection(imageSection);
			Main.controller.maskConfirmLayout.setMaskObject(null);
			Main.controller.maskConfirmLayout.setVisibility(View.VISIBLE);
			InitialLayoutView.getSelf().replaceMaskConfirmLayout();
			break;
		case hyperlink:
			HyperLinkObject link = new HyperLinkObject(context);
			HashMap<String, Object> attributes = note("HyperLinkObject", new Rect(x, y, x + 50, y + 50), width, height);
			attributes.put("IsNote", "1");
			// A blue frame shows where the link is.
			attributes.put("BorderStyle", "Solid");
			attributes.put("BorderColor", Color.BLUE);
			attributes.put("BorderWidth", 3);
			link.setAttributeDictionary(attributes);
			link.page = imageSection.slice.sliceIndex;
			link.setImageSection(imageSection);
			link.initial(width, height);
			link.showHyperlinkInputDialog(false);
			break;
		default:
			break;
		}
		return true;
	}

	/** The attributes a new note of kind starts with: its kind, its bounds and a new Identifier. */
	private static HashMap<String, Object> note(String kind, Rect bounds, int pageWidth, int pageHeight) {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("FormatterType", "Wellero.AddIns.Whiteboard." + kind + "Formatter");
		attributes.put("Identifier", kind.replace("Object", "") + System.nanoTime());
		attributes.put("BoundaryPoint.Bounds.Location.X", bounds.left);
		attributes.put("BoundaryPoint.Bounds.Location.Y", bounds.top);
		attributes.put("BoundaryPoint.Bounds.Size.Width", bounds.width());
		attributes.put("BoundaryPoint.Bounds.Size.Height", bounds.height());
		attributes.put("InitialTargetSize.Width", pageWidth);
		attributes.put("InitialTargetSize.Height", pageHeight);
		return attributes;
	}

	/** Claims the touch, so that its tap comes. */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
