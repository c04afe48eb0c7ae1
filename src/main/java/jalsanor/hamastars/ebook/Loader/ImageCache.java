package jalsanor.hamastars.ebook.Loader;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * The page pictures the reader holds (Main.controller.imageCache): every page shown keeps its
 * MotherBoard and picture.
 */
public class ImageCache {

	/** When memory runs short: drops the pictures of the pages that are not on screen. */
	public void releaseMemory() {
		for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList) {
			if (slice.isLoaded && slice.motherboard.getParent() == null)
				slice.motherboard.clearBackgroundImage();
		}
	}
}
