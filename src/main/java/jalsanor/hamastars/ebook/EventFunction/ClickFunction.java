package jalsanor.hamastars.ebook.EventFunction;

import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;

/**
 * The tap listeners the reader's page objects set on their views, kept on
 * Main.controller.clickFunction.
 */
public class ClickFunction {
	/** Set on a FlashObject: a tap starts its clip. */
	public View.OnClickListener StarFlash = new View.OnClickListener() {
		public void onClick(View v) {
			((FlashObject) v).starVideo();
		}
	};

	// questions and exams: random questions, group exams
	/** Set on the close button of the wrong-question list: the list leaves the screen. */
	public View.OnClickListener wrongQuestionCloseButton = new View.OnClickListener() {
		public void onClick(View v) {
			Main.controller.wrongQuestionViewContainer.removeView(Main.controller.wrongQuestionView);
		}
	};

	/**
	 * Set on the list's minimise button in leader exams. Nothing stands for the list made small, so
	 * it leaves the screen as on close.
	 */
	public View.OnClickListener wrongQuestionMinButton = wrongQuestionCloseButton;

	/** Set on the hide button of the group exam's review window: its small icon takes its place. */
	public View.OnClickListener examWrongQuestionMinButton = new View.OnClickListener() {
		public void onClick(View v) {
			ExamRevisedView view = Main.controller.examRevisedView;
			if (Main.controller.examRevisedMinView == null) {
				Main.controller.examRevisedMinView = new ExamRevisedMinView(v.getContext());
				Main.controller.examRevisedMinView.initial(Config.ScreenWidth, Config.ScreenHeight);
			}
			Main.controller.examRevisedMinView.setExamWrongQuestionMinViewParams(view.getExamWrongQuestionViewParams());
			Main.mainLayout.removeView(view);
			Main.mainLayout.addView(Main.controller.examRevisedMinView);
		}
	};

	/** A tap on the review window's small icon: the window comes back in its place. */
	public void examWrongQuestionMaxButton() {
		ExamRevisedMinView icon = Main.controller.examRevisedMinView;
		Main.controller.examRevisedView.setRevisedViewParams(icon.getExamWrongQuestionMinViewParams());
		Main.mainLayout.removeView(icon);
		Main.mainLayout.addView(Main.controller.examRevisedView);
	}

	/** Set on the group exam's countdown: its small icon takes its place and it counts on. */
	public View.OnClickListener CountingDownMinButton = new View.OnClickListener() {
		public void onClick(View v) {
			CountingDownLayout countingDown = Main.controller.countingDownLayout;
			if (countingDown.minLayout == null) {
				countingDown.minLayout = new CountingDownMinLayout(v.getContext());
				countingDown.minLayout.initial(Config.ScreenWidth, Config.ScreenHeight);
			}
			countingDown.minLayout.setCountingDownLayoutParams((RelativeLayout.LayoutParams) countingDown.getLayoutParams());
			Main.mainLayout.removeView(countingDown);
			Main.mainLayout.addView(countingDown.minLayout);
		}
	};

	/** A tap on the countdown's small icon: the countdown comes back where the icon stands. */
	public void CountingDownMaxButton() {
		CountingDownLayout countingDown = Main.controller.countingDownLayout;
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) countingDown.getLayoutParams();
		place.leftMargin = countingDown.minLayout.getCountingDownLayoutParams().leftMargin;
		place.topMargin = countingDown.minLayout.getCountingDownLayoutParams().topMargin;
		Main.mainLayout.removeView(countingDown.minLayout);
		Main.mainLayout.addView(countingDown, place);
	}

	/**
	 * Set on a page object whose file opens in another app: its tag names the file in the book's
	 * Resource folder, which is offered to the apps that view its kind (an ACTION_VIEW intent with
	 * the file's content URI, lent through the reader's FileProvider, and its MIME type). When no
	 * app can open it, a message says so.
	 */
	public View.OnClickListener AdditionalFileOpenByOutterAPP = new View.OnClickListener() {
		public void onClick(View v) {
			android.content.Context context = v.getContext();
			java.io.File file = new java.io.File(jalsanor.hamastars.ebook.Main.loader.LoadMedia(v.getTag().toString()));
			android.content.Intent open = new android.content.Intent(android.content.Intent.ACTION_VIEW);
			open.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".files", file),
					java.net.URLConnection.guessContentTypeFromName(file.getName()));
			open.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				context.startActivity(open);
			} catch (android.content.ActivityNotFoundException e) {
				new jalsanor.hamastars.ebook.utility.ToastMsg(context, jalsanor.hamastars.ebook.utility.Utility.getString("cannotOpenMsg", "無法開啟") + " " + file.getName());
			}
		}
	};

	/** Set on the kind buttons of the hyperlink dialog (tag 0 normal, 1 googlemap, 2 youtube). */
	public View.OnClickListener hyperlinkTypeChoiceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int kind = (Integer) v.getTag();
			jalsanor.hamastars.ebook.Main.controller.typeOfHyperlink = kind == 1 ? "googlemap" : kind == 2 ? "youtube" : "normal";
		}
	};
}
