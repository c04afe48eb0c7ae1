package jalsanor.hamastars.ebook.BookReadCount;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Reports the signed-in user's reading to the store when the bookcase closes: one entry per
 * downloaded book in the bookcase database, with its store ID, name and the page it was left at
 * (ReadPage). The sign-in state is left as it is.
 */
public class CountController
{
	final String DEV = "CountController";
	private Context context;

	/** Uploads the read count once; the bookcase starts it on leaving. */
	public Thread clientServerWithoutResetLogin = new Thread()
	{
		@Override
		public void run()
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("UID", GlobalSetting.Account);
			map.put("PWD", CipherUtility.getEncodePassword(GlobalSetting.PassWord));
			map.put("doc", readCountXml());
			WebService webService = new WebService(Config.HOST_URL + "WebService/BookReadCountService.asmx", "UploadReadCount");
			Log.d(DEV, "read count upload reply = " + webService.getWebServiceReportString(map));
		}
	};

	public CountController(Context context)
	{
		this.context = context;
	}

	private String readCountXml()
	{
		StringBuilder xml = new StringBuilder("<ReadCount>");
		SellingDataOpenHelper helper = GlobalSetting.dataOpenHelper != null ? GlobalSetting.dataOpenHelper
				: new SellingDataOpenHelper(context, Config.dbName);
		Cursor cursor = helper.getReadableDatabase().query(SellingDataOpenHelper.BOOK_TABLE,
				new String[] {"BookNetID", "BookName", "ReadPage"}, "isDownloaded = ?", new String[] {"Y"}, null, null, null);
		while (cursor.moveToNext())
		{
			xml.append("<Book BookNetID=\"").append(TextUtils.htmlEncode(text(cursor, 0)))
					.append("\" BookName=\"").append(TextUtils.htmlEncode(text(cursor, 1)))
					.append("\" ReadPage=\"").append(TextUtils.htmlEncode(text(cursor, 2))).append("\"/>");
		}
		cursor.close();
		return xml.append("</ReadCount>").toString();
	}

	private static String text(Cursor cursor, int column)
	{
		return cursor.isNull(column) ? "" : cursor.getString(column);
	}
}
