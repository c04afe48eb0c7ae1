package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The OK and Cancel of a mask's rectangle while it is chosen on a page (the section's
 * screenshotRect, shown with its corner handles). OK puts the mask set with setMaskObject on
 * that rectangle, or makes a new mask there when none is set, and keeps the page's notes;
 * Cancel leaves the page as it was. Either way the rectangle goes and the bar hides.
 */
public class MaskConfirmLayout extends LinearLayout {
	/** The colour of a new mask. */
	public static final int MASK_COLOR = Color.GRAY;
	private MaskObject maskObject = null;
	private ImageSection imageSection = null;

	public MaskConfirmLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		Button ok = new Button(context);
		ok.setText(Utility.getString("okMsg", "確定"));
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		addView(ok);
		Button cancel = new Button(context);
		cancel.setText(Utility.getString("cancelMsg", "取消"));
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maskObject != null)
					maskObject.setVisibility(VISIBLE);
				close();
			}
		});
		addView(cancel);
	}

	/** The mask being placed again; null to make a new one. */
	public void setMaskObject(MaskObject maskObject) {
		this.maskObject = maskObject;
		if (maskObject != null)
			imageSection = maskObject.imageSection;
	}

	/** The page section where a new mask is chosen. */
	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	private void confirm() {
		Rect rect = imageSection.screenshotRect;
		int width = imageSection.getWidth(), height = imageSection.getHeight();
		MaskObject mask = maskObject;
		HashMap<String, Object> attributes = mask == null ? new HashMap<String, Object>() : mask.attributeDictionary;
		if (mask == null) {
			attributes.put("FormatterType", "Wellero.AddIns.Whiteboard.MaskObjectFormatter");
			attributes.put("Identifier", "Mask" + System.nanoTime());
			attributes.put("Visible", 1);
			attributes.put("ShapeStyle", "FillRectangle");
			attributes.put("Brush", MASK_COLOR);
			attributes.put("BrushColor", MASK_COLOR);
			mask = new MaskObject(getContext());
			mask.setAttributeDictionary(attributes);
			mask.imageSection = imageSection;
			mask.page = imageSection.slice.sliceIndex;
		}
		attributes.put("BoundaryPoint.Bounds.Location.X", rect.left);
		attributes.put("BoundaryPoint.Bounds.Location.Y", rect.top);
		attributes.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		attributes.put("BoundaryPoint.Bounds.Size.Height", rect.height());
		attributes.put("InitialTargetSize.Width", width);
		attributes.put("InitialTargetSize.Height", height);
		mask.initial(width, height);
		mask.setVisibility(VISIBLE);
		if (maskObject == null)
			imageSection.addUserCreateObject(mask);
		close();
		imageSection.sendSinglePageNote();
	}

	/** Takes the rectangle and its handles off the page and hides the bar. */
	private void close() {
		imageSection.imageSectionDrawView.rect = null;
		imageSection.imageSectionDrawView.invalidate();
		imageSection.layoutForRectAdjustmentPoint.setVisibility(GONE);
		imageSection.screenshotRect = null;
		setVisibility(GONE);
		Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
		Main.controller.buttonController.maskButton.changeToUnPressedImage();
	}
}
