package jalsanor.hamastars.ebook.utility;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Text helpers for the bookcase detail and search views.
 */
public class StringUtility {

	/**
	 * Returns text with the occurrences of keyword drawn in color (a ForegroundColorSpan each).
	 * The search ignores case and does not overlap: "aaa" with "aa" marks only the first two
	 * letters. maxCount limits how many occurrences are marked, counted from the start; a negative
	 * value (callers pass -1) marks all of them. A null text gives "", and a null or empty keyword
	 * gives the text without spans.
	 */
	public static CharSequence highlightSpannableString(String text, String keyword, int maxCount, int color) {
		if (text == null)
			return "";
		if (keyword == null || keyword.length() == 0 || maxCount == 0)
			return text;

		SpannableString spannable = new SpannableString(text);
		String lowerText = text.toLowerCase(Locale.ROOT);
		String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
		// Lower-casing can change the length of a few characters; then match exactly instead.
		if (lowerText.length() != text.length() || lowerKeyword.length() != keyword.length()) {
			lowerText = text;
			lowerKeyword = keyword;
		}

		int count = 0;
		int index = lowerText.indexOf(lowerKeyword);
		while (index >= 0 && (maxCount < 0 || count < maxCount)) {
			spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerKeyword.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			count++;
			index = lowerText.indexOf(lowerKeyword, index + lowerKeyword.length());
		}
		return spannable;
	}

	/**
	 * Reverses JavaScript escape(): "%uXXXX" becomes the UTF-16 unit XXXX and "%XX" the character
	 * 0xXX, so "%u6703%u8B70%20A" gives "會議 A". A '%' not followed by a valid code stays as it
	 * is, and '+' is not touched. A null text gives null.
	 */
	public static String unescape(String text) {
		if (text == null || text.indexOf('%') < 0)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '%') {
				if (i + 1 < text.length() && (text.charAt(i + 1) == 'u' || text.charAt(i + 1) == 'U')) {
					int code = parseHex(text, i + 2, 4);
					if (code >= 0) {
						sb.append((char) code);
						i += 6;
						continue;
					}
				}
				int code = parseHex(text, i + 1, 2);
				if (code >= 0) {
					sb.append((char) code);
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	// The value of length hex digits at start, or -1 if they are not all hex digits or run past
	// the end.
	private static int parseHex(String text, int start, int length) {
		if (start + length > text.length())
			return -1;
		int value = 0;
		for (int i = start; i < start + length; i++) {
			int digit = Character.digit(text.charAt(i), 16);
			if (digit < 0)
				return -1;
			value = value * 16 + digit;
		}
		return value;
	}
}
