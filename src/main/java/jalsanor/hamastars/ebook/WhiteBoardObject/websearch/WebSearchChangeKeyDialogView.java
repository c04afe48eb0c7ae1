package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Changes what a web search object looks for: show() asks for the words, with the object's
 * present ones filled in, and OK gives the object the new words and the address of their search
 * (Config.webSearchUrl followed by the words, URL-encoded). Kept on
 * Main.controller.webSearchChangeKeyDialogView; the object is set before each show().
 */
public class WebSearchChangeKeyDialogView {
	private WebSearchObject webSearchObject = null;

	public void setWebSearchObject(WebSearchObject webSearchObject) {
		this.webSearchObject = webSearchObject;
	}

	public void show() {
		final WebSearchObject object = webSearchObject;
		final EditText keyText = new EditText(object.getContext());
		keyText.setSingleLine(true);
		keyText.setText(object.getName());
		new AlertDialog.Builder(object.getContext())
				.setTitle(Utility.getString("webSearchKey", "搜尋關鍵字"))
				.setView(keyText)
				.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String key = keyText.getText().toString().trim();
						object.setSearchUrl(Config.webSearchUrl + Uri.encode(key));
						object.setName(key);
					}
				})
				.setNegativeButton(Utility.getString("cancelMsg", "取消"), null)
				.show();
	}
}
