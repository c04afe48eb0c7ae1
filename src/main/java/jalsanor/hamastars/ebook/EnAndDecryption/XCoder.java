package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text coding of the key service's reply: the key's UTF-8 bytes in Base64.
 */
public class XCoder
{
	public static String XDecode(String coded)
	{
		return new String(Base64.decode(coded, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
