package jalsanor.hamastars.ebook.RandomQuestion;

import android.app.Activity;

/**
 * The reader of random-question books: OpenBookOperation and Unzipper start it instead of Main
 * for a book folder holding QuestionBase.dat while Config.randomQuestion is on. Its question
 * pages join the build with the random questions.
 */
public class RandomQuestionMain extends Activity {
}
