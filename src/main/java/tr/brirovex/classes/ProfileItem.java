/*
 * A serializable record of four strings, title, image, prep and badge, set only by the
 * constructor; the getters return them unchanged and no setter exists.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class ProfileItem implements Serializable {
	private String title, image, prep,badge;

	public ProfileItem(String title,String image,String prep,String badge) {
		this.title = title;
		this.image = image;
		this.prep = prep;
		this.badge = badge;
	}
	public String getPrep() {
		return prep;
	}

	public String getBadge() {
		return badge;
	}
	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

}
