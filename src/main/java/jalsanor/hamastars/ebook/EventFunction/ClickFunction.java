package jalsanor.hamastars.ebook.EventFunction;

import android.view.View;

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
