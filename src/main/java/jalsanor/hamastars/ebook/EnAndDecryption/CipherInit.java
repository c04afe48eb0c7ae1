package jalsanor.hamastars.ebook.EnAndDecryption;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * The decrypting Cipher for a book's encrypted resource files (pictures, videos, the title page).
 * The book format stores them as AES-128/ECB/PKCS5Padding under Config.AESKey (the key rule is
 * AESEncryptor's): the app's key, or the book's own key that Unzipper reads from its CIPHER.dat.
 * A file that is not encrypted decrypts to nothing usable, and the callers then read it plainly.
 */
public class CipherInit
{
	/** A fresh Cipher for each stream. */
	public static Cipher getDeCipher()
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, AESEncryptor.keySpec(Config.AESKey));
			return cipher;
		}
		catch (GeneralSecurityException e)
		{
			// every Java platform, Android included, provides AES-128 in ECB mode
			throw new IllegalStateException(e);
		}
	}
}
