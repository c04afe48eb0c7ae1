package jalsanor.hamastars.ebook.EventFunction;

import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Book and category operations that the bookcase, the category editor and the unzipper share.
 * The bookcase registers itself on start (new BookEventFunction(this)).
 */
public class BookEventFunction {
	static final String DEV = "BookEventFunction";

	/** The running bookcase, set when it starts. */
	public static FliperBookCase fliperBookCase;

	public BookEventFunction(FliperBookCase fliperBookCase) {
		BookEventFunction.fliperBookCase = fliperBookCase;
	}

	/**
	 * Deletes a book folder with everything in it, or a single file (a downloaded zip). Returns
	 * true when nothing is left at the path, also when nothing was there.
	 */
	public static boolean deleteBook(String path) {
		DebugMessage.informationLog(DEV, "deleteBook", path);
		return FileOperation.delFolder(path);
	}

	/**
	 * Renames the category in the database; its folder keeps its name. The bookcase title follows
	 * when the renamed category is the one last chosen.
	 */
	public static void modifyBookCaseCategoryName(String categoryID, String name) {
		SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, categoryID);
		if (category == null) {
			DebugMessage.errorLog(DEV, "modifyBookCaseCategoryName", "no category " + categoryID);
			return;
		}
		category.setName(name);
		// insertEBookCate updates the row that has the same CategoryID.
		SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, category);
		if (categoryID.equals(GlobalSetting.latestSelectedBookCaseCategoryID))
			GlobalSetting.bookCaseTitleName = name;
	}
}
