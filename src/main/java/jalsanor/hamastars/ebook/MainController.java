package jalsanor.hamastars.ebook;

import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;

/**
 * The state of the open book and the reader's parts, held in Main.controller.
 */
public class MainController {
	/** Uploads reading records when Config.TinCanRecode is on. */
	public TinCanUpLoader tinCanUpLoader = null;
}
