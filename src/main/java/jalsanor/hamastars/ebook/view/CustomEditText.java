package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The text box of the bookcase forms and dialogs. The screens run in landscape, so the keyboard
 * is told not to cover the whole screen with its own extract box: the user types in place.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
}
