/*
 * Holds seven strings exactly as the constructor received them. It is Serializable, so Java
 * serialization can write an instance. Only title, image, message, prep and badge can be read back
 * through getters.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class MainItem implements Serializable {
	private String id, title, image, detail, message, prep, badge;

	/**
	 * Each argument is stored without checks, so a null passed in comes back as null from its
	 * getter.
	 */
	public MainItem(String id, String title, String image, String detail, String message, String prep, String badge) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.detail = detail;
		this.message = message;
		this.prep = prep;
		this.badge = badge;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getMessage() {
		return message;
	}

	public String getPrep() {
		return prep;
	}

	public String getBadge() {
		return badge;
	}
}
