package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * The search bar above the shelves (BOOK_CASE: placed at topY in the shelves' RelativeLayout) or
 * at the top of the detail list (DETAIL_VIEW: first row of its LinearLayout). Searching a keyword
 * calls FliperBookCase.buildSearchedBook, which filters on book name, author, introduction and
 * outline and rebuilds the views with a new bar that shows the keyword; clearing calls
 * removeSearchedBook, which shows every book again (in all-search mode, none until a search).
 */
public class SearchBar extends RelativeLayout {
	public enum BackgroundType {
		BOOK_CASE, DETAIL_VIEW
	}

	private static final float TEXT_SIZE = 18;

	private Context context;
	private FliperBookCase parentBookCase;
	private int containerLayoutHeight;

	private CustomEditText keywordEditText;
	private BlackTextButton searchButton;
	private BlackTextButton clearButton;

	public SearchBar(Context context, FliperBookCase parentBookCase, int topY, BackgroundType backgroundType, boolean allSearch) {
		super(context);
		this.context = context;
		this.parentBookCase = parentBookCase;
		// As high as the top bar, at least 40 px.
		containerLayoutHeight = Math.max(FliperBookCase.logoBarHeight, 40);

		if (backgroundType == BackgroundType.BOOK_CASE) {
			setBackgroundColor(Color.argb(200, 40, 40, 40));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, containerLayoutHeight);
			params.topMargin = topY;
			setLayoutParams(params);
		} else {
			setBackgroundColor(Color.rgb(210, 210, 210));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containerLayoutHeight);
			params.topMargin = topY;
			setLayoutParams(params);
		}
		setPadding(10, 3, 10, 3);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		keywordEditText = new CustomEditText(context);
		keywordEditText.setSingleLine(true);
		keywordEditText.setTextColor(Color.BLACK);
		keywordEditText.setBackgroundColor(Color.WHITE);
		keywordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		keywordEditText.setPadding(5, 0, 5, 0);
		keywordEditText.setHint(allSearch ? "搜尋全部書籍" : "搜尋書名、作者、大綱、簡介");
		keywordEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});
		keywordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				detectingClearButtonVisibility();
			}
		});
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		editParams.weight = 1;
		row.addView(keywordEditText, editParams);

		clearButton = new BlackTextButton(context, "清除");
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordEditText.setText("");
				Utility.hideKeyboard(context);
				SearchBar.this.parentBookCase.removeSearchedBook();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		buttonParams.leftMargin = 5;
		row.addView(clearButton, buttonParams);

		searchButton = new BlackTextButton(context, "搜尋");
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		row.addView(searchButton, new LinearLayout.LayoutParams(buttonParams));

		detectingClearButtonVisibility();
	}

	public void setParentBookCase(FliperBookCase parentBookCase) {
		this.parentBookCase = parentBookCase;
	}

	/** Shows the keyword of the search the views were built with; null or "" leaves the box empty. */
	public void setKeyword(String keyword) {
		keywordEditText.setText(keyword == null ? "" : keyword);
	}

	/** The clear button shows only while the box holds words. */
	public void detectingClearButtonVisibility() {
		clearButton.setVisibility(keywordEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	/** The bar's height in pixels; the shelves below it are moved down by this much. */
	public int getContainerLayoutHeight() {
		return containerLayoutHeight;
	}

	/** An empty keyword does nothing (buildSearchedBook ignores it). */
	private void search() {
		String keyword = keywordEditText.getText().toString().trim();
		if (keyword.length() == 0)
			return;
		Utility.hideKeyboard(context);
		parentBookCase.buildSearchedBook(keyword);
	}
}
