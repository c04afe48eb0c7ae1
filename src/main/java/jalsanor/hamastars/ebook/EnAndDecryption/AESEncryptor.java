package jalsanor.hamastars.ebook.EnAndDecryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB/PKCS5Padding under a text key: the key is the text's UTF-8 bytes, cut or padded
 * with zero bytes to 16. The book key service sends each book's key encrypted this way under the
 * key of AES keys, and book resource files are encrypted this way under the book's key.
 */
public class AESEncryptor
{
	public static byte[] decrpytBytes(byte[] data, String key) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		return cipher.doFinal(data);
	}

	static SecretKeySpec keySpec(String key)
	{
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}
}
