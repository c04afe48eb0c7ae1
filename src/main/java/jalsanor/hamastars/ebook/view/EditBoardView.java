package jalsanor.hamastars.ebook.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The box where a text box's text is typed, kept on Main.controller.editBoardView: show() asks
 * for the text of the text box set before it. A text box already on its page takes the text
 * as typed into it; a new one (made but not yet laid out) is laid out with the text and put on
 * the page section set for it, and the page's notes are kept.
 */
public class EditBoardView {
	private EditTextObject editTextObject = null;
	private ImageSection imageSection = null;

	public void setEditText(EditTextObject editTextObject) {
		this.editTextObject = editTextObject;
	}

	/** The page section a new text box goes on. */
	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void show() {
		final EditTextObject textBox = editTextObject;
		final ImageSection section = imageSection;
		final EditText input = new EditText(textBox.getContext());
		if (textBox.editText != null)
			input.setText(textBox.editText.getText());
		new AlertDialog.Builder(textBox.getContext()).setView(input)
				.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (textBox.editText != null) {
							textBox.editText.setText(input.getText().toString());
							return;
						}
						textBox.getAttributeDictionary().put("Contents", input.getText().toString());
						textBox.initial(textBox.parentWidth, textBox.parentHeight);
						section.addUserCreateObject(textBox);
						section.sendSinglePageNote();
					}
				}).setNegativeButton(Utility.getString("cancelMsg", "取消"), null).show();
	}
}
