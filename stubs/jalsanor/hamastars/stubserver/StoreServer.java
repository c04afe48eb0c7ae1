/*
 * Stand-in for the store's web services (the SOAP .asmx services, the one-step download API, the
 * learning-record endpoint and the book file host), which cannot be had here. It serves the app's
 * calls from a small data folder, on 127.0.0.1 (Config.HOST_URL is "http://127.0.0.1:8089/"):
 *
 *   java -cp target/classes jalsanor.hamastars.stubserver.StoreServer <dataDir> [port, default 8089]
 *
 * <dataDir>/accounts.txt  "account<TAB>password" a line (sign-in checks these)
 * <dataDir>/marquee.txt   "message<TAB>link" a line
 * <dataDir>/keys.txt      "KeyOfAESKey<TAB>key" and "<book>.zip<TAB>book key" lines
 * <dataDir>/books/<room or category>/<book>.zip   the books
 * It writes <dataDir>/readcount.log and statements.log. Licence validation always refuses.
 * PhoneWeb/BookBox.aspx is the web bookstore's page: a link to every book file.
 */
package jalsanor.hamastars.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers HTTP requests on a thread pool, and handle picks the handler by path and method: a POST
 * to any .asmx path is a SOAP call, where the Body's first element names the method and its child
 * elements are the parameters, and the result string is sent back escaped inside a method-named
 * Response envelope. The text files are read again on every call, so edits count at once and a
 * missing file reads as empty. A sign-in matches when the sent password equals the lowercase hex
 * SHA-256 of the stored one. Any exception becomes a 500 with its text, and a book is served only
 * when its canonical path lies inside the books folder.
 */
public class StoreServer
{
	private final File data;
	private final File books;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static void main(String[] args) throws IOException
	{
		StoreServer s = new StoreServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("store stand-in on http://127.0.0.1:" + s.getPort() + "/ serving " + args[0]);
	}

