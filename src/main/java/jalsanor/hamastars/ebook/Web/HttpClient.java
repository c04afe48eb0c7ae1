package jalsanor.hamastars.ebook.Web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * A GET request to url with the given request headers (for example "Authorization"). Run it off
 * the UI thread.
 */
public class HttpClient {
	static final String DEV = "HttpClient";
	private String url;
	private HashMap<String, String> headers;

	public HttpClient(String url, HashMap<String, String> headers) {
		this.url = url;
		this.headers = headers;
	}

	/**
	 * Sends the request and returns the body read as UTF-8, or null when the server cannot be
	 * reached or does not answer 200.
	 */
	public String getResult() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			for (Map.Entry<String, String> header : headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DebugMessage.errorLog(DEV, "getResult", "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int readLen;
			while ((readLen = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, readLen);
			inputStream.close();
			return outputStream.toString("UTF-8");
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "getResult", e.toString());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
