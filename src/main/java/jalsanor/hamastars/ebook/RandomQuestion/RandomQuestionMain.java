package jalsanor.hamastars.ebook.RandomQuestion;

import android.graphics.Bitmap;
import android.os.Bundle;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * The reader of random-question books: OpenBookOperation and Unzipper start it instead of Main
 * for a book folder holding QuestionBase.dat while Config.randomQuestion is on. It reads the book
 * as Main does, in the random-question mode (GlobalSetting.isRandomQuestion) while it is open.
 */
public class RandomQuestionMain extends Main {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalSetting.isRandomQuestion = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalSetting.isRandomQuestion = false;
	}

	/** An interface image of the random questions, from the assets' drawable folder; null when missing. */
	public static Bitmap LoadImage(String name) {
		return LoadAssetsImage.loadBitmap(name);
	}
}
