/*
 * Keeps one notification as five plain strings, id, title, text, date and read, none of them
 * parsed. The format the date string should follow is noted on its getter.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class NotificationsItem implements Serializable {
	private String id, title, text, date, read;

	public NotificationsItem(String id, String title, String text, String date, String read) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.date = date;
		this.read = read;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public String getDate() {
		return date;
	}
}
