/*
 * Holds five strings exactly as the constructor received them. Title, image, detail and badge can
 * be read through getters. It is Serializable, so Java serialization can write an instance.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class ManagementMainItem implements Serializable {
	private String id, title, image, detail, badge;

	public ManagementMainItem(String id, String title, String image, String detail, String badge) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.detail = detail;
		this.badge = badge;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDetail() {
		return detail;
	}

	public String getBadge() {
		return badge;
	}
}
