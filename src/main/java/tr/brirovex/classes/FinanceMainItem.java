/*
 * An unchanging serializable record of six strings set by the constructor; the getters return them
 * exactly as given, null included, with no defaulting or formatting.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class FinanceMainItem implements Serializable {
	private String id, title, image, detail,prep,badge;

	public FinanceMainItem(String id,String title,String image,String detail,String prep,String badge) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.detail = detail;
		this.prep = prep;
		this.badge = badge;
	}
	/**
	 * prep is the fifth constructor argument, though its getter is declared first.
	 */
	public String getPrep() {
		return prep;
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

	public String getDetail() {
		return detail;
	}
	public String getBadge() {
		return badge;
	}

}
