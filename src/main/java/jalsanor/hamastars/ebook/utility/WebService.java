package jalsanor.hamastars.ebook.utility;

import android.text.TextUtils;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls one method of the store's SOAP 1.1 web services (.asmx) over HTTP.
 * The request POSTs an envelope whose body is
 * {@code <method xmlns="http://tempuri.org/"><param>value</param>...</method>}; the reply's
 * {@code <methodResult>} text is what the caller gets. Any failure (no connection, a status other
 * than 200, a reply without a result element) gives the string "Error".
 */
public class WebService
{
	final String DEV = "WebService";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final int TIMEOUT = 20000;

	private String url;
	private String method;

	public WebService(String url, String method)
	{
		this.url = url;
		this.method = method;
	}

	/** Calls the method with one string parameter. */
	public String getWebServiceReportString(String param, String value)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(param, value);
		return getWebServiceReportString(map);
	}

	/** Calls the method with one parameter per entry; values are sent as their text. */
	public String getWebServiceReportString(HashMap<String, Object> params)
	{
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		body.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		body.append("<").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
		for (Map.Entry<String, Object> entry : params.entrySet())
		{
			body.append("<").append(entry.getKey()).append(">");
			body.append(TextUtils.htmlEncode(String.valueOf(entry.getValue())));
			body.append("</").append(entry.getKey()).append(">");
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.e(DEV, method + " answered HTTP " + connection.getResponseCode());
				return "Error";
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			InputStream in = connection.getInputStream();
			Document doc = factory.newDocumentBuilder().parse(in);
			in.close();
			NodeList results = doc.getElementsByTagNameNS("*", method + "Result");
			if (results.getLength() == 0)
			{
				Log.e(DEV, method + " reply has no " + method + "Result");
				return "Error";
			}
			return results.item(0).getTextContent();
		}
		catch (Exception e)
		{
			Log.e(DEV, method + " failed: " + e.toString());
			return "Error";
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
