package jalsanor.hamastars.ebook.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Xml;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Shows the rich text of a text object (its Rtf, or TextString). A value that starts with '<' is
 * read as markup: each Paragraph is a line, LineBreak breaks the line, and the text of each Run
 * takes the Run's FontSize (dp), Foreground ("#RRGGBB" or "#AARRGGBB"), FontWeight="Bold",
 * FontStyle="Italic" and TextDecorations="Underline":
 * &lt;Section&gt;&lt;Paragraph&gt;&lt;Run FontWeight="Bold"&gt;1 + 1&lt;/Run&gt; = 2&lt;/Paragraph&gt;&lt;/Section&gt;.
 * Any other value, or markup that cannot be read, is shown as plain text. Text is black.
 */
public class RechTextView extends TextView {
	static final String DEV = "RechTextView";

	public RechTextView(Context context) {
		super(context);
		setTextColor(Color.BLACK);
	}

	public void setXml(String xml) {
		if (xml == null)
			xml = "";
		if (xml.trim().startsWith("<")) {
			try {
				setText(parse(xml));
				return;
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "setXml", e.toString());
			}
		}
		setText(xml);
	}

	private static CharSequence parse(String xml) throws Exception {
		SpannableStringBuilder text = new SpannableStringBuilder();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// The open Runs: where each one's text starts, and its attributes.
		ArrayList<Integer> starts = new ArrayList<Integer>();
		ArrayList<String[]> styles = new ArrayList<String[]>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("Paragraph") && text.length() > 0 && text.charAt(text.length() - 1) != '\n')
					text.append('\n');
				else if (name.equals("LineBreak"))
					text.append('\n');
				else if (name.equals("Run")) {
					starts.add(text.length());
					styles.add(new String[] { parser.getAttributeValue(null, "FontSize"),
							parser.getAttributeValue(null, "Foreground"), parser.getAttributeValue(null, "FontWeight"),
							parser.getAttributeValue(null, "FontStyle"), parser.getAttributeValue(null, "TextDecorations") });
				}
			} else if (event == XmlPullParser.TEXT) {
				// Layout white space between elements is not text.
				if (!starts.isEmpty() || parser.getText().trim().length() > 0)
					text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("Run") && !starts.isEmpty()) {
				int start = starts.remove(starts.size() - 1);
				String[] style = styles.remove(styles.size() - 1);
				style(text, start, text.length(), style);
			}
		}
		return text;
	}

	private static void style(SpannableStringBuilder text, int start, int end, String[] style) {
		int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		if (style[0] != null)
			text.setSpan(new AbsoluteSizeSpan((int) Double.parseDouble(style[0]), true), start, end, flags);
		if (style[1] != null)
			text.setSpan(new ForegroundColorSpan(Color.parseColor(style[1])), start, end, flags);
		boolean bold = "Bold".equals(style[2]), italic = "Italic".equals(style[3]);
		if (bold || italic)
			text.setSpan(new StyleSpan(bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC), start,
					end, flags);
		if ("Underline".equals(style[4]))
			text.setSpan(new UnderlineSpan(), start, end, flags);
	}
}