	/** Starts serving at once; port 0 takes a free port. */
	public StoreServer(File data, int port) throws IOException
	{
		this.data = data;
		this.books = new File(data, "books").getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try
			{
				handle(ex);
			}
			catch (Exception e)
			{
				reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				ex.close();
			}
		});
		server.setExecutor(pool);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		pool.shutdown();
	}

	private void handle(HttpExchange ex) throws Exception
	{
		String path = ex.getRequestURI().getPath();
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		if (path.endsWith(".asmx") && ex.getRequestMethod().equals("POST"))
			soap(ex, host);
		else if (path.equals("/api/File/oneStepDownload"))
			oneStepDownload(ex, host);
		else if (path.equals("/PhoneWeb/BookBox.aspx"))
			bookBox(ex, host);
		else if (path.equals("/TinCan/statements") && ex.getRequestMethod().equals("POST"))
		{
			append("statements.log", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('\n', ' '));
			reply(ex, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
		}
		else if (path.startsWith("/books/"))
			book(ex, new File(books, path.substring("/books/".length())).getCanonicalFile());
		else
			reply(ex, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
	}

	/** One SOAP 1.1 call: the Body's element names the method, its children are the parameters. */
	private void soap(HttpExchange ex, String host) throws Exception
	{
		Element body = (Element) parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
		Element call = firstElement(body);
		String method = call.getLocalName();
		Map<String, String> p = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent());
		boolean user = signedIn(p.get("UID"), p.get("PWD"));
		String result;
		switch (method)
		{
			case "MobileLoginByString":
				Element u = parse(p.get("doc"));
				result = signedIn(text(u, "LoginID"), text(u, "PassWord")) ? "1" : "0";
				break;
			case "ValidateLibrary":
				result = "false";
				break;
			case "GetMarquee":
				StringBuilder m = new StringBuilder("<MarqueeList>");
				for (String[] e : lines("marquee.txt"))
					m.append("<Marquee Message=\"").append(esc(e[0])).append("\" Link=\"").append(esc(e.length > 1 ? e[1] : "")).append("\"/>");
				result = m.append("</MarqueeList>").toString();
				break;
			case "GetListByString":
				String room = text(parse(p.get("docString")), "RoomID");
				StringBuilder r = new StringBuilder("<Room RoomID=\"" + esc(room) + "\" RoomName=\"" + esc(room) + "\">");
				File[] files = new File(books, room).getCanonicalFile().getParentFile().equals(books) ? new File(books, room).listFiles() : null;
				if (files != null)
					for (File f : sorted(files))
						r.append("<File FileName=\"").append(esc(f.getName())).append("\" eBookUrl=\"").append(esc(url(host, room, f)))
								.append("\" Version=\"").append(f.lastModified()).append("\" Size=\"").append(f.length()).append("\"/>");
				result = r.append("</Room>").toString();
				break;
			case "GetKeyOfAESKey":
				result = user ? Base64.getEncoder().encodeToString(key("KeyOfAESKey").getBytes(StandardCharsets.UTF_8)) : "Error";
				break;
			case "GetBookAESKey":
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key("KeyOfAESKey").getBytes(StandardCharsets.UTF_8), 16), "AES"));
				String bookKey = key(p.get("eBookFileName"));
				result = user && bookKey.length() > 0 ? "<BookAESKey><AESKEY>" + Base64.getEncoder().encodeToString(c.doFinal(bookKey.getBytes(StandardCharsets.UTF_8))) + "</AESKEY></BookAESKey>" : "Error";
				break;
			case "UploadReadCount":
				if (user)
					append("readcount.log", p.get("UID") + "\t" + p.get("doc"));
				result = user ? "1" : "0";
				break;
			default:
				reply(ex, 404, "text/plain", ("no method " + method).getBytes(StandardCharsets.UTF_8));
				return;
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result) + "</" + method + "Result></" + method
				+ "Response></soap:Body></soap:Envelope>";
		reply(ex, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	/** Every book of every category folder, for the account of the Basic Authorization header. */
	private void oneStepDownload(HttpExchange ex, String host) throws IOException
	{
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String[] cred = auth != null && auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
		if (cred.length != 2 || !signedIn(cred[0], cred[1]))
		{
			reply(ex, 401, "text/plain", "sign in first".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder j = new StringBuilder("[");
		File[] rooms = books.listFiles(File::isDirectory);
		for (File room : sorted(rooms == null ? new File[0] : rooms))
			for (File f : sorted(room.listFiles(File::isFile)))
			{
				String id = f.getName().replaceFirst("\\.[^.]*$", "");
				j.append(j.length() > 1 ? "," : "").append("{\"categoryPath\":[{\"id\":").append(json(room.getName())).append(",\"parentId\":null,\"name\":")
						.append(json(room.getName())).append("}],\"ebooks\":[{\"ebookDataId\":").append(json(id)).append(",\"downloadUrl\":")
						.append(json(url(host, room.getName(), f))).append("}]}");
			}
		reply(ex, 200, "application/json; charset=utf-8", j.append("]").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The web bookstore's page: every book of every category folder, each a link to its file. */
	private void bookBox(HttpExchange ex, String host) throws IOException
	{
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>BookBox</title></head><body><ul>");
		File[] rooms = books.listFiles(File::isDirectory);
		for (File room : sorted(rooms == null ? new File[0] : rooms))
			for (File f : sorted(room.listFiles(File::isFile)))
				h.append("<li><a href=\"").append(esc(url(host, room.getName(), f))).append("\">").append(esc(room.getName() + " / " + f.getName())).append("</a></li>");
		reply(ex, 200, "text/html; charset=utf-8", h.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A book file; "Range: bytes=N-" resumes from byte N. */
	private void book(HttpExchange ex, File f) throws IOException
	{
		if (!f.getPath().startsWith(books.getPath() + File.separator) || !f.isFile())
		{
			reply(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > 0)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
		ex.sendResponseHeaders(from > 0 ? 206 : 200, f.length() - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody())
		{
			in.seek(from);
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
	}

	private boolean signedIn(String account, String encodedPassword) throws IOException
	{
		for (String[] a : lines("accounts.txt"))
			if (a.length > 1 && a[0].equals(account) && sha256(a[1]).equals(encodedPassword))
				return true;
		return false;
	}

	private String key(String name) throws IOException
	{
		for (String[] k : lines("keys.txt"))
			if (k.length > 1 && k[0].equals(name))
				return k[1];
		return "";
	}

	private java.util.List<String[]> lines(String name) throws IOException
	{
		File f = new File(data, name);
		java.util.List<String[]> out = new java.util.ArrayList<>();
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (line.trim().length() > 0)
					out.add(line.split("\t"));
		return out;
	}

	private synchronized void append(String name, String line) throws IOException
	{
		Files.write(new File(data, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static String sha256(String s)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Element parse(InputStream in) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(in).getDocumentElement();
	}

	private static Element parse(String xml) throws Exception
	{
		return parse(new java.io.ByteArrayInputStream(String.valueOf(xml).getBytes(StandardCharsets.UTF_8)));
	}

	private static Element firstElement(Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String text(Element e, String name)
	{
		Node n = e.getElementsByTagName(name).item(0);
		return n == null ? "" : n.getTextContent();
	}

	private static File[] sorted(File[] files)
	{
		Arrays.sort(files);
		return files;
	}

	private static String url(String host, String room, File f)
	{
		try
		{
			return host + new URI(null, null, "/books/" + room + "/" + f.getName(), null).toASCIIString();
		}
		catch (java.net.URISyntaxException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s)
	{
		StringBuilder j = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			j.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		return j.append('"').toString();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
