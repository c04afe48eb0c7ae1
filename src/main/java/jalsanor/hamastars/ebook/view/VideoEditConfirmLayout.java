package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The OK and Cancel of a video's frame while it is being changed in the book editor (its page
 * section's screenshotRect, shown with its handles). OK puts the video set with setVideoObject
 * on that rectangle and keeps the page's notes; Cancel leaves it as it was. Either way the
 * rectangle goes and the bar hides.
 */
public class VideoEditConfirmLayout extends LinearLayout {
	private VideoObjectV3 videoObject = null;

	public VideoEditConfirmLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		Button ok = new Button(context);
		ok.setText(Utility.getString("okMsg", "確定"));
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoObject.setSize(videoObject.imageSection.screenshotRect);
				close();
				videoObject.imageSection.sendSinglePageNote();
			}
		});
		addView(ok);
		Button cancel = new Button(context);
		cancel.setText(Utility.getString("cancelMsg", "取消"));
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addView(cancel);
	}

	/** The video whose frame is being changed. */
	public void setVideoObject(VideoObjectV3 videoObject) {
		this.videoObject = videoObject;
	}

	/** Takes the rectangle and its handles off the page and hides the bar. */
	private void close() {
		ImageSection section = videoObject.imageSection;
		section.imageSectionDrawView.rect = null;
		section.imageSectionDrawView.invalidate();
		section.layoutForRectAdjustmentPoint.setVisibility(GONE);
		section.screenshotRect = null;
		setVisibility(GONE);
	}
}
