package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * The template picker for a new book, drawn over the whole bookcase. Each template is a folder
 * under the assets folder emptybook/ holding 01.jpg (title page), 02.jpg and 03.jpg; the row shows
 * every folder's 01.jpg with the folder name under it. A tap hides the picker and calls
 * fliperBookCase.createBook(folder name), which makes the book and opens it.
 */
public class MaterialView extends RelativeLayout {
	static final String DEV = "MaterialView";
	static final String TEMPLATE_FOLDER = "emptybook";

	public FliperBookCase fliperBookCase;

	private Context context;
	private String[] styles = new String[0];
	private TextView title;
	private HorizontalScrollView scrollView;
	private LinearLayout templateRow;
	private BlackTextButton closeButton;

	public MaterialView(Context context) {
		super(context);
		this.context = context;
	}

	/** Builds the picker for a screen of the given size. */
	public void initial(int width, int height) {
		setBackgroundColor(Color.argb(220, 0, 0, 0));
		// The bookcase below must not get the touches.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		try {
			// Robolectric's list also names the files inside the folders ("Blue/01.jpg"), so a
			// template is the first part of each name.
			TreeSet<String> folders = new TreeSet<String>();
			for (String name : context.getAssets().list(TEMPLATE_FOLDER))
				folders.add(name.split("/")[0]);
			styles = folders.toArray(new String[0]);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "initial", e.toString());
		}

		title = new TextView(context);
		title.setText(Utility.getString("setTemplate", "設定樣版"));
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title.setGravity(Gravity.CENTER);
		addView(title);

		scrollView = new HorizontalScrollView(context);
		templateRow = new LinearLayout(context);
		templateRow.setOrientation(LinearLayout.HORIZONTAL);
		templateRow.setGravity(Gravity.CENTER_VERTICAL);
		scrollView.addView(templateRow);
		addView(scrollView);

		closeButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		addView(closeButton);

		layoutTemplates(width, height);
	}

	/** Lays the picker out again for the new screen size. */
	public void onConfigurationChanged(Configuration newConfig, int width, int height) {
		if (templateRow != null)
			layoutTemplates(width, height);
	}

	/**
	 * Each template is half the screen height tall with the 3:4 shape of a page; the title sits at
	 * the top, the row in the middle and the cancel button below it.
	 */
	private void layoutTemplates(int width, int height) {
		int pageHeight = height / 2;
		int pageWidth = pageHeight * 3 / 4;
		int gap = Math.max(width / 40, 10);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = height / 12;
		title.setLayoutParams(titleParams);

		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		scrollView.setLayoutParams(scrollParams);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.bottomMargin = height / 12;
		closeButton.setLayoutParams(closeParams);

		templateRow.removeAllViews();
		for (final String style : styles) {
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);

			ImageView page = new ImageView(context);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setBackgroundColor(Color.WHITE);
			page.setImageBitmap(loadTitlePage(style, pageWidth, pageHeight));
			item.addView(page, new LinearLayout.LayoutParams(pageWidth, pageHeight));

			TextView name = new TextView(context);
			name.setText(style);
			name.setTextColor(Color.WHITE);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			name.setGravity(Gravity.CENTER);
			item.addView(name);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVisibility(View.GONE);
					fliperBookCase.createBook(style);
				}
			});
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.leftMargin = gap;
			itemParams.rightMargin = gap;
			templateRow.addView(item, itemParams);
		}
	}

	/** The template's 01.jpg, cut down to about the shown size; null when it cannot be read. */
	private Bitmap loadTitlePage(String style, int width, int height) {
		String path = TEMPLATE_FOLDER + "/" + style + "/01.jpg";
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getAssets().open(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getAssets().open(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadTitlePage", path + " " + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
