package jalsanor.hamastars.ebook.GroupQuestion;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * The exam of the open book: its clock (Main.controller.testStartTime) and its score over the
 * book's pages.
 */
public class GroupExamHandle {
	/** Whether the answers of a finished group exam are looked over: its clock has stopped. */
	public static boolean isExamReviseMode() {
		return Main.controller.testEndTime != 0;
	}

	/**
	 * Starts the exam's clock now. A group exam's (Main.controller.testTimeLimit set; its sign-in
	 * calls this on a thread of its own) starts its countdown with it.
	 */
	public static void startTestTime() {
		Main.controller.testStartTime = SystemClock.elapsedRealtime();
		Main.controller.testEndTime = 0;
		if (Main.controller.testTimeLimit > 0)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Main.controller.countingDownLayout.startTimer();
				}
			});
	}

	/** Stops the exam's clock now: its time stays, and its answers are looked over. */
	public static void stopTestTime() {
		Main.controller.testEndTime = SystemClock.elapsedRealtime();
	}

	/** Whether an exam runs in the open book: its clock has started. */
	public static boolean getIsExam() {
		return Main.controller.testStartTime != 0;
	}

	/** How long the exam has run (until its clock stopped), in milliseconds; 0 while none runs. */
	public static long getTestTime() {
		return getIsExam() ? (isExamReviseMode() ? Main.controller.testEndTime : SystemClock.elapsedRealtime()) - Main.controller.testStartTime : 0;
	}

	/** time (milliseconds) as minutes and seconds, "05:07", with the hours before them from an hour on. */
	public static String transformTestTime(long time) {
		long seconds = time / 1000;
		if (seconds >= 3600)
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The exam's full score: a point for each right answer on the book's pages. */
	public static int getTotalScore() {
		int score = 0;
		for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList)
			score += slice.getTotalScore();
		return score;
	}

	/** The points given: the right answers given on the book's pages. */
	public static int getCurrentScore() {
		int score = 0;
		for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList)
			score += slice.getScore();
		return score;
	}
}
