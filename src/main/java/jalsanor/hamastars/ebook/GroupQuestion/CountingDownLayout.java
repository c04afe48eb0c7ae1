package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The group exam's countdown over the reader, Main.controller.countingDownLayout: the time left of
 * the exam's limit (Main.controller.testTimeLimit seconds on GroupExamHandle's clock), at the top
 * right. A tap makes it small (clickFunction.CountingDownMinButton: its CountingDownMinLayout
 * stands where it stood); a tap on that brings it back. When the time is up, or stopTimer is
 * called (the exam-finish button), the exam ends: its clock stops and its review window opens.
 */
public class CountingDownLayout extends RelativeLayout {

	private Context context;
	private TextView timeText = null;
	/** The countdown made small; made the first time it is. */
	public CountingDownMinLayout minLayout = null;
	private boolean counting = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};

	public CountingDownLayout(Context context) {
		super(context);
		this.context = context;
	}

	/** Shows the countdown at the top right of the reader and counts down the exam's time. */
	public void startTimer() {
		if (timeText == null) {
			setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("countDown/countDownBackground.png")));
			timeText = new TextView(context);
			timeText.setGravity(Gravity.CENTER);
			timeText.setTextColor(Color.BLACK);
			timeText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 14));
			addView(timeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setOnClickListener(Main.controller.clickFunction.CountingDownMinButton);
		}
		// As wide as three of its small icons, as high as one, a small icon's gap from the right.
		double unit = CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize(context);
		LayoutParams params = new LayoutParams((int) (unit * 15), (int) (unit * 5));
		params.leftMargin = Config.ScreenWidth - params.width - (int) unit;
		params.topMargin = Config.ScreenWidth > Config.ScreenHeight ? Config.ScreenHeight / 10 : Config.ScreenHeight / 3;
		setLayoutParams(params);
		leave(this);
		leave(minLayout);
		Main.mainLayout.addView(this);
		bringToFront();
		counting = true;
		handler.removeCallbacks(tick);
		update();
	}

	/** Shows the time left, rounded up to the second, until the next second; at none, ends the exam. */
	private void update() {
		// A reader opened since has a countdown of its own.
		if (!counting || Main.controller.countingDownLayout != this)
			return;
		long left = Main.controller.testTimeLimit * 1000L - GroupExamHandle.getTestTime();
		timeText.setText(Utility.getString("remainingTime", "剩餘時間") + " " + GroupExamHandle.transformTestTime(Math.max(left, 0) + 999));
		if (left <= 0)
			stopTimer();
		else
			handler.postDelayed(tick, (left - 1) % 1000 + 1);
	}

	/** Ends the group exam while its countdown runs: the countdown goes and the review opens. */
	public void stopTimer() {
		if (!counting)
			return;
		counting = false;
		handler.removeCallbacks(tick);
		leave(this);
		leave(minLayout);
		GroupExamHandle.stopTestTime();
		Main.controller.showExamRevisedView();
	}

	private static void leave(android.view.View view) {
		if (view != null && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
