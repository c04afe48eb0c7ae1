package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The exam's result over the reader, shown by the exam-finish button: the time taken and the
 * score. A tap on it hides it.
 */
public class ShowExamResultView extends LinearLayout {
	public TextView testTime, score;

	public ShowExamResultView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		setPadding(40, 30, 40, 30);
		testTime = new TextView(context);
		score = new TextView(context);
		for (TextView text : new TextView[] { testTime, score }) {
			text.setTextSize(24);
			text.setTextColor(Color.BLACK);
			addView(text);
		}
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setVisibility(GONE);
			}
		});
	}

	/** Shows time (as written) and current points of total. */
	public void setData(String time, int total, int current) {
		testTime.setText(Utility.getString("testTime", "測驗時間") + ": " + time);
		score.setText(Utility.getString("score", "分數") + ": " + current + "/" + total);
	}
}
