package jalsanor.hamastars.ebook.Loader;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.BookCache;

/**
 * The list of books of one bookcase folder, kept in the folder's booklist.dat:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;
 * &lt;BookList BookNum="1"&gt;
 *     &lt;Book FilePath="/sdcard/Books/Book1" BookID="" BookName="..." Author="..." Outline="..."
 *         Introduction="..." ImageIconPath="" Cover="" Date="0" expiredDate=""
 *         RoomName="" CategoryName="" AttachName="" IsBookMark="false" Position="0"/&gt;
 * &lt;/BookList&gt;
 * </pre>
 *
 * Each Book holds the fields of a BookCache.BookXmlData under the same names; a missing attribute
 * keeps the field's default. BookNum is the number of Book elements. The order of the Book
 * elements is the order of the books on the shelves.
 */
public class BookListXml {

	String DEV = "BookListXml";
	private File XmlFile;
	private ArrayList<BookCache.BookXmlData> bookList = new ArrayList<BookCache.BookXmlData>();

	/**
	 * Reads the books of the given booklist.dat. A missing or unreadable file gives an empty list;
	 * the file is written at the first change.
	 */
	public BookListXml(String path)
	{
		XmlFile = new File(path);
		DecodeAllBook();
	}

	/**
	 * Reads the list again from the file.
	 */
	public void DecodeAllBook()
	{
		bookList.clear();
		if (!XmlFile.exists())
			return;
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(XmlFile);
			NodeList nodes = document.getDocumentElement().getElementsByTagName("Book");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				bookList.add(decodeBook((Element) nodes.item(i)));
			}
		}
		catch (Exception e)
		{
			Log.e(DEV, "DecodeAllBook " + XmlFile.getAbsolutePath() + " " + e.toString());
		}
	}

	private BookCache.BookXmlData decodeBook(Element element)
	{
		BookCache.BookXmlData book = new BookCache.BookXmlData();
		book.FilePath = element.getAttribute("FilePath");
		book.BookID = element.getAttribute("BookID");
		book.BookName = element.getAttribute("BookName");
		book.Author = element.getAttribute("Author");
		book.Outline = element.getAttribute("Outline");
		book.Introduction = element.getAttribute("Introduction");
		book.ImageIconPath = element.getAttribute("ImageIconPath");
		book.Cover = element.getAttribute("Cover");
		if (element.hasAttribute("Date"))
			book.Date = element.getAttribute("Date");
		book.expiredDate = element.getAttribute("expiredDate");
		book.RoomName = element.getAttribute("RoomName");
		book.CategoryName = element.getAttribute("CategoryName");
		book.AttachName = element.getAttribute("AttachName");
		book.IsBookMark = element.getAttribute("IsBookMark").equals("true");
		if (element.hasAttribute("Position"))
			book.Position = Integer.parseInt(element.getAttribute("Position"));
		return book;
	}

	private Element encodeBook(Document document, BookCache.BookXmlData book)
	{
		Element element = document.createElement("Book");
		element.setAttribute("FilePath", book.FilePath);
		element.setAttribute("BookID", book.BookID);
		element.setAttribute("BookName", book.BookName);
		element.setAttribute("Author", book.Author);
		element.setAttribute("Outline", book.Outline);
		element.setAttribute("Introduction", book.Introduction);
		element.setAttribute("ImageIconPath", book.ImageIconPath);
		element.setAttribute("Cover", book.Cover);
		element.setAttribute("Date", book.Date);
		element.setAttribute("expiredDate", book.expiredDate);
		element.setAttribute("RoomName", book.RoomName);
		element.setAttribute("CategoryName", book.CategoryName);
		element.setAttribute("AttachName", book.AttachName);
		element.setAttribute("IsBookMark", String.valueOf(book.IsBookMark));
		element.setAttribute("Position", String.valueOf(book.Position));
		return element;
	}

	/**
	 * The name of the bookcase: the folder that holds booklist.dat.
	 */
	public String getCategories()
	{
		return XmlFile.getParentFile().getName();
	}

	public int BookNumber()
	{
		return bookList.size();
	}

	public BookCache.BookXmlData getBook(int index)
	{
		return bookList.get(index);
	}

	/**
	 * The book at the given shelf position, counted from 0.
	 */
	public BookCache.BookXmlData getBookByPos(int position)
	{
		return bookList.get(position);
	}

	/**
	 * The position of the book with the given FilePath, or -1.
	 */
	public int findIndexByFilePath(String filePath)
	{
		for (int i = 0; i < bookList.size(); i++)
		{
			if (bookList.get(i).FilePath.equals(filePath))
				return i;
		}
		return -1;
	}

	public boolean isInBookCase(String filePath)
	{
		return findIndexByFilePath(filePath) != -1;
	}

	/**
	 * Adds the book at the end and writes the file. Returns false, and changes nothing, when a
	 * book with the same FilePath is already listed.
	 */
	public boolean AppendBook(BookCache.BookXmlData book)
	{
		if (isInBookCase(book.FilePath))
			return false;
		bookList.add(book);
		WriteBackXmlFile();
		return true;
	}

	/**
	 * Removes the book with the given FilePath and writes the file.
	 */
	public void RemoveBookByFilePath(String filePath)
	{
		int index = findIndexByFilePath(filePath);
		if (index == -1)
			return;
		bookList.remove(index);
		WriteBackXmlFile();
	}

	/**
	 * Puts the book in the place given by its Position and writes the file.
	 */
	public void RefreshBookData(BookCache.BookXmlData book)
	{
		bookList.set(book.Position, book);
		WriteBackXmlFile();
	}

	/**
	 * Swaps two books in the list; WriteBackXmlFile saves the new order.
	 */
	public void SwapElement(int first, int second)
	{
		Collections.swap(bookList, first, second);
	}

	/**
	 * Writes the list to booklist.dat, utf-8 with an indent of 4.
	 */
	public void WriteBackXmlFile()
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("BookList");
			root.setAttribute("BookNum", String.valueOf(bookList.size()));
			for (BookCache.BookXmlData book : bookList)
			{
				root.appendChild(encodeBook(document, book));
			}
			document.appendChild(root);

			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.METHOD, "xml");
			trans.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter stringWriter = new StringWriter();
			trans.transform(new DOMSource(document), new StreamResult(stringWriter));

			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(XmlFile), "UTF-8");
			try
			{
				writer.write(stringWriter.toString());
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			Log.e(DEV, "WriteBackXmlFile " + XmlFile.getAbsolutePath() + " " + e.toString());
		}
	}
}
