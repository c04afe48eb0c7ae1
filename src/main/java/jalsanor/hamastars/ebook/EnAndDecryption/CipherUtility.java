package jalsanor.hamastars.ebook.EnAndDecryption;

import android.content.SharedPreferences;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * The password form the store's services take: the SHA-256 digest of the password's UTF-8 bytes
 * as 64 lowercase hex digits. It is what sign-in, the key services and the single sign-on URL
 * send in place of the typed password, so the password itself never travels. Also fetches the
 * bookcase's AES key when none is stored.
 */
public class CipherUtility
{
	public static String getEncodePassword(String password)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java platform, Android included, provides SHA-256
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Asks the key service (GetKeyOfAESKeyService) for the signed-in account's key on a thread of
	 * its own; then, on the handler's thread, makes it Config.AESKey and keeps it in the setting
	 * cipherKey, where later starts find it. Nothing is set when the service refuses or fails.
	 */
	public void setAESKeyRunnable(final Handler handler, final SharedPreferences settings)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("UID", GlobalSetting.Account);
				map.put("PWD", getEncodePassword(GlobalSetting.PassWord));
				String reply = new WebService(Config.GetKeyOfAESKeyServiceURL, Config.GetKeyOfAESKeyServiceMethod).getWebServiceReportString(map);
				if (reply.length() == 0 || reply.equals("Error"))
					return;
				final String key = XCoder.XDecode(reply);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Config.AESKey = key;
						settings.edit().putString("cipherKey", key).commit();
					}
				});
			}
		}.start();
	}
}
