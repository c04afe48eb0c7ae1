package jalsanor.hamastars.ebook.GoEzB.Controller;

import jalsanor.hamastars.ebook.GoEzB.View.DialogFrameSettingView;

/**
 * The book editor's views that Main.controller.goezbController keeps while a book is open.
 */
public class GoEzBController {
	/**
	 * The text settings of dialog frames; made by the first DialogFrameObject whose edit icon is
	 * tapped and then shared by all of them.
	 */
	public DialogFrameSettingView dialogFrameSettingView = null;
}
