package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Opens a book that is already on the device, as Unzipper does once a book is unpacked: the
 * book's folder becomes Config's target folder, its index.dat is read, CIPHER.dat turns the
 * decryption on, and the reader starts.
 */
public class OpenBookOperation {
	static final String DEV = "OpenBookOperation";

	private static OpenBookOperation self = null;

	public static OpenBookOperation getSelf() {
		if (self == null)
			self = new OpenBookOperation();
		return self;
	}

	public boolean startBook(Context context, BookXmlData book) {
		return startBook(context, book.FilePath);
	}

	/**
	 * Opens the book in folder. Returns false, and opens nothing, when the folder holds no
	 * readable index.dat.
	 */
	public boolean startBook(Context context, String folder) {
		File index = new File(folder, "index.dat");
		if (!index.exists()) {
			DebugMessage.errorLog(DEV, "startBook", "no index.dat in " + folder);
			return false;
		}
		Config.setTargetDirectoryPath(folder);

		IndexXmlPaser indexXmlHandler = new IndexXmlPaser(context);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(index, indexXmlHandler);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "startBook", "parse error " + e.toString());
			return false;
		}
		Config.indexXmlVersion = indexXmlHandler.getVersion();
		Config.operationRecordVersion = indexXmlHandler.getOperationRecordVersion();

		// Books are not encrypted unless CIPHER.dat is there.
		GlobalSetting.isCipherEnable = false;
		File cipherFile = new File(folder, "CIPHER.dat");
		if (Config.cipherEnable && cipherFile.exists()) {
			GlobalSetting.isCipherEnable = true;
			if (Config.dynamicBookAESKeyEnable && Config.cipherVersion.equals("2"))
				Config.AESKey = FileOperation.readDataFromFile(cipherFile.getAbsolutePath());
		}

		Intent intent = new Intent();
		if (Config.randomQuestion && new File(folder, "QuestionBase.dat").exists())
			intent.setClass(context, RandomQuestionMain.class);
		else
			intent.setClass(context, Main.class);
		context.startActivity(intent);
		return true;
	}
}
