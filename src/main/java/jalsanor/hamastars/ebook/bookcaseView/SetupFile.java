package jalsanor.hamastars.ebook.bookcaseView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * The bookcase settings that SettingView edits, kept as "key=value" lines in setup.dat in the
 * app's book folder (Config.SDCardRoot/Config.ModifyRootDirectoryPath). A missing file or key
 * gives the default.
 */
public class SetupFile {
	static final String DEV = "SetupFile";
	static final String FILE_NAME = "setup.dat";

	/** The settings read from or written to the file. */
	public static class SetupData {
		/** true: pages turn with the turning effect; false: they slide smoothly. */
		public boolean bookFlipperEffectDefaultEnable = Config.showPageTurnEffect;
		/** The bookcase view shown first: 1 shelves, 0 detail list. */
		public int BookCaseCategoryState = Config.BookCaseCategoryState;
		/** The shelf picture set, 1 to 5 (assets drawable/bookcaseBg/type<N>/, bookcasebg/bookcasebg_type<N>_0x.jpg). */
		public int bookCaseBackgroundStyle = 1;
	}

	private File file;

	public SetupFile() {
		file = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + FILE_NAME);
	}

	public SetupData readFile() {
		SetupData data = new SetupData();
		if (!file.exists())
			return data;
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
			data.bookFlipperEffectDefaultEnable = Boolean.parseBoolean(properties.getProperty("bookFlipperEffectDefaultEnable",
					String.valueOf(data.bookFlipperEffectDefaultEnable)));
			data.BookCaseCategoryState = Integer.parseInt(properties.getProperty("BookCaseCategoryState",
					String.valueOf(data.BookCaseCategoryState)).trim());
			data.bookCaseBackgroundStyle = Integer.parseInt(properties.getProperty("bookCaseBackgroundStyle",
					String.valueOf(data.bookCaseBackgroundStyle)).trim());
		} catch (IOException | NumberFormatException e) {
			DebugMessage.errorLog(DEV, "readFile", e.toString());
		} finally {
			close(in);
		}
		return data;
	}

	/** Writes the settings; returns false when the file cannot be written. */
	public boolean writeFile(SetupData data) {
		Properties properties = new Properties();
		properties.setProperty("bookFlipperEffectDefaultEnable", String.valueOf(data.bookFlipperEffectDefaultEnable));
		properties.setProperty("BookCaseCategoryState", String.valueOf(data.BookCaseCategoryState));
		properties.setProperty("bookCaseBackgroundStyle", String.valueOf(data.bookCaseBackgroundStyle));
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			properties.store(out, null);
			return true;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "writeFile", e.toString());
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
		}
	}
}
