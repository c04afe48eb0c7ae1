package jalsanor.hamastars.ebook;

import android.app.Activity;

/**
 * The reader: shows the pages of the book in Config.getTargetDirectoryPath().
 */
public class Main extends Activity {
	/** The reader's state and its parts while a book is open. */
	public static MainController controller = null;
}
