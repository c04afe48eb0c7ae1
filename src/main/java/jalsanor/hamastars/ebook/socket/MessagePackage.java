package jalsanor.hamastars.ebook.socket;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * One message to or from the sync server: its message (the first item) and the data items that go
 * with it, each a name (the enum constant's name) and a text value.
 *
 * On the wire a package is one line: its items "name=value" joined by tabs, where a value's
 * backslashes, tabs and line breaks are written \\, \t, \n and \r.
 */
public class MessagePackage {

	/** The items in order, each {name, value}. */
	private ArrayList<String[]> items = new ArrayList<String[]>();

	public MessagePackage() {
	}

	/** A lobby or room request of protocol 1.6 and later, or the server's reply to it. */
	public void addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage message, String value) {
		add(message.name(), value);
	}

	/** A lobby or room request before protocol 1.6, or a book sync message. */
	public void addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage message, String value) {
		add(message.name(), value);
	}

	/** A note sync message; its drawing board and data follow as data items. */
	public void addMessageDataTypeNoteSyncMessage(GlobalSetting.ScreenSyncMessage message, String value) {
		add(message.name(), value);
	}

	public void addMessageDataType(GlobalSetting.MessageDataType type, String value) {
		add(type.name(), value);
	}

	private void add(String name, String value) {
		items.add(new String[] { name, value == null ? "" : value });
	}

	/** The name of the package's message (its first item), or "" for an empty package. */
	public String getMessage() {
		return items.isEmpty() ? "" : items.get(0)[0];
	}

	/** The value of the first item of name, or null when the package has none. */
	public String getValue(String name) {
		for (String[] item : items)
			if (item[0].equals(name))
				return item[1];
		return null;
	}

	/** The package as its line on the wire, without the line break. */
	public String toLine() {
		StringBuilder line = new StringBuilder();
		for (String[] item : items) {
			if (line.length() > 0)
				line.append('\t');
			line.append(item[0]).append('=').append(item[1].replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
		}
		return line.toString();
	}

	/** Reads a line of the wire; an item without "=" has an empty value. */
	public static MessagePackage fromLine(String line) {
		MessagePackage message = new MessagePackage();
		for (String item : line.split("\t")) {
			if (item.length() == 0)
				continue;
			int equals = item.indexOf('=');
			String name = equals < 0 ? item : item.substring(0, equals);
			StringBuilder value = new StringBuilder();
			for (int i = equals + 1; equals >= 0 && i < item.length(); i++) {
				char c = item.charAt(i);
				if (c == '\\' && i + 1 < item.length()) {
					char next = item.charAt(++i);
					value.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
				} else
					value.append(c);
			}
			message.add(name, value.toString());
		}
		return message;
	}
}
