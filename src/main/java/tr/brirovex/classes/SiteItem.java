/*
 * Holds an id, a title and an image as strings. The constructor sets them once and the getters
 * read them back. It is Serializable.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class SiteItem implements Serializable {
	private String id, title, image;

	public SiteItem(String id, String title, String image) {
		this.id = id;
		this.title = title;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}
}
