package jalsanor.hamastars.ebook.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * In the book editor, moves an object of a page above or below the page's other objects: show()
 * asks which, moves the object's view among the page section's children and numbers the
 * LayerIndex of the section's layered objects again from the bottom (0) up. Kept on
 * Main.controller.layerChangeView; the object and its section are set before each show().
 */
public class LayerChangeView {
	private View view = null;
	private ImageSection imageSection = null;

	/** The object to move; a View that is a LayerAbleChangedObject. */
	public void setView(View view) {
		this.view = view;
	}

	/** The page section the object stands in. */
	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void show() {
		String[] choices = { Utility.getString("bringToFront", "移到最上層"), Utility.getString("sendToBack", "移到最下層") };
		new AlertDialog.Builder(view.getContext()).setItems(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				moveTo(which == 0);
			}
		}).show();
	}

	/** To the top, just under the section's drawing view, or to the bottom. */
	private void moveTo(boolean top) {
		// An object placed in a page-size frame moves with its frame.
		View holder = view.getParent() == imageSection ? view : (View) view.getParent();
		imageSection.removeView(holder);
		imageSection.addView(holder, top ? imageSection.indexOfChild(imageSection.imageSectionDrawView) : 0);
		int layer = 0;
		for (int i = 0; i < imageSection.getChildCount(); i++) {
			View child = imageSection.getChildAt(i);
			if (!(child instanceof LayerAbleChangedObject) && child instanceof FrameLayout && ((FrameLayout) child).getChildCount() > 0)
				child = ((FrameLayout) child).getChildAt(0);
			if (child instanceof LayerAbleChangedObject)
				((LayerAbleChangedObject) child).setLayerIndex(layer++);
		}
		imageSection.invalidate();
	}
}
